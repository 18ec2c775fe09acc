/*
 * Calls the coverage-date and age constraints directly at their boundary days and reads the
 * messages their errors give. today comes from Util.getToday, and day(n) offsets it by n days.
 * error returns null when validate accepts and the error's message otherwise. The last argument to
 * validate selects the rule set: 0 for single trip, 1 for multi trip and 2 for visitor, going by
 * the cases each test runs.
 */
package com.FendaRen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.FendaRen.util.Util;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The date and age rules under trip details and travellers, at their edges (the trip details test takes the other
 * cases through the date pickers). Limits as in PlanData.plist.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstraintTest {
	/**
	 * The activity is built but not created; it serves only as a Context for the messages.
	 */
	private final Activity act = Robolectric.buildActivity(Activity.class).get();
	private final Date today = Util.getToday();

	private Date day(int n) {
		return Util.getDateOffset(today, n);
	}

	private String error(PBCCoverageConstraint c, Date start, Date end, int type) {
		PBCError e = c.validate(act, start, end, type);
		return e == null ? null : e.getMessage(act);
	}

	@Test
	public void singleTripStartsWithinAYearAndLastsADayTo183() {
		PBCCoverageConstraint c = new PBCCoverageConstraint(1, 183, 0, 365);
		assertNull(error(c, today, day(1), 0));
		// The trip starts on day 365, the last allowed start, and runs 183 days; it passes.
		assertNull(error(c, day(365), Util.getDateOffset(day(365), 183), 0));
		// Day 366 is one past the 365-day limit, and the error appears with no end date given.
		assertEquals("The start date must be within 365 days from today.", error(c, day(366), null, 0));
		assertNull(error(c, null, day(-5), 0)); // no start yet: the end waits for it
	}

	@Test
	public void multiTripChecksTheStartOnly() {
		PBCCoverageConstraint c = new PBCCoverageConstraint(365, 365, 0, 365);
		// A start of yesterday is refused for type 1.
		assertEquals("The start date cannot be before today.", error(c, day(-1), null, 1));
		// The trip length is not checked for type 1: a same-day trip passes even though both
		// length numbers are 365.
		assertNull(error(c, today, today, 1));
	}

	@Test
	public void visitorArrivesFrom30DaysAgoAndStaysAYearAtMost() {
		PBCCoverageConstraint c = new PBCCoverageConstraint(1, 365, -30, 365);
		assertNull(error(c, day(-30), day(1), 2));
		assertEquals("The start date must be within 365 days from today.", error(c, day(366), null, 2));
		assertNull(error(c, today, day(365), 2));
		// Worked length: day −30 to day 336 is 366 days apart and fails. Today to day 365 is 365
		// days apart and passes.
		assertEquals("The trip cannot be longer than 365 days.", error(c, day(-30), day(336), 2));
	}

	@Test
	public void ageLimitsHoldOnTheBirthdays() {
		PBCPersonConstraint student = new PBCPersonConstraint(19, 25);
		Date turns19 = Util.getYearOffset(today, -19);
		Date turns26 = Util.getYearOffset(today, -26);
		// A birthday exactly 19 years ago is accepted; one day later the person is not yet 19 and
		// is refused.
		assertTrue(student.validate(turns19));
		assertFalse(student.validate(Util.getDateOffset(turns19, 1)));
		// A birthday exactly 26 years ago is refused, while one day later the person is still 25
		// and is accepted.
		assertFalse(student.validate(turns26));
		assertTrue(student.validate(Util.getDateOffset(turns26, 1)));

		int type = PBCPerson.PBCPersonType_STUDENT;
		assertEquals("The Student must be younger than 26.",
				student.validate(act, turns26, type, false).getMessage(act));
		// Passing true checks only the lower limit, so a 26-year-old passes.
		assertNull(student.validate(act, turns26, type, true)); // the minimum age only
		assertEquals("The Student must be at least 19 years old.",
				student.validate(act, Util.getDateOffset(turns19, 1), type, true).getMessage(act));
		assertNull(student.validate(act, turns19, type, false));
	}
}
