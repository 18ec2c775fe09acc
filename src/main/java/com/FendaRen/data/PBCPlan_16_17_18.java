/*
 * Defines a plan with medical, air-flight, accidental death, cancellation, interruption and
 * baggage benefits, with medical selected at the start. validatePlan enforces that cancellation
 * needs interruption and then sets an ID from 16 to 18, which getFullName uses to pick a suffix.
 */
package com.FendaRen.data;

import com.FendaRen.app.R;

public class PBCPlan_16_17_18 extends PBCPlan {
	@Override
	public void addBenefits(PBCProfile profile) {
		PBCBenefit ben;
		{
			String[] rgOptions = {"10,000,000"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_HOSPITAL_MEDICAL, rgOptions, rgCodes);	
			// Hospital medical starts on its single option.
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
		// Unlike the other fixed-benefit plans here, no minimum count of selected benefits is
		// checked.
		if (!isBenefitSelected(PBCBenefit.TYPE_TRIP_INTERRUPTION) && isBenefitSelected(PBCBenefit.TYPE_TRIP_CANCELLATION))
			return new PBCError(R.string.str_benefit_trip_interruption, R.string.str_error_trip_interruption);
		
		updateID();
		
		return null;
	}
	
	@Override
	public void updateID() {
		boolean bTI = isBenefitSelected(PBCBenefit.TYPE_TRIP_INTERRUPTION);
		boolean bTC = isBenefitSelected(PBCBenefit.TYPE_TRIP_CANCELLATION);
	
		// Both selected gives 16 and interruption alone gives 17. Without interruption the result
		// is 18 whatever cancellation is, although validatePlan rejects cancellation without
		// interruption before it gets here.
		if (bTI) {
			if (bTC)
				_ID = "16";
			else
				_ID = "17";
		}
		else
			_ID = "18";
	}

	@Override
	public String getFullName() {
		// 18 and 17 report what is missing. 16 or any other ID gives the plain name.
		return _ID == "18" ? (_name + " without cancellation/without interruption") : (_ID == "17" ? (_name + " without cancellation/with interruption") : _name);
	}
}
