/*
 * Holds one benefit of a plan: its type ID, whether it is included or addable, option strings with
 * matching codes, and the selected option index. An index of -1 means not selected.
 * selectOptionAtIndex saves the previous index so undoSelection can restore it. Display text is
 * built from the option strings by adding the unit or a dollar sign.
 */
package com.FendaRen.data;

import android.content.Context;

import com.FendaRen.app.R;
import com.FendaRen.util.Util;

public class PBCBenefit {
	public int _ID;
	public boolean _bIncluded;
	public boolean _visible;
	public boolean _noneAddable;
	public String[] _options;
	public int[] _code;
	public int _selectedOption;
	public int _lastSelection;
	public String _unit;
	public int _parameter;
	
	/**
	 * These values index the string table in getName, so their order must match it.
	 */
	public static final int TYPE_HOSPITAL_MEDICAL  = 0;
	public static final int TYPE_EMERGENCY_RETURN  = 1;
	public static final int TYPE_AIR_FLIGHT_ACCIDENT  = 2;
	public static final int TYPE_ACCIDENTAL_DEATH  = 3;
	public static final int TYPE_TRIP_CANCELLATION  = 4;
	public static final int TYPE_TRIP_INTERRUPTION  = 5;
	public static final int TYPE_TRIP_BAGGAGE  = 6;
	public static final int TYPE_MAX_TRIP_DURATION = 7;
	
	PBCBenefit(int id, boolean bIncluded)
	{
		_bIncluded = bIncluded; // included or addable
		_ID = id;
		// Included benefits start on their first option; addable ones start unselected at -1.
		_selectedOption = _bIncluded ? 0 : -1;
		_visible = true;
		_noneAddable = true;		
	}
	
	public boolean selectOptionAtIndex(int idx)
	{
		boolean bChanged = false;
		if ( idx != _selectedOption )
		{
			// The previous index is saved only on a real change, so an undo after a repeat
			// selection restores the index saved before it.
			_lastSelection = _selectedOption;
			_selectedOption = idx;
			bChanged = true;
		}
		return bChanged;
	}
	
	public int getOptionIndex(String sOption)
	{
		if ( _options != null )
		{
			for (int i=0;i<_options.length;i++)
			{
				// Matches either the raw option or its formatted text, so "500" and "$500" both
				// return the same index.
				if ( sOption.equalsIgnoreCase(_options[i]) || sOption.equalsIgnoreCase(getOptionString(i)) )
					return i;
			}
		}
		return -1;
	}
	
	public void setNoneAddable(boolean bAddable)
	{
		_noneAddable = bAddable;
		selectOptionAtIndex(0);
	}
	
	public String getSelectedValue()
	{
		String sSelection = null;
		// With no options, index 0 gives "Selected" and -1 gives null.
		if ( _options != null && _options.length > 0 && _selectedOption >= 0)
			sSelection = getOptionString(_selectedOption);
		else if (_selectedOption == 0)
			sSelection = "Selected";
		
		return sSelection;
	}
	
	public String getOptionString(int nIndex)
	{
		String sOption = "";
		if ( _options != null && _options.length > 0 )
		{
			sOption = _options[nIndex];
			// A unit takes priority over the dollar sign: option "500" gives "500 km" with unit
			// "km", and "$500" without a unit.
			if ( _unit != null )
			{
				sOption += " " + _unit;
			}
			else if ( Util.stringStartWithNumber(sOption) )
			{
				sOption = "$" + sOption;
			}
		}
		
		return sOption;
	}
	
	public void setUnit(String sUnit){
		_unit = sUnit;
	}
	
	public void undoSelection()
	{
		_selectedOption = _lastSelection;
	}
	
	public void setVisible(boolean vis)
	{
		_visible = vis;
	}
	
	public boolean isSelected()
	{
		return _selectedOption >= 0;
	}
		
	public String getName(Context ctx)
	{
		int iStr[] = {
			R.string.str_benefit_hospital_medical,
			R.string.str_benefit_emergency_return,
			R.string.str_benefit_air_flight_accident,
			R.string.str_benefit_accidental_death,
			R.string.str_benefit_trip_cancellation,
			R.string.str_benefit_trip_interruption,
			R.string.str_benefit_baggage,
			R.string.str_benefit_max_trip_duration };

		// _ID indexes this array directly, so it must be one of the TYPE_ values 0 to 7.
		return ctx.getString(iStr[_ID]);
	}

	public void setOptions(String sOptions[], int code[])
	{
		_options = sOptions;
		_code = code;
	}
	
	public String getComments()
	{
		// A first option "1000" gives "up to $1000". With no options, an included benefit gives
		// "Included" and an addable one an empty string.
		return _options != null && _options.length != 0 ? 
				(Util.stringStartWithNumber(_options[0]) ? ("up to $" + _options[0]) : _options[0]) : (_bIncluded ? "Included" : "");
	}
	
	public int getId()
	{
		return _ID;
	}
	
	public void disableOption()
	{
		_selectedOption = -1;
	}
}
