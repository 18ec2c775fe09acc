/*
 * Builds the quote screen for the current plan, with each benefit shown as a text row, checkbox or
 * spinner in one list. User picks go through userPickOption, which applies the option, validates
 * the plan, and either undoes the pick with an error dialog or marks the shown premium stale. A
 * premium request goes to the shared plan manager singleton while a progress dialog shows. The
 * answer returns through quoteUpdated, which fills in the price and turns the recalculate button
 * back into continue. Trip cancellation has an extra trip cost field whose value filters the trip
 * interruption choices.
 */
package com.FendaRen.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCBenefit;
import com.FendaRen.data.PBCError;
import com.FendaRen.data.PBCPlan;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.Popup;
import com.FendaRen.util.SmartEditText;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@HomeNav
public class GetQuoteFragment extends BaseFragment implements PBCPlanManager.QuoteListener, Titled
{
	@Override public int getTitle() { return R.string.str_title_get_quote; }
	
	ProgressDialog m_progressDialog;
	LinearLayout m_optionsLayout;

	TextView m_quoteView;
	TextView m_tvQuoteDiscount;
	PBCPlan m_plan;
	PBCPlanManager m_planManager;
	Button m_btnContinue;
	TextView m_btnRecalculate;
	Timer m_timerInvalidatePremium;
	/**
	 * True only between a successful quoteUpdated and the next invalidatePremium; it decides
	 * whether continue moves on to review or asks for a new premium.
	 */
	private boolean mQuoteValid;

