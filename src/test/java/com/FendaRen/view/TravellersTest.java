/*
 * Drives the travellers screen through Robolectric with the shared Flow helper. Each test seeds a
 * profile, walks to the screen for a trip outside Canada, then taps, fills and reads dialogs and
 * list rows. The static helpers build on each other: addChild opens the type chooser, fill types
 * into the latest alert dialog, and pickBirthday works its date dialog. Each of them therefore
 * assumes the dialog it needs is the one shown last. Profile and traveller counts are read back
 * through the plan manager singleton.
 */
package com.FendaRen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.Flow;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.data.PBCProfile;
import com.FendaRen.util.SmartEditText;
import com.FendaRen.util.Util;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The travellers screen, reached from a single trip outside Canada. */
@RunWith(RobolectricTestRunner.class)
public class TravellersTest {

	/**
	 * Counts back whole years from today, so yearsAgo(35) is today's date 35 years earlier; the
	 * age limits checked below rest on this.
	 */
	static Date yearsAgo(int n) {
		return Util.getYearOffset(Util.getToday(), -n);
	}

	/** Picks a birthday in the traveller form's date dialog. */
	static void pickBirthday(Flow flow, AlertDialog form, Date d) {
		flow.tap(form.findViewById(R.id.pick_birthday));
		// The picker opened by the tap is taken as the newest dialog, so no other dialog may open
		// in between.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Date keeps years from 1900 and zero-based months, while updateDate wants the full year
		// and the same zero-based month; a year field of 90 becomes 1990.
		picker.updateDate(d.getYear() + 1900, d.getMonth(), d.getDate());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flow.later(1100);
	}

