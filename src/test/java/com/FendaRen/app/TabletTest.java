/*
 * Runs the app with large-land qualifiers so the tablet layouts load, then walks the
 * travel-insurance steps through Flow. The helpers chain in order: toPlans opens the plan list,
 * toEligibility takes row 0 and answers the four questions, and toPackages sets the trip dates and
 * destination and continues. Each helper returns the same Flow, so they nest. The tests cover the
 * steps side menu, the first-aid side panel, the contact and Medi Assist dialogs, plan and package
 * rows served by a local TravelKitService, saved discount answers, and the your-plan-info panel.
 * wholeOnScreen decides whether a view lies entirely inside the window.
 */
package com.FendaRen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.data.PBCDiscountInfo;
import com.FendaRen.data.PBCPlanCategory;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.Util;
import com.FendaRen.view.FirstAidFragment;
import com.FendaRen.view.GetQuoteFragment;
import com.FendaRen.view.HomeFragment;
import com.FendaRen.view.SelectPackageFragment;
import com.FendaRen.view.TravelFragment;
import com.FendaRen.view.TripDetailFragment;
import com.FendaRen.view.VerifyEligibilityFragment;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import travelkit.TravelKitService;

/** The tablet layouts, the steps side menu, the first-aid side panel and your-plan-info. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class TabletTest {

	/** Taps the get-quote button of row i of a tablet list (plan_gallery, package_gallery). */
	private static Flow chooseRow(Flow flow, int listId, int i) {
		// Each row is a direct child of the list with its own get-quote button. If row i does not
		// exist yet, getChildAt returns null and the findViewById call throws.
		return flow.tap(((ViewGroup) flow.view(listId)).getChildAt(i).findViewById(R.id.btn_get_quote));
	}

	/** Home to the plan list. */
	private static Flow toPlans() {
		return new Flow().tap(R.id.btn_home_travel).tap(R.id.btn_travel_insurance);
	}

	/** From the plan list to the single-trip eligibility screen (row 0), the four questions answered. */
	private static Flow toEligibility(Flow flow) {
		chooseRow(flow, R.id.plan_gallery, 0);
		// The answers yes, yes, no, no are the set that lets Continue reach trip details, as the
		// steps-menu test shows.
		return flow.tap(R.id.radio_yes_1).tap(R.id.radio_yes_2).tap(R.id.radio_no_3).tap(R.id.radio_no_4);
	}

	/** On to the package list: a trip outside Canada ten days from today; on tablets travellers go straight there. */
	private static Flow toPackages(Flow flow) {
		// The return on day 19 falls 9 days after the departure on day 10; both lie ahead of today
		// and within a year.
		flow.tap(R.id.btn_continue).pickDate(R.id.choose_departure_date, Flow.daysFromToday(10))
				.pickDate(R.id.choose_return_date, Flow.daysFromToday(19));
		return flow.select(R.id.spinner_destination, "Outside Canada").tap(R.id.btn_continue).tap(R.id.btn_continue);
	}

	private static StepsMenuFragment steps(Flow flow) {
		return (StepsMenuFragment) flow.act.getSupportFragmentManager().findFragmentById(R.id.StepsMenuFragment);
	}

	private static int visibility(Flow flow, int id) {
		return flow.act.findViewById(id).getVisibility();
	}

	@Test
	public void stepsMenuFollowsTheStepsAndGoesBackToAnEarlierOne() {
		Flow flow = new Flow();
		// The side panel is hidden on the home screen and shows only once a step screen is up.
		assertEquals(View.GONE, visibility(flow, R.id.sidePanel));
		toEligibility(flow.tap(R.id.btn_home_travel).tap(R.id.btn_travel_insurance)).tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof TripDetailFragment);
		assertEquals(View.VISIBLE, visibility(flow, R.id.sidePanel));
		// In the menu's numbering, trip details is step 2 and eligibility is step 1.
		assertEquals(2, steps(flow).getCurrentStep());

		// a later step pops nothing, an earlier one goes back to it
		flow.tap(flow.act.findViewById(R.id.step_buy_plan));
		// Tapping Buy Plan, a later step, leaves trip details on top.
		assertTrue(flow.top() instanceof TripDetailFragment);
		flow.tap(flow.act.findViewById(R.id.step_verify_eligibility));
		assertTrue(flow.top() instanceof VerifyEligibilityFragment);
		assertEquals(1, steps(flow).getCurrentStep());

		// home asks first, then starts over and hides the menu
		shadowOf(flow.act).clickMenuItem(android.R.id.home);
		assertEquals(flow.act.getString(R.string.str_message_start_over), flow.alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flow.later(0);
		// Answering yes empties the stack to home and hides the panel again.
		assertTrue(flow.top() instanceof HomeFragment);
		assertEquals(View.GONE, visibility(flow, R.id.sidePanel));
	}

	@Test
	public void firstAidShowsTheCategoriesBesideTheAdviceAndBackClearsBoth() {
		Flow flow = new Flow().tap(R.id.btn_home_first_aid);
		assertTrue(flow.top() instanceof FirstAidFragment);
		// On tablets the first-aid categories take the side panel in place of the steps menu, and
		// the advice opens on Back Pain.
		assertEquals(View.VISIBLE, visibility(flow, R.id.firstAidFragment));
		assertEquals(View.GONE, visibility(flow, R.id.StepsMenuFragment));
		assertEquals("Back Pain", flow.text(R.id.first_aid_category));

		// Choosing a category in the side panel changes the advice beside it.
		flow.tap(flow.act.findViewById(R.id.home_burn));
		assertEquals("Burn", flow.text(R.id.first_aid_category));

		// A single Back returns home with an empty back stack, so the category choice pushed no
		// entries of its own.
		flow.act.onBackPressed();
		flow.later(0);
		assertTrue(flow.top() instanceof HomeFragment);
		assertEquals(0, flow.act.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.GONE, visibility(flow, R.id.sidePanel));
	}

	@Test
	public void contactUsAndMediAssistOpenAsDialogs() {
		// Tasks handed to AsyncTask are dropped, so the contact dialog's map view is never filled
		// in.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // contact us fetches no map picture
		Flow flow = new Flow().tap(R.id.btn_home_contact_us);
		Dialog contact = ShadowDialog.getLatestDialog();
		assertTrue(contact.isShowing());
		assertNotNull(contact.findViewById(R.id.map));
		// Both screens open as dialogs over the current fragment, so the fragment on top does not
		// change. Only the contact dialog holds a map.
		assertTrue(flow.top() instanceof HomeFragment);
		contact.dismiss();

		flow.tap(R.id.btn_home_travel).tap(R.id.btn_medi_assist);
		Dialog mediAssist = ShadowDialog.getLatestDialog();
		assertTrue(mediAssist.isShowing());
		assertNull(mediAssist.findViewById(R.id.map));
		assertNotNull(mediAssist.findViewById(R.id.tv_phone1));
		assertTrue(flow.top() instanceof TravelFragment);
	}

	@Test
	public void planAndPackageListsOpenTheNextStep() throws Exception {
		TravelKitService service = new TravelKitService(0).start();
		// The property points the app's requests at the local service for this test only.
		System.setProperty("travelkit.server", service.url());
		try {
			// over 60: the first single-trip package is not open to this traveller
			Flow.profile("Ann", "Lee", new SimpleDateFormat("MM/dd/yyyy").format(Flow.daysFromToday(-366 * 65)));
			Flow flow = toPlans();
			// Row 2 of the plan list opens the visitor category, as the next line checks.
			chooseRow(flow, R.id.plan_gallery, 2);
			assertTrue(flow.top() instanceof VerifyEligibilityFragment);
			assertEquals(PBCPlanCategory.CategoryType_VISTOR, PBCPlanManager.getInstance()._currentCategory.getType());
			flow.act.onBackPressed();
			// Back returns to the plan list, then the flow goes on through row 0, single trip, to
			// the packages.
			toPackages(toEligibility(flow.later(0)));
			assertTrue(flow.top() instanceof SelectPackageFragment);

			// Package row 0 refuses this traveller: its arrow is hidden, it shows the single-trip
			// limitation, and tapping it keeps the list on screen.
			View unavailable = ((ViewGroup) flow.view(R.id.package_gallery)).getChildAt(0);
			assertEquals(View.GONE, unavailable.findViewById(R.id.go_arrow).getVisibility());
			assertEquals(flow.act.getString(R.string.str_single_trip_indiviual_package_limitation),
					((TextView) unavailable.findViewById(R.id.error_msg)).getText().toString());
			chooseRow(flow, R.id.package_gallery, 0);
			assertTrue(flow.top() instanceof SelectPackageFragment);

			// Row 1 is open to the traveller. The test waits until tv_quote shows, then requires
			// the plan the service last received to be the current plan.
			chooseRow(flow, R.id.package_gallery, 1).await(() -> flow.view(R.id.tv_quote).isShown());
			assertTrue(flow.top() instanceof GetQuoteFragment);
			assertEquals(service.lastQuote.getString("SelectedPlan"), PBCPlanManager.getInstance()._currentPlan._ID);
		} finally {
			// The finally block stops the service and clears the property even when an assertion
			// fails, so no later test points at a stopped server.
			service.stop();
			System.clearProperty("travelkit.server");
		}
	}

	@Test
	public void discountAnswersOnEligibilityAreSavedOnTheProfile() {
		// Answering yes to both discount questions brings up the member ID field beside the
		// discount and policy codes.
		Flow flow = toEligibility(toPlans()).tap(R.id.radio_discount_yes_1).tap(R.id.radio_discount_yes_2);
		flow.type(R.id.editor_discount_code, "SPRING").type(R.id.editor_policy_code, "G12").type(R.id.editor_member_id, "M34");
		assertEquals(View.VISIBLE, flow.view(R.id.editor_member_id).getVisibility());
		flow.tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof TripDetailFragment);
		PBCDiscountInfo saved = PBCPlanManager.getInstance()._profile._discountInfos;
		assertEquals("SPRING", saved._discountCode);
		assertEquals("G12", saved._PBCGroupID);
		assertEquals("M34", saved._PBCMemberID);
	}

	@Test
	public void yourPlanInfoShowsTheQuotesCategoryDatesAndTravellers() {
		Flow.profile("Ann", "Lee", "03/05/1990");
		Flow flow = toEligibility(toPlans());
		// The panel's view is kept and read again after toPackages, so the test relies on the same
		// fragment staying attached.
		View info = flow.act.getSupportFragmentManager().findFragmentById(R.id.YourPlanInfoFragment).getView();
		// no trip and no travellers yet
		assertEquals("Single Trip Plan", ((TextView) info.findViewById(R.id.tv_plan_category)).getText().toString());
		// Before trip dates exist, the date line is GONE and the traveller block is INVISIBLE, so
		// it still holds its space.
		assertEquals(View.GONE, info.findViewById(R.id.tv_effective_date).getVisibility());
		assertEquals(View.INVISIBLE, info.findViewById(R.id.ll_profile_info).getVisibility());

		toPackages(flow);
		// The expected text uses the app's own date formatter, so it does not depend on the date
		// format.
		assertEquals(Util.GetStringByDate(Flow.daysFromToday(10)) + " to " + Util.GetStringByDate(Flow.daysFromToday(19)),
				((TextView) info.findViewById(R.id.tv_effective_date)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_profile_info).getVisibility());
		// The single profile traveller counts as one adult, with no dependents, and the applicant
		// type is Single.
		assertEquals("Single", ((TextView) info.findViewById(R.id.tv_applicant_type)).getText().toString());
		assertEquals("1", ((TextView) info.findViewById(R.id.tv_adult_number)).getText().toString());
		assertEquals("0", ((TextView) info.findViewById(R.id.tv_dependent_number)).getText().toString());

		// the counts lie whole within the window; the steps menu scrolls down to Buy Plan
		assertTrue(wholeOnScreen(info.findViewById(R.id.tv_adult_number)));
		assertTrue(wholeOnScreen(info.findViewById(R.id.tv_dependent_number)));
		View buyPlan = flow.act.findViewById(R.id.step_buy_plan);
		// The Buy Plan step sits two levels below the scrolling menu view.
		View menu = (View) buyPlan.getParent().getParent();
		// A value of 1 asks about scrolling down, so the menu's content reaches past its bottom
		// edge.
		assertTrue(menu.canScrollVertically(1));
		menu.scrollTo(0, buyPlan.getBottom());
		assertTrue(wholeOnScreen(buyPlan));
	}

	private static boolean wholeOnScreen(View view) {
		Rect shown = new Rect();
		// getGlobalVisibleRect returns false when nothing of the view shows. Otherwise the visible
		// part must match the full width and height, so a clipped view fails.
		return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && shown.width() == view.getWidth();
	}
}
