/*
 * Moves focus on to the next field once an edit field holds at least a given number of characters.
 * The target is the view set as the field's next-focus-down id, found under a root view. setup
 * keeps one watcher per field in the field's tag and reconfigures that watcher on later calls.
 */
package com.FendaRen.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * The class to move to the next focus if the char size is maxed.
 *
 */
public class AutoFocusMaxLengthWacher implements TextWatcher 
{
	private EditText m_et;
	private int m_maxLength;
	private View m_root;
	public AutoFocusMaxLengthWacher(View root, EditText et, int maxLength)
	{
		set(root, et, maxLength);
	}
	
	public void set(View root, EditText et, int maxLength)
	{
		m_et = et;
		m_maxLength = maxLength;
		m_root = root;
	}

	@Override
	public void afterTextChanged(Editable v) 
	{
		// This runs on every edit at or past the limit, so each further edit to a full field moves
		// focus on again; an id of 0 or less counts as no target.
		if ( v.toString().length() >= m_maxLength )
		{
			int nextId = m_et.getNextFocusDownId();
			if ( nextId > 0 )
			{
				View vw = m_root.findViewById( nextId );
				if ( vw != null )
				{
					vw.requestFocus();
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
		//Do nothing here
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) 
	{
		//Do nothing
	}
	
	public static void setup(View root, EditText et, int maxLength)
	{
		Object obj = et.getTag();
		// Reusing the watcher kept in the tag means repeated setup calls on the same field do not
		// stack listeners; a tag holding any other object is replaced.
		if ( obj != null && obj instanceof AutoFocusMaxLengthWacher )
		{
			AutoFocusMaxLengthWacher aw = (AutoFocusMaxLengthWacher)obj;
			aw.set(root, et, maxLength);
		}
		else
		{
			AutoFocusMaxLengthWacher aw = new AutoFocusMaxLengthWacher(root, et, maxLength);
			et.addTextChangedListener(aw);
			et.setTag( aw );
		}
	}
}
