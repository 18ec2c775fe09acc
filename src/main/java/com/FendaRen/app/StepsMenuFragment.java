/*
 * Shows a row of nine step labels for a multi-step flow and lets the user tap a label to go back
 * to that step. onCreateView builds the label array and attaches one shared click listener, which
 * maps the tapped view to its array index and calls backToStep while m_bEnabled is set. gotoStep
 * records the current step and recolours the labels through showSteps. backToStep either goes home
 * or pops one back-stack entry per step between the current step and the target. gotoStep does
 * nothing until onCreateView has set m_stepsView.
 */
package com.FendaRen.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.util.Util;

public class StepsMenuFragment extends BaseFragment {
	
	/**
	 * Starts empty; onCreateView fills it with the nine labels in flow order, so an index into
	 * this array is a step number.
	 */
	private TextView[] m_steps = new TextView[0];
	/**
	 * STEP_HOME means no step is current; backToStep only offers the home alert once this is above 0.
	 */
	private int m_currentStep = STEP_HOME;
	private View m_stepsView;
	/**
	 * enableSteps(false) clears this so label taps are ignored; any call to backToStep sets it
	 * back to true.
	 */
	private boolean m_bEnabled = true;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View curView = inflater.inflate(R.layout.steps_menu,container,false);

		m_stepsView = curView.findViewById(R.id.stepsLayout);
		
		m_steps = new TextView[]{ (TextView)curView.findViewById(R.id.step_select_plan),
										(TextView)curView.findViewById(R.id.step_verify_eligibility),
										(TextView)curView.findViewById(R.id.step_trip_detail),
										(TextView)curView.findViewById(R.id.step_add_traveller),
										(TextView)curView.findViewById(R.id.step_select_package),
										(TextView)curView.findViewById(R.id.step_get_quote),
										(TextView)curView.findViewById(R.id.step_review_plan),
										(TextView)curView.findViewById(R.id.step_personal_info),
										(TextView)curView.findViewById(R.id.step_buy_plan) };

		View.OnClickListener lst = new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// A view not in the array leaves STEP_HOME, which backToStep treats as going home.
				int nStep = STEP_HOME;
				for (int i=0;i<m_steps.length;i++)
					if (view == m_steps[i])
					{
						nStep = i;
						break;
					}
				if (m_bEnabled)
					backToStep(nStep);
			}};
			
		for (int i=0;i<m_steps.length;i++)
			m_steps[i].setOnClickListener(lst);
			
		return curView;
	}
	
	@Override
	public void gotoStep(int nStep){
		
		if ( m_stepsView != null )
		{
			// Passing false hides the bar only when nStep is negative; any other step shows the
			// bar with that step highlighted.
			showSteps(nStep, false);
			m_currentStep = nStep;
			m_alertForHome = true;
		}
	}
	
	public void backToStep(int nStep){
		// Going to a step always re-enables taps, even if enableSteps(false) was called before.
		m_bEnabled = true;
	    FragmentManager fm = getFragmentManager(); 
	  										
		if ( nStep == STEP_HOME )
		{
			// home page
			if (m_currentStep > 0 && m_alertForHome)
				AlertToBackHome();
			else
				backHome();
		}
		else
		{
			Util.dismissKeyboard(getActivity());
			
			// Pops one entry for each step between the current step and the target. For example,
			// from step 5 back to step 2 it pops three times; a target at or after the current
			// step pops nothing. m_currentStep is not changed here.
			for (int i=m_currentStep;i>nStep;i--)
			{
		        fm.popBackStack();
			}
		}
	}
	
	private void showSteps(int nStep, boolean bVisible)
	{
		MainActivity activity = (MainActivity)getActivity();

		activity.setMenuType(MainActivity.MenuType.STEPS);
		
		if ( nStep < 0 && bVisible == false )
		{
			activity.setMenuVisible(bVisible);
			m_stepsView.setVisibility(View.INVISIBLE);
		}
		else
		{
			m_stepsView.setVisibility(View.VISIBLE);
			
			// Steps before nStep are drawn as done: menu background with the selected text colour.
			for (int i=0;i<nStep;i++)
			{
				m_steps[i].setBackgroundColor(getResources().getColor(R.color.menu_background));
				m_steps[i].setTextColor(getResources().getColor(R.color.menu_selected));
			}
			
			// The current step keeps the selected text colour but gets the dark gray background,
			// which sets it apart from the steps already done.
			if ( nStep >= 0 )
			{
				m_steps[nStep].setTextColor(getResources().getColor(R.color.menu_selected));			
				m_steps[nStep].setBackgroundColor(getResources().getColor(R.color.background_dark_gray));
			}

			// For STEP_HOME this starts at 0, so every step is drawn unselected.
			int nStep1 = nStep+1;
			for (int i=nStep1;i<m_steps.length;i++)
			{
				m_steps[i].setBackgroundResource(0);
				m_steps[i].setTextColor(getResources().getColor(R.color.menu_unselected));
			}
		}
	}
	
	public int getCurrentStep()
	{
		return m_currentStep;
	}
	
	public void enableSteps(boolean bEnable)
	{
		m_bEnabled = bEnable;
		// STEP_HOME with visible true shows the bar with no step highlighted.
		showSteps(STEP_HOME, true);
	}
}
