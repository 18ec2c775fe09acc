package com.FendaRen.data;

import java.util.ArrayList;

/**
 * the class to indicate a travel option, with its applicant and coverage constraints.
 */
public class PBCTravelOption 
{
	public int _type;
	public String _description;
	
	public ArrayList<PBCPersonConstraint> _applicantConstraints = new ArrayList<PBCPersonConstraint>();
	public PBCCoverageConstraint _coverageConstraint;
	
	public PBCPersonConstraint constraintForApplicantOfType(int iType)
	{
		// The list is indexed directly by type value, so it needs an entry at every type index
		// asked for. Otherwise get throws IndexOutOfBoundsException.
		return _applicantConstraints.get(iType);
	}
	
	public PBCCoverageConstraint constraintForCoverage()
	{
		return _coverageConstraint;
	}
}
