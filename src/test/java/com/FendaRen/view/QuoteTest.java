package com.FendaRen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.FendaRen.app.Flow;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCBenefit;
import com.FendaRen.data.PBCPlanManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import travelkit.TravelKitService;

/** The quote screen, with the TravelKit stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {
	private TravelKitService service;

	private Flow toQuote(TravelKitService s) throws Exception {
		service = s.start();
		Flow flow = Flow.toQuote(service);
		assertTrue(flow.top() instanceof GetQuoteFragment);
		return flow;
	}

	@After
	public void stopService() {
		service.stop();
		System.clearProperty("travelkit.server");
	}

	@Test
	public void quoteShowsThePremiumTheServiceComputed() throws Exception {
		Flow flow = toQuote(new TravelKitService(0));
		// one traveller under 40 for ten days at 1.50, plus the medical benefit's code at 0.50 a day
		assertEquals("20.00", flow.text(R.id.tv_quote));
		assertEquals("21", service.lastQuote.getString("SelectedPlan"));
	}

	@Test
	public void anErrorAnswerShowsTheErrorAlertWithTryAgain() throws Exception {
		Flow flow = toQuote(new TravelKitService(0) {
			@Override
			protected JSONObject premium(JSONObject req) throws JSONException, ParseException {
				return super.premium(req.put("EndDate", "")); // a request the service refuses
			}
		});
		assertEquals(flow.act.getString(R.string.str_error_msg_calculating_premium), flow.alert());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		Button tryAgain = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(flow.act.getString(R.string.str_try_again), tryAgain.getText().toString());
		tryAgain.performClick();
		flow.later(0);
		assertEquals(flow.act.getString(R.string.str_recalculate), flow.text(R.id.btn_continue));
	}

	@Test
	public void tripCostRules() throws Exception {
		Flow flow = toQuote(new TravelKitService(0));
		// plan 21: ticking trip cancellation opens the cost entry and the hidden interruption row
		View cancellation = ((GetQuoteFragment) flow.top()).findBenefitView(PBCBenefit.TYPE_TRIP_CANCELLATION);
		flow.tap(cancellation.findViewById(R.id.cb_benefit));
		EditText cost = (EditText) flow.view(R.id.et_trip_cost);
		Spinner interruption = (Spinner) ((GetQuoteFragment) flow.top()).findBenefitView(PBCBenefit.TYPE_TRIP_INTERRUPTION)
				.findViewById(R.id.dropdown_benefit_options);

		// only amounts of at least the cost plus 100 stay on offer
		cost.setText("1000");
		cost.onEditorAction(EditorInfo.IME_ACTION_DONE);
		flow.later(0);
		assertEquals(3, interruption.getCount());
		assertEquals("$1,200", interruption.getItemAtPosition(0));
		assertEquals(1000, PBCPlanManager.getInstance()._currentPlan.findBenefit(PBCBenefit.TYPE_TRIP_CANCELLATION)._parameter);

		// over 12500 is refused and the entry goes back to 0
		cost.setText("13000");
		cost.onEditorAction(EditorInfo.IME_ACTION_DONE);
		flow.later(0);
		assertEquals(flow.act.getString(R.string.str_error_trip_cost_too_high), flow.alert());
		assertEquals("0", cost.getText().toString());
		assertEquals(0, PBCPlanManager.getInstance()._currentPlan.findBenefit(PBCBenefit.TYPE_TRIP_CANCELLATION)._parameter);

		// a cost too long for an int stops at five digits, and is refused as too high
		cost.setText("13000000000");
		assertEquals("13000", cost.getText().toString());
		cost.onEditorAction(EditorInfo.IME_ACTION_DONE);
		flow.later(0);
		assertEquals("0", cost.getText().toString());
	}

	/** Runs a quote request held back until now, to its end, on a thread of its own. */
	private static void run(Flow flow, Runnable request) throws InterruptedException {
		Thread t = new Thread(request);
		t.start();
		t.join();
		flow.later(0);
	}

	@Test
	public void anAnswerToAnOlderRequestOrAnotherPlanIsNotKept() throws Exception {
		CountDownLatch arrived = new CountDownLatch(1), answer = new CountDownLatch(1);
		AtomicBoolean hold = new AtomicBoolean();
		Flow flow = toQuote(new TravelKitService(0) {
			@Override
			protected JSONObject premium(JSONObject req) throws JSONException, ParseException {
				if (hold.get()) {
					arrived.countDown();
					try {
						answer.await();
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				return super.premium(req);
			}
		});
		List<Runnable> requests = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Spinner accident = (Spinner) ((GetQuoteFragment) flow.top()).findBenefitView(PBCBenefit.TYPE_AIR_FLIGHT_ACCIDENT)
				.findViewById(R.id.dropdown_benefit_options);

		// A quote with one more benefit, then one without it: the older answer comes in last.
		accident.setSelection(1);
		flow.later(0).tap(R.id.btn_recalculate);
		accident.setSelection(0);
		flow.later(0).tap(R.id.btn_recalculate);
		run(flow, requests.get(1));
		run(flow, requests.get(0));
		assertEquals("20.00", flow.text(R.id.tv_quote));

		// A request on its way when the user goes back and picks another package.
		hold.set(true);
		accident.setSelection(1);
		flow.later(0).tap(R.id.btn_recalculate);
		Thread request = new Thread(requests.get(2));
		request.start();
		arrived.await();
		flow.back().choosePage(R.id.package_gallery, 1);
		answer.countDown();
		request.join();
		flow.later(0);
		assertNull(PBCPlanManager.getInstance()._currentPlan._quoteTotal);
	}
}
