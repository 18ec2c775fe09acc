/*
 * Holds one traveller's name, sex, birth date, contact info and type. The type constants 0 to 4
 * index the names in getTypeName.
 */
package com.FendaRen.data;

import java.util.Date;

public class PBCPerson {


	public static final int PBCPersonType_MAIN = 0;
	public static final int PBCPersonType_ADULT = 1;
	public static final int PBCPersonType_STUDENT = 2;
	public static final int PBCPersonType_CHILD = 3;
	public static final int PBCPersonType_HANDICAPPED = 4;
	
	public int _type;
	public String _firstName;
	public String _lastName;
	public String _initials;
	public boolean _bMale;
	public PBCContactInfo _contactInfo;
	public Date _dob;
	
	public int age()
	{
		// Age is the difference of calendar years only. Someone born in December is counted a year
		// older from January, a negative result becomes 0, and _dob must be set before this is
		// called.
		int nYear = (new Date()).getYear();
		int nDOBYear = _dob.getYear();
		
		int nAge = nYear - nDOBYear;
		if (nAge <= 0 )
			nAge = 0;
		
		return nAge;
	}
	
	void setBirthdate(Date birthdate)
	{
		_dob = birthdate;
	}
	
	static String getTypeName(int type)
	{
		// The order must match the PBCPersonType_ constants, because type indexes this array
		// directly.
		String str[] =  { "Applicant", "Adult", "Student", "Child", "Handicapped" };
		return str[type];
	}
}
