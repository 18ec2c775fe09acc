/*
 * Shows the stored details of a purchased travel certificate, read from the file named in the
 * fragment's arguments. onCreateView opens a Certificate for that file, copies each field into its
 * labelled text view, formats dates with Util.GetStringByDate, and hides the rows of optional
 * values that are missing. Any exception while reading or filling replaces the whole table with an
 * error message. A screen view is sent to analytics either way.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.Certificate;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;

public class TravelCertificateFragment extends BaseFragment implements Titled {

    /**
     * Set from the arguments in onCreateView, so the fragment must be created with a bundle
     * holding BUNDLE_CERTIFICATE_FILENAME_KEY.
     */
    String m_certificateFilename;

    /**
     * Key under which callers put the certificate file name in the arguments bundle.
     */
    public static final String BUNDLE_CERTIFICATE_FILENAME_KEY = "CertFilenameKey";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View curView = ViewInit(inflater, R.layout.travel_certificate, container, STEP_NULL);
        // getArguments() must be non-null here. A missing key yields null, which is passed on to
        // Certificate.
        m_certificateFilename = getArguments().getString(BUNDLE_CERTIFICATE_FILENAME_KEY);

        // Hide the continue button that would be normally displayed
        View continueButton = curView.findViewById(R.id.btn_continue);
        if(continueButton != null) {
            continueButton.setVisibility(View.GONE);
        }


        try {
            // Constructed inside the try, so any exception it throws is handled by the error view
            // below.
            Certificate cert = new Certificate(getActivity(), m_certificateFilename);
            TextView tv = (TextView)curView.findViewById(R.id.plan_purchased_value);
            tv.setText(cert.getStringForKey("PlanName"));
            tv = (TextView)curView.findViewById(R.id.certificate_number_value);
            tv.setText(cert.getStringForKey("ContractNumber"));
            tv = (TextView)curView.findViewById(R.id.effective_date_value);
            tv.setText(Util.GetStringByDate(cert.getDateForKey("StartDate")));
            tv = (TextView)curView.findViewById(R.id.expiry_date_value);
            // Multi-trip plans show an end date derived from StartDate by
            // getAnnualPackageEffectiveEndDate instead of the stored EndDate.
            if (cert.isPlanMultiTrip()) tv.setText(Util.GetStringByDate(cert.getAnnualPackageEffectiveEndDate(cert.getDateForKey("StartDate"))));
            else tv.setText(Util.GetStringByDate(cert.getDateForKey("EndDate")));
            tv = (TextView)curView.findViewById(R.id.number_of_days_value);
            tv.setText(cert.getStringForKey("TripLength"));
            tv = (TextView)curView.findViewById(R.id.coverage_type_value);
            tv.setText(cert.getStringForKey("CoverageType"));
            tv = (TextView)curView.findViewById(R.id.beneficiary_value);
            tv.setText(cert.getStringForKey("Beneficiary"));
            tv = (TextView)curView.findViewById(R.id.phone_value);
            tv.setText(cert.getStringForKey("HomePhone"));
            tv = (TextView)curView.findViewById(R.id.email_value);
            tv.setText(cert.getStringForKey("Email"));
            tv = (TextView)curView.findViewById(R.id.status_value);
            tv.setText(cert.getStringForKey("Status"));
            tv = (TextView)curView.findViewById(R.id.form_payment_value);
            tv.setText(cert.getStringForKey("PaymentType"));
            tv = (TextView)curView.findViewById(R.id.purchase_date_value);
            tv.setText(Util.GetStringByDate(cert.getDateForKey("ApplyDate")));
            tv = (TextView)curView.findViewById(R.id.premium_value);
            tv.setText(cert.getStringForKey("Premium"));
            tv = (TextView)curView.findViewById(R.id.discount_value);
            tv.setText(cert.getStringForKey("DiscountAmount"));
            tv= (TextView)curView.findViewById(R.id.amount_paid_value);
            tv.setText(cert.getStringForKey("AmountPaid"));
            tv = (TextView)curView.findViewById(R.id.trip_cost_person_value);
            tv.setText(cert.getStringForKey("TripCost"));
            tv = (TextView)curView.findViewById(R.id.group_number_value);
            // An empty group number hides both the value and its label, so no blank row remains.
            if(!cert.isStringForKeyEmpty("GroupNumber")) {
                tv.setText(cert.getStringForKey("GroupNumber"));
            } else {
                tv.setVisibility(View.GONE);
                curView.findViewById(R.id.group_number_label).setVisibility(View.GONE);
            }
            tv = (TextView)curView.findViewById(R.id.discount_applied_value);
            JSONArray discountArray = cert.getArrayForKey("DiscountAppliedData");
            // A null DiscountAppliedData array hides the discount row and its label.
            if(discountArray != null) {
                // Show only the first discount
                tv.setText( cert.getDiscountString(0));
            } else {
                tv.setVisibility(View.GONE);
                curView.findViewById(R.id.discount_applied_label).setVisibility(View.GONE);
            }
            tv = (TextView)curView.findViewById(R.id.distributor_value);
            tv.setText(cert.getStringForKey("Agent"));

        }
        catch (Exception e)
        {
            // Reached from any failed read or lookup in the block. Fields already filled stay set
            // but are hidden along with the table.
            e.printStackTrace();
            // Hide the table layout and show the error message
            curView.findViewById(R.id.table).setVisibility(View.GONE);
            curView.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
        }
        // Get tracker.
        Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(
                FendaRenApp.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName(getString(R.string.str_details));

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        return curView;
    }

    @Override
    public int getTitle() {
        return R.string.str_details;
    }
}
