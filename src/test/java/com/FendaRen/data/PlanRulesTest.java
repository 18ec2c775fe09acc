/*
 * Builds profiles, travellers and plans by hand and checks the rules the later steps use:
 * applicant counts and type, plan IDs and name suffixes for each benefit choice, plan validation,
 * availability by age and trip length, additional codes, the categories' person constraints, and
 * the plans each category offers. person sets a type and an age in whole years back from today.
 * profile wraps the travellers with a trip starting today and lasting tripDays days, counting both
 * ends. select sets the options of benefits 0, 1, 4 and 5. Tests that use categories first
 * initialise PBCPlanManager from the application.
 */
package com.FendaRen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.FendaRen.app.R;
import com.FendaRen.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the travellers, packages, quote and review steps: the profile's applicants, the plans' variants and checks, the categories. */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {

	private static PBCPerson person(int type, int years) {
		PBCPerson p = new PBCPerson();
		p._type = type;
		p._dob = Util.getYearOffset(Util.getToday(), -years);
		return p;
	}

	private static PBCProfile profile(int tripDays, PBCPerson... people) {
		PBCProfile profile = new PBCProfile();
		profile.setApplicants(new ArrayList<PBCPerson>(Arrays.asList(people)));
		PBCTripInfo trip = new PBCTripInfo();
		trip._startDate = Util.getToday();
		// Both ends count: profile(10, …) runs from today to day 9. That is why profile(181, …)
		// matches the 1 January to 30 June case below.
		trip._endDate = Util.getDateOffset(trip._startDate, tripDays - 1);
		profile.setTripInfo(trip);
		return profile;
	}

	/** Selects exactly these of the benefits 0, 1, 4 and 5, then gives the plan's ID and name suffix. */
	private static String variant(PBCPlan plan, int... selected) {
		select(plan, selected);
		plan.updateID();
		// Naming the plan "P" keeps the prefix known, so the substring leaves just the suffix that
		// getFullName adds.
		return plan._ID + ":" + plan.getFullName().substring(plan._name.length());
	}

	private static void select(PBCPlan plan, int... selected) {
		// Benefits already included are skipped. The others get option 0 when listed and index −1
		// when not listed. binarySearch needs the listed ids in ascending order, and every call
		// passes them that way.
		for (int id : new int[] { 0, 1, 4, 5 }) {
			PBCBenefit ben = plan.findBenefit(id);
			if (ben != null && !ben._bIncluded)
				ben.selectOptionAtIndex(Arrays.binarySearch(selected, id) >= 0 ? 0 : -1);
		}
	}

	private static <P extends PBCPlan> P named(P plan) {
		plan._name = "P";
		return plan;
	}

	private static int msg(PBCError err) {
		// Returns 0 for no error; Android resource IDs are never 0.
		return err == null ? 0 : err.m_msgResID;
	}

	@Test
	public void applicantCountsAndType() {
		assertEquals(0, new PBCProfile().getApplicantNumber());
		assertEquals(0, new PBCProfile().getApplicantNumber(false));
		PBCProfile all = profile(1, person(0, 40), person(1, 40), person(2, 20), person(3, 5), person(4, 9));
		assertEquals(5, all.getApplicantNumber());
		// Types 0 and 1 are counted under true, and types 2, 3 and 4 under false: 2 and 3 out of
		// 5.
		assertEquals(2, all.getApplicantNumber(true));
		assertEquals(3, all.getApplicantNumber(false));

		PBCProfile[] profiles = { profile(1, person(0, 40)), profile(1, person(0, 40), person(1, 40)), all,
				profile(1, person(0, 40), person(3, 5)), profile(1, person(3, 5)) };
		int[] types = { PBCProfile.TYPE_INDIVIDUAL, PBCProfile.TYPE_COUPLE, PBCProfile.TYPE_FAMILY,
				PBCProfile.TYPE_SINGLE_PARENT, PBCProfile.TYPE_INDIVIDUAL };
		String[] names = { "Single", "Couple", "Family", "Single Parent", "Single" };
		for (int i = 0; i < profiles.length; i++) {
			assertEquals(types[i], profiles[i].getApplicantType());
			assertEquals(names[i], profiles[i].getApplicantTypeString());
		}
	}

	@Test
	public void planVariantsFollowTheChosenBenefits() {
		PBCPlan standard = named(new PBCPlan_11_12_13_14_15());
		// Worked: all of 0, 4 and 5 gives plan 11 with no suffix. Dropping 4 gives 12, dropping 4
		// and 5 gives 13, dropping 0 gives 14, and keeping only 5 gives 15.
		assertEquals("11:", variant(standard, 0, 4, 5));
		assertEquals("12: without cancellation/with interruption", variant(standard, 0, 5));
		assertEquals("13: without cancellation/without interruption", variant(standard, 0));
		assertEquals("14: without medical expense", variant(standard, 4, 5));
		assertEquals("15: without medical expense/cancellation/with interruption", variant(standard, 5));

		PBCPlan canada = named(new PBCPlan_16_17_18());
		assertEquals("16:", variant(canada, 4, 5));
		assertEquals("17: without cancellation/with interruption", variant(canada, 5));
		assertEquals("18: without cancellation/without interruption", variant(canada));

		PBCPlan plus = named(new PBCPlan_6_7_8_9_10());
		assertEquals("6:", variant(plus, 0, 4, 5));
		assertEquals("7: without cancellation/with interruption", variant(plus, 0, 5));
		assertEquals("8: without cancellation/without interruption", variant(plus, 0));
		assertEquals("9: without medical expense", variant(plus, 4, 5));
		// With nothing chosen, this plan falls to 10, and its suffix names all three omissions.
		assertEquals("10: without medical expense/without cancellation/with interruption", variant(plus));
	}

	@Test
	public void validatePlanRefusesEmptyPlansAndOrphanBenefits() {
		for (PBCPlan plan : new PBCPlan[] { new PBCPlan_11_12_13_14_15(), new PBCPlan_6_7_8_9_10() }) {
			// Each check passes a null context. After the valid selection, _ID already holds the
			// base variant without a call to updateID.
			select(plan);
			assertEquals(R.string.str_error_msg_no_selected_benefits, msg(plan.validatePlan(null)));
			select(plan, 0, 4);
			assertEquals(R.string.str_error_trip_interruption, msg(plan.validatePlan(null)));
			select(plan, 0, 4, 5);
			assertNull(plan.validatePlan(null));
			assertEquals(plan instanceof PBCPlan_6_7_8_9_10 ? "6" : "11", plan._ID);
		}

		PBCPlan canada = new PBCPlan_16_17_18();
		select(canada, 4);
		// For this plan, 4 alone fails on trip interruption, while choosing nothing passes and
		// gives ID 18.
		assertEquals(R.string.str_error_trip_interruption, msg(canada.validatePlan(null)));
		select(canada);
		assertNull(canada.validatePlan(null));
		assertEquals("18", canada._ID);

		PBCPlan basic = new PBCPlan_21();
		select(basic);
		assertEquals(R.string.str_error_msg_no_selected_benefits, msg(basic.validatePlan(null)));
		// Choosing benefit 1 alone fails on emergency return; adding 0 makes the plan valid.
		select(basic, 5); // the hidden interruption alone counts as nothing
		assertEquals(R.string.str_error_msg_no_selected_benefits, msg(basic.validatePlan(null)));
		select(basic, 1);
		assertEquals(R.string.str_error_emergency_return, msg(basic.validatePlan(null)));
		select(basic, 0, 1);
		assertNull(basic.validatePlan(null));
	}

	@Test
	public void plansAreUnavailableToTravellersOver60AndVisitorsPast180Days() {
		PBCProfile young = profile(180, person(0, 60), person(3, 5));
		PBCProfile old = profile(10, person(0, 40), person(1, 61));
		PBCPlan[] plans = { new PBCPlan_19(), new PBCPlan_20(), new PBCPlan_21() };
		int[] reasons = { R.string.str_multi_trip_indiviual_package_limitation,
				R.string.str_multi_trip_indiviual_package_limitation, R.string.str_single_trip_indiviual_package_limitation };
		for (int i = 0; i < plans.length; i++) {
			// Traveller ages of 60 and 5 on a 180-day trip pass. A partner of 61 refuses plans 19
			// and 20 with the multi-trip message and plan 21 with the single-trip message, each
			// titled contact us.
			assertNull(plans[i].isAvailable(young));
			assertEquals(reasons[i], msg(plans[i].isAvailable(old)));
			assertEquals(R.string.str_contact_us, plans[i].isAvailable(old).m_titleResID);
		}
		assertNull(new PBCPlan_3().isAvailable(young));
		// Plan 3 refuses a trip of 181 days counted inclusively.
		assertEquals(R.string.str_select_package_constraint_4, msg(new PBCPlan_3().isAvailable(profile(181, person(0, 40)))));

		// January 1 to June 30 is 181 days, though the clocks go forward on the way.
		TimeZone zone = TimeZone.getDefault();
		// The zone switches to one with a spring clock change, and the finally block restores it
		// for later tests. The deprecated Date constructor counts years from 1900 and months from
		// 0, so these dates are 1 January and 30 June of the same year. In milliseconds the span
		// is one hour short of 180 whole days, yet plan 3 must still count 181 days.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
		try {
			PBCProfile visitor = profile(1, person(0, 40));
			visitor._tripInfos._startDate = new Date(127, 0, 1);
			visitor._tripInfos._endDate = new Date(127, 5, 30);
			assertEquals(R.string.str_select_package_constraint_4, msg(new PBCPlan_3().isAvailable(visitor)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void additionalCodesFollowTheApplicantType() {
		PBCProfile[] byType = { profile(1, person(0, 40)), profile(1, person(0, 40), person(1, 40)),
				profile(1, person(0, 40), person(1, 40), person(3, 5)), profile(1, person(0, 40), person(3, 5)) };
		// Plan 4's code follows the applicant type: 3 for single, 5 for couple and family, and 4
		// for single parent.
		String[] plan4 = { "3", "5", "5", "4" };
		String[] emergencyReturn = { "810", "811", "811", "811" };
		PBCPlan[] withReturn = { new PBCPlan_20(), new PBCPlan_21() };
		for (int i = 0; i < byType.length; i++) {
			assertEquals(Arrays.asList(plan4[i]), new PBCPlan_4().getAdditionalCodes(byType[i]));
			for (PBCPlan plan : withReturn) {
				// The same plan objects are reused for every profile, so select(plan) first clears
				// the last round's choice. Without benefits 0 and 1 no code is added; with them,
				// the code is 810 for single and 811 otherwise.
				select(plan);
				assertEquals(0, plan.getAdditionalCodes(byType[i]).size());
				select(plan, 0, 1);
				assertEquals(Arrays.asList(emergencyReturn[i]), plan.getAdditionalCodes(byType[i]));
			}
		}
	}

	@Test
	public void personConstraintsOfTheCategories() {
		// Categories come back in the order single, multi, visitor, as StartTest also checks.
		PBCPlanManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		List<PBCPlanCategory> cats = PBCPlanManager.getInstance().getCategories();
		PBCPlanCategory single = cats.get(0), multi = cats.get(1), visitor = cats.get(2);
		Activity act = Robolectric.buildActivity(Activity.class).get();

		// A 60-year-old applicant, a partner of 19 and a child of 18 all pass, so the age refusal
		// starts above 60.
		assertNull(single.validatePersonConstraints(act, profile(10, person(0, 60), person(1, 19), person(3, 18))));
		PBCError err = single.validatePersonConstraints(act, profile(10, person(0, 40), person(1, 61)));
		assertEquals(R.string.str_contact_us, err.m_titleResID);
		assertEquals(R.string.str_single_trip_indiviual_package_limitation, msg(err));
		assertEquals(R.string.str_multi_trip_indiviual_package_limitation,
				msg(multi.validatePersonConstraints(act, profile(365, person(0, 61)))));
		assertEquals("Each traveller must be 18 years old or younger.",
				single.validatePersonConstraints(act, profile(10, person(0, 40), person(3, 20))).getMessage(act));

		// visitors: over 60 only for trips under 60 days, within the ages, at most 180 days
		assertNull(visitor.validatePersonConstraints(act, profile(59, person(0, 61))));
		err = visitor.validatePersonConstraints(act, profile(60, person(0, 61)));
		assertEquals(R.string.str_title_warning, err.m_titleResID);
		assertEquals(R.string.str_select_package_constraint_2, msg(err));
		assertEquals(R.string.str_select_package_constraint_0,
				msg(visitor.validatePersonConstraints(act, profile(60, person(0, 40), person(1, 61)))));
		assertEquals("The applicant must be 85 years old or younger.",
				visitor.validatePersonConstraints(act, profile(10, person(0, 86))).getMessage(act));
		// A 180-day stay passes, and 181 days brings the contact-us error.
		assertNull(visitor.validatePersonConstraints(act, profile(180, person(0, 40))));
		err = visitor.validatePersonConstraints(act, profile(181, person(0, 40)));
		assertEquals(R.string.str_contact_us, err.m_titleResID);
		assertEquals(R.string.str_select_package_constraint_4, msg(err));
	}

	private static List<String> ids(List<PBCPlan> plans) {
		List<String> ids = new ArrayList<String>();
		for (PBCPlan p : plans)
			ids.add(p._ID);
		return ids;
	}

	@Test
	public void availablePlansFollowTheDestinationAndTheTravelOption() {
		PBCPlanManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		List<PBCPlanCategory> cats = PBCPlanManager.getInstance().getCategories();
		PBCProfile canada = profile(10, person(0, 40));
		canada._tripInfos._destination = "Canada";
		PBCProfile abroad = profile(10, person(0, 40));
		abroad._tripInfos._destination = "Outside Canada";

		assertEquals(Arrays.asList("21", "11_12_13_14_15", "16_17_18"), ids(cats.get(0).getAvailablePlans(canada)));
		// Single-trip plans for Canada end with 16_17_18, and for trips abroad with 6_7_8_9_10;
		// multi trip lists 20 before 19.
		assertEquals(Arrays.asList("21", "11_12_13_14_15", "6_7_8_9_10"), ids(cats.get(0).getAvailablePlans(abroad)));
		assertEquals(Arrays.asList("20", "19"), ids(cats.get(1).getAvailablePlans(abroad)));

		PBCPlanCategory visitor = cats.get(2);
		String[][] byOption = { { "3" }, { "3", "4" }, { "3", "5" }, { "3", "5" }, { "3" } };
		// The profile passed is always empty, so the visitor list changes with the travel option
		// alone. Option 1 adds plan 4, options 2 and 3 add plan 5, and options 0 and 4 give plan 3
		// only.
		for (int option = 0; option < byOption.length; option++) {
			visitor.setTravelOption(option);
			assertEquals(Arrays.asList(byOption[option]), ids(visitor.getAvailablePlans(new PBCProfile())));
		}
	}
}
