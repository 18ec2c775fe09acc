/*
 * Builds the travel home screen and connects its buttons to the rest of the app. onCreateView
 * inflates the travel layout, then gives four buttons click handlers: one for the plan-selection
 * step, one for the medical-assistance popup, and two that open CertificateSummaryFragment with
 * different options. It also fills the footer text from an HTML asset and reports a screen view to
 * analytics. getTitle supplies the same string resource as a title.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.CertificateManager;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TravelFragment extends BaseFragment implements Titled{
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View curView = ViewInit(inflater, R.layout.travel, container, STEP_NULL);

        View v = curView.findViewById(R.id.btn_travel_insurance);
        v.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Every handler checks isDoubleClick first; when it returns true, the tap does
                // nothing.
                if(!isDoubleClick())
                    gotoStep(STEP_SELECT_PLAN);
            }
        });

        v = curView.findViewById(R.id.btn_medi_assist);
        v.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The host activity is cast to MainActivity, so a ClassCastException is thrown if
                // this fragment is attached to any other activity.
                if(!isDoubleClick())
                    MediAssistFragment.popup((MainActivity)getActivity(), isPhone());
            }
        });

        v = curView.findViewById(R.id.btn_current_insurance);
        // The button goes to the CertificateManager singleton before its listener is set.
        CertificateManager.getInstanace(getActivity()).toggleViewByCertificate(v);
        v.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // When isPhone is false, this button and the purchase-history button do nothing
                // here.
                if(!isDoubleClick() && isPhone()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(CertificateSummaryFragment.BUNDLE_OPTION_KEY, CertificateSummaryFragment.OPTION_CERTIFICATES_CURRENT);
                    CertificateSummaryFragment fragment = new CertificateSummaryFragment();
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).setCurrentFragment(fragment);
                }
            }
        });

        v = curView.findViewById(R.id.btn_purchase_history);
        v.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!isDoubleClick() && isPhone()) {
                    Bundle bundle = new Bundle();
                    // This differs from the current-insurance handler only in the option it
                    // passes: ALL instead of CURRENT.
                    bundle.putInt(CertificateSummaryFragment.BUNDLE_OPTION_KEY, CertificateSummaryFragment.OPTION_CERTIFICATES_ALL);
                    CertificateSummaryFragment fragment = new CertificateSummaryFragment();
                    fragment.setArguments(bundle);
                    ((MainActivity)getActivity()).setCurrentFragment(fragment);
                }
            }
        });

        final TextView tv = (TextView)curView.findViewById(R.id.homelinks);
        Util.SetHTMLView(getActivity(), tv, "Footer.html");

        // A screen-view hit is sent each time onCreateView runs, so every rebuild of this view is
        // reported again.
        Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.str_travel));
        t.send(new HitBuilders.AppViewBuilder().build());
        return curView;
    }

    /**
     * Returns the resource id, not the resolved text.
     */
    @Override
    public int getTitle() {return R.string.str_travel;}
}
