/*
 * Runs the trip-details step of the purchase flow: it picks a single-trip, multi-trip or visitor
 * layout from the current plan category and collects dates and a destination into a fresh
 * PBCTripInfo. Each date picker checks the chosen date against the category's coverage constraint
 * before storing it in m_tripInfo and showing it, so an invalid date never reaches the trip.
 * Continue first checks that every visible field is filled, then onNext validates the whole date
 * range again, copies the destination, hands the trip to the shared profile and moves to the
 * add-traveller step.
 */
package com.FendaRen.view;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCCoverageConstraint;
import com.FendaRen.data.PBCError;
import com.FendaRen.data.PBCPlanCategory;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.data.PBCTripInfo;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

@HomeNav
public class TripDetailFragment extends BaseFragment implements Titled {
	
    // Single trip (and visitor departure) stuff
    private TextView m_departureView;
    private TextView m_returnView;
    // Visitor stuff
	private TextView m_arrivalView; // NOTE: we use arrival date for visitors.
    // Multi trip stuff
    private TextView m_startCoverageView;
    
    private Spinner m_destinationSpinner;

    /**
     * Created fresh in every onCreateView and filled in by the date listeners; the profile only
     * receives it in onNext, after the full range has passed validation.
     */
    private PBCTripInfo m_tripInfo;
    /**
     * Taken from the category that is current when the view is built; every date check and the
     * final check in onNext go through it.
     */
    private PBCCoverageConstraint m_constraint;
    /**
     * Cached category type, passed to every validate call and used by the date listeners to tell
     * visitor trips from the rest.
     */
    private int m_categoryType;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// When the app reports a restart from saved state, the flow returns home and no view is
    	// built, because the rest of this method reads the current category from the
    	// PBCPlanManager singleton.
    	if (((FendaRenApp) getActivity().getApplicationContext()).appRestarted(savedInstanceState)) {
    		backHome();
    		return null;
    	}
    	
        // Always start off with a new trip when this screen is created.
		m_tripInfo = new PBCTripInfo();
		// The current category must be set before this screen opens; constraint and type are read
		// once here and are not refreshed if the category changes later.
		PBCPlanCategory planCat = PBCPlanManager.getInstance()._currentCategory;
		m_constraint = planCat.constarintForCoverage();
		m_categoryType = planCat.getType();
		
		Tracker tracker = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		tracker.setScreenName(getString(R.string.str_trip_details));
		tracker.send(new HitBuilders.AppViewBuilder().build());

    	View root = null;
    	
    	// 2 = visitor, 1 = multi trip, otherwise single trip
    	if (m_categoryType == PBCPlanCategory.CategoryType_VISTOR) { 
            root = setupVisitorTrip(inflater, container, savedInstanceState);
    	} 
    	else if (planCat.getType() == PBCPlanCategory.CategoryType_MULTITRIP) {
            root = setupMultiTrip(inflater, container, savedInstanceState);
    	}
    	else {
            root = setupSingleTrip(inflater, container, savedInstanceState);
    	}
    	
