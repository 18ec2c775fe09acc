/*
 * Defines a plan with one required hospital-medical benefit whose coverage tiers shrink as the
 * applicants get older. Trips longer than 180 days are refused before the base availability rules.
 */
package com.FendaRen.data;

import com.FendaRen.app.R;

public class PBCPlan_3 extends PBCPlan {
	@Override
	public void addBenefits(PBCProfile profile) {
		
		String[] options1 = {"100,000", "150,000", "200,000", "300,000", "500,000"};
		int[] codes1 = {1, 2, 50, 51, 52};
		
		String[] options2 = {"100,000", "150,000", "200,000"};
		int[] codes2 = {1, 2, 50};
		
		String[] options3 = {"100,000"};
		int[] codes3 = {1};
		
		String[] options;
		int[] codes;
		
		// The 74 check comes first, so a profile that meets both thresholds gets the single tier.
		// With a null profile all five tiers are offered.
		if (profile != null && profile.isThereOldPerson(74)) {
			options = options3;
			codes = codes3;
		}
		else if (profile != null && profile.isThereOldPerson(64)) {
			options = options2;
			codes = codes2;
		}
		else {
			options = options1;
			codes = codes1;
		}

		PBCBenefit ben = addBenefitOptions(false, PBCBenefit.TYPE_HOSPITAL_MEDICAL, options, codes);
		ben.setNoneAddable(false);
	}

	@Override
	public PBCError isAvailable(PBCProfile profile) {
		// A trip of exactly 180 days is still allowed.
		if (profile._tripInfos != null && profile._tripInfos.getLength() > 180)
			return new PBCError(R.string.str_contact_us, R.string.str_select_package_constraint_4);
		return super.isAvailable(profile);
	}
}
