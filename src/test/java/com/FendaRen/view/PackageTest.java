/*
 * Reaches the package gallery by two routes and checks which packages the pager offers. It also
 * checks their titles, and the error text and contact-us button shown in place of a quote for
 * refused packages. page moves the ViewPager without animation, then picks the child whose left
 * edge equals the scroll offset, since the pager holds several pages as children at once. Only the
 * first test starts a TravelKitService and quotes, so teardown stops it only when set. Two tests
 * replace the AsyncTask executor with one that drops every task before reaching contact us.
 */
package com.FendaRen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.app.Flow;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.data.PBCPlan_16_17_18;
import com.FendaRen.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import travelkit.TravelKitService;

/** The packages offered after the travellers (and discounts), and the ones refused. */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {
	private TravelKitService service;

	@After
	public void stopService() {
		// Null in every test that never quotes.
		if (service != null)
			service.stop();
		System.clearProperty("travelkit.server");
	}

	private static Flow toSingleTripPackages(String destination) {
		// From the travellers screen, the first continue opens the discounts screen and the second
		// the package gallery.
		return new Flow().toTravellers(destination).tap(R.id.btn_continue).tap(R.id.btn_continue);
	}

	/** Home to the packages of a visitor in this situation, arriving tomorrow, for this many days. */
	static Flow toVisitorPackages(String situation, int days) {
		// Category 2 asks a yes/no question and a travelling situation; answering yes and choosing
		// one passes eligibility.
		Flow flow = new Flow().toEligibility(2).tap(R.id.radio_yes_1).select(R.id.spinner_travelling_situation, situation)
				.tap(R.id.btn_continue);
		// Departure is days counted from today, one day fewer than from arrival; with 200 the trip
		// is still past 180 days.
		flow.pickDate(R.id.choose_arrival_date, Flow.daysFromToday(1)).pickDate(R.id.choose_departure_date, Flow.daysFromToday(days));
		return flow.tap(R.id.btn_continue).tap(R.id.btn_continue); // trip details, then travellers
	}

	private static int pages(Flow flow) {
		// Counts pages from the adapter, not from the children the pager happens to hold.
		return ((ViewPager) flow.view(R.id.package_gallery)).getAdapter().getCount();
	}

	/** The page shown after moving the pager to page n. */
	private static ViewGroup page(Flow flow, int n) {
		ViewPager pager = (ViewPager) flow.view(R.id.package_gallery);
		// false skips the smooth scroll, so the pager sits on page n once the flow is advanced.
		pager.setCurrentItem(n, false);
		flow.later(0);
		// The shown page is the child placed at the pager's current scroll offset; other kept
		// children sit at other offsets.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return (ViewGroup) pager.getChildAt(i);
		throw new AssertionError("page " + n + " not shown");
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String title(ViewGroup page) {
		// The package title is read as the first child of the page layout, not by id.
		return ((TextView) page.getChildAt(0)).getText().toString();
	}

	@Test
	public void aTripWithinCanadaIsOfferedTheCanadaPackage() throws Exception {
		service = new TravelKitService(0).start();
		// Points the app at the local service before any quote is asked for.
		System.setProperty("travelkit.server", service.url());
		Flow.profile("Ann", "Lee", Util.DateToSimpleString(TravellersTest.yearsAgo(35)));
		Flow flow = toSingleTripPackages("Canada");
		assertTrue(flow.top() instanceof SelectPackageFragment);
		// For a 35-year-old travelling within Canada, three packages: Basic first and the Canada
		// package last.
		assertEquals(3, pages(flow));
		assertEquals("Single Trip Basic", title(page(flow, 0)));
		assertEquals("Single Trip Within Canada", title(page(flow, 2)));

		final Flow quote = flow.choosePage(R.id.package_gallery, 2);
		assertTrue(flow.top() instanceof GetQuoteFragment);
		quote.await(() -> quote.view(R.id.tv_quote).isShown());
		// The package chosen decides the plan class held in the manager's _currentPlan.
		assertTrue(PBCPlanManager.getInstance()._currentPlan instanceof PBCPlan_16_17_18);
	}

	@Test
	public void aTravellerOver60MakesAPlanShowItsReasonAndContactUs() {
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // contact us fetches no map picture
		Flow.profile("Ann", "Lee", Util.DateToSimpleString(TravellersTest.yearsAgo(65)));
		Flow flow = toSingleTripPackages("Outside Canada");
		// Being over 60 keeps all three pages; the third stays quotable while Basic is refused.
		assertEquals(3, pages(flow));
		assertEquals("Get a quote", text(page(flow, 2), R.id.btn_get_quote));
		ViewGroup basic = page(flow, 0);
		// A refused package shows its limitation text, and its quote button turns into contact us.
		assertEquals(flow.act.getString(R.string.str_single_trip_indiviual_package_limitation), text(basic, R.id.error_msg));
		assertEquals(flow.act.getString(R.string.str_contact_us), text(basic, R.id.btn_get_quote));
		flow.tap(basic.findViewById(R.id.btn_get_quote));
		assertTrue(flow.top() instanceof ContactUsFragment);
	}

	@Test
	public void aVisitorTripOver180DaysIsRefusedTheVisitorsPlan() {
		// The refusal is a plan constraint: the student's own plan stays on offer.
		Flow.profile("Ann", "Lee", Util.DateToSimpleString(TravellersTest.yearsAgo(22)));
		Flow flow = toVisitorPackages("Foreign student", 200);
		// Both visitor packages stay on the gallery; the 200-day trip marks only the visitors plan
		// as refused.
		assertEquals(2, pages(flow));
		ViewGroup visitors = page(flow, 0);
		assertEquals("Visitors to Canada", title(visitors));
		assertEquals(flow.act.getString(R.string.str_select_package_constraint_4), text(visitors, R.id.error_msg));
		assertEquals(flow.act.getString(R.string.str_contact_us), text(visitors, R.id.btn_get_quote));
		ViewGroup student = page(flow, 1);
		assertEquals("Foreign Students", title(student));
		assertEquals("Get a quote", text(student, R.id.btn_get_quote));
	}

	@Test
	public void aVisitorOver60OnALongTripGetsTheErrorPageAlone() {
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // contact us fetches no map picture
		Flow.profile("Ann", "Lee", Util.DateToSimpleString(TravellersTest.yearsAgo(65)));
		Flow flow = toVisitorPackages("Visiting Canada", 90);
		// Over 60 on a 90-day visit leaves no package, so the gallery holds one error page with
		// its own contact-us button.
		assertEquals(1, pages(flow));
		ViewGroup error = page(flow, 0);
		assertEquals(flow.act.getString(R.string.str_select_package_constraint_2), text(error, R.id.error_msg));
		flow.tap(error.findViewById(R.id.btn_contact_us));
		assertTrue(flow.top() instanceof ContactUsFragment);
	}
}
