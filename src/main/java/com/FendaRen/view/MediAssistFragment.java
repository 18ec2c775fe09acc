/*
 * Shows a screen with two phone numbers that dial when tapped. On phones it becomes the activity's
 * current fragment; otherwise the same layout is inflated into a dialog that the activity shows.
 * Both paths use setupView to attach the dial listeners, and only the fragment path reports a
 * screen view to the app's analytics tracker.
 */
package com.FendaRen.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MediAssistFragment extends BaseFragment implements Titled{

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * isPhone picks the presentation: true swaps in a new fragment, false builds a dialog here
     * without creating any fragment.
     */
    public static void popup(final MainActivity act, boolean isPhone) {
    	if(isPhone) {
    		act.setCurrentFragment(new MediAssistFragment());
    	} else {
	    	LayoutInflater inflater = act.getLayoutInflater();
	    	
	    	// Inflated with no parent because the AlertDialog supplies the container once setView
	    	// is called.
	    	View popupView = inflater.inflate(R.layout.medi_assist,null);
			
			setupView(act, popupView);
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(act);
	        builder.setView(popupView);
	        AlertDialog dialog = builder.create();
	        // Tapping outside the dialog dismisses it.
	        dialog.setCanceledOnTouchOutside(true);
	        act.showDialog(dialog);
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
    	View curView = ViewInit(inflater, R.layout.medi_assist, container, STEP_NULL);
        
		// The cast requires the hosting activity to be a MainActivity.
		setupView((MainActivity)getActivity(), curView);
		
		Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.str_medi_assist));
		t.send(new HitBuilders.AppViewBuilder().build());
        return curView;
    }

    /**
     * Both listeners dial whatever text the TextView currently shows, so the number called comes
     * from the layout text, not from a constant here.
     */
    private static void setupView(final MainActivity activity, View root) {
    	TextView phoneView1 = (TextView)root.findViewById(R.id.tv_phone1);
		TextView phoneView2 = (TextView)root.findViewById(R.id.tv_phone2);
		
		phoneView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.CallPhone(activity, ((TextView)v).getText().toString(), 1);
			}
			
		});
		
		phoneView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.CallPhone(activity, ((TextView)v).getText().toString(), 1);
			}
			
		});
    }
    
	@Override
	public int getTitle() {
		return R.string.str_medi_assist;
	}
    
    
}
