/*
 * Base plan holding an ID, name and image read from XML, quote strings and a list of benefits.
 * Several methods here return null, an empty list or do nothing. reset empties the benefit list
 * and rebuilds it through addBenefits. addBenefitOptions is the protected helper that creates a
 * benefit and appends it. Lookups and filters scan _benefits in order.
 */
package com.FendaRen.data;

import com.FendaRen.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class PBCPlan {

	public String _ID;
	public String _name;
	public String _category;
	public String _image;
	public String _quotePremium;
	public String _quoteTotal;
	public String _quoteDiscount;
	public String _quoteDiscountPercent;
	public String _quoteCurrency;
	public ArrayList<PBCBenefit> _benefits;
	public HashMap<String, String> _status;

	public PBCPlan()
	{
		// Calling reset here means _benefits is never null after construction, and addBenefits
		// runs with a null profile.
		reset(null);
	}
	
	public void loadAttributes(Element element)
	{
		_ID = XmlUtil.FindStringNodeByKey(element, "ID");
		_name = XmlUtil.FindStringNodeByKey(element, "Name");
		_image = XmlUtil.FindStringNodeByKey(element, "Image");
	}
	
	public String getName()
	{
		return _name;
	}
	
	public void reset(PBCProfile profile)
	{
		// The existing list is cleared rather than replaced, so anyone holding it sees the rebuilt
		// contents.
		if ( _benefits == null )
			_benefits = new ArrayList<PBCBenefit>();
		else
			_benefits.clear();
		
		addBenefits(profile);
	}
	
	public String getFullName()
	{
		return _name;
	}
	

	public void updateID()
	{
		
	}
	
	public PBCPersonConstraint constraintForApplicantOfType(int personType)
	{
		return null;
	}
	
	public List<String> getAdditionalCodes(PBCProfile profile)
	{
		return new ArrayList<String>();
	}
	
	public PBCError validatePlan(PBCBenefit ben)
	{
		return null;
	}
	
	public PBCError isAvailable(PBCProfile profile)
	{
		return null;
	}
	
	public void addBenefits(PBCProfile profile)
	{
		
	}
	
	protected PBCBenefit addBenefitOptions(boolean bIncluded, int id, String[] options, int[] codes)
	{
		PBCBenefit ben = new PBCBenefit(id, bIncluded);
		if ( options != null )
		{
			ben.setOptions(options, codes);
		}
		// Appends even when the ID is already present; findBenefit then returns the first match.
		_benefits.add(ben);
		return ben;

	}

	
	public boolean isBenefitSelected(int id)
	{
		PBCBenefit ben = findBenefit(id);
		// An unknown ID counts as not selected.
		return ben == null ? false : ben.isSelected();
	}
	
	public PBCBenefit findBenefit(int id)
	{
		PBCBenefit ben = null;
		for (int i=0;i<_benefits.size();i++)
		{
			if ( _benefits.get(i)._ID == id )
			{
				ben = _benefits.get(i);
				break;
			}
		}
		return ben;
	}
	
	public ArrayList<PBCBenefit> getBenefitsByType(boolean bIncluded)
	{
		ArrayList<PBCBenefit> bens = new ArrayList<PBCBenefit>();
		for (int i=0;i<_benefits.size();i++)
		{
			if ( _benefits.get(i)._bIncluded == bIncluded )
			{
				bens.add(_benefits.get(i));
			}
		}
		
		return bens;
	}
	
	public ArrayList<PBCBenefit> getSelectedBenefits(boolean bOptionalOnly)
	{
		ArrayList<PBCBenefit> bens = new ArrayList<PBCBenefit>();
		for (int i=0;i<_benefits.size();i++)
		{
			if ( _benefits.get(i)._selectedOption >= 0 )
			{
				// With bOptionalOnly set, only selected addable benefits are returned. For
				// example, a selected included benefit is left out, while a selected addable one
				// is kept.
				if ( !bOptionalOnly || !_benefits.get(i)._bIncluded )
					bens.add(_benefits.get(i));
			}
		}
		
		return bens;
	}
}