    @Override public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState)
    {
        View curView;
		// After a process restart the fragment goes back home and returns no view, so none of the
		// fields below are set; the null checks in onDestroy cover that path.
		if (((FendaRenApp) getActivity().getApplicationContext()).appRestarted(savedInstanceState))
		{
			backHome();
			curView = null;
		}
		else
		{
			m_progressDialog = new ProgressDialog(getActivity(), 0);
			m_progressDialog.setMessage("Calculating");
	
			m_planManager = PBCPlanManager.getInstance();
			m_plan = m_planManager._currentPlan;
			// The plan is reset from the stored profile each time the screen is built, before any
			// option rows are read from it.
			m_plan.reset(m_planManager._profile);
	
			curView = ViewInit(inflater, R.layout.get_quote, container, STEP_GET_QUOTE);
			m_btnRecalculate = (TextView) curView.findViewById(R.id.btn_recalculate);
			m_btnRecalculate.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					getPremium();
				}
			});
			m_quoteView = (TextView) curView.findViewById(R.id.tv_quote);
			m_tvQuoteDiscount = (TextView) m_root.findViewById(R.id.tv_discount_info);
	
			// Registered here and removed in onDestroy; quoteUpdated is called through this
			// registration.
			m_planManager.addQuoteListener(this);
	
			m_btnContinue = (Button) curView.findViewById(R.id.btn_continue);
			if (m_btnContinue != null)
				m_btnContinue.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						if (mQuoteValid)
							gotoStep(STEP_REVIEW_PLAN);
						else
							getPremium();
					}
				});
	
			// Starts in the stale state so no price shows until the first quote arrives.
			invalidatePremium();
	
			m_optionsLayout = (LinearLayout)curView.findViewById(R.id.ll_benefit_options);
			addBenefitOptionsToLayout(m_optionsLayout);
	
			// A plan that is already invalid on entry shows its error instead of sending a quote
			// request.
			PBCError error = m_planManager._currentPlan.validatePlan(null);
			if (error != null)
				showQuoteError(error);
			else
				getPremium();
	
			Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
			t.setScreenName(getString(R.string.str_title_quote_and_options));
			t.send(new HitBuilders.AppViewBuilder().build());
		}
		return curView;
    }

	@Override public void onDestroy()
	{
		// Tears down what onCreateView set up, each step null-checked because the restart path
		// leaves these fields unset.
		if (m_progressDialog != null)
			m_progressDialog.dismiss();
		// Cancelling stops a pending delayed invalidation started by the trip cost back key.
		if (m_timerInvalidatePremium != null)
		{
			m_timerInvalidatePremium.cancel();
			m_timerInvalidatePremium = null;
		}
		if (m_planManager != null)
		{
			m_planManager.removeQuoteListener(this);
			PBCPlanManager.getInstance().setCurrentPlan(null);
		}
		super.onDestroy();
	}

	/**
	 * Included benefits show as fixed text, except trip cancellation with several options, which
	 * gets a spinner. Optional benefits get a checkbox when they have zero or one option, and a
	 * spinner otherwise. Each row and the divider after it are tagged with the benefit, which is
	 * how findBenefitView and showBenefitView find them and how a hidden benefit hides both.
	 */
	private void addBenefitOptionsToLayout(LinearLayout ll)
	{
		ArrayList<PBCBenefit> bens = m_plan._benefits;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		Activity act = getActivity();
		Map<View, String> infoMap = new HashMap<View,String>();
		for (int i = 0; i < bens.size(); ++i)
		{
			View v;
			PBCBenefit ben = bens.get(i);
			if (ben._bIncluded)
			{
				if ((ben._options.length > 1) && ben._ID == PBCBenefit.TYPE_TRIP_CANCELLATION)
					v = setupBenefitSpinner(inflater, ben, infoMap);
				else
					v = setupBenefitText(inflater, ben, infoMap);
			}
			else if (ben._options == null || ben._options.length < 2)
				v = setupBenefitCheckbox(inflater, ben, infoMap);
			else
				v = setupBenefitSpinner(inflater, ben, infoMap);
			v.setTag(ben);
			if (!ben._visible)
				v.setVisibility(View.GONE);
			ll.addView(v);
			
			// trip cancellation gets an extra trip cost entry below it
		    if (ben._ID == PBCBenefit.TYPE_TRIP_CANCELLATION)
		    {
		    	v = setupForTripCancellation(inflater, ben);
		    	ll.addView(v);
		    }
		    
			// No divider follows the last benefit.
			if (i < bens.size() - 1)
			{
				View div = Util.addLineToLinearLayout(ll, act);
				div.setTag(ben);
				if (!ben._visible)
					div.setVisibility(View.GONE);
			}
		}

		// The info icons gathered in infoMap are wired to their help pages in one pass once all
		// rows exist.
		Popup.setupInformationalPopUps((MainActivity)getActivity(), infoMap);
	}

	private View setupBenefitSpinner(LayoutInflater inflater, PBCBenefit ben, Map<View,String> infoMap)
	{
	    View root = inflater.inflate(R.layout.benefit_option_spinner, null);
		TextView tv = (TextView) root.findViewById(R.id.tv_benefit_name);
		String sName = ben.getName(getActivity());
		tv.setText(sName);
		infoMap.put(root.findViewById(R.id.question_info), getHtmlInfo(ben));

		Spinner spn = Util.PopulateSpinner(getActivity(), root, R.id.dropdown_benefit_options, R.layout.spinner_item, FormatBenefitOptions(ben));
		spn.setPrompt(sName);
		spn.setTag(ben);
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override public void onItemSelected(AdapterView<?> spn, View arg1, int nIndex, long arg3)
			{
				PBCBenefit ben = (PBCBenefit) spn.getTag();
				
				// The trip interruption spinner holds a filtered list built by
				// setupTripInterruption, so its position is turned back into the benefit's own
				// option index by matching text.
				if (ben._ID == PBCBenefit.TYPE_TRIP_INTERRUPTION)
				{
					String sValue = (String)spn.getAdapter().getItem(nIndex);
					nIndex = ben.getOptionIndex(sValue);
				}
				else if (ben._noneAddable)
					--nIndex;

				// On a rejected pick, restore the old selection, adding back the "None" shift. Benefit
				// 5 finds the old option's position in its filtered list by its text.
				if (!userPickOption(ben, nIndex))
				{
					int oldIndex = ben._selectedOption;
					if (ben._ID == PBCBenefit.TYPE_TRIP_INTERRUPTION && oldIndex >= 0)
						oldIndex = ((ArrayAdapter<String>) spn.getAdapter()).getPosition(ben.getOptionString(oldIndex));
					else if (ben._noneAddable)
						++oldIndex;
					spn.setSelection(oldIndex);
				}
			}
	
			@Override public void onNothingSelected(AdapterView<?> arg0) { }
		});
		return root;
	}
	
	private View setupBenefitText(LayoutInflater inflater, PBCBenefit ben, Map<View,String> infoMap)
	{
		View root = inflater.inflate(R.layout.benefit_option_text, null);
		
		TextView tv = (TextView) root.findViewById(R.id.tv_benefit_name);
		tv.setText(ben.getName(getActivity()));
		infoMap.put(root.findViewById(R.id.question_info), getHtmlInfo(ben));
		
		TextView tv1 = (TextView) root.findViewById(R.id.tv_benefit_description);
		tv1.setText(ben.getComments());
		return root;
	}
	
	private View setupBenefitCheckbox(LayoutInflater inflater, PBCBenefit ben, Map<View,String> infoMap)
	{
	    View root = inflater.inflate(R.layout.benefit_option_checkbox, null);
	    TextView tv = (TextView) root.findViewById(R.id.tv_benefit_name);
	    tv.setText(ben.getName(getActivity()));
		infoMap.put(root.findViewById(R.id.question_info), getHtmlInfo(ben));

	    CheckBox cb = (CheckBox) root.findViewById(R.id.cb_benefit);
	    // The tag lets the shared listener find which benefit the box belongs to.
	    cb.setTag(ben);
	    cb.setChecked(ben.isSelected());
	    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    {
			@Override public void onCheckedChanged(CompoundButton btn, boolean bChecked)
			{
				PBCBenefit ben = (PBCBenefit) btn.getTag();
				// Checking trip cancellation when it has no option list skips validation and just
				// opens the trip cost entry. Unchecking it goes through userPickOption with -1,
				// which closes the entry again on success.
				if (bChecked && ben._ID == PBCBenefit.TYPE_TRIP_CANCELLATION && ben._options == null)
				{
					handleTripCancellation(true);
				}
				else
				{
					if (!userPickOption(ben, bChecked ? 0 : -1))
						btn.setChecked(ben.isSelected());
				}
			}
	    });
	    // The description and its prefix show only when the benefit has at least one option.
	    if (ben._options == null || ben._options.length < 1)
	    	;
	    else
	    {
	    	View prefix = root.findViewById(R.id.tv_benefit_description_pre);
	    	if (prefix != null)
	    		prefix.setVisibility(View.VISIBLE);
	    	TextView tv1 = (TextView) root.findViewById(R.id.tv_benefit_description);
	    	tv1.setVisibility(View.VISIBLE);
	    	tv1.setText(ben.getComments());
	    }
	    return root;
	}
	
	/**
	 * Picks the help page for a benefit's info icon. Trip cancellation and trip interruption share
	 * one page, and any other ID gives null.
	 */
	private String getHtmlInfo(PBCBenefit ben)
	{
		String htmlFile = null;
		switch (ben._ID)
		{
		case PBCBenefit.TYPE_HOSPITAL_MEDICAL: htmlFile="HospitalMedical.html"; break;
		case PBCBenefit.TYPE_EMERGENCY_RETURN: htmlFile="EmergencyReturn.html"; break;
		case PBCBenefit.TYPE_AIR_FLIGHT_ACCIDENT: htmlFile="AirFlightAccident.html"; break;
		case PBCBenefit.TYPE_ACCIDENTAL_DEATH: htmlFile="AccidentalDeath.html"; break;
		case PBCBenefit.TYPE_TRIP_CANCELLATION: htmlFile="TripCancelInterrupt.html"; break;
		case PBCBenefit.TYPE_TRIP_INTERRUPTION: htmlFile="TripCancelInterrupt.html"; break;
		case PBCBenefit.TYPE_TRIP_BAGGAGE: htmlFile="Baggage.html"; break;
		case PBCBenefit.TYPE_MAX_TRIP_DURATION: htmlFile="MaxTripDuration.html"; break;
		}
		return htmlFile;
	}

	/**
	 * Applies the option, then validates the plan against this benefit. On an error it shows the
	 * dialog, undoes the selection and returns false so the calling widget can revert itself. On
	 * success, unchecking an option-less trip cancellation closes its trip cost entry. The premium
	 * is marked stale only when selectOptionAtIndex reported that it needs refreshing.
	 */
	private boolean userPickOption(PBCBenefit curBen, int nIndex)
	{
		boolean bRefresh = curBen.selectOptionAtIndex(nIndex);
		
		PBCError err = m_plan.validatePlan(curBen);
		if (err != null)
		{
			showQuoteError(err);
			curBen.undoSelection();
			return false;
		}
		else
		{
			if (curBen._ID == PBCBenefit.TYPE_TRIP_CANCELLATION && curBen._options == null)
				handleTripCancellation(false);
			if (bRefresh)
				invalidatePremium();
			return true;
		}
	}
	
	/**
	 * Returns the first child tagged with the benefit, which is the row itself because its divider
	 * is added after it; returns null when no row has that ID.
	 */
	public View findBenefitView(int benID)
	{
    	int count = m_optionsLayout.getChildCount();
    	for (int i = 0; i < count; ++i)
    	{
    		View v = m_optionsLayout.getChildAt(i);
    		PBCBenefit ben = (PBCBenefit) v.getTag();
    		if (ben != null && ben._ID == benID)
    			return v;
    	}
    	return null;
	}

	/**
	 * Unlike findBenefitView, this changes every tagged child with the ID, so the row and its
	 * divider show or hide together.
	 */
	private View showBenefitView(int benID, int vis)
	{
    	int count = m_optionsLayout.getChildCount();
    	for (int i = 0; i < count; ++i)
    	{
    		View v = m_optionsLayout.getChildAt(i);
    		PBCBenefit ben = (PBCBenefit) v.getTag();
    		if (ben != null && ben._ID == benID)
    			v.setVisibility(vis);
    	}
    	return null;
	}
	
	/**
	 * Opens or closes the trip cost block, and toggles the trip interruption row with it only when
	 * that benefit is not normally visible. Opening clears the cost, lists interruption options
	 * from 100 up and raises the keyboard. Closing disables the interruption option.
	 */
	private void handleTripCancellation(boolean bChecked)
	{
		int vis = bChecked ? View.VISIBLE : View.GONE;

		m_root.findViewById(R.id.ll_trip_cancellation).setVisibility(vis);

		PBCBenefit benTI = m_plan.findBenefit(PBCBenefit.TYPE_TRIP_INTERRUPTION);
		if (benTI != null && !benTI._visible)
			showBenefitView(PBCBenefit.TYPE_TRIP_INTERRUPTION, vis);

		if (bChecked)
		{
			EditText tripCost = (EditText) m_root.findViewById(R.id.et_trip_cost);
			tripCost.setText("");
			setupTripInterruption(0);
			Util.activateKeyboard(getActivity(), tripCost);
		}
		else
			benTI.disableOption();
	}
	
	private void checkOffTripCancellation()
	{
		// Unchecking fires the checkbox listener, so the cancellation pick is undone through
		// userPickOption just like a user tap.
		CheckBox cb = (CheckBox) findBenefitView(PBCBenefit.TYPE_TRIP_CANCELLATION).findViewById(R.id.cb_benefit);
		cb.setChecked(false);
	}
	
	/**
	 * Fills the trip interruption choices for trip cost dStart. A checkbox row is simply ticked
	 * with option 0. A spinner keeps Unlimited plus the numeric options at least 100 above the
	 * cost, and selects the first one kept; for example, dStart 2000 keeps options of 2100 and up.
	 * If nothing is kept, index -1 is passed.
	 */
	private void setupTripInterruption(double dStart)
	{
		View v = findBenefitView(PBCBenefit.TYPE_TRIP_INTERRUPTION);
		if (v != null)
		{
			PBCBenefit ben = (PBCBenefit) v.getTag();
			Spinner spn = (Spinner) v.findViewById(R.id.dropdown_benefit_options);
			if (spn == null)
			{
				CheckBox cb = (CheckBox) v.findViewById(R.id.cb_benefit);
				if (cb != null)
				{
					// Ticking the box also runs its listener, which picks option 0 again through
					// userPickOption.
					ben.selectOptionAtIndex(0);
					cb.setChecked(true);
				}
			}
			else
			{
				ArrayList<String> data = new ArrayList<String>();

				int nFirstIndex = -1;
				for (int i = 0; i < ben._options.length; ++i)
				{
					if (ben._options[i].equalsIgnoreCase("Unlimited") || (Util.StringToDouble(ben._options[i]) >= (100.0 + dStart)))
					{
						if (nFirstIndex < 0)
							nFirstIndex = i;
						data.add(ben.getOptionString(i));
					}
				}
				ben.selectOptionAtIndex(nFirstIndex);

				// A new adapter replaces the whole list, which is why the spinner listener maps
				// positions back by text.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, data);
				spn.setAdapter(adapter);
			}
		}
	}
	
	private View setupForTripCancellation(LayoutInflater inflater, PBCBenefit ben)
	{
		View root = inflater.inflate(R.layout.benefit_option_trip_cancel, null);
	    EditText tripCost = (EditText) root.findViewById(R.id.et_trip_cost);
	    tripCost.setTag(ben);
		tripCost.addTextChangedListener(new TextWatcher()
		{
			@Override public void afterTextChanged(Editable v)
			{
				PBCBenefit ben = (PBCBenefit)tripCost.getTag();
				String s = v.toString();
				// While the user types, a positive cost fills the interruption choices and selects
				// trip cancellation only if it is not yet selected; later changes are applied when
				// editing ends.
				if (s.length() > 0 && Integer.valueOf(s) > 0)
				{
					if (!ben.isSelected())
					{
						setupTripInterruption(Integer.valueOf(s));
						ben.selectOptionAtIndex(0);
					}
				}
			}
	
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
	
		tripCost.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Done ends editing and marks the premium stale at once.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					onTripCancelEditingCompleted(v);
					invalidatePremium();
				}
				return false;
			}
		});
		((SmartEditText)tripCost).setBackKeyListener(new View.OnClickListener()
		{
			// The back key also ends editing, but the stale marking waits 500 ms on a Timer. Any
			// pending timer is cancelled first, so repeated presses leave only one.
			@Override public void onClick(View v)
			{
				onTripCancelEditingCompleted((TextView)v);
				if (m_timerInvalidatePremium != null)
					m_timerInvalidatePremium.cancel();
				m_timerInvalidatePremium = new Timer();
				m_timerInvalidatePremium.schedule(new TimerTask()
				{
					public void run()
					{
						// The task runs on the timer's own thread, so the view change is posted to
						// the UI thread. It is skipped once the fragment has no activity or
						// onDestroy has cleared the timer.
						if(getActivity() != null && (m_timerInvalidatePremium != null)) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									invalidatePremium();
								} });
						}
					}
				}, 500);
			}
		});
		return root;
	}
	
	/**
	 * Applies the final trip cost. A cost above 12500 shows an error and resets the cost to 0. A
	 * positive cost refilters the interruption choices, selects cancellation and stores the cost
	 * in _parameter. An empty or zero cost clears the parameter and unchecks cancellation. Writing
	 * "0" back does not retrigger the watcher's work, since the watcher acts only on positive
	 * values.
	 */
	private void onTripCancelEditingCompleted(TextView tv)
	{
		String s = tv.getText().toString();
		PBCBenefit ben = (PBCBenefit)tv.getTag();
		if (s.length() > 0 && Integer.valueOf(s) > 12500)
		{
			PBCError error = new PBCError(R.string.str_error_trip_cost, R.string.str_error_trip_cost_too_high);
			showQuoteError(error);
			ben._parameter = 0;
			tv.setText("0");
		}
		else if (s.length() > 0 && Integer.valueOf(s) > 0)
		{
			Integer tripCost = Integer.valueOf(s);
			setupTripInterruption(tripCost);
			ben.selectOptionAtIndex(0);
			m_plan.validatePlan(null);
			ben._parameter = tripCost;
		}
		else
		{
			ben._parameter = 0;
			checkOffTripCancellation();
		}
	}

	/**
	 * Builds spinner labels in option order, with "None" first when _noneAddable. Three options
	 * give four labels, matching the minus-one shift in the spinner listener.
	 */
	private String[] FormatBenefitOptions(PBCBenefit ben)
	{
		int nLen = ben._options.length;
		if (ben._noneAddable)
			++nLen;
		String[] sOptions = new String[nLen];
		int j = 0;
		if (ben._noneAddable)
		{
			sOptions[j++] = "None";
		}

		for (int i = 0; i < ben._options.length; ++i) 
		{
			sOptions[j++] = ben.getOptionString(i);
		}

		return sOptions;
	}

	/**
	 * Marks the shown quote stale: price and discount are hidden, the recalculate link shows, and
	 * the continue button is relabelled so a tap requests a premium.
	 */
	private void invalidatePremium()
	{
		mQuoteValid = false;
		m_quoteView.setVisibility(View.GONE);
		m_btnRecalculate.setVisibility(View.VISIBLE);
		m_btnContinue.setText(R.string.str_recalculate);
		m_tvQuoteDiscount.setVisibility(View.GONE);
		m_tvQuoteDiscount.setText(null);
	}

	private void getPremium()
	{
		if (getActivity() != null)
		{
			EditText tripCost = (EditText) m_root.findViewById(R.id.et_trip_cost);
			// An empty or zero trip cost disables trip interruption before the request is sent.
			if ((tripCost != null) && (tripCost.getText().toString().isEmpty() || (Integer.parseInt(tripCost.getText().toString()) == 0))) { // Trip cost is zero or is empty.
				PBCBenefit ben = m_plan.findBenefit(PBCBenefit.TYPE_TRIP_INTERRUPTION);
				ben.disableOption();
			}
			// The dialog is hidden again in quoteUpdated, which receives the result.
			m_progressDialog.show();
			m_planManager.getPremium();
		}
	}

	@Override public void quoteUpdated(PBCPlan plan, PBCError error)
	{
		Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Quote").setAction("Started").build());
		
		m_progressDialog.hide();
		// The quote text is cleared first so that a failure leaves no old price showing.
		m_quoteView.setText("");
		if (error != null)
		{
			t.send(new HitBuilders.EventBuilder().setCategory("Quote").setAction("Failed").build());
			showQuoteError(error);
		}
		else
		{
			// A price appears only when a total came back, though the text shown is the premium
			// field.
			if (plan._quoteTotal != null)
			{
				m_quoteView.setText(plan._quotePremium);
				mQuoteValid = true;
				m_btnContinue.setText(R.string.str_btn_continue);
				m_quoteView.setVisibility(View.VISIBLE);
				m_btnRecalculate.setVisibility(View.GONE);
			}
				// The discount line appears only for a positive percentage, which is inserted into
				// a format string.
				if (plan._quoteDiscountPercent != null && Util.StringToDouble(plan._quoteDiscountPercent) > 0) {
					String s = String.format(getResources().getString(R.string.str_quote_discount_info), plan._quoteDiscountPercent);
					m_tvQuoteDiscount.setVisibility(View.VISIBLE);
					m_tvQuoteDiscount.setText(s);
				}

			t.send(new HitBuilders.EventBuilder().setCategory("Quote").setAction("Completed").build());
		}
	}

	/**
	 * The positive (try again) button marks the premium stale, and the neutral one opens the
	 * contact popup. A message resource ID of 0 means the error carries its text as a plain string
	 * instead.
	 */
	private void showQuoteError(PBCError error)
	{
		DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
					invalidatePremium();
				if (which == DialogInterface.BUTTON_NEUTRAL)
					ContactUsFragment.popup((MainActivity)getActivity(), isPhone());
			}
		};
		if (error.m_msgResID != 0)
			Util.Alert(getActivity(), error.m_msgResID, error.m_titleResID, R.string.str_try_again, R.string.str_customer_help, lsn);
		else
			Util.Alert(getActivity(), error.m_msg, error.m_titleResID, R.string.str_try_again, R.string.str_customer_help, lsn);
	}
}
