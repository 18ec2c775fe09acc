/*
 * Manages two yes/no questions on a discount form and stores the answers in the shared plan
 * profile. setupDiscountRadioGroup treats the first button of each RadioGroup as the "yes" choice.
 * It attaches listeners that show or hide the related editors and dividers, and clear the editors
 * when the answer turns to no. The editor fields are looked up inside those listeners, so they
 * stay null until a button's checked state first changes. saveDiscount reads whatever the
 * listeners have captured and replaces the profile's discount info, so it records nothing useful
 * unless setupDiscountRadioGroup ran first.
 */
package com.FendaRen.view;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCDiscountInfo;
import com.FendaRen.data.PBCPlanManager;

public class DiscountsBaseFragment extends BaseFragment
{
    /**
     * These are assigned by the radio listeners rather than at setup, so subclasses should expect
     * null until a yes or no change has happened.
     */
    protected EditText m_edPolicyCode, m_edDiscountCode, m_edMemberID;
    private RadioButton mHasDiscountRadioButton;
    private RadioButton mHasOtherCoverageRadioButton;

    protected void setupDiscountRadioGroup(RadioGroup discountQuestion,
                                           RadioGroup coverageQuestion)
    {
        mHasDiscountRadioButton = (RadioButton) discountQuestion.getChildAt(0);
        mHasDiscountRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_edDiscountCode = (EditText)m_root.findViewById(R.id.editor_discount_code);
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                m_edDiscountCode.setVisibility(visibility);
                View divider = m_root.findViewById(R.id.divider_editor_discount_code);
                if (divider != null)
                {
                    divider.setVisibility(visibility);
                }
                // Clearing on no means the code field comes back empty if yes is chosen again.
                if(!isChecked)
                {
                    m_edDiscountCode.setText("");
                }
            }
        });

        mHasOtherCoverageRadioButton = (RadioButton)coverageQuestion.getChildAt(0);
        mHasOtherCoverageRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_edPolicyCode = (EditText) m_root.findViewById(R.id.editor_policy_code);
                View divider = m_root.findViewById(R.id.divider_editor_policy_code);
                m_edPolicyCode.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                divider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                m_edMemberID = (EditText) m_root.findViewById(R.id.editor_member_id);
                divider = m_root.findViewById(R.id.divider_editor_member_id);
                m_edMemberID.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                divider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if(!isChecked)
                {
                    m_edPolicyCode.setText("");
                    m_edMemberID.setText("");
                }
            }
        });
    }

    protected void saveDiscount() {
        // A new object is built on every save, so any question answered no leaves its fields
        // unset, and earlier saved values are dropped when this replaces the profile's info.
        PBCDiscountInfo discountInfo = new PBCDiscountInfo();
        if (mHasOtherCoverageRadioButton!=null && mHasOtherCoverageRadioButton.isChecked()) {
            if (m_edPolicyCode!=null) {
                discountInfo._PBCGroupID = m_edPolicyCode.getText().toString();
            }
            if (m_edMemberID!=null) {
                discountInfo._PBCMemberID = m_edMemberID.getText().toString();
            }
        }
        if (mHasDiscountRadioButton!=null && mHasDiscountRadioButton.isChecked() && m_edDiscountCode!=null) {
            discountInfo._discountCode = m_edDiscountCode.getText().toString();
        }
        PBCPlanManager.getInstance()._profile.setDiscountInfo(discountInfo);
    }

}
