/*
 * Drives the main activity through Flow to check navigation. Back pops one step. The action bar's
 * up button asks before starting over. A repeated tap within a second of the last accepted one is
 * ignored. upAndAnswer is the shared step: it expects the up button to raise the start-over alert,
 * and it lets queued work run before reading the alert and again after answering it.
 */
package com.FendaRen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.FendaRen.view.HomeFragment;
import com.FendaRen.view.TripDetailFragment;
import com.FendaRen.view.VerifyEligibilityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The up button, Back, and the double-tap guard. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/** Taps the action bar's up button and answers the start-over alert it shows. */
	private static void upAndAnswer(Flow flow, int button) {
		shadowOf(flow.act).clickMenuItem(android.R.id.home);
		flow.later(0);
		assertEquals(flow.act.getString(R.string.str_message_start_over), flow.alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		flow.later(0);
	}

	@Test
	public void backPopsOneStepAndUpStartsOverAfterYes() {
		Flow flow = new Flow().toEligibility(0).tap(R.id.radio_yes_1).tap(R.id.radio_yes_2).tap(R.id.radio_no_3)
				.tap(R.id.radio_no_4).tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof TripDetailFragment);
		flow.act.onBackPressed();
		flow.later(0);
		assertTrue(flow.top() instanceof VerifyEligibilityFragment);

		// Answering no leaves the eligibility screen in place; only yes clears the back stack down
		// to home.
		upAndAnswer(flow, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(flow.top() instanceof VerifyEligibilityFragment);
		upAndAnswer(flow, DialogInterface.BUTTON_POSITIVE);
		assertTrue(flow.top() instanceof HomeFragment);
		assertEquals(0, flow.act.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void aSecondTapWithinASecondOfTheLastTakenIsDropped() {
		Flow flow = new Flow().tap(R.id.btn_home_travel);
		View insurance = flow.view(R.id.btn_travel_insurance);
		FragmentManager fm = flow.act.getSupportFragmentManager();
		insurance.performClick();
		// Worked timing: the first click at 0 ms is taken, and the click at 600 ms falls inside
		// the one-second window. The stack therefore holds 2 entries, the travel screen and the
		// plan list.
		flow.later(600);
		insurance.performClick(); // dropped
		flow.later(400);
		assertEquals(2, fm.getBackStackEntryCount());
		// The clock now stands at 1000 ms, so this click is accepted and pushes a third entry.
		insurance.performClick(); // a second after the first: taken
		flow.later(0);
		assertEquals(3, fm.getBackStackEntryCount());
	}
}
