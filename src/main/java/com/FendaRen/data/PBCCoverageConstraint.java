/*
 * Checks coverage dates against four limits passed to Util.getDateOffset. The start date must fall
 * between today plus _minOffset and today plus _maxOffset, and the trip length must fall between
 * _minLength and _maxLength. validate picks the check by plan category and returns the first rule
 * that fails as a PBCError with a warning title, or null when all rules pass. A null date skips
 * every rule that needs it.
 */
package com.FendaRen.data;

import android.app.Activity;
import android.content.res.Resources;

import com.FendaRen.app.R;
import com.FendaRen.util.Util;

import java.util.Date;

public class PBCCoverageConstraint {
	public int _minLength;
	public int _maxLength;
	public int _minOffset;
	public int _maxOffset;
	
	PBCCoverageConstraint(int minLen, int maxLen, int minOff, int maxOff)
	{
		_minLength = minLen;
		_maxLength = maxLen;
		_minOffset = minOff;
		_maxOffset = maxOff;
	}
	
	public PBCError validate(Activity act, Date dStart, Date dEnd, int catType)
	{
		PBCError error = null;
		
		// 0: single trip, 1: multi trip, otherwise visitor
		switch ( catType )
		{
		case PBCPlanCategory.CategoryType_SINGLETRIP:
			error = validateSingleTrip(act, dStart, dEnd);
			break;
		case PBCPlanCategory.CategoryType_MULTITRIP:
			error = validateMultiTrip(act, dStart);
			break;
		default:
			error = validateVisitor(act, dStart, dEnd);
			break;
		}
		
		return error;
	}
	
	private PBCError validateSingleTrip(Activity act, Date dStart, Date dEnd)
	{
		Resources res = act.getResources();
		String msg = null;
		if ( dStart != null )
		{
			// The start date must be no earlier than today plus _minOffset and no later than today
			// plus _maxOffset; the second message is formatted with _maxOffset.
			if ( dStart.before(Util.getDateOffset(Util.getToday(),_minOffset)) )
			{
				return new PBCError(R.string.str_title_warning, R.string.str_trip_date_error1);
			}
			else if ( dStart.after(Util.getDateOffset(Util.getToday(),_maxOffset)) )
			{
				msg = String.format(res.getString(R.string.str_trip_date_error2), _maxOffset);
				return new PBCError(R.string.str_title_warning, msg);
			}
		}
			
		if ( dStart != null && dEnd != null )
		{
			// With _minLength 1, an end date equal to the start date fails, because it is before
			// the start plus one.
			if ( dEnd.before(Util.getDateOffset(dStart, _minLength)) )
			{
				return new PBCError(R.string.str_title_warning, R.string.str_trip_date_error3);
			}
			else if ( dEnd.after(Util.getDateOffset(dStart, _maxLength)) )					
			{
				msg = String.format(res.getString(R.string.str_trip_date_error4), _maxLength);
				return new PBCError(R.string.str_title_warning, msg);
			}
		}
		
		return null;
	}
	
	public PBCError validateVisitor(Activity act, Date dStart, Date dEnd)
	{
		Resources res = act.getResources();
		String msg = null;
		if ( dStart != null )
		{
			if ( dStart.before(Util.getDateOffset(Util.getToday(),_minOffset)) )
			{
				return new PBCError(R.string.str_title_warning, R.string.str_trip_date_error5);
			}
			else if ( dStart.after(Util.getDateOffset(Util.getToday(),_maxOffset)) )
			{
				msg = String.format(res.getString(R.string.str_trip_date_error2), _maxOffset);
				return new PBCError(R.string.str_title_warning, msg);
			}
		}
			
		if ( dStart != null && dEnd != null )
		{
			// Unlike the single-trip check, the minimum here is measured from today rather than
			// from the start date; the maximum is still measured from the start date.
			if ( dEnd.before(Util.getDateOffset(Util.getToday(), _minLength) )  )
			{
				return new PBCError(R.string.str_title_warning, R.string.str_trip_date_error6);
			}
			else if ( dEnd.after(Util.getDateOffset(dStart, _maxLength)) )					
			{
				msg = String.format(res.getString(R.string.str_trip_date_error4), _maxLength);
				return new PBCError(R.string.str_title_warning, msg);
			}
		}
		
		return null;
	}
	
	/**
	 * Multi-trip checks only the start window; it takes no end date.
	 */
	public PBCError validateMultiTrip(Activity act, Date dStart)
	{
		Resources res = act.getResources();
		String msg = null;
		if ( dStart != null )
		{
			if ( dStart.before(Util.getDateOffset(Util.getToday(),_minOffset)) )
			{
				return new PBCError(R.string.str_title_warning, R.string.str_trip_date_error1);
			}
			else if ( dStart.after(Util.getDateOffset(Util.getToday(),_maxOffset)) )
			{
				msg = String.format(res.getString(R.string.str_trip_date_error2), _maxOffset);
				return new PBCError(R.string.str_title_warning, msg);
			}
		}
			
		return null;
		
	}
}
