/*
 * Defines a plan with one required hospital-medical benefit. The applicant type chooses the family
 * of codes, and the age-65 check drops the 300,000 tier.
 */
package com.FendaRen.data;

public class PBCPlan_5 extends PBCPlan {
	@Override
	public void addBenefits(PBCProfile profile) {
		
		String[] options1 = {"100,000", "150,000", "300,000"};
		// Individual codes. Single parent uses the 7/55/56 family and couple or family uses
		// 8/57/58.
		int[] codes1 = {6, 53, 54};
		
		String[] options2 = {"100,000", "150,000"};
		int[] codes2 = {6, 53};
		
		String[] options3 = {"100,000", "150,000", "300,000"};
		int[] codes3 = {7, 55, 56};
		
		String[] options4 = {"100,000", "150,000"};
		int[] codes4 = {7, 55};
		
		String[] options5 = {"100,000", "150,000", "300,000"};
		int[] codes5 = {8, 57, 58};
		
		String[] options6 = {"100,000", "150,000"};
		int[] codes6 = {8, 57};
		
		String[] options;
		int[] codes;
		
		if (profile != null) {
			switch (profile.getApplicantType()) {
				case PBCProfile.TYPE_INDIVIDUAL:
					// Example: an individual past the age check gets "100,000" and "150,000" with
					// codes 6 and 53.
					if (profile.isThereOldPerson(65)) {
						options = options2;
						codes = codes2;
					}
					else {
						options = options1;
						codes = codes1;
					}
					break;
				case PBCProfile.TYPE_COUPLE:
				case PBCProfile.TYPE_FAMILY:
					if (profile.isThereOldPerson(65)) {
						options = options6;
						codes = codes6;
					}
					else {
						options = options5;
						codes = codes5;
					}
					break;
				case PBCProfile.TYPE_SINGLE_PARENT:
					if (profile.isThereOldPerson(65)) {
						options = options4;
						codes = codes4;
					}
					else {
						options = options3;
						codes = codes3;
					}
					break;
				default:
					// An unknown type, like the null profile below, falls back to the individual
					// list with all three tiers.
					options = options1;
					codes = codes1;
					break;
			}
		}
		else {
			options = options1;
			codes = codes1;
		}
		
		
		PBCBenefit ben = addBenefitOptions(false, PBCBenefit.TYPE_HOSPITAL_MEDICAL, options, codes);
		ben.setNoneAddable(false);
	}
}
