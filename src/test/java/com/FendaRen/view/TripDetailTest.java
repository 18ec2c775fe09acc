/*
 * Walks each trip category from the eligibility answers to its trip detail screen, picks dates
 * that break each rule and checks the alert each one raises. It then continues with valid dates
 * and reads the trip stored on the profile. The shared helpers split the work: toTrip answers so
 * that eligibility passes, msg formats the expected alert from its string resource, and kept
 * checks both the move to travellers and the stored start and end days.
 */
package com.FendaRen.view;

import static com.FendaRen.app.Flow.daysFromToday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.FendaRen.app.Flow;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.data.PBCTripInfo;
import com.FendaRen.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trip details of each category, their date rules, and the trip kept on the profile. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailTest {

	/** Home to the trip details of a category (0 single, 1 multi, 2 visitors), answering right. */
	private static Flow toTrip(int category) {
		// Answers yes to the first question; visitors then pick a situation, while the other
		// categories answer yes, no, no.
		Flow flow = new Flow().toEligibility(category).tap(R.id.radio_yes_1);
		if (category == 2)
			flow.select(R.id.spinner_travelling_situation, "Visiting Canada");
		else
			flow.tap(R.id.radio_yes_2).tap(R.id.radio_no_3).tap(R.id.radio_no_4);
		flow.tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof TripDetailFragment);
		return flow;
	}

	private static String msg(Flow flow, int id, Object... args) {
		// Formats the resource with the arguments, so an error that names a limit such as 183
		// matches.
		return String.format(flow.act.getString(id), args);
	}

	/** Checks the screen went on to the travellers with the trip's dates kept on the profile. */
	private static PBCTripInfo kept(Flow flow, int start, int end) {
		assertTrue(flow.top() instanceof TravellersFragment);
		PBCTripInfo trip = PBCPlanManager.getInstance()._profile._tripInfos;
		// Dates are compared as strings, so only what GetStringByDate prints must match, not the
		// time of day.
		assertEquals(Util.GetStringByDate(daysFromToday(start)), Util.GetStringByDate(trip._startDate));
		assertEquals(Util.GetStringByDate(daysFromToday(end)), Util.GetStringByDate(trip._endDate));
		return trip;
	}

	@Test
	public void singleTrip() {
		Flow flow = toTrip(0).tap(R.id.btn_continue);
		assertEquals(msg(flow, R.string.str_fill_fields), flow.alert());
		flow.pickDate(R.id.choose_departure_date, daysFromToday(-1));
		assertEquals(msg(flow, R.string.str_trip_date_error1), flow.alert());
		flow.pickDate(R.id.choose_departure_date, daysFromToday(10));
		assertNull(flow.alert());
		flow.pickDate(R.id.choose_return_date, daysFromToday(10)); // the trip must last a day
		assertEquals(msg(flow, R.string.str_trip_date_error3), flow.alert());
		// A return 184 days after day 10 is over the limit the message gives as 183; day 19 then
		// passes.
		flow.pickDate(R.id.choose_return_date, daysFromToday(10 + 184));
		assertEquals(msg(flow, R.string.str_trip_date_error4, 183), flow.alert());
		flow.pickDate(R.id.choose_return_date, daysFromToday(19)).select(R.id.spinner_destination, "Canada")
				.tap(R.id.btn_continue);
		assertEquals("Canada", kept(flow, 10, 19)._destination);
	}

	@Test
	public void multiTripEndsAYearOn() {
		// A start 366 days out is past the 365-day limit.
		Flow flow = toTrip(1).pickDate(R.id.choose_start_coverage_date, daysFromToday(366));
		assertEquals(msg(flow, R.string.str_trip_date_error2, 365), flow.alert());
		flow.pickDate(R.id.choose_start_coverage_date, daysFromToday(5)).tap(R.id.btn_continue); // no destination
		assertEquals(msg(flow, R.string.str_fill_fields), flow.alert());
		flow.select(R.id.spinner_destination, "Outside Canada").tap(R.id.btn_continue);
		// The end is a year on: start day 5 plus 365 gives day 370.
		assertEquals("Outside Canada", kept(flow, 5, 370)._destination);
	}

	@Test
	public void visitorArrivesUpTo30DaysAgoAndLeavesAfterToday() {
		Flow flow = toTrip(2).tap(R.id.btn_continue);
		assertEquals(msg(flow, R.string.str_fill_fields), flow.alert());
		// An arrival 31 days ago is one day past the 30-day window.
		flow.pickDate(R.id.choose_arrival_date, daysFromToday(-31));
		assertEquals(msg(flow, R.string.str_trip_date_error5), flow.alert());
		flow.pickDate(R.id.choose_arrival_date, daysFromToday(-10));
		// after the arrival, yet the end is measured from today
		flow.pickDate(R.id.choose_departure_date, daysFromToday(-5));
		assertEquals(msg(flow, R.string.str_trip_date_error6), flow.alert());
		flow.pickDate(R.id.choose_departure_date, daysFromToday(30)).tap(R.id.btn_continue);
		// Visitors choose no destination, so the kept trip has none.
		assertNull(kept(flow, -10, 30)._destination);
	}
}
