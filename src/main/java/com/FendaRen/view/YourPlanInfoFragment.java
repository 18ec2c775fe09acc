/*
 * Inflates the plan-information layout, reports one screen view to the app's analytics tracker,
 * and later fills that layout through showInfo. showInfo shows or hides each section depending on
 * which values it is given. It finds every view through m_root, so it depends on that root being
 * set before it is called.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class YourPlanInfoFragment extends BaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View curView = ViewInit(inflater, R.layout.your_plan_info, container, STEP_NULL);
		
		// Each time the view is created, one screen-view hit is sent under the plan-information
		// title string.
		Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.str_your_plan_information));
		t.send(new HitBuilders.AppViewBuilder().build());
       	
		return curView;
	}
	
	public void showInfo(String planCategory, String sFrom, String sTo, String travellerType, int adult, int dependents)
	{
		TextView tv = (TextView) m_root.findViewById(R.id.tv_plan_category);
		TextView tvTitle = (TextView) m_root.findViewById(R.id.tv_your_info_title);
		adjustTitleView(tvTitle);
		// A null category hides both the category and its title; any other value shows both.
		if (planCategory == null)
		{
			tv.setVisibility(View.GONE);
			tvTitle.setVisibility(View.GONE);
		}
		else
		{
			tv.setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.VISIBLE);
			tv.setText(planCategory);
		}
		
		tv = (TextView) m_root.findViewById(R.id.tv_effective_date);
		// Only sFrom decides visibility here; sTo is not checked before it is formatted.
		if (sFrom == null) 
		{
			tv.setVisibility(View.GONE);
		}
		else
		{
			String effectiveDate = String.format(getString(R.string.str_travel_info_effective_date),sFrom, sTo);			
			tv.setVisibility(View.VISIBLE);
			tv.setText(effectiveDate);
		}
		
		// With adult below 1 (for example 0), the profile block becomes INVISIBLE and keeps its
		// space rather than GONE; its texts below are still set.
		m_root.findViewById(R.id.ll_profile_info).setVisibility( adult < 1 ? View.INVISIBLE : View.VISIBLE);
		 
		TextView tv1 = (TextView) m_root.findViewById(R.id.tv_applicant_type);
		tv1.setText(travellerType);

       	tv1 = (TextView) m_root.findViewById(R.id.tv_adult_number);
       	// Counts are shown as plain decimal text, so 2 becomes "2".
       	tv1.setText(String.valueOf(adult));
       	
       	tv = (TextView) m_root.findViewById(R.id.tv_dependent_number);
       	tv.setText(String.valueOf(dependents));
     }

}
