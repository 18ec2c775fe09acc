/*
 * Checks what the taps on the contact us and Medi-Assist screens start, with the telephony phone
 * type and the package manager's resolvers set for each test. Background tasks are queued in
 * downloads and never run, so nothing is fetched, yet a test can still see that a fetch was asked
 * for. Each started intent is read back from the activity's shadow and compared by action and
 * data.
 */
package com.FendaRen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Contact us and Medi-Assist: what their taps start. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	/**
	 * The geo URI registered with a maps activity, and the data expected from the map tap.
	 */
	private static final String GEO = "geo:49.0000000,-123.0000000?z=15";
	private final List<Runnable> downloads = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// overrideExecutor hands each AsyncTask runnable to the list without running it.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add); // the map picture is asked for, not fetched
	}

	private static void phone(Flow flow, int type) {
		// The phone type decides whether a tap dials: GSM and CDMA dial here, while NONE starts
		// nothing.
		shadowOf((TelephonyManager) flow.act.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(type);
	}

	private static void assertStarted(Flow flow, String action, String data) {
		Intent started = shadowOf(flow.act).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(data, started.getDataString());
	}

	@Test
	public void contactUsDialsBothNumbersAndOpensTheMap() {
		Flow flow = new Flow();
		MainActivity act = flow.act;
		phone(flow, TelephonyManager.PHONE_TYPE_GSM);
		// Registers a resolver for exactly the geo VIEW intent, so the map tap finds an app to
		// open it.
		ResolveInfo maps = new ResolveInfo();
		maps.activityInfo = new ActivityInfo();
		maps.activityInfo.packageName = "com.example.maps";
		maps.activityInfo.name = "com.example.maps.MapActivity";
		shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(GEO)), maps);

		flow.tap(R.id.btn_home_contact_us);
		// Opening contact us queues at least one background task.
		assertFalse(downloads.isEmpty());
		flow.tap(R.id.tv_phone1);
		assertStarted(flow, Intent.ACTION_CALL, "tel:604-555-0100");
		flow.tap(R.id.tv_phone2);
		assertStarted(flow, Intent.ACTION_CALL, "tel:18005550199");
		flow.tap(R.id.map);
		assertStarted(flow, Intent.ACTION_VIEW, GEO);
	}

	@Test
	public void mediAssistDialsBothNumbers() {
		Flow flow = new Flow();
		phone(flow, TelephonyManager.PHONE_TYPE_CDMA);
		flow.tap(R.id.btn_home_travel);
		flow.tap(R.id.btn_medi_assist);
		flow.tap(R.id.tv_phone1);
		assertStarted(flow, Intent.ACTION_CALL, "tel:1-800-555-0123");
		flow.tap(R.id.tv_phone2);
		assertStarted(flow, Intent.ACTION_CALL, "tel:+1-604-555-0123");
	}

	/** A device without a phone dials nothing, and without a maps app the map tap does nothing. */
	@Test
	public void noPhoneNoDialAndNoMapsAppNoMap() {
		Flow flow = new Flow();
		MainActivity act = flow.act;
		// No resolver is registered for the map here. A null next activity shows that neither the
		// phone tap nor the map tap started anything.
		phone(flow, TelephonyManager.PHONE_TYPE_NONE);
		flow.tap(R.id.btn_home_contact_us);
		flow.tap(R.id.tv_phone1);
		flow.tap(R.id.map);
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
