/*
 * Displays first-aid guidance for one symptom category as three collapsible HTML panels: seeing a
 * doctor, home care, and what to expect. onCreateView resolves the category from the fragment's
 * "category" argument and sets the title. It then calls render, which loads the three pages from
 * the app's assets for the chosen age group. The age radio group re-renders on each change, and
 * setupPopups makes the panels act as an accordion through toggle. render and the age checks both
 * read mCategoryName, so it must be set before render is first called.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FirstAidFragment extends BaseFragment implements Titled
{
	/**
	 * Asset folder name used in the page paths; mCategoryProperName is the display title and the
	 * analytics screen name.
	 */
	private String mCategoryName;
	private String mCategoryProperName;
	
	private WebView mDoctorInfoWebView;
	private WebView mHomeInfoWebView;
	private WebView mExpectInfoWebView;
	
	private View mCurView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		container.getContext();
		mCurView = ViewInit(inflater, R.layout.first_aid_item, container, STEP_NULL);
		
		TextView category = (TextView) mCurView.findViewById(R.id.first_aid_category);
		mDoctorInfoWebView = (WebView) mCurView.findViewById(R.id.doctor_info);
		mHomeInfoWebView = (WebView) mCurView.findViewById(R.id.home_info);
		mExpectInfoWebView = (WebView) mCurView.findViewById(R.id.expectation_info);
		
		// Back pain is the fallback when the fragment has no arguments: getArguments() then
		// returns null, and the caught NullPointerException leaves this value. If arguments exist
		// without the key, getInt yields 0, which falls to the default branch.
		int buttonId = R.id.home_back_pain;
		try {
			buttonId = getArguments().getInt("category");	
		} catch (NullPointerException npe) {}
		
		switch (buttonId)
		{
			case R.id.home_back_pain:
				mCategoryName = "backpain";
				mCategoryProperName = "Back Pain";
				break;
			case R.id.home_burn:
				mCategoryName = "burn";
				mCategoryProperName = "Burn";
				break;
			case R.id.home_cuts:
				mCategoryName = "cuts";
				mCategoryProperName = "Minor Cuts & Wounds";
				break;
			case R.id.home_congestion:
				mCategoryName = "congestion";
				mCategoryProperName = "Nasal Congestion/Runny Nose";
				break;
			case R.id.home_constipation:
				mCategoryName = "constipation";
				mCategoryProperName = "Constipation";
				break;
			case R.id.home_cough:
				mCategoryName = "cough";
				mCategoryProperName = "Cough";
				break;
			case R.id.home_diarrhea:
				mCategoryName = "diarrhea";
				mCategoryProperName = "Diarrhea";
				break;
			case R.id.home_fever:
				mCategoryName = "fever";
				mCategoryProperName = "Fever";
				break;
			case R.id.home_headache:
				mCategoryName = "headache";
				mCategoryProperName = "Headache";
				break;
			case R.id.home_heartburn:
				mCategoryName = "heartburn";
				mCategoryProperName = "Heartburn";
				break;
			case R.id.home_insect:
				mCategoryName = "insect";
				mCategoryProperName = "Insect Bites & Stings";
				break;
			
			case R.id.home_nausea:
				mCategoryName = "nausea";
				mCategoryProperName = "Nausea & Vomiting";
				break;
			case R.id.home_rash:
				mCategoryName = "rash";
				mCategoryProperName = "Rash";
				break;
			case R.id.home_sprains:
				mCategoryName = "sprains";
				mCategoryProperName = "Sprains & Strains";
				break;
			// An unknown id leaves both names empty, so render builds paths such as
			// HTML/firstaid//adult/doctor.html and the title is blank.
			default:
				mCategoryName = "";
				mCategoryProperName = "";
				break;
		}
		
		RadioGroup agegroup = (RadioGroup) mCurView.findViewById(R.id.first_aid_agegroup);
        // no child content for these categories
        if(mCategoryName.equals("backpain") || mCategoryName.equals("heartburn")) {
            // Adult is checked here before the group listener is attached below, so this does not
            // cause an extra render.
            mCurView.findViewById(R.id.first_aid_child).setVisibility(View.GONE);
            RadioButton r = (RadioButton) mCurView.findViewById(R.id.first_aid_adult);
            r.setChecked(true);
            r.setBackgroundResource(R.drawable.radio_button);
        }
		// The first load always uses the adult pages; the listener only reacts to later changes.
		render("adult");
		
		agegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// The child button maps to the "infant" asset folder, not "child".
				if(id == R.id.first_aid_adult) render("adult");
				else if(id == R.id.first_aid_child) render("infant");
			}
		});
		
		category.setText(mCategoryProperName);

        // Send Analytics data
        Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
        t.setScreenName(mCategoryProperName);
        t.send(new HitBuilders.AppViewBuilder().build());
        
		setupPopups();
		return mCurView;
	}
	
	/**
	 * Turns the three panel headers into an accordion: tapping a closed panel opens it and closes
	 * the other two, while tapping an open one just closes it. Open or closed state is read from
	 * each icon's tag ("plus" means closed), and getTag() is dereferenced directly, so every icon
	 * must already carry a tag before the first tap.
	 */
	private void setupPopups()
	{
		final ImageView doctor = (ImageView) mCurView.findViewById(R.id.doctor_expand);
		final WebView doctorText = (WebView) mCurView.findViewById(R.id.doctor_info);
		final ImageView home = (ImageView) mCurView.findViewById(R.id.home_expand);
		final WebView homeText = (WebView) mCurView.findViewById(R.id.home_info);
		final ImageView expect = (ImageView) mCurView.findViewById(R.id.expectation_expand);
		final WebView expectText = (WebView) mCurView.findViewById(R.id.expectation_info);
		
		View doctorView = mCurView.findViewById(R.id.doctor_layout);
		doctorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if(doctor.getTag().equals("plus"))
				{
					toggle(doctor, doctorText, true);
					toggle(home, homeText, false);
					toggle(expect, expectText, false);
				}
				else
				{
					toggle(doctor, doctorText, false);
				}
			}
		});
		
		View homeView = mCurView.findViewById(R.id.home_layout);
		homeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if(home.getTag().equals("plus"))
				{
					toggle(doctor, doctorText, false);
					toggle(home, homeText, true);
					toggle(expect, expectText, false);
				}
				else
				{
					toggle(home, homeText, false);
				}
			}
		});
		
		View expectView = mCurView.findViewById(R.id.expectation_layout);
		expectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if(expect.getTag().equals("plus"))
				{
					toggle(doctor, doctorText, false);
					toggle(home, homeText, false);
					toggle(expect, expectText, true);
				}
				else
				{
					toggle(expect, expectText, false);
				}
			}
		});
	}
	
	/**
	 * Opens or closes one panel and keeps the icon image, tag and WebView layout in step. Opening
	 * gives the WebView full width, wrap-content height and the default gutter margin on all
	 * sides. Closing shrinks it to 1 pixel high with no margins and hides it.
	 */
	private void toggle(ImageView iv, WebView wv, boolean open)
	{
		int margin = mCurView.getResources().getDimensionPixelSize(R.dimen.default_gutter_margin);
		
		if(open)
		{
			iv.setImageResource(R.drawable.firstaid_icon_minus);
			iv.setTag("minus");
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, margin, margin, margin);
			wv.setLayoutParams(layoutParams);
			wv.setVisibility(View.VISIBLE);
		}
		else
		{
			iv.setImageResource(R.drawable.firstaid_icon_plus);
			iv.setTag("plus");
			wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			wv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads the three pages for the current category and age from
	 * android_asset/HTML/firstaid/category/age/; for example, cough with infant gives
	 * .../cough/infant/home.html for the home panel.
	 */
	private void render(String age)
	{
		// Adult-only categories override whatever age is requested and re-check the adult button,
		// so the infant path is never built for them.
		if(mCategoryName.equals("backpain") || mCategoryName.equals("heartburn")) {
			age = "adult";
            ((RadioButton) mCurView.findViewById(R.id.first_aid_adult)).setChecked(true);
		}
	
		mDoctorInfoWebView.loadUrl("file:///android_asset/HTML/firstaid/" + mCategoryName + "/" + age + "/doctor.html");
		mHomeInfoWebView.loadUrl("file:///android_asset/HTML/firstaid/" + mCategoryName + "/" + age + "/home.html");
		mExpectInfoWebView.loadUrl("file:///android_asset/HTML/firstaid/" + mCategoryName + "/" + age + "/expectation.html");
	}

	public int getTitle()
	{
		return R.string.str_first_aid;
	}
}
