/*
 * Defines a plan with hospital medical, an optional emergency return and a required maximum trip
 * duration. How many durations are offered depends on the number of applicants. Selecting
 * emergency return adds one extra code, chosen by the applicant type.
 */
package com.FendaRen.data;

import com.FendaRen.app.R;

import java.util.ArrayList;
import java.util.List;

public class PBCPlan_20 extends PBCPlan {
	@Override
	public void addBenefits(PBCProfile profile) {
		PBCBenefit ben;
		
		{
			String[] rgOptions = {"10,000,000"};
			int[] rgCodes = {-1};
			ben = addBenefitOptions(true, PBCBenefit.TYPE_HOSPITAL_MEDICAL, rgOptions, rgCodes);
		}
		{
			ben = addBenefitOptions(false, PBCBenefit.TYPE_EMERGENCY_RETURN, null, null);
		}		
		{
			String[] rgOptions1 = {"15", "30", "60", "90", "120", "150", "180"};	
			String[] rgOptions2 = {"15", "30"};
			// More than one applicant limits the choice to 15 or 30 days. A null profile gets all
			// seven durations.
			String[] rgOptions = (profile != null && profile.getApplicantNumber() > 1) ? rgOptions2 : rgOptions1;
			
			int[] rgCodes = {-1, -1, -1, -1, -1, -1, -1};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_MAX_TRIP_DURATION, rgOptions, rgCodes);
			ben.setNoneAddable(false);
			ben.setUnit("days");
			
		}
	}
	
	@Override
	public PBCError isAvailable(PBCProfile profile) {
		// The age-60 test comes before the base availability rules.
		if (profile.isThereOldPerson(60))
			return new PBCError(R.string.str_contact_us, R.string.str_multi_trip_indiviual_package_limitation);
		return super.isAvailable(profile);
	}
	
	@Override
	public List<String> getAdditionalCodes(PBCProfile profile) {
		List<String> codes = new ArrayList<String>();
		// profile must not be null here. Without emergency return the list stays empty.
		if (isBenefitSelected(PBCBenefit.TYPE_EMERGENCY_RETURN)) {
			// Individual gives 810. Couple, family and single parent all give 811, and any other
			// type adds nothing.
			switch (profile.getApplicantType()) {
			case PBCProfile.TYPE_INDIVIDUAL:
				codes.add("810");
				break;
			case PBCProfile.TYPE_COUPLE:
				codes.add("811");
				break;
			case PBCProfile.TYPE_FAMILY:
				codes.add("811");
				break;
			case PBCProfile.TYPE_SINGLE_PARENT:
				codes.add("811");
				break;
			default:
				break;
			}
		}
		return codes;
	}
}
