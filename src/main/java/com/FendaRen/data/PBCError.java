/*
 * Carries a title string resource and a message, given either as a string resource or as ready
 * text, and shows them in an alert. getMessage uses the resource when its ID is positive and the
 * text otherwise. show adds a close button and a customer-help button, and only the help button
 * opens the contact view.
 */
package com.FendaRen.data;

import android.app.Activity;
import android.content.DialogInterface;

import com.FendaRen.app.MainActivity;
import com.FendaRen.app.R;
import com.FendaRen.util.Util;
import com.FendaRen.view.ContactUsFragment;

public class PBCError {
	public int m_titleResID;
	public int m_msgResID;
	public String m_msg;
	public int _ID;
	
	public PBCError(int titleID, int msgID)
	{
		m_titleResID = 0;
		m_msgResID = 0;
		
		m_titleResID = titleID;
		m_msgResID = msgID;
	}
	

	public PBCError(int titleID, String msg)
	{
		m_titleResID = 0;
		m_msgResID = 0;
		
		m_titleResID = titleID;
		m_msg = msg;
	}
	
	public String getMessage(Activity act)
	{
		return m_msgResID > 0 ? act.getResources().getString(m_msgResID) : m_msg;
	}
	
	public boolean isPlanConstraint()
	{
		// Errors whose title is the contact-us string count as plan constraints.
		return m_titleResID == R.string.str_contact_us;
	}
	
	public void show(final Activity act, final boolean isPhone)
	{
		DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the neutral help button acts here; act must be a MainActivity for the cast
				// to succeed.
				if ( which == DialogInterface.BUTTON_NEUTRAL )
				{
					//popup help center with phone function button
					ContactUsFragment.popup((MainActivity)act, isPhone );
				}
			}
		};
		
		// The resource message is used whenever its ID is nonzero, even if m_msg is also set.
		if ( m_msgResID != 0 )
			Util.Alert(act, m_msgResID, m_titleResID, R.string.str_close, R.string.str_customer_help, lsn);
		else
			Util.Alert(act, m_msg, m_titleResID, R.string.str_close, R.string.str_customer_help, lsn);
	}
}
