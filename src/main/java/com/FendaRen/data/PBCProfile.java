/*
 * Holds a profile's applicants together with its trip, discount and payment objects, and works out
 * applicant counts, a profile type, birthday strings and ages from the applicant list.
 * getApplicantType builds on the adult and dependant counts from getApplicantNumber(boolean), and
 * getApplicantTypeString turns that type into a label. constraintForApplicantOfType picks an age
 * constraint from one of several sources. It uses a zero range once applicants exist. Otherwise it
 * tries the current plan, then the current category of the shared PBCPlanManager singleton, and
 * finally the min and max ages in the bundled plan data asset. getMainApplicant, isThereOldPerson,
 * getDependantsBirthdays and constraintForApplicantOfType read _applicants without a null check,
 * so setApplicants must be called before them.
 */
package com.FendaRen.data;

import android.content.Context;

import com.FendaRen.util.XmlUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PBCProfile 
{
	/**
	 * Type codes returned by getApplicantType; their values also serve as indexes into the label
	 * array in getApplicantTypeString.
	 */
	public static final int TYPE_INDIVIDUAL = 1;
	public static final int TYPE_COUPLE = 2;
	public static final int TYPE_FAMILY = 3;
	public static final int TYPE_SINGLE_PARENT = 4;

	/**
	 * These three are stored as given by their setters; nothing in this class reads them.
	 */
	public PBCTripInfo _tripInfos;
	public PBCDiscountInfo _discountInfos;
	public PBCPaymentInfo _paymentInfos;
	
    /**
     * Applicants in the order they were set; the counting, lookup and constraint methods below all
     * read this list.
     */
    public ArrayList<PBCPerson> _applicants;

    /**
     * the function to set the applicants object of a profile, because a lot of infos should be 
     * retrieved from the applicants
     * @param in_applicants
     */
    public void setApplicants(ArrayList<PBCPerson> in_applicants)
    {
    	// The list is stored by reference, so later changes the caller makes to it show up in
    	// every count and lookup here.
    	_applicants = in_applicants;
    }
    
    public void setTripInfo(PBCTripInfo tripInfo)
    {
    	_tripInfos = tripInfo;
    }
    
    public void setDiscountInfo(PBCDiscountInfo discountInfo)
    {
    	_discountInfos = discountInfo;
    }
    
    public void setPaymentInfo(PBCPaymentInfo paymentInfo)
    {
    	_paymentInfos = paymentInfo;
    }
    
    /**
     * Get the main applicants of the profile.
     * @return the main applicant
     */
    public PBCPerson getMainApplicant()
    {
    	// Returns the first applicant whose _type is PBCPersonType_MAIN, or null when no applicant
    	// has that type.
    	PBCPerson mainApplicant = null;
    	for (PBCPerson p : _applicants)
    	{
    		if (p._type == PBCPerson.PBCPersonType_MAIN)
    		{
    			mainApplicant = p;
    			break;
    		}
    	}
    	return mainApplicant;
    }
    
    /*
     * Check if we have old people
     */
    public boolean isThereOldPerson(int nAge)
    {
    	boolean bExist = false;
    	for (int i = 0; i < this._applicants.size(); i++)
    	{
    		// The comparison is strict: an applicant exactly nAge old does not count, and the loop
    		// stops at the first older one.
    		if (this._applicants.get(i).age() > nAge)
    		{
    			bExist = true;
    			break;
    		}
    	}
    	
    	return bExist;
    }
    
    /**
     * Used to calculate how many applicants are in the profile.
     * @return
     */
    public int getApplicantNumber()
    {
    	// A list that was never set counts as zero applicants instead of throwing.
    	if ( _applicants == null )
    	{
    		return 0;
    	}
    	return _applicants.size();
    }

    /**
     * Used to calculate how many applicants in the profile are adults or dependants.
     * @return
     */
    public int getApplicantNumber(boolean bAdult)
    {
    	if ( _applicants == null )
    	{
    		return 0;
    	}
    	int iCount = 0;
    	for ( int i = 0; i < _applicants.size(); i++ )
    	{
    		// Main and ADULT applicants count as adults and every other type counts as a
    		// dependant, so the two counts always add up to getApplicantNumber().
    		if ( bAdult )
    		{
    			if ( _applicants.get(i)._type == PBCPerson.PBCPersonType_ADULT || _applicants.get(i)._type == PBCPerson.PBCPersonType_MAIN )
    			{
    				iCount++;
    			}
    		}
    		else
    		{
    			if ( _applicants.get(i)._type != PBCPerson.PBCPersonType_ADULT && _applicants.get(i)._type != PBCPerson.PBCPersonType_MAIN )
    			{
    				iCount++;
    			}
    		}
    	}
    	return iCount;
    }
    
    /**
     * get the type of this profile.
     */
    public int getApplicantType()
    {
    	int iAdultCount = this.getApplicantNumber(true);
    	int iChildCount = this.getApplicantNumber(false);
    	
    	// Worked cases: 2 adults with 1 child gives FAMILY; 3 adults alone gives COUPLE; 1 adult
    	// with 2 children gives SINGLE_PARENT; 1 adult alone, or no adults with any number of
    	// children, stays INDIVIDUAL.
    	int iType = PBCProfile.TYPE_INDIVIDUAL;
    	if ( iAdultCount >= 2 && iChildCount > 0 )
    	{
    		iType = PBCProfile.TYPE_FAMILY;
    	}
    	else if ( iAdultCount >= 2 && iChildCount == 0 )
    	{
    		iType = PBCProfile.TYPE_COUPLE;
    	}
    	else if ( iAdultCount == 1 && iChildCount > 0 )
    	{
    		iType = PBCProfile.TYPE_SINGLE_PARENT;
    	}
    	
    	return iType;
    }
    
    /**
     * get the type string of this profile.
     */
    public String getApplicantTypeString()
    {
    	int iType = getApplicantType();
    	
    	// Indexed directly by the type code, so TYPE_COUPLE (2) gives "Couple"; getApplicantType
    	// only returns 1 to 4, so entry 0 is never picked.
    	String[] sType = new String[]{"Undefined", "Single", "Couple", "Family", "Single Parent"};
     	return sType[iType];
    }
    
    /**
     * Called to get the birthdays of all applicants except the main one.
     * @return dependants birthdays
     */
    public List<String> getDependantsBirthdays()
	{
		// Each non-main applicant's date of birth becomes eight digits, year then month then day,
		// in list order; for example 5 March 2010 gives 20100305.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CANADA);
		ArrayList<String> als = new ArrayList<String>();
		for(PBCPerson p:_applicants)
		{
			if(p._type != PBCPerson.PBCPersonType_MAIN)
			{
				als.add(df.format(p._dob));
			}
		}
		return als;
	}
    
    
    /**
     * Calculate an applicant's age.
     * @param person
     * @return
     */
    public int getAge(PBCPerson person)
    {
    	// Age in whole years: the year difference, less one when today's month and day come before
    	// the birthday's. A birthday of 10 June 1980 checked on 9 June 2020 gives 40 - 1 = 39. A
    	// missing date of birth gives 0.
    	int nYear = 0;
    	Date today = new Date();
    	if ( person._dob != null  )
    	{
    		nYear = today.getYear() - person._dob.getYear();
    		if ( today.getMonth() < person._dob.getMonth() )
    		{
    			nYear--;
    		}
    		else if ( today.getMonth() == person._dob.getMonth() && today.getDate() < person._dob.getDate() )
    		{
    			nYear--;
    		}
    	}
    	
    	return nYear;
    }

    public PBCPersonConstraint constraintForApplicantOfType(Context ctx, int personType)
    {
        PBCPersonConstraint personConstraint = null;
        // Once any applicant exists, a 0..0 constraint is returned and no plan limits are looked
        // up.
        if(_applicants.size() > 0)
        {
            personConstraint = new PBCPersonConstraint(0, 0);
        }
        else
        {
            // Fallback order: current plan, then current category, then the asset; each later
            // source is tried only while the constraint is still null.
            PBCPlanManager planMgr = PBCPlanManager.getInstance();
            if(planMgr._currentPlan != null)
                personConstraint = planMgr._currentPlan.constraintForApplicantOfType(personType);
            if(personConstraint == null && planMgr._currentCategory != null)
                personConstraint = planMgr._currentCategory.constraintForApplicantOfType(personType);
            if(personConstraint == null)
            {
                Element element = personConstraintsInfo(ctx);
                // For a personType equal to this class's TYPE_SINGLE_PARENT code a 0..0 constraint
                // is used; for any other value the asset's Applicant_minAge and Applicant_maxAge
                // are used.
                if(personType != TYPE_SINGLE_PARENT)
                {
                    int min_n = XmlUtil.FindIntNodeByKey(element, "Applicant_minAge");
                    int max_n = XmlUtil.FindIntNodeByKey(element, "Applicant_maxAge");
                    personConstraint = new PBCPersonConstraint(min_n, max_n);
                } else
                {
                    personConstraint = new PBCPersonConstraint(0, 0);
                }
            }
        }
        return personConstraint;
    }

    Element personConstraintsInfo(Context ctx)
    {
        // The plan data asset is loaded and parsed again on every call; the first PlanCategories
        // element is returned, and item(0) is null when the asset has no such element.
        NodeList categoryNodes = XmlUtil.LoadFromAsset(ctx, "data/PlanData.plist").getElementsByTagName("PlanCategories");
        return (Element)categoryNodes.item(0);
    }
}
