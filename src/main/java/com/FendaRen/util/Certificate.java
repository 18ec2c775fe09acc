/*
 * Wraps a certificate held as a JSON object, built either from a JSON string or from a file in the
 * app's private storage. save writes it back under its contract number plus the .pbccert
 * extension. Getters read fields by the key constants below. The coverage type code comes back as
 * a label, dates are parsed as yyyyMMdd, and the benefit and dependant arrays are copied into
 * lists of string maps. Two fixed tables turn the selected plan ID into plan and package labels.
 * Scalar getters throw JSONException when their key is missing, while a missing array gives null,
 * an empty list or an empty string.
 */
package com.FendaRen.util;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Certificate {
	/**
	 * Key names in the certificate JSON; the DEPENDENT_ keys are read inside each DependentDetails
	 * entry, and BENEFITS_KEY_KEY and BENEFITS_VALUE_KEY inside each Benefits entry.
	 */
	public static final String DEPENDENT_FIRST_NAME_KEY = "DependentFirstName";
	public static final String DEPENDENT_LAST_NAME_KEY = "DependentLastName";
	public static final String DEPENDENT_AGE_KEY = "DependentAge";
	public static final String DEPENDENT_GENDER_KEY = "DependentGender";
	public static final String DEPENDENT_MEMBER_ID_KEY = "DependentMemberId";
	public static final String DEPENDENT_NUMBER_KEY = "DependentNumber";
	public static final String DEPENDENT_PHN_KEY = "DependentPHN";
	public static final String STATUS_KEY = "Status";
	public static final String GROUP_NUMBER_KEY = "GroupNumber";
	public static final String FIRST_NAME_KEY = "FirstName";
	public static final String LAST_NAME_KEY = "LastName";
	public static final String HOME_PHONE_KEY = "HomePhone";
	public static final String MAIL_ADDRESS_KEY = "MailAddress";
	public static final String MAIL_CITY_KEY = "MailCity";
	public static final String MAIL_PROVINCE_KEY = "MailProvince";
	public static final String MAIL_COUNTRY_KEY = "MailCountry";
	public static final String MAIL_POSTAL_KEY = "MailPostal";
	public static final String CANADA_ADDRESS_KEY = "CdnAddress";
	public static final String CANADA_CITY_KEY = "CdnCity";
	public static final String CANADA_PROVINCE_KEY = "CdnProvince";
	public static final String CANADA_COUNTRY_KEY = "CdnCountry";
	public static final String CANADA_POSTAL_KEY = "CdnPostal";
	public static final String EMAIL_KEY = "Email";
	public static final String TRIP_COST_KEY = "TripCost";
	public static final String COVERAGE_TYPE_KEY = "CoverageType";
	public static final String START_DATE_KEY = "StartDate";
	public static final String END_DATE_KEY = "EndDate";
	public static final String TRIP_LENGTH_KEY = "TripLength";
	public static final String PLAN_NAME_KEY = "PlanName";
	public static final String PREMIUM_KEY = "Premium";
	public static final String BENEFITS_KEY = "Benefits";
	public static final String BENEFITS_KEY_KEY = "Key";
	public static final String BENEFITS_VALUE_KEY = "Value";
	public static final String CONTRACT_NUMBER_KEY = "ContractNumber";
	public static final String APPLY_DATE_KEY = "ApplyDate";
	public static final String DISCOUNT_APPLIED_KEY = "DiscountAppliedData";
	public static final String SELECTED_PLAN_KEY = "SelectedPlan";
	public static final String PAYMENT_TYPE_KEY = "PaymentType";
	public static final String DEPENDENT_DETAILS_KEY = "DependentDetails";
	public static final String DISCOUNT_AMOUNT_KEY = "DiscountAmount";
	public static final String AGENT_KEY = "Agent";
	public static final String BENEFICIARY_KEY = "Beneficiary";
	public static final String PAYMENT_ERROR_KEY = "PaymentError";
	public static final String ERROR_KEY = "Error";
	public static final String ERROR_MESSAGE_KEY = "ErrorMessage";
	public static final String AMOUNT_PAID_KEY = "AmountPaid";
	
	/**
	 * Codes stored under CoverageType, turned into labels by getStringForKey.
	 */
	public static final int COVERAGE_TYPE_INDIVIDUAL = 1;
	public static final int COVERAGE_TYPE_COUPLE = 2;
	public static final int COVERAGE_TYPE_FAMILY = 3;
	public static final int COVERAGE_TYPE_SINGLE_PARENT = 4;
	
	/**
	 * The parsed certificate; every getter reads from it and save writes it out.
	 */
	private JSONObject m_certificateJSON;

	// Mapping from plan ID to package name
	private final static Map<Integer, String>m_packageMap;
	
	static {
		// Covers plan IDs 1 to 21. The map is wrapped unmodifiable so this shared static table
		// cannot be changed after class loading.
		Map<Integer, String>aMap = new HashMap<Integer, String>();
		aMap.put(1, "");
		aMap.put(2, "");
		aMap.put(3, "Visitors to Canada");
		aMap.put(4, "Foreign Students");
		aMap.put(5, "Visitors - Immigrants and Foreign Workers");
		aMap.put(6, "Package Plus");
		aMap.put(7, "Package Plus");
		aMap.put(8, "Package Plus");
		aMap.put(9, "Package Plus");
		aMap.put(10, "Package Plus");
		aMap.put(11, "Standard Package");
		aMap.put(12, "Standard Package");
		aMap.put(13, "Standard Package");
		aMap.put(14, "Standard Package");
		aMap.put(15, "Standard Package");
		aMap.put(16, "Canada Package");
		aMap.put(17, "Canada Package");
		aMap.put(18, "Canada Package");
		aMap.put(19, "Plus");
		aMap.put(20, "Basic");
		aMap.put(21, "Individual Plan");
		m_packageMap = Collections.unmodifiableMap(aMap);
	}
	
	private final static Map<Integer, String>m_planMap;
	
	static {
		// Plan labels for the same IDs 1 to 21 as the package table.
		Map<Integer, String>aMap = new HashMap<Integer, String>();
		aMap.put(1, "Daily Travel Plan");
		aMap.put(2, "Annual Travel Plan");
		aMap.put(3, "Visitors to Canada");
		aMap.put(4, "Visitors to Canada");
		aMap.put(5, "Visitors to Canada");
		aMap.put(6, "Single Trip");
		aMap.put(7, "Single Trip");
		aMap.put(8, "Single Trip");
		aMap.put(9, "Single Trip");
		aMap.put(10, "Single Trip");
		aMap.put(11, "Single Trip");
		aMap.put(12, "Single Trip");
		aMap.put(13, "Single Trip");
		aMap.put(14, "Single Trip");
		aMap.put(15, "Single Trip");
		aMap.put(16, "Single Trip");
		aMap.put(17, "Single Trip");
		aMap.put(18, "Single Trip");
		aMap.put(19, "Multi Trip");
		aMap.put(20, "Multi Trip");
		aMap.put(21, "Single Trip");
		m_planMap = Collections.unmodifiableMap(aMap);
	}

	public Certificate(String certificateJSON) throws JSONException {
		// Throws JSONException when the text does not parse as a JSON object.
		m_certificateJSON = new JSONObject(certificateJSON);
	}

	private final static String FILE_NAME_EXTENSION = ".pbccert";
	public final static String CERTIFICATE_FILE_NAME_EXTENSION = FILE_NAME_EXTENSION;

	public Certificate(Activity act, String filename) throws JSONException, IOException {
		// Reads the whole file from the app's private files area in 1024-char chunks using the
		// platform default charset; read returns -1 at end of file, which ends the loop. The text
		// is parsed only after the full read.
		StringBuffer JSONString = new StringBuffer(1024);
		int len;
		char[] buf = new char[1024];
		InputStream in = act.openFileInput(filename);
		BufferedReader istream = new BufferedReader(new InputStreamReader(in));
		while ((len = istream.read(buf, 0, 1024)) > 0) {
			JSONString.append(buf, 0, len);
		}
		istream.close();
		in.close();
		m_certificateJSON = new JSONObject(JSONString.toString());
	}

	public String save(Activity act)
			throws UnsupportedEncodingException, IOException, JSONException {
		// The file is named after the contract number, and MODE_PRIVATE truncates an existing
		// file, so saving a certificate with the same contract number replaces the earlier file.
		// The returned name can be passed to the file constructor to load it again.
		String filename = m_certificateJSON.getString(CONTRACT_NUMBER_KEY)
				+ FILE_NAME_EXTENSION;
		FileOutputStream fos = act.openFileOutput(filename,
				Context.MODE_PRIVATE);
		fos.write(m_certificateJSON.toString().getBytes("UTF-8"));
		fos.close();
		return filename;
	}

	public boolean isStringForKeyEmpty(String key) throws JSONException {
		String value = getStringForKey(key);
		// Empty means a zero-length string; a missing key throws rather than counting as empty.
		return (value.length() == 0);
	}

	public String getStringForKey(String key) throws JSONException {
		String value;
		// Handle the special cases first
		if (key == COVERAGE_TYPE_KEY) {
			// The coverage type is stored as an int code and returned as a label; for example 3
			// gives Family, and any code outside 1 to 4 gives Unknown.
			switch(getIntForKey(key)) {
			case COVERAGE_TYPE_INDIVIDUAL:
				value = "Individual";
				break;
			case COVERAGE_TYPE_COUPLE:
				value = "Couple";
				break;
			case COVERAGE_TYPE_FAMILY:
				value = "Family";
				break;
			case COVERAGE_TYPE_SINGLE_PARENT:
				value = "Single parent";
				break;
			default:
				value = "Unknown";
				break;
			}
		}
		else {
			// Any other key returns its stored value as text and throws if the key is absent.
			value = m_certificateJSON.getString(key);
		}
		return value;
	}

	public int getIntForKey(String key) throws JSONException {
		return m_certificateJSON.getInt(key);
	}

	public JSONArray getArrayForKey(String key) throws JSONException {
		// Returns null when the key is missing or its value is null
		return (m_certificateJSON.isNull(key)) ? null
				: m_certificateJSON.getJSONArray(key);
	}

	public Date getDateForKey(String key) throws JSONException {
		// Parsed with the default locale and time zone. With a ParsePosition, text that cannot be
		// parsed yields null instead of an exception.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		return df.parse(m_certificateJSON.getString(key),
				new ParsePosition(0));
	}
	
	//end date for annual package is the day before the same date one year after the effective date.
	public Date getAnnualPackageEffectiveEndDate(Date d) {
		// The date is rebuilt at local midnight from its year (counted from 1900), month and day.
		// A year is then added and one day taken off, so 15 March 2021 ends on 14 March 2022. For
		// 29 Feb 2020 the year step clamps to 28 Feb 2021, so the end is 27 Feb 2021.
		Calendar c = new GregorianCalendar(d.getYear() + 1900, d.getMonth(), d.getDate());
		c.add(Calendar.YEAR, 1);
		c.add(Calendar.DATE, -1);
		return c.getTime();

	}
	// Return the list of benefits
	public List<Map<String, String>> getBenefits() throws JSONException {
		// Each Benefits entry becomes a map holding only its Key and Value strings; a missing or
		// null array gives an empty list, and an entry missing either field throws.
		List<Map<String, String>> benefits = new ArrayList<Map<String, String>>();
		JSONArray benefitsArray = getArrayForKey(BENEFITS_KEY);
		if (benefitsArray != null) {
			for (int i = 0; i < benefitsArray.length(); i++) {
				Map<String, String> bene = new HashMap<String, String>();
				JSONObject obj = benefitsArray.getJSONObject(i);
				bene.put(BENEFITS_KEY_KEY, obj.getString(BENEFITS_KEY_KEY));
				bene.put(BENEFITS_VALUE_KEY, obj.getString(BENEFITS_VALUE_KEY));
				benefits.add(bene);
			}
		}
		return benefits;
	}
	
	// Return the list of dependents
	public List<Map<String, String>> getDependents() throws JSONException {
		// Copies the named fields of each DependentDetails entry as strings; a missing array gives
		// an empty list, and an entry missing any field throws.
		List<Map<String, String>> dependents = new ArrayList<Map<String, String>>();
		JSONArray dependentsArray = getArrayForKey(DEPENDENT_DETAILS_KEY);
		if (dependentsArray != null) {
			for (int i = 0; i < dependentsArray.length(); i++) {
				Map<String, String> dep = new HashMap<String,String>();
				JSONObject obj = dependentsArray.getJSONObject(i);
				dep.put(DEPENDENT_FIRST_NAME_KEY, obj.getString(DEPENDENT_FIRST_NAME_KEY));
				dep.put(DEPENDENT_LAST_NAME_KEY, obj.getString(DEPENDENT_LAST_NAME_KEY));
				dep.put(DEPENDENT_AGE_KEY, obj.getString(DEPENDENT_AGE_KEY));
				// Gender is stored as an int: 1 becomes male and any other value female.
				if (obj.getInt(DEPENDENT_GENDER_KEY) == 1)
					dep.put(DEPENDENT_GENDER_KEY,"male");
				else
					dep.put(DEPENDENT_GENDER_KEY,"female");
				dep.put(DEPENDENT_MEMBER_ID_KEY, obj.getString(DEPENDENT_MEMBER_ID_KEY));
				dep.put(DEPENDENT_NUMBER_KEY, obj.getString(DEPENDENT_NUMBER_KEY));
				dep.put(DEPENDENT_PHN_KEY, obj.getString(DEPENDENT_PHN_KEY));
				dependents.add(dep);
			}
		}
		return dependents;
	}
	
	// Return the discount applied by its index
	public String getDiscountString(int index) throws JSONException {
		String value = "";
		JSONArray array = getArrayForKey(DISCOUNT_APPLIED_KEY);
		if (array != null) {
			// The cast expects a string element, and an index outside the array throws
			// JSONException; an absent array gives the empty string set above.
			value = (String)array.get(index);
		}
		return value;
	}
	
	// Determine if plan is a multi-trip plan
	public boolean isPlanMultiTrip() throws JSONException {
		int planId = getIntForKey(SELECTED_PLAN_KEY);
		// IDs 19 and 20 are the two that m_planMap labels Multi Trip.
		return ((planId == 19) || (planId == 20));
	}
	
	// get the plan string of the selected plan
	public String getPlanString() throws JSONException {
		int planId = getIntForKey(SELECTED_PLAN_KEY);
		// An ID outside 1 to 21 gives null rather than an exception.
		return m_planMap.get(planId);
	}
	
	// get the package string of the selected plan
	public String getPackageString() throws JSONException {
		int planId = getIntForKey(SELECTED_PLAN_KEY);
		// As with getPlanString, an ID outside 1 to 21 gives null.
		return m_packageMap.get(planId);
	}
}
