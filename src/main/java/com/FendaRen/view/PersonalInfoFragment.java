/*
 * Collects the main applicant's address, phone numbers and email as one step of the plan purchase
 * flow. The fields are prefilled from the applicant held in the PBCPlanManager profile. For the
 * visitor category an extra mailing-address block is shown and saved. The continue button runs
 * verifyInput, which shows at most one alert, then saveInput, then moves to STEP_BUY_PLAN.
 * saveInput writes the values into the applicant's contact info and into app preferences.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCContactInfo;
import com.FendaRen.data.PBCPerson;
import com.FendaRen.data.PBCPlanCategory;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;

@HomeNav
public class PersonalInfoFragment extends BaseFragment implements Titled{
	private TextView m_firstNameView;
	private TextView m_lastNameView;
	private EditText m_streetAddressView;
	private EditText m_cityView;
	private EditText m_postalCodeView;
	private Spinner m_provinceSpinnerView;
	private EditText m_homePhoneView;
	private EditText m_cellPhoneView;
	private EditText m_emailView;

	/**
	 * Set once in onCreateView. It gates both showing and saving the mailing fields, and the
	 * m_etMailing fields stay null when it is false.
	 */
	private boolean m_bVisitor;
	private EditText m_etMailingStreet;
	private EditText m_etMailingCity;
	private EditText m_etMailingProvince;
	private EditText m_etMailingCountry;
	private EditText m_etMailingPostalCode;
	
	FendaRenApp	m_app;

	/**
	 * First applicant of main type in the profile. If there is none, nothing is prefilled and
	 * saveInput stores nothing.
	 */
	private PBCPerson	m_applicant;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// After an app restart the fragment goes back home and returns no view, so nothing below
		// runs.
		if(((FendaRenApp)getActivity().getApplicationContext()).appRestarted(savedInstanceState)) {
			backHome();
			return null;
		}
				
	    View curView = ViewInit(inflater, R.layout.personal_info, container, STEP_PERSONAL_INFO);
	
	    m_app = (FendaRenApp)getActivity().getApplicationContext();
	    
		// Visitor status comes from the current plan category's type and decides whether the
		// mailing block appears.
		m_bVisitor = (PBCPlanManager.getInstance()._currentCategory.getType() == PBCPlanCategory.CategoryType_VISTOR);
		
		if(m_bVisitor) {
		    curView.findViewById(R.id.ll_mailing_address).setVisibility(View.VISIBLE);
		    ((TextView) curView.findViewById(R.id.tv_my_address)).setText(R.string.str_applicant_address_in_canada);
		    
			m_etMailingStreet = (EditText)curView.findViewById(R.id.et_mailing_street_address);
			m_etMailingCity = (EditText)curView.findViewById(R.id.et_mailing_city);
			m_etMailingProvince = (EditText)curView.findViewById(R.id.et_mailing_province);
			m_etMailingCountry = (EditText)curView.findViewById(R.id.et_mailing_country);
			m_etMailingPostalCode = (EditText)curView.findViewById(R.id.et_mailing_postal_code);
		}
		
		View v = curView.findViewById(R.id.btn_continue);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Order matters: values are saved only after every check passes, and the step
				// changes only after saving.
				if(verifyInput()) {
					saveInput();
					gotoStep(STEP_BUY_PLAN);
				}
			}
		});
		
        ArrayList<PBCPerson> applicantArray = PBCPlanManager.getInstance()._profile._applicants;
        // The loop stops at the first main-type applicant, so any later ones are ignored.
        for(PBCPerson applicant: applicantArray) {
            if(applicant._type == PBCPerson.PBCPersonType_MAIN) {
                m_applicant = applicant;
                break;
            }
        }
        
        m_firstNameView = (TextView) curView.findViewById(R.id.tv_applicant_first_name);
        m_lastNameView = (TextView) curView.findViewById(R.id.tv_applicant_last_name);
        m_streetAddressView = (EditText) curView.findViewById(R.id.et_applicant_street_address);
        m_cityView = (EditText) curView.findViewById(R.id.et_applicant_city);
        m_provinceSpinnerView = setupProvinceSpinner(curView);
        m_postalCodeView = (EditText) curView.findViewById(R.id.et_applicant_postal_code);
        m_homePhoneView = (EditText) curView.findViewById(R.id.et_applicant_home_phone);
        m_cellPhoneView = (EditText) curView.findViewById(R.id.et_applicant_cell_phone);
        m_emailView = (EditText) curView.findViewById(R.id.et_applicant_email);
		
		if(m_applicant != null) {
		    if(m_applicant._firstName != null) {
		        m_firstNameView.setText(m_applicant._firstName);
		    }
		    
            if(m_applicant._lastName != null) {
                m_lastNameView.setText(m_applicant._lastName);
            }
            
            PBCContactInfo contactInfo = m_applicant._contactInfo;
			if(contactInfo != null) {
			    if(contactInfo._street1 != null) {
			        m_streetAddressView.setText(contactInfo._street1);
			    }
			    
		        if(contactInfo._city != null) {
		            m_cityView.setText(contactInfo._city);
		        }
		        
                if(contactInfo._province != null) {
                    // getPosition returns -1 when the saved province text is not in the adapter.
                    // The spinner then keeps its initial selection instead of failing.
                    ArrayAdapter adapter = (ArrayAdapter)m_provinceSpinnerView.getAdapter();
                    int position = adapter.getPosition(contactInfo._province);
                    if(position >= 0) {
                        m_provinceSpinnerView.setSelection(position);
                    }
                }
                
                if(contactInfo._postalCode != null) {
                    m_postalCodeView.setText(contactInfo._postalCode);
                }
                
                if(contactInfo._homePhone != null) {
                    m_homePhoneView.setText(contactInfo._homePhone);
                }
                
                if(contactInfo._cellPhone != null) {
                    m_cellPhoneView.setText(contactInfo._cellPhone);
                }
                
                if(contactInfo._email != null) {
                    m_emailView.setText(contactInfo._email);
                }
            }
		}
		
		// On wider screens the province row is laid out horizontally.
		if(!isPhone()) {
			// change orientation for bigger width
			LinearLayout provinceLayout = (LinearLayout)curView.findViewById(R.id.province_layout);
			provinceLayout.setOrientation(LinearLayout.HORIZONTAL);
		}

		Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		t.setScreenName(getString(R.string.str_title_personal_info));
		t.send(new HitBuilders.AppViewBuilder().build());
		return curView;
	}
	
	/**
	 * The spinner is filled from R.array.provinces_array with a placeholder. verifyInput rejects
	 * any selected item whose text is empty.
	 */
	private Spinner setupProvinceSpinner(View root){
		return Util.PopulateSpinnerWithPlaceholder(getActivity(),
		            root, R.id.dropdown_province, R.layout.spinner_item,
		            R.array.provinces_array, R.id.label_choose_province);
	}

	/**
	 * Returns false and shows the alert for resId when the field has no text. Content is not
	 * checked here.
	 */
	private boolean verfityEditText(EditText et, int resId) {
		boolean ret = true;
		
		if(et.getText().length() == 0) {
			Util.Alert(getActivity(), resId, -1);
			ret = false;
		}
		return ret;

	}

	/**
	 * Passes when at least one of the two phone fields has text. For example, an empty home field
	 * with a filled cell field passes, and the format is checked later in verifyInput.
	 */
	private boolean verifyPhoneNumbers(EditText home, EditText cell, int resId) {
		boolean ret = true;
		
		if(home.getText().length() == 0 && cell.getText().length() == 0) {
			Util.Alert(getActivity(), resId, -1);
			ret = false;
		}
		return ret;

	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so the user sees one alert at a
	 * time. The order is street, city, province, postal code, at least one phone, home phone
	 * format, cell phone format, email presence and email format. Mailing fields are not checked.
	 */
	private boolean verifyInput(){
		boolean ret = true;
		if(!verfityEditText(m_streetAddressView, R.string.str_message_streetaddress))
			ret = false;
		else if(!verfityEditText(m_cityView, R.string.str_message_city))
			ret = false;
		else if(((String)m_provinceSpinnerView.getSelectedItem()).length() == 0) {
			Util.Alert(getActivity(), R.string.str_message_province, -1);
			ret = false;
		} else if(!Util.isValidPostalCode(m_postalCodeView.getText())) {
			Util.Alert(getActivity(), R.string.str_message_postal_code, -1);
			ret = false;
		} else if(!verifyPhoneNumbers(m_homePhoneView, m_cellPhoneView, R.string.str_message_phone)) {
			ret = false;
		} else {
			String homePhone = m_homePhoneView.getText().toString();
			String cellPhone = m_cellPhoneView.getText().toString();
			
			PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
			Phonenumber.PhoneNumber homePhoneNumber = null;
			Phonenumber.PhoneNumber cellPhoneNumber = null;
			// Numbers are parsed with "CA" as the default region, so a number written without a
			// country code is read as Canadian. A parse failure leaves the result null.
			try {
				homePhoneNumber = phoneNumberUtil.parse(homePhone, "CA");
			} catch (NumberParseException e) {
			}
			try {
				cellPhoneNumber = phoneNumberUtil.parse(cellPhone, "CA");
			} catch (NumberParseException e) {
			}
			// An empty field skips its format check whatever parse produced. For example, with
			// home empty and cell filled, only the cell number must parse and be valid.
			if(!homePhone.isEmpty() && (homePhoneNumber == null || !phoneNumberUtil.isValidNumber(homePhoneNumber))) {
				Util.Alert(getActivity(), R.string.str_message_invalid_home_phone, -1);
				ret = false;
			} else if(!cellPhone.isEmpty() && (cellPhoneNumber == null || !phoneNumberUtil.isValidNumber(cellPhoneNumber))) {
				Util.Alert(getActivity(), R.string.str_message_invalid_cell_phone, -1);
				ret = false;
			} else if(!verfityEditText(m_emailView, R.string.str_message_email)) {
				ret = false;
			} else if(!Util.isValidEmail(m_emailView.getText())) {
				Util.Alert(getActivity(), R.string.str_message_invalid_email, -1);
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Called only after verifyInput succeeds, so the province selection and required fields are
	 * non-empty here.
	 */
	private void saveInput(){
	    if(m_applicant != null) {
	        PBCContactInfo contactInfo = m_applicant._contactInfo;
	        // A missing contact info gets a new object, which is attached to the applicant below.
	        if(contactInfo == null)
	            contactInfo = new PBCContactInfo();
	        
            contactInfo._street1 = m_streetAddressView.getText().toString();
            contactInfo._city = m_cityView.getText().toString();
            
            contactInfo._province = ((String)m_provinceSpinnerView.getSelectedItem()).toString();
            contactInfo._postalCode = m_postalCodeView.getText().toString();
            contactInfo._homePhone = m_homePhoneView.getText().toString();
            contactInfo._cellPhone = m_cellPhoneView.getText().toString();
            contactInfo._email = m_emailView.getText().toString();
            
            // Mailing values are read only for visitors, since those EditTexts are not looked up
            // otherwise.
            if(m_bVisitor) {
            	contactInfo._mailingStreet = m_etMailingStreet.getText().toString();
            	contactInfo._mailingCity = m_etMailingCity.getText().toString();
            	contactInfo._mailingProvince = m_etMailingProvince.getText().toString();
            	contactInfo._mailingPostalCode = m_etMailingPostalCode.getText().toString();
            	contactInfo._mailingCountry = m_etMailingCountry.getText().toString();
            }

            m_applicant._contactInfo = contactInfo;
            
            // The same values are also stored in app preferences under fixed keys; names and the
            // mailing address are not stored there.
            m_app.PreferencePutString("StreetKey", m_streetAddressView.getText().toString());
            m_app.PreferencePutString("CityKey", m_cityView.getText().toString());
            m_app.PreferencePutString("ProvinceKey", m_provinceSpinnerView.getSelectedItem().toString());
            m_app.PreferencePutString("PostalCodeKey", m_postalCodeView.getText().toString());
            m_app.PreferencePutString("HomePhoneKey", m_homePhoneView.getText().toString());
            m_app.PreferencePutString("CellPhoneKey", m_cellPhoneView.getText().toString());
            m_app.PreferencePutString("EmailKey", m_emailView.getText().toString());
        }
	}

	@Override
	public int getTitle() {
		return R.string.str_title_enter_personal_info;
	}
}
