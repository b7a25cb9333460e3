/*
 * Each test opens the accounts tab through helpers inherited from AppHost. It sets up data either
 * through the forms or directly through TupacoDbAdapter and the bank, card and exp helpers, then
 * checks the list, the Repo.accList and Repo.depoList caches and row counts in the database. Tests
 * that write the database directly call readAssets, or readInitialDataFromDB first, so the screen
 * shows the new rows. List positions follow accList: position 0 is the account present before any
 * test adds one, the first bank sits at 1, cards follow it, and deposits come after those.
 */
package com.brimeza.tupaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimeza.tupaco.utils.Accounts;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountsTest extends AppHost {

	/**
	 * These are the item numbers passed to the inherited menu helper; changing one changes which
	 * action a test triggers.
	 */
	static final int GETCASH = 1, EDIT = 2, DELETE = 3, MOVEMENTS = 4, TRANSFER = 5, INTEREST = 6, PUTCASH = 7,
			TRANSFERCASH = 8;

	protected AccountsActivity accounts;

	/**
	 * tab(2) is called only after startCurrentMonth has launched the screen that hosts the tabs.
	 */
	protected AccountsActivity openAccounts() {
		startCurrentMonth();
		accounts = tab(2);
		return accounts;
	}

	protected void menu(int position, int item) {
		// The null view means accounts rows are addressed by position alone, whereas the movements
		// tests pass a child view.
		menu(accounts, list(), null, position, item);
	}

	protected ListView list() {
		return (ListView) accounts.findViewById(R.id.accoList);
	}

	protected String text(int id) {
		return ((TextView) accounts.findViewById(id)).getText().toString();
	}

	@Test
	public void addEditAndDeleteABankAccount() {
		openAccounts();
		// One row is already there before anything is added: the account at position 0.
		assertEquals(1, list().getCount());
		click(accounts, R.id.bt_add_account);
		AddAccountActivity add = next(accounts);
		// Spinner item 8 fills in the bank name and, as checked below, the bank_barclays icon.
		select(add, R.id.spinnerAccounts, 8);
		assertEquals("Barclays", ((TextView) add.findViewById(R.id.txtBankName)).getText().toString());
		keys(add, R.id.txtAccountNumber, "1234");
		keys(add, R.id.txtCash, "500");
		click(add, R.id.btAccoOk);
		result(accounts, add);
		assertEquals(2, list().getCount());
		assertEquals(R.drawable.bank_barclays, Repo.accList.get(1).icon);
		// Amounts show without decimals, with the euro sign after a space.
		assertEquals("500 \u20ac", text(R.id.txtBalance));
		assertEquals("500 \u20ac", text(R.id.txtAvailableBalance));

		menu(1, EDIT);
		AddAccountActivity edit = next(accounts);
		assertEquals("Barclays", ((TextView) edit.findViewById(R.id.txtBankName)).getText().toString());
		assertEquals("1234", ((TextView) edit.findViewById(R.id.txtAccountNumber)).getText().toString());
		// The three '<' match the length of the old "500", so the old text is cleared before 700
		// is typed.
		keys(edit, R.id.txtCash, "<<<700");
		click(edit, R.id.btAccoOk);
		result(accounts, edit);
		assertEquals("700", Repo.accList.get(1).cash);
		assertEquals("700 \u20ac", text(R.id.txtBalance));

		menu(1, DELETE);
		confirm(true);
		assertEquals(1, list().getCount());
		assertEquals(1, Repo.accList.size());
		// With the bank gone, only the position-0 account remains, and it adds 0 to the balance.
		assertEquals("0 \u20ac", text(R.id.txtBalance));
	}

	@Test
	public void accountFormRefusesEmptyFields() {
		openAccounts();
		click(accounts, R.id.bt_add_account);
		AddAccountActivity add = next(accounts);
		((TextView) add.findViewById(R.id.txtBankName)).setText("");
		click(add, R.id.btAccoOk);
		assertEquals(add.getString(R.string.BankNameEmpty), toast());
		((TextView) add.findViewById(R.id.txtBankName)).setText("My bank");
		click(add, R.id.btAccoOk);
		assertEquals(add.getString(R.string.AccountNumberEmpty), toast());
		keys(add, R.id.txtAccountNumber, "1");
		click(add, R.id.btAccoOk);
		assertEquals(add.getString(R.string.CashEmpty), toast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void deletingAnAccountTakesItsCardsEntriesAndDepositsAndTheCashAccountResets() {
		openAccounts();
		TupacoDbAdapter db = TupacoDbAdapter.getInstance();
		// bank returns the new account's id, which then serves as the source for card and exp.
		long bank = bank("1000");
		Calendar day = Calendar.getInstance();
		// The fourth argument of exp is 2 when the source is a card id and 1 when it is an account
		// id, as throughout this class.
		exp("20", "Fuel", card("Visa", bank, 1), 2, day, 0, 0, 1);
		exp("30", "Tax", bank, 1, day, 0, 0, 1);
		db.createDeposit("Term", "300", bank, "3", 12, 1, 1, 1, 2030, "", 0);
		// Only the cache is changed here, so the account at position 0 holds a non-zero amount for
		// the later delete to reset.
		Repo.accList.get(0).cash = "50";
		accounts.readAssets();
		// Four rows: the position-0 account, the bank, its Visa card and the Term deposit.
		assertEquals(4, list().getCount());

		menu(1, DELETE);
		confirm(true);
		assertEquals(1, list().getCount());
		assertEquals(1, Repo.accList.size());
		assertTrue(Repo.depoList.isEmpty());
		assertEquals(0, count("select * from cards"));
		assertEquals(0, count("select * from deposits"));
		assertEquals(0, count("select * from expenses where descrip in ('Fuel','Tax')"));

		long cash = Repo.accList.get(0).id;
		exp("7", "Coffee", cash, 1, day, 0, 0, 1);
		// Deleting the position-0 account keeps its row but empties it: the cash goes to "0" and
		// its entries are removed.
		menu(0, DELETE);
		confirm(true);
		assertEquals("0", Repo.accList.get(0).cash);
		assertEquals(0, count("select * from expenses where source=" + cash));
		assertEquals("0 \u20ac", text(R.id.txtBalance));
	}

	@Test
	public void addEditAndDeleteACreditAndADebitCard() {
		openAccounts();
		click(accounts, R.id.bt_add_card);
		// Before any bank exists, adding a card only shows OneAccount; the position-0 account does
		// not count.
		assertEquals(accounts.getString(R.string.OneAccount), toast());
		bank("1000");
		accounts.readAssets();

		click(accounts, R.id.bt_add_card);
		AddCardActivity add = next(accounts);
		select(add, R.id.spinnerCards, 6);
		assertEquals("Visa", ((TextView) add.findViewById(R.id.txtCardName)).getText().toString());
		keys(add, R.id.txtCardNumber, "5678");
		click(add, R.id.btCardOk);
		// A new card starts as credit (iscredit 1, checked below), and a credit card is refused
		// without a limit.
		assertEquals(add.getString(R.string.LimitEmpty), toast());
		keys(add, R.id.txtLimit, "1500");
		click(add, R.id.btCardOk);
		result(accounts, add);
		assertEquals(3, list().getCount());
		assertEquals("Visa", Repo.accList.get(2).name);
		assertEquals("1500", Repo.accList.get(2).cash);
		assertEquals(1, Repo.accList.get(2).iscredit);
		// The card's account field links it to the bank at position 1.
		assertEquals(Repo.accList.get(1).id, Repo.accList.get(2).account);

		click(accounts, R.id.bt_add_card);
		add = next(accounts);
		keys(add, R.id.txtCardNumber, "9999");
		// btCredit switches the card to debit, and the save then goes through with no limit typed.
		click(add, R.id.btCredit);
		click(add, R.id.btCardOk);
		result(accounts, add);
		assertEquals(0, Repo.accList.get(3).iscredit);

		menu(2, EDIT);
		AddCardActivity edit = next(accounts);
		assertEquals("5678", ((TextView) edit.findViewById(R.id.txtCardNumber)).getText().toString());
		((TextView) edit.findViewById(R.id.txtCardName)).setText("Gold");
		click(edit, R.id.btCardOk);
		result(accounts, edit);
		assertEquals("Gold", Repo.accList.get(2).name);
		assertEquals(1, count("select * from cards where cardname='Gold'"));

		// The maximum the form could not change follows a lower or a 14-digit limit, and a credit
		// card turns into a debit card.
		for (String limit : new String[] { "1000", "99999999999999" }) {
			menu(2, EDIT);
			edit = next(accounts);
			// The four '<' clear "1500", the previous limit.
			keys(edit, R.id.txtLimit, "<<<<" + limit);
			click(edit, R.id.btCardOk);
			result(accounts, edit);
			assertEquals(limit, Repo.accList.get(2).cash);
		}
		menu(2, EDIT);
		edit = next(accounts);
		click(edit, R.id.btCredit);
		click(edit, R.id.btCardOk);
		result(accounts, edit);
		assertEquals(0, Repo.accList.get(2).iscredit);

		menu(2, DELETE);
		confirm(true);
		// Only the credit card is removed: rows go from 4 to 3 and the debit card is left.
		assertEquals(3, list().getCount());
		assertEquals(1, count("select * from cards"));
	}

	private void move(int position, int item, String amount) {
		menu(position, item);
		Dialog dialog = ShadowDialog.getLatestDialog();
		keys(dialog.findViewById(R.id.txtCash), amount);
		click(dialog, R.id.bt_OK);
		// This mimics the window regaining focus after the dialog closes, before the cached values
		// are checked.
		accounts.onWindowFocusChanged(true);
	}

	@Test
	public void getPutAndTransferCashRefusingMoreThanTheBalance() {
		openAccounts();
		TupacoDbAdapter db = TupacoDbAdapter.getInstance();
		db.createAccount("Bank A", "1111", R.drawable.bank_ing, "1000", "0");
		accounts.readAssets();
		menu(1, TRANSFER);
		// With a single bank, a transfer has no target: the position-0 account is not offered as
		// one.
		assertEquals(accounts.getString(R.string.NeedAnotherAccount), toast());
		db.createAccount("Bank B", "2222", R.drawable.bank_hsbc, "200", "0");
		accounts.readAssets();

		// 2000 is more than the 1000 balance, so the move is refused and nothing changes.
		move(1, GETCASH, "2000");
		assertEquals(accounts.getString(R.string.NoEnoughCash), toast());
		assertEquals("1000", Repo.accList.get(1).cash);
		// Trace: getting 100 gives bank 900 and cash 100. Putting 50 makes the bank 950 while cash
		// stays 100. Transferring 150 gives 800 and 350. Moving cash 100 in gives cash 0 and bank
		// 900. The total is 0 + 900 + 350 = 1.250.
		move(1, GETCASH, "100");
		assertEquals("900", Repo.accList.get(1).cash);
		assertEquals("100", Repo.accList.get(0).cash);
		move(1, PUTCASH, "50");
		assertEquals("950", Repo.accList.get(1).cash);
		move(1, TRANSFER, "150");
		assertEquals("800", Repo.accList.get(1).cash);
		assertEquals("350", Repo.accList.get(2).cash);
		move(0, TRANSFERCASH, "100");
		assertEquals("0", Repo.accList.get(0).cash);
		assertEquals("900", Repo.accList.get(1).cash);
		assertEquals("1.250 \u20ac", text(R.id.txtBalance));
		// The four accepted moves leave seven rows; the refused one adds none.
		assertEquals(7, count("select * from expenses where charged in (3, 4, 5)"));
	}

	@Test
	public void movementsOfAnAccountByMonthWithEditAndDelete() {
		openAccounts();
		long bank = bank("1000");
		long debit = card("Debit", bank, 0);
		Calendar now = Calendar.getInstance(), last = Calendar.getInstance();
		now.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.MONTH, -1);
		last.set(Calendar.DAY_OF_MONTH, 2);
		exp("10", "Fuel", bank, 1, now, 0, 0, 1);
		exp("100", "Salary", bank, 1, last, 1, 0, 1);
		last.set(Calendar.DAY_OF_MONTH, 3);
		exp("5", "Bread", debit, 2, last, 0, 0, 1);
		accounts.readAssets();

		menu(1, MOVEMENTS);
		MovementsActivity movements = next(accounts);
		ExpandableListView list = (ExpandableListView) movements.findViewById(R.id.moveList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// There are two groups, this month and last. Last month nets 100 of income less the debit
		// card's 5, which gives 95, so debit card entries count toward their bank.
		assertEquals(2, adapter.getGroupCount());
		assertTrue(group(list, 0).endsWith(">> - 10 \u20ac"));
		assertTrue(group(list, 1).endsWith(">> 95 \u20ac"));

		// In the entry menu, item 1 opens the editor and item 2 deletes after a confirmation.
		menu(movements, list, adapter.getChildView(0, 0, true, null, list), 1, 1);
		AddExpenseActivity edit = next(movements);
		keys(edit, R.id.txtExpense, "<<15");
		click(edit, R.id.btExpOk);
		result(movements, edit);
		// exp did not change the balance, so the edit moves it by the difference only: 1000 - (15
		// - 10) = 995.
		assertEquals("995", Repo.accList.get(1).cash);
		assertTrue(group(list, 0).endsWith(">> - 15 \u20ac"));

		// Child 0 of last month is Bread: removing it restores 5 (995 to 1000) and leaves that
		// group at 100.
		menu(movements, list, list.getExpandableListAdapter().getChildView(1, 0, true, null, list), 3, 2);
		confirm(true);
		assertEquals("1000", Repo.accList.get(1).cash);
		assertTrue(group(list, 1).endsWith(">> 100 \u20ac"));
		click(movements, R.id.bt_mov_back);
		result(accounts, movements);
		assertEquals("1.000 \u20ac", text(R.id.txtBalance));
	}

	@Test
	public void movementsOfACreditCardMoveItsUsedAmount() {
		CurrentMonthActivity month = startCurrentMonth();
		card("Visa", bank("1000"), 1);
		add(month, "30", "Dinner", 2);
		accounts = tab(2);
		// A credit card expense of 30 shows up as "- 30 €" in the cards total.
		assertEquals("- 30 \u20ac", text(R.id.txtCardsExpenses));

		menu(2, MOVEMENTS);
		MovementsActivity movements = next(accounts);
		ExpandableListView list = (ExpandableListView) movements.findViewById(R.id.moveList);
		menu(movements, list, list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 1);
		AddExpenseActivity edit = next(movements);
		keys(edit, R.id.txtExpense, "<<35");
		click(edit, R.id.btExpOk);
		result(movements, edit);
		// used follows the edit from 30 to 35, and returns to 0 when the entry is deleted.
		assertEquals("35", Repo.accList.get(2).used);

		menu(movements, list, list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 2);
		confirm(true);
		assertEquals("0", Repo.accList.get(2).used);
		click(movements, R.id.bt_mov_back);
		result(accounts, movements);
		// A zero total shows with no minus sign.
		assertEquals("0 \u20ac", text(R.id.txtCardsExpenses));
	}

	/**
	 * This always edits child (0, 0), the first entry of the first group.
	 */
	private AddExpenseActivity editMovement(MovementsActivity movements) {
		ExpandableListView list = (ExpandableListView) movements.findViewById(R.id.moveList);
		menu(movements, list, list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 1);
		return next(movements);
	}

	@Test
	public void movementsEditOfACardEntryFollowsItsOldAndNewMonthAndSource() {
		CurrentMonthActivity month = startCurrentMonth();
		long bank = bank("100");
		card("Visa", bank, 1);
		card("Debit", bank, 0);
		Accounts cash = Repo.accList.get(0), account = Repo.accList.get(1), visa = Repo.accList.get(2),
				debit = Repo.accList.get(3);
		add(month, "20", "Dinner", 2);
		add(month, "30", "Bread", 3);
		accounts = tab(2);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);

		// Dinner moves to the debit card and to last month: it leaves the credit card's used.
		menu(2, MOVEMENTS);
		MovementsActivity movements = next(accounts);
		AddExpenseActivity edit = editMovement(movements);
		// Spinner index 3 is the Debit card, matching its position in accList.
		select(edit, R.id.spinnerSource, 3);
		setDate(edit, last);
		click(edit, R.id.btExpOk);
		result(movements, edit);
		assertEquals("0", visa.used);
		assertEquals("30", debit.used);
		// 100 less Bread's 30 less Dinner's 20, now on the debit card, gives 50.
		assertEquals("50", account.cash);
		click(movements, R.id.bt_mov_back);
		result(accounts, movements);

		// Bread moves from the debit card to cash: the card's bank gets back the old amount only.
		menu(3, MOVEMENTS);
		movements = next(accounts);
		edit = editMovement(movements);
		select(edit, R.id.spinnerSource, 0);
		click(edit, R.id.btExpOk);
		result(movements, edit);
		assertEquals("0", debit.used);
		assertEquals("80", account.cash);
		// The cash account may go negative: it takes Bread's 30 from 0.
		assertEquals("-30", cash.cash);

		// Dinner comes back to this month on the same card: it enters the card's used.
		edit = editMovement(movements);
		setDate(edit, Calendar.getInstance());
		click(edit, R.id.btExpOk);
		result(movements, edit);
		assertEquals("20", debit.used);
		// The bank stays at 80 because Dinner was already charged to it when it moved to the debit
		// card; only used changes.
		assertEquals("80", account.cash);
	}

	private String group(ExpandableListView list, int group) {
		// The group view is assumed to be a TextView; another view type would fail the cast.
		return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list)).getText().toString();
	}

	/**
	 * This opens the add-asset dialog, picks the deposit form and fills in 1000 at 5 for 12,
	 * leaving the save to the caller.
	 */
	private AddAssetDepositActivity depositForm() {
		click(accounts, R.id.bt_add_asset);
		click(ShadowDialog.getLatestDialog(), R.id.bt_asset);
		AddAssetDepositActivity form = next(accounts);
		((TextView) form.findViewById(R.id.txtName)).setText("Term");
		keys(form, R.id.txtCash, "1000");
		keys(form, R.id.txtRate, "5");
		keys(form, R.id.txtTime, "12");
		return form;
	}

	@Test
	public void depositFormSimulatesAndSavingIsPlusOnly() {
		openAccounts();
		click(accounts, R.id.bt_add_asset);
		assertEquals(accounts.getString(R.string.OneAccount), toast());
		bank("5000");
		AddAssetDepositActivity form = depositForm();
		click(form, R.id.btSimulate);
		// Simulated amounts use a dot for thousands and a comma for decimals.
		assertEquals("1.049,32 \u20ac", ((TextView) form.findViewById(R.id.txtCashEnd)).getText().toString());
		((TextView) form.findViewById(R.id.txtName)).setText("");
		click(form, R.id.btDepositOk);
		assertEquals(form.getString(R.string.DepositNameEmpty), toast());
		((TextView) form.findViewById(R.id.txtName)).setText("Term");
		click(form, R.id.btDepositOk);
		// Without TUPACOPLUS the save is refused and the form closes, writing no row and leaving
		// the bank at 5000.
		assertEquals(form.getString(R.string.OnlyTupacoPlus), toast());
		assertTrue(form.isFinishing());
		assertEquals(0, count("select * from deposits"));
		assertEquals("5000", Repo.accList.get(1).cash);
	}

	@Test
	public void depositSavedWhenPaid() {
		openAccounts();
		bank("5000");
		Repo.TUPACOPLUS = true;
		click(depositForm(), R.id.btDepositOk);
		accounts.onResume();
		assertEquals(3, list().getCount());
		// Saving moves 1000 out of the bank (5000 to 4000) and adds a third row for the deposit.
		assertEquals("4000", Repo.accList.get(1).cash);
		assertEquals(1, count("select * from deposits"));
	}

	@Test
	public void deletingADepositPaysOnlyItsAccountNotACardOfTheSameId() {
		openAccounts();
		TupacoDbAdapter db = TupacoDbAdapter.getInstance();
		long bank = bank("5000");
		card("Visa", bank, 1);
		// The second card's id equals the bank's id, which sets up the id collision this test
		// checks.
		assertEquals(bank, card("Gold", bank, 1));
		db.createDeposit("Term", "1000", bank, "3", 12, 1, 1, 2, 2030, "", 0);
		db.readInitialDataFromDB();
		accounts.readAssets();
		// Position 4 is the deposit, after the position-0 account, the bank, Visa and Gold.
		menu(4, DELETE);
		confirm(true);
		// 5000 + 1000 = 6000 goes to the bank only; Gold keeps its name and its row.
		assertEquals("6000", Repo.accList.get(1).cash);
		assertEquals("Gold", Repo.accList.get(3).name);
		assertEquals(1, count("select * from accounts where bankname='Bank' and cash='6000'"));
	}

	@Test
	public void depositEndAmountDeleteAndPayOutWhenMatured() {
		openAccounts();
		TupacoDbAdapter db = TupacoDbAdapter.getInstance();
		long bank = bank("5000");
		db.createDeposit("Term", "1000", bank, "3", 12, 1, 1, 2, 2030, "19", 0);
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MONTH, -7);
		// Old began seven months ago for six months, so it has already matured.
		db.createDeposit("Old", "1000", bank, "3", 6, 1, start.get(Calendar.DAY_OF_MONTH),
				start.get(Calendar.MONTH) + 1, start.get(Calendar.YEAR), "", 1);
		accounts.readAssets();
		assertEquals(4, list().getCount());
		android.view.View row = list().getAdapter().getView(2, null, list());
		// The term runs from day 1 of month 2 of 2030 to one year later, since it lasts 12 months.
		assertEquals("1/2/2030 ---> 1/2/2031", ((TextView) row.findViewById(R.id.account)).getText().toString());
		assertEquals("3 %", ((TextView) row.findViewById(R.id.cash)).getText().toString());
		menu(2, INTEREST);
		assertEquals(accounts.getString(R.string.CashEnd) + " 1.023,97 \u20ac", toast());
		// 5000 in the bank plus the two deposits of 1000 gives 7.000.
		assertEquals("7.000 \u20ac", text(R.id.txtBalance));

		menu(2, DELETE);
		confirm(true);
		// Deleting Term pays its 1000 back (6000), and Old stays in the table.
		assertEquals("6000", Repo.accList.get(1).cash);
		assertEquals(1, count("select * from deposits"));

		resetProcess();
		openAccounts();
		// Old pays out on restart: 6000 + 1000 + 15, where 15 matches 1000 at 3 % for 6 of 12
		// months. This value is kept with two decimals.
		assertEquals("7015.00", Repo.accList.get(1).cash);
		// The matured deposit has left the list, leaving two rows.
		assertEquals(2, list().getCount());
		NotificationManager notifications = (NotificationManager) accounts.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(accounts.getString(R.string.Deposit) + " Old",
				shadowOf(shadowOf(notifications).getNotification(6)).getContentText());
	}

	@Test
	public void totalsCountCreditCardsAndDepositsButNotDebitCards() {
		openAccounts();
		TupacoDbAdapter db = TupacoDbAdapter.getInstance();
		long bank = bank("1000");
		db.createDeposit("Term", "500", bank, "3", 12, 1, 1, 2, 2030, "", 0);
		exp("200", "Fuel", card("Visa", bank, 1), 2, Calendar.getInstance(), 0, 0, 1);
		exp("50", "Bread", card("Debit", bank, 0), 2, Calendar.getInstance(), 0, 0, 1);
		db.readInitialDataFromDB();
		accounts.readAssets();
		// 1000 in the bank plus 500 in the deposit gives 1.500. The cards total counts only Visa's
		// 200 and leaves out the debit card's 50, and the available 800 is 1000 less that 200.
		assertEquals("1.500 \u20ac", text(R.id.txtBalance));
		assertEquals("- 200 \u20ac", text(R.id.txtCardsExpenses));
		assertEquals("800 \u20ac", text(R.id.txtAvailableBalance));
	}
}
