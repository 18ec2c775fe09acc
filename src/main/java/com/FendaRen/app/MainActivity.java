/*
 * Single activity hosting the app's fragments and action bar. On creation it stores an
 * installation ID once, shows a splash dialog, and locks portrait for normal-or-smaller screens
 * and landscape for larger ones, then adds the home fragment. Each later screen is added on top
 * and pushed onto the back stack. A back-stack listener then syncs the title, the up arrow and, on
 * larger screens, the side steps menu and plan info panel. Up and back navigation ask the top
 * fragment to return home, and dialogs opened through showDialog are dismissed when the activity
 * is destroyed.
 */
package com.FendaRen.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.data.PBCProfile;
import com.FendaRen.view.ConfirmationFragment;
import com.FendaRen.view.FirstAidFragment;
import com.FendaRen.view.HomeFragment;
import com.FendaRen.view.HomeNav;
import com.FendaRen.view.SelectFirstAidFragment;
import com.FendaRen.view.Titled;
import com.FendaRen.view.YourPlanInfoFragment;

import java.util.ArrayList;
import java.util.UUID;

public class MainActivity extends ActionBarActivity {
	private StepsMenuFragment m_stepsMenu;
	private SelectFirstAidFragment m_selectFirstAidFragment;
	private YourPlanInfoFragment m_yourPlanInfo;
	public boolean m_bPhone = true;
	/**
	 * Screen size bits of the configuration; values up to SCREENLAYOUT_SIZE_NORMAL are treated as
	 * phone layouts throughout this class and BaseFragment.
	 */
	public int layoutCategory;
	protected Dialog mSplashDialog;
	private boolean showSplashScreen = true;
	private LinearLayout m_sidePanel;
	
	/**
	 * Dialogs opened through showDialog that have not been dismissed yet.
	 */
	private ArrayList<Dialog> dialogs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setElevation(0);

		FendaRenApp app = (FendaRenApp) getApplicationContext();

		dialogs = new ArrayList<>();

		// Generated only when no ID is stored, so it stays the same across launches; it is then
		// handed to the plan manager below.
		if (app.PreferenceGetString(app.PREF_INSTALLATION_ID, "").length() == 0) {
			app.PreferencePutString(app.PREF_INSTALLATION_ID, UUID.randomUUID().toString());
		}

		// The field starts true for each new instance, so the splash shows on every creation of
		// this activity.
		if(showSplashScreen) {
			showSplashScreen();
			showSplashScreen = false;
		}

		layoutCategory = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (layoutCategory > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			m_bPhone = false;
		}

