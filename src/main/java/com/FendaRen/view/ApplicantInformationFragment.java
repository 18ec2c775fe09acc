/*
 * Shows an editable applicant profile form and saves each field to application-wide preferences as
 * the user edits it. onCreateView keeps the root view and the app object, then setupViews fills
 * every widget from its stored preference and registers this fragment as the focus, editor-action,
 * click and item-selected listener. Text fields, radio buttons and the birthday row all go through
 * saveString, which maps a view id to a preference key; the province spinner writes its key
 * directly. The birthday is chosen in a date picker and saved from the picker's callback. The
 * clear menu action wipes the stored keys and reruns setupViews so the widgets show the defaults
 * again.
 */
package com.FendaRen.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class ApplicantInformationFragment extends BaseFragment implements View.OnFocusChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, Titled {
    View mView;
    /**
     * Application object that holds the preference store every field reads and writes; it is set
     * in onCreateView before any widget is set up.
     */
    FendaRenApp m_app;
    /**
     * Date being edited: it is seeded from the stored birthday, or today, before the picker opens,
     * and replaced when a date is set.
     */
    Date m_tmpDate;
    /**
     * Kept as a field so the date-set callback can update the label long after setupViews has
     * returned.
     */
    TextView m_birthdayTextView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned first because setupViews reads every field value through it.
        m_app = (FendaRenApp) getActivity().getApplicationContext();
        // mView must be set before setupViews, which finds all widgets through it.
        mView = ViewInit(inflater, R.layout.applicant_information, container, STEP_NULL);
        ((MainActivity) getActivity()).alertForHomeSet(false);
        setupViews();
        // Without this call the clear action menu is never inflated.
        setHasOptionsMenu(true);
        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.applicant_information_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as true, and only the clear action is handled; any other item returns false so
        // other handlers can take it.
        boolean bHandled = true;
        switch (item.getItemId()) {
            case R.id.clear_action:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(m_app.getString(R.string.str_clear_profile_message));
                builder.setNegativeButton(R.string.str_cancel, null);
                builder.setPositiveButton(R.string.str_clear_profile, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rerunning setupViews after the wipe reloads the widgets with defaults;
                        // otherwise the fields would keep their old text and write it back on the
                        // next focus loss.
                        clearPreferences();
                        setupViews();
                    }
                });
                AlertDialog alert = builder.show();
                // A tap outside the dialog dismisses it without clearing, like Cancel.
                alert.setCanceledOnTouchOutside(true);
                break;
            default:
                bHandled = false;
        }

        return bHandled;
    }

    @Override
    public void AlertToBackHome() {
        Util.dismissKeyboard(getActivity());
        Util.Alert(getActivity(), R.string.str_message_start_over_profile, 0, true, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirming button leaves the profile; any other choice keeps the user
                // here.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    backHome();
                }
            }
        });
    }

    /**
     * Fills the field from its stored value, with empty text when none is stored, and registers
     * this fragment so the value is saved when the field loses focus or the user presses Next or
     * Done.
     */
    private void setupEditText(View v, int resId, String sKey) {
        EditText et = (EditText) v.findViewById(resId);
        et.setText(m_app.PreferenceGetString(sKey, ""));
        et.setOnFocusChangeListener(this);
        et.setOnEditorActionListener(this);
        Util.setEditorError(et, false);
    }

    private void setDatePicker() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The deprecated Date constructor takes years since 1900 and a 0-based month, as
                // the picker reports it: 1990, 4, 12 becomes Date(90, 4, 12), which is 12 May
                // 1990.
                m_tmpDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                m_birthdayTextView.setText(Util.GetStringByDate(m_tmpDate));
                m_birthdayTextView.setTextColor(getResources().getColor(R.color.black));
                // Stored in the simple string form so setDatePicker can parse it back with
                // SimpleStringToDate.
                m_app.PreferencePutString("BirthdayKey", Util.DateToSimpleString(m_tmpDate));
            }
        };
        m_tmpDate = Util.SimpleStringToDate(m_app.PreferenceGetString("BirthdayKey", ""));
        // When the stored value does not parse to a date, the picker opens on today.
        if (m_tmpDate == null) {
            m_tmpDate = new Date();
        }
        Util.showDatePicker(getActivity(), m_tmpDate, dateSetListener);
    }

    /**
     * Dispatches on view id, casting to EditText only in the text cases. The birthday row opens
     * the picker instead of saving, because the date is saved in the picker's callback. The radio
     * buttons store gender as a boolean, with true meaning male. Unknown ids do nothing.
     */
    public void saveString(View v) {
        switch (v.getId()) {
            case R.id.et_first_name: {
                EditText et = (EditText) v;
                m_app.PreferencePutString("FirstNameKey", et.getText().toString());
            }
            break;
            case R.id.et_last_name: {
                EditText et = (EditText) v;
                m_app.PreferencePutString("LastNameKey", et.getText().toString());
            }
            break;
            case R.id.pick_birthday: {
                setDatePicker();
            }
            break;
            case R.id.et_street_address: {
                EditText et = (EditText) v;
                m_app.PreferencePutString("StreetKey", et.getText().toString());
            }
            break;
            case R.id.et_city: {
                EditText et = (EditText) v;
                m_app.PreferencePutString("CityKey", et.getText().toString());
            }
            break;
            case R.id.et_postal_code: {
                EditText et = (EditText) v;
                m_app.PreferencePutString("PostalCodeKey", et.getText().toString());
            }
            break;
            case R.id.et_home_phone: {
                EditText et = (EditText) v;
                m_app.PreferencePutString("HomePhoneKey", et.getText().toString());
            }
            break;
            case R.id.et_cell_phone: {
                EditText et = (EditText) v;
                m_app.PreferencePutString("CellPhoneKey", et.getText().toString());
            }
            break;
            case R.id.et_email: {
                EditText et = (EditText) v;
                m_app.PreferencePutString("EmailKey", et.getText().toString());
            }
            break;
            case R.id.radio_male: {
                m_app.PreferencePutBoolean("GenderKey", true);
            }
            break;
            case R.id.radio_female: {
                m_app.PreferencePutBoolean("GenderKey", false);
            }
            break;
            default:

                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
                saveString(v);
                break;
            default:
                break;
        }

        // Returning false leaves the action unconsumed, so the default IME behaviour still runs;
        // for Next, focus moves on and onFocusChange saves the same value a second time, which is
        // harmless.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Saves only when focus leaves the field, not when it arrives.
        if (hasFocus == false) {
            saveString(v);
        }
    }

    @Override
    public void onClick(View v) {
        // Receives clicks from the two radio buttons and the birthday row, whose ids saveString
        // handles.
        saveString(v);
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view,
                               int pos, long id) {
        // Stores the item's display text, which setupViews later looks up with getPosition to
        // restore the selection.
        m_app.PreferencePutString("ProvinceKey", parent.getItemAtPosition(pos).toString());
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {
        m_app.PreferencePutString("ProvinceKey", "");
    }

    /**
     * Can run more than once, from onCreateView and after a clear; registering the listeners again
     * just replaces the old ones.
     */
    private void setupViews() {
        // hide continue button if present
        View continueButton = mView.findViewById(R.id.btn_continue);
        // The layout may lack this button, so it is looked up and hidden only if found.
        if (continueButton != null) {
            continueButton.setVisibility(View.GONE);
        }

        setupEditText(mView, R.id.et_first_name, "FirstNameKey");
        setupEditText(mView, R.id.et_last_name, "LastNameKey");

        RadioButton rb_m = (RadioButton) mView
                .findViewById(R.id.radio_male);
        rb_m.setOnClickListener(this);
        RadioButton rb_f = (RadioButton) mView
                .findViewById(R.id.radio_female);
        rb_f.setOnClickListener(this);
        // The default is true, so a new or cleared profile shows Male checked.
        if (m_app.PreferenceGetBoolean("GenderKey", true)) {
            rb_m.setChecked(true);
            rb_f.setChecked(false);
        } else {
            rb_m.setChecked(false);
            rb_f.setChecked(true);
        }

        View v = mView
                .findViewById(R.id.pick_birthday);
        v.setOnClickListener(this);


        // setup birthday with placeholder
        final String placeholder = getString(R.string.str_title_choose);
        m_birthdayTextView = (TextView) mView.findViewById(R.id.tv_birthday_date);
        // The placeholder is the fallback value, so text equal to it means no birthday is stored
        // and is drawn in the disabled grey; a stored date is drawn in black.
        m_birthdayTextView.setText(m_app.PreferenceGetString("BirthdayKey", placeholder));
        if (!placeholder.equals(m_birthdayTextView.getText())) {
            m_birthdayTextView.setTextColor(getResources().getColor(R.color.black));
        } else {
            m_birthdayTextView.setTextColor(getResources().getColor(R.color.primary_text_disabled_material_light));
        }


        setupEditText(mView, R.id.et_street_address, "StreetKey");
        setupEditText(mView, R.id.et_city, "CityKey");
        setupEditText(mView, R.id.et_postal_code, "PostalCodeKey");
        // For province drop down
        Spinner spin_province = (Spinner) mView.findViewById(R.id.spinner_province);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.provinces_array, R.layout.spinner_item_profile);
        spin_province.setAdapter(adapter);
        spin_province.setOnItemSelectedListener(this);
        // With nothing stored, the spinner selects the "British Columbia" entry of the provinces
        // array.
        spin_province.setSelection(adapter.getPosition(m_app
                .PreferenceGetString("ProvinceKey", "British Columbia")));

        setupEditText(mView, R.id.et_home_phone, "HomePhoneKey");
        setupEditText(mView, R.id.et_cell_phone, "CellPhoneKey");
        setupEditText(mView, R.id.et_email, "EmailKey");

        // A screen-view hit is sent on each setupViews run, including the rerun after a clear.
        Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.str_applicant_my_profile));
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    /**
     * String keys are written as null. Gender is reset to true, matching the default setupViews
     * falls back to.
     */
    private void clearPreferences() {
        m_app.PreferencePutString("FirstNameKey", null);
        m_app.PreferencePutString("LastNameKey", null);
        m_app.PreferencePutString("BirthdayKey", null);
        m_app.PreferencePutString("StreetKey", null);
        m_app.PreferencePutString("CityKey", null);
        m_app.PreferencePutString("ProvinceKey", null);
        m_app.PreferencePutString("PostalCodeKey", null);
        m_app.PreferencePutString("HomePhoneKey", null);
        m_app.PreferencePutString("CellPhoneKey", null);
        m_app.PreferencePutString("EmailKey", null);
        m_app.PreferencePutBoolean("GenderKey", true);
    }

    @Override
    public int getTitle() {
        return R.string.str_applicant_my_profile;
    }
}
