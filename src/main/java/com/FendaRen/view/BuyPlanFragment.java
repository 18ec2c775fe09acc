/*
 * Runs the card-payment step of buying a plan. onCreateView builds a form for cardholder name, a
 * card number split over up to four fields, a two-digit expiry month and year, and a
 * terms-agreement label, then registers the fragment as a purchase listener. The continue button
 * runs verifyInput, then saveInput, which writes a PBCPaymentInfo onto the shared PBCPlanManager
 * profile, and then starts purchasePlan. The result comes back through purchaseUpdated, which
 * opens ConfirmationFragment or shows an error dialog. Input filters on the expiry fields
 * cross-check month against year as the user types, and the card-type spinner reshapes the number
 * fields.
 */
package com.FendaRen.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCError;
import com.FendaRen.data.PBCPaymentInfo;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.AutoFocusMaxLengthWacher;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

@HomeNav
public class BuyPlanFragment extends PlanInfoBaseFragment implements PBCPlanManager.PurchaseListener, Titled   {


    EditText m_firstNameView;
    EditText m_lastNameView;
    EditText m_creditCard1View;
    EditText m_creditCard2View;
    EditText m_creditCard3View;
    EditText m_creditCard4View;
    EditText m_creditCardMonthView;
    EditText m_creditCardYearView;
    /**
     * Holds the card type chosen from the sCards list; its position and item id are also used as
     * indexes in saveInput.
     */
    Spinner m_creditCardSpinnerView;
    /**
     * Its text doubles as the agreement flag: it holds AGREED only after the user taps agree in
     * the terms dialog.
     */
    TextView m_termsAndConditionsView;
    Button  m_btnContinue;
    /**
     * Shown when a purchase starts or is retried, and hidden in purchaseUpdated.
     */
    ProgressDialog m_progressDialog;

    /**
     * Written to the terms label by the agree button and compared against it in verifyInput, so
     * both uses must share this exact string.
     */
    private static final String AGREED = "Agreed";
    private static final String VISA = "Visa";
    private static final String MASTERCARD = "Mastercard";
    private static final String AMEX = "Amex";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curView = null;

