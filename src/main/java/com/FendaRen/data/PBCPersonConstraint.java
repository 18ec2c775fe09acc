/*
 * Checks a birth date against an inclusive age range of _minAge to _maxAge years, counted back
 * from today. One validate returns a plain boolean; the other returns a PBCError with a formatted
 * message, or null when the date passes.
 */
package com.FendaRen.data;

import android.app.Activity;

import com.FendaRen.app.R;
import com.FendaRen.util.Util;

import java.util.Date;

public class PBCPersonConstraint {
	public int _minAge;
	public int _maxAge;

	PBCPersonConstraint(int minAge, int maxAge)
	{
		_minAge = minAge;
		_maxAge = maxAge;
	}
	
	public boolean validate(Date dob)
	{
		Date today = Util.getToday();
		// With min 18 and max 65, a dob must be after today minus 66 years and not after today
		// minus 18 years. A 65-year-old passes, and the check fails on the 66th birthday.
		return dob.after(Util.getYearOffset(today, -(_maxAge+1))) && (!dob.after(Util.getYearOffset(today, -(_minAge))));
	}
	
	public PBCError validate(Activity act, Date dob, int personType, boolean bMinAgeOnly)
	{
		Date today = Util.getToday();
		PBCError error = null;
		String sType = PBCPerson.getTypeName(personType);
		
		// bMinAgeOnly skips the maximum check. When both limits could fail, the maximum is
		// reported first, and its message shows _maxAge+1.
		if ( !bMinAgeOnly && (!dob.after(Util.getYearOffset(today, -(_maxAge+1)))) )
		{
			String msg = String.format(act.getResources().getString(R.string.str_applicant_constraint_max_age), sType, _maxAge+1 );
			error = new PBCError(R.string.str_title_warning, msg);
		}
		else if ( dob.after(Util.getYearOffset(today, -(_minAge))) )
		{
			String msg = String.format(act.getResources().getString(R.string.str_applicant_constraint_min_age), sType, _minAge );
			error = new PBCError(R.string.str_title_warning, msg);
		}
		
		return error;
	}
}
