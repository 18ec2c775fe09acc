/*
 * Drives the buy-plan screen, starting from a quote answered by a local TravelKitService. Each
 * test fills the card form, agrees to the terms and continues, then checks what the app shows and
 * what reached the service in lastContract. Every test must call toBuyPlan first, because
 * stopService stops the stored field without a null check. One test overrides charge so the
 * purchase is paid, and follows it to the saved certificate and back home. Another walks the
 * validation alerts one rule at a time and ends with nothing sent.
 */
package com.FendaRen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.FendaRen.app.Flow;
import com.FendaRen.app.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import travelkit.TravelKitService;

/** Buying the quoted plan through the TravelKit stand-in, and the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class BuyPlanTest {
	/**
	 * Set by toBuyPlan and read both by teardown and by the assertions on lastContract.
	 */
	private TravelKitService service;

	private Flow toBuyPlan(TravelKitService s) throws Exception {
		// The value returned by start() is what gets kept and used to build the quote.
		service = s.start();
		return Flow.toQuote(service).toBuyPlan();
	}

	@After
	public void stopService() {
		service.stop();
		// Cleared so a later test does not pick up the address of this stopped service.
		System.clearProperty("travelkit.server");
	}

	/** Fills the card form: name, Visa, four groups, the expiry as typed. */
	private static Flow fillCard(Flow flow, String month, String year) {
		// The four groups join to the sixteen-digit 4111111111111111 that the declined test
		// expects in CardNumber; month and year pass through as typed.
		return flow.type(R.id.ed_first_name, "Ann").type(R.id.ed_last_name, "Lee")
				.type(R.id.ed_credit_card1, "4111").type(R.id.ed_credit_card2, "1111")
				.type(R.id.ed_credit_card3, "1111").type(R.id.ed_credit_card4, "1111")
				.type(R.id.ed_credit_card_month, month).type(R.id.ed_credit_card_year, year);
	}

	private static Flow agreeToTerms(Flow flow) {
		flow.tap(R.id.ll_terms_and_conditions);
		// The terms tap opens a dialog; its agree button is clicked on the most recent dialog,
		// then the flow is advanced before the chained steps go on.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
		return flow.later(0);
	}

	@Test
	public void theServiceDeclinesTheCardAndGetsTheExpiryAsTyped() throws Exception {
		// With charge left as it is, the service refuses the card, so the alert carries the
		// declined text while lastContract still records the request.
		final Flow flow = agreeToTerms(fillCard(toBuyPlan(new TravelKitService(0)), "12", "30"));
		// The test blocks until an alert is present, because the purchase answer does not arrive
		// within the tap itself.
		flow.tap(R.id.btn_continue).await(() -> flow.alert() != null);
		assertEquals(flow.act.getString(R.string.str_error_msg_card_declined), flow.alert());
		JSONObject card = service.lastContract.getJSONObject("PaymentContractDetails");
		assertEquals("12", card.getString("CardExpiryMonth"));
		assertEquals("30", card.getString("CardExpiryYear"));
		// CCI is sent for the card type left at the dropdown's initial choice.
		assertEquals("CCI", card.getString("CardType"));
		assertEquals("4111111111111111", card.getString("CardNumber"));
	}

	@Test
	public void aPaidPurchaseSavesTheCertificateAndConfirmsIt() throws Exception {
		// Paid only here: the stand-in itself declines every card.
		final Flow flow = agreeToTerms(fillCard(toBuyPlan(new TravelKitService(0) {
			@Override
			protected boolean charge(JSONObject payment) {
				return true;
			}
		}), "05", "30"));
		// Only after the paid answer does the confirmation screen appear, so the wait is on the
		// fragment type.
		flow.tap(R.id.btn_continue).await(() -> flow.top() instanceof ConfirmationFragment);
		String contract = flow.text(R.id.tv_certificate_number);
		assertTrue(contract.startsWith("TK"));
		// The certificate is written to the app's files directory, named by the contract number
		// plus .pbccert, e.g. TK… .pbccert.
		assertTrue(new File(flow.act.getFilesDir(), contract + ".pbccert").exists());

		flow.tap(R.id.tv_view_insurance);
		assertTrue(flow.top() instanceof TravelCertificateFragment);
		assertEquals(contract, flow.text(R.id.certificate_number_value));

		// Back from the certificate returns to the confirmation screen.
		flow.act.onBackPressed();
		flow.later(0);
		assertTrue(flow.top() instanceof ConfirmationFragment);
		// A second back goes home rather than through the card form and quote again.
		flow.act.onBackPressed();
		flow.later(0);
		assertTrue(flow.top() instanceof HomeFragment);
	}

	@Test
	public void theCardFormIsCheckedInOrder() throws Exception {
		Flow flow = toBuyPlan(new TravelKitService(0));
		// The order of this array is the order in which the form's checks fail as fields are
		// filled.
		String[] expected = {
				flow.act.getString(R.string.str_message_creditcard_name),
				flow.act.getString(R.string.str_message_creditcard_fields),
				flow.act.getString(R.string.str_message_creditcard_expiry),
				flow.act.getString(R.string.str_message_terms),
				flow.act.getString(R.string.str_message_creditcard_expiry_invalid) };
		flow.tap(R.id.btn_continue);
		assertEquals(expected[0], flow.alert());
		// The name is present but only three of the four card groups are filled, so the fields
		// check is the one that fails.
		flow.type(R.id.ed_first_name, "Ann").type(R.id.ed_last_name, "Lee").type(R.id.ed_credit_card1, "4111")
				.type(R.id.ed_credit_card2, "1111").type(R.id.ed_credit_card3, "1111").tap(R.id.btn_continue);
		assertEquals(expected[1], flow.alert());
		// Amex has three groups only
		flow.select(R.id.dropdown_creditcard, "Amex").type(R.id.ed_credit_card1, "37359")
				.type(R.id.ed_credit_card2, "000000").type(R.id.ed_credit_card3, "0000").tap(R.id.btn_continue);
		// Amex needs three groups, so the three already typed pass the fields check and the empty
		// expiry is reported next.
		assertEquals(expected[2], flow.alert());
		flow.type(R.id.ed_credit_card_month, "01").type(R.id.ed_credit_card_year, "20").tap(R.id.btn_continue);
		// The typed expiry passes the emptiness check, so the missing terms agreement comes next.
		assertEquals(expected[3], flow.alert());
		agreeToTerms(flow).tap(R.id.btn_continue);
		// Only once terms are agreed is 01/20 judged invalid, so expiry content is checked after
		// the terms.
		assertEquals(expected[4], flow.alert());
		// Every attempt stopped at validation, so no contract reached the service.
		assertNull(service.lastContract);
	}
}