        // If the app reports a restart for this saved state, the fragment goes home and returns a
        // null view without building the form, registering a listener or sending a screen hit.
        if (((FendaRenApp)getActivity().getApplicationContext()).appRestarted(savedInstanceState)) {
            backHome();
        } else {

            // Not cancelable, so the user cannot dismiss it while purchasePlan is pending.
            m_progressDialog = new ProgressDialog(getActivity(), 0);
            m_progressDialog.setMessage("Purchasing ...");
            m_progressDialog.setCancelable(false);

            curView = ViewInit(inflater, R.layout.buy_plan, container, STEP_BUY_PLAN);

            m_btnContinue = (Button)curView.findViewById(R.id.btn_continue);

            // Paired with removePurchaseListener in onDestroy, so callbacks stop once the fragment
            // is gone.
            PBCPlanManager.getInstance().addPurchaseListener(this);


            m_btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // saveInput stores the payment info on the profile before purchasePlan is
                    // called, and it only runs after verifyInput has passed, so its number parsing
                    // sees non-empty expiry text.
                    if (verifyInput()) {
                        saveInput();
                        m_progressDialog.show();
                        PBCPlanManager.getInstance().purchasePlan(getActivity());
                    }
                }
            });

            // On layouts other than phones, the card-number and expiry labels are made visible.
            if(!isPhone())
            {
                View creditCardNumberLabel = curView.findViewById(R.id.tv_credit_card_number);
                creditCardNumberLabel.setVisibility(View.VISIBLE);

                View expiryLabel = curView.findViewById(R.id.tv_expiry);
                expiryLabel.setVisibility(View.VISIBLE);
            }

            // loading edit text controls
            m_firstNameView = (EditText)curView.findViewById(R.id.ed_first_name);
            m_lastNameView = (EditText)curView.findViewById(R.id.ed_last_name);
            m_creditCard1View = (EditText)curView.findViewById(R.id.ed_credit_card1);
            m_creditCard2View = (EditText)curView.findViewById(R.id.ed_credit_card2);
            m_creditCard3View = (EditText)curView.findViewById(R.id.ed_credit_card3);
            m_creditCard4View = (EditText)curView.findViewById(R.id.ed_credit_card4);
            m_creditCardMonthView = (EditText)curView.findViewById(R.id.ed_credit_card_month);
            m_creditCardYearView = (EditText)curView.findViewById(R.id.ed_credit_card_year);
            m_termsAndConditionsView = (TextView)curView.findViewById(R.id.tv_terms_and_conditions);
            // Also installs the spinner listener and the expiry filters. The spinner listener uses
            // m_root through setCreditCardDigits.
            m_creditCardSpinnerView = setupCreditCardFields(curView);
            setTermsAndCondition(curView);

            fillPlan();

            // Send a screen view.
            Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(
                    FendaRenApp.TrackerName.APP_TRACKER);
            t.setScreenName(getString(R.string.str_buy_your_plan));
            t.send(new HitBuilders.AppViewBuilder().build());
        }



        return curView;
    }


    @Override
    public void onDestroy()
    {
        // Dismisses the dialog so its window does not outlive the fragment, then stops purchase
        // callbacks before the base class tears down.
        if(m_progressDialog != null) m_progressDialog.dismiss();

        PBCPlanManager.getInstance().removePurchaseListener(this);
        super.onDestroy();
    }


    private Spinner setupCreditCardFields(View root) {

        // The order of this array sets the spinner positions: 0 Visa, 1 Mastercard, 2 Amex. The
        // checks for index 2 here and in saveInput depend on it.
        final String[] sCards = new String[] {VISA, MASTERCARD, AMEX};

        Util.PopulateSpinnerWithClickableLabel(getActivity(), root, R.id.dropdown_creditcard, R.layout.spinner_item,
                                               sCards, R.id.label_dropdown_creditcard);


        // Sets the fixed part of the focus chain, first name to last name to the first three card
        // fields. The links from card field 3 onward depend on the card type and are set in
        // setCreditCardDigits.
        EditText ed = (EditText)root.findViewById(R.id.ed_first_name);
        ed.setNextFocusDownId(R.id.ed_last_name);

        ((EditText)root.findViewById(R.id.ed_last_name)).setNextFocusDownId(R.id.ed_credit_card1);
        ((EditText)root.findViewById(R.id.ed_credit_card1)).setNextFocusDownId(R.id.ed_credit_card2);
        ((EditText)root.findViewById(R.id.ed_credit_card2)).setNextFocusDownId(R.id.ed_credit_card3);


        ((EditText)root.findViewById(R.id.ed_credit_card_month)).setNextFocusDownId(R.id.ed_credit_card_year);

        Spinner dropdown = (Spinner)root.findViewById(R.id.dropdown_creditcard);
        // Each selection rebuilds the number fields, and the Amex position switches them to the
        // three-field layout.
        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setCreditCardDigits(position == 2);  // hard coded AMEX index!!!
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        final EditText edMonth = (EditText) root.findViewById(R.id.ed_credit_card_month);
        final EditText edYear = (EditText) root.findViewById(R.id.ed_credit_card_year);
        // The filter keeps the two-character limit and also flags errors on the text as it would
        // read after the edit. It never rejects a character for being out of range.
        edMonth.setFilters(
                new InputFilter[]{
                        new InputFilter.LengthFilter(2)
                        {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
                                // LengthFilter returns null when the whole insertion fits, so the
                                // source is used as-is in that case; otherwise the truncated text
                                // it returns is used.
                                CharSequence out = super.filter(source, start, end, dest, dStart, dEnd);
                                CharSequence sequence = out != null ? out : source;

                                // Rebuilds the prospective text by copying the current text and
                                // replacing the edited range. For example, with "1" present and
                                // "3" typed at index 1, spb is "13", validateMonth fails and the
                                // error is shown, yet out is null so the "13" is still accepted.
                                SpannableStringBuilder spb = new SpannableStringBuilder(dest, 0, dest.length());
                                spb.replace(dStart, dEnd, sequence);


                                boolean bValidMonth = validateMonth(spb.toString());
                                Util.setEditorError(edMonth, !bValidMonth);

                                // edit year as well
                                if(validateYear(edYear.getText().toString())) {
                                    boolean bValid = validateYearMonth(edYear.getText().toString(), spb.toString());
                                    Util.setEditorError(edYear, !bValid);
                                }

                                return out;
                            }
                        }
                });
        AutoFocusMaxLengthWacher.setup(root, edMonth, 2);


        // Mirrors the month filter: it checks the prospective year, then re-flags the month field
        // against it when the month is valid.
        edYear.setFilters(
                new InputFilter[]{
                        new InputFilter.LengthFilter(2){
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
                                CharSequence out = super.filter(source, start, end, dest, dStart, dEnd);
                                CharSequence sequence = out != null ? out : source;

                                SpannableStringBuilder spb = new SpannableStringBuilder(dest, 0, dest.length());
                                spb.replace(dStart, dEnd, sequence);


                                boolean bValidYear = validateYear(spb.toString());
                                Util.setEditorError(edYear, !bValidYear);

                                // edit month as well
                                if(validateMonth(edMonth.getText().toString())) {
                                    boolean bValid = validateYearMonth(spb.toString(), edMonth.getText().toString());
                                    Util.setEditorError(edMonth, !bValid);
                                }

                                return out;

                            }
                        }
                });
        AutoFocusMaxLengthWacher.setup(root, edYear, 2);


        return dropdown;

    }


    /**
     * Returns true only for text that parses to an integer from 1 to 12. For example, "07" gives
     * 7, which passes; "00" and "13" fail. Empty or non-numeric text throws in parseInt and is
     * caught as false.
     */
    public boolean validateMonth(CharSequence month) {
        boolean valid = true;

        try {
            int monthValue = Integer.parseInt(month.toString());
            if(monthValue < 1 || monthValue > 12)   valid = false;
        }
        catch (Exception e) {
            // incomplete month entry...
            e.printStackTrace();
            valid = false;
        }
        return valid;
    }


    /**
     * Empty text is false without parsing. getYear counts from 1900, so subtracting 100 gives the
     * two-digit year for years from 2000 on, and any entered value at or above it passes. A
     * one-digit entry such as "5" compares as 5.
     */
    public boolean validateYear(CharSequence year) {
        boolean valid = false;

        if(year.length() > 0) {
            try {
                int yearValue = Integer.parseInt(year.toString());
                Date cur = new Date();
                int curYear = cur.getYear() - 100;
                if (yearValue >= curYear)   valid = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return valid;
    }

    /**
     * Passes when the expiry year is later than the current one, or equal to it with the month at
     * or after the current month. For example, in the current year with current month 6, month
     * "06" passes and "05" fails. When either part is empty it returns true, so half-typed input
     * is not flagged.
     */
    public boolean validateYearMonth(String year, String month)
    {
        boolean valid = true;

        // if either year or month is empty, we don't validate this field
        if(year.length() == 0 || month.length() == 0) return valid;

        try {
            int yearValue = Integer.parseInt(year);
            int monthValue = Integer.parseInt(month);
            Date cur = new Date();
            int curYear = cur.getYear() - 100;
            int curMonth = cur.getMonth() + 1;
            if(yearValue > curYear || (yearValue == curYear && monthValue >= curMonth))   valid = true;
            else    valid = false;
        }
        catch (Exception e) {
            // incomplete month entry...
            return false;
        }
        return valid;
    }


    /**
     * Amex gets 5, 6 and 4 digits in three fields (15 digits); other cards get four fields of 4
     * (16 digits). Every field is cleared on each type change, so digits typed under the old type
     * are dropped, and focus returns to the first field.
     */
    private void setCreditCardDigits(boolean bAmex) {

        EditText edCard1 = (EditText)m_root.findViewById(R.id.ed_credit_card1);
        InputFilter fourDigits = new InputFilter.LengthFilter(4);
        InputFilter fiveDigits = new InputFilter.LengthFilter(5);
        InputFilter sixDigits = new InputFilter.LengthFilter(6);

        edCard1.setFilters(new InputFilter[]{bAmex ? fiveDigits : fourDigits});
        AutoFocusMaxLengthWacher.setup(m_root, edCard1, bAmex ? 5 : 4);
        edCard1.setHint(bAmex ? "37359" : "4537");
        edCard1.setText("");
        edCard1.requestFocus();


        EditText edCard2 = (EditText)m_root.findViewById(R.id.ed_credit_card2);
        edCard2.setFilters(new InputFilter[]{bAmex ? sixDigits : fourDigits});
        AutoFocusMaxLengthWacher.setup(m_root, edCard2, bAmex ? 6 : 4);
        edCard2.setHint(bAmex ? "000000" : "0000");
        edCard2.setText("");



        EditText edCard3 = (EditText)m_root.findViewById(R.id.ed_credit_card3);
        AutoFocusMaxLengthWacher.setup(m_root, edCard3, 4);
        edCard3.setFilters(new InputFilter[]{fourDigits});
        edCard3.setText("");

        final EditText edCard4 = (EditText)m_root.findViewById(R.id.ed_credit_card4);
        AutoFocusMaxLengthWacher.setup(m_root, edCard4, 4);
        // The fourth field is hidden for Amex. That matches verifyInput and saveInput, which both
        // skip it for that type.
        edCard4.setVisibility(bAmex ? View.GONE : View.VISIBLE);
        edCard4.setText("");

        // Reroutes the focus chain so the last visible card field leads to the expiry month.
        if (bAmex) {
            ((EditText)m_root.findViewById(R.id.ed_credit_card3)).setNextFocusDownId(R.id.ed_credit_card_month);

        }
        else {
            edCard3.setNextFocusDownId(R.id.ed_credit_card4);
            ((EditText)m_root.findViewById(R.id.ed_credit_card4)).setNextFocusDownId(R.id.ed_credit_card_month);
        }


    }


    /**
     * Tapping the terms row opens a dialog with the terms HTML. Agree sets the label to AGREED;
     * disagree clears it, which blocks verifyInput again.
     */
    private void setTermsAndCondition(View root) {
        final TextView tvTerms = (TextView)root.findViewById(R.id.tv_terms_and_conditions);
        View v = root.findViewById(R.id.ll_terms_and_conditions);

        v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dlg = Util.OpenDialog(getActivity(), 0, R.layout.dialog_terms_and_conditions);

                    WebView wv = (WebView)dlg.findViewById(R.id.wv_content);
                    Util.SetHTMLView(getActivity(), wv, "TermsAndConditions.html");


                    View btn = dlg.findViewById(R.id.btn_agree);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tvTerms.setText(AGREED);
                            dlg.dismiss();
                        }
                    });


                    btn = dlg.findViewById(R.id.btn_disagree);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tvTerms.setText("");
                            dlg.dismiss();
                        }
                    });

                    dlg.show();
                }
            });
    }


    /**
     * Checks run in a fixed order. The first failing check shows its single alert and returns
     * false. Checks for presence come first, then agreement, and the expiry range is checked last.
     */
    private boolean verifyInput() {
        boolean valid = false;
        // The cast relies on the spinner adapter holding the plain strings from sCards.
        String creditCardString = (String)m_creditCardSpinnerView.getSelectedItem();

        if(m_firstNameView.getText().length() == 0 || m_lastNameView.getText().length() == 0)
            Util.Alert(getActivity(), R.string.str_message_creditcard_name, -1);

        else if(creditCardString.length() == 0)
                Util.Alert(getActivity(), R.string.str_message_creditcard_type, -1);

        else if((m_creditCard1View.getText().length() == 0 || m_creditCard2View.getText().length() == 0 ||
                m_creditCard3View.getText().length() == 0 || m_creditCard4View.getText().length() == 0) &&
                creditCardString.compareTo(AMEX) != 0)
            Util.Alert(getActivity(), R.string.str_message_creditcard_fields, -1);

        else if((m_creditCard1View.getText().length() == 0 || m_creditCard2View.getText().length() == 0 ||
                m_creditCard3View.getText().length() == 0) &&
                creditCardString.compareTo(AMEX) == 0)
            Util.Alert(getActivity(), R.string.str_message_creditcard_fields, -1);

        else if(m_creditCardMonthView.getText().length() == 0 || m_creditCardYearView.getText().length() == 0)
            Util.Alert(getActivity(), R.string.str_message_creditcard_expiry, -1);

        else if(m_termsAndConditionsView.getText().toString().compareTo(AGREED) != 0)
            Util.Alert(getActivity(), R.string.str_message_terms, -1);

        else if (!validateMonth(m_creditCardMonthView.getText()) ||     // validate month and year
                   !validateYear(m_creditCardYearView.getText()) ||
                   !validateYearMonth(m_creditCardYearView.getText().toString(), m_creditCardMonthView.getText().toString()))
            Util.Alert(getActivity(), R.string.str_message_creditcard_expiry_invalid, -1);

        else
            valid = true;

        return valid;
    }


    private void saveInput() {

        // These codes follow the sCards order in setupCreditCardFields. They are indexed by the
        // spinner's selected item id, so ids must run 0..2 in that same order.
        final String[] sCardTypes = new String[] {"CCI", "CCM", "CCA"};

        // saving payment info in profile
        PBCPaymentInfo paymentInfo = new PBCPaymentInfo();
        // The first and last names are joined with one space.
        paymentInfo._authName = m_firstNameView.getText().toString() + " " + m_lastNameView.getText().toString();
        // Item id 2 is the third sCards entry. For that type the three visible fields are joined,
        // giving 5+6+4 = 15 digits.
        if(m_creditCardSpinnerView.getSelectedItemId() == 2) // AMEX, hard coded!!!
            paymentInfo._number = m_creditCard1View.getText().toString() +
                                  m_creditCard2View.getText().toString() +
                                  m_creditCard3View.getText().toString();
        else
            paymentInfo._number = m_creditCard1View.getText().toString() +
                                  m_creditCard2View.getText().toString() +
                                  m_creditCard3View.getText().toString() +
                                  m_creditCard4View.getText().toString();

        // Date takes a zero-based month; the year stays two-digit, as it is sent in "yy" form.
        paymentInfo._expiryDate = new Date(Integer.valueOf(m_creditCardYearView.getText().toString()),
                                           Integer.valueOf(m_creditCardMonthView.getText().toString()) - 1, 1);

        // The same item id picks the type code. For example, id 1 (Mastercard) selects the second
        // code.
        paymentInfo._type = sCardTypes[(int)m_creditCardSpinnerView.getSelectedItemId()];

        PBCPlanManager.getInstance()._profile.setPaymentInfo(paymentInfo);

    }


    /**
     * Hides the progress dialog first in every case. A null error means success: the filename is
     * passed to ConfirmationFragment under "CertFilenameKey" and that fragment becomes current. A
     * non-null error goes to the email dialog when certificateError is set, and to the retry
     * dialog otherwise.
     */
    @Override
    public void purchaseUpdated(String filename, PBCError error, boolean certificateError) {

        m_progressDialog.hide();

        Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction("Started").setLabel("").build());

        if(error == null)  {
            ((MainActivity)getActivity()).onPurchaseCompleted();
            Bundle bundle = new Bundle();
            bundle.putString("CertFilenameKey", filename);
            ConfirmationFragment fragment = new ConfirmationFragment();
            fragment.setArguments(bundle);
            ((MainActivity)getActivity()).setCurrentFragment(fragment);

            t.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction("Completed").setLabel("").build());

        }
        else if(certificateError)
        {
            showEmailError(error);
            t.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction("Failed").build());


        }


        else {
            showPurchaseError(error);
            t.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction("Failed").build());

        }
    }


    /**
     * The positive choice retries by re-showing the progress dialog and calling purchasePlan
     * again; its result comes back through purchaseUpdated. The neutral choice opens the contact
     * popup.
     */
    private void showPurchaseError(PBCError error) {
        DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 if(which == DialogInterface.BUTTON_POSITIVE) {
                     m_progressDialog.show();
                     PBCPlanManager.getInstance().purchasePlan(getActivity());
                 }
                 if(which == DialogInterface.BUTTON_NEUTRAL) {
                     ContactUsFragment.popup((MainActivity) getActivity(), isPhone());
                 }
            }
        };

        // A nonzero m_msgResID selects the string resource; otherwise the error's raw m_msg text
        // is shown.
        if(error.m_msgResID != 0)
            Util.Alert(getActivity(), error.m_msgResID, error.m_titleResID, R.string.str_try_again, R.string.str_customer_help, lsn);
        else
            Util.Alert(getActivity(), error.m_msg, error.m_titleResID, R.string.str_try_again, R.string.str_customer_help, lsn);

    }



    /**
     * Offers only an email-us button. Its positive choice builds an ACTION_SEND intent with a
     * fixed recipient, subject and body describing the certificate failure, and opens it through a
     * chooser.
     */
    private void showEmailError(PBCError error) {
        DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@company.example" });
                    intent.putExtra(Intent.EXTRA_SUBJECT, "PBCApp Error (Android):"  );
                    intent.putExtra(Intent.EXTRA_TEXT, "Conection status with host: successful\n" +
                                                       "Error: Did not received a valid certificate\n");
                    startActivity(Intent.createChooser(intent, "Send email"));
                }
            }
        };

        if(error.m_msgResID != 0)
            Util.Alert(getActivity(), error.m_msgResID, error.m_titleResID, R.string.str_email_us, 0, lsn);
        else
            Util.Alert(getActivity(), error.m_msg, error.m_titleResID, R.string.str_email_us, 0, lsn);

    }




    /**
     * Supplies the screen title for the Titled interface; the same string is used as the analytics
     * screen name.
     */
    @Override
    public int getTitle() {
        return R.string.str_buy_your_plan;
    }
}
