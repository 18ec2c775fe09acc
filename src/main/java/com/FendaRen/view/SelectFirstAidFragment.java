/*
 * Shows a menu of first-aid categories. Tapping a category opens one shared FirstAidFragment with
 * the category's view id in its arguments. If that fragment is already added, its argument is
 * changed and it is detached and reattached so its view is rebuilt for the new category. Otherwise
 * the fragment is set as current through MainActivity. On wider screens the tapped item is
 * highlighted, and onResume clears highlights on phones and highlights the first category
 * elsewhere.
 */
package com.FendaRen.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SelectFirstAidFragment extends BaseFragment implements Titled {
	/**
	 * Taps closer than this to the last accepted tap are ignored. For example, after a tap at 1000
	 * ms, one at 1150 ms is dropped and one at 1250 ms is accepted.
	 */
	private static final int MINIMUM_TIME_BETWEEN_CLICKS_MILLISECONDS = 200;
	/**
	 * Shared by every category listener, so the threshold applies across categories, not per item.
	 */
	private long mLastClickTime = 0;
	private View mView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        mView = ViewInit(inflater, R.layout.select_first_aid_category, container, STEP_NULL);
        
		Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.str_self_help));
		t.send(new HitBuilders.AppViewBuilder().build());
		// setupView is called after the analytics hit and returns the same view it was given.
		return setupView(getActivity(), mView);
    }
        
    public View setupView(final Activity act, final View curView) {
    	// One Bundle and one FirstAidFragment serve all listeners created in this call.
    	final Bundle args = new Bundle();
    	final FirstAidFragment f = new FirstAidFragment();
    	
	    for(int i = 0; i < CATEGORIES.length; i++) {
	    	final int categoryId = CATEGORIES[i];
	    	View v = curView.findViewById(categoryId);
		    v.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
			    	// mis-click prevention, using threshold of 200 ms
			         if (SystemClock.elapsedRealtime() - mLastClickTime < MINIMUM_TIME_BETWEEN_CLICKS_MILLISECONDS){
			             return;
			         }
			         mLastClickTime = SystemClock.elapsedRealtime();
			         
			    	deselectAll(curView);
			    	if(!isPhone())
			    		v.setBackgroundColor(getResources().getColor(R.color.background_dark_gray));
			    	
			    	args.putInt("category", categoryId);
			    	
			    	// Detaching and reattaching an added fragment destroys and recreates its view,
			    	// so it reads the new category from its arguments. setArguments is only used
			    	// before the fragment is first added.
			    	if(f.isAdded()) {
			    		f.getArguments().putInt("category", categoryId);
			    		FragmentTransaction trans = getFragmentManager().beginTransaction();
			    		trans.detach(f);
			    		trans.attach(f);
			    		trans.commit();
			    	} else {
						f.setArguments(args);
				        ((MainActivity)act).setCurrentFragment(f);
			    	}
				}
			});
	    }
		return curView;
    }
    
    public void resetSelection() {
    	deselectAll(mView);
    	
    	// Index 0 of CATEGORIES is the item highlighted after a reset.
    	mView.findViewById(CATEGORIES[0]).setBackgroundColor(getResources().getColor(R.color.background_dark_gray));
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on every resume, after mView was set in onCreateView.
    	if(isPhone())
    		deselectAll(mView);
    	else
    		resetSelection();
    }
    
    private void deselectAll(View curView) {
    	for(int i = 0; i < CATEGORIES.length; i++) {
    		curView.findViewById(CATEGORIES[i]).setBackgroundColor(getResources().getColor(R.color.menu_background));
    	}
    }
    
    /**
     * View ids of the category items. Their order fixes which one resetSelection highlights.
     */
    private static final int[] CATEGORIES = {
		R.id.home_back_pain, R.id.home_burn, R.id.home_constipation,
		R.id.home_cough, R.id.home_diarrhea, R.id.home_fever,
		R.id.home_headache, R.id.home_heartburn, R.id.home_insect,
		R.id.home_cuts, R.id.home_congestion, R.id.home_nausea,
		R.id.home_rash, R.id.home_sprains
    };

	@Override
	public int getTitle() {
		return R.string.str_first_aid;
	}
}
