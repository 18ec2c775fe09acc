/*
 * Shows the eligibility questionnaire before trip details, using a visitor layout when the current
 * category's _type equals "VISITOR" ignoring case, and the general layout otherwise. Continue runs
 * the radio-button checks in a fixed order and stops at the first failure, showing either that
 * question's alert or one general "answer all questions" alert. On success it moves to the
 * trip-detail step; on tablets the general path also saves the discount answers, and the visitor
 * path stores the chosen travelling-situation position on the current category. Destroying the
 * fragment clears the selected plan category.
 */
package com.FendaRen.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCPlanCategory;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.Popup;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

@HomeNav
public class VerifyEligibilityFragment extends DiscountsBaseFragment implements Titled {

	/**
	 * Bound only by the visitor layout; read when Continue succeeds to set the travel option.
	 */
	private Spinner m_situationSpinner;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// When the app reports a restart, the flow returns home before the current category from
    	// the PBCPlanManager singleton is read.
    	if (((FendaRenApp) getActivity().getApplicationContext()).appRestarted(savedInstanceState)) {
    		backHome();
    		return null;
    	}
    	
    	PBCPlanCategory planCat = PBCPlanManager.getInstance()._currentCategory;
    	View root = null;
		if (planCat._type.equalsIgnoreCase("VISITOR")) {
            root = setupVerifyEligibilityVisitors(inflater, container, savedInstanceState);
    	} else {
            root = setupVerifyEligibility(inflater, container, savedInstanceState);
    	}
        return root;
    }
    
	@Override
	public void onDestroy() {
		// Clears the category chosen for this flow whenever the fragment is destroyed.
		PBCPlanManager.getInstance().selectPlanCategory(null);
		super.onDestroy();
	}
	
    private View setupVerifyEligibility(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curView = ViewInit(inflater, R.layout.verify_eligibility, container, STEP_VERIFY_ELIGIBILITY);
        TextView titleView = (TextView)curView.findViewById(R.id.title);
        titleView.setText(R.string.str_title_eligibility);
        adjustTitleView(titleView);
        
		Tracker tracker = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.str_title_verify_eligibility));
		tracker.send(new HitBuilders.AppViewBuilder().build());
        
        Button btnContinue = (Button)curView.findViewById(R.id.btn_continue);
        if (btnContinue != null) {
			btnContinue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// curView is captured by the listener, so it has to stay effectively final.
					if (verifyEligibility(curView)) {
						if (!isPhone()) {
							saveDiscount();
						}
						
						gotoStep(STEP_TRIP_DETAIL);
					}
				}
			});
        }
        // Discount questions are wired only when not on a phone, matching the saveDiscount call
        // above and the extra info entries below.
        if (!isPhone()) {
        	RadioGroup rg1 = (RadioGroup)curView.findViewById(R.id.discount_question_1);
        	RadioGroup rg2 = (RadioGroup)curView.findViewById(R.id.discount_question_2);
        	setupDiscountRadioGroup(rg1, rg2);
        }
        // Maps each info icon to the HTML page it opens; RadioEligibilityCheck's help button
        // clicks these same views, so a question's alert and its icon open the same page.
        Map <View, String> infoMap = new HashMap<View, String>();
        infoMap.put(curView.findViewById(R.id.question_info1), "NotBCYukon.html");
        infoMap.put(curView.findViewById(R.id.question_info2), "NotGovHealthPlan.html");
        infoMap.put(curView.findViewById(R.id.question_info3), "AlreadyCovered.html");
        infoMap.put(curView.findViewById(R.id.question_info4), "AlreadyDeparted.html");
        if (!isPhone()) {
        	infoMap.put(curView.findViewById(R.id.question_info5), "DiscountEligibility.html");
        	infoMap.put(curView.findViewById(R.id.question_info6), "DiscountPromotionCode.html");
        }
    	Popup.setupInformationalPopUps((MainActivity) getActivity(), infoMap);
    	
        return curView;
    } 

	/**
	 * Questions 1 and 2 must be answered yes and 3 and 4 no. Each later question is checked only
	 * while all earlier ones have passed, so at most one alert appears. Example: q1 yes, q2
	 * unanswered gives -1, sets the general message, and q3 and q4 are never read.
	 */
	private boolean verifyEligibility(View curView) {
		boolean bRet = true;
		boolean bShowGeneralErrMsg = false;
        int ret = RadioEligibilityCheck(curView, R.id.question_1, R.id.radio_no_1, R.string.str_eligibility_alert1, R.id.question_info1);
        if (ret != R.id.radio_yes_1) {
        	bRet = false;
        	// -1 means nothing was checked; a wrong answer has already raised its own alert inside
        	// RadioEligibilityCheck, so the general message is kept for unanswered questions only.
        	if (ret == -1)
        		bShowGeneralErrMsg = true;
        }
        
        if (bRet) {
            ret = RadioEligibilityCheck(curView, R.id.question_2, R.id.radio_no_2, R.string.str_eligibility_alert2, R.id.question_info2);
            if (ret != R.id.radio_yes_2) {
            	bRet = false;
            	if (ret == -1)
            		bShowGeneralErrMsg = true;
            }
        }
        
        if (bRet) {
            ret = RadioEligibilityCheck(curView, R.id.question_3, R.id.radio_yes_3, R.string.str_eligibility_alert3, R.id.question_info3);
            if (ret != R.id.radio_no_3) {
            	bRet = false;
            	if (ret == -1)
            		bShowGeneralErrMsg = true;
            }
        }
        
        if (bRet) {
            ret = RadioEligibilityCheck(curView, R.id.question_4, R.id.radio_yes_4, R.string.str_eligibility_alert4, R.id.question_info4);
            if (ret != R.id.radio_no_4) {
            	bRet = false;
            	if (ret == -1)
            		bShowGeneralErrMsg = true;
            }
        }
                        
        if (bShowGeneralErrMsg)
        	Util.Alert(getActivity(), R.string.str_all_questions, R.string.eligibility);
        
        return bRet;
	}
    
    private View setupVerifyEligibilityVisitors(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curView = ViewInit(inflater, R.layout.verify_eligibility_visitor, container, STEP_VERIFY_ELIGIBILITY);
        TextView titleView = (TextView)curView.findViewById(R.id.title);
        titleView.setText(R.string.str_title_eligibility);
        adjustTitleView(titleView);
        
        Button btnContinue = (Button)curView.findViewById(R.id.btn_continue);
        if (btnContinue != null) {
			btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (verifyEligibilityVisitors(curView)) {
					// The spinner position, not its text, is stored as the travel option.
					PBCPlanManager.getInstance()._currentCategory.setTravelOption(m_situationSpinner.getSelectedItemPosition());
					gotoStep(STEP_TRIP_DETAIL);
				}
			}
		});
        }
        
        Map <View, String> infoMap = new HashMap<View, String>();
        infoMap.put(curView.findViewById(R.id.question_info1), "Within30Days.html");
    	Popup.setupInformationalPopUps((MainActivity) getActivity(), infoMap);
    	
        // The spinner is filled after the Continue listener is set, but the field is read only on
        // click, by which time it is assigned.
        m_situationSpinner = Util.PopulateSpinnerWithPlaceholder(getActivity(), curView, R.id.spinner_travelling_situation, 
    			R.layout.spinner_item_profile, R.array.travelling_situation_array, R.id.label_travelling_situation);
    	
        return curView;
    }
	
	/**
	 * The visitor form has one yes-required question plus the situation spinner; the spinner is
	 * checked only when the question passed.
	 */
	private boolean verifyEligibilityVisitors(View curView) {
		boolean bRet = true;
		boolean bShowGeneralErrMsg = false;
        int ret = RadioEligibilityCheck(curView, R.id.question_1, R.id.radio_no_1, R.string.str_eligibility_visitor_alert1, R.id.question_info1);
        if (ret != R.id.radio_yes_1) {
        	bRet = false;
        	if (ret == -1)
        		bShowGeneralErrMsg = true;
        }

        if (bRet) {
        	Spinner spn = (Spinner) curView.findViewById(R.id.spinner_travelling_situation);
    		String selected = (String)spn.getSelectedItem();
			// An empty string is the placeholder entry, so no situation has been chosen.
			if (selected.length()==0) {
	            bShowGeneralErrMsg = true;
	            bRet = false;
			}
        }
        
        if (bShowGeneralErrMsg)
        	Util.Alert(getActivity(), R.string.str_all_questions, R.string.eligibility);
        
        return bRet;
	}

	/**
	 * Returns the checked button's id, or -1 when none is checked, which is what RadioGroup
	 * reports. Only when the checked answer equals nErrorId does it alert; callers compare the
	 * result with the answer they expect and treat -1 as unanswered.
	 */
	private int RadioEligibilityCheck(View curView, int nQuestionId, int nErrorId, int nMessageId, int nInfoId) {
        RadioGroup questionGroup = (RadioGroup)curView.findViewById(nQuestionId);
        final int ret = questionGroup.getCheckedRadioButtonId();
		if (ret == nErrorId) {
			// A -1 info id gives a plain alert; any other id gives an alert whose neutral button
			// opens that question's info popup.
			if (nInfoId == -1)
				Util.Alert(getActivity(), nMessageId, R.string.eligibility);
			else
				Util.AlertHelp(getActivity(), nMessageId, R.string.eligibility, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEUTRAL :
							// Clicking the info view opens the same popup the user would get by
							// tapping the icon.
							curView.findViewById(nInfoId).performClick();
							break;
						}
					}
				});
		}
		return ret;
	}
    
    /**
     * Title resource supplied through the Titled interface.
     */
    public int getTitle() {
        return R.string.str_title_verify_eligibility;
    }


}
