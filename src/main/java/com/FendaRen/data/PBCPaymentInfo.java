/*
 * Plain holder for a payment card's type, number, security code, expiry date and authorized name.
 */
package com.FendaRen.data;

import java.util.Date;

public class PBCPaymentInfo {

	public String _type;
	public String _number;
	public String _secCode;
	public Date _expiryDate;
	public String _authName;
}
