package com.brimeza.tupaco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: does the host's part the way Android would. It launches the launcher and
 * what it starts, hosts Tupaco's tabs with Tupaco as their parent, launches the activities the
 * screens start and hands their results back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	protected Tupaco tupaco;

	@Before
	public void resetProcess() {
		// A new process: the app's static state starts empty.
		TupacoDbAdapter.getInstance().close();
		Repo.accList.clear();
		Repo.depoList.clear();
		Repo.refreshAccounts = false;
		Repo.refreshExpenses = false;
		Repo.refreshOldExpenses = false;
		Repo.refreshCategories = false;
		Repo.TUPACOPLUS = false;
	}

	@After
	public void closeDatabase() {
		TupacoDbAdapter.getInstance().close();
	}

	/** Taps the launcher icon: TupacoPassword, then whatever it starts. */
	protected Activity startApp() {
		Activity password = Robolectric.buildActivity(TupacoPassword.class).setup().get();
		Intent next = shadowOf(password).getNextStartedActivity();
		if (next != null) {
			tupaco = (Tupaco) launch(next, null);
		}
		return password;
	}

	/** Starts the app and opens the current-month tab, dismissing the first-run change log. */
	protected CurrentMonthActivity startCurrentMonth() {
		startApp();
		CurrentMonthActivity month = tab(0);
		Dialog changeLog = ShadowDialog.getLatestDialog();
		if (changeLog != null) {
			changeLog.dismiss();
		}
		return month;
	}

	/** The user taps tab index: the host creates its activity with Tupaco as parent. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tab(int index) {
		TabHost tabHost = tupaco.getTabHost();
		tabHost.setCurrentTab(index);
		return (T) launch(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent(), tupaco);
	}

	protected Activity launch(Intent intent, Activity parent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			if (parent != null) {
				shadowOf(controller.get()).setParent(parent);
			}
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the activity that caller started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity caller) {
		Intent intent = shadowOf(caller).peekNextStartedActivityForResult() != null
				? shadowOf(caller).peekNextStartedActivityForResult().intent
				: shadowOf(caller).peekNextStartedActivity();
		return (T) launch(intent, null);
	}

	/** child has finished: its result goes back to caller as Android would hand it. */
	protected void result(Activity caller, Activity child) {
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected void confirm(boolean yes) {
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The user picks position in the spinner; it reports the pick after the next layout. */
	protected void select(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	/** Types keys ('<' deletes) on the numeric keyboard that the amount button opens, then OK. */
	protected void keys(View amountButton, String keys) {
		amountButton.performClick();
		ShadowLooper.idleMainLooper();
		Dialog keyboard = ShadowDialog.getLatestDialog();
		for (char key : keys.toCharArray()) {
			click(keyboard, key == '<' ? R.id.btdelete : key == ',' || key == '.' ? R.id.btdec
					: amountButton.getResources().getIdentifier("bt" + key, "id", "com.brimeza.tupaco"));
		}
		click(keyboard, R.id.btOK);
	}

	protected void keys(Activity activity, int amountButton, String keys) {
		keys(activity.findViewById(amountButton), keys);
	}

	/** Opens the current month's add form with amount (none if null) and description typed. */
	protected AddExpenseActivity openAdd(CurrentMonthActivity month, String amount, String description) {
		click(month, R.id.bt_add_expense);
		AddExpenseActivity add = next(month);
		if (amount != null) {
			keys(add, R.id.txtExpense, amount);
		}
		((TextView) add.findViewById(R.id.autoExpenseDescription)).setText(description);
		return add;
	}

	/** Picks date in the form's date picker. */
	protected void setDate(AddExpenseActivity add, Calendar date) {
		click(add, R.id.btDateExp);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Adds an entry through the current month's form, paid from source. */
	protected void add(CurrentMonthActivity month, String amount, String description, int source) {
		AddExpenseActivity add = openAdd(month, amount, description);
		select(add, R.id.spinnerSource, source);
		click(add, R.id.btExpOk);
		result(month, add);
	}

	/** Long-press on row position of list, then pick item of the context menu. */
	protected void menu(Activity activity, AdapterView<?> list, View row, int position, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
		activity.onContextItemSelected(new RoboMenuItem(item));
		ShadowLooper.idleMainLooper();
	}

	protected long bank(String cash) {
		return TupacoDbAdapter.getInstance().createAccount("Bank", "1234", R.drawable.bank_ing, cash, "0");
	}

	protected long card(String name, long bank, int iscredit) {
		return TupacoDbAdapter.getInstance().createCard(name, "5678", R.drawable.card_visa, "500", 0, 0, "500", bank,
				iscredit);
	}

	/** Stores an entry dated day (type 0 spends) through the app's adapter. */
	protected long exp(String cash, String des, long src, int typesrc, Calendar day, int type, int usual, int charged) {
		return TupacoDbAdapter.getInstance().createExp(cash, R.drawable.expense_house, des, (int) src,
				day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR), type, typesrc,
				usual, "", "", "", "", charged);
	}

	protected int count(String sql) {
		Cursor c = TupacoDbAdapter.getInstance().fetchExpsAccounts(sql);
		int n = c.getCount();
		c.close();
		return n;
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
