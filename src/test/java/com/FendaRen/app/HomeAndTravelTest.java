/*
 * Checks the home entries, the travel menu, the help dialog behind an info icon, and the
 * certificate check that decides whether current insurance is offered. A screen is identified by
 * both the top fragment's class and the action bar title. Certificates reach the app either as
 * files written before a new Flow or through Certificate.save. After a save, onPurchaseCompleted
 * makes the running app check again.
 */
package com.FendaRen.app;

import static com.FendaRen.app.CertificateFiles.cert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.FendaRen.util.Certificate;
import com.FendaRen.util.Util;
import com.FendaRen.view.ApplicantInformationFragment;
import com.FendaRen.view.CertificateSummaryFragment;
import com.FendaRen.view.ContactUsFragment;
import com.FendaRen.view.HomeFragment;
import com.FendaRen.view.MediAssistFragment;
import com.FendaRen.view.SelectFirstAidFragment;
import com.FendaRen.view.SelectPlanFragment;
import com.FendaRen.view.TravelFragment;
import com.FendaRen.view.VerifyEligibilityFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Home entries, the travel menu, help pop-ups and the certificate check. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndTravelTest {

	@Before
	public void setUp() throws Exception {
		// Background tasks are dropped, so opening contact us fetches nothing.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // contact us fetches no map picture
	}

	private static void assertScreen(Flow flow, Class<?> screen, int title) {
		// Both the fragment class and the title must match, so reaching the right screen with the
		// wrong title fails.
		assertTrue(screen.isInstance(flow.top()));
		assertEquals(flow.act.getString(title), flow.act.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void homeEntriesOpenTheirScreens() {
		Flow flow = new Flow();
		MainActivity act = flow.act;
		// Each row pairs an entry's view id with the title resource its screen shows; screens
		// lines up with it by index.
		int[][] entries = {
				{ R.id.btn_home_travel, R.string.str_travel },
				{ R.id.btn_home_first_aid, R.string.str_first_aid },
				{ R.id.btn_home_my_profile, R.string.str_applicant_my_profile },
				{ R.id.btn_purchase_history, R.string.str_cert_purchase_history_title },
				{ R.id.btn_home_contact_us, R.string.str_contact_us } };
		Class<?>[] screens = { TravelFragment.class, SelectFirstAidFragment.class,
				ApplicantInformationFragment.class, CertificateSummaryFragment.class, ContactUsFragment.class };
		for (int i = 0; i < entries.length; i++) {
			flow.tap(entries[i][0]);
			assertScreen(flow, screens[i], entries[i][1]);
			flow.back();
			// Back from every entry returns to the home screen.
			assertTrue(flow.top() instanceof HomeFragment);
		}

		flow.tap(R.id.btn_home_play_store);
		Intent store = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
		assertEquals("details", store.getData().getHost());
		assertTrue(store.getData().getQueryParameter("id").length() > 0);

		// With no store app to open the link, the tap does nothing.
		shadowOf(act.getApplication()).checkActivities(true);
		// With activity checks on, nothing resolves the market link, so the tap starts nothing and
		// home stays on top.
		flow.tap(R.id.btn_home_play_store);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertTrue(flow.top() instanceof HomeFragment);
	}

	@Test
	public void travelMenuButtonsAndCurrentInsuranceOnlyWithAValidCertificate() throws Exception {
		Flow flow = new Flow();
		MainActivity act = flow.act;
		flow.tap(R.id.btn_home_travel);
		// With no certificate file, the current insurance button is hidden.
		assertEquals(View.GONE, flow.view(R.id.btn_current_insurance).getVisibility());

		flow.tap(R.id.btn_travel_insurance);
		assertScreen(flow, SelectPlanFragment.class, R.string.str_title_select_travel_plan);
		flow.back();
		flow.tap(R.id.btn_medi_assist);
		assertScreen(flow, MediAssistFragment.class, R.string.str_medi_assist);
		flow.back();
		flow.tap(R.id.btn_purchase_history);
		assertScreen(flow, CertificateSummaryFragment.class, R.string.str_cert_purchase_history_title);
		// An empty history shows the no-certificates view.
		assertEquals(View.VISIBLE, flow.view(R.id.no_certificates).getVisibility());

		// The app starts again with a valid certificate in its files.
		CertificateFiles.write(cert("C100", 11, -2, 5));
		// A new Flow clears the manager singletons, so the certificate written above is read at
		// start.
		flow = new Flow();
		act = flow.act;
		flow.tap(R.id.btn_home_travel);
		View current = flow.view(R.id.btn_current_insurance);
		assertEquals(View.VISIBLE, current.getVisibility());
		flow.tap(current);
		assertScreen(flow, CertificateSummaryFragment.class, R.string.str_current_insurance);
		// The single valid certificate is the only row.
		assertEquals(1, ((ListView) flow.view(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void infoIconOpensItsPageInTheHelpDialog() throws Exception {
		Flow flow = new Flow();
		MainActivity act = flow.act;
		flow.tap(R.id.btn_home_travel);
		flow.tap(R.id.btn_travel_insurance);
		ViewPager pager = (ViewPager) flow.view(R.id.plan_gallery);
		// The first page of the plan gallery leads to the eligibility screen.
		flow.tap(pager.getChildAt(0).findViewById(R.id.btn_get_quote));
		assertTrue(flow.top() instanceof VerifyEligibilityFragment);

		flow.tap(R.id.question_info1);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(act.getString(R.string.str_help), shadowOf(help).getTitle().toString());
		WebView page = (WebView) ((ViewGroup) shadowOf(help).getView()).getChildAt(0);
		// The help page is a local asset loaded into the dialog's first child WebView. The next
		// line checks that the asset exists and holds an h3 heading.
		assertEquals("file:///android_asset/HTML/NotBCYukon.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(Util.LoadAsset(act, "HTML/NotBCYukon.html").contains("<h3>"));
	}

	@Test
	public void certificateCheckSeesAPurchasedCertificateButNotAnExpiredOne() throws Exception {
		// C200 ended twenty days ago, so the check at start hides current insurance.
		CertificateFiles.write(cert("C200", 11, -30, -20));
		Flow flow = new Flow();
		MainActivity act = flow.act;
		flow.tap(R.id.btn_home_travel);
		assertEquals(View.GONE, flow.view(R.id.btn_current_insurance).getVisibility());
		flow.back();

		// What a purchase does: the service's certificate is saved, then the check runs again.
		new Certificate(cert("C201", 11, 0, 14).toString()).save(act);
		// C201 runs from today. After it is saved, onPurchaseCompleted reruns the check on the
		// same activity, and the button shows with no restart.
		act.onPurchaseCompleted();
		flow.tap(R.id.btn_home_travel);
		assertEquals(View.VISIBLE, flow.view(R.id.btn_current_insurance).getVisibility());
	}
}
