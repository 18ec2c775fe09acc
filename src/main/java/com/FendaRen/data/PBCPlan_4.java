/*
 * Defines a plan with one fixed hospital-medical benefit and one extra code chosen by the
 * applicant type.
 */
package com.FendaRen.data;

import java.util.ArrayList;
import java.util.List;

public class PBCPlan_4 extends PBCPlan {
	@Override
	public void addBenefits(PBCProfile profile) {
		String[] options = {"100,000"};
		int[] codes = {-1};
		addBenefitOptions(true, PBCBenefit.TYPE_HOSPITAL_MEDICAL, options, codes);
	}
	
	@Override
	public List<String> getAdditionalCodes(PBCProfile profile) {
		List<String> codes = new ArrayList<String>();
		// profile must not be null. Individual gives 3, couple or family gives 5, single parent
		// gives 4, and other types give an empty list.
		switch (profile.getApplicantType()) {
		case PBCProfile.TYPE_INDIVIDUAL:
			codes.add("3");
			break;
		case PBCProfile.TYPE_COUPLE:
		case PBCProfile.TYPE_FAMILY:
			codes.add("5");
			break;
		case PBCProfile.TYPE_SINGLE_PARENT:
			codes.add("4");
			break;
		default:
			break;
		}
		return codes;
	}
	
}
