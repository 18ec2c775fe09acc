/*
 * Shows the discount entry screen and moves the flow on to package selection. If the app reports a
 * restart, onCreateView sends the user home. Otherwise it inflates the layout and wires the
 * continue button to save the discount answers before advancing. It also hooks up the two yes/no
 * questions and their info icons, and logs a screen view.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.Popup;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

@HomeNav
public class DiscountsFragment extends DiscountsBaseFragment implements Titled
{
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View curView;
        // When appRestarted reports a restart for this saved state, navigation goes home and no
        // view is returned.
        if (((FendaRenApp) getActivity().getApplicationContext()).appRestarted(savedInstanceState)) {
            backHome();
            curView = null;
        } else {
            curView = ViewInit(inflater, R.layout.discounts, container, STEP_NULL);
            Button btnContinue = (Button)curView.findViewById(R.id.btn_continue);
            if (btnContinue!=null) {
                btnContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving before gotoStep lets the next step find the discount answers in
                        // the shared profile.
                        saveDiscount();
                        gotoStep(STEP_SELECT_PACKAGE);
                    }
                });
            }
            setupDiscountRadioGroup((RadioGroup)curView.findViewById(R.id.question_1),
                    (RadioGroup)curView.findViewById(R.id.question_2));

            // Each info icon is paired with the asset page that its popup shows.
            Map<View, String> infoMap = new HashMap<View, String>();
            infoMap.put(curView.findViewById(R.id.question_info1), "DiscountEligibility.html");
            infoMap.put(curView.findViewById(R.id.question_info2), "DiscountPromotionCode.html");
            Popup.setupInformationalPopUps((MainActivity) getActivity(), infoMap);

            // Send Analytics data
            Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(
                    FendaRenApp.TrackerName.APP_TRACKER);
            t.setScreenName(getString(R.string.str_enter_discounts));
            t.send(new HitBuilders.AppViewBuilder().build());
        }
        return curView;
	}
	
	public int getTitle() {
		return R.string.str_enter_discounts;
	}
}