    	return root;
		
    }
    
    @Override
    public void onDestroy() {
    	// The null check avoids a crash when no profile exists; otherwise the profile's trip info
    	// is cleared whenever this fragment is destroyed.
    	if (PBCPlanManager.getInstance()._profile != null) {
	        // Drop any incomplete trip information
			PBCPlanManager.getInstance()._profile.setTripInfo(null);
    	}
        super.onDestroy();
    }
    
    /**
     * Wires Continue to the single-trip check, binds both date views and the destination spinner,
     * then attaches listeners to whichever picker buttons this layout contains.
     */
    private View setupSingleTrip(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curView = ViewInit(inflater, R.layout.trip_detail_single_trip, container, STEP_TRIP_DETAIL);
        
        Button btnContinue = (Button)curView.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (verifyInputSingleTrip()) {
					onNext();
				}
			}
		});
        
        m_departureView = (TextView) curView.findViewById(R.id.tv_departure_date);
        m_returnView = (TextView) curView.findViewById(R.id.tv_return_date);
        setDestination(curView);
        setDatePicker(curView);
        
        return curView;
    }
    
    /**
     * A date field counts as empty while its text is blank or still equals the str_title_choose
     * prompt; showDate replaces that text once a valid date is picked. An empty string from the
     * spinner means the placeholder is still selected.
     */
    private boolean verifyInputSingleTrip() {
    	boolean bRet = false;
    	String defaultDatePickerText = getResources().getString(R.string.str_title_choose);
    	if (m_departureView.getText().length()==0 || 
    			m_returnView.getText().length()==0 || 
    			m_departureView.getText().equals(defaultDatePickerText) ||
    			m_returnView.getText().equals(defaultDatePickerText) ||
    			((String)m_destinationSpinner.getSelectedItem()).length()==0) {
    		Util.Alert(getActivity(), R.string.str_fill_fields, -1/*null string*/);
    	} else {
            bRet = true;
    	}
    	
    	return bRet;
    }
    
    /**
     * Multi-trip shows only a start date; the end date is derived when the start is picked, so
     * there is no return picker.
     */
    private View setupMultiTrip(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curView = ViewInit(inflater, R.layout.trip_detail_multi_trip, container, STEP_TRIP_DETAIL);
        
        Button btnContinue = (Button)curView.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (verifyInputMultiTrip()) {
					onNext();
				}
			}
		});
        
        m_startCoverageView = (TextView)curView.findViewById(R.id.tv_start_coverage_date);
        setDestination(curView);
        setDatePicker(curView);
        
        return curView;
    }
    
    private boolean verifyInputMultiTrip() {
    	boolean bRet = false;
    	String defaultDatePickerText = getResources().getString(R.string.str_title_choose);
    	if (m_startCoverageView.getText().length()==0 || 
    			m_startCoverageView.getText().equals(defaultDatePickerText) || 
    			((String)m_destinationSpinner.getSelectedItem()).length()==0) {
    		Util.Alert(getActivity(), R.string.str_fill_fields, -1/*null string*/);
    	} else {
            bRet = true;
    	}
    	
    	return bRet;
    }
    
    /**
     * Visitor trips have no destination spinner, so m_destinationSpinner stays null and onNext
     * skips the destination.
     */
    private View setupVisitorTrip(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curView = ViewInit(inflater, R.layout.trip_detail_visitor, container, STEP_TRIP_DETAIL);
        
        Button btnContinue = (Button)curView.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					if (verifyInputVisitorTrip()) {
						onNext();
					}
			}
		});
        
        m_departureView = (TextView)curView.findViewById(R.id.tv_departure_date);
        m_arrivalView = (TextView)curView.findViewById(R.id.tv_arrival_date);
        setDatePicker(curView);
        
        return curView;
    }
    
    /**
     * Same empty-or-prompt test as the single trip, applied to the departure and arrival fields.
     */
    private boolean verifyInputVisitorTrip() {
    	boolean bRet = false;
    	String defaultDatePickerText = getResources().getString(R.string.str_title_choose);
    	if (m_departureView.getText().length()==0 || 
    			m_arrivalView.getText().length()==0 || 
    			m_departureView.getText().equals(defaultDatePickerText) ||
    			m_arrivalView.getText().equals(defaultDatePickerText)) {
    		Util.Alert(getActivity(), R.string.str_fill_fields, -1/*null string*/);
    	} else {
            bRet = true;
    	}
    	
    	return bRet;
    }
        
	private void onNext() {
		PBCError err = null;
		// Checks the full range even though each date was checked when picked, because a date that
		// passed on its own may not fit with the other date chosen later.
		err = m_constraint.validate(getActivity(), m_tripInfo._startDate, m_tripInfo._endDate, m_categoryType);
		if (err != null) {
			err.show(getActivity(), isPhone());
		} else {
			
			if (m_destinationSpinner != null) {
				// The destination is taken by position from destination_array, the same resource
				// the spinner was filled from.
				int nIndex = m_destinationSpinner.getSelectedItemPosition();
				String[] destinations = getResources().getStringArray(R.array.destination_array);
				m_tripInfo._destination = destinations[nIndex];
			}
			
			PBCPlanManager.getInstance()._profile.setTripInfo(m_tripInfo);
			
			gotoStep(STEP_ADD_TRAVELLER);
		}
	}
	
    /**
     * Used only by the single-trip and multi-trip layouts.
     */
    private void setDestination(View root) {
        m_destinationSpinner = Util.PopulateSpinnerWithPlaceholder(getActivity(), root, R.id.spinner_destination, 
        		R.layout.spinner_item, R.array.destination_array, R.id.label_destination);
    }
        
    /**
     * Each lookup returns null when the current layout lacks that button, so one method serves all
     * three layouts and attaches only the listeners that apply.
     */
    private void setDatePicker(View root) {
        View v = root.findViewById(R.id.choose_departure_date);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
					// Display datepicker, and collect results
					// Parameters are the context, default date and a
					// callback handler to retrieve the date.
					DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							if (!isDoubleClick()) {
								// The deprecated Date constructor counts years from 1900 and
								// months from zero; DatePicker's monthOfYear is already
								// zero-based, so only the year needs shifting.
								Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
								boolean bVisitor = m_categoryType == PBCPlanCategory.CategoryType_VISTOR;
								// Visitors pick the end of the trip here, other trips pick the start
								Date dStart = d;
								Date dEnd = null;
								if (bVisitor) {
									dEnd = d;
									dStart = m_tripInfo._startDate;
								}
								// For visitors the arrival date already chosen is passed as the
								// start, so the departure is checked against it; other trips pass
								// a null end here.
								PBCError err = m_constraint.validate(getActivity(), dStart, dEnd, m_categoryType);
								if (err != null) {
									err.show(getActivity(), isPhone());
								} else {
									if (bVisitor) {
										m_tripInfo._endDate = d;
									} else {									
										m_tripInfo._startDate = d;
									}
									// Visitors and single trips both show this date in
									// m_departureView, since both layouts bind it.
									showDate(m_departureView, d);
								}
							}
						}
					};
                    // Stays null for single trips and for visitors who have not chosen an arrival
                    // date yet.
                    Date defaultDate = null;
                    
	            	if (m_categoryType == PBCPlanCategory.CategoryType_VISTOR) {
	            		// For visitors, default to the arrival date if it is in the future,
	            		// otherwise to a few days after the arrival date or today.
	            		    Date now = new Date();
	            			if (m_tripInfo._startDate != null) {
		            			if (m_tripInfo._startDate.after(now)) {
		            				defaultDate = m_tripInfo._startDate;
		            			} else {
	                                // Example: an arrival date already past gets an offset of 3
	                                // from it; if that result is still before now, the offset of 3
	                                // is taken from now instead.
	                                defaultDate = Util.getDateOffset(m_tripInfo._startDate, 3);
		            				if (defaultDate.before(now)) {
			                            defaultDate = Util.getDateOffset(now, 3);
		            				}
		            	    	}
	            			}
	            	}
					Util.showDatePicker(getActivity(), defaultDate, dateSetListener);	
				}
			 });
        }
        v = root.findViewById(R.id.choose_return_date);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
					// Display datepicker, and collect results
					// Parameters are the context, default date and a
					// callback handler to retrieve the date.
					DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							if (!isDoubleClick()) {
								Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
								// The return date is checked together with the departure already
								// stored, which is null if no departure was picked yet.
								PBCError err = m_constraint.validate(getActivity(), m_tripInfo._startDate, d, m_categoryType);
								if (err != null) {
									err.show(getActivity(), isPhone());
								} else {
									m_tripInfo._endDate = d;
									showDate(m_returnView, d);
								}
							}
						}
					};
					// The picker opens on the departure date, or with a null default when there is
					// none.
					Util.showDatePicker(getActivity(), m_tripInfo._startDate, dateSetListener);	
				}
			 });
        }
        v = root.findViewById(R.id.choose_arrival_date);
        if (v != null) {
           	v.setOnClickListener(new View.OnClickListener() {
           	public void onClick(View v) {
					// Display datepicker, and collect results
					// Parameters are the context, default date and a
					// callback handler to retrieve the date.
					DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							if (!isDoubleClick()) {
								// Visitor trip -- the arrival date is the start of the trip
								Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
								// Checked against any departure already chosen, so a later change
								// of arrival cannot pass with a departure that no longer fits.
								PBCError err = m_constraint.validate(getActivity(), d, m_tripInfo._endDate, m_categoryType);
								if (err != null) {
									err.show(getActivity(), isPhone());
								} else {
									m_tripInfo._startDate  = d;
									showDate(m_arrivalView, m_tripInfo._startDate);
								}
							}
						}
					};
					Util.showDatePicker(getActivity(), null, dateSetListener);	
				}
			 });
        }
        v = root.findViewById(R.id.choose_start_coverage_date);
        if (v != null) {
        	v.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
					// Display datepicker, and collect results
					DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							if (!isDoubleClick()) {
								Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
								// Only the start is validated here; the end is not chosen by the
								// user.
								PBCError err = m_constraint.validate(getActivity(), d, null, m_categoryType);
								if (err != null) {
									err.show(getActivity(), isPhone());
								} else {
									m_tripInfo._startDate = d;
									// The end date is always derived as an offset of 365 from the
									// start, so picking a new start also replaces the end.
									m_tripInfo._endDate = Util.getDateOffset(m_tripInfo._startDate, 365);
									showDate(m_startCoverageView, d);
								}
							}
						}
					};
					Util.showDatePicker(getActivity(), null, dateSetListener);
				}
        	});
        }
    }
    
    /**
     * Besides setting the formatted date, this makes the field visible and turns its text black;
     * because the text no longer equals the prompt, the verify methods then treat the field as
     * filled.
     */
    public void showDate(TextView tv, Date d) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(Util.GetStringByDate(d));
        tv.setTextColor(getResources().getColor(R.color.black));
    }
        
    /**
     * Title resource supplied through the Titled interface.
     */
    public int getTitle() {
        return R.string.str_enter_trip_details;
    }
}
