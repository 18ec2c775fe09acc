/*
 * Application object holding process-wide helpers: cached Google Analytics trackers, string and
 * boolean storage in one private preferences file, and the process creation time. That time is
 * used to tell when saved state comes from an earlier process. Activities and fragments reach it
 * by casting getApplicationContext, as BaseFragment and MainActivity do. It also defines the
 * preference and bundle key names.
 */
package com.FendaRen.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.HashMap;

public class FendaRenApp extends Application
{
	private Date m_dateTimeCreated;
	private boolean m_bInit = false;
	
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Builds each tracker at most once and caches it by name; synchronized so two concurrent first
	 * calls do not both create one. The app tracker uses the build's tracking ID, auto activity
	 * tracking, no session timeout and 100 percent sampling. The other name loads the tracker set
	 * up in the global_tracker XML resource.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		Tracker t = mTrackers.get(trackerId);
		if (t == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(BuildConfig.GA_TRACKING_ID);
				t.enableAutoActivityTracking(true);
				t.setSessionTimeout(-1); // No session timeout
				t.setSampleRate(100.0); // Sample all hits
			} else {
				t = analytics.newTracker(R.xml.global_tracker);
			}
			t.setAppName("Mobile Travel Kit");
			
			// Set the version to current version name.  If error, fill in "Unknown"
			try {
				String version = getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
				t.setAppVersion(version);
			} catch (PackageManager.NameNotFoundException e) {
				t.setAppVersion("Unknown");
			}
			
			// Add t to list of tracker
			mTrackers.put(trackerId, t);
		}
		
		return t;
	}
	
	/**
	 * Only sets m_bInit on the first call; later calls do nothing.
	 */
	public void Init(Activity act) {
		if ( !m_bInit ) {
			m_bInit  = true;
		}
	}
	
	@Override
	public void onCreate()
	{   
	    // Set once per process, so it changes only when the process itself is recreated.
	    m_dateTimeCreated = new Date();
	}
	
	private SharedPreferences getPreferences() {
		return getSharedPreferences("FendaRen", Context.MODE_PRIVATE);
	}
	
	public void PreferencePutString(String key, String value) {
	    // commit writes synchronously before returning.
	    SharedPreferences.Editor editor = getPreferences().edit();
	    editor.putString(key, value);
	    editor.commit();
	}
	
	public String PreferenceGetString(String key, String defValue) {
	    return getPreferences().getString(key, defValue);
	}
	
	public void PreferencePutBoolean(String key, Boolean value) {
	    SharedPreferences.Editor editor = getPreferences().edit();
	    editor.putBoolean(key, value);
	    editor.commit();
	}
	
	public Boolean PreferenceGetBoolean(String key, Boolean defValue) {
	    return getPreferences().getBoolean(key, defValue);
	}

	public static final String BUNDLE_DATE_CREATED_KEY = "DateCreatedKey";
	public static final String PREF_INSTALLATION_ID = "InstallationIdKey";
	
	public void saveDateCreated(Bundle outState) {
		// Stores the creation time as its toString text, which appRestarted compares as text.
		outState.putString(BUNDLE_DATE_CREATED_KEY, getDateCreated().toString());
	}
	
	public Date getDateCreated() {
		return m_dateTimeCreated;
	}
	
	/**
	 * True only when saved state exists and its stored creation text differs from this process's,
	 * meaning an earlier process saved it. A null bundle means a fresh start and gives false.
	 */
	public boolean appRestarted(Bundle savedInstanceState) {
		boolean result = false;
		
		if (savedInstanceState != null) {
			String oldDateTimeCreated = savedInstanceState.getString(BUNDLE_DATE_CREATED_KEY);
			if (!m_dateTimeCreated.toString().contentEquals(oldDateTimeCreated)) {
				result = true;
			}
		}
		
		return result;
	}
	
	public static final String PREF_APPLICANT_FIRST_NAME_STR_KEY	= "FirstNameKey";
	public static final String PREF_APPLICANT_LAST_NAME_STR_KEY		= "LastNameKey";
	public static final String PREF_APPLICANT_CELL_PHONE_STR_KEY	= "CellPhoneKey";
	public static final String PREF_APPLICANT_EMAIL_STR_KEY			= "EmailKey";
	public static final String PREF_APPLICANT_BIRTHDAY_DATE_KEY		= "BirthdayKey";
	public static final String PREF_APPLICANT_HOME_PHONE_STR_KEY	= "HomePhoneKey";
	public static final String PREF_APPLICANT_STREET_STR_KEY		= "StreetKey";
	public static final String PREF_APPLICANT_POSTAL_CODE_STR_KEY	= "PostalCodeKey";
	public static final String PREF_APPLICANT_PROVINCE_STR_KEY		= "ProvinceKey";
	public static final String PREF_APPLICANT_CITY_STR_KEY			= "CityKey";
	public static final String PREF_APPLICANT_GENDER_BOOL_KEY		= "GenderKey";
	
	public static final int GA_DISPATCH_TIME_SECONDS = 20;
}
