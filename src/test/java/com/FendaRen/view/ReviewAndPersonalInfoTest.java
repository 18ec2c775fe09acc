/*
 * Checks the steps between the travellers screen and the card form: discount answers, the plan
 * summary after a quote, and the personal-information form with the values it saves. Before each
 * test a TravelKitService is started and its url set as the travelkit.server property, and a
 * 35-year-old profile is stored. After each test the service is stopped and the property cleared,
 * so every test quotes against its own service. quoteAndReview is the shared step from the package
 * gallery through the quote to ReviewPlanFragment, and two tests go one tap further into
 * PersonalInfoFragment. The personal-info test then shows each check failing in turn before the
 * form is accepted and saved to preferences and the profile.
 */
package com.FendaRen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.Flow;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCContactInfo;
import com.FendaRen.data.PBCDiscountInfo;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import travelkit.TravelKitService;

/** Discounts, review and personal info: the steps around the quote, with the TravelKit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndPersonalInfoTest {
	private TravelKitService service;

	@Before
	public void startService() throws Exception {
		service = new TravelKitService(0).start();
		System.setProperty("travelkit.server", service.url());
		// The birth date is formatted with the app's own Util call, so the profile reads it back
		// as a 35-year-old.
		Flow.profile("Ann", "Lee", Util.DateToSimpleString(TravellersTest.yearsAgo(35)));
	}

	@After
	public void stopService() {
		service.stop();
		System.clearProperty("travelkit.server");
	}

	/** From the package screen, the first package's quote, then on to the review. */
	private static Flow quoteAndReview(Flow flow) throws Exception {
		final Flow quote = flow.choosePage(R.id.package_gallery, 0);
		// The continue tap waits until the quote text is shown, so the summary opens with a quoted
		// plan.
		quote.await(() -> quote.view(R.id.tv_quote).isShown());
		return quote.tap(R.id.btn_continue);
	}

	@Test
	public void discountAnswersAreKeptOnTheProfileAndSentWithTheQuote() throws Exception {
		// One continue from travellers opens the discounts screen.
		final Flow flow = new Flow().toTravellers("Outside Canada").tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof DiscountsFragment);
		flow.tap(R.id.radio_discount_yes_1).type(R.id.editor_discount_code, "SUN10");
		flow.tap(R.id.radio_discount_no_1); // a no hides and clears the code
		assertEquals(View.GONE, flow.view(R.id.editor_discount_code).getVisibility());
		flow.tap(R.id.radio_discount_yes_2).type(R.id.editor_policy_code, "G123").type(R.id.editor_member_id, "M456")
				.tap(R.id.btn_continue);
		// The answers are stored on the profile's discount info when continue is tapped.
		PBCDiscountInfo info = PBCPlanManager.getInstance()._profile._discountInfos;
		// Null rather than SUN10: answering no removed the code typed before it.
		assertNull(info._discountCode);
		assertEquals("G123", info._PBCGroupID);
		assertEquals("M456", info._PBCMemberID);

		flow.choosePage(R.id.package_gallery, 0).await(() -> flow.view(R.id.tv_quote).isShown());
		JSONObject sent = service.lastQuote;
		// On the request the cleared code goes out as an empty string.
		assertEquals("", sent.getString("PBCDiscountCode"));
		assertEquals("G123", sent.getString("PBCGroup"));
		assertEquals("M456", sent.getString("PBCMemberId"));
		assertEquals("19.00", flow.text(R.id.tv_quote)); // 20.00 less the member's 5%
	}

	@Test
	public void theReviewShowsThePlanTotalsDatesTravellersAndOptions() throws Exception {
		Flow flow = new Flow().toTravellers("Outside Canada");
		// A five-year-old added to the travellers becomes the second traveller and counts as a
		// dependent below.
		TravellersTest.addChild(flow, "Cy", TravellersTest.yearsAgo(5));
		// Two continues pass discounts and reach the package gallery before the quote.
		flow = quoteAndReview(flow.tap(R.id.btn_continue).tap(R.id.btn_continue));
		assertTrue(flow.top() instanceof ReviewPlanFragment);
		assertEquals("Single Trip Basic", flow.text(R.id.tv_plan_name));
		assertEquals("Outside Canada", flow.text(R.id.tv_destination));
		// The trip runs from 10 to 19 days from today, ten days counting both ends, which the
		// totals below are priced on.
		assertEquals(Util.GetStringByDate(Flow.daysFromToday(10)), flow.text(R.id.tv_effective_date));
		assertEquals(Util.GetStringByDate(Flow.daysFromToday(19)), flow.text(R.id.tv_effective_until));
		assertEquals("1", flow.text(R.id.tv_adult));
		assertEquals("1", flow.text(R.id.tv_dependents));
		// two travellers at 1.50 a day for ten days, plus the medical benefit's code at 0.50 each a day
		assertEquals("40.00", flow.text(R.id.tv_total));
		// No discount was entered, so the cost to pay equals the total.
		assertEquals("0.00", flow.text(R.id.tv_discount));
		assertEquals("40.00", flow.text(R.id.tv_your_cost));
		ViewGroup options = (ViewGroup) flow.view(R.id.ll_plan_options);
		// A single option row is listed: the hospital-medical benefit, its amount formatted with a
		// dollar sign and thousands separators.
		assertEquals(1, options.getChildCount());
		assertEquals(flow.act.getString(R.string.str_benefit_hospital_medical),
				((TextView) options.getChildAt(0).findViewById(R.id.tv_benefit_name)).getText().toString());
		assertEquals("$10,000,000", ((TextView) options.getChildAt(0).findViewById(R.id.tv_benefit_value)).getText().toString());
	}

	@Test
	public void personalInfoIsCheckedInOrderAndKept() throws Exception {
		// Gallery, quote, summary, then one more continue opens the personal-info form.
		Flow flow = quoteAndReview(new Flow().toPackages()).tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof PersonalInfoFragment);
		// The first name comes prefilled from the profile stored before the test.
		assertEquals("Ann", flow.text(R.id.tv_applicant_first_name));
		// expected[i] is the alert raised once the runnables before index i have run, and runnable
		// i satisfies just that check. E.g. after the street is typed, the next tap stops at the
		// city.
		int[] expected = { R.string.str_message_streetaddress, R.string.str_message_city, R.string.str_message_province,
				R.string.str_message_postal_code, R.string.str_message_phone, R.string.str_message_invalid_home_phone,
				R.string.str_message_invalid_cell_phone, R.string.str_message_email, R.string.str_message_invalid_email };
		// Some entries set up the next failure on purpose: the short postal code, the partial home
		// phone and cell phone, and the incomplete email each trigger the following alert.
		Runnable[] fixes = {
				() -> flow.type(R.id.et_applicant_street_address, "1 Main St"),
				() -> flow.type(R.id.et_applicant_city, "Victoria"),
				() -> flow.select(R.id.dropdown_province, "British Columbia").type(R.id.et_applicant_postal_code, "V8W"),
				() -> flow.type(R.id.et_applicant_postal_code, "V8W 1A1"),
				() -> flow.type(R.id.et_applicant_home_phone, "250 555"),
				() -> flow.type(R.id.et_applicant_home_phone, "250 555 0199").type(R.id.et_applicant_cell_phone, "555"),
				() -> flow.type(R.id.et_applicant_cell_phone, ""),
				() -> flow.type(R.id.et_applicant_email, "ann@"),
				() -> flow.type(R.id.et_applicant_email, "ann@example.com") };
		for (int i = 0; i < expected.length; i++) {
			flow.tap(R.id.btn_continue);
			assertEquals(flow.act.getString(expected[i]), flow.alert());
			fixes[i].run();
		}
		// All nine checks now pass, so continue opens the card form.
		flow.tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof BuyPlanFragment);

		FendaRenApp app = (FendaRenApp) flow.act.getApplication();
		// Each field is saved to the app's preferences under its own key, in the order of kept
		// below.
		String[] keys = { FendaRenApp.PREF_APPLICANT_STREET_STR_KEY, FendaRenApp.PREF_APPLICANT_CITY_STR_KEY,
				FendaRenApp.PREF_APPLICANT_PROVINCE_STR_KEY, FendaRenApp.PREF_APPLICANT_POSTAL_CODE_STR_KEY,
				FendaRenApp.PREF_APPLICANT_HOME_PHONE_STR_KEY, FendaRenApp.PREF_APPLICANT_CELL_PHONE_STR_KEY,
				FendaRenApp.PREF_APPLICANT_EMAIL_STR_KEY };
		// The cell phone cleared earlier is stored as an empty string, not left at the null
		// default.
		String[] kept = { "1 Main St", "Victoria", "British Columbia", "V8W 1A1", "250 555 0199", "", "ann@example.com" };
		for (int i = 0; i < keys.length; i++)
			assertEquals(kept[i], app.PreferenceGetString(keys[i], null));
		// The city is also copied into the main applicant's contact info on the profile.
		assertEquals("Victoria", PBCPlanManager.getInstance()._profile.getMainApplicant()._contactInfo._city);
	}

	@Test
	public void aVisitorsMailingAddressIsSaved() throws Exception {
		// A 30-day visitor trip, so the form shows the visitor's extra address fields.
		Flow flow = quoteAndReview(PackageTest.toVisitorPackages("Visiting Canada", 30)).tap(R.id.btn_continue);
		// Visitors get a mailing-address block, and the main address label asks for the address in
		// Canada.
		assertEquals(View.VISIBLE, flow.view(R.id.ll_mailing_address).getVisibility());
		assertEquals(flow.act.getString(R.string.str_applicant_address_in_canada), flow.text(R.id.tv_my_address));
		flow.type(R.id.et_applicant_street_address, "1 Main St").type(R.id.et_applicant_city, "Victoria")
				.select(R.id.dropdown_province, "British Columbia").type(R.id.et_applicant_postal_code, "V8W 1A1")
				.type(R.id.et_applicant_home_phone, "250 555 0199").type(R.id.et_applicant_email, "ann@example.com");
		// No cell phone is typed; it passes empty, as in the previous test.
		flow.type(R.id.et_mailing_street_address, "5 High St").type(R.id.et_mailing_city, "Leeds")
				.type(R.id.et_mailing_province, "Yorkshire").type(R.id.et_mailing_country, "UK")
				.type(R.id.et_mailing_postal_code, "LS1 1AA").tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof BuyPlanFragment);
		// Each mailing field lands on the main applicant's contact info under its own _mailing
		// member.
		PBCContactInfo info = PBCPlanManager.getInstance()._profile.getMainApplicant()._contactInfo;
		assertEquals("5 High St", info._mailingStreet);
		assertEquals("Leeds", info._mailingCity);
		assertEquals("Yorkshire", info._mailingProvince);
		assertEquals("UK", info._mailingCountry);
		assertEquals("LS1 1AA", info._mailingPostalCode);
	}
}
