/*
 * Covers the first screens after home: the category pager with its dot footer, and the eligibility
 * questions of two categories. The first test moves the pager by a drag, footer taps and a fling,
 * and checks pager and footer always report the same page. It then shows that choosing a category
 * replaces an existing profile with a new one without trip info and makes that category current.
 * The other two tests answer wrongly first to see each alert, including the help dialog behind an
 * alert's neutral button, before answering correctly and reaching the trip details.
 */
package com.FendaRen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.FendaRen.app.Flow;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCPlanCategory;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.data.PBCProfile;
import com.FendaRen.data.PBCTripInfo;
import com.FendaRen.util.ImagePageFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the plan category, then the eligibility questions. */
@RunWith(RobolectricTestRunner.class)
public class SelectPlanAndEligibilityTest {

	/** A quick horizontal fling across the view, from x0 to x1. */
	private static void fling(View v, float x0, float x1) {
		// All three events share the down time t; the move and up follow 20 and 40 ms later at a
		// fixed y of 10, quick enough for the footer to treat it as a fling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, 10, 0));
	}

	@Test
	public void pagerAndFooterMoveTogetherAndACategoryStartsANewProfile() {
		Flow flow = new Flow().tap(R.id.btn_home_travel).tap(R.id.btn_travel_insurance);
		assertTrue(flow.top() instanceof SelectPlanFragment);
		ViewPager pager = (ViewPager) flow.view(R.id.plan_gallery);
		ImagePageFooter footer = (ImagePageFooter) flow.view(R.id.dot3);

		pager.beginFakeDrag(); // the user swipes the pager one page on
		// A drag of 0.6 of the width to the left goes past half a page, so the pager settles on
		// page 1 when released.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		// Advanced by 1000 rather than 0 so the settle after the drag can finish before the page
		// is read.
		flow.later(1000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, footer.getCurrentPage());

		flow.tap(footer); // a tap on the dots moves on one page
		assertEquals(2, pager.getCurrentItem());
		flow.tap(footer); // from the last page round to the first
		assertEquals(0, pager.getCurrentItem());
		fling(footer, 100, 10); // a fling to the left goes back one, round to the last
		flow.later(0);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, footer.getCurrentPage());

		// A profile with trip info is installed first, so a replaced profile can be told from the
		// old one.
		PBCProfile old = new PBCProfile();
		old.setTripInfo(new PBCTripInfo());
		PBCPlanManager.getInstance().setProfile(old);
		flow.choosePage(R.id.plan_gallery, 1);
		assertTrue(flow.top() instanceof VerifyEligibilityFragment);
		assertNotSame(old, PBCPlanManager.getInstance()._profile);
		// The new profile starts without trip info.
		assertNull(PBCPlanManager.getInstance()._profile._tripInfos);
		// The current category is the very object at index 1 of the manager's list.
		assertSame(PBCPlanManager.getInstance().getCategories().get(1), PBCPlanManager.getInstance()._currentCategory);
	}

	@Test
	public void eligibilityAlertsThenGoesOnWhenAllAnswersAreRight() {
		// Category 1 is the one whose trip details include a start-coverage date.
		Flow flow = new Flow().toEligibility(1);
		flow.tap(R.id.btn_continue);
		// With nothing answered, the general alert comes before any check of a single question.
		assertEquals(flow.act.getString(R.string.str_all_questions), flow.alert());

		// questions are checked in order: the fourth's wrong answer shows its own alert
		flow.tap(R.id.radio_yes_1).tap(R.id.radio_yes_2).tap(R.id.radio_no_3).tap(R.id.radio_yes_4).tap(R.id.btn_continue);
		assertEquals(flow.act.getString(R.string.str_eligibility_alert4), flow.alert());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Help
		flow.later(0);
		// Help opens a second dialog rather than reusing the alert.
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(alert, help);
		assertEquals(flow.act.getString(R.string.str_help), shadowOf(help).getTitle().toString());
		WebView page = (WebView) ((ViewGroup) shadowOf(help).getView()).getChildAt(0);
		// The help for question four is a bundled asset loaded into the WebView that is the dialog
		// view's first child.
		assertEquals("file:///android_asset/HTML/AlreadyDeparted.html", shadowOf(page).getLastLoadedUrl());
		help.dismiss();

		flow.tap(R.id.radio_no_4).tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof TripDetailFragment);
		assertNotNull(flow.view(R.id.choose_start_coverage_date)); // the multi trip's details
	}

	@Test
	public void visitorsAnswerAndTheirSituationSetsTheTravelOption() {
		Flow flow = new Flow().toEligibility(2);
		// A no to the first visitor question has its own alert.
		flow.tap(R.id.radio_no_1).tap(R.id.btn_continue);
		assertEquals(flow.act.getString(R.string.str_eligibility_visitor_alert1), flow.alert());
		flow.tap(R.id.radio_yes_1).tap(R.id.btn_continue); // no travelling situation chosen
		assertEquals(flow.act.getString(R.string.str_all_questions), flow.alert());

		// The category is held before continuing so the option set on it can be checked
		// afterwards.
		PBCPlanCategory visitors = PBCPlanManager.getInstance()._currentCategory;
		flow.select(R.id.spinner_travelling_situation, "Foreign worker").tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof TripDetailFragment);
		// Choosing Foreign worker sets the worker travel option on that category.
		assertEquals(PBCPlanCategory.OptionType_WORKER, visitors.getTravelOption());
	}
}
