/*
 * A link span that keeps URLSpan's normal drawing, then turns off the underline that the parent
 * call sets.
 */
package com.FendaRen.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {
	  public URLSpanNoUnderline(String p_Url) {
	    super(p_Url);
	  }

	  @Override
	  public void updateDrawState(TextPaint p_DrawState) {
	    super.updateDrawState(p_DrawState);
	    p_DrawState.setUnderlineText(false);
	  }

}
