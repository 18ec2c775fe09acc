/*
 * Plain holder for a person's home and mailing address, phone numbers and email, all as public
 * strings with no checks.
 */
package com.FendaRen.data;

public class PBCContactInfo {
	public String _street1;
	public String _street2;
	public String _city;
	public String _province;
	public String _country;
	public String _postalCode;
	public String _mailingStreet;
	public String _mailingCity;
	public String _mailingProvince;
	public String _mailingCountry;
	public String _mailingPostalCode;
	public String _homePhone;
	public String _workPhone;
	public String _cellPhone;
	public String _email;
}
