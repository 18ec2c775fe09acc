/*
 * Defines a plan with six fixed-amount benefits, with hospital medical selected at the start.
 * validatePlan checks the selection and only then calls updateID, which encodes the chosen
 * medical, cancellation and interruption benefits as one ID from 11 to 15. getFullName turns that
 * ID into a name with a suffix.
 */
package com.FendaRen.data;

import com.FendaRen.app.R;

public class PBCPlan_11_12_13_14_15 extends PBCPlan {
	@Override
	public void addBenefits(PBCProfile profile) {
		PBCBenefit ben;
		{
			String[] rgOptions = {"10,000,000"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_HOSPITAL_MEDICAL, rgOptions, rgCodes);
			// Hospital medical starts selected, so a new plan already meets the one-benefit
			// minimum in validatePlan.
			ben.selectOptionAtIndex(0);
		}
		{
			String[] rgOptions = {"75,000"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_AIR_FLIGHT_ACCIDENT, rgOptions, rgCodes);	
		}
		{
			String[] rgOptions = {"25,000"};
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
			String[] rgOptions = {"500"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_TRIP_BAGGAGE, rgOptions, rgCodes);	
		}
	}
	
	@Override
	public PBCError validatePlan(PBCBenefit ben) {
		if (getSelectedBenefits(true).size() < 1)
			return new PBCError(R.string.str_error_title_no_selected_benefits, R.string.str_error_msg_no_selected_benefits);
			
		// Cancellation is only allowed together with interruption.
		if (!isBenefitSelected(PBCBenefit.TYPE_TRIP_INTERRUPTION) && isBenefitSelected(PBCBenefit.TYPE_TRIP_CANCELLATION))
			return new PBCError(R.string.str_benefit_trip_interruption, R.string.str_error_trip_interruption);
			
		// The ID is recomputed only after both checks pass.
		updateID();
		return null;
	}

	@Override
	public void updateID() {
		boolean bTI = isBenefitSelected(PBCBenefit.TYPE_TRIP_INTERRUPTION);
		boolean bTC = isBenefitSelected(PBCBenefit.TYPE_TRIP_CANCELLATION);
		boolean bHM = isBenefitSelected(PBCBenefit.TYPE_HOSPITAL_MEDICAL);
		
		// Example: interruption plus medical without cancellation gives "12". Combinations not
		// listed here, such as none of the three, keep the previous _ID.
		if (bTI && bHM && bTC)
			_ID = "11";
		else if (bTI && bHM && !bTC)
			_ID = "12";
		else if (!bTI && bHM && !bTC)
			_ID = "13";
		else if (bTI && !bHM && bTC)
			_ID = "14";
		else if (bTI && !bHM && !bTC)
			_ID = "15";
	}

	@Override
	public String getFullName() {
		// 13 and 12 report missing cancellation, 14 missing medical, 15 missing medical and
		// cancellation. 11 or any other ID gives the plain name.
		return _ID == "13" ? (_name + " without cancellation/without interruption") : (_ID == "12" ? (_name + " without cancellation/with interruption")
				: (_ID == "14" ? (_name + " without medical expense") : (_ID == "15" ? (_name + " without medical expense/cancellation/with interruption") : _name)));
	}
}
