/*
 * Defines a plan where each benefit carries its own option codes. Hospital medical starts on its
 * only option, and trip interruption is hidden with setVisible(false). validatePlan needs a real
 * selection and makes emergency return depend on medical, but sets no ID. The same
 * emergency-return code mapping as the multi-trip plan adds 810 or 811.
 */
package com.FendaRen.data;

import com.FendaRen.app.R;

import java.util.ArrayList;
import java.util.List;

public class PBCPlan_21 extends PBCPlan {
	@Override
	public void addBenefits(PBCProfile profile) {
		PBCBenefit ben;
		{
			String[] rgOptions = {"10,000,000"};
			int[] rgCodes = {900};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_HOSPITAL_MEDICAL, rgOptions, rgCodes);
			// Starts selected, so the plan passes the minimum count check by default.
			ben.selectOptionAtIndex(0);
		}
		{
			ben = addBenefitOptions(false, PBCBenefit.TYPE_EMERGENCY_RETURN, null, null);
		}		
		{
			String[] rgOptions = {"50,000", "100,000", "150,000"};
			// The codes pair with the options by index: "100,000" goes with 941.
			int[] rgCodes = {940, 941, 942};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_AIR_FLIGHT_ACCIDENT, rgOptions, rgCodes);
		}
		{
			String[] rgOptions = {"50,000", "100,000", "150,000"};
			int[] rgCodes = {950, 951, 952};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_ACCIDENTAL_DEATH, rgOptions, rgCodes);
		}
		{
			ben = addBenefitOptions(false, PBCBenefit.TYPE_TRIP_CANCELLATION, null, null);
		}
		{
			String[] rgOptions = {"800", "1,200", "1,500", "Unlimited"};
			int[] rgCodes = {920, 921, 922, 923};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_TRIP_INTERRUPTION, rgOptions, rgCodes);
			// Hidden, but it is still counted by getSelectedBenefits, which is why validatePlan
			// handles it.
			ben.setVisible(false);
		}
		{
			String[] rgOptions = {"Up to $500", "1,000", "1,500", "2,000"};
			int[] rgCodes = {930, 931, 932, 933};
			ben = addBenefitOptions(false, PBCBenefit.TYPE_TRIP_BAGGAGE, rgOptions, rgCodes);
		}
	}
	
	@Override
	public PBCError validatePlan(PBCBenefit ben) {
		int nSelected = getSelectedBenefits(true).size();
		// A lone selected trip interruption does not count. Example: interruption alone, one
		// selected, is an error, while interruption plus baggage, two selected, passes.
		if (nSelected < 1 || (nSelected == 1 && isBenefitSelected(PBCBenefit.TYPE_TRIP_INTERRUPTION)))
			return new PBCError(R.string.str_error_title_no_selected_benefits, 
							R.string.str_error_msg_no_selected_benefits);	
		
		// Emergency return is only accepted alongside hospital medical.
		if (!isBenefitSelected(PBCBenefit.TYPE_HOSPITAL_MEDICAL) && isBenefitSelected(PBCBenefit.TYPE_EMERGENCY_RETURN)) {
			return new PBCError(R.string.str_benefit_emergency_return, R.string.str_error_emergency_return);
		}
		
		return null;
	}
	
	@Override
	public PBCError isAvailable(PBCProfile profile) {
		// Older applicants get the single-trip contact-us error instead of the multi-trip one.
		if (profile.isThereOldPerson(60))
			return new PBCError(R.string.str_contact_us, R.string.str_single_trip_indiviual_package_limitation);
		return super.isAvailable(profile);
	}
	
	@Override
	public List<String> getAdditionalCodes(PBCProfile profile) {
		List<String> codes = new ArrayList<String>();
		if (isBenefitSelected(PBCBenefit.TYPE_EMERGENCY_RETURN)) {
			// profile must not be null. Individual gives 810, couple, family and single parent
			// give 811, and other types add nothing.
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
