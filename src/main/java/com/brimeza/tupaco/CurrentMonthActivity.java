/*
 * Shows the entries (spent or income) of the current calendar month from the database in a list,
 * keeps a running balance of them and updates the stored accounts when an entry is added, edited,
 * copied or deleted. onCreate opens the database and builds the shared list and its adapter before
 * displayData fills them, so the adapter and the balance both work on m_expense. A long click
 * stores the row index in expenseSelected and opens a context menu. Edit and copy also save the
 * entry's old amount, type, account, month and year, so onActivityResult can undo its previous
 * effect when the add screen returns. Static flags in Repo tell this screen when to reload, and
 * this screen raises some of them after changes. Repeating entries are expanded up to today by
 * runExpenseUsual.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.utils.Accounts;
import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Expense;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.ShowDialogs;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * displayData rebuilds the balance from zero. After that, the add, edit, delete and repeat paths
 * keep it up to date step by step, so a path that changes a charged entry of this month also has
 * to adjust balance and call updateBalance.
 */
public class CurrentMonthActivity extends Activity {

	/**
	 * Adapter bound to the m_expense list itself, so notifyDataSetChanged after a list change is
	 * what redraws the rows.
	 */
	ExpenseAdapter m_adapter;
	/**
	 * Created in dbOperations and null until then, so nothing that touches it may run before
	 * onCreate reaches that call.
	 */
	private ArrayList<Expense> m_expense = null;
	/**
	 * Row position from the last long click. Every context-menu action and the later edit result
	 * index m_expense with it, so it must still point at the same row when the add screen returns.
	 */
	private int expenseSelected;
	private TupacoDbAdapter dbAdapter = null;
	/**
	 * Sum of the charged entries of the month: an income adds and a spent (type 0) subtracts.
	 * displayData resets it to zero.
	 */
	private BigDecimal balance;
	/**
	 * Values of the entry as it was before edit or copy. editExpense and updateAccounts(Intent,
	 * boolean) read them to undo the old effect; the empty string, -1 and zeros are only defaults
	 * until the first edit or copy.
	 */
	private String oldCash = "";
	private int oldType = 0;
	private long oldSource = -1;
	private int oldTypeSrc = 0;
	private int oldMonth = 0;
	private int oldYear = 0;
	/**
	 * Item ids of the context menu, matched in onContextItemSelected.
	 */
	private final static int MENU_EDIT = 1;
	private final static int MENU_DELETE = 2;
	private final static int MENU_COPY = 3;
	private final static int MENU_VIEW_NOTE = 4;
	/**
	 * Currency and decimal settings from CodeUtils, passed to formatCashView for the balance and
	 * for each row. They are set in onCreate before displayData formats anything.
	 */
	private String cur;
	private String dec;
	
	/**
	 * The order matters: dbOperations creates m_expense and m_adapter and opens the database, cur
	 * and dec must exist before any amount is formatted, and only then does displayData read the
	 * month and fill the list.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// set up views, parameters and calls
		setContentView(R.layout.current_month_listview);
		registerLongClick();
		setUpButtons();
		// dbOperations declares InterruptedException; it is swallowed here and startup continues
		// with the following steps.
		try {
			dbOperations();
		} catch (InterruptedException e) {
			// nothing to do
		}
		cur = CodeUtils.setUpCurrency(this);
		dec = CodeUtils.setUpDecimal(this);
		displayData();
		showChangeLog();
	}

	/**
	 * The old* values of an entry under edit outlive the screen being made again (on rotation,
	 * say) before the edit's result comes back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("expenseSelected", expenseSelected);
		outState.putString("oldCash", oldCash);
		outState.putInt("oldType", oldType);
		outState.putLong("oldSource", oldSource);
		outState.putInt("oldTypeSrc", oldTypeSrc);
		outState.putInt("oldMonth", oldMonth);
		outState.putInt("oldYear", oldYear);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		expenseSelected = state.getInt("expenseSelected");
		oldCash = state.getString("oldCash");
		oldType = state.getInt("oldType");
		oldSource = state.getLong("oldSource");
		oldTypeSrc = state.getInt("oldTypeSrc");
		oldMonth = state.getInt("oldMonth");
		oldYear = state.getInt("oldYear");
	}
	
	/**
	 * Reloads the whole month only when the static Repo.refreshExpenses flag is set. The flag is
	 * cleared first, so one change causes one reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Repo.refreshExpenses) {
			// there are changes in expenses, refresh
			Repo.refreshExpenses = false;
			displayData();
		}
	}
	
	/**
	 * Builds the empty list and its adapter, then takes the shared TupacoDbAdapter instance, hands
	 * it this activity and opens it. openCheckUpdateDB runs right after open.
	 */
	private void dbOperations() throws InterruptedException {
		// db access
		m_expense = new ArrayList<Expense>();
		m_adapter = new ExpenseAdapter(this, R.layout.current_month_rows,
				m_expense);
		dbAdapter = TupacoDbAdapter.getInstance();
		// Start Database session
		dbAdapter.setActivity(this);
		dbAdapter.open();
		// change format data base if necessary
		dbAdapter.openCheckUpdateDB();
	}
	
