/*
 * Robolectric tests for the settings screen and the unlock-code screen, driven through helpers
 * inherited from AppHost such as click, next, tab and toast. The tests set preference values
 * directly on the ListPreference and CheckBoxPreference objects and then read their effect back
 * from the screens opened later. The unlock-code tests walk the code screen through its numbered
 * title states, both when a code is set up and when it is asked for at start. The last test checks
 * how CodeUtils formats the stored currency, decimal and date choices, including empty and unknown
 * codes.
 */
package com.brimeza.tupaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Repo;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppHost {

	/**
	 * Opens the main screen on the current month and clicks options menu item 1, the id ToolsTest
	 * names SETTINGS, then returns the activity that this click starts.
	 */
	private SettingsActivity openSettings() {
		startCurrentMonth();
		shadowOf(tupaco).clickMenuItem(1);
		return next(tupaco);
	}

	/**
	 * The code screen reports its step and its failure count through this text, e.g. "2. "
	 * followed by the confirm-code string.
	 */
	private String title(Activity password) {
		return ((TextView) password.findViewById(R.id.txtUnlockCode)).getText().toString();
	}

	/**
	 * Each id is clicked once, in the order given, so a repeated id such as check33 twice counts
	 * as two touches of the same box.
	 */
	private void draw(Activity password, int... boxes) {
		for (int box : boxes) {
			password.findViewById(box).performClick();
		}
	}

	@Test
	public void settingsChangeCurrencyDecimalDateAndDefaultSource() {
		SettingsActivity settings = openSettings();
		// The account is added before setupDefaultSource so that the rebuilt source list contains
		// it, and entry 1 is then expected to be "Bank".
		bank("10");
		settings.setupDefaultSource();
		((ListPreference) settings.findPreference("Currency")).setValue("GBP");
		((ListPreference) settings.findPreference("Decimal")).setValue("ANG");
		((ListPreference) settings.findPreference("Date")).setValue("date2");
		ListPreference source = (ListPreference) settings.findPreference(Repo.DEFAULTSOURCE);
		assertEquals("Bank", source.getEntries()[1]);
		source.setValue("Bank");

		CurrentMonthActivity month = tab(0);
		// The balance shows the chosen pound sign after a space, the same sign
		// currencyDecimalAndDateChoices expects for GBP.
		assertEquals("0 \u00a3", ((TextView) month.findViewById(R.id.currentBalance)).getText().toString());
		click(month, R.id.bt_add_expense);
		AddExpenseActivity add = next(month);
		keys(add, R.id.txtExpense, "1234.5");
		// With the decimal choice "ANG" the separator is "." (see the decimal table below), and
		// 1234.5 is shown with a "," between the thousands.
		assertEquals("1,234.5 \u00a3", ((Button) add.findViewById(R.id.txtExpense)).getText().toString());
		Calendar now = Calendar.getInstance();
		// date2 orders the date as year/month/day. Calendar.MONTH counts from zero, hence the +1,
		// and no part is zero padded, matching "2024/3/5" below.
		assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH),
				((Button) add.findViewById(R.id.btDateExp)).getText().toString());
		// The default source chosen above is preselected in the spinner.
		assertEquals("Bank", ((Spinner) add.findViewById(R.id.spinnerSource)).getSelectedItem());
	}

	@Test
	public void unlockCodeIsSetConfirmedAndAskedAtStart() {
		SettingsActivity settings = openSettings();
		((CheckBoxPreference) settings.findPreference(Repo.UNLOCKCODE)).setChecked(true);
		// Checking the box closes settings at once and opens the code screen.
		assertTrue(settings.isFinishing());
		TupacoPassword password = next(settings);
		assertEquals("1. " + password.getString(R.string.UnlockCode), title(password));
		// Confirming with no boxes touched is refused with a toast.
		click(password, R.id.bt_confirm);
		assertEquals(password.getString(R.string.AtLeastOneCode), toast());
		draw(password, R.id.check11, R.id.check33, R.id.check55);
		click(password, R.id.bt_confirm);
		assertEquals("2. " + password.getString(R.string.ConfirmCode), title(password));
		// The same boxes in a different order fail confirmation and return the screen to step 1,
		// so the order of the boxes matters.
		draw(password, R.id.check11, R.id.check55, R.id.check33);
		click(password, R.id.bt_confirm);
		assertEquals("1. " + password.getString(R.string.UnlockCode), title(password));
		draw(password, R.id.check11, R.id.check33, R.id.check55);
		click(password, R.id.bt_confirm);
		draw(password, R.id.check11, R.id.check33, R.id.check55);
		click(password, R.id.bt_confirm);
		// Entering a code and then the same sequence again reaches step 3.
		assertEquals("3. " + password.getString(R.string.SecurityQuestion), title(password));
		// An empty reply is refused.
		click(password, R.id.bt_confirm);
		assertEquals(password.getString(R.string.ReplySecurityQuestion), toast());
		((TextView) password.findViewById(R.id.txtReply)).setText("Rex");
		click(password, R.id.bt_confirm);
		assertTrue(password.isFinishing());
		assertTrue(next(password) instanceof Tupaco);

		// On restart the screen only checks the code. Confirm is hidden, each drawn sequence is
		// judged without pressing confirm, and the title counts the failures.
		resetProcess();
		password = Robolectric.buildActivity(TupacoPassword.class).setup().get();
		assertEquals(View.GONE, password.findViewById(R.id.bt_confirm).getVisibility());
		draw(password, R.id.check11, R.id.check55, R.id.check33);
		assertEquals("1. " + password.getString(R.string.ErrorCode), title(password));
		draw(password, R.id.check33, R.id.check33);
		assertEquals("2. " + password.getString(R.string.ErrorCode), title(password));
		// The forgotten button stays hidden until the third failure.
		assertEquals(View.GONE, password.findViewById(R.id.bt_forgotten).getVisibility());
		draw(password, R.id.check33, R.id.check33);
		assertEquals("3. " + password.getString(R.string.ErrorCode), title(password));
		assertEquals(View.VISIBLE, password.findViewById(R.id.bt_forgotten).getVisibility());
		draw(password, R.id.check11, R.id.check55, R.id.check33);
		// After a failed attempt, the right sequence still unlocks the screen and opens the main
		// activity.
		draw(password, R.id.check11, R.id.check33, R.id.check55);
		assertEquals(password.getString(R.string.CodeConfirmed), title(password));
		assertTrue(password.isFinishing());
		assertTrue(next(password) instanceof Tupaco);
	}

	@Test
	public void forgottenCodeIsResetByTheSecurityAnswerAndExitLeavesLearning() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				org.robolectric.RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the activity built next sees the flag.
		prefs.edit().putBoolean(Repo.UNLOCKCODE, true).commit();
		TupacoPassword password = Robolectric.buildActivity(TupacoPassword.class).setup().get();
		// The exit button clears the flag and still goes on to the main activity.
		click(password, R.id.bt_exit_code);
		assertFalse(prefs.getBoolean(Repo.UNLOCKCODE, true));
		assertTrue(next(password) instanceof Tupaco);

		prefs.edit().putBoolean(Repo.UNLOCKCODE, true).commit();
		password = Robolectric.buildActivity(TupacoPassword.class).setup().get();
		// A one-box code, entered twice and followed by a security answer, sets up the code used
		// by the reset below.
		draw(password, R.id.check13);
		click(password, R.id.bt_confirm);
		draw(password, R.id.check13);
		click(password, R.id.bt_confirm);
		((TextView) password.findViewById(R.id.txtReply)).setText("Rex");
		click(password, R.id.bt_confirm);

		password = Robolectric.buildActivity(TupacoPassword.class).setup().get();
		// Three wrong attempts make the forgotten button available. check15 is not part of the
		// stored check13 code.
		for (int i = 0; i < 3; i++) {
			draw(password, R.id.check15, R.id.check15);
		}
		draw(password, R.id.check15);
		click(password, R.id.bt_forgotten);
		((TextView) password.findViewById(R.id.txtReply)).setText("Max");
		// A wrong answer keeps the code and only shows a toast. The right answer clears the flag
		// and opens the main activity.
		click(password, R.id.bt_forgotten);
		assertEquals(password.getString(R.string.WrongAnswer), toast());
		((TextView) password.findViewById(R.id.txtReply)).setText("Rex");
		click(password, R.id.bt_forgotten);
		assertFalse(prefs.getBoolean(Repo.UNLOCKCODE, true));
		assertTrue(next(password) instanceof Tupaco);
	}

	@Test
	public void currencyDecimalAndDateChoices() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Codes outside the list, including the empty string, fall back to the euro sign, and
		// every sign starts with a space.
		String[] codes = { "EUR", "USD", "GBP", "SEK", "JPY", "CHF", "MXN", "ARS", "", "XYZ" };
		String[] signs = { " \u20ac", " $", " \u00a3", " kr", " \u00a5", " CHF", " MXN", " ARS", " \u20ac", " \u20ac" };
		for (int i = 0; i < codes.length; i++) {
			prefs.edit().putString("Currency", codes[i]).commit();
			assertEquals(signs[i], CodeUtils.setUpCurrency(activity));
		}
		// Only "ANG" gives "." and the other values, the empty one included, give ",".
		String[][] decimals = { { "GLB", "," }, { "ANG", "." }, { "", "," } };
		for (String[] d : decimals) {
			prefs.edit().putString("Decimal", d[0]).commit();
			assertEquals(d[1], CodeUtils.setUpDecimal(activity));
		}
		// The arguments are day 5, month 3 and year 2024. Empty and date1 give day/month/year,
		// date2 gives year/month/day and date3 gives month/day/year.
		String[][] dates = { { "", "5/3/2024" }, { "date1", "5/3/2024" }, { "date2", "2024/3/5" }, { "date3", "3/5/2024" } };
		for (String[] d : dates) {
			prefs.edit().putString("Date", d[0]).commit();
			assertEquals(d[1], CodeUtils.getFormatDate(activity, 5, 3, 2024));
		}
	}
}
