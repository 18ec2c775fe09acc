/*
 * Plain holder for a group ID, member ID and discount code as strings.
 */
package com.FendaRen.data;

public class PBCDiscountInfo {

	public String _PBCGroupID;
	public String _PBCMemberID;
	public String _discountCode;
}
