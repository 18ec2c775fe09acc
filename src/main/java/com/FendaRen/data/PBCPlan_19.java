/*
 * Defines a plan with fixed medical, accident, interruption and baggage amounts, plus two choices:
 * a cancellation tier and a maximum trip duration in days. Neither choice can be left empty.
 * Availability is refused whenever the profile has a person past the age-60 check. Otherwise the
 * base class decides.
 */
package com.FendaRen.data;

import com.FendaRen.app.R;

public class PBCPlan_19 extends PBCPlan {
	@Override
	public void addBenefits(PBCProfile profile) {
		PBCBenefit ben;
		
		{
			String[] rgOptions = {"10,000,000"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_HOSPITAL_MEDICAL, rgOptions, rgCodes);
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
			String[] rgOptions = {"up to $1,500", "up to $2,000", "up to $2,500", "up to $5,000"};
			// The codes pair with the options by index, so "up to $2,500" goes with 1202.
			int[] rgCodes = {1200, 1201, 1202, 1203};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_TRIP_CANCELLATION, rgOptions, rgCodes);	
			// Called on cancellation so that one of its tiers must be chosen.
			ben.setNoneAddable(false);
		}
		{
			String[] rgOptions = {"Unlimited"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_TRIP_INTERRUPTION, rgOptions, rgCodes);
		}
		{
			String[] rgOptions = {"1,500"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_TRIP_BAGGAGE, rgOptions, rgCodes);
		}
		{
			String[] rgOptions = {"15", "30", "60", "90", "120", "150", "180"};
			// Each duration has the code -1.
			int[] rgCodes = {-1, -1, -1, -1, -1, -1, -1};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_MAX_TRIP_DURATION, rgOptions, rgCodes);
			ben.setNoneAddable(false);
			ben.setUnit("days");
		}
	}

	public int checkValid() {
		// Returns 0 whatever the plan's state.
		return 0;
	}

	
	
	@Override
	public PBCError isAvailable(PBCProfile profile) {
		// The age test runs before the base class check, so an older applicant always gets the
		// multi-trip contact-us error.
		if (profile.isThereOldPerson(60))
			return new PBCError(R.string.str_contact_us, R.string.str_multi_trip_indiviual_package_limitation);
		return super.isAvailable(profile);
	}
}
