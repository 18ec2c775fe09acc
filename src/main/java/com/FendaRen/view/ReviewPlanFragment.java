/*
 * Plan-cost review step of the purchase flow. It fills the plan summary from the base class, and
 * its continue button moves to the personal info step. Like the other flow steps, it goes back
 * home and returns no view after an app restart. The heading is shorter on phones.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

@HomeNav
public class ReviewPlanFragment extends PlanInfoBaseFragment implements Titled{

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		if(((FendaRenApp)getActivity().getApplicationContext()).appRestarted(savedInstanceState)) {
			backHome();
			return null;
		}
		View curView = ViewInit(inflater, R.layout.review_plan, container, STEP_REVIEW_PLAN);

		TextView tv = (TextView)curView.findViewById(R.id.title);
		adjustTitleView(tv);
		// Phones show the shorter cost heading; wider screens show the full review heading.
		if(isPhone())
			tv.setText(R.string.str_plan_cost);
		else
			tv.setText(R.string.str_review_plan_costs);
		
		View v = curView.findViewById(R.id.btn_continue);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoStep(STEP_PERSONAL_INFO);
			}
		});
		
		// Must follow ViewInit because fillPlan finds its views through the root view.
		fillPlan();

		Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.str_plan_cost));
		t.send(new HitBuilders.AppViewBuilder().build());
		return curView;
	}

	@Override
	public int getTitle() {
		return R.string.str_review_plan_costs;
	}
}
