/*
 * Base for fragments that show a summary of the current plan and profile from PBCPlanManager. The
 * summary covers the plan name, the quote amounts, trip destination and dates, applicant counts
 * and the selected optional benefits. fillPlan reads every view through m_root, so a subclass
 * calls it only after its root view is in place. Views missing from a subclass layout are skipped
 * rather than failing.
 */
package com.FendaRen.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCBenefit;
import com.FendaRen.data.PBCPlan;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.data.PBCProfile;

import java.util.ArrayList;

public class PlanInfoBaseFragment extends BaseFragment {

    protected void fillPlan() {
        PBCPlan plan = PBCPlanManager.getInstance()._currentPlan;

        fillTextField(R.id.tv_plan_name, plan._name);
        
        fillTextField(R.id.tv_total, plan._quoteTotal);
        fillTextField(R.id.tv_discount, plan._quoteDiscount);
        fillTextField(R.id.tv_your_cost, plan._quotePremium);
        PBCProfile profile = PBCPlanManager.getInstance()._profile;
        // The destination row and its divider are hidden when the destination is null or empty.
        if(profile._tripInfos._destination != null && profile._tripInfos._destination.length() != 0) {
        	fillTextField(R.id.tv_destination, profile._tripInfos._destination);
        } else {
        	m_root.findViewById(R.id.ll_row_destination).setVisibility(View.GONE);
        	m_root.findViewById(R.id.divider_row_destination).setVisibility(View.GONE);
        }
        
        fillTextField(R.id.tv_effective_date, profile._tripInfos.getStartDate());
        fillTextField(R.id.tv_effective_until, profile._tripInfos.getEndDate());

        fillTextField(R.id.tv_adult, String.valueOf(profile.getApplicantNumber(true)));
        // getApplicantNumber(false) gives the count shown as dependents, while true fed the adult
        // count above. A count of zero hides the dependents row only if the layout has one.
        int num = profile.getApplicantNumber(false); 
        if(num == 0) {
        	if(m_root.findViewById(R.id.ll_dependents) != null) {
	        	m_root.findViewById(R.id.ll_dependents).setVisibility(View.GONE);
	        	m_root.findViewById(R.id.divdider_dependents).setVisibility(View.GONE);
        	}
        } else {
        	fillTextField(R.id.tv_dependents, String.valueOf(num));
        }
        addPlanOptions(plan);
    }
    
    /**
     * Silently skips ids that the current layout does not contain.
     */
    private void fillTextField(int id, String sText) {
        TextView tv = (TextView) m_root.findViewById(id);
        if(tv != null) {
            tv.setText(sText);
        }
    }
    
    /**
     * Appends one row per selected benefit with a divider between rows. For example, three
     * benefits give item, divider, item, divider, item, which is five children. The container is
     * not cleared first, so it expects a freshly inflated layout. With no benefits the caption and
     * the container are hidden.
     */
    private void addPlanOptions(PBCPlan plan) {
    	Activity act = getActivity();
        LayoutInflater inflater = LayoutInflater.from(act);

        ArrayList<PBCBenefit> bens = plan.getSelectedBenefits(true);
        LinearLayout ll = (LinearLayout) m_root.findViewById(R.id.ll_plan_options);
        View vCap = m_root.findViewById(R.id.tv_plan_options);
        if(bens.size() == 0) {
            // hide caption view and empty view
            vCap.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
        }
        for(int i = 0; i < bens.size(); i++) {
            if(i > 0) {
                View v = inflater.inflate(R.layout.divider_line, null);
                ll.addView(v);
            }
            View v = inflater.inflate(R.layout.review_plan_optional_item, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_benefit_name);
            PBCBenefit ben = bens.get(i);
            tv.setText(ben.getName(getActivity()));
            
            TextView tv1 = (TextView) v.findViewById(R.id.tv_benefit_value);
            tv1.setText(ben.getSelectedValue());
            
            ll.addView(v);
        }
    }
    
}