	/**
	 * Offers the same four actions for every row. The row itself is known only through
	 * expenseSelected, which the long-click listener sets before this menu opens.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.ActionsAddAccountsMenu));
		menu.add(0, MENU_EDIT, 0, getString(R.string.EditAccountMenu));
		menu.add(0, MENU_DELETE, 0, getString(R.string.DeleteAccountMenu));
		menu.add(0, MENU_COPY, 0, getString(R.string.CopyAccountMenu));
		menu.add(0, MENU_VIEW_NOTE, 0, getString(R.string.ViewNoteMenu));
	}
	
	/**
	 * Unknown ids go to the superclass, and its answer is returned.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case MENU_EDIT:
			editItem();
			break;
		case MENU_DELETE:
			deleteItem();
			break;
		case MENU_COPY:
			copyItem();
			break;
		case MENU_VIEW_NOTE:
			viewNote();
			break;
		default:
			res = super.onContextItemSelected(item);
			break;
		}
		return res;
	}
	
	/**
	 * Sends every field of the selected entry to the edit screen and saves the old amount, type,
	 * account, month and year. onActivityResult with RESULT_FIRST_USER needs these old values to undo
	 * the entry's previous effect on the balance and the accounts.
	 */
	private void editItem() {
		// edition selected
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		bun.putLong("id", m_expense.get(expenseSelected).getId());
		bun.putInt("category", m_expense.get(expenseSelected).getCategory());
		bun.putString("cash", m_expense.get(expenseSelected).getCash());
		bun.putString("description", m_expense.get(expenseSelected).getDes());
		bun.putInt("day", m_expense.get(expenseSelected).getDay());
		bun.putInt("month", m_expense.get(expenseSelected).getMonth());
		bun.putInt("year", m_expense.get(expenseSelected).getYear());
		bun.putLong("source", m_expense.get(expenseSelected).getSource());
		bun.putInt("type", m_expense.get(expenseSelected).getType());
		bun.putInt("typesrc", m_expense.get(expenseSelected).getTypesrc());
		bun.putInt("usual", m_expense.get(expenseSelected).getUsual());
		bun.putString("note", m_expense.get(expenseSelected).getNote());
		bun.putString("photo", m_expense.get(expenseSelected).getPhoto());
		bun.putString("longitude", m_expense.get(expenseSelected).getLongitude());
		bun.putString("latitude", m_expense.get(expenseSelected).getLatitude());
		intent.putExtras(bun);
		// save old data
		oldCash = m_expense.get(expenseSelected).getCash();
		oldType = m_expense.get(expenseSelected).getType();
		oldSource = m_expense.get(expenseSelected).getSource();
		oldTypeSrc = m_expense.get(expenseSelected).getTypesrc();
		oldMonth = m_expense.get(expenseSelected).getMonth();
		oldYear = m_expense.get(expenseSelected).getYear();
		// call to add expense
		CodeUtils.showActivityResult(this,
				"AddExpenseActivity",
				1, intent);
	}
	
