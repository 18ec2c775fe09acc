/*
 * Shows the benefits of one certificate, whose filename the caller must put in the fragment
 * arguments under BUNDLE_CERTIFICATE_FILENAME_KEY. onCreateView loads the certificate, binds each
 * benefit map to a two-column row, and on any exception hides the list and shows the error view
 * instead. A screen-view hit is sent in both cases.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.Certificate;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Map;

public class BenefitsIncludedFragment extends BaseFragment implements Titled {

    String m_certificateFilename;

    /**
     * Argument key the caller uses to pass the certificate filename; onCreateView reads it with
     * getString.
     */
    public static final String BUNDLE_CERTIFICATE_FILENAME_KEY = "CertFilenameKey";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View curView = ViewInit(inflater, R.layout.benefits_included, container, STEP_NULL);

        m_certificateFilename = getArguments().getString(BUNDLE_CERTIFICATE_FILENAME_KEY);
        ((MainActivity) getActivity()).alertForHomeSet(false);

        // hide continue button if present
        View continueButton = curView.findViewById(R.id.btn_continue);
        if (continueButton != null) {
            continueButton.setVisibility(View.GONE);
        }
        // Loading and binding share one try, so a failure at any step leaves the list hidden
        // rather than half filled.
        try {
            Certificate cert = new Certificate(getActivity(), m_certificateFilename);
            List<Map<String, String>> benefits = cert.getBenefits();
            ListView lv = (ListView) curView.findViewById(R.id.list_view);
            // Each benefit map needs "Key" and "Value" entries; from[i] fills to[i], so "Key" goes
            // into tv_key and "Value" into tv_value.
            String[] from = {"Key", "Value"};

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), benefits, R.layout.benefits_included_item, from, new int[]{R.id.tv_key, R.id.tv_value});
            lv.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
            View v = curView.findViewById(R.id.list_view);
            v.setVisibility(View.GONE);
            v = curView.findViewById(R.id.tv_error);
            v.setVisibility(View.VISIBLE);

        }

        Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.str_cert_benefits_included_title));
        t.send(new HitBuilders.AppViewBuilder().build());

        return curView;
    }


    @Override
    public int getTitle() {
        return R.string.str_cert_benefits_included_title;
    }
}
