/*
 * Wires views so that a tap opens a help dialog showing HTML in a WebView.
 * setupInformationalPopUps walks a view-to-HTML map and passes each non-null view to
 * setupInformationalPopup, which only registers the click listener. A new layout, WebView and
 * dialog are built on every tap, not once.
 */
package com.FendaRen.util;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.FendaRen.app.MainActivity;
import com.FendaRen.app.R;

import java.util.Map;

public class Popup {

	public static final int POPUP_CONTENT_PADDING_DP = 16;
	
	public static void setupInformationalPopup(final MainActivity act, View toggleView, final String html)
	{
		toggleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fixed 16 dp is converted to pixels for this activity and applied on the left
				// and right only.
				int padding = Util.convertDip2Pixels(act, POPUP_CONTENT_PADDING_DP);
				LinearLayout layout = new LinearLayout(act);
				layout.setPadding(padding, 0, padding, 0);
				WebView tv = new WebView(act);
				// A fully transparent color, so the dialog background shows through.
				tv.setBackgroundColor(Color.TRANSPARENT);
				Util.SetHTMLView(act, tv, html);
				layout.addView(tv);
				
				AlertDialog.Builder popup = new AlertDialog.Builder(act);
				popup.setView(layout);
				popup.setTitle(R.string.str_help);
				popup.setPositiveButton("Dismiss", null);
				AlertDialog dlg = popup.show();
				// Besides the Dismiss button, which has no listener and just closes the dialog, a
				// tap outside it also closes it.
				dlg.setCanceledOnTouchOutside(true);
			}
		});
	}
	
	public static void setupInformationalPopUps(MainActivity act, Map<View, String> views)
	{
		for (View v : views.keySet()) {
			if (v == null)
				continue;
			setupInformationalPopup(act, v, views.get(v));
		}
	}
}
