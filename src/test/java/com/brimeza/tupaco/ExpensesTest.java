/*
 * Runs the money paths end to end: entries typed into the add form, then edited, copied and
 * deleted from the current-month list and the other-months tab, plus the charging done when the
 * app starts. Each check reads both what the screen shows and the cash or used value in
 * Repo.accList, so a screen that looks right while the stored totals drift still fails. Some tests
 * store rows straight through TupacoDbAdapter and call resetProcess to start the app again against
 * them. The last test checks CodeUtils.getNextJump on a fixed date.
 */
package com.brimeza.tupaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimeza.tupaco.utils.Accounts;
import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ExpensesTest extends AppHost {

	/**
	 * Text of the month's balance view, compared with its sign and currency exactly as displayed.
	 */
	private String balance(CurrentMonthActivity month) {
		return ((TextView) month.findViewById(R.id.currentBalance)).getText().toString();
	}

	private int rows(CurrentMonthActivity month) {
		return ((ListView) month.findViewById(R.id.currentExpenseList)).getCount();
	}

	/**
	 * No row view is built; the list's long-press handling gets only the position.
	 */
	private void menu(CurrentMonthActivity month, int position, int item) {
		menu(month, (ListView) month.findViewById(R.id.currentExpenseList), null, position, item);
	}

	/**
	 * Header text of the first group, which holds the month label and that month's total.
	 */
	private String group(ExpandableListView list) {
		return ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getText().toString();
	}

	@Test
	public void addExpenseToCurrentMonth() {
		CurrentMonthActivity month = startCurrentMonth();
		AddExpenseActivity add = openAdd(month, null, "Lunch");
		assertEquals("0 \u20ac", ((Button) add.findViewById(R.id.txtExpense)).getText().toString());
		Calendar today = Calendar.getInstance();
		// The date button starts on today, written as day/month/year without leading zeros.
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
				((Button) add.findViewById(R.id.btDateExp)).getText().toString());
		// The comma is typed on the decimal key, so 12,5 reads back as 12,5 with the euro sign.
		keys(add, R.id.txtExpense, "12,5");
		assertEquals("12,5 \u20ac", ((Button) add.findViewById(R.id.txtExpense)).getText().toString());
		click(add, R.id.btExpOk);
		assertTrue(add.isFinishing());
		result(month, add);
		assertEquals(1, rows(month));
		assertEquals("- 12,5 \u20ac", balance(month));
		// The account stores the amount with a dot and a minus sign, while the screen writes it
		// with a comma.
		assertEquals("-12.5", Repo.accList.get(0).cash);

		add = openAdd(month, "100", "Salary");
		click(add, R.id.btTypeExp);
		click(add, R.id.btExpOk);
		result(month, add);
		assertEquals(2, rows(month));
		// Switched to income, the 100 lifts the balance from -12.5 to 87.5.
		assertEquals("87,5 \u20ac", balance(month));
		assertEquals("87.5", Repo.accList.get(0).cash);
	}

	@Test
	public void emptyAmountOrDescriptionIsRefused() {
		CurrentMonthActivity month = startCurrentMonth();
		AddExpenseActivity add = openAdd(month, null, "Lunch");
		click(add, R.id.btExpOk);
		// With no amount typed the form refuses first; an amount with a blank description is
		// refused next, and the form stays open.
		assertEquals(add.getString(R.string.CashEmpty), toast());
		keys(add, R.id.txtExpense, "5");
		((TextView) add.findViewById(R.id.autoExpenseDescription)).setText("");
		click(add, R.id.btExpOk);
		assertEquals(add.getString(R.string.DescriptionEmpty), toast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void editCopyDeleteAndViewNoteOfAnEntry() {
		CurrentMonthActivity month = startCurrentMonth();
		AddExpenseActivity add = openAdd(month, "10", "Lunch");
		click(add, R.id.btExpOk);
		result(month, add);

		menu(month, 0, 4);
		// Item 4 only reports that there is no note, since none was typed.
		assertEquals(month.getString(R.string.NoNote), toast());

		menu(month, 0, 1);
		AddExpenseActivity edit = next(month);
		assertEquals("Edit entry", edit.getTitle().toString());
		assertEquals("10 \u20ac", ((Button) edit.findViewById(R.id.txtExpense)).getText().toString());
		assertEquals("Lunch", ((TextView) edit.findViewById(R.id.autoExpenseDescription)).getText().toString());
		// Two deletes clear the 10 before 15 is typed.
		keys(edit, R.id.txtExpense, "<<15");
		click(edit, R.id.btExpOk);
		// A saved edit finishes with result code 1.
		assertEquals(1, shadowOf(edit).getResultCode());
		result(month, edit);
		assertEquals(1, rows(month));
		assertEquals("- 15 \u20ac", balance(month));
		// The edit takes the old 10 back and charges 15.
		assertEquals("-15", Repo.accList.get(0).cash);

		menu(month, 0, 3);
		AddExpenseActivity copy = next(month);
		click(copy, R.id.btExpOk);
		result(month, copy);
		assertEquals(2, rows(month));
		assertEquals("- 30 \u20ac", balance(month));
		// Saving the copy unchanged charges a second 15, making -30.
		assertEquals("-30", Repo.accList.get(0).cash);

		menu(month, 0, 2);
		confirm(true);
		assertEquals(1, rows(month));
		assertEquals("- 15 \u20ac", balance(month));
		// Deleting one copy, once confirmed, refunds its 15.
		assertEquals("-15", Repo.accList.get(0).cash);

		menu(month, 0, 1);
		edit = next(month);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		setDate(edit, last);
		keys(edit, R.id.txtExpense, "<<20");
		click(edit, R.id.btExpOk);
		result(month, edit);
		assertEquals(0, rows(month));
		assertEquals("0 \u20ac", balance(month));
		// Dated last month, the entry leaves this month's list and total, but the account goes
		// from -15 to -20: the old 15 comes back and the new 20 is charged.
		assertEquals("-20", Repo.accList.get(0).cash);
	}

	@Test
	public void futureEntryIsStoredUnchargedAndStruckThrough() {
		CurrentMonthActivity month = startCurrentMonth();
		Calendar future = Calendar.getInstance();
		future.set(Calendar.DAY_OF_MONTH, future.getActualMaximum(Calendar.DAY_OF_MONTH));
		boolean inThisMonth = future.after(Calendar.getInstance());
		if (!inThisMonth) {
			// On the month's last day no later day is left in it, so the date moves to the first
			// of next month.
			future.add(Calendar.DAY_OF_MONTH, 1);
		}
		AddExpenseActivity add = openAdd(month, "20", "Rent");
		setDate(add, future);
		click(add, R.id.btExpOk);
		result(month, add);
		assertEquals("0 \u20ac", balance(month));
		assertEquals("0", Repo.accList.get(0).cash);
		// A future entry is stored with charged=0 and leaves both the balance and the account at
		// 0.
		assertEquals(1, count("select * from expenses where charged=0"));
		if (inThisMonth) {
			ListView list = (ListView) month.findViewById(R.id.currentExpenseList);
			TextView cash = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cashExpense);
			// Inside this month the row is still listed, with its amount struck through.
			assertEquals(1, ((Spanned) cash.getText()).getSpans(0, cash.length(), StrikethroughSpan.class).length);
		} else {
			assertEquals(0, rows(month));
			// An entry in next month is left off this list, and Repo.refreshOldExpenses is raised.
			assertTrue(Repo.refreshOldExpenses);
		}
	}

	@Test
	public void otherMonthsGroupEntriesAndEditAndDeleteThem() {
		CurrentMonthActivity month = startCurrentMonth();
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		AddExpenseActivity add = openAdd(month, "30", "Fuel");
		setDate(add, last);
		click(add, R.id.btExpOk);
		result(month, add);
		assertEquals(0, rows(month));
		assertEquals("-30", Repo.accList.get(0).cash);

		OtherMonthsActivity other = tab(1);
		ExpandableListView list = (ExpandableListView) other.findViewById(R.id.otherList);
		String name = last.getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.ENGLISH);
		// The group label joins the year, the English month name and the month's total.
		assertEquals(last.get(Calendar.YEAR) + " - " + name + " >> - 30 \u20ac", group(list));
		menu(other, list, list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 1);
		AddExpenseActivity edit = next(other);
		keys(edit, R.id.txtExpense, "<<40");
		click(edit, R.id.btExpOk);
		result(other, edit);
		assertEquals("-40", Repo.accList.get(0).cash);
		// Editing 30 to 40 charges the difference, and the group's total follows it.
		assertTrue(group(list).endsWith(">> - 40 \u20ac"));

		menu(other, list, list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 2);
		confirm(true);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		// Deleting the only entry removes the group and returns the account to 0.
		assertEquals("0", Repo.accList.get(0).cash);

		// Of two entries alike in date and description, the one pressed is deleted.
		exp("30", "Fuel", Repo.accList.get(0).id, 1, last, 0, 0, 1);
		exp("10", "Fuel", Repo.accList.get(0).id, 1, last, 0, 0, 1);
		Repo.refreshOldExpenses = true;
		// Rows stored straight through the adapter show only after the flag is raised and the
		// screen resumes.
		other.onResume();
		menu(other, list, list.getExpandableListAdapter().getChildView(0, 1, true, null, list), 2, 2);
		confirm(true);
		// The pressed second child is the 10 entry, so only the 30 one is left.
		assertEquals(1, count("select * from expenses where descrip='Fuel' and cash='30'"));
	}

	@Test
	public void otherMonthsEditOutlivesTheScreenBeingMadeAgain() {
		startCurrentMonth();
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		exp("30", "Fuel", Repo.accList.get(0).id, 1, last, 0, 0, 1);
		ActivityController<OtherMonthsActivity> controller = Robolectric.buildActivity(OtherMonthsActivity.class)
				.setup();
		OtherMonthsActivity other = controller.get();
		ExpandableListView list = (ExpandableListView) other.findViewById(R.id.otherList);
		menu(other, list, list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 1);
		AddExpenseActivity edit = next(other);
		keys(edit, R.id.txtExpense, "<<40");
		click(edit, R.id.btExpOk);
		// The screen is made again between the edit and its result, and the result goes to the new
		// instance with request code 1.
		controller.recreate();
		controller.get().onActivityResult(1, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The entry was stored without touching the account, so taking the old 30 back and
		// charging 40 gives -10; this holds only if the new instance still knows the old amount.
		assertEquals("-10", Repo.accList.get(0).cash);
	}

	@Test
	public void startUpChargesDueRecurringAndCardEntriesWithNotifications() {
		startCurrentMonth();
		long bank = bank("1000");
		long card = card("Visa", bank, 1);
		Calendar today = Calendar.getInstance();
		Calendar twoMonthsAgo = (Calendar) today.clone();
		twoMonthsAgo.add(Calendar.MONTH, -2);
		Calendar lastMonth = (Calendar) today.clone();
		lastMonth.add(Calendar.MONTH, -1);
		exp("30", "Gym", bank, 1, today, 0, 0, 0);
		exp("10", "Phone", bank, 1, twoMonthsAgo, 0, 6, 1);
		exp("50", "Shop", card, 2, lastMonth, 0, 0, 1);

		// resetProcess clears the static state, so the next start begins like a new process with
		// these rows waiting in the database.
		resetProcess();
		CurrentMonthActivity month = startCurrentMonth();
		// 1000 - 30 for Gym, now due, - 50 for last month's card spending - 10 for each of the two
		// Phone copies = 900 in the bank.
		assertEquals("900", Repo.accList.get(1).cash);
		assertEquals(0, count("select * from expenses where charged=0"));
		// The original Phone row plus the two copies added at start.
		assertEquals(3, count("select * from expenses where descrip='Phone'"));
		NotificationManager notifications = (NotificationManager) month.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(month.getString(R.string.UpdateCreditCards), shadowOf(shadowOf(notifications).getNotification(1))
				.getContentText());
		assertEquals("2 " + month.getString(R.string.AddExpensesUsual),
				shadowOf(shadowOf(notifications).getNotification(4)).getContentText());
		assertEquals(month.getString(R.string.ExpenseFutureIsNow),
				shadowOf(shadowOf(notifications).getNotification(5)).getContentText());
		Notification due = shadowOf(notifications).getNotification(5);
		// Tapping the due notice opens the app at TupacoPassword.
		assertEquals(TupacoPassword.class.getName(), shadowOf(due.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(R.drawable.icon_tupaco_sm, due.icon);
		assertEquals(Notification.FLAG_AUTO_CANCEL, due.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_LIGHTS, due.defaults & Notification.DEFAULT_LIGHTS);

		resetProcess();
		startCurrentMonth();
		// A third start charges nothing more.
		assertEquals("900", Repo.accList.get(1).cash);
	}

	@Test
	public void aCardLeftUnsettledForAMonthIsSettledAtStart() {
		startCurrentMonth();
		long card = card("Visa", bank("1000"), 1);
		Calendar last = Calendar.getInstance(), twoMonthsAgo = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		twoMonthsAgo.add(Calendar.MONTH, -2);
		exp("40", "Shop", card, 2, last, 0, 0, 1);
		// settled two months ago, and the app not opened during last month
		count("update cards set paid=" + (twoMonthsAgo.get(Calendar.MONTH) + 1));
		resetProcess();
		startCurrentMonth();
		// The 40 spent on the card last month is taken from the bank at start: 1000 - 40 = 960.
		assertEquals("960", Repo.accList.get(1).cash);
	}

	@Test
	public void cardPeriodReminderRunsOnlyWhenPaid() {
		startCurrentMonth();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		TupacoDbAdapter.getInstance().createCard("Visa", "5678", R.drawable.card_visa, "500", 0, today - 1, "500",
				bank("10"), 1);
		resetProcess();
		CurrentMonthActivity month = startCurrentMonth();
		NotificationManager notifications = (NotificationManager) month.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notice 3 is absent in free mode; once Repo.TUPACOPLUS is raised, the next start posts it
		// with the card's name.
		assertEquals(null, shadowOf(notifications).getNotification(3));
		resetProcess();
		Repo.TUPACOPLUS = true;
		startCurrentMonth();
		assertEquals(month.getString(R.string.EndPeriod) + " Visa",
				shadowOf(shadowOf(notifications).getNotification(3)).getContentText());
	}

	private void edit(CurrentMonthActivity month, int position, String amount, int source) {
		menu(month, position, 1);
		AddExpenseActivity edit = next(month);
		select(edit, R.id.spinnerSource, source);
		// Three deletes clear an old amount of up to three characters before the new one is typed.
		keys(edit, R.id.txtExpense, "<<<" + amount);
		click(edit, R.id.btExpOk);
		result(month, edit);
	}

	@Test
	public void cardsAndDebitCardsMoveUsedAmountAndLinkedAccount() {
		CurrentMonthActivity month = startCurrentMonth();
		long bank = bank("100");
		card("Visa", bank, 1);
		card("Debit", bank, 0);
		// Repo.accList order here: cash, the bank, the credit card, the debit card.
		Accounts cash = Repo.accList.get(0), account = Repo.accList.get(1), credit = Repo.accList.get(2), debit = Repo.accList.get(3);

		add(month, "20", "Shop", 2);
		assertEquals("20", credit.used);
		// Credit spending raises the card's used and leaves the bank at 100.
		assertEquals("100", account.cash);
		add(month, "30", "Market", 3);
		assertEquals("30", debit.used);
		// Debit spending raises used and also takes the 30 from the bank.
		assertEquals("70", account.cash);

		// Row 1 is Shop, the older entry; the newest entry sits at position 0.
		edit(month, 1, "25", 2);
		assertEquals("25", credit.used);
		edit(month, 1, "25", 1);
		assertEquals("0", credit.used);
		// Moved to the bank, Shop clears the card's used and takes 25 from the bank: 70 - 25 = 45.
		assertEquals("45", account.cash);
		edit(month, 1, "5", 0);
		assertEquals("70", account.cash);
		// Moved to cash at 5, the bank gets its 25 back and cash goes to -5.
		assertEquals("-5", cash.cash);

		menu(month, 0, 2);
		confirm(true);
		assertEquals("0", debit.used);
		assertEquals("100", account.cash);
		// Deleting Market refunds the debit card's 30 to the bank, leaving only the -5 cash entry
		// in the balance.
		assertEquals("- 5 \u20ac", balance(month));
	}

	@Test
	public void editsTakeTheOldAmountOffCardsAndBanksByItsOldTypeAndMonth() {
		CurrentMonthActivity month = startCurrentMonth();
		long bank = bank("100");
		card("Visa", bank, 1);
		card("Gold", bank, 1);
		card("Debit", bank, 0);
		Accounts cash = Repo.accList.get(0), account = Repo.accList.get(1), visa = Repo.accList.get(2),
				gold = Repo.accList.get(3);
		add(month, "30", "Market", 4);
		// Source 4 is the debit card, so the bank pays the 30.
		assertEquals("70", account.cash);

		// The debit spending becomes an income: its bank gets the 30 back and the 30 income.
		menu(month, 0, 1);
		AddExpenseActivity edit = next(month);
		click(edit, R.id.btTypeExp);
		click(edit, R.id.btExpOk);
		result(month, edit);
		// As an income, the 30 spent comes back and 30 more comes in: 70 + 30 + 30 = 130.
		assertEquals("130", account.cash);
		// Moved to cash, the income leaves the debit card's bank once.
		edit(month, 0, "5", 0);
		assertEquals("100", account.cash);
		// The 30 income leaves the bank once, 130 - 30 = 100, and cash gets the 5.
		assertEquals("5", cash.cash);

		// A credit entry moved to another card and to last month leaves both cards' used alone.
		add(month, "20", "Dinner", 2);
		menu(month, 0, 1);
		edit = next(month);
		select(edit, R.id.spinnerSource, 3);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		setDate(edit, last);
		click(edit, R.id.btExpOk);
		result(month, edit);
		assertEquals("0", visa.used);
		// Visa's 20 used is taken off, and Gold gets nothing because the entry now falls in last
		// month.
		assertEquals("0", gold.used);
	}

	@Test
	public void freeModeRepeatAndNoteAreOnlyPlus() {
		CurrentMonthActivity month = startCurrentMonth();
		AddExpenseActivity add = openAdd(month, "8", "Cinema");
		click(add, R.id.btRepit);
		assertEquals(add.getString(R.string.OnlyTupacoPlus), toast());
		TextView note = (TextView) add.findViewById(R.id.expNote);
		assertFalse(note.isEnabled());
		assertTrue(note.getHint().toString().endsWith(add.getString(R.string.OnlyTupacoPlus)));
		((Spinner) add.findViewById(R.id.spinnerUsual)).setSelection(5);
		click(add, R.id.btExpOk);
		// The usual pick of 5 is reset to 0 in free mode.
		assertEquals(0, shadowOf(add).getResultIntent().getExtras().getInt("usual"));
	}

	@Test
	public void amountsFollowEitherDecimalMark() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Decimal", "ANG").putString("Currency", "USD").commit();
		CurrentMonthActivity month = startCurrentMonth();
		AddExpenseActivity add = openAdd(month, "1234.5", "Hotel");
		// With Decimal set to ANG, a dot marks decimals and commas group thousands on screen.
		assertEquals("1,234.5 $", ((Button) add.findViewById(R.id.txtExpense)).getText().toString());
		click(add, R.id.btExpOk);
		assertEquals("1234.5", shadowOf(add).getResultIntent().getExtras().getString("cash"));
		result(month, add);
		assertEquals("- 1,234.5 $", balance(month));

		PreferenceManager.getDefaultSharedPreferences(month).edit().putString("Decimal", "GLB").commit();
		add = openAdd(month, "1234,5", "Hotel");
		assertEquals("1.234,5 $", ((Button) add.findViewById(R.id.txtExpense)).getText().toString());
		click(add, R.id.btExpOk);
		// Either way, the amount handed back uses a dot and no grouping.
		assertEquals("1234.5", shadowOf(add).getResultIntent().getExtras().getString("cash"));
	}

	@Test
	public void nextJumpStepsEachPeriod() {
		String[] expected = { "1/2/2024", "1/2/2024", "1/2/2024", "7/2/2024", "14/2/2024", "29/2/2024",
				"31/3/2024", "30/4/2024", "31/7/2024", "31/1/2025", "31/1/2024" };
		for (int code = 1; code <= 11; code++) {
			Calendar next = CodeUtils.getNextJump(2024, 1, 31, code);
			// From 31 January 2024, with months counted from 1: codes 1 to 3 give the next day, 4
			// and 5 one and two weeks on, 6 to 10 land 1, 2, 3, 6 and 12 months on, each clamped
			// to that month's last day (29 February 2024, 30 April), and 11 returns 31 January
			// 2024 itself.
			assertEquals("period " + code, expected[code - 1], next.get(Calendar.DAY_OF_MONTH) + "/"
					+ (next.get(Calendar.MONTH) + 1) + "/" + next.get(Calendar.YEAR));
		}
	}
}