	/** Fills the traveller form shown last (a woman of this name and birthday) and saves it. */
	static void fill(Flow flow, String first, String last, Date dob) {
		// Reads the newest alert dialog, so the caller must have just opened the form; the
		// birthday picker opened later does not change this local reference.
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) form.findViewById(R.id.applicant_first_name)).setText(first);
		((TextView) form.findViewById(R.id.applicant_last_name)).setText(last);
		((RadioButton) form.findViewById(R.id.radio_female)).setChecked(true);
		pickBirthday(flow, form, dob);
		flow.tap(form.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/**
	 * Taps add, then taps the child type in the chooser that opens, which leaves the child form as
	 * the latest alert for fill.
	 */
	static void addChild(Flow flow, String first, Date dob) {
		flow.tap(R.id.btn_add_applicant).tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.travller_type_child));
		fill(flow, first, "Lee", dob);
	}

	private static String row(Flow flow, int listId, int index) {
		ViewGroup list = (ViewGroup) flow.view(listId);
		// The test reads rows at odd child positions: index 0 reads child 1, and index 5 reads
		// child 11.
		return ((TextView) list.getChildAt(2 * index + 1).findViewById(R.id.tv_traveller_name)).getText().toString();
	}

	@Test
	public void theProfilePersonComesFirstThenOneAdultAndSixDependents() {
		// The profile person is 35 and becomes the one primary row; Bob at 36 is the single adult
		// allowed, since the add-adult button hides after him.
		Flow.profile("Ann", "Lee", Util.DateToSimpleString(yearsAgo(35)));
		Flow flow = new Flow().toTravellers("Outside Canada");
		assertTrue(flow.top() instanceof TravellersFragment);
		assertEquals("Lee, Ann", row(flow, R.id.applicant_main, 0));

		flow.tap(R.id.btn_add_adult);
		fill(flow, "Bob", "Lee", yearsAgo(36));
		assertEquals("Lee, Bob", row(flow, R.id.applicant_adults, 0));
		assertEquals(View.GONE, flow.view(R.id.btn_add_adult).getVisibility());

		// Children aged 5 to 10 each go in while the add button still shows; after the sixth it
		// hides.
		String[] kids = { "Amy", "Ben", "Cy", "Dee", "Eve", "Fay" };
		for (int i = 0; i < kids.length; i++) {
			assertEquals(View.VISIBLE, flow.view(R.id.btn_add_applicant).getVisibility());
			addChild(flow, kids[i], yearsAgo(5 + i));
		}
		assertEquals(View.GONE, flow.view(R.id.btn_add_applicant).getVisibility());
		assertEquals("Lee, Fay", row(flow, R.id.applicant_dependents, 5));
		PBCProfile profile = PBCPlanManager.getInstance()._profile;
		// The expected counts are 2 with true (the profile person and Bob) and 6 with false (the
		// children).
		assertEquals(2, profile.getApplicantNumber(true));
		assertEquals(6, profile.getApplicantNumber(false));

		flow.tap(R.id.btn_continue);
		assertTrue(flow.top() instanceof DiscountsFragment);
	}

	/** A name field cuts what follows a character that no name has, and keeps its length limit. */
	@Test
	public void aNameFieldKeepsToNameCharactersAndItsMaxLength() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.inputType, "textPersonName|textCapWords")
				.addAttribute(android.R.attr.maxLength, "5").build();
		// With a length limit of 5, "Ann3e" keeps "Ann" because the digit cuts the rest, and
		// "Annabelle" is cut to its first five letters.
		SmartEditText name = new SmartEditText(RuntimeEnvironment.getApplication(), attrs);
		name.setText("Ann3e");
		assertEquals("Ann", name.getText().toString());
		name.setText("Annabelle");
		assertEquals("Annab", name.getText().toString());
	}

	@Test
	public void editModeDeletesAfterTheConfirmAlertAndTheAddButtonReturns() {
		Flow.profile("Ann", "Lee", Util.DateToSimpleString(yearsAgo(35)));
		Flow flow = new Flow().toTravellers("Outside Canada").tap(R.id.btn_add_adult);
		fill(flow, "Bob", "Lee", yearsAgo(36));

		flow.tap(R.id.btn_edit_applicant);
		assertEquals(flow.act.getString(R.string.str_btn_done), flow.text(R.id.btn_edit_applicant));
		View main = ((ViewGroup) flow.view(R.id.applicant_main)).getChildAt(1);
		View adult = ((ViewGroup) flow.view(R.id.applicant_adults)).getChildAt(1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.delete_icon).getVisibility());
		// The primary row shows its delete icon in edit mode, but the icon is disabled, so the
		// profile person cannot be removed.
		assertFalse(main.findViewById(R.id.delete_icon).isEnabled());

		// Deleting takes two taps and a confirmation: the icon reveals the row's delete button,
		// and that button asks before removing.
		flow.tap(adult.findViewById(R.id.delete_icon));
		assertEquals(View.VISIBLE, adult.findViewById(R.id.btn_delete).getVisibility());
		flow.tap(adult.findViewById(R.id.btn_delete));
		assertEquals(flow.act.getString(R.string.str_remove_traveller_question), flow.alert());
		flow.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// Only the profile person is left, so the adult list hides and adding an adult is offered
		// again.
		assertEquals(1, PBCPlanManager.getInstance()._profile.getApplicantNumber());
		assertEquals(View.GONE, flow.view(R.id.applicant_adults).getVisibility());
		assertEquals(View.VISIBLE, flow.view(R.id.btn_add_adult).getVisibility());

		// Tapping the same button again leaves edit mode and hides the delete icons.
		flow.tap(R.id.btn_edit_applicant);
		assertEquals(View.GONE, ((ViewGroup) flow.view(R.id.applicant_main)).getChildAt(1)
				.findViewById(R.id.delete_icon).getVisibility());
	}

	@Test
	public void theHandicappedChoiceShowsTheContactAlert() {
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // contact us fetches no map picture
		Flow.profile("Ann", "Lee", Util.DateToSimpleString(yearsAgo(35)));
		Flow flow = new Flow().toTravellers("Outside Canada").tap(R.id.btn_add_applicant);
		flow.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.travller_type_handicapped));
		// Choosing this type adds nobody: it alerts and then opens contact us, and the count stays
		// at 1.
		assertEquals(flow.act.getString(R.string.str_traveler_handicapped_message), flow.alert());
		flow.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(flow.top() instanceof ContactUsFragment);
		assertEquals(1, PBCPlanManager.getInstance()._profile.getApplicantNumber());
	}

	@Test
	public void aBirthDateOutsideTheConstraintShowsItsAlert() {
		Flow.profile("Ann", "Lee", Util.DateToSimpleString(yearsAgo(35)));
		Flow flow = new Flow().toTravellers("Outside Canada").tap(R.id.btn_add_adult);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		pickBirthday(flow, form, yearsAgo(10));
		// Ten years old is below the adult minimum.
		assertEquals("The Adult must be at least 19 years old.", flow.alert());
		// One day past the 86th birthday is too old; after both refusals the birthday field stays
		// empty.
		pickBirthday(flow, form, Util.getDateOffset(yearsAgo(86), -1));
		assertEquals("The Adult must be younger than 86.", flow.alert());
		assertEquals("", ((TextView) form.findViewById(R.id.tv_birthday)).getText().toString());
	}

	@Test
	public void continueWantsTheProfileNameAndAnAdultPrimaryWhenOthersTravel() {
		// An empty name with an age of 17 makes the first continue fail on the missing name.
		Flow.profile("", "", Util.DateToSimpleString(yearsAgo(17)));
		Flow flow = new Flow().toTravellers("Outside Canada").tap(R.id.btn_continue);
		assertEquals(flow.act.getString(R.string.str_traveller_missing_description), flow.alert());

		// editing the primary traveller writes the name back to the profile
		flow.tap(((ViewGroup) flow.view(R.id.applicant_main)).getChildAt(1).findViewById(R.id.ll_traveller));
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) form.findViewById(R.id.applicant_first_name)).setText("Ann");
		((TextView) form.findViewById(R.id.applicant_last_name)).setText("Lee");
		flow.tap(form.getButton(DialogInterface.BUTTON_POSITIVE));
		FendaRenApp app = (FendaRenApp) flow.act.getApplication();
		assertEquals("Ann", app.PreferenceGetString(FendaRenApp.PREF_APPLICANT_FIRST_NAME_STR_KEY, null));

		// With the name set, adding a child makes the 17-year-old primary too young, so the screen
		// stays where it is.
		addChild(flow, "Cy", yearsAgo(5));
		flow.tap(R.id.btn_continue);
		assertEquals(flow.act.getString(R.string.str_traveller_under_nineteen_description), flow.alert());
		assertTrue(flow.top() instanceof TravellersFragment);
	}
}