	/**
	 * Shows the note in a long toast, or the NoNote text when the note is the empty string.
	 */
	private void viewNote() {
		if (!m_expense.get(expenseSelected).getNote().equals("")) {
			Toast.makeText(this, m_expense.get(expenseSelected).getNote(),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.NoNote),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks for confirmation in a dialog that the back key cannot dismiss. All the work is done in
	 * the Yes handler; No only cancels.
	 */
	private void deleteItem() {
		// delete selected
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.AreYouSure))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							// Every step here reads m_expense.get(expenseSelected), so the row is
							// removed from the list only at the end. Removing it earlier would
							// make the later reads hit the next row or run past the end of the
							// list.
							public void onClick(DialogInterface dialog, int id) {
								dbAdapter.deleteExp(m_expense
										.get(expenseSelected).getId());
								// show toast
								int day = m_expense.get(expenseSelected).getDay();
								int month = m_expense.get(expenseSelected)
										.getMonth();
								int year = m_expense.get(expenseSelected).getYear();
								Toast.makeText(
										CurrentMonthActivity.this,
										getString(R.string.ItemDeleted)
												+ "  "
												+ m_expense.get(expenseSelected)
														.getDes(),
										Toast.LENGTH_LONG).show();
								// Future entries never changed the accounts or the balance, so
								// only past or today's entries are undone. The undo is the inverse
								// of adding: a spent (type 0) of 12.50 adds 12.50 back to the
								// balance, and an income subtracts it.
								if (!CodeUtils.isFuture(day, month, year)) {
									// only update accounts if not future
									// before balance, after accounts
									updateAccounts();
									String cashClean = m_expense.get(
											expenseSelected).getCash();
									if (m_expense.get(expenseSelected)
											.getType() == 0) {
										balance = balance.add(new BigDecimal(
												cashClean));
									} else {
										balance = balance
												.subtract(new BigDecimal(
														cashClean));
									}
									updateBalance();
								}
								// to remove photos
								if (!m_expense.get(expenseSelected).getPhoto()
										.equals("")) {
									File file = new File(m_expense.get(
											expenseSelected).getPhoto());
									file.delete();
								}
								// delete from list
								m_expense.remove(expenseSelected);
								// Binding the adapter again after the removal makes the list
								// redraw without the deleted row.
								ListView expList = (ListView) findViewById(R.id.currentExpenseList);
								expList.setAdapter(m_adapter);
							}
						})
				.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}
	
	/**
	 * Sends the same fields as editItem but puts -1 in place of the entry's id, and also records
	 * the old* values. The result comes back to onActivityResult with request code 1.
	 */
	private void copyItem() {
		// only for edition
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		bun.putLong("id", -1);
		bun.putInt("category", m_expense.get(expenseSelected).getCategory());
		bun.putString("cash", m_expense.get(expenseSelected).getCash());
		bun.putString("description", m_expense.get(expenseSelected).getDes());
		bun.putInt("day", m_expense.get(expenseSelected).getDay());
		bun.putInt("month", m_expense.get(expenseSelected).getMonth());
		bun.putInt("year", m_expense.get(expenseSelected).getYear());
		bun.putLong("source", m_expense.get(expenseSelected).getSource());
		bun.putInt("type", m_expense.get(expenseSelected).getType());
		bun.putInt("typesrc", m_expense.get(expenseSelected).getTypesrc());
		bun.putInt("usual", m_expense.get(expenseSelected).getUsual());
		bun.putString("note", m_expense.get(expenseSelected).getNote());
		bun.putString("photo", m_expense.get(expenseSelected).getPhoto());
		bun.putString("longitude", m_expense.get(expenseSelected).getLongitude());
		bun.putString("latitude", m_expense.get(expenseSelected).getLatitude());
		intent.putExtras(bun);
		// save old data
		oldCash = m_expense.get(expenseSelected).getCash();
		oldType = m_expense.get(expenseSelected).getType();
		oldSource = m_expense.get(expenseSelected).getSource();
		oldTypeSrc = m_expense.get(expenseSelected).getTypesrc();
		oldMonth = m_expense.get(expenseSelected).getMonth();
		oldYear = m_expense.get(expenseSelected).getYear();
		// call to add expense
		CodeUtils.showActivityResult(this,
				"AddExpenseActivity",
				1, intent);
	}
	
	/**
	 * The context menu is registered on the list, while the long-click listener only records the
	 * position.
	 */
	private void registerLongClick() {
		// launch delete-edit menu by long-click
		registerForContextMenu((ListView) findViewById(R.id.currentExpenseList));
		ListView lv = (ListView) findViewById(R.id.currentExpenseList);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long click unconsumed, so the registered context menu
				// still opens, with expenseSelected already set.
				expenseSelected = position;
				return false;
			}
		});
	}
	
	/**
	 * Full reload: rebinds the adapter, starts the balance at zero and lets readMovements clear
	 * the list and add every row. Because of the reset, calling it twice never counts an entry
	 * twice.
	 */
	private void displayData() {
		// initialise ListView
		ListView accoList = (ListView) findViewById(R.id.currentExpenseList);
		accoList.setAdapter(m_adapter);
		balance = new BigDecimal(0);
		// read initial expenses
		readMovements();
		updateBalance();
	}
	
	/**
	 * Formats balance through its string form with the stored decimal and currency settings; each
	 * change to balance calls this.
	 */
	private void updateBalance() {
		TextView currentBalance = (TextView) findViewById(R.id.currentBalance);
		currentBalance.setText(CodeUtils.formatCashView(dec, cur,
				balance + ""));
	}
	
	/**
	 * The add button opens the add screen with request code 1 only when CodeUtils.checkNoAccount
	 * returns true for this activity.
	 */
	private void setUpButtons() {
		Button addExp = (Button) findViewById(R.id.bt_add_expense);
		addExp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CodeUtils.checkNoAccount(CurrentMonthActivity.this)) {
					CodeUtils.showActivityResult(CurrentMonthActivity.this,
							"AddExpenseActivity",
							1);
				}
			}
		});
	}
	
	/**
	 * Request 1 is the add or edit screen. RESULT_OK means a new entry and RESULT_FIRST_USER means an
	 * edited one.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new entry is recorded only when its usual value is below Repo.MAXUSUALPERIOD.
		// addNewExpense runs before updateAccounts, and updateAccounts itself leaves the accounts
		// alone for a future date.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK
				&& data.getExtras().getInt("usual") < Repo.MAXUSUALPERIOD) {
			addNewExpense(data);
			updateAccounts(data, false);
		}
		// For an edit, editExpense first rewrites the row and the balance. The accounts change
		// only when the new date is not in the future, and they rely on the old* values saved by
		// editItem or copyItem rather than on the list row, which editExpense may already have
		// removed.
		if (requestCode == 1 && resultCode == Activity.RESULT_FIRST_USER) {
			editExpense(data);
			// update accounts if it is necessary
			Bundle bun = data.getExtras();
			int day = bun.getInt("day");
			int month = bun.getInt("month");
			int year = bun.getInt("year");
			if (!CodeUtils.isFuture(day, month, year)) {
				updateAccounts(data, true);
			}
		}
	}
	
	/**
	 * Reads every field from the result and splits on the date. A past or today's date is stored
	 * as charged (1) and counted. A future date is stored as uncharged (0) and is not counted.
	 */
	private void addNewExpense(Intent data) {
		// get values
		Calendar calendar = Calendar.getInstance();
		Bundle bun = data.getExtras();
		String cash = bun.getString("cash");
		String des = bun.getString("description");
		int cat = bun.getInt("category");
		// The source arrives as a long and is narrowed to int for createExp and for the list row.
		int src = (int) bun.getLong("source");
		int day = bun.getInt("day");
		int month = bun.getInt("month");
		int year = bun.getInt("year");
		int type = bun.getInt("type"); // spent or income
		int typesrc = bun.getInt("typesrc"); // cash or bank
		int usual = bun.getInt("usual");
		String note = bun.getString("note");
		String photo = bun.getString("photo");
		String longitude = bun.getString("longitude");
		String latitude = bun.getString("latitude");
		if (!CodeUtils.isFuture(day, month, year)) {
			long id = dbAdapter.createExp(cash, cat, des, src, day, month,
					year, type, typesrc, usual, note, photo, longitude,
					latitude, 1);
			// creates the object and adds it to the list if current month
			if (month == calendar.get(Calendar.MONTH) + 1
					&& year == calendar.get(Calendar.YEAR)) {
				if (balance.compareTo(new BigDecimal(0)) != 0
						&& m_expense.size() == 0) {
					// reset balance when the list is empty
					balance = new BigDecimal(0);
				}
				// Position 0 means the row is inserted by day through getPosition rather than
				// appended.
				addExpense(0, id, cash, cat, des, src, day, month, year, type,
						typesrc, usual, note, photo, longitude, latitude, 1);
				// update balance
				if (type == 1) {
					// it is an income
					balance = balance.add(new BigDecimal(cash));
				} else {
					balance = balance.subtract(new BigDecimal(cash));
				}
				updateBalance();
			} else {
				// warn the other expense list that something has been changed
				Repo.refreshOldExpenses = true;
			}
			// new entry, may be a usual one
			if (usual > 0) {
				// Copy of the new entry, marked charged, handed to runExpenseUsual, which stores
				// the repetitions that fall up to today and shows those of this month.
				Expense ex = new Expense();
				ex.setId(id);
				ex.setCash(cash);
				ex.setDay(day);
				ex.setMonth(month);
				ex.setYear(year);
				ex.setDes(des);
				ex.setCategory(cat);
				ex.setSource(src);
				ex.setType(type);
				ex.setTypesrc(typesrc);
				ex.setUsual(usual);
				ex.setNote(note);
				ex.setPhoto(photo);
				ex.setLongitude(longitude);
				ex.setLatitude(latitude);
				ex.setCharged(1);
				runExpenseUsual(ex, dbAdapter, this);
			}
		} else {
			// creates expense in future
			long id = dbAdapter.createExp(cash, cat, des, src, day, month,
					year, type, typesrc, usual, note, photo, longitude,
					latitude, 0);
			// add to the list if it belongs to current month
			if (month == calendar.get(Calendar.MONTH) + 1
					&& year == calendar.get(Calendar.YEAR)) {
				// Listed as uncharged, so the row shows struck through and balance stays as it
				// was.
				addExpense(0, id, cash, cat, des, src, day, month, year, type,
						typesrc, usual, note, photo, longitude, latitude, 0);
			}
		}
	}
	
	/**
	 * Rewrites the database row and, when the entry stays in this month, the list row at
	 * expenseSelected. A future date saves it uncharged and leaves balance untouched. Otherwise it
	 * is saved as charged, and balance either gets the difference between the old and new values
	 * or loses the old effect when the entry leaves this month.
	 */
	private void editExpense(Intent data) {
		// get values
		Calendar calendar = Calendar.getInstance();
		Bundle bun = data.getExtras();
		long id = bun.getLong("id");
		int cat = bun.getInt("category");
		String cash = bun.getString("cash");
		String des = bun.getString("description");
		int day = bun.getInt("day");
		int month = bun.getInt("month");
		int year = bun.getInt("year");
		long src = bun.getLong("source");
		int type = bun.getInt("type");
		int typesrc = bun.getInt("typesrc");
		int usual = bun.getInt("usual");
		String note = bun.getString("note");
		String photo = bun.getString("photo");
		String longitude = bun.getString("longitude");
		String latitude = bun.getString("latitude");
		if (CodeUtils.isFuture(day, month, year)) {
			// if expense is in the future
			dbAdapter.updateExp(id, cash, cat, des, (int) src, day, month,
					year, type, typesrc, usual, note, photo, longitude,
					latitude, 0);
			// current month display
			m_expense.get(expenseSelected).setCategory(cat);
			m_expense.get(expenseSelected).setCash(cash);
			m_expense.get(expenseSelected).setDes(des);
			m_expense.get(expenseSelected).setDay(day);
			m_expense.get(expenseSelected).setMonth(month);
			m_expense.get(expenseSelected).setYear(year);
			m_expense.get(expenseSelected).setSource(src);
			m_expense.get(expenseSelected).setType(type);
			m_expense.get(expenseSelected).setTypesrc(typesrc);
			// The account icon is recomputed because source or typesrc may have changed.
			m_expense.get(expenseSelected)
					.setIconSource(getIconSource((int) src, typesrc));
			m_expense.get(expenseSelected).setUsual(usual);
			m_expense.get(expenseSelected).setNote(note);
			m_expense.get(expenseSelected).setPhoto(photo);
			m_expense.get(expenseSelected).setLongitude(longitude);
			m_expense.get(expenseSelected).setLatitude(latitude);
			m_adapter.notifyDataSetChanged();
		} else {
			// new day not in the future
			dbAdapter.updateExp(id, cash, cat, des, (int) src, day, month,
					year, type, typesrc, usual, note, photo, longitude,
					latitude, 1);
			if (month == calendar.get(Calendar.MONTH) + 1
					&& year == calendar.get(Calendar.YEAR)) {
				// current month display
				m_expense.get(expenseSelected).setCategory(cat);
				m_expense.get(expenseSelected).setCash(cash);
				m_expense.get(expenseSelected).setDes(des);
				m_expense.get(expenseSelected).setDay(day);
				m_expense.get(expenseSelected).setMonth(month);
				m_expense.get(expenseSelected).setYear(year);
				m_expense.get(expenseSelected).setSource(src);
				m_expense.get(expenseSelected).setType(type);
				m_expense.get(expenseSelected).setTypesrc(typesrc);
				m_expense.get(expenseSelected).setIconSource(
						getIconSource((int) src, typesrc));
				m_expense.get(expenseSelected).setUsual(usual);
				m_expense.get(expenseSelected).setNote(note);
				m_expense.get(expenseSelected).setPhoto(photo);
				m_expense.get(expenseSelected).setLongitude(longitude);
				m_expense.get(expenseSelected).setLatitude(latitude);
				// recalculate balance if it is necessary
				if (!cash.equals(oldCash) || oldType != type) {
					// Example: the balance is -10 from an old spent of 10, edited to an income of
					// 4. Undoing the spent gives 0, and adding the income gives 4. cash and
					// oldCash are compared as text, so 10 against 10.00 also recomputes, with the
					// same result.
					if (oldType == 0) {
						balance = balance.add(new BigDecimal(oldCash));
					} else {
						balance = balance.subtract(new BigDecimal(oldCash));
					}
					if (type == 0) {
						balance = balance.subtract(new BigDecimal(cash));
					} else {
						balance = balance.add(new BigDecimal(cash));
					}
					updateBalance();
				}
			} else {
				// update balance: the entry as it was leaves this month
				if (oldType == 1) {
					// Undoes the old effect: an old income is subtracted and an old spent is added
					// back. The entry now belongs to another month, which this list does not show.
					balance = balance.subtract(new BigDecimal(oldCash));
				} else {
					balance = balance.add(new BigDecimal(oldCash));
				}
				updateBalance();
				// warn the other expense list that something has been changed
				Repo.refreshOldExpenses = true;
				// is out of current month, remove
				m_expense.remove(expenseSelected);
			}
			// edited expense, may be a usual one
			if (usual > 0 && usual < Repo.MAXUSUALPERIOD) {
				// Only real periods, above 0 and below Repo.MAXUSUALPERIOD, are repeated from the
				// edited date.
				Expense ex = new Expense();
				ex.setId(id);
				ex.setCash(cash);
				ex.setDay(day);
				ex.setMonth(month);
				ex.setYear(year);
				ex.setDes(des);
				ex.setCategory(cat);
				ex.setSource(src);
				ex.setType(type);
				ex.setTypesrc(typesrc);
				ex.setUsual(usual);
				ex.setNote(note);
				ex.setPhoto(photo);
				ex.setLongitude(longitude);
				ex.setLatitude(latitude);
				runExpenseUsual(ex, dbAdapter, this);
			}
			// Redraws after either the in-place update or the removal above.
			m_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Loads every entry of the current month and year; the month is Calendar.MONTH plus 1, since
	 * Calendar counts months from 0. It adds charged entries to balance but does not reset balance
	 * itself, so callers must zero it first, as displayData does.
	 */
	private void readMovements() {
		// get data base current month movements
		Calendar calendar = Calendar.getInstance();
		Cursor mCursor = dbAdapter.fetchAllExps(calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.YEAR));
		// clean, it may have old data
		m_expense.clear();
		// Notifying right after clear keeps the adapter in step with the emptied list before rows
		// are appended.
		m_adapter.notifyDataSetChanged();
		// A null cursor leaves the list empty and balance unchanged.
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// The id is read from column 0; the other columns come from the
				// TupacoDbAdapter.DataQuery indexes.
				long id = mCursor.getLong(0);
				String cash = mCursor.getString(TupacoDbAdapter.DataQuery.EXP_CASH);
				int cat = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_CAT);
				String des = mCursor.getString(TupacoDbAdapter.DataQuery.EXP_DES);
				int src = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_SRC);
				int day = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_DAY);
				int month = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_MONTH);
				int year = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_YEAR);
				int type = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_TYPE);
				int typesrc = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_TYPESRC);
				int usual = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_USUAL);
				String note = mCursor.getString(TupacoDbAdapter.DataQuery.EXP_NOTE);
				String photo = mCursor.getString(TupacoDbAdapter.DataQuery.EXP_PHOTO);
				String longitude = mCursor.getString(TupacoDbAdapter.DataQuery.EXP_LONGITUDE);
				String latitude = mCursor.getString(TupacoDbAdapter.DataQuery.EXP_LATITUDE);
				int charged = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_CHARGED);
				// -1 appends, keeping the cursor's order.
				addExpense(-1, id, cash, cat, des, src, day, month, year, type,
						typesrc, usual, note, photo, longitude, latitude,
						charged);
				// get initial balance
				if (charged == 1) {
					// Uncharged (future) rows are listed but not counted.
					if (type == 0) {
						// it is a spent
						balance = balance.subtract(new BigDecimal(cash));
					} else {
						balance = balance.add(new BigDecimal(cash));
					}
				}
			}
			mCursor.close();
		}
	}
	
	/**
	 * Builds an Expense, computes its account icon and puts it in m_expense. pos -1 appends; any
	 * other value inserts at getPosition(day), so the value of pos matters only for the -1 check.
	 */
	private void addExpense(int pos, long id, String cash, int cat, String des,
			int src, int day, int month, int year, int type, int typesrc,
			int usual, String note, String photo, String longitude, String latitude,
			int charged) {
		// populate an expense object and add to m_expense
		Expense expense = new Expense();
		expense.setId(id);
		expense.setCash(cash);
		expense.setDay(day);
		expense.setMonth(month);
		expense.setYear(year);
		expense.setDes(des);
		expense.setCategory(cat);
		expense.setSource(src);
		expense.setType(type);
		expense.setTypesrc(typesrc);
		expense.setIconSource(getIconSource(src, typesrc));
		expense.setUsual(usual);
		expense.setNote(note);
		expense.setPhoto(photo);
		expense.setLongitude(longitude);
		expense.setLatitude(latitude);
		expense.setCharged(charged);
		if (pos == -1) {
			m_expense.add(expense);
		} else {
			m_expense.add(getPosition(day), expense);
		}
		m_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Walks the list while days are larger than the new one and returns the first index whose day
	 * is not larger, which keeps a list ordered from late to early. Example: days 20, 15, 10 and a
	 * new day 15 give 1, before the existing 15. An empty list or a day above all the others gives
	 * 0, and a day below all of them gives the size.
	 */
	private int getPosition(int day) {
		int pos = 0;
		while (pos < m_expense.size()
				&& m_expense.get(pos).getDay() > day) {
			pos++;
		}
		return pos;
	}
	
	/**
	 * Undoes the selected entry's effect on its account, for deleteItem.
	 * CodeUtils.getIndexFromAccList finds the account from source and typesrc. The returned index
	 * is used both for Repo.accList and as the last argument of updateAccount or updateCard.
	 */
	private void updateAccounts() {
		// bank acc
		int src = CodeUtils.getIndexFromAccList(m_expense.get(
				expenseSelected).getSource(), m_expense.get(expenseSelected)
				.getTypesrc());
		Repo.refreshAccounts = true;
		String cash = m_expense.get(expenseSelected).getCash();
		// update bank account depending on source
		Accounts acc = Repo.accList.get(src);
		// An empty used string marks a cash or bank account; otherwise it is a card, and its used
		// amount changes instead.
		if (acc.used.equals("")) {
			// cash or bank account
			BigDecimal accCash = new BigDecimal(acc.cash);
			// This is the inverse of adding: a spent of 30 on an account holding 100 gives 130.
			if (m_expense.get(expenseSelected).getType() == 0) {
				accCash = accCash.add(new BigDecimal(cash));
			} else {
				accCash = accCash.subtract(new BigDecimal(cash));
			}
			dbAdapter.updateAccount(acc.id, acc.name, acc.number, acc.icon,
					accCash.toString(), acc.min, src);
		} else {
			// credit card
			BigDecimal accUsed = new BigDecimal(acc.used);
			// On a card, a spent of 30 with used at 50 gives used 20, and an income raises used.
			if (m_expense.get(expenseSelected).getType() == 0) {
				accUsed = accUsed.subtract(new BigDecimal(cash));
			} else {
				accUsed = accUsed.add(new BigDecimal(cash));
			}
			CodeUtils.updateCard(this, acc.name, acc.number, acc.icon,
					acc.cash, acc.daypay, acc.dayper, accUsed.toString(),
					acc.min, src, acc.account, acc.iscredit);
			// update also the bank account where it is charged the card
			Intent data = new Intent();
			Bundle bun = new Bundle();
			bun.putInt("type", m_expense.get(expenseSelected).getType());
			bun.putString("cash", cash);
			data.putExtras(bun);
			// The bank behind the card gets the entry's type and amount through a fresh Intent,
			// with the first boolean true, as for the old account in updateAccounts(Intent,
			// boolean).
			CodeUtils.updateBank(data, dbAdapter, src, true, null, false);
		}
	}
	
	/**
	 * Applies a result from the add screen to the accounts. editData false handles a new entry.
	 * true handles an edit by comparing the new source with the old one saved in oldSource and
	 * oldTypeSrc.
	 */
	private void updateAccounts(Intent data, boolean editData) {
		// bank acc; updateBank reverts an edit's old amount by its old type
		data.putExtra("oldType", oldType);
		// oldType is put into data before the bundle is read, so updateBank, which receives data,
		// can see it too.
		Bundle bun = data.getExtras();
		int src = CodeUtils.getIndexFromAccList(bun.getLong("source"),
				bun.getInt("typesrc"));
		// this one is only for editions
		int oldSrc = CodeUtils.getIndexFromAccList(oldSource, oldTypeSrc);
		String cash = bun.getString("cash");
		int type = bun.getInt("type");
		Repo.refreshAccounts = true;
		// update bank account depending on source
		Accounts acc = Repo.accList.get(src);
		// New entry: a future date only raises Repo.refreshOldExpenses. For a cash or bank
		// account, a spent subtracts the amount and an income adds it. A card adds a spent to used
		// only when the entry is in this month, and the card's bank goes through updateBank either
		// way.
		if (!editData) {
			if (CodeUtils.isFuture(bun.getInt("day"), bun.getInt("month"),
					bun.getInt("year"))) {
				// only set the flag as no update accounts
				Repo.refreshOldExpenses = true;
			} else if (acc.used.equals("")) {
				// cash or bank account
				BigDecimal accCash = new BigDecimal(acc.cash);
				if (type == 0) {
					accCash = accCash.subtract(new BigDecimal(cash));
				} else {
					accCash = accCash.add(new BigDecimal(cash));
				}
				dbAdapter.updateAccount(acc.id, acc.name, acc.number, acc.icon,
						accCash.toString(), acc.min, src);
			} else {
				// credit card
				if (CodeUtils.isCurrentMonth(bun.getInt("month"),
						bun.getInt("year"))) {
					BigDecimal accUsed = new BigDecimal(acc.used);
					if (type == 0) {
						accUsed = accUsed.add(new BigDecimal(cash));
					} else {
						accUsed = accUsed.subtract(new BigDecimal(cash));
					}
					CodeUtils.updateCard(this, acc.name, acc.number, acc.icon,
							acc.cash, acc.daypay, acc.dayper,
							accUsed.toString(), acc.min, src, acc.account,
							acc.iscredit);
				}
				// update also the bank account where it is charged the card
				CodeUtils.updateBank(data, dbAdapter, src, false, null, false);
			}
		} else {
			// editions
			if (src == oldSrc) {
				if (acc.used.equals("")) {
					// cash or bank account
					BigDecimal accCash = new BigDecimal(acc.cash);
					if (oldType == 0) {
						accCash = accCash.add(new BigDecimal(oldCash));
					} else {
						accCash = accCash.subtract(new BigDecimal(oldCash));
					}
					if (type == 0) {
						accCash = accCash.subtract(new BigDecimal(cash));
					} else {
						accCash = accCash.add(new BigDecimal(cash));
					}
					dbAdapter.updateAccount(acc.id, acc.name, acc.number,
							acc.icon, accCash.toString(), acc.min, src);
				} else {
					// credit card
					if (CodeUtils.isCurrentMonth(bun.getInt("month"),
							bun.getInt("year"))
							|| oldMonth != bun.getInt("month")
							|| oldYear != bun.getInt("year")) {
						// write also when entry is in other months and
						// the entry changes day
						BigDecimal accUsed = new BigDecimal(acc.used);
						// Card used changes only when the entry is in this month or its month or
						// year moved. The old amount always leaves used, while the new amount
						// enters only if month and year are unchanged.
						if (oldType == 0) {
							accUsed = accUsed.subtract(new BigDecimal(oldCash));
						} else {
							accUsed = accUsed.add(new BigDecimal(oldCash));
						}
						if (oldMonth == bun.getInt("month")
								&& oldYear == bun.getInt("year")) {
							// only adds if balance will be affected
							if (type == 0) {
								accUsed = accUsed.add(new BigDecimal(cash));
							} else {
								accUsed = accUsed.subtract(new BigDecimal(cash));
							}
						}
						// After the card is written, updateBank receives oldCash and true, unlike
						// the new-entry path, which passes null and false.
						CodeUtils.updateCard(this, acc.name, acc.number,
								acc.icon, acc.cash, acc.daypay, acc.dayper,
								accUsed.toString(), acc.min, src, acc.account,
								acc.iscredit);
					}
					// update also the bank account where it is charged the card
					CodeUtils.updateBank(data, dbAdapter, src, false, oldCash,
							true);
				}
			} else {
				// Account changed: the new account takes the new amount first, and the old account
				// at oldSrc loses the old amount afterwards; each is written separately.
				if (acc.used.equals("")) {
					// cash or bank account
					BigDecimal accCash = new BigDecimal(acc.cash);
					if (type == 0) {
						accCash = accCash.subtract(new BigDecimal(cash));
					} else {
						accCash = accCash.add(new BigDecimal(cash));
					}
					dbAdapter.updateAccount(acc.id, acc.name, acc.number,
							acc.icon, accCash.toString(), acc.min, src);
				} else {
					// credit card: the new card's used counts the entry only
					// when it stays in this month
					if (CodeUtils.isCurrentMonth(bun.getInt("month"),
							bun.getInt("year"))) {
						// Card used changes only when the entry is in this month. The sign of the
						// change depends on whether month and year match the old ones, as written
						// below.
						BigDecimal accUsed = new BigDecimal(acc.used);
						if (oldMonth == bun.getInt("month")
								&& oldYear == bun.getInt("year")) {
							// only adds/substract if balance will be affected
							if (type == 0) {
								accUsed = accUsed.add(new BigDecimal(cash));
							} else {
								accUsed = accUsed.subtract(new BigDecimal(cash));
							}
						} else {
							if (type == 0) {
								accUsed = accUsed.subtract(new BigDecimal(cash));
							} else {
								accUsed = accUsed.add(new BigDecimal(cash));
							}
						}
						CodeUtils.updateCard(this, acc.name, acc.number,
								acc.icon, acc.cash, acc.daypay, acc.dayper,
								accUsed.toString(), acc.min, src, acc.account,
								acc.iscredit);
					}
					// update also the bank account where it is charged the card
					CodeUtils.updateBank(data, dbAdapter, src, false, null,
							false);
				}
				// old account (since acc source has changed)
				acc = Repo.accList.get(oldSrc);
				// Reverts the old amount: a spent of 10 adds 10 back to the old cash or bank
				// account, and an income takes it off.
				if (acc.used.equals("")) {
					// cash or bank account
					BigDecimal accCash = new BigDecimal(acc.cash);
					if (oldType == 0) {
						accCash = accCash.add(new BigDecimal(oldCash));
					} else {
						accCash = accCash.subtract(new BigDecimal(oldCash));
					}
					dbAdapter.updateAccount(acc.id, acc.name, acc.number,
							acc.icon, accCash.toString(), acc.min, oldSrc);
				} else {
					// credit card
					if (CodeUtils.isCurrentMonth(bun.getInt("month"),
							bun.getInt("year"))
							|| oldMonth != bun.getInt("month")
							|| oldYear != bun.getInt("year")) {
						// write also when entry is in other months and the
						// entry changes day
						BigDecimal accUsed = new BigDecimal(acc.used);
						// Both branches take the old amount off the old card's used in the same
						// way. Used is written only when the entry is in this month or its month
						// or year moved.
						if (oldMonth == bun.getInt("month")
								&& oldYear == bun.getInt("year")) {
							// only adds/substract if balance will be affected
							if (oldType == 0) {
								accUsed = accUsed.subtract(new BigDecimal(
										oldCash));
							} else {
								accUsed = accUsed.add(new BigDecimal(oldCash));
							}
						} else {
							// the entry leaves this month: its old amount leaves used
							if (oldType == 0) {
								accUsed = accUsed.subtract(new BigDecimal(
										oldCash));
							} else {
								accUsed = accUsed.add(new BigDecimal(oldCash));
							}
						}
						// Written at oldSrc. The updateBank call that follows gets a new Intent
						// carrying only oldType as type and oldCash as cash, so the old card's
						// bank sees the old values rather than the edited ones.
						CodeUtils.updateCard(this, acc.name, acc.number,
								acc.icon, acc.cash, acc.daypay, acc.dayper,
								accUsed.toString(), acc.min, oldSrc,
								acc.account, acc.iscredit);
					}
					// update also the bank account where it is charged the card:
					// only the old amount leaves it, the new source has the new one
					CodeUtils.updateBank(new Intent().putExtra("type", oldType)
							.putExtra("cash", oldCash), dbAdapter, oldSrc, true, null, false);
				}
			}
		}
	}
	
	/**
	 * Returns the drawable for the row's account, and source -1 means general cash. Otherwise the
	 * account with that id gives its icon only if its kind matches typesrc: empty used with
	 * typesrc 1, or non-empty used with typesrc 2. Any other case, an id not found included, falls
	 * back to the cash icon.
	 */
	private int getIconSource(int src, int typesrc) {
		if (src != -1) {
			// there is an account
			int icon = R.drawable.icon_cash; // general cash
			for (int i = 0; i < Repo.accList.size(); i++) {
				if (Repo.accList.get(i).id == src) {
					if ((Repo.accList.get(i).used.equals("") && typesrc == 1)
							|| (!Repo.accList.get(i).used.equals("") && typesrc == 2)) {
						// bank or credit card account
						icon = Repo.accList.get(i).icon;
					}
				}
			}
			return icon;
		} else {
			// general cash
			return R.drawable.icon_cash;
		}
	}
	
	/**
	 * Shows the change log once after install and once after each change of version name. The
	 * first-run flag defaults to true. After that, the stored version, defaulting to 1.0.0, is
	 * compared with CodeUtils.getVersionName and overwritten when it differs. The preference is
	 * committed before the dialog opens.
	 */
	private void showChangeLog() {
		// show log of new version
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs.getBoolean(Repo.FIRTSEXECUTION, true)) {
			// execution after installation
			SharedPreferences.Editor pref = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
			pref.putBoolean(Repo.FIRTSEXECUTION, false);
			pref.putString(Repo.TUPACOVERSION,
					CodeUtils.getVersionName(this));
			pref.commit();
			// show change log
			ShowDialogs changeLog = new ShowDialogs(this);
			changeLog.showDialogChangeLog(true);
		} else {
			// check if new version
			if (!prefs
					.getString(Repo.TUPACOVERSION, "1.0.0")
					.equals(CodeUtils.getVersionName(this))) {
				// new version
				SharedPreferences.Editor pref = PreferenceManager
						.getDefaultSharedPreferences(this).edit();
				pref.putString(Repo.TUPACOVERSION,
						CodeUtils.getVersionName(this));
				pref.commit();
				// show change log
				ShowDialogs changeLog = new ShowDialogs(this);
				changeLog.showDialogChangeLog(true);
			}
		}
	}
	
	/**
	 * Steps a repeating entry forward from its date by its period through CodeUtils.getNextJump.
	 * Each date up to now is stored, and ex is moved to that date on each pass, so ex is changed
	 * in place. Dates in this month are also listed and counted in balance.
	 */
	public void runExpenseUsual(Expense ex, TupacoDbAdapter dbAdapter,
			Activity activity) {
		// repeat the usual expense up to today, storing each occurrence
		Calendar calendar = Calendar.getInstance();
		Calendar calendarNow;
		// this do runs always one time
		do {
			calendarNow = CodeUtils.getNextJump(ex.getYear(), ex.getMonth(),
					ex.getDay(), ex.getUsual());
			// Dates before now, or equal to it by CodeUtils.calendarEquals, are stored. A later
			// date is not stored but still ends the loop.
			if (calendarNow.before(calendar)
					|| CodeUtils.calendarEquals(calendar, calendarNow)) {
				// check whether the day has to be skipped
				boolean found = false;
				// Period 2 skips Saturdays and Sundays, and period 3 skips Monday to Friday.
				// Skipped dates still move ex forward.
				if (ex.getUsual() == 2) {
					// skip weekends
					int day = calendarNow.get(Calendar.DAY_OF_WEEK);
					if (day == Calendar.SUNDAY || day == Calendar.SATURDAY)
						found = true;
				}
				if (ex.getUsual() == 3) {
					// skip weekdays
					int day = calendarNow.get(Calendar.DAY_OF_WEEK);
					if (day == Calendar.MONDAY || day == Calendar.TUESDAY
							|| day == Calendar.WEDNESDAY
							|| day == Calendar.THURSDAY
							|| day == Calendar.FRIDAY)
						found = true;
				}
				if (!found) {
					// new data
					long id = CodeUtils.addNewUsualExpense(
							dbAdapter,
							ex,
							calendarNow,
							activity);
					// dont show if it is not in current month
					if (CodeUtils.isCurrentMonth(
							calendarNow.get(Calendar.MONTH) + 1,
							calendarNow.get(Calendar.YEAR))) {
						// show in current month
						String tmp = "000000" + ex.getId();
						// Keeps the last seven characters of the zero-padded id and puts the
						// period in front, so the row's usual value carries both. Example: period
						// 1 and id 42 turn 00000042 into 0000042, giving the value 10000042.
						while (tmp.length() > 7) {
							tmp = tmp.substring(1);
						}
						String usual = ex.getUsual() + tmp;
						addExpense(0, id, ex.getCash(), ex.getCategory(),
								ex.getDes(), (int)ex.getSource(),
								calendarNow.get(Calendar.DAY_OF_MONTH),
								calendarNow.get(Calendar.MONTH) + 1,
								calendarNow.get(Calendar.YEAR),
								ex.getType(), ex.getTypesrc(),
								Integer.parseInt(usual),
								ex.getNote(), ex.getPhoto(),
								ex.getLongitude(), ex.getLatitude(),
								ex.getCharged());
						// An income adds and any other type subtracts, as in addNewExpense.
						if (ex.getType() == 1) {
							// it is an income
							balance = balance.add(new BigDecimal(ex.getCash()));
						} else {
							balance = balance.subtract(new BigDecimal(ex
									.getCash()));
						}
						updateBalance();
					}
				}
			}
			// put current values
			ex.setYear(calendarNow.get(Calendar.YEAR));
			ex.setMonth(calendarNow.get(Calendar.MONTH) + 1);
			ex.setDay(calendarNow.get(Calendar.DAY_OF_MONTH));
		} while (calendarNow.before(calendar));
	}
	
	/**
	 * Row adapter over the same list object as m_expense, so changes made there show after
	 * notifyDataSetChanged.
	 */
	public class ExpenseAdapter extends ArrayAdapter<Expense> {
		
		private ArrayList<Expense> items;
		
		public ExpenseAdapter(Context context, int textViewResourceId,
				ArrayList<Expense> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		/**
		 * Reuses convertView when given, so each property set for one row must be set again for
		 * the next. Background, amount text, icons and visibilities are all set on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.current_month_rows, null);
			}
			// Odd positions get the lighter color and even positions the darker one.
			if ((position & 1) == 1) {
				// set an odd/even background
				v.setBackgroundColor(Color.argb(255, 228, 237, 237));
			} else {
				v.setBackgroundColor(Color.argb(255, 176, 196, 222));
			}
			Expense expense = items.get(position);
			if (expense != null) {
				ImageView icon = (ImageView) v.findViewById(R.id.iconExpense);
				TextView date = (TextView) v.findViewById(R.id.dateExpense);
				TextView cash = (TextView) v.findViewById(R.id.cashExpense);
				TextView concept = (TextView) v
						.findViewById(R.id.conceptExpense);
				ImageView iconSource = (ImageView) v.findViewById(R.id.iconSource);
				// category
				CodeUtils.paintCategory(icon, expense.getCategory());
				date.setText(CodeUtils.getFormatDate(CurrentMonthActivity.this,
						expense.getDay(), expense.getMonth(), expense.getYear()));
				// cash
				String forCash = CodeUtils.formatCashView(dec, cur,
						expense.getCash());
				// Type 0 is shown with a minus sign, any other type with a plus.
				if (expense.getType() == 0) {
					forCash = "- " + forCash;
				} else {
					forCash = "+ " + forCash;
				}
				cash.setText(forCash);
				// paint not added expenses with strike
				if (expense.getCharged() == 0) {
					// Uncharged entries replace the plain text with a struck-through copy of the
					// same string.
					SpannableString content = new SpannableString(forCash);
					content.setSpan(new StrikethroughSpan(), 0, content.length(), 0);
					cash.setText(content);
				}
				concept.setText(expense.getDes());
				iconSource.setImageResource(expense.getIconSource());
				ImageView iconexpUsual = (ImageView) v.findViewById(R.id.iconexpUsual);
				// 0 gives the single icon, values from 1 up to below Repo.MAXUSUALPERIOD give the
				// repeating icon, and anything else, negative values included, gives the third
				// icon.
				if (expense.getUsual() == 0) {
					iconexpUsual.setImageResource(R.drawable.zzz_03_single);
				} else if (expense.getUsual() > 0
						&& expense.getUsual() < Repo.MAXUSUALPERIOD) {
					iconexpUsual.setImageResource(R.drawable.zzz_04_usual);
				} else {
					iconexpUsual.setImageResource(R.drawable.zzz_05_another);
				}
				// note icon
				ImageView iconexpNote = (ImageView) v.findViewById(R.id.iconexpNote);
				// Visibility is set in both branches because a reused row may carry the previous
				// row's state; GONE also frees the icon's space.
				if (!expense.getNote().equals("")) {
					iconexpNote.setVisibility(View.VISIBLE);
					iconexpNote.setImageResource(R.drawable.zzz_06_note);
				} else {
					iconexpNote.setVisibility(View.GONE);
				}
				// photo icon
				ImageView iconexpPhoto = (ImageView) v.findViewById(R.id.iconexpPhoto);
				if (!expense.getPhoto().equals("")) {
					iconexpPhoto.setVisibility(View.VISIBLE);
					iconexpPhoto.setImageResource(R.drawable.zzz_07_photo);
				} else {
					iconexpPhoto.setVisibility(View.GONE);
				}
			}
			return v;
		}
	}
	
	/**
	 * Category changes are picked up when the window regains focus. The whole list is reloaded so
	 * the rows repaint their category icons.
	 */
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		if (hasFocus) {
			if (Repo.refreshCategories) {
				// there are changes in categories, refresh
				Repo.refreshCategories = false;
				displayData();
			}
		}
	}
}
