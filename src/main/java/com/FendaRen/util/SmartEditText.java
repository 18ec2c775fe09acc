/*
 * An EditText that adds input rules from its XML attributes, but only when built through the
 * two-argument constructor. Person-name input gets a character filter, and email input gets a
 * watcher that flags invalid addresses. A maximumValue attribute gets a numeric ceiling filter.
 * Every filter is appended to those already set. The back key is also forwarded to an optional
 * listener before the input method sees it.
 */
package com.FendaRen.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartEditText extends EditText {

	private View.OnClickListener m_listener;
	
	public SmartEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SmartEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
			int inputType = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "inputType", InputType.TYPE_NULL);

			// The name filter is added only when inputType equals exactly these three flags; any
			// extra flag makes the comparison fail.
			if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS))
			{
				// Enabling persone name input
				InputFilter filter = new SmartEditPersonNameFilter();
				addFilter(filter);
			}

			// As above, only this exact combination enables the email watcher.
			if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
			{
				// Enabling email address input
				SmartEditEmailWatcher watcher = new SmartEditEmailWatcher(this);
				this.addTextChangedListener(watcher);
			}
			
			
			// Optional custom attribute limiting the numeric value that can be entered
			int maximumValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.FendaRen.app", "maximumValue", Integer.MAX_VALUE);
			
			// Integer.MAX_VALUE is the default that marks the attribute as absent, so a
			// maximumValue of exactly that value also adds no filter.
			if (maximumValue != Integer.MAX_VALUE)
			{
				InputFilter filter = new SmartEditMaximumFilter(maximumValue);
				addFilter(filter);
				
			}
					

	}

	public SmartEditText(Context context) {
		super(context);
	}

	// Appends to the filters already set, such as the one for a maxLength attribute.
	private void addFilter(InputFilter filter)
	{
		// Copying into an array one longer keeps the existing filters in order and places the new
		// one last.
		InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
		filters[filters.length - 1] = filter;
		setFilters(filters);
	}
	
	
	public void setBackKeyListener(View.OnClickListener lstner)
	{
		m_listener = lstner;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// This tests the event's key code rather than the keyCode argument, and there is no action
		// check, so the listener runs for both the down and the up event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			if (m_listener != null)
			{
				// Notify the back key listener before the IME handles the key
				m_listener.onClick(this);
			}
		}

		// The key is always passed on to the default handling, so the listener never consumes it.
		return super.onKeyPreIme(keyCode, event);
	}
	
	//----------------------------------------------------
	// SmartEditMaximumFilter
	//----------------------------------------------------
	class SmartEditMaximumFilter implements InputFilter
	{

		private int maximumValue = Integer.MAX_VALUE;
		
		public SmartEditMaximumFilter(int aMaximumValue)
		{
			maximumValue = aMaximumValue;
		}
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend)
		{
			// This builds the text as it would read after the edit. For example, with dest "12"
			// and "3" typed at the end, the result is "123".
			SpannableStringBuilder spb = new SpannableStringBuilder(dest, 0, dest.length());
			spb.replace(dstart, dend, source);
			
			// An empty result, such as after deleting every digit, is always allowed.
			if (spb.length() > 0)
			{
				String s = "";
				try
				{
					// With a maximum of 100, "123" parses to 123, which is over the limit, so the
					// empty string drops the edit. Non-numeric text, or a number outside the int
					// range, fails to parse and is dropped the same way.
					int currentValue = Integer.parseInt(spb.toString());
					if (currentValue > maximumValue)
					{
						 return s;
					}
				}
				catch(NumberFormatException nfe)
				{
					return s;
				}
			}
			
			// Null accepts the edit unchanged.
			return null;
		}

	}
	
	//----------------------------------------------------
	// SmartEditPersonNameFilter
	//----------------------------------------------------
	class SmartEditPersonNameFilter implements InputFilter
	{

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++)
			{
				// Letters, spaces, hyphens and apostrophes are allowed. At the first other
				// character the source is cut there, so pasting "Ann3e" keeps only "Ann".
				if (Character.isLetter(source.charAt(i)) == false && source.charAt(i) != ' ' && source.charAt(i) != '-' && source.charAt(i) != '\'')
				{
					return source.subSequence(start, i);
				}
			}
			return null;
		}
		
	}
	
	//----------------------------------------------------
	// SmartEditEmailWatcher
	//----------------------------------------------------

	class SmartEditEmailWatcher implements TextWatcher
	{
		private EditText editText;
		public boolean someDataEntered = false;
		
		public SmartEditEmailWatcher(EditText anEditText)
        {
            editText = anEditText;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
           // This reads the text before the change, so the first character typed into an empty
           // field does not count yet. Validation starts from the second edit.
           if (this.editText.getText().length() > 0)
           {
        	   someDataEntered = true;
           }
        }

        public void afterTextChanged(Editable s)
        {
        	// This will not run the verification unless we detect some data was entered (by the user)
        	if (someDataEntered)
        	{
				Pattern p = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
				Matcher m = p.matcher(this.editText.getText());
				
				if (!m.matches()){
					// The error flag follows every later edit, and it is set even after the field
					// is emptied, because empty text does not match.
					Util.setEditorError(this.editText, true);
				}else{
					Util.setEditorError(this.editText, false);
				}
        	}
        }
	}
}
