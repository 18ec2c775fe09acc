package com.FendaRen.app;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.Util;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import travelkit.TravelKitService;

/**
 * Drives the app as a user does: starts MainActivity, taps the views of the screen on top, picks
 * dates in the date dialogs. Steps of the purchase reach each screen from the one before.
 */
public class Flow {
	public final MainActivity act;

	/** A new start of the app: its singletons are those of a new process. */
	public Flow() {
		forget(PBCPlanManager.class, "m_manager");
		forget(CertificateManager.class, "m_certManager");
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		later(1600); // the splash closes
	}

	private static void forget(Class<?> c, String singleton) {
		try {
			Field f = c.getDeclaredField(singleton);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Stores the profile person that the travellers screen puts first (birthday MM/dd/yyyy). */
	public static void profile(String first, String last, String birthday) {
		FendaRenApp app = (FendaRenApp) org.robolectric.RuntimeEnvironment.getApplication();
		app.PreferencePutString(FendaRenApp.PREF_APPLICANT_FIRST_NAME_STR_KEY, first);
		app.PreferencePutString(FendaRenApp.PREF_APPLICANT_LAST_NAME_STR_KEY, last);
		app.PreferencePutString(FendaRenApp.PREF_APPLICANT_BIRTHDAY_DATE_KEY, birthday);
	}

	public Fragment top() {
		Fragment f = act.getSupportFragmentManager().findFragmentById(R.id.RightFragment);
		return f != null ? f : act.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	public View view(int id) {
		return top().getView().findViewById(id);
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public Flow tap(int id) {
		return tap(view(id));
	}

	public Flow tap(View v) {
		v.performClick();
		return later(1100); // past the screens' double-tap guards
	}

	public Flow back() {
		act.onBackPressed();
		return later(1100);
	}

	public Flow later(long ms) {
		ShadowLooper.idleMainLooper();
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		ShadowLooper.idleMainLooper();
		return this;
	}

	/** Taps the get-quote button of the pager's page (plans on select plan, packages after). */
	public Flow choosePage(int pagerId, int page) {
		ViewPager pager = (ViewPager) view(pagerId);
		pager.setCurrentItem(page, false);
		later(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getScrollX())
				return tap(child.findViewById(R.id.btn_get_quote));
		}
		throw new AssertionError("page " + page + " not shown");
	}

	public Flow type(int editId, String text) {
		((TextView) view(editId)).setText(text);
		return this;
	}

	public Flow select(int spinnerId, String item) {
		Spinner s = (Spinner) view(spinnerId);
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i).toString()))
				s.setSelection(i);
		return later(0);
	}

	/** Taps a date row, then sets the date in the dialog it opens and confirms it. */
	public Flow pickDate(int rowId, Date d) {
		tap(rowId);
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(d.getYear() + 1900, d.getMonth(), d.getDate());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return later(1100);
	}

	public static Date daysFromToday(int n) {
		return Util.getDateOffset(Util.getToday(), n);
	}

	/** The message of the alert shown last, or null when none is showing (a progress dialog is none). */
	public String alert() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing() || d instanceof ProgressDialog)
			return null;
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** Runs the looper until the answer from a background task has arrived (10 s at most). */
	public Flow await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		if (!done.call())
			throw new AssertionError("no answer in time");
		return this;
	}

	/** Home to the eligibility screen of a category: 0 single trip, 1 multi trip, 2 visitors. */
	public Flow toEligibility(int category) {
		tap(R.id.btn_home_travel).tap(R.id.btn_travel_insurance);
		return choosePage(R.id.plan_gallery, category);
	}

	/** Points the app at the stand-in and walks a single trip to its quote (or its error alert). */
	public static Flow toQuote(TravelKitService service) throws Exception {
		System.setProperty("travelkit.server", service.url());
		profile("Ann", "Lee", "03/05/1990");
		final Flow flow = new Flow().toPackages().choosePage(R.id.package_gallery, 0);
		return flow.await(() -> flow.view(R.id.tv_quote).isShown() || flow.alert() != null);
	}

	/** A single trip to the destination, ten days from today, through to the travellers screen. */
	public Flow toTravellers(String destination) {
		toEligibility(0).tap(R.id.radio_yes_1).tap(R.id.radio_yes_2).tap(R.id.radio_no_3).tap(R.id.radio_no_4)
				.tap(R.id.btn_continue);
		pickDate(R.id.choose_departure_date, daysFromToday(10)).pickDate(R.id.choose_return_date, daysFromToday(19));
		return select(R.id.spinner_destination, destination).tap(R.id.btn_continue);
	}

	/** A single trip outside Canada, ten days from today, through to the package screen. */
	public Flow toPackages() {
		return toTravellers("Outside Canada").tap(R.id.btn_continue).tap(R.id.btn_continue); // travellers, then discounts
	}

	/** From the quote shown, through the review and a filled personal info screen, to buy plan. */
	public Flow toBuyPlan() {
		tap(R.id.btn_continue).tap(R.id.btn_continue);
		type(R.id.et_applicant_street_address, "1 Main St").type(R.id.et_applicant_city, "Victoria")
				.select(R.id.dropdown_province, "British Columbia").type(R.id.et_applicant_postal_code, "V8W 1A1")
				.type(R.id.et_applicant_home_phone, "250 555 0199").type(R.id.et_applicant_email, "ann@example.com");
		return tap(R.id.btn_continue);
	}
}
