/*
 * Static helpers shared by the app's screens: building and showing alert, progress, date-picker
 * and popup dialogs; loading asset text and HTML into views; launching call, email and browser
 * intents; formatting, parsing and shifting dates through the java.util.Date fields (year counted
 * from 1900, month from 0); filling spinners whose empty-string entry acts as a blank choice;
 * styling editor errors and clickable text; sliding views in and out; and checking email and
 * postal-code input. The Alert overloads funnel string and resource-ID variants into a few builder
 * methods, and the TextView form of SetHTMLView chains LoadAsset, ReadStream and removeUnderlines.
 * Apart from the compiled postal-code pattern, no state is kept between calls.
 */
package com.FendaRen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.FendaRen.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Util {
    /**
     * Matches letter, digit, letter, optional whitespace, then digit, letter, digit, with
     * whitespace allowed around it, e.g. "K1A 0B1" or " k1a0b1 "; because matches() is used, the
     * whole input must fit this shape.
     */
    public static final Pattern POSTAL_CODE_PATTERN
        = Pattern.compile("\\s*[A-Za-z][0-9][A-Za-z]\\s*[0-9][A-Za-z][0-9]\\s*");

    /**
     * Plain message box with a single close button and no click listener.
     */
    public
    static Dialog Alert(Activity context, String msg, String title) {
        return Alert(context, msg, title, false, null);
    }

    public
    static Dialog Alert(Activity context, int  msgID, int titleID) {
        // msgID is always looked up and must name a string resource, while a titleID of zero or
        // less leaves the title null.
        String szMsg = context.getResources().getString(msgID);
        String szTitle = null;
        if(titleID > 0)
            szTitle = context.getResources().getString(titleID);
        return Alert(context, szMsg, szTitle);
    }

    public
    static Dialog Alert(Activity context, String msg, String title, boolean bYesNo, DialogInterface.OnClickListener lsner) {
        // Core string overload that the other string overloads reach. bYesNo chooses between a
        // yes/no pair and a single close button; the one listener receives every button click and
        // can tell them apart by the which argument.
        AlertDialog.Builder blder = new AlertDialog.Builder(context);
        blder.setTitle(title);
        blder.setMessage(msg);
        if (bYesNo) {
            blder.setPositiveButton(R.string.str_yes, lsner);
            blder.setNegativeButton(R.string.str_no, lsner);
        } else
            blder.setPositiveButton(R.string.str_close, lsner);

        AlertDialog dialog = blder.create();
        // The dialog closes on a touch outside it, and it is already showing when the caller gets
        // it back.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
    }

    public
    static Dialog Alert(Activity context, int msgID, int titleID, int positiveButtonID, int neutualButtonID, DialogInterface.OnClickListener lsner) {
        AlertDialog.Builder blder = new AlertDialog.Builder(context);
        blder.setTitle(titleID);
        blder.setMessage(msgID);
        // A button ID of zero or less is skipped, so passing 0 for both gives a dialog with no
        // buttons that closes only by touching outside it or by back.
        if(positiveButtonID > 0)
            blder.setPositiveButton(positiveButtonID, lsner);
        if(neutualButtonID > 0)
            blder.setNeutralButton(neutualButtonID, lsner);
        AlertDialog dialog = blder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    public
    static Dialog Alert(Activity context, String msg, int titleID, int positiveButtonID, int neutualButtonID, DialogInterface.OnClickListener lsner) {
        AlertDialog.Builder blder = new AlertDialog.Builder(context);
        blder.setTitle(titleID);
        blder.setMessage(msg);
        if(positiveButtonID > 0)
            blder.setPositiveButton(positiveButtonID, lsner);
        if(neutualButtonID > 0)
            blder.setNeutralButton(neutualButtonID, lsner);
        AlertDialog dialog = blder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    public
    static Dialog AlertHelp(Activity context, int msgID, int titleID,  DialogInterface.OnClickListener lsner) {
        // Close becomes the positive button and help the neutral one, so the listener separates
        // them by BUTTON_POSITIVE versus BUTTON_NEUTRAL.
        return Alert(context, msgID, titleID, R.string.str_close, R.string.str_help, lsner);
    }

    public
    static Dialog Alert(Activity context, int  msgID, int titleID, boolean bYesNo, DialogInterface.OnClickListener lsner) {
        // Resource-ID counterpart of the yes/no overload; the strings are resolved the same way as
        // in the two-ID variant.
        String szMsg = context.getResources().getString(msgID);
        String szTitle = null;
        if(titleID > 0)
            szTitle = context.getResources().getString(titleID);
        return Alert(context, szMsg, szTitle, bYesNo, lsner);
    }

    static
    Dialog ShowWaiter(Context context, int msgID) {
        // Indeterminate progress dialog with an empty title. It is already showing when returned,
        // so the caller must dismiss it; the method is package-private.
        return ProgressDialog.show(context, "", context.getString(msgID), true);
    }

    public
    static PopupWindow showPopup(Activity act, int nLayout, boolean bDropDown, View vAnchor, int offsetX, int offsetY, int nW, int nH) {
        PopupWindow pw = new PopupWindow(act);
        LayoutInflater layoutInflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own root size is ignored and nW and nH decide
        // the popup size.
        View v = layoutInflater.inflate(nLayout, null, false);
        pw.setContentView(v);

        pw.setHeight(nH);
        pw.setWidth(nW);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setTouchable(true);
        // An empty background drawable lets outside touches and the back key dismiss a focusable
        // PopupWindow on older platforms.
        pw.setBackgroundDrawable(new BitmapDrawable());
        //Puts it below the anchor view
        pw.showAsDropDown(vAnchor, offsetX, offsetY);

        return pw;
    }

    public
    static Dialog OpenDialog(Activity act, int titleID, int layoutID) {
        Dialog d = new Dialog(act);
        // The dialog dims what is behind it.
        d.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // requestWindowFeature must run before setContentView, which is why the title decision
        // comes first. The dialog is not shown here, so the caller finds its views and then calls
        // show().
        if(titleID > 0)
            d.setTitle(act.getResources().getString(titleID));
        else
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.setContentView(layoutID);
        return d;
    }

    public
    static String ReadStream(InputStream in) {
        try{
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);    
            // Lines are joined with no separator, so "a\nb" becomes "ab". Reading uses the
            // platform default charset and a 1000-character buffer, and any read error yields
            // null.
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
            in.close();

            return sb.toString();
        }catch(IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }
	
	public
    static String LoadAsset(Context ctx, String fileName) {
        try{
            // Returns null when the asset cannot be opened or read, so callers such as SetHTMLView
            // receive null text.
            InputStream is = ctx.getAssets().open(fileName);
            return ReadStream(is);
        }catch(IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public
    static void SetHTMLView(Context ctx, TextView tv, String fileName) {
        // Assets are looked up under the HTML folder, so fileName "about.html" reads
        // HTML/about.html.
        String s = LoadAsset(ctx, "HTML/"+fileName);
        // The Html.fromHtml output is wrapped in a SpannableString so removeUnderlines can replace
        // its URLSpans in place. LinkMovementMethod is what makes the links respond to taps.
        tv.setText(removeUnderlines(new SpannableString(Html.fromHtml(s))), TextView.BufferType.SPANNABLE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public
    static void SetHTMLView(Context ctx, WebView wv, String fileName) {
        // Loads the page straight from the same HTML asset folder, so relative links and images in
        // the page resolve against that folder.
        wv.loadUrl("file:///android_asset/HTML/" + fileName);
    }

    public static
    DisplayMetrics GetScreenSize(Activity act) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the default display, giving its pixel width, height and density.
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics) ;

        return metrics;
    }

    public static
    void CallPhone(Activity act, String sNumber, int result_id) {
        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        // A call is started only on a device with a phone radio; otherwise nothing happens and no
        // result is delivered. ACTION_CALL dials at once and needs the CALL_PHONE permission.
        if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + sNumber));
            act.startActivityForResult(callIntent, result_id);
        }
    }

    public static
    void SendEmail(Activity act, String emailAddr, int result_id)
    {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The subject is preset
        // empty, and the outcome returns to act under result_id.
        Intent myIntent = new Intent(android.content.Intent.ACTION_SENDTO,
        Uri.fromParts(
                "mailto",emailAddr, null));
        myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        act.startActivityForResult(myIntent, result_id);
    }

    public static
    void GoToWebsite(Activity act, String webAddr, int result_id)
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddr));
        act.startActivityForResult(i, result_id);
    }

    public static
    String GetStringByDate(Date d) {
        String s;
        
        // A null date gives an empty string.
        if(d == null)
            s = "";
        else {
            String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
            // Date.getMonth is 0-based and indexes the array directly, and getYear counts from
            // 1900. For example, 5 March 2021 gives "5 Mar, 2021", and September shows as "Sept".
            s = d.getDate() + " " + months[d.getMonth()] + ", " + (d.getYear()+1900);
        }
        
        return s;
    }

    public static
    String DateToSimpleString(Date d) {
        // Zero-padded month/day/year, e.g. 5 March 2021 gives "03/05/2021"; a new formatter is
        // created on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        return sdf.format(d);
    }

    public static
    Date SimpleStringToDate(String sDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date date = null;
        try {
            // Returns null for unparsable text. SimpleDateFormat is lenient by default, so
            // "13/01/2021" rolls over to January 2022 instead of failing.
            date = sdf.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static
    Date getToday() {
        Date d = new Date();
        // Rebuilding the date from year, month and day drops the time, giving local midnight;
        // comparisons with dates built the same way then ignore the time of day.
        return new Date(d.getYear(), d.getMonth(), d.getDate());
    }

    public static
    Date getDateOffset(Date d, int nDays) {
        if(d == null)
            d = new Date();

        // A null date means now. The 24L forces long arithmetic so large offsets do not overflow
        // int: for example, 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE. Whole 24-hour
        // spans are added, so across a daylight-saving change the clock time shifts by an hour.
        return new Date(d.getTime() + nDays*24L*60L*60L*1000L);
    }

    public static
    Date getYearOffset(Date d, int nYears) {
        if(d == null)
            d = new Date();

        // Keeps the month and day and drops the time; the Date constructor normalises impossible
        // days, so 29 Feb 2024 plus one year becomes 1 Mar 2025.
        return new Date(d.getYear() + nYears, d.getMonth(), d.getDate());
    }

    public static
    double StringToDouble(String s) {
        double d;
        // Only commas are stripped, so "1,234.5" gives 1234.5. Any text that still fails to parse,
        // including an empty string, gives 0 after the stack trace is printed.
        String sN = s.replaceAll(",", ""); // remove the thousand separator

        try {
            d = Double.valueOf(sN);
        } catch (Exception e) {
            e.printStackTrace();
            d = 0;
        }

        return d;
    }

    public static
    DatePickerDialog showDatePicker(Activity act, Date d, DatePickerDialog.OnDateSetListener lst)
    {
        if(d == null)
            d = new Date();

        // DatePickerDialog expects a full year and a 0-based month, which is why getYear gets
        // +1900 and getMonth is passed as is; a null date opens on today.
        DatePickerDialog dlg = new DatePickerDialog(act, lst, d.getYear()+1900, d.getMonth(), d.getDate());
        dlg.show();

        return dlg;
    }

    public static
    DatePickerDialog showDatePicker(Activity act, Date d, Date dMin, Date dMax, DatePickerDialog.OnDateSetListener lst)
    {
        if(d == null)
            d = new Date();

        DatePickerDialog dlg = new DatePickerDialog(act, lst, d.getYear()+1900, d.getMonth(), d.getDate());

        // Build.VERSION.SDK is the API level as a string. getDatePicker, setMinDate and setMaxDate
        // exist only from Honeycomb (API 11), so on older versions the picker has no limits.
        if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
        {
            DatePicker dp = dlg.getDatePicker();
            dp.setMinDate(dMin.getTime());
            dp.setMaxDate(dMax.getTime());
        }

        dlg.show();

        return dlg;
    }

    public static
    void activateKeyboard(Activity act, View v) {
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT lets the
        // system decline when the user did not ask for input.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Force to hide keyboard
     * @param act   Activity
     */
    public static
    void dismissKeyboard(Activity act)
    {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText())
        {
            // verify if the soft keyboard is open
            View vFocus = act.getCurrentFocus();
            // Hiding needs a window token from a focused view, so with no focus the call is
            // skipped.
            if(vFocus != null)
                imm.hideSoftInputFromWindow(vFocus.getWindowToken(), 0);
        }
    }

    public static
    void dismissKeyboard(Activity act, Dialog root)
    {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText())
        {
            // verify if the soft keyboard is open
            View vFocus = root.getCurrentFocus();
            if(vFocus != null)
                imm.hideSoftInputFromWindow(vFocus.getWindowToken(), 0);
        }
    }

    public static
    Spinner PopulateSpinner(Activity act, View root, int spinnerControlId, int layoutId, String[] data)
    {
        Spinner spn = (Spinner)root.findViewById(spinnerControlId);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, layoutId, data);
        spn.setAdapter(adapter);
        // Selects the first entry equal to "" if there is one, so {"", "A", "B"} starts blank;
        // without such an entry the spinner keeps its default first item. root must contain
        // spinnerControlId.
        int emptyPos = adapter.getPosition("");
        if(emptyPos >= 0)
            spn.setSelection(emptyPos);

        return spn;
    }

    public static
    Spinner PopulateSpinner(Activity act, View root, int spinnerControlId, int layoutId, int arrayResId)
    {
        Spinner spn = (Spinner)root.findViewById(spinnerControlId);
        // Variant that reads the entries from an array resource; it applies the same blank-entry
        // selection rule.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(act, arrayResId, layoutId);
        spn.setAdapter(adapter);
        int emptyPos = adapter.getPosition("");
        if(emptyPos >= 0)
            spn.setSelection(emptyPos);

        return spn;
    }

    /**
     * Populates the value for the spinner, also displays the placeholder view over the spinner.
     * When the placeholder is clicked, show the spinner list.
     * When the empty item is selected, show the placeholder; otherwise hide it.
     */
    public static
    Spinner PopulateSpinnerWithPlaceholder(Activity activity, View rootView, int spinnerId,
                                           int layoutId, int arrayResourceId, int placeholderId) {
        final Spinner spinner = PopulateSpinner(activity, rootView, spinnerId, layoutId, arrayResourceId);
        final View placeholder = rootView.findViewById(placeholderId);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick(); // open the spinner
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Whenever the blank entry is chosen, the placeholder covers the spinner again;
                // any other entry hides it so the chosen value shows.
                String selectedItem = (String) spinner.getAdapter().getItem(position);
                if ("".equals(selectedItem)) {
                    placeholder.setVisibility(View.VISIBLE);
                } else {
                    placeholder.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        return spinner;
    }

    public static
    Spinner PopulateSpinnerWithClickableLabel(Activity activity, View rootView, int spinnerId,
                                              int layoutId, String[] data, int labelId) {
        // Unlike the placeholder version, the label stays visible whatever is selected; a tap on
        // the label only opens the spinner list.
        final Spinner spinner = PopulateSpinner(activity, rootView, spinnerId, layoutId, data);
        View placeholder = rootView.findViewById(labelId);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick(); // open the spinner
            }
        });

        return spinner;
    }

    public static
    void setEditorErrorPopup(EditText ed, String msg, float relativeSize)
    {
        // Black text at relativeSize times the normal size (e.g. 0.8f for 80%) spans the whole
        // message, which setError shows in the editor's error popup.
        ForegroundColorSpan fspan = new ForegroundColorSpan(Color.BLACK);
        SpannableStringBuilder sb = new SpannableStringBuilder(msg);
        sb.setSpan(fspan, 0, msg.length(), 0);
        sb.setSpan(new RelativeSizeSpan(relativeSize), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ed.setError(sb);
    }

    public static
    void setClickableSpanText(TextView tv, String fullText, String link, final View.OnClickListener lst)
    {
        SpannableStringBuilder sb = new SpannableStringBuilder(fullText);

        ClickableSpan cspan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                lst.onClick(widget);
            }
        };
        
        ForegroundColorSpan fspan = new ForegroundColorSpan(Color.BLACK);
        // Only the first occurrence of link is styled, and link must occur in fullText, since
        // indexOf otherwise returns -1 and setSpan rejects the negative start. For example, "Read
        // the terms" with link "terms" spans 9 to 14.
        int nIndex = fullText.indexOf(link);
        int nEnd = nIndex + link.length();
        sb.setSpan(fspan, nIndex, nEnd, 0);
        sb.setSpan(cspan, nIndex, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the span to ClickableSpan.onClick, which forwards the
        // tap to lst.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(sb);
    }

    public static
    void setEditorError(EditText ed, boolean bOn)
    {
        // When bOn, the red error icon goes in the right-hand drawable slot; 0 clears it. The
        // left, top and bottom drawables are cleared in both cases.
        int redIcon = bOn ? R.drawable.ic_error_red_18dp : 0;
        ed.setCompoundDrawablesWithIntrinsicBounds(0, 0, redIcon, 0);
    }

    public static
    boolean stringStartWithNumber(String s) {
        // Only the first character is checked; an empty string throws
        // StringIndexOutOfBoundsException.
        int ch = s.charAt(0);
        return (ch >= '0' && ch <= '9');
    }

    public
    static View addLineToLinearLayout(LinearLayout ll, Activity act) {
        // Inflated without a parent and appended as the last child of ll; the new divider is
        // returned so the caller can adjust it.
        View divider = View.inflate(act, R.layout.divider_line, null);
        ll.addView(divider);

        return divider;
    }

    // set the left margin of the Gallery
    public static
    void galleryAlignLeft(Gallery gly, int offset){
        ViewGroup.MarginLayoutParams mlp =
                (ViewGroup.MarginLayoutParams)gly.getLayoutParams();
        // The gallery's layout params must be margin params. The left margin becomes offset and
        // the right margin becomes 0, while the top and bottom margins are kept.
        mlp.setMargins(offset, mlp.topMargin, 0, mlp.bottomMargin);
    }

    public static
    int convertDip2Pixels(Context context, int dip) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, 16 dip on a density-2.0 screen gives 32 pixels; the cast truncates, so 1
        // dip at density 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }

    public static void slide_down(Context ctx, final View v){

        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
        if(a != null){
            a.reset();
        }
        if(v != null){
            // Clearing any running slide first lets the new one start from its beginning; the view
            // is then made visible so it slides into place.
            v.clearAnimation();
            v.startAnimation(a);
            v.setVisibility(View.VISIBLE);
        }
    }

    public static void slide_up(Context ctx, final View v){

        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);
        a.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only when the slide ends, so it stays visible while it moves
                // out.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}


            @Override
            public void onAnimationStart(Animation animation) {}
        });
        if(a != null){
            a.reset();
        }
        if(v != null){
            v.clearAnimation();
            v.startAnimation(a);
        }

    }

    public static Spannable removeUnderlines(Spannable text) {
        int start=0;
        int end=0;
        URLSpan[] spans = text.getSpans(start, text.length(), URLSpan.class);
        
        // Each URLSpan is removed and replaced over the same range by a URLSpanNoUnderline built
        // from the same URL; text is changed in place and also returned.
        for(URLSpan span:spans) {
            start = text.getSpanStart(span);
            end = text.getSpanEnd(span);
            text.removeSpan(span);
            span=new URLSpanNoUnderline(span.getURL());
            text.setSpan(span,start,end,0);
        }
        return text;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static
    final boolean isValidEmail(CharSequence target) {
        // False for null or empty input; otherwise the whole text must match the platform email
        // pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static
    final boolean isValidPostalCode(CharSequence target) {
        // For example, "K1A0B1" passes, while "K1A-0B1" fails because the pattern allows only
        // whitespace between the halves.
        return !TextUtils.isEmpty(target) && POSTAL_CODE_PATTERN.matcher(target).matches();
    }
}
