/*
 * Base for the screens of a step-by-step flow, each tagged with a step number that MainActivity
 * reads to keep its steps menu in sync. Subclasses build their view through ViewInit, which
 * records the step and the root view. gotoStep pushes a new fragment for a step onto the
 * activity's back stack. handleBackHome either pops the whole stack at once or asks through a
 * dialog first, depending on m_alertForHome. The class also offers layout checks against the
 * activity's screen size category and a one-second click throttle.
 */
package com.FendaRen.app;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.util.Util;
import com.FendaRen.view.BuyPlanFragment;
import com.FendaRen.view.GetQuoteFragment;
import com.FendaRen.view.PersonalInfoFragment;
import com.FendaRen.view.ReviewPlanFragment;
import com.FendaRen.view.SelectPackageFragment;
import com.FendaRen.view.SelectPlanFragment;
import com.FendaRen.view.TravellersFragment;
import com.FendaRen.view.TripDetailFragment;
import com.FendaRen.view.VerifyEligibilityFragment;

public abstract class BaseFragment extends Fragment {

	public View				m_root;
	/**
	 * Stays STEP_HOME until ViewInit sets it; STEP_NULL makes MainActivity's back-stack listener
	 * skip updating the steps menu and plan info panel.
	 */
	public int				m_step	= STEP_HOME;

	public static final int	STEP_HOME				= -1;
	public static final int	STEP_SELECT_PLAN		= 0;
	public static final int	STEP_VERIFY_ELIGIBILITY	= 1;
	public static final int	STEP_TRIP_DETAIL		= 2;
	public static final int	STEP_ADD_TRAVELLER		= 3;
	public static final int	STEP_SELECT_PACKAGE		= 4;
	public static final int	STEP_GET_QUOTE			= 5;
	public static final int	STEP_REVIEW_PLAN		= 6;
	public static final int	STEP_PERSONAL_INFO		= 7;
	public static final int	STEP_BUY_PLAN			= 8;
	public static final int STEP_NULL				= 255;

	/**
	 * When true, handleBackHome shows a confirmation dialog before popping to home; when false it
	 * pops at once.
	 */
	protected boolean		m_alertForHome			= true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		((FendaRenApp) this.getActivity().getApplicationContext()).saveDateCreated(outState);
	}

	public View ViewInit(LayoutInflater inflater, int nLayout, ViewGroup container, int nStep) {

		m_step = nStep;
		// Inflated without attaching to the container, because the fragment manager attaches the
		// returned view itself.
		View curView = inflater.inflate(nLayout, container, false);

		m_root = curView;

		// MainActivity adds fragments on top of each other instead of replacing them, so a
		// clickable root takes taps on empty areas instead of letting them reach the screen
		// underneath.
		setEmptyClickListener(curView);
		
		return curView;
	}

	public void gotoStep(int nStep) {
		MainActivity act = (MainActivity) getActivity();
		Util.dismissKeyboard(act);
		
		// Each case creates a new instance that setCurrentFragment titles and pushes onto the back
		// stack. Values with no case, including STEP_HOME and STEP_NULL, only close the keyboard.
		switch (nStep) {
		case STEP_SELECT_PLAN:
			act.setCurrentFragment(new SelectPlanFragment());
			break;

		case STEP_VERIFY_ELIGIBILITY:
			act.setCurrentFragment(new VerifyEligibilityFragment());
			break;

		case STEP_TRIP_DETAIL:
			act.setCurrentFragment(new TripDetailFragment());
			break;

		case STEP_ADD_TRAVELLER:
			act.setCurrentFragment(new TravellersFragment());
			break;

		case STEP_SELECT_PACKAGE:
			act.setCurrentFragment(new SelectPackageFragment());
			break;

		case STEP_GET_QUOTE:
			act.setCurrentFragment(new GetQuoteFragment());
			break;

		case STEP_REVIEW_PLAN:
			act.setCurrentFragment(new ReviewPlanFragment());
			break;

		case STEP_PERSONAL_INFO:
			act.setCurrentFragment(new PersonalInfoFragment());
			break;

		case STEP_BUY_PLAN:
			act.setCurrentFragment(new BuyPlanFragment());
			break;
		}
	}

	public void backHome() {
		int nLen;
		FragmentManager fm = getFragmentManager();
		// The count is read once and each popBackStack call queues removal of one top entry. With
		// three entries there are three pops, which leaves only the home fragment that was added
		// without a back stack entry.
		nLen = fm.getBackStackEntryCount();

		while (nLen > 0) {
			fm.popBackStack();
			nLen--;

		}
	}

	public void handleBackHome() {
		if (m_alertForHome) {
			AlertToBackHome();
		}
		else {
			backHome();
		}
	}
	
	public void AlertToBackHome() {
		Util.dismissKeyboard(this.getActivity());
		
		Util.Alert(getActivity(), R.string.str_message_start_over, R.string.str_title_start_over, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button returns home; any other button leaves the user on this
				// screen.
				if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
					backHome();
				}
			}
		});
	}

	public void setEmptyClickListener(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	public boolean isPhone() {
		return ((MainActivity) getActivity()).layoutCategory <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public boolean isSmallScreen() {
		return ((MainActivity) getActivity()).layoutCategory <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	protected void adjustTitleView(TextView titleView) {
		// Both checks test the same condition, so titles are left-aligned whenever the layout size
		// category is normal or smaller.
		if (isPhone() && isSmallScreen()) {
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	// ensure press once to avoid perform twice
	private long			mLastClickTime;
	private final static int MINIMUM_TIME_BETWEEN_CLICKS_MILLISECONDS = 1000;

	/**
	 * Returns true for a click within 1000 ms of the last accepted one, and a rejected click does
	 * not restart the window. Example: a click accepted at 5000 ms, then a click at 5600 gives 600
	 * < 1000, so true. A click at 6100 gives 1100, so false, and 6100 becomes the new reference.
	 */
	protected boolean isDoubleClick() {
		boolean isDouble = false;
		if ((SystemClock.elapsedRealtime() - mLastClickTime < MINIMUM_TIME_BETWEEN_CLICKS_MILLISECONDS)) {
			isDouble = true;
		}
		else {
			mLastClickTime = SystemClock.elapsedRealtime();
		}
		return isDouble;
	}

}
