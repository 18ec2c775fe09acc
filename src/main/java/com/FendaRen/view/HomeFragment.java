/*
 * Builds the home screen, where each button opens another screen through setCurrentFragment, shows
 * the contact popup or opens the store listing. Every button except the store one ignores a
 * repeated tap via isDoubleClick. The footer text is loaded from a bundled HTML page, and a screen
 * view is sent to the analytics tracker each time the view is built.
 */
package com.FendaRen.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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

public class HomeFragment extends BaseFragment
{
    @Override public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View curView = ViewInit(inflater, R.layout.home, container, STEP_HOME);
        
		View v = curView.findViewById(R.id.btn_purchase_history);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (!isDoubleClick())
				{
		    		// The certificate summary is told through its arguments bundle to list all
		    		// certificates rather than a subset.
		    		Bundle bundle = new Bundle(); 
		    		bundle.putInt(CertificateSummaryFragment.BUNDLE_OPTION_KEY, CertificateSummaryFragment.OPTION_CERTIFICATES_ALL); 
		    		CertificateSummaryFragment fragment = new CertificateSummaryFragment();
		    		fragment.setArguments(bundle);
		    		((MainActivity)getActivity()).setCurrentFragment(fragment);
				}
			}
		});

		v = curView.findViewById(R.id.btn_home_travel);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (!isDoubleClick())
					((MainActivity)getActivity()).setCurrentFragment(new TravelFragment());
			}
		});

		v = curView.findViewById(R.id.btn_home_first_aid);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Tablets show the advice with the categories beside it in the side panel.
				if (!isDoubleClick())
					((MainActivity)getActivity()).setCurrentFragment(isPhone() ? new SelectFirstAidFragment() : new FirstAidFragment());
			}
		});

		v = curView.findViewById(R.id.btn_home_my_profile);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (!isDoubleClick())
					((MainActivity)getActivity()).setCurrentFragment(new ApplicantInformationFragment());
			}
		});

		v = curView.findViewById(R.id.btn_home_contact_us);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				if (!isDoubleClick())
					ContactUsFragment.popup((MainActivity)getActivity(), isPhone());
			}
		});
		
		v = curView.findViewById(R.id.btn_home_play_store);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// Opens the app's store listing through the market URI scheme. This button has no
				// double-click check. With no store app installed, the tap does nothing.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,					 Uri.parse("market://details?id=com.FendaRen.nightingale")));
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		
		TextView tv = (TextView) curView.findViewById(R.id.homelinks);
		// Footer links are rendered from the Footer.html page into the text view.
		Util.SetHTMLView(getActivity(), tv, "Footer.html");
		
		// One screen view hit is sent per view creation, so returning to home counts again.
		Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.str_home));
		t.send(new HitBuilders.AppViewBuilder().build());

		return curView;
    }
}
