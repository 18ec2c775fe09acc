/*
 * Builds certificate JSON objects and writes them into the Robolectric application's private
 * files, so that tests can put certificates on disk before a Flow starts the app. cert gives a
 * complete record with its dates set relative to today through day. benefit and dependent give the
 * entries of its arrays. write names the file after the contract number, while writeFile stores
 * any text, which lets a test also store a file that cannot be parsed.
 */
package com.FendaRen.app;

import android.content.Context;

import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Certificate files as the app keeps them, for the certificate screens and the certificate check. */
final class CertificateFiles {
	private CertificateFiles() {}

	/** yyyyMMdd of today plus the given days, the certificates' date form. */
	static String day(int fromToday) {
		// BASIC_ISO_DATE gives eight digits with no separators. A negative argument gives a past
		// day, and zero gives today.
		return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** A certificate with every key the screens read; tests change the keys they are about. */
	static JSONObject cert(String contract, int plan, int startDay, int endDay) throws Exception {
		JSONObject c = new JSONObject();
		c.put("ContractNumber", contract);
		c.put("SelectedPlan", plan);
		c.put("PlanName", "Plan " + contract);
		c.put("StartDate", day(startDay));
		c.put("EndDate", day(endDay));
		// ApplyDate is always five days before StartDate; for example, startDay -3 gives an apply
		// day eight days ago.
		c.put("ApplyDate", day(startDay - 5));
		c.put("TripLength", "10");
		c.put("CoverageType", 1);
		c.put("FirstName", "Jane");
		c.put("LastName", "Doe");
		c.put("HomePhone", "604-555-0111");
		c.put("Email", "jane@example.com");
		c.put("MailAddress", "12 Mail St");
		c.put("MailCity", "Victoria");
		c.put("MailProvince", "BC");
		c.put("MailPostal", "V8V 1A1");
		c.put("MailCountry", "Canada");
		c.put("CdnAddress", "34 Home Ave");
		c.put("CdnCity", "Whitehorse");
		c.put("CdnProvince", "YT");
		c.put("CdnPostal", "Y1A 1A1");
		c.put("CdnCountry", "Canada");
		c.put("Beneficiary", "Estate");
		c.put("Status", "Active");
		c.put("PaymentType", "Visa");
		c.put("Premium", "100.00");
		c.put("DiscountAmount", "0.00");
		c.put("AmountPaid", "100.00");
		c.put("TripCost", "0");
		c.put("GroupNumber", "");
		c.put("Agent", "Online");
		c.put("Benefits", new JSONArray());
		return c;
	}

	/**
	 * Each benefit is a Key/Value pair, which the benefits list shows in two columns.
	 */
	static JSONObject benefit(String key, String value) throws Exception {
		return new JSONObject().put("Key", key).put("Value", value);
	}

	/**
	 * Only the number, first name, gender and PHN vary. An empty phn gives a dependent with no
	 * care card number.
	 */
	static JSONObject dependent(String number, String first, int gender, String phn) throws Exception {
		return new JSONObject().put("DependentNumber", number).put("DependentFirstName", first)
				.put("DependentLastName", "Doe").put("DependentAge", "9").put("DependentGender", gender)
				.put("DependentMemberId", "").put("DependentPHN", phn);
	}

	/** Writes the file the app reads: files dir, ContractNumber + ".pbccert". */
	static void write(JSONObject cert) throws Exception {
		// getString throws when ContractNumber is absent, so every certificate passed here must
		// carry one.
		writeFile(cert.getString("ContractNumber") + ".pbccert", cert.toString());
	}

	static void writeFile(String name, String text) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// try-with-resources closes the stream even when the write fails. MODE_PRIVATE replaces an
		// earlier file of the same name instead of appending to it.
		try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		}
	}
}
