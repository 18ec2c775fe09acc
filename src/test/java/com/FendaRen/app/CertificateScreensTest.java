/*
 * Drives the purchase history and current insurance screens over certificate files written
 * beforehand, then checks the Certificate rules behind what those screens show. The helpers read
 * the rows the list view has laid out, collect one text column from them, and tap a row by its
 * trip type. shown and date turn a day offset into the app's own date text through
 * Util.GetStringByDate, so expected dates follow whatever format the app uses. Each test writes
 * its files before creating the Flow that reads them.
 */
package com.FendaRen.app;

import static com.FendaRen.app.CertificateFiles.cert;
import static com.FendaRen.app.CertificateFiles.dependent;
import static com.FendaRen.app.CertificateFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.FendaRen.util.Certificate;
import com.FendaRen.util.Util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The certificate screens; then the rules of Certificate and of the check they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CertificateScreensTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Flow flow, int id) {
		return flow.text(id);
	}

	/** The rows of the list on top, all laid out. */
	private static List<View> rows(Flow flow) {
		ListView lv = (ListView) flow.view(R.id.list_view);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++)
			rows.add(lv.getChildAt(i));
		// Fails unless every adapter item is laid out as a child, so callers always get the whole
		// list and not a scrolled part of it.
		assertEquals(lv.getAdapter().getCount(), rows.size());
		return rows;
	}

	private static List<String> column(List<View> rows, int id) {
		List<String> col = new ArrayList<>();
		for (View row : rows)
			col.add(text(row, id));
		return col;
	}

	private static void tapRow(Flow flow, String tripType) {
		for (View row : rows(flow))
			if (text(row, R.id.tv_trip_type).equals(tripType)) {
				ListView lv = (ListView) flow.view(R.id.list_view);
				lv.performItemClick(row, lv.getPositionForView(row), 0);
				// Waits past the double-tap guard, as Flow.tap does, so the details screen is on
				// top when the caller reads it.
				flow.later(1100);
				return;
			}
		// Reached only when no row shows the given trip type.
		throw new AssertionError("no row " + tripType);
	}

	private static String shown(int fromToday) {
		return Util.GetStringByDate(date(LocalDate.now().plusDays(fromToday)));
	}

	private static Date date(LocalDate d) {
		// Midnight in the system zone, so the value compares as a date without a time of day.
		return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	@Test
	public void certificatesFromSummaryToDetailsTripInfoCoveredPersonsBenefitsAndPolicy() throws Exception {
		// Plan 11 started three days ago and ends in seven, so it is current today; it lists as
		// Single Trip.
		JSONObject current = cert("C300", 11, -3, 7);
		current.put("CoverageType", 3).put("GroupNumber", "G-77")
				.put("DiscountAppliedData", new JSONArray().put("Senior").put("Family"))
				.put("DependentDetails", new JSONArray().put(dependent("10", "Zed", 1, ""))
						.put(dependent("2", "Bea", 2, "9876")).put(dependent("1", "Al", 1, "1234")))
				.put("Benefits", new JSONArray().put(CertificateFiles.benefit("Emergency medical", "$5,000,000"))
						.put(CertificateFiles.benefit("Baggage", "$1,000")));
		write(current);
		// C301 ended fifty days ago, so it is in the history but not in current insurance.
		write(cert("C301", 6, -60, -50));
		// Plan 19 lists as Multi Trip. It counts as current because its cover runs a year from its
		// start, not to its stored EndDate. Its empty MailAddress makes the details show the
		// residential address.
		write(cert("C302", 19, -100, -90).put("MailAddress", ""));

		Flow flow = new Flow();
		MainActivity act = flow.act;
		flow.tap(R.id.btn_purchase_history);
		List<String> all = column(rows(flow), R.id.tv_trip_type);
		Collections.sort(all);
		// The lists are sorted first, because the row order is not part of the rule being checked.
		assertEquals(Arrays.asList("Multi Trip", "Single Trip", "Single Trip"), all);
		flow.back();

		flow.tap(R.id.btn_home_travel);
		flow.tap(R.id.btn_current_insurance);
		List<View> now = rows(flow);
		assertEquals(2, now.size());
		List<String> dates = column(now, R.id.tv_dates);
		// A multi trip ends the day before the same date a year on: started 100 days ago, it ends
		// at start plus one year minus one day.
		String yearOn = Util.GetStringByDate(date(LocalDate.now().minusDays(100).plusYears(1).minusDays(1)));
		assertTrue(dates.contains(shown(-3) + " - " + shown(7)));
		assertTrue(dates.contains(shown(-100) + " - " + yearOn));

		tapRow(flow, "Multi Trip");
		// With no mailing address, the three lines come from the Cdn fields, with city and
		// province joined by a comma. C302 has no DependentDetails, so it shows "(0)".
		assertEquals(Arrays.asList("34 Home Ave", "Whitehorse, YT", "Y1A 1A1, Canada", "Multi Trip", "Plus", "(0)"),
				Arrays.asList(text(flow, R.id.tv_address_1), text(flow, R.id.tv_address_2), text(flow, R.id.tv_address_3),
						text(flow, R.id.tv_trip_type), text(flow, R.id.tv_plan_type), text(flow, R.id.tv_covered_persons_details)));
		flow.back();

		tapRow(flow, "Single Trip");
		// With a mailing address, the name is shown last name first, and "(3)" counts the three
		// dependents.
		assertEquals(Arrays.asList("Doe, Jane", "12 Mail St", "Victoria, BC, V8V 1A1", "Canada", "Single Trip",
				"Standard Package", "(3)"),
				Arrays.asList(text(flow, R.id.tv_name), text(flow, R.id.tv_address_1), text(flow, R.id.tv_address_2),
						text(flow, R.id.tv_address_3), text(flow, R.id.tv_trip_type), text(flow, R.id.tv_plan_type),
						text(flow, R.id.tv_covered_persons_details)));

		flow.tap(R.id.trip_info);
		// CoverageType 3 reads Family. The discount row shows entry 0 of DiscountAppliedData,
		// which is "Senior" and not "Family".
		assertEquals(Arrays.asList("Plan C300", "C300", shown(-3), shown(7), "Family", "G-77", "Senior"),
				Arrays.asList(text(flow, R.id.plan_purchased_value), text(flow, R.id.certificate_number_value),
						text(flow, R.id.effective_date_value), text(flow, R.id.expiry_date_value),
						text(flow, R.id.coverage_type_value), text(flow, R.id.group_number_value),
						text(flow, R.id.discount_applied_value)));
		flow.back();

		flow.tap(R.id.covered_persons);
		List<View> persons = rows(flow);
		// The dependents were written as numbers 10, 2, 1 but are listed with number 1 first and
		// number 10 last. Gender 1 reads male and gender 2 reads female.
		assertEquals(Arrays.asList("Al", "Bea", "Zed"), column(persons, R.id.tv_first_name));
		assertEquals(Arrays.asList("male", "female", "male"), column(persons, R.id.tv_gender));
		// Number 2 has PHN "9876", so its care card row shows; number 10 has an empty PHN, so its
		// row is hidden.
		assertEquals(View.VISIBLE, persons.get(1).findViewById(R.id.care_card_container).getVisibility());
		assertEquals(View.GONE, persons.get(2).findViewById(R.id.care_card_container).getVisibility());
		flow.back();

		flow.tap(R.id.benefits);
		List<View> benefits = rows(flow);
		// Benefits keep the order of the Benefits array.
		assertEquals(Arrays.asList("Emergency medical", "Baggage"), column(benefits, R.id.tv_key));
		assertEquals("$5,000,000", text(benefits.get(0), R.id.tv_value));
		flow.back();

		flow.tap(R.id.tv_travel_policy);
		Intent policy = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("http://www.travel-insurer.example/pdf-bin/300/34-15-512_TravelContract.pdf",
				policy.getDataString());

		// A certificate that cannot be read: the list gives way to the error text.
		CertificateFiles.writeFile("C303.pbccert", "{\"ContractNumber\": ");
		// Two backs leave the details and the list for the travel menu, which also has the
		// purchase history entry.
		flow.back();
		flow.back();
		flow.tap(R.id.btn_purchase_history);
		// One unparsable file is enough for the screen to show the error text in place of the
		// list, even though three readable files remain.
		assertEquals(View.VISIBLE, flow.view(R.id.tv_error).getVisibility());
		assertEquals(View.GONE, flow.view(R.id.list_view).getVisibility());
	}

	// ---- The rules these screens and the certificate check rest on.

	@Test
	public void coverageTypeNumbersReadAsTheirLabels() throws Exception {
		// CoverageType indexes the labels. Both 0 and 5 read Unknown, so both ends outside the
		// range 1 to 4 are checked.
		String[] labels = { "Unknown", "Individual", "Couple", "Family", "Single parent", "Unknown" };
		for (int type = 0; type < labels.length; type++) {
			Certificate c = new Certificate(cert("C", 11, 0, 1).put("CoverageType", type).toString());
			assertEquals(labels[type], c.getStringForKey(Certificate.COVERAGE_TYPE_KEY));
		}
	}

	@Test
	public void annualPlanEndsTheDayBeforeTheSameDateAYearOn() throws Exception {
		Certificate c = new Certificate(cert("C", 19, 0, 1).toString());
		// The deprecated Date constructor counts years from 1900 and months from 0. A start at
		// 10:30 on the 15th gives midnight of the 14th a year on, so the time of day is dropped.
		assertEquals(new Date(125, 2, 14), c.getAnnualPackageEffectiveEndDate(new Date(124, 2, 15, 10, 30)));
		// A start on the first day of a year ends on the last day of that same year.
		assertEquals(new Date(124, 11, 31), c.getAnnualPackageEffectiveEndDate(new Date(124, 0, 1)));
	}

	@Test
	public void discountStringIsEmptyWithoutDiscountsAndReadsByIndex() throws Exception {
		JSONObject json = cert("C", 11, 0, 1);
		// Without DiscountAppliedData, any index yields an empty string instead of failing.
		assertEquals("", new Certificate(json.toString()).getDiscountString(0));
		json.put("DiscountAppliedData", new JSONArray().put("Senior").put("Family"));
		assertEquals("Family", new Certificate(json.toString()).getDiscountString(1));
	}

	/** Plan 20 is multi trip too: its year from the start counts, not its stored EndDate. */
	@Test
	public void certificateCheckUsesTheMultiTripYearAndNeedsTheTripStarted() throws Exception {
		Flow flow = new Flow();
		MainActivity act = flow.act;
		// M1 started 100 days ago, so it is within its year even though its EndDate is past. M2
		// started 400 days ago, so its year is over even though its EndDate is ahead. F1 starts
		// tomorrow.
		JSONObject[] cases = { cert("M1", 20, -100, -90), cert("M2", 20, -400, 10), cert("F1", 11, 1, 10) };
		int[] shown = { View.VISIBLE, View.GONE, View.GONE };
		for (int i = 0; i < cases.length; i++) {
			write(cases[i]);
			// Reruns the check after each file, the same way a purchase does, without restarting
			// the app.
			act.onPurchaseCompleted();
			flow.tap(R.id.btn_home_travel);
			assertEquals(cases[i].getString("ContractNumber"), shown[i],
					flow.view(R.id.btn_current_insurance).getVisibility());
			flow.back();
			// Deleting the file leaves each case alone on disk for the next check.
			act.deleteFile(cases[i].getString("ContractNumber") + ".pbccert");
		}
	}

	/** Current insurance keeps a trip on its last day and leaves out one not started yet. */
	@Test
	public void currentListKeepsTheLastDayAndLeavesOutFutureTrips() throws Exception {
		// E1 ends today, F1 starts tomorrow and V1 runs across today. History lists all three,
		// while current insurance keeps E1 and V1 only.
		write(cert("E1", 11, -5, 0));
		write(cert("F1", 12, 1, 10));
		write(cert("V1", 13, -1, 3));
		Flow flow = new Flow();
		flow.tap(R.id.btn_purchase_history);
		assertEquals(3, rows(flow).size());
		flow.back();
		flow.tap(R.id.btn_home_travel);
		flow.tap(R.id.btn_current_insurance);
		List<String> dates = column(rows(flow), R.id.tv_dates);
		Collections.sort(dates);
		List<String> expected = new ArrayList<>(Arrays.asList(shown(-5) + " - " + shown(0), shown(-1) + " - " + shown(3)));
		Collections.sort(expected);
		assertEquals(expected, dates);
	}

	/** Residential address without a country, a multi-trip expiry, no group and no discount rows. */
	@Test
	public void multiTripWithoutMailingAddressCountryGroupOrDiscounts() throws Exception {
		// A CdnCountry of one space counts as no country, so the third address line is the postal
		// code alone. Plan 20 reads Basic.
		write(cert("M3", 20, -10, -5).put("MailAddress", "").put("CdnCountry", " "));
		Flow flow = new Flow();
		flow.tap(R.id.btn_purchase_history);
		tapRow(flow, "Multi Trip");
		assertEquals("Y1A 1A1", text(flow, R.id.tv_address_3));
		assertEquals("Basic", text(flow, R.id.tv_plan_type));

		flow.tap(R.id.trip_info);
		LocalDate start = LocalDate.now().minusDays(10);
		// The expiry shown is start plus one year minus one day, not the stored EndDate of five
		// days ago.
		assertEquals(Util.GetStringByDate(date(start.plusYears(1).minusDays(1))), text(flow, R.id.expiry_date_value));
		// The empty GroupNumber and the absent DiscountAppliedData each hide both the label row
		// and the value row.
		for (int id : new int[] { R.id.group_number_label, R.id.group_number_value, R.id.discount_applied_label,
				R.id.discount_applied_value })
			assertEquals(View.GONE, flow.view(id).getVisibility());
	}
}
