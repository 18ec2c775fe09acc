/*
 * Models one insurance plan category loaded from a plist-style XML dictionary: its type string,
 * name, description, the plans it offers and its travel options with their age and coverage
 * limits. The constructor fills the plan and option lists once, and the selected option index then
 * drives every later lookup. Callers pick an option with setTravelOption, check applicants with
 * validatePersonConstraints, and filter the plans for a profile with getAvailablePlans. Type
 * matching ignores case, and any type other than SINGLE_TRIP or MULTI_TRIP is treated as the
 * visitor category.
 */
package com.FendaRen.data;

import android.app.Activity;
import android.content.Context;

import com.FendaRen.app.R;
import com.FendaRen.util.XmlUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PBCPlanCategory {
	
	public static final int CategoryType_SINGLETRIP = 0;
	public static final int CategoryType_MULTITRIP = 1;
	public static final int CategoryType_VISTOR = 2;
	
	public String _type;
	public String _description;
	public String _name;
	public String _image;
	/**
	 * Holds only the plans whose class could be loaded, in document order.
	 */
	public ArrayList<PBCPlan> _plans;
	
	public static final int OptionType_VISITOR = 0;
	public static final int OptionType_STUDENT = 1;
	public static final int OptionType_IMMIGRANT = 2; 
	public static final int OptionType_WORKER = 3; 
	public static final int OptionType_RETURNING = 4; 
	
	public ArrayList<PBCTravelOption> _travelOptions;
	/**
	 * Used two ways: as an index into _travelOptions and as one of the OptionType constants in
	 * getAvailablePlans. The XML order of travel options must therefore match those constants.
	 */
	public int _selectedOption;
	
	public PBCPlanCategory(Element e) {
		_type = XmlUtil.FindStringNodeByKey(e, "type");
		_description = XmlUtil.FindStringNodeByKey(e, "description");
		_name = XmlUtil.FindStringNodeByKey(e, "name");
		// Plans load before travel options, and option 0 is selected by default, so the constraint
		// lookups work right after construction when at least one option exists.
		loadPlans(e);
		loadTravelOptions(e);
		_selectedOption = 0;
	}
	
	public String getTitle(Context ctx) {

		return _type.equalsIgnoreCase("SINGLE_TRIP") ? ctx.getResources()
				.getString(R.string.str_select_plan1) : (_type
				.equalsIgnoreCase("MULTI_TRIP") ? ctx.getResources().getString(
				R.string.str_select_plan2) : ctx.getResources().getString(
				R.string.str_select_plan3));
	}
	public int getType() {
		return _type.equalsIgnoreCase("SINGLE_TRIP") ? CategoryType_SINGLETRIP
				: (_type.equalsIgnoreCase("MULTI_TRIP") ? CategoryType_MULTITRIP
						: CategoryType_VISTOR);
	}
	
	public PBCPersonConstraint constraintForApplicantOfType(int personType) {
		// _selectedOption must be a valid index into _travelOptions, or get throws
		// IndexOutOfBoundsException. setTravelOption does not check the range.
		return _travelOptions.get(_selectedOption).constraintForApplicantOfType(personType);
	}
	
	public PBCCoverageConstraint constarintForCoverage() {
		return _travelOptions.get(_selectedOption).constraintForCoverage();
	}
	
	public 	void setTravelOption(int nOption) {
		_selectedOption = nOption;
	}
	public int getTravelOption() {
		return _selectedOption;
	}

	private void loadPlans(Element e) {
		_plans = new ArrayList<PBCPlan>();
		Element sub = (Element)XmlUtil.FindNodeByKey(e, "plans");
		// getElementsByTagName returns every descendant dict in document order, not only direct
		// children.
		NodeList nlist = sub.getElementsByTagName("dict");
		for (int i=0; i< nlist.getLength(); i++) {
			Element ePlan = (Element)nlist.item(i);
			String sID = XmlUtil.FindStringNodeByKey(ePlan, "ID");
			try {
				// the plan class is picked by the plan's ID
				PBCPlan plan = (PBCPlan)Class.forName("com.FendaRen.data.PBCPlan_"+sID).newInstance();
				plan.loadAttributes(ePlan);
				_plans.add(plan);
			}
			catch (Exception ex) {
				// A missing class or a failed load only prints the trace and skips that plan, so
				// _plans can be shorter than the dict list.
				ex.printStackTrace();
			}
		}
	}
	
	private void loadTravelOptions(Element e) {
		_travelOptions = new ArrayList<PBCTravelOption>();
		Element sub = (Element)XmlUtil.FindNodeByKey(e, "TravelOptions");
		NodeList nlist = sub.getChildNodes();
		for (int i=0; i< nlist.getLength(); i++) {
			// Skips whitespace text nodes between the option dictionaries.
			if (nlist.item(i).getNodeType( )== Node.ELEMENT_NODE) {
				Element eOpt = (Element)nlist.item(i);
				PBCTravelOption tro = new PBCTravelOption();
				Element eCons = (Element)XmlUtil.FindNodeByKey(eOpt, "ApplicantConstraints");
				// The applicant constraint is added first and the dependent constraints after it,
				// so the position in _applicantConstraints follows this order.
				addApplicantConstriant(tro, eCons);
				
				NodeList nl = ((Element)XmlUtil.FindNodeByKey(eOpt, "DependentConstraints")).getElementsByTagName("dict");
				for (int j=0; j< nl.getLength(); j++)
					addApplicantConstriant(tro, (Element)nl.item(j));
				
				Element eCons1 = (Element)XmlUtil.FindNodeByKey(eOpt, "CoverageConstraints");
				loadCoverageConstraints(tro, eCons1);
				
				_travelOptions.add(tro);
			}
		}
	}
	
	private void loadCoverageConstraints(PBCTravelOption tro, Element e) {
		
		int maxLen = XmlUtil.FindIntNodeByKey(e, "maxLen");
		int maxOff = XmlUtil.FindIntNodeByKey(e, "maxOffset");
		int minLen = XmlUtil.FindIntNodeByKey(e, "minLen");
		int minOff = XmlUtil.FindIntNodeByKey(e, "minOffset");
		
		// The constructor takes minimum length, maximum length, minimum offset, maximum offset, in
		// that order, which is not the order the values are read in.
		tro._coverageConstraint = new PBCCoverageConstraint(minLen, maxLen, minOff, maxOff);
	}
	
	private void addApplicantConstriant(PBCTravelOption tro, Element e) {
		int max = XmlUtil.FindIntNodeByKey(e, "maxAge");
		int min = XmlUtil.FindIntNodeByKey(e, "minAge");
		tro._applicantConstraints.add(new PBCPersonConstraint(min, max));
	}
	
	public PBCError validatePersonConstraints(Activity act, PBCProfile profile) {
		for (int i=0; i< profile._applicants.size(); i++) {
			PBCPerson person = profile._applicants.get(i);
			// The constraint is fetched before any age check, so a bad option index throws even
			// when an earlier check would have returned.
			PBCPersonConstraint constraint = constraintForApplicantOfType(person._type);
			// Age over 60, strictly, on a single-trip or multi-trip category returns at once. An
			// age of exactly 60 passes this check.
			if (person.age() > 60 && (getType() == PBCPlanCategory.CategoryType_SINGLETRIP || getType() == PBCPlanCategory.CategoryType_MULTITRIP)) {
				int i1 = (getType() == PBCPlanCategory.CategoryType_SINGLETRIP) ? R.string.str_single_trip_indiviual_package_limitation : R.string.str_multi_trip_indiviual_package_limitation;
				return new PBCError(R.string.str_contact_us, i1);
			}
			// Reached only in the visitor category, because the check above returns for the other
			// two. Example: a main applicant aged 61 on a 60-day trip gets constraint_2, and a
			// dependent gets constraint_0.
			if (person.age() > 60 && profile._tripInfos != null && profile._tripInfos.getLength() >= 60) {
				if (person._type == PBCPerson.PBCPersonType_MAIN)
					return new PBCError(R.string.str_title_warning, R.string.str_select_package_constraint_2);
				else
					return new PBCError(R.string.str_title_warning, R.string.str_select_package_constraint_0);
			}
			if (!constraint.validate(person._dob)) {
				
				int i1 = (person._type == PBCPerson.PBCPersonType_MAIN) ? R.string.str_select_package_constraint_1 : R.string.str_select_package_constraint_3;	
				// The max age of the failing constraint fills the format placeholder in the
				// warning text.
				String s = String.format(act.getResources().getString(i1), constraint._maxAge);
				return new PBCError(R.string.str_title_warning, s);
			}
		}
		
		// Applicants are checked in order and the first failure wins. After all pass, a visitor
		// trip longer than 180 days still fails, and null means the profile is accepted.
		return profile._tripInfos != null && profile._tripInfos.getLength() > 180 && getType() == PBCPlanCategory.CategoryType_VISTOR?
				new PBCError(R.string.str_contact_us, R.string.str_select_package_constraint_4): null;
	}
	
	public ArrayList<PBCPlan> getAvailablePlans(PBCProfile profile) {
		ArrayList<PBCPlan> mplans = new ArrayList<PBCPlan>();
		// A missing trip info or destination counts as not Canada.
		boolean bCanada = (profile._tripInfos != null && profile._tripInfos._destination != null && profile._tripInfos._destination.equalsIgnoreCase("Canada"))? true : false;
		
		for (int i=0; i< _plans.size(); i++) {
			PBCPlan curPlan = _plans.get(i);
			// Example: option 3 (worker) with destination "canada" keeps PBCPlan_16_17_18 and
			// PBCPlan_5, and drops PBCPlan_6_7_8_9_10 and PBCPlan_4.
			if ((curPlan instanceof PBCPlan_16_17_18) && !bCanada)
				continue;
			if ((curPlan instanceof PBCPlan_6_7_8_9_10) && bCanada)
				continue;
			if (curPlan instanceof PBCPlan_4 && _selectedOption != OptionType_STUDENT)
				continue;
			if (curPlan instanceof PBCPlan_5 && (_selectedOption != OptionType_WORKER && _selectedOption != OptionType_IMMIGRANT))
				continue;
			
			mplans.add(curPlan);
		}
		return mplans;
	}
	
}
