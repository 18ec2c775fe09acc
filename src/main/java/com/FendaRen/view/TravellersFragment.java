/*
 * Collects the list of travellers for a plan quote, starting with a main applicant whose name,
 * gender, birth date and contact details come from stored app preferences. The list m_travellers
 * is created in onCreateView, handed to the plan manager's profile, and cleared from it again in
 * onDestroy, so the profile reads the same list the screen edits. Add buttons and row taps open
 * one form dialog (showApplicantDlg). Its Save button runs saveApplicant, which validates the
 * fields, writes into the list, and rebuilds every row through updateApplicantsView. Continue
 * checks the stored main applicant, then moves to discounts or package selection.
 */
package com.FendaRen.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCContactInfo;
import com.FendaRen.data.PBCError;
import com.FendaRen.data.PBCPerson;
import com.FendaRen.data.PBCPersonConstraint;
import com.FendaRen.data.PBCPlanCategory;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.Popup;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@HomeNav
public class TravellersFragment extends BaseFragment implements DialogInterface.OnDismissListener, Titled {
    /**
     * Limits enforced by updateButtons: once one adult is listed the add-adult button is hidden,
     * and once six student, child or handicapped dependents are listed the add-dependent button is
     * hidden.
     */
    private static final int MAX_ADULT_TRAVELLERS = 1;
    private static final int MAX_DEPENDENT_TRAVELLERS = 6;
    /**
     * Type of the traveller the form dialog is creating or editing; saveApplicant stamps it on the
     * saved person and validateDOB picks its constraint by it.
     */
    private int				 m_travellerType;
    /**
     * Birth date chosen in the open form; it is seeded from the edited person or cleared for a new
     * one, and saveApplicant refuses to save while it is null.
     */
    private Date			 m_tmpDate;
    /**
     * The same list object is registered with the profile, so changes made here show up there
     * without copying.
     */
    public ArrayList<PBCPerson> 		m_travellers;
    private AlertDialog 	 m_popup;
    /**
     * Toggled by the edit button; while true, each rebuilt row shows its delete icon.
     */
    private boolean			 m_bEditMode;
    private View 			 m_btnAddAdult;
    private View			 m_btnAddDependent;
    /**
     * Position in m_travellers being edited by the open form, or -1 when the form adds a new
     * traveller.
     */
    private int 			 m_travellerIndex;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View curView = null;
		// After a process restart the session state this screen relies on is not there, so it
		// returns home and inflates nothing.
		if (((FendaRenApp)getActivity().getApplicationContext()).appRestarted(savedInstanceState))
		{
			backHome();
			return null;
		}
	    curView = ViewInit(inflater, R.layout.travellers, container, STEP_ADD_TRAVELLER);
	    m_btnAddAdult = curView.findViewById(R.id.btn_add_adult);
	    m_btnAddDependent = curView.findViewById(R.id.btn_add_applicant);
	    // A fresh list is built on every view creation and registered with the profile before
	    // anything is added.
	    m_travellers = new ArrayList<PBCPerson>();
	    PBCPlanManager.getInstance()._profile.setApplicants(m_travellers);
	    m_travellerType = PBCPerson.PBCPersonType_MAIN;
	    m_travellerIndex = -1;
	    
