/*
 * Defines a plan with medical selected at the start, fixed accident and baggage amounts, and
 * optional cancellation and interruption. validatePlan requires at least one selected benefit and
 * no cancellation without interruption, then calls updateID, which sets an ID from 6 to 10.
 * getFullName derives the displayed name from that ID.
 */
package com.FendaRen.data;

import com.FendaRen.app.R;

public class PBCPlan_6_7_8_9_10 extends PBCPlan {
	@Override
	public void addBenefits(PBCProfile profile) {
		PBCBenefit ben;
		
		{
			String[] rgOptions = {"10,000,000"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_HOSPITAL_MEDICAL, rgOptions, rgCodes);
			// The preselection lets the minimum count check pass on a new plan.
			ben.selectOptionAtIndex(0);
		}
		{
			String[] rgOptions = {"300,000"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_AIR_FLIGHT_ACCIDENT, rgOptions, rgCodes);
		}
		{
			String[] rgOptions = {"100,000"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_ACCIDENTAL_DEATH, rgOptions, rgCodes);
		}
		{
			ben = addBenefitOptions(false, PBCBenefit.TYPE_TRIP_CANCELLATION, null, null);
		}
		{
			String[] rgOptions = {"Unlimited"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_TRIP_INTERRUPTION, rgOptions, rgCodes);
		}
		{
			String[] rgOptions = {"1,500"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_TRIP_BAGGAGE, rgOptions, rgCodes);
		}
	}
	
	@Override
	public PBCError validatePlan(PBCBenefit ben) {
		if (getSelectedBenefits(true).size() < 1) {
			return new PBCError(R.string.str_error_title_no_selected_benefits, R.string.str_error_msg_no_selected_benefits);
		}
		
		// Cancellation needs interruption.
		if (!isBenefitSelected(PBCBenefit.TYPE_TRIP_INTERRUPTION) && isBenefitSelected(PBCBenefit.TYPE_TRIP_CANCELLATION)) {
			return new PBCError(R.string.str_benefit_trip_interruption, R.string.str_error_trip_interruption);
		}
			
		// Runs only after both checks pass.
		updateID();
		return null;	
	}
	
	@Override
	public void updateID() {
		boolean bTI = isBenefitSelected(PBCBenefit.TYPE_TRIP_INTERRUPTION);
		boolean bTC = isBenefitSelected(PBCBenefit.TYPE_TRIP_CANCELLATION);
		boolean bHM = isBenefitSelected(PBCBenefit.TYPE_HOSPITAL_MEDICAL);
		
		// Interruption plus medical gives 6 with cancellation and 7 without. Medical alone gives
		// 8. Without medical, cancellation gives 9 and anything else gives 10. Example:
		// interruption and cancellation without medical give "9".
		if (bTI && bHM) {
			if (bTC)
				_ID = "6";
			else
				_ID = "7";
		}
		else if (bHM)
			_ID = "8";
		else if (bTC)
			_ID = "9";
		else
			_ID = "10";
	}
	
	@Override
	public String getFullName() {
		// 8 and 7 report missing cancellation, 9 and 10 missing medical. 6 or any other ID gives
		// the plain name.
		return _ID == "8" ? (_name + " without cancellation/without interruption")
				: (_ID == "7" ? (_name + " without cancellation/with interruption")
				: (_ID == "9" ? (_name + " without medical expense") 
				: (_ID == "10" ? (_name + " without medical expense/without cancellation/with interruption") : _name)));
	}
}
