/*
 * Holds the app-wide plan state and sends quote and purchase requests built from it. One shared
 * instance comes from getInstance and is first filled by initialize, which reads plan categories
 * and per-person age limits from a plist asset; screens then set the profile, category and plan.
 * getPremium and purchasePlan turn that state into JSON and give it to an AsyncTask that posts it
 * to the server off the main thread. Each task reports back on the main thread to the registered
 * QuoteListener or PurchaseListener set. A new quote or a plan change cancels a quote task still
 * running, and a cancelled task notifies no listener.
 */
package com.FendaRen.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.FendaRen.app.BuildConfig;
import com.FendaRen.app.R;
import com.FendaRen.util.Certificate;
import com.FendaRen.util.XmlUtil;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PBCPlanManager {

	private static final String TAG = "PBCPlanManager";
	
	/**
	 * Plan whose quote is requested and bought; it must be set before getPremium or purchasePlan,
	 * since both read its _ID.
	 */
	public PBCPlan _currentPlan;
	/**
	 * Category chosen by selectPlanCategory; purchasePlan reads its type, so it must be set before
	 * a purchase.
	 */
	public PBCPlanCategory _currentCategory;
	
	/**
	 * Filled by initialize in the order the plist lists the categories; null until then.
	 */
	private ArrayList<PBCPlanCategory> _categories;
	/**
	 * Trip, applicant, discount and payment data that both requests are built from; replaced by
	 * setProfile or startOver.
	 */
	public  PBCProfile _profile;
	/**
	 * Indexed by person type: 0 Applicant, 1 Adult, 2 Student, 3 Child, the order in which
	 * loadConstraints adds them.
	 */
	private ArrayList<PBCPersonConstraint> _personConstriants;
	
	/**
	 * Path parts appended to the server base by serverUri.
	 */
	private static final String SERVER_CALCULATE_PREMIUM_URI = "calculatepremium";
	private static final String SERVER_PURCHASE_URI = "contract";
    /**
     * Sent as UniqueDeviceId in both requests; it is set from outside this class.
     */
    public  String _installationId;
    
    
    /**
     * Keys of the JSON objects the two requests send; their names and nesting must match what the
     * server reads.
     */
    private static final String JSON_QUERY_UNIQUE_DEVICE_ID   = "UniqueDeviceId";
    private static final String JSON_QUERY_SELECTED_PLAN      = "SelectedPlan";
    private static final String JSON_QUERY_COVERAGE_TYPE      = "CoverageType";
    private static final String JSON_QUERY_CLIENT_CONTRACT_ID  = "ClientContractId";
    private static final String JSON_QUERY_START_DATE         = "StartDate";
    private static final String JSON_QUERY_DEPENDENT_DETAILS  = "DependentDetails";
    private static final String JSON_QUERY_DEPENDENT_BIRTH_DATE= "DependentBirthDate";
    private static final String JSON_QUERY_DEPENDENT_FIRST_NAME= "DependentFirstName";
    private static final String JSON_QUERY_DEPENDENT_LAST_NAME= "DependentLastName";
    private static final String JSON_QUERY_DEPENDENT_GENDER   = "DependentGender";
    private static final String JSON_QUERY_DEPENDENT_TYPE     = "TravellerType";
    private static final String JSON_QUERY_PBC_MEMBER_ID      = "PBCMemberId";
    private static final String JSON_QUERY_PBC_GROUP          = "PBCGroup";
    private static final String JSON_QUERY_PBC_DISCOUNT_CODE  = "PBCDiscountCode";
    private static final String JSON_QUERY_HOSPITAL_AND_MEDICAL = "HospitalAndMedical";
    private static final String JSON_QUERY_EMERGENCY_RETURN   = "EmergencyReturn";
    private static final String JSON_QUERY_TRIP_LENGTH        = "TripLength";
    private static final String JSON_QUERY_TRIP_COST          = "TripCost";
    private static final String JSON_QUERY_END_DATE           = "EndDate";
    private static final String JSON_QUERY_OPTION_BENEFIT_LIST= "OptionBenefitList";
    private static final String JSON_QUERY_BIRTH_DATE         = "BirthDate";
    
    private static final String JSON_QUERY_DESTINATION        = "Destination";
    private static final String JSON_QUERY_FIRST_NAME         = "FirstName";
    private static final String JSON_QUERY_LAST_NAME          = "LastName";
    private static final String JSON_QUERY_GENDER             = "Gender";
    private static final String JSON_QUERY_PURCHASER_ADDRESS_2= "PurchaserAddress2";
    private static final String JSON_QUERY_PURCHASER_CITY     = "PurchaserCity";
    private static final String JSON_QUERY_PURCHASER_POSTAL   = "PurchaserPostal";
    private static final String JSON_QUERY_PURCHASER_PROVINCE = "PurchaserProvince";
    private static final String JSON_QUERY_EMAIL              = "Email";
    private static final String JSON_QUERY_CELL_PHONE         = "CellPhone";
    private static final String JSON_QUERY_HOME_PHONE         = "HomePhone";
    private static final String JSON_QUERY_MAIL_ADDRESS_2     = "MailAddress2";
    private static final String JSON_QUERY_MAIL_CITY          = "MailCity";
    private static final String JSON_QUERY_MAIL_PROVINCE      = "MailProvince";
    private static final String JSON_QUERY_MAIL_POSTAL        = "MailPostal";
    private static final String JSON_QUERY_MAIL_COUNTRY       = "MailCountry";
    private static final String JSON_QUERY_PAYMENT_DETAILS    = "PaymentContractDetails";
    private static final String JSON_QUERY_PAYMENT_TYPE       = "PaymentType";
    private static final String JSON_QUERY_PAYMENT_CARD_TYPE  = "CardType";
    private static final String JSON_QUERY_PAYMENT_CARD_NUMBER= "CardNumber";
    private static final String JSON_QUERY_PAYMENT_CARD_EXPIRY_MONTH   = "CardExpiryMonth";
    private static final String JSON_QUERY_PAYMENT_CARD_EXPIRY_YEAR    = "CardExpiryYear";
    
    /**
     * Keys read from server replies; a quote reply must carry Error, since getBoolean throws
     * JSONException when it is absent and the task turns that into its error.
     */
    private static final String JSON_RESP_TOTAL_KEY           = "Total";
    private static final String JSON_RESP_PREMIUM_KEY         = "Premium";
    private static final String JSON_RESP_DISCOUNT_AMOUNT_KEY = "DiscountAmount";
    private static final String JSON_RESP_DISCOUNT_PERCENTAGE_KEY = "DiscountPercentage";
    private static final String JSON_RESP_ERROR_MESSAGE_KEY   = "ErrorMessage";
    private static final String JSON_RESP_ERROR_KEY           = "Error";
	
    
	/**
	 * The build type's server, unless the system property travelkit.server points elsewhere.
	 */
	private static String serverUri(String path) {
		// The path is appended with no separator added, so the base value must end in whatever
		// separator the paths need.
		return System.getProperty("travelkit.server", BuildConfig.SERVER) + path;
	}

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static PBCPlanManager m_manager = null;
    /**
     * Sets, so adding the same listener twice registers it once; notification order follows the
     * HashSet and is unspecified.
     */
    private AbstractSet<QuoteListener> quoteListeners 
    	= new HashSet<QuoteListener>(2);
    private AbstractSet<PurchaseListener> purchaseListeners
    	= new HashSet<PurchaseListener>(2);
    /**
     * Latest quote task, kept so a later getPremium or setCurrentPlan can cancel it.
     */
    private QueryServerPremiumTask m_queryTask;
    
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PBCPlanManager getInstance() {
    	if (m_manager == null)
    		m_manager = new PBCPlanManager();
    	return m_manager;
    }
    
    /**
     * Returns null while no category is chosen, the plan's full name when a plan is set, and
     * otherwise the category title plus " Plan", so a title X gives "X Plan".
     */
    public String getCurrentPlanName(Activity act) {
        if (_currentCategory == null)
            return null;
        else if (_currentPlan != null)
            return _currentPlan.getFullName();
        else
            return _currentCategory.getTitle(act) + " Plan";
    }
	
	/**
	 * Returns the live list, not a copy, so changes made by callers show here.
	 */
	public ArrayList<PBCPlanCategory> getCategories() {
		return _categories;
	}
	
	public void setProfile(PBCProfile profile) {
		_profile = profile;
	}
	
	/**
	 * Cancelling keeps a reply for the old plan from reaching listeners as a quote for the new
	 * one; the task also holds its own plan reference, so its reply can only fill the old plan.
	 */
	public void setCurrentPlan(PBCPlan plan) {
		_currentPlan = plan;
        if (m_queryTask != null) m_queryTask.cancel(true);
	}
	
	public void selectPlanCategory(PBCPlanCategory category) {
		_currentCategory = category;
	}

    /**
     * personType indexes the list built by loadConstraints, so 3 gives the Child limits;
     * initialize must have run, and a type outside 0 to 3 throws IndexOutOfBoundsException.
     */
    public PBCPersonConstraint getPersonConstraint(int personType) {
        return _personConstriants.get(personType);
    }
	
	/**
	 * Clears the plan first, which also cancels a running quote, then reads the first dict element
	 * of the asset, which holds both the PersonConstraints and PlanCategories keys.
	 */
	public void initialize(Context ctx) {
		setCurrentPlan(null);
		Document doc = XmlUtil.LoadFromAsset(ctx, "data/PlanData.plist");
		Element e = (Element)doc.getElementsByTagName("dict").item(0);
		loadConstraints( e );
		Element cats = (Element)XmlUtil.FindNodeByKey(e, "PlanCategories");
	
		// Only element children become categories, so text nodes between them are skipped; each
		// call builds a new list.
		NodeList nlist = cats.getChildNodes();
		_categories = new ArrayList<PBCPlanCategory>();
		for (int i=0; i < nlist.getLength(); i++) {
			Node n = nlist.item(i);
			if ( n.getNodeType() == Node.ELEMENT_NODE) {
				PBCPlanCategory cat = new PBCPlanCategory((Element) n);
				_categories.add(cat);
			}
		}
	}
	
    /**
     * The four add calls fix the index order that getPersonConstraint relies on; reordering them
     * changes which limits each person type gets.
     */
    private void loadConstraints(Element e) {
        _personConstriants = new ArrayList<PBCPersonConstraint>();
        
        Element econs = (Element)XmlUtil.FindNodeByKey(e, "PersonConstraints");
        addPersonConstriant( econs, "Applicant" );
        addPersonConstriant( econs, "Adult" );
        addPersonConstriant( econs, "Student" );
        addPersonConstriant( econs, "Child" );
    }
    
    /**
     * Reads keys such as Adult_minAge and Adult_maxAge from the constraints dict and appends them
     * as one constraint.
     */
    private void addPersonConstriant(Element e, String sType) {
        int max = XmlUtil.FindIntNodeByKey(e, sType + "_maxAge");
        int min = XmlUtil.FindIntNodeByKey(e, sType + "_minAge");
        _personConstriants.add( new PBCPersonConstraint( min, max ) );
    }
    
	/**
	 * Gives a fresh profile and clears category and plan; categories, constraints, listeners and
	 * any running quote task are left as they are.
	 */
	public void startOver() {
		_profile = new PBCProfile();
		_currentCategory = null;
		_currentPlan = null;
	}
	
	/**
	 * Builds the quote request from the current profile and plan and starts a
	 * QueryServerPremiumTask, whose result arrives later through quoteUpdated. It needs
	 * _currentPlan set and a profile with trip info and a main applicant. Fields with no user
	 * choice get fixed defaults of "" or "0", which the discount and benefit blocks then
	 * overwrite.
	 */
	public void getPremium() {
		// Dates go out as eight digits, year then month then day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CANADA);
		
		JSONObject premiumDetails = new JSONObject();
		try {
			premiumDetails.put(JSON_QUERY_UNIQUE_DEVICE_ID, this._installationId);
			premiumDetails.put(JSON_QUERY_SELECTED_PLAN, _currentPlan._ID);
			// The quote carries an empty contract id; purchasePlan makes a new one for each
			// purchase.
			premiumDetails.put(JSON_QUERY_CLIENT_CONTRACT_ID, "");
			premiumDetails.put(JSON_QUERY_START_DATE, dateFormat.format(_profile._tripInfos.getEffectiveDate()));
			premiumDetails.put(JSON_QUERY_BIRTH_DATE, dateFormat.format(_profile.getMainApplicant()._dob));
			
			JSONArray dependents = new JSONArray();
			
			// Every person other than the main applicant is sent as a dependent with its own type;
			// gender goes as "1" for male and "2" otherwise.
			for (PBCPerson applicant : _profile._applicants) {
				// type 0 is the main applicant
				if (applicant._type != PBCPerson.PBCPersonType_MAIN) {
					JSONObject dependentObject = new JSONObject();
					dependentObject.put(JSON_QUERY_DEPENDENT_BIRTH_DATE, dateFormat.format(applicant._dob));
					dependentObject.put(JSON_QUERY_DEPENDENT_FIRST_NAME, applicant._firstName);
					dependentObject.put(JSON_QUERY_DEPENDENT_LAST_NAME, applicant._lastName);
					dependentObject.put(JSON_QUERY_DEPENDENT_GENDER, (applicant._bMale) ? "1" : "2");
					dependentObject.put(JSON_QUERY_DEPENDENT_TYPE, applicant._type);
					dependents.put(dependentObject);
				}
			}
			
			// Send dependent list
			premiumDetails.put(JSON_QUERY_DEPENDENT_DETAILS, dependents);
			
			// Discount info
			premiumDetails.put(JSON_QUERY_PBC_MEMBER_ID, "");
			premiumDetails.put(JSON_QUERY_PBC_GROUP, "");
			premiumDetails.put(JSON_QUERY_PBC_DISCOUNT_CODE, "");
            // Defaults for the benefit flags and amounts; the benefit loop below sets them from
            // the selected benefits.
            premiumDetails.put(JSON_QUERY_HOSPITAL_AND_MEDICAL, "0");
            premiumDetails.put(JSON_QUERY_EMERGENCY_RETURN, "0");
            premiumDetails.put(JSON_QUERY_TRIP_LENGTH, "0");
            premiumDetails.put(JSON_QUERY_TRIP_COST, "0");
			
			// Each discount field replaces its "" default only when non-null; an empty string is
			// sent as it is.
			PBCDiscountInfo discountInfo = _profile._discountInfos;
			if (discountInfo != null) {
				if (discountInfo._discountCode != null)
					premiumDetails.put(JSON_QUERY_PBC_DISCOUNT_CODE, discountInfo._discountCode);
				if (discountInfo._PBCMemberID != null)
					premiumDetails.put(JSON_QUERY_PBC_MEMBER_ID, discountInfo._PBCMemberID);
				if (discountInfo._PBCGroupID != null)
					premiumDetails.put(JSON_QUERY_PBC_GROUP, discountInfo._PBCGroupID);
			}
			
			// The trip's own end date; the trip-length block further down replaces it when a
			// length above zero is chosen.
			if (_profile._tripInfos._endDate != null) {
				premiumDetails.put(JSON_QUERY_END_DATE, dateFormat.format(_profile._tripInfos._endDate));
			}
			
			// Starts from the plan's extra codes for this profile, then adds one code per selected
			// benefit option.
			JSONArray benJSONArray = new JSONArray(_currentPlan.getAdditionalCodes(_profile));		
			for (PBCBenefit ben : _currentPlan.getSelectedBenefits(false)) {
				if (ben._ID == PBCBenefit.TYPE_EMERGENCY_RETURN)
					premiumDetails.put(JSON_QUERY_EMERGENCY_RETURN, "1");
				if (ben._ID == PBCBenefit.TYPE_HOSPITAL_MEDICAL)  // emergency medical
					premiumDetails.put(JSON_QUERY_HOSPITAL_AND_MEDICAL, "1");
				if (ben._ID == PBCBenefit.TYPE_TRIP_CANCELLATION)  // trip cost
					premiumDetails.put(JSON_QUERY_TRIP_COST, String.valueOf(ben._parameter));
				// The selected option text is sent as the trip length and later parsed with
				// Integer.valueOf, so it has to be integer text.
				if (ben._ID == PBCBenefit.TYPE_MAX_TRIP_DURATION && ben._selectedOption >= 0) // trip length
					premiumDetails.put(JSON_QUERY_TRIP_LENGTH, ben._options[ben._selectedOption]);
				
				// A benefit with no selected option or no code table adds no code, though its flag
				// settings above still apply; a negative code also adds nothing, so with _code
				// {12, -1} option 1 adds nothing while option 0 adds "12".
				if (ben._selectedOption < 0 || ben._code == null)
					continue;
				int code = ben._code[ben._selectedOption];
				if (code >= 0) {
					benJSONArray.put(String.valueOf(code));
				}	
			}
			premiumDetails.put(JSON_QUERY_OPTION_BENEFIT_LIST, benJSONArray);
            
            // The "0" default set earlier means this key is present here, so getString does not
            // throw.
            int tripLength = Integer.valueOf(premiumDetails.getString(JSON_QUERY_TRIP_LENGTH));
            if( tripLength > 0 ) {
                // The end date counts the start as day one: a 7-day trip starting on the 1st ends
                // on the 7th, and a length of 1 ends on the start day.
                Date startDate = _profile._tripInfos.getEffectiveDate();
                // Date's getYear counts from 1900 and getMonth from 0, matching
                // GregorianCalendar's month numbering; only year, month and day are copied, so the
                // time of day is dropped.
                GregorianCalendar cal = new GregorianCalendar(startDate.getYear()+1900, startDate.getMonth(), startDate.getDate());
                cal.add(GregorianCalendar.DATE, tripLength - 1); // subtract 1 because if I add 1 day to today I just want 2 days
                premiumDetails.put(JSON_QUERY_END_DATE, dateFormat.format(cal.getTime()));
            }
			
			// The task is kept so setCurrentPlan can cancel it. A second getPremium cancels the
			// earlier task, so an older answer can't overwrite a newer quote.
			if (m_queryTask != null) m_queryTask.cancel(true);
			m_queryTask = new QueryServerPremiumTask();
			// execute runs doInBackground on a worker thread and onPostExecute on the main thread.
			m_queryTask.execute(premiumDetails.toString());
			
			Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	    	Log.d(TAG, "Premium query = " + premiumDetails.toString());
	    	Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An added listener stays registered, and is notified of every quote, until
	 * removeQuoteListener is called with it.
	 */
	public void addQuoteListener(QuoteListener listener) {
		quoteListeners.add(listener);
	}
	
	public void removeQuoteListener(QuoteListener listener) {
		quoteListeners.remove(listener);
	}
	
	/**
	 * Passes _currentPlan as it is at delivery time, with error null on success.
	 */
	private void updateQuoteListeners(PBCError error) {
		for (QuoteListener listener : quoteListeners) {
			listener.quoteUpdated(_currentPlan, error);
		}
	}
	
	/**
	 * Builds the contract request from the profile, plan and payment info and starts a
	 * PurchasePlanTask, whose outcome arrives through purchaseUpdated. Unlike the quote, it sends
	 * the purchaser's name, addresses, phones, card details and a coverage type, and no benefit
	 * flags. Discount keys are left out when empty instead of being sent as "".
	 */
	public void purchasePlan(Activity act) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CANADA);
		
		// Card expiry goes as a two-digit month and two-digit year, so a March expiry gives "03"
		// for the month.
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.CANADA);
		SimpleDateFormat yearFormat = new SimpleDateFormat("yy", Locale.CANADA);
		
		JSONObject transactionDetails = new JSONObject();
		try {
            PBCPerson mainApplicant = _profile.getMainApplicant();
			transactionDetails.put(JSON_QUERY_UNIQUE_DEVICE_ID, this._installationId);
			transactionDetails.put(JSON_QUERY_SELECTED_PLAN, _currentPlan._ID);
			transactionDetails.put(JSON_QUERY_COVERAGE_TYPE, String.valueOf(_profile.getApplicantType()));
			// A new random id on each call, so each purchase attempt carries its own contract id.
			transactionDetails.put(JSON_QUERY_CLIENT_CONTRACT_ID, UUID.randomUUID().toString());
			transactionDetails.put(JSON_QUERY_START_DATE, dateFormat.format(_profile._tripInfos.getEffectiveDate()));
			
			JSONArray dependents = new JSONArray();
			for (PBCPerson applicant : _profile._applicants) {
				// type 0 is the main applicant
				if (applicant._type != PBCPerson.PBCPersonType_MAIN) {
					JSONObject dependentObject = new JSONObject();
					dependentObject.put(JSON_QUERY_DEPENDENT_BIRTH_DATE, dateFormat.format(applicant._dob));
					dependentObject.put(JSON_QUERY_DEPENDENT_FIRST_NAME, applicant._firstName);
					dependentObject.put(JSON_QUERY_DEPENDENT_LAST_NAME, applicant._lastName);
					dependentObject.put(JSON_QUERY_DEPENDENT_GENDER, (applicant._bMale) ? "1" : "2");
					dependentObject.put(JSON_QUERY_DEPENDENT_TYPE, applicant._type);
					dependents.put(dependentObject);
				}
			}
			
			// Send dependent list
			transactionDetails.put(JSON_QUERY_DEPENDENT_DETAILS, dependents);
			// End date defaults to "" so the key is always present, unlike in the quote.
			transactionDetails.put(JSON_QUERY_END_DATE, "");
			if (_profile._tripInfos._endDate != null) {
				transactionDetails.put(JSON_QUERY_END_DATE, dateFormat.format(_profile._tripInfos._endDate));
			}
            transactionDetails.put(JSON_QUERY_TRIP_COST, "0");
            transactionDetails.put(JSON_QUERY_DESTINATION, _profile._tripInfos._destination);
            
            transactionDetails.put(JSON_QUERY_FIRST_NAME, mainApplicant._firstName);
            transactionDetails.put(JSON_QUERY_LAST_NAME, mainApplicant._lastName);
            transactionDetails.put(JSON_QUERY_GENDER, (mainApplicant._bMale) ? "1" : "2");
            transactionDetails.put(JSON_QUERY_BIRTH_DATE, dateFormat.format(mainApplicant._dob));
            
            transactionDetails.put(JSON_QUERY_PURCHASER_ADDRESS_2, mainApplicant._contactInfo._street1);
            transactionDetails.put(JSON_QUERY_PURCHASER_CITY, mainApplicant._contactInfo._city);
            transactionDetails.put(JSON_QUERY_PURCHASER_PROVINCE, mainApplicant._contactInfo._province);
            transactionDetails.put(JSON_QUERY_PURCHASER_POSTAL, mainApplicant._contactInfo._postalCode);
            // Email and cell phone are sent only when non-empty; both fields must be non-null,
            // since length() is called on them.
            if (mainApplicant._contactInfo._email.length() > 0)
            	transactionDetails.put(JSON_QUERY_EMAIL, mainApplicant._contactInfo._email);
            if (mainApplicant._contactInfo._cellPhone.length() > 0)
            	transactionDetails.put(JSON_QUERY_CELL_PHONE, mainApplicant._contactInfo._cellPhone);
            transactionDetails.put(JSON_QUERY_HOME_PHONE, mainApplicant._contactInfo._homePhone);
        
            // Only visitor plans send a separate mailing address.
            if (_currentCategory.getType() == PBCPlanCategory.CategoryType_VISTOR) 
            {
            	transactionDetails.put(JSON_QUERY_MAIL_ADDRESS_2, mainApplicant._contactInfo._mailingStreet);
            	transactionDetails.put(JSON_QUERY_MAIL_CITY, mainApplicant._contactInfo._mailingCity);
            	transactionDetails.put(JSON_QUERY_MAIL_PROVINCE, mainApplicant._contactInfo._mailingProvince);
            	transactionDetails.put(JSON_QUERY_MAIL_POSTAL, mainApplicant._contactInfo._mailingPostalCode);
            	transactionDetails.put(JSON_QUERY_MAIL_COUNTRY, mainApplicant._contactInfo._mailingCountry);
            }
            
        	JSONObject paymentDetails = new JSONObject();
            // Payment type is the same fixed code for every purchase.
            paymentDetails.put(JSON_QUERY_PAYMENT_TYPE, "140");
            paymentDetails.put(JSON_QUERY_PAYMENT_CARD_EXPIRY_MONTH, monthFormat.format(_profile._paymentInfos._expiryDate));
            paymentDetails.put(JSON_QUERY_PAYMENT_CARD_EXPIRY_YEAR, yearFormat.format(_profile._paymentInfos._expiryDate));
            paymentDetails.put(JSON_QUERY_PAYMENT_CARD_TYPE, _profile._paymentInfos._type);
            paymentDetails.put(JSON_QUERY_PAYMENT_CARD_NUMBER, _profile._paymentInfos._number);
            transactionDetails.put(JSON_QUERY_PAYMENT_DETAILS, paymentDetails);
    			
            
			// Default trip length, needed by the parse below; the benefit loop replaces it when a
			// duration option is chosen.
			transactionDetails.put(JSON_QUERY_TRIP_LENGTH, "0");
			PBCDiscountInfo discountInfo = _profile._discountInfos;
			if (discountInfo != null) {
				if (discountInfo._discountCode != null && discountInfo._discountCode.length() > 0)
					transactionDetails.put(JSON_QUERY_PBC_DISCOUNT_CODE, discountInfo._discountCode);
				if (discountInfo._PBCMemberID != null && discountInfo._PBCMemberID.length() > 0)
					transactionDetails.put(JSON_QUERY_PBC_MEMBER_ID, discountInfo._PBCMemberID);
				if (discountInfo._PBCGroupID != null && discountInfo._PBCGroupID.length() > 0)
					transactionDetails.put(JSON_QUERY_PBC_GROUP, discountInfo._PBCGroupID);
			}
			
			JSONArray benJSONArray = new JSONArray(_currentPlan.getAdditionalCodes(_profile));
			// Same code collection as in getPremium; here only trip cost and trip length are read
			// from the benefits.
			for (PBCBenefit ben : _currentPlan.getSelectedBenefits(false)) {
				if (ben._ID == PBCBenefit.TYPE_TRIP_CANCELLATION)  // trip cost
					transactionDetails.put(JSON_QUERY_TRIP_COST, String.valueOf(ben._parameter));
				if (ben._ID == PBCBenefit.TYPE_MAX_TRIP_DURATION && ben._selectedOption >= 0)  // trip length
					transactionDetails.put(JSON_QUERY_TRIP_LENGTH, ben._options[ben._selectedOption]);
				
				if (ben._selectedOption < 0 || ben._code == null)
					continue;
				int code = ben._code[ben._selectedOption];
				if (code >= 0) {
					benJSONArray.put(String.valueOf(code));
				}	
			}
			transactionDetails.put(JSON_QUERY_OPTION_BENEFIT_LIST, benJSONArray);
			
            int tripLength = Integer.valueOf(transactionDetails.getString(JSON_QUERY_TRIP_LENGTH));
            if( tripLength > 0 ) {
                Date startDate = _profile._tripInfos.getEffectiveDate();
                GregorianCalendar cal = new GregorianCalendar(startDate.getYear()+1900, startDate.getMonth(), startDate.getDate());
                cal.add(GregorianCalendar.DATE, tripLength - 1); // subtract 1 because if I add 1 day to today I just want 2 days
                transactionDetails.put(JSON_QUERY_END_DATE, dateFormat.format(cal.getTime()));
            }
    			
            // Card details are kept out of the log
            JSONObject loggedDetails = new JSONObject(transactionDetails.toString());
            loggedDetails.remove(JSON_QUERY_PAYMENT_DETAILS);
	    	Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	    	Log.d(TAG, "Purchase string = " + loggedDetails.toString());
	    	Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	    	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The activity goes to the task so the certificate can be saved with it.
		new PurchasePlanTask(act).execute(transactionDetails.toString());
	}
	
	public void addPurchaseListener(PurchaseListener listener) {
		purchaseListeners.add(listener);
	}
	
	public void removePurchaseListener(PurchaseListener listener) {
		purchaseListeners.remove(listener);
	}
	
	/**
	 * filename is null unless a certificate was saved; certificateError is true only when the
	 * reply lacked ContractNumber.
	 */
	private void updatePurchaseListeners(String filename, PBCError error, boolean certificateError) {
		for (PurchaseListener listener : purchaseListeners) {
			listener.purchaseUpdated(filename, error, certificateError);
		}
	}
	
	/**
	 * Receives quote results on the main thread; error is null when the plan's quote fields were
	 * filled.
	 */
	public interface QuoteListener {
		public void quoteUpdated(PBCPlan plan, PBCError error);
	}
	
	/**
	 * error and certificateError tell which of the failure cases in PurchasePlanTask occurred.
	 */
	public interface PurchaseListener {
		/**
		 * Called when response from server has arrived
		 * @param filename : local certificate.
		 * 	null if unsuccessful
		 */
		public void purchaseUpdated(String filename, PBCError error, boolean certificateError);
	}
	
	/**
	 * Posts the quote JSON off the main thread. A null result means the quote fields on the plan
	 * the request was built from were filled, unless the task was cancelled.
	 */
	private class QueryServerPremiumTask extends AsyncTask<String, Void, PBCError>{

		// The plan the request was built from, so its answer goes to no other plan.
		private final PBCPlan m_plan = _currentPlan;

		/**
		 * Posts the JSON as UTF-8 text to the quote path; a reply with Error true, a status of 300
		 * or above (BasicResponseHandler throws for those), a network failure or a missing key all
		 * give the same quote error.
		 */
		@Override
		protected PBCError doInBackground(String... params) {
			
			PBCError err = null;
			String premiumRequestJSON = params[0];
			// The server base is looked up on each request, so a changed travelkit.server property
			// applies to later requests.
			URI url = URI.create(serverUri(SERVER_CALCULATE_PREMIUM_URI));
			HttpPost request = new HttpPost(url);
			request.addHeader(new BasicHeader("Content-Type", "text/json"));
			request.addHeader(new BasicHeader("Referer", serverUri(SERVER_CALCULATE_PREMIUM_URI)));
			
			try {
				request.setEntity(new StringEntity(premiumRequestJSON, "UTF-8"));
		    	Log.d(TAG, request.toString());
		    	
		        HttpClient currentConnection = new DefaultHttpClient();
		        ResponseHandler<String> rh = new BasicResponseHandler();
		        String response = currentConnection.execute(request, rh);
		        
		    	Log.d(TAG, "=================================================");
		    	Log.d(TAG, "Premium Response received = " + response.toString());
		    	Log.d(TAG, "=================================================");
		    	JSONObject json = new JSONObject(response);
		    	// Error is read first; if it is missing, getBoolean throws and the catch below
		    	// reports the error.
		    	if (json.getBoolean(JSON_RESP_ERROR_KEY)) {
		    		Log.d(TAG, "JSON GetPremium error; " + json.getString(JSON_RESP_ERROR_MESSAGE_KEY));
		    		err = new PBCError(R.string.str_btn_get_quote,
							R.string.str_error_msg_calculating_premium);
		    		
		    	} else if (m_plan != null && !isCancelled()) {
		    		// The four quote values are stored as the server's strings without parsing; a
		    		// missing key throws JSONException, and fields read before it stay set.
		    		m_plan._quoteTotal = json.getString(JSON_RESP_TOTAL_KEY);
		    		m_plan._quotePremium = json.getString(JSON_RESP_PREMIUM_KEY);
		    		m_plan._quoteDiscount = json.getString(JSON_RESP_DISCOUNT_AMOUNT_KEY);
		    		m_plan._quoteDiscountPercent = json.getString(JSON_RESP_DISCOUNT_PERCENTAGE_KEY);
		    	}
		        
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				err = new PBCError(R.string.str_btn_get_quote,
						R.string.str_error_msg_calculating_premium);
			} catch (IOException e) {
				err = new PBCError(R.string.str_btn_get_quote,
						R.string.str_error_msg_calculating_premium);
				e.printStackTrace();
			} catch (JSONException e) {
				err = new PBCError(R.string.str_btn_get_quote,
						R.string.str_error_msg_calculating_premium);
				e.printStackTrace();
			}
			return err;
		}
		
		/**
		 * AsyncTask skips this for a cancelled task, so a cancelled quote notifies nobody.
		 */
		@Override
		protected void onPostExecute(PBCError error) {
			updateQuoteListeners(error);	
		}
	}
	
	/**
	 * Posts the contract request and, on success, saves the certificate built from the reply;
	 * results wait in fields until onPostExecute hands them to listeners on the main thread.
	 */
	private class PurchasePlanTask extends AsyncTask<String, Void, PBCError> {

		/**
		 * Stays null unless the certificate was saved.
		 */
		protected String m_filename;
		protected boolean m_certificateError = false;
		/**
		 * Activity passed to Certificate.save; the task holds it until it finishes.
		 */
		protected Activity m_act;
		
		public PurchasePlanTask(Activity act) {
			m_act = act;
		}
		
		/**
		 * Posts to the contract path the same way the quote task does; any reply status of 300 or
		 * above surfaces as a ClientProtocolException.
		 */
		@Override
		protected PBCError doInBackground(String... params) {
			PBCError err = null;
			String transactionStringJSON = params[0];
			URI url = URI.create(serverUri(SERVER_PURCHASE_URI));
			HttpPost request = new HttpPost(url);
			request.addHeader(new BasicHeader("Content-Type", "text/json"));
			request.addHeader(new BasicHeader("Referer", serverUri(SERVER_PURCHASE_URI)));
			
			try {
				request.setEntity(new StringEntity(transactionStringJSON, "UTF-8"));
		        HttpClient currentConnection = new DefaultHttpClient();
		        ResponseHandler<String> rh = new BasicResponseHandler();
		        String response = currentConnection.execute(request, rh);
		        
		    	Log.d(TAG, "=================================================");
		    	Log.d(TAG, "Purchase Response received = " + response.toString());
		    	Log.d(TAG, "=================================================");
		    	JSONObject json = new JSONObject(response);
		    	// Only a reply with ContractNumber is looked at further; without it the purchase
		    	// is reported as a certificate error with a let-us-know message.
		    	if (json.has("ContractNumber")) { // no certificate if error
			    	if (json.getBoolean(JSON_RESP_ERROR_KEY)) {
                        // PaymentError is optional; when true the card-declined message is used,
                        // otherwise the general policy error.
                        if( json.has("PaymentError") && json.getBoolean("PaymentError") ) {
                            Log.d(TAG, "JSON Card error");
                            err = new PBCError(R.string.str_error_title_card_declined,
                                    R.string.str_error_msg_card_declined);
                        } else {
                            Log.d(TAG, "JSON Policy error; " + json.getString(JSON_RESP_ERROR_MESSAGE_KEY));
                            err = new PBCError(R.string.str_error_title_purchasing_policy,
                                    R.string.str_error_msg_purchasing_policy);
                        }
		    		
			    	} else {
	                    // The whole reply text goes to Certificate, and the name save returns
	                    // becomes the filename passed to listeners.
	                    Certificate cert = new Certificate(response);
	                    m_filename = cert.save(m_act);	
			    	}
		    	} else {
		    		Log.d(TAG, "No certificate");
		    		m_certificateError = true;
		    		err = new PBCError(R.string.str_error_title_error_occurred, R.string.str_error_let_us_know);
		    	}
			} catch (ClientProtocolException e) {
				err = new PBCError(R.string.str_error_title_purchasing_policy,
						R.string.str_error_msg_purchasing_policy);
				e.printStackTrace();
			} catch (IOException e) {
				err = new PBCError(R.string.str_error_title_purchasing_policy,
						R.string.str_error_msg_purchasing_policy);
				e.printStackTrace();
			} catch (JSONException e) {
				err = new PBCError(R.string.str_error_title_purchasing_policy,
						R.string.str_error_msg_purchasing_policy);
				e.printStackTrace();
			}
			return err;
		}
		
		/**
		 * Runs on the main thread with the fields doInBackground set.
		 */
		@Override
		protected void onPostExecute(PBCError error) {
			updatePurchaseListeners(m_filename, error, m_certificateError);
		}
		
	}
}