	    m_btnAddDependent.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                popupTravellerType();
            }
        });
	    
	    // Each tap flips edit mode, relabels the button Done/Edit and rebuilds the rows so delete
	    // icons appear or vanish.
	    View v = curView.findViewById(R.id.btn_edit_applicant);
	    v.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                m_bEditMode = !m_bEditMode;
                ((Button)v).setText(m_bEditMode ? R.string.str_btn_done : R.string.str_btn_edit);
                updateApplicantsView();
            }
        });
	    
	    m_btnAddAdult.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                m_travellerType = PBCPerson.PBCPersonType_ADULT;
                showApplicantDlg(-1);
            }
        });
	    
	    Button btnContinue = (Button) curView.findViewById(R.id.btn_continue);
	    btnContinue.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Validation reads the main applicant back from preferences rather than from
	        	// m_travellers; saveApplicant persists it when row 0 is saved.
	        	PBCPerson applicant = loadApplicantFromProfile();
	        	if(!isValidApplicant(applicant)) {
	        		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
	        		alertBuilder.setMessage(R.string.str_traveller_missing_description);
	    			alertBuilder.setPositiveButton(R.string.str_ok, null);
	    			Dialog dialog = alertBuilder.show();
	    			dialog.setCanceledOnTouchOutside(true);
	        	}else if(m_travellers.size() > 1 && isUnder19(applicant)) {
	        		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
	        		alertBuilder.setMessage(R.string.str_traveller_under_nineteen_description);
	    			alertBuilder.setPositiveButton(R.string.str_ok, null);
	    			alertBuilder.show();
	        	}else if(isPhone() && !PBCPlanManager.getInstance()._currentCategory._type.equalsIgnoreCase("VISITOR")) {
	        		((MainActivity)getActivity()).setCurrentFragment(new DiscountsFragment());
	        	}else {
	        		gotoStep(STEP_SELECT_PACKAGE);
	        	}
	        }
	      });
	    
	    // The main applicant always goes in at index 0, prefilled from preferences; empty fields
	    // show as grey placeholders in its row.
	    PBCPerson profilePerson = loadApplicantFromProfile();
	    m_travellers.add(profilePerson); 
	    updateApplicantsView();
	    
	    Popup.setupInformationalPopup((MainActivity) getActivity(), curView.findViewById(R.id.btn_info_adult), "Adult.html");
	    Popup.setupInformationalPopup((MainActivity) getActivity(), curView.findViewById(R.id.btn_info_dependent), "Dependent.html");
	    
	    Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
	    t.setScreenName(getString(R.string.str_travellers));
	    t.send(new HitBuilders.AppViewBuilder().build());
	    return curView;
	}

	/**
	 * Moves the current moment back 19 years in the YEAR field and reports under 19 when the birth
	 * date is later than that. A birth date one day after that moment counts as under 19, and one
	 * exactly at it does not. Requires _dob to be non-null, which Continue ensures by calling
	 * isValidApplicant first.
	 */
	private boolean isUnder19(PBCPerson applicant) {
		Calendar nineteenYearsAgo = Calendar.getInstance();
		nineteenYearsAgo.roll(Calendar.YEAR, -19);
		return applicant._dob.after(nineteenYearsAgo.getTime());
	}
    
    @Override
    public void onDestroy() {
      // The profile may already be gone, so the list is only detached when it still exists.
      if(PBCPlanManager.getInstance()._profile != null)
    	PBCPlanManager.getInstance()._profile.setApplicants(null);
      super.onDestroy();
    }
	
    private boolean canAddAdult()
    {
    	return countTravellersOfType(PBCPerson.PBCPersonType_ADULT) < MAX_ADULT_TRAVELLERS;
    }
    
    // student (2), child (3) and handicapped (4) dependents
    private boolean canAddDependent()
    {
    	// Adults and the main applicant do not count toward the dependent limit.
    	return (countTravellersOfType(PBCPerson.PBCPersonType_CHILD) + countTravellersOfType(PBCPerson.PBCPersonType_STUDENT)
    			+ countTravellersOfType(PBCPerson.PBCPersonType_HANDICAPPED)) < MAX_DEPENDENT_TRAVELLERS;
    }
    
    /**
     * Linear scan of m_travellers comparing each person's _type with the given value; returns 0 on
     * an empty list.
     */
    private int countTravellersOfType(int pbcPersonType)
    {
    	int count = 0;
    	for(int i = 0; i < m_travellers.size(); i++){
    		if(m_travellers.get(i)._type == pbcPersonType)
    			count++;
    	}
    	return count;
    }
    
    private void updateButtons()
    {
    	m_btnAddAdult.setVisibility(canAddAdult() ? View.VISIBLE : View.GONE);
    	m_btnAddDependent.setVisibility(canAddDependent() ? View.VISIBLE : View.GONE);
    }
    
    private void popupTravellerType()
    {
    	// Shows the choose-dependent-type dialog; the handlers are attached after show() because
    	// the dialog's views can only be found once it is shown.
    	View view = getActivity().getLayoutInflater().inflate(R.layout.popup_traveller_type, null);

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setNegativeButton(R.string.str_cancel, null);
        
        m_popup = builder.show();
        m_popup.setCanceledOnTouchOutside(true);
        setupTypeHandler();
    }

    private void setupTypeHandler()
    {
    		// Tags 1, 2, 3 follow this array order, so student, child and handicapped map to types
    		// 2, 3 and 4.
    		int[] ids = new int[] { R.id.travller_type_student, R.id.travller_type_child, R.id.travller_type_handicapped };
    		for(int i = 0; i < ids.length; i++)
    		{
                View v = m_popup.findViewById(ids[i]);
                v.setTag( i + 1);
                v.setOnClickListener(new View.OnClickListener() {
                	public void onClick(View v) 
                	{
                		// The chooser closes first in both branches so the follow-up alert or form
                		// is the only dialog left.
                		m_popup.dismiss();
                		// tag + 1 is the traveller type; 4 is a handicapped dependent
                		if(((Integer)v.getTag()) + 1 == PBCPerson.PBCPersonType_HANDICAPPED) {
                			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch(which) {
										case DialogInterface.BUTTON_POSITIVE:
											// Only the positive button acts; it opens the contact
											// screen instead of adding a handicapped traveller.
											ContactUsFragment.popup((MainActivity)getActivity(), isPhone());
											break;
									}
								}
            					
            				};
                			Util.Alert(getActivity(), R.string.str_traveler_handicapped_message, R.string.str_title_handicap_dependent, true, listener);
                		}
                		else {
                			// Example: tapping child gives tag 2, so the form opens for type 3
                			// with index -1, meaning a new entry.
                			m_travellerType = (Integer)v.getTag() + 1;
                			showApplicantDlg(-1);
                		}
                	}
              });
            }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // If the traveller list is empty when a dialog this fragment listens to closes, the screen
        // is popped from the back stack.
        if (m_travellers.size() == 0) {
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();
        }
    }

    private void showApplicantDlg(int index)
    {
    	m_travellerIndex = index;
    	PBCPerson person = null;
    	// A non-negative index edits that row; -1 starts a blank form.
    	if (index >= 0) {
    		person = m_travellers.get(index);
    	}
    	// With no travellers yet, a new form is prefilled from the stored profile so the first
    	// save becomes the main applicant.
    	if (person == null && m_travellers.size() == 0) {
    		person = loadApplicantFromProfile();
    	}
    	
        // Indexed directly by m_travellerType, so the type must be within these four entries;
        // handicapped (4) never opens this form because setupTypeHandler diverts it to an alert.
        int [] titles = {
                R.string.str_applicant,
                R.string.str_applicant_adult,
                R.string.str_applicant_student,
                R.string.str_applicant_child
        };

        // When editing, the person's own type and birth date replace whatever the last add button
        // set.
        if (person != null) {
        	m_travellerType = person._type;
        	m_tmpDate = person._dob;
        } else {
        	m_tmpDate = null;
        }

         final AlertDialog dialog;
    	
    	View formView = getActivity().getLayoutInflater().inflate(R.layout.dialog_applicant, null);
 		TextView title = (TextView)formView.findViewById(R.id.title);
		title.setText(titles[m_travellerType]);

		final TextView birthdayView = (TextView)formView.findViewById(R.id.tv_birthday);
        if (person != null){
        	birthdayView.setTextColor(getResources().getColor(R.color.black));
        	birthdayView.setText(Util.GetStringByDate(person._dob));
        }
		
        View v = formView.findViewById(R.id.pick_birthday);
        v.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				setDatePicker(birthdayView);
			}
        });
        
        EditText editor = (EditText)formView.findViewById(R.id.applicant_last_name);
        if (person != null) {
        	editor.setText(person._lastName);
            ((EditText)formView.findViewById(R.id.applicant_first_name)).setText(person._firstName);
            
            RadioButton radio = (person._bMale ? 
            		(RadioButton)formView.findViewById(R.id.radio_male) : (RadioButton)formView.findViewById(R.id.radio_female));
            radio.setChecked(true);
        }
        
        // Done on the last-name field moves focus to the birthday row and hides the soft keyboard
        // instead of leaving the keyboard open.
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
              @Override
              public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
              {
                boolean handled = false;
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)
                {
                 	birthdayView.requestFocus();
                 	InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
              }
            });
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(formView);
        builder.setNegativeButton(R.string.str_cancel, null);
        // The Save button gets a null listener here and is re-wired after show(), so a failed
        // validation keeps the dialog open instead of the default auto-dismiss.
        builder.setPositiveButton(R.string.str_btn_save, null);
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveApplicant(dialog))
                    dialog.dismiss();
            }
            });
    }
    
    private PBCPerson loadApplicantFromProfile()
    {
    	PBCPerson person = new PBCPerson();
    	FendaRenApp app = (FendaRenApp)getActivity().getApplicationContext();

    	// Missing preferences fall back to empty names and male, which the row view renders as
    	// grey placeholders.
    	person._firstName = app.PreferenceGetString("FirstNameKey", "");
    	person._lastName = app.PreferenceGetString("LastNameKey", "");
    	person._bMale = app.PreferenceGetBoolean("GenderKey", true);
    	String sDate = app.PreferenceGetString("BirthdayKey", "");
    	person._dob = Util.SimpleStringToDate(sDate);
    	// Contact details are read from preferences only; nothing in this class edits or writes
    	// them.
    	person._contactInfo = loadContactInfoFromProfile();
    	return person;

    }
    
    private PBCContactInfo loadContactInfoFromProfile()
    {
    	FendaRenApp app = (FendaRenApp)getActivity().getApplicationContext();

    	PBCContactInfo contactInfo = new PBCContactInfo();

        contactInfo._street1 = app.PreferenceGetString("StreetKey", "");       
        contactInfo._city = app.PreferenceGetString("CityKey", "");
        contactInfo._province = app.PreferenceGetString("ProvinceKey", "");
        contactInfo._postalCode = app.PreferenceGetString("PostalCodeKey", "");
        contactInfo._homePhone = app.PreferenceGetString("HomePhoneKey", "");
        contactInfo._cellPhone = app.PreferenceGetString("CellPhoneKey", "");
        contactInfo._email = app.PreferenceGetString("EmailKey", "");
    	return contactInfo;

    }
    
    /**
     * Persists name, gender and birth date only, so the next loadApplicantFromProfile returns
     * these values for the main applicant.
     */
    private void saveApplicantToProfile(PBCPerson person)
    {
    	FendaRenApp app = (FendaRenApp)getActivity().getApplicationContext();

    	app.PreferencePutString("FirstNameKey", person._firstName);
    	app.PreferencePutString("LastNameKey", person._lastName);
    	app.PreferencePutBoolean("GenderKey", person._bMale);

    	String sDate = Util.DateToSimpleString(person._dob);
    	app.PreferencePutString("BirthdayKey", sDate);
    }

    private void setDatePicker(final TextView tv)
    {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() 
    	{
    		@SuppressWarnings("deprecation")
    		public void onDateSet(DatePicker view, int year, int monthOfYear, final int dayOfMonth)
    		{
    			// A second quick confirmation is ignored so the birthday is not applied twice.
    			if (isDoubleClick())
    				return;
    			
    			// The deprecated Date constructor takes year minus 1900 and a zero-based month,
    			// which matches the picker's zero-based monthOfYear; picker year 1985 becomes 85.
    			Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
    			// A date rejected by the category constraint leaves both m_tmpDate and the label
    			// unchanged, after validateDOB has shown its error.
    			if (!validateDOB(d))
    				return;
			
    			m_tmpDate = d;
    			tv.setTextColor(getResources().getColor(R.color.black));
    	        tv.setText(Util.GetStringByDate(m_tmpDate));
    		}
		};
	    // The picker opens on the current m_tmpDate, with the lower bound built by the same
	    // 1900-offset constructor and today as the upper bound.
	    Util.showDatePicker(getActivity(), m_tmpDate, new Date(-30,0,1), new Date(), dateSetListener);
    }

    //update entire profile view based on applicant array
    private void updateApplicantsView()
    {
    	// The main container is emptied but stays visible; the adult and dependent containers are
    	// hidden and reappear only when addApplicantToLayout puts a row into them.
    	LinearLayout ll = getLinearLayoutByType(PBCPerson.PBCPersonType_MAIN);
    	ll.removeAllViews();
    	
    	ll = getLinearLayoutByType(PBCPerson.PBCPersonType_ADULT);
    	ll.removeAllViews();
    	ll.setVisibility(View.GONE);
    	
    	ll = getLinearLayoutByType(PBCPerson.PBCPersonType_CHILD);
    	ll.removeAllViews();
    	ll.setVisibility(View.GONE);

    	// Rows are rebuilt in list order so each row's tag matches its current position, which
    	// delete and edit rely on.
    	for (int i = 0; i < m_travellers.size(); i++)
    	{
    		PBCPerson person = m_travellers.get(i);
    		addApplicantToLayout(person, i);
    	}
    }

    //returns linear layout based on type (primary, adult, otherwise dependent)
    private LinearLayout getLinearLayoutByType(int type)
    {
    	// Any type other than main or adult, including student, child and handicapped, goes to the
    	// dependents container.
    	int layoutId = type == PBCPerson.PBCPersonType_MAIN ? 
    			R.id.applicant_main : (type == PBCPerson.PBCPersonType_ADULT ? R.id.applicant_adults : R.id.applicant_dependents);
    	return (LinearLayout)m_root.findViewById(layoutId);
    }

    //add applicant view to appropriate linear layout
    private void addApplicantToLayout(PBCPerson person, int index)
    {
    	LinearLayout ll = getLinearLayoutByType(person._type);
    	ll.setVisibility(View.VISIBLE);

    	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v = inflater.inflate(R.layout.traveller_item, null);
    	   	
    	View delIcon = v.findViewById(R.id.delete_icon);
    	View btnDel = v.findViewById(R.id.btn_delete);
    	View btnInfo = v.findViewById(R.id.btn_info);
    	String infoPage = "Dependent.html";
    	if(person._type == PBCPerson.PBCPersonType_ADULT) {
    		infoPage = "Adult.html";
    	}else if(person._type == PBCPerson.PBCPersonType_MAIN) {
    		infoPage = "AgeToday.html";
    		btnDel.setVisibility(View.GONE);
    		btnInfo.setVisibility(View.VISIBLE);
    	}
    	Popup.setupInformationalPopup((MainActivity) getActivity(), btnInfo, infoPage);
    	// The index is captured at build time; it stays correct because every list change rebuilds
    	// all rows.
    	btnDel.setTag(index);
    	btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int nIndex = (Integer)v.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setNegativeButton(R.string.str_cancel, null);
				builder.setTitle(R.string.str_remove_traveller_title);
				builder.setMessage(R.string.str_remove_traveller_question);
				builder.setPositiveButton(R.string.str_btn_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDelete(nIndex);
				}
				
					});
				Dialog dialog = builder.show();
				dialog.setCanceledOnTouchOutside(true);
			}
        });
    	// The delete icon carries its row's delete button as its tag, so tapping the icon only
    	// reveals that button, and the button asks for confirmation before removing.
    	delIcon.setTag(btnDel);
    	delIcon.setVisibility(m_bEditMode ? View.VISIBLE  : View.GONE);
    	if (person._type == PBCPerson.PBCPersonType_MAIN)
    		delIcon.setEnabled(false);
    	delIcon.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                ((View)v.getTag()).setVisibility(View.VISIBLE);
            }
        });
    	
    	TextView tv = (TextView)v.findViewById(R.id.tv_traveller_name);
        boolean isFirstNameValid = person._firstName.trim().isEmpty() ? false : true;
        boolean isLastNameValid = person._lastName.trim().isEmpty() ? false : true;
        
        String firstName = isFirstNameValid ? person._firstName :  "<font color='#C0C0C0'>" + getString(R.string.str_applicant_first_name) + " </font> ";
        // Renders as last name, comma, first name; a blank or whitespace-only part is replaced by
        // its grey hint, keeping the comma.
        String lastName = isLastNameValid ? person._lastName +", " : "<font color='#C0C0C0'>" + getString(R.string.str_applicant_last_name) + ",</font> "; 
        String flNames = lastName + firstName;
        
        tv.setText(Html.fromHtml(flNames), TextView.BufferType.SPANNABLE);

    	tv = (TextView)v.findViewById(R.id.tv_traveller_birthday);
    	tv.setText(Html.fromHtml(person._dob != null ? Util.GetStringByDate(person._dob) :
    		"<font color='#C0C0C0'>" + getString(R.string.str_applicant_birthday) + "</font>"), TextView.BufferType.SPANNABLE);
 
    	// Tapping the row body reopens the form for that index, so edits replace the entry in
    	// place.
    	View itemV = v.findViewById(R.id.ll_traveller);
    	itemV.setTag(index);
    	itemV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showApplicantDlg((Integer)v.getTag());
            }
        });

    	// A separator line is added before every row, including the first.
    	Util.addLineToLinearLayout(ll, getActivity());
    	ll.addView(v);
    }
    
    private void onDelete(int nIndex) {
    	// Removal shifts later entries down one place, so the rows are rebuilt to retag them and
    	// the add buttons are recomputed as counts drop below their limits.
    	m_travellers.remove(nIndex);
    	updateApplicantsView();
		updateButtons();
    }

    private boolean saveApplicant(Dialog root)
    {
    	// Always builds a new person from the form, so fields not in the form, such as contact
    	// info, are only filled for the main applicant below.
    	PBCPerson person = new PBCPerson();
        EditText editor = (EditText)root.findViewById(R.id.applicant_first_name);
        person._firstName = editor.getText().toString();
        // Only empty text is rejected; whitespace-only names pass here, while isValidApplicant,
        // used by Continue, trims and rejects them.
        if (person._firstName.length() == 0) {
        	Util.Alert(getActivity(), R.string.str_message_first_name, R.string.str_title_first_name, false, null);
        	return false;
        }

        editor = (EditText)root.findViewById(R.id.applicant_last_name);
        person._lastName = editor.getText().toString();
        if (person._lastName.length() == 0) {
        	Util.Alert(getActivity(), R.string.str_message_last_name, R.string.str_title_last_name, false, null);
        	return false;
        }

        RadioButton radio = (RadioButton)root.findViewById(R.id.radio_male);
        if (!radio.isChecked()) {
        	radio = (RadioButton)root.findViewById(R.id.radio_female);
        	if (!radio.isChecked()) {
        		// Keyboard is dismissed before the gender and birth-date alerts so it does not
        		// cover them.
        		Util.dismissKeyboard(getActivity(), root );
        		Util.Alert(getActivity(), R.string.str_message_gender, R.string.str_title_gender, false, null);
        		return false;
        	}
        }

        if (m_tmpDate == null) {
    		Util.dismissKeyboard(getActivity(), root );
    		Util.Alert(getActivity(), R.string.str_message_birth_date, R.string.str_title_birth_date, false, null);
        	return false;
        }
        
    	person._bMale = ((RadioButton)root.findViewById(R.id.radio_male)).isChecked();
    	person._dob = m_tmpDate;
    	person._type = m_travellerType;
    	// Row 0, or the first traveller of an empty list, is the main applicant: it is written
    	// back to preferences and given the stored contact info.
    	if (m_travellerIndex == 0 || m_travellers.size() == 0) {
    		saveApplicantToProfile(person);
    		person._contactInfo = loadContactInfoFromProfile();
    	}
    		
    	// Editing replaces the entry at m_travellerIndex; a new traveller (-1) is appended after
    	// the others.
    	if (m_travellerIndex >= 0) {
    		m_travellers.set(m_travellerIndex, person);
    	} else {
    		m_travellers.add(person);
    	}
    	updateApplicantsView();
		updateButtons();
    	// True tells the Save handler to dismiss the form; every failed check above returns false
    	// and leaves it open.
    	return true;
    }
    
    /**
     * Requires non-null names and birth date, with names non-empty after trimming.
     */
    private boolean isValidApplicant(PBCPerson applicant) {
		return applicant != null && applicant._firstName != null && applicant._lastName != null
				&& applicant._dob != null && !"".equals(applicant._firstName.trim()) && !"".equals(applicant._lastName.trim());
	}

    private boolean validateDOB(Date d)
	{
    	PBCPlanCategory cat = PBCPlanManager.getInstance()._currentCategory;
    	// bCheckBoth is false only for a visitor category whose travel option is not student; the
    	// negation passed to validate is therefore true only in that case.
    	boolean bCheckBoth = !(cat.getType() == PBCPlanCategory.CategoryType_VISTOR && cat.getTravelOption() != PBCPlanCategory.OptionType_STUDENT);
    	// The constraint is chosen by the form's current traveller type, so the same date can pass
    	// for one type and fail for another.
    	PBCPersonConstraint constraint = cat.constraintForApplicantOfType(m_travellerType);
    	
    	PBCError err = constraint.validate(getActivity(), d, m_travellerType, !bCheckBoth);
        if (err != null) 
        {
        	err.show(getActivity(), isPhone());
        	return false;
        }
		return true;
	}
    
	@Override
	public int getTitle()
	{
		return R.string.str_add_travellers;
	}

}
