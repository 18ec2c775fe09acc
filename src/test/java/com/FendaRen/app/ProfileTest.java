/*
 * Fills every field of the My profile screen, then leaves and reopens it to find each value again,
 * both on screen and in the app's preferences. It then confirms that the Clear menu item resets
 * the fields and the stored values to their defaults. The helpers read a TextView's text, find the
 * province spinner, and type into an EditText after giving it focus. Fields are filled in turn, so
 * each one loses focus to the next as it would for a user.
 */
package com.FendaRen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;

/** My profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static String text(Flow flow, int id) {
		return ((TextView) flow.view(id)).getText().toString();
	}

	private static Spinner province(Flow flow) {
		return (Spinner) flow.view(R.id.spinner_province);
	}

	private static void type(Flow flow, int id, String text) {
		EditText et = (EditText) flow.view(id);
		// Fails at once if the field cannot take focus, instead of typing into a field a user
		// could not reach.
		assertTrue(et.requestFocus());
		et.setText(text);
	}

	@Test
	public void profileKeepsWhatIsLeftThereAndClearEmptiesIt() {
		Flow flow = new Flow();
		MainActivity act = flow.act;
		FendaRenApp app = (FendaRenApp) act.getApplication();
		flow.tap(R.id.btn_home_my_profile);

		type(flow, R.id.et_first_name, "Jane");
		type(flow, R.id.et_last_name, "Doe"); // the first name loses the focus
		((EditText) flow.view(R.id.et_last_name)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		type(flow, R.id.et_email, "jane@example.com");
		((EditText) flow.view(R.id.et_email)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		flow.tap(R.id.radio_female);
		// Picks the row by its label, so the test does not rely on the order of provinces; if no
		// row reads Alberta the selection stays as it was and the later check fails.
		Spinner spinner = province(flow);
		for (int i = 0; i < spinner.getCount(); i++)
			if ("Alberta".equals(spinner.getItemAtPosition(i).toString()))
				spinner.setSelection(i);
		// Lets 1.1 seconds pass so the next tap lies past the one-second guard against repeated
		// taps.
		flow.later(1100);

		flow.tap(R.id.pick_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May. The screen shows "12 May, 1985", while the
		// preference keeps "05/12/1985" with the month counted from 1.
		picker.updateDate(1985, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flow.later(1100);
		assertEquals("12 May, 1985", text(flow, R.id.tv_birthday_date));
		assertEquals("05/12/1985", app.PreferenceGetString("BirthdayKey", ""));

		flow.back();
		flow.tap(R.id.btn_home_my_profile);
		assertEquals("Jane", text(flow, R.id.et_first_name));
		assertEquals("Doe", text(flow, R.id.et_last_name));
		assertEquals("jane@example.com", text(flow, R.id.et_email));
		assertTrue(((RadioButton) flow.view(R.id.radio_female)).isChecked());
		assertEquals("Alberta", province(flow).getSelectedItem().toString());
		// The reopened picker reports month 4 again, the same 0-based month that was set.
		flow.tap(R.id.pick_birthday); // the picker opens on the stored birthday
		ShadowDatePickerDialog reopened = shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog());
		assertEquals(1985, reopened.getYear());
		assertEquals(4, reopened.getMonthOfYear());
		assertEquals(12, reopened.getDayOfMonth());
		ShadowDialog.getLatestDialog().dismiss();

		// The assertion holds only if the activity handled the Clear item.
		assertTrue(shadowOf(act).clickMenuItem(R.id.clear_action));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.str_clear_profile_message), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flow.later(1100);
		for (int id : new int[] { R.id.et_first_name, R.id.et_last_name, R.id.et_email })
			assertEquals("", text(flow, id));
		// A cleared profile falls back to the male button and British Columbia. The stored
		// province becomes British Columbia, not an empty string, while the stored first name
		// becomes empty.
		assertEquals(act.getString(R.string.str_title_choose), text(flow, R.id.tv_birthday_date));
		assertTrue(((RadioButton) flow.view(R.id.radio_male)).isChecked());
		assertFalse(((RadioButton) flow.view(R.id.radio_female)).isChecked());
		assertEquals("British Columbia", province(flow).getSelectedItem().toString());
		assertEquals("", app.PreferenceGetString("FirstNameKey", ""));
		assertEquals("British Columbia", app.PreferenceGetString("ProvinceKey", ""));
	}
}