		setRequestedOrientation(m_bPhone ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setFragmentChangeListener();

		// Both branches load the same layout. Only larger screens also look up the side panel and
		// its static fragments, which leaves m_stepsMenu null on phones; the back-stack listener
		// relies on that.
		if (layoutCategory <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			setContentView(R.layout.fullscreen);
			addFragment(new HomeFragment(), false);
		}
		else {
			setContentView(R.layout.fullscreen);
			m_sidePanel = (LinearLayout) findViewById(R.id.sidePanel);
			addFragment(new HomeFragment(), false);
			FragmentManager fm = getSupportFragmentManager();
			m_stepsMenu = (StepsMenuFragment) fm.findFragmentById(R.id.StepsMenuFragment);
			m_selectFirstAidFragment = (SelectFirstAidFragment) fm.findFragmentById(R.id.FirstAidCategories);
			m_yourPlanInfo = (YourPlanInfoFragment) fm.findFragmentById(R.id.YourPlanInfoFragment);
			// The side panel starts hidden until setMenuType shows it.
			setMenuVisible(false);
		}

		PBCPlanManager planManager = PBCPlanManager.getInstance();

		planManager.initialize(this);
		planManager._installationId = app.PreferenceGetString(app.PREF_INSTALLATION_ID, "");

		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_white_24dp);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed here too so the splash does not outlive the visible activity; the 1500 ms
		// callback then finds it null and does nothing.
		if (mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		for(Dialog dialog : dialogs) {
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	public void showDialog(Dialog dialog) {
		dialogs.add(dialog);
		// The dismiss listener takes the dialog off the list, so onDestroy only reaches dialogs
		// still open.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogs.remove(dialog);
			}
		});
		dialog.show();
	}

	protected void removeSplashScreen() {
		if (mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}

	protected void showSplashScreen() {
		mSplashDialog = new Dialog(this, R.style.SplashScreen);
		mSplashDialog.setContentView(R.layout.splash);
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();

		// Set Runnable to remove splash screen just in case
		Handler handler = new Handler();

		// Fallback removal after 1500 ms in case onPause has not dismissed the splash already.
		handler.postDelayed(new Runnable() {
			public void run() {
				MainActivity.this.removeSplashScreen();
			}
		}, 1500);
	}

	private void setFragmentChangeListener() {
		FragmentManager fm = getSupportFragmentManager();

		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				FragmentManager fm = getSupportFragmentManager();
				// Top fragment of the side-by-side pane; on phone layouts fragments go to the
				// content container, so this is null there.
				BaseFragment f = (BaseFragment) fm.findFragmentById(R.id.RightFragment);

				// m_stepsMenu is non-null only on larger screens, where RightFragment holds the
				// fragment, so f.m_step is read only in that layout.
				if (m_stepsMenu != null && f.m_step != BaseFragment.STEP_NULL) {
					m_stepsMenu.gotoStep(f.m_step);
					// The plan info panel follows too. The profile is null until a category is chosen,
					// its trip until the trip details are done.
					PBCProfile p = PBCPlanManager.getInstance()._profile;
					boolean hasTrip = p != null && p._tripInfos != null;
					// Dates are passed only when trip infos exist. With no profile the applicant
					// type is null and both counts are 0.
					m_yourPlanInfo.showInfo(PBCPlanManager.getInstance().getCurrentPlanName(MainActivity.this),
							hasTrip ? p._tripInfos.getStartDate() : null, hasTrip ? p._tripInfos.getEndDate() : null,
							p != null ? p.getApplicantTypeString() : null, p != null ? p.getApplicantNumber(true) : 0, p != null ? p.getApplicantNumber(false) : 0);
				}

				if (f instanceof FirstAidFragment) {
					setMenuType(MenuType.FIRST_AID);
				}

				// On phones f is null, so the fragment in the content container supplies the title
				// and up arrow.
				updateActionBarForFragment(f == null ? fm.findFragmentById(android.R.id.content) : f);
			}
		});
	}

	/**
	 * An explicit title overrides any Titled title, but the up arrow still comes from the
	 * fragment's HomeNav annotation.
	 */
	public void setCurrentFragment(Fragment f, int title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			updateActionBarHomeForFragment(f);
		}

		addFragment(f, true);
	}
	
	public void setCurrentFragment(Fragment f, String title) {
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			actionBar.setTitle(title);
			updateActionBarHomeForFragment(f);
		}
		
		addFragment(f, true);
	}

	/**
	 * The title comes from the fragment if it implements Titled, otherwise from the activity
	 * title.
	 */
	public void setCurrentFragment(Fragment f) {		
		updateActionBarForFragment(f);
		addFragment(f, true);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Get the top fragment
		FragmentManager fm = getSupportFragmentManager();
		// Finds the top fragment the same way as the back-stack listener and lets it decide
		// whether to confirm before popping to home; the event is always reported as handled.
		BaseFragment f = (BaseFragment) fm.findFragmentById(R.id.RightFragment);

		if (f == null) {
			f = (BaseFragment) fm.findFragmentById(android.R.id.content);
		}

		// Handle back home
		f.handleBackHome();
		return true;
	}

	private void addFragment(Fragment f, boolean bAddToStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Recomputed on each add, choosing the content container for phone layouts and the
		// RightFragment pane otherwise.
		layoutCategory = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (layoutCategory <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			// add instead of replace keeps earlier fragments alive under the new one, which is why
			// popping entries reveals them again.
			ft.add(android.R.id.content, f);
		}
		else {
			ft.add(R.id.RightFragment, f);
		}

		// Only the initial home fragment skips the back stack, so popping every entry leaves it
		// showing.
		if (bAddToStack)
			ft.addToBackStack(null);

		ft.commit();
	}

	private void updateActionBarForFragment(Fragment f) {
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			if (f instanceof Titled) {
				actionBar.setTitle(((Titled) f).getTitle());
			} else {
				actionBar.setTitle(getTitle());
			}
			
			updateActionBarHomeForFragment(f);
		}
	}

	private void updateActionBarHomeForFragment(Fragment f) {
		// The up arrow is shown only when the fragment's class reports the HomeNav annotation.
		boolean enabledHome = f.getClass().isAnnotationPresent(HomeNav.class);		
		getSupportActionBar().setDisplayHomeAsUpEnabled(enabledHome);
	}

	public void alertForHomeSet(boolean value) {
		// Only affects the steps menu fragment, which exists only on larger screens.
		if (m_stepsMenu != null)
			m_stepsMenu.m_alertForHome = value;
	}

	public void onPurchaseCompleted() {
		if (m_stepsMenu != null) {
			m_stepsMenu.enableSteps(false);
		}

		// Rechecks certificate files right after a purchase instead of waiting for the 24-hour
		// timer. It creates the shared manager with this activity if none exists yet.
		CertificateManager.getInstanace(this).updateCertificateInfo();
	}

	public void setMenuVisible(boolean isVisible) {
		if (m_sidePanel != null) {
			m_sidePanel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void setMenuType(MenuType menuType) {
		switch (menuType) {
		case STEPS:
			findViewById(R.id.StepsMenuFragment).setVisibility(View.VISIBLE);
			findViewById(R.id.firstAidFragment).setVisibility(View.GONE);
			setMenuVisible(true);
			break;
		case FIRST_AID:
			findViewById(R.id.StepsMenuFragment).setVisibility(View.GONE);
			findViewById(R.id.firstAidFragment).setVisibility(View.VISIBLE);
			setMenuVisible(true);
			break;
		default:
			setMenuVisible(false);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// On larger screens with the first aid panel showing, back clears the category selection
		// and pops every back stack entry. Passing a null name with the inclusive flag empties the
		// stack, which leaves the home fragment.
		if (layoutCategory > Configuration.SCREENLAYOUT_SIZE_NORMAL && findViewById(R.id.firstAidFragment).getVisibility() == View.VISIBLE) {
			m_selectFirstAidFragment.resetSelection();
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment currentFragment = fragmentManager.findFragmentById(R.id.RightFragment);
			if (currentFragment == null) {
				currentFragment = fragmentManager.findFragmentById(android.R.id.content);
			}
			// The confirmation screen runs its own backHome instead of the default single pop.
			if (currentFragment != null && currentFragment instanceof ConfirmationFragment) {
				((ConfirmationFragment) currentFragment).backHome();
			}
			else {
				super.onBackPressed();
			}
		}
	}

	public static enum MenuType {
		STEPS, FIRST_AID
	}
}
