package com.FendaRen.data;

import com.FendaRen.util.Util;

import java.util.Date;
import java.util.TimeZone;

/**
 * The class to indicate the trip information.
 *
 */
public class PBCTripInfo 
{
	public Date _startDate;
	public Date _endDate;
	public String _destination;
	
	public static final long ONE_DAY_IN_MILLISECONDS = 1000L * 24L * 60L * 60L;
	
	/**
	 * Get the length of the trip.
	 * @return
	 */
	public int getLength()
	{
		int iLength = 0;
		if(_startDate != null && _endDate != null)
		{
			// One day is added so both start and end dates count. A same-day trip gives 1, and Jan
			// 1 to Jan 3 gives 3. Partial days are truncated. A daylight saving change between the
			// dates moves local midnight by the change in the zone's offset, which is added back.
			long diff = _endDate.getTime() + ONE_DAY_IN_MILLISECONDS - _startDate.getTime();
			TimeZone tz = TimeZone.getDefault();
			diff += tz.getOffset(_endDate.getTime()) - tz.getOffset(_startDate.getTime());
			iLength = (int) (diff / ONE_DAY_IN_MILLISECONDS);
		}
		return iLength;
	}
	
	public Date getEffectiveDate()
	{
		Date now = new Date();
		// A start date already past is clamped to now, so the reported start is never before
		// today.
		if (_startDate.before(now))
			return now;
		else
			return _startDate;
	}

	public String getStartDate()
	{
		return Util.GetStringByDate(getEffectiveDate());
	}

	public String getEndDate()
	{
		return Util.GetStringByDate(_endDate);
	}
}
