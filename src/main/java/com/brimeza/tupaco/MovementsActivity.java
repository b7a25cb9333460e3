/*
 * Lists the money movements of one account or card, grouped into one header per month with a
 * balance for that month, and lets the user edit or delete an entry from a long-press context
 * menu. displayData refills the static allmonths list from the database, and returnAdapter turns
 * that list into group and child maps for an ExpandableListView, so the two must run in that order
 * after every change. A long press on a row records groupSelected and childSelected, which
 * editItem and deleteItem then read. Editing hands the entry's fields to
 * CodeUtils.showActivityResult with request code 1, and it saves the entry's old values so that
 * onActivityResult can update the accounts when the edited entry comes back.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Expense;
import com.brimeza.tupaco.utils.Month;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MovementsActivity extends Activity {

	/**
	 * Each element is one month-year group, and each group holds its expenses in cursor order.
	 * displayData clears and rebuilds this list, and the adapter positions (group, child) are
	 * indices into it.
	 */
	public static ArrayList<Month> allmonths = new ArrayList<Month>();

	// Menu item
	private static final int MENU_EDIT = Menu.FIRST;
	/**
	 * onContextItemSelected switches on these item ids.
	 */
	private static final int MENU_DELETE = Menu.FIRST + 1;

	private String cur, dec;
	/**
	 * A value of -1 means no expense is selected. editItem and deleteItem act only when both
	 * values are above -1.
	 */
	private int groupSelected = -1;
	private int childSelected = -1;
	private TupacoDbAdapter dbAdapter = null;
	/**
	 * The old* fields hold the expense's values from before the edit. editItem captures them, and
	 * editExpense passes them to CodeUtils.updateAccounts together with the new values.
	 */
	private String oldCash = "";
	private int oldType = 0;
	private long oldSource = -1;
	private int oldTypeSrc = 0;
	private int oldMonth = 0;
	private int oldYear = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movements_listview);

		// init database
		dbAdapter = TupacoDbAdapter.getInstance();

		// Every amount shown on this screen is formatted through formatCashView using these two
		// settings.
		cur = CodeUtils.setUpCurrency(this);
		dec = CodeUtils.setUpDecimal(this);

		// displayData must fill allmonths before setUpExpendableList builds the adapter from it.
		setUpButtons();
		registerLongClick();
		displayData();
		setUpExpendableList();
	}

	/**
	 * The old* values of an entry under edit outlive the screen being made again (on rotation,
	 * say) before the edit's result comes back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
		// groupSelected and childSelected are not saved, so after the screen is made again both
		// start at -1.
		oldCash = state.getString("oldCash");
		oldType = state.getInt("oldType");
		oldSource = state.getLong("oldSource");
		oldTypeSrc = state.getInt("oldTypeSrc");
		oldMonth = state.getInt("oldMonth");
		oldYear = state.getInt("oldYear");
	}

	private void displayData() {
		// When there are no extras, nothing is loaded and the static allmonths keeps whatever it
		// last held.
		if (this.getIntent().getExtras() != null) {
			Bundle b = this.getIntent().getExtras();

			// query to get all expenses associated with that source
			// if it is a card -> simple query
			// if it is an account -> query including its cards
			Cursor mCursor;
			// The id travels as a long in the extras but is cast to int for both queries.
			if (b.getInt("typesrc") == 2)
				mCursor = dbAdapter.fetchExpsAccounts((int) b.getLong("id"),
						b.getInt("typesrc"));
			else
				mCursor = dbAdapter.fetchExpsAccounts(buildSql((int) b
						.getLong("id")));

			if (mCursor != null) {
				// Both values start at 0, so the first row opens a group unless its month and year
				// are both 0. Grouping only joins consecutive rows: if one month shows up in two
				// separate runs of the cursor, it gets two headers.
				int curMonth = 0, curYear = 0;
				Month actMonth = new Month();
				allmonths.clear();

				// get expenses from cursor
				while (mCursor.moveToNext()) {
					// Column 0 is read as the expense id.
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

					// is a new month -> new header
					if (curMonth != month || curYear != year) {
						curMonth = month;
						curYear = year;
						actMonth = new Month();
						actMonth.setYear(year);

						// Months are stored 1-based, so nameCurrentMonth receives month - 1.
						actMonth.setSmonth(CodeUtils.nameCurrentMonth(
								month - 1, this));
						actMonth.setBalance(new BigDecimal(0));
						actMonth.setExpenses(new ArrayList<Expense>());
						allmonths.add(actMonth);
					}

					// add new (or not) expense to a month
					Expense curexp = new Expense();

					curexp.setId(id);
					curexp.setDay(day);
					curexp.setMonth(month);
					curexp.setYear(year);
					curexp.setDes(des);
					curexp.setCash(cash);
					curexp.setCategory(cat);
					curexp.setSource(src);
					curexp.setTypesrc(typesrc);
					curexp.setType(type);
					curexp.setUsual(usual);
					curexp.setNote(note);
					curexp.setPhoto(photo);
					curexp.setLongitude(longitude);
					curexp.setLatitude(latitude);

					actMonth.getExpenses().add(curexp);

					// update month balance
					BigDecimal balance = actMonth.getBalance();

					// Type 0 subtracts and any other type adds. For example, rows of 12.50 (type
					// 0) and 100 (type 1) in one month give a balance of 87.50. new BigDecimal
					// throws NumberFormatException if cash is not a decimal string.
					if (type == 0)
						balance = balance.subtract(new BigDecimal(cash));
					else
						balance = balance.add(new BigDecimal(cash));

					actMonth.setBalance(balance);
				}

				mCursor.close();
			}
		}
	}

	/**
	 * Builds the whole query for an account. It takes the account's own rows (typesrc=1 with
	 * charged > 0), then adds one OR clause for each card that fetchCardsAccount returns. For a
	 * credit card, rows dated in the current month and year are left out, while rows from any
	 * other month are included. For a debit card, all rows are included.
	 */
	private String buildSql(int id) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is 0-based, so 1 is added to match the stored 1-based months.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		String sql = "select * from expenses where (source=" + id
				+ " and typesrc=1 and charged > 0)";

		// get all cards associated to the account
		Cursor mCursor = dbAdapter.fetchCardsAccount(id);

		if (mCursor != null) {
			// build expression
			while (mCursor.moveToNext()) {
				// Column 0 is the card id, and column 1 is the credit flag, where 1 means credit.
				long card = mCursor.getLong(0);
				int isCredit = mCursor.getInt(1);
				// credit card -> + not current month and year
				if (isCredit == 1) {
					sql = sql + " or (source=" + card
							+ " and typesrc=2 and (month<>" + month
							+ " or year<>" + year + "))";
				}
				// debit card -> + all
				else {
					sql = sql + " or (source=" + card + " and typesrc=2 )";
				}
			}
			mCursor.close();
		}

		// order by year, month, day
		sql = sql + " order by year DESC, month DESC, day DESC";

		return sql;
	}

	private void setUpExpendableList() {
		ExpandableListView moveList = (ExpandableListView) findViewById(R.id.moveList);
		// A new adapter is built from allmonths on each call. This is how the list is refreshed
		// after a delete or an edit.
		moveList.setAdapter(returnAdapter());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Group rows and child rows get the same menu. A long press on a group clears the
		// selection, so Edit and Delete then do nothing.
		menu.setHeaderTitle(getString(R.string.ActionsAddAccountsMenu));
		menu.add(0, MENU_EDIT, 0, getString(R.string.EditAccountMenu));
		menu.add(0, MENU_DELETE, 0, getString(R.string.DeleteAccountMenu));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case MENU_EDIT:
			editItem();
			res = true;
			break;
		case MENU_DELETE:
			deleteItem();
			res = true;
			break;
		}
		// Items this method handles return true, and any other item goes to the superclass.
		if (res)
			return res;
		else
			return super.onContextItemSelected(item);
	}

	private void registerLongClick() {
		// The list gets both a context menu and a long-click listener. The listener always returns
		// false, so the press is not consumed and the context menu still opens after the selection
		// has been recorded.
		registerForContextMenu((ExpandableListView) findViewById(R.id.moveList));
		ExpandableListView lv = (ExpandableListView) findViewById(R.id.moveList);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only group rows contain moveGroup. For a child row, the expense is found by
				// matching its description text, its formatted date and its amount. The first match
				// wins, so of two expenses alike in all three the earlier one is taken.
				if (view.findViewById(R.id.moveGroup) == null) {
					TextView date = (TextView) view.findViewById(R.id.moveDate);
					String datetxt = date.getText().toString();

					TextView date1 = (TextView) view.findViewById(R.id.moveDes);
					String destxt = date1.getText().toString();
					String cashtxt = ((TextView) view.findViewById(R.id.moveCash)).getText().toString();

					for (int i = 0; i < allmonths.size(); i++) {
						for (int j = 0; j < allmonths.get(i).getExpenses()
								.size(); j++) {
							String fulldate = CodeUtils.getFormatDate(
									MovementsActivity.this, allmonths.get(i)
											.getExpenses().get(j).getDay(),
									allmonths.get(i).getExpenses().get(j)
											.getMonth(), allmonths.get(i)
											.getExpenses().get(j).getYear());

							// The amount is compared through getFormatedCash, so the text being
							// matched includes the "+ " or "- " sign.
							if (allmonths.get(i).getExpenses().get(j).getDes()
									.equals(destxt)
									&& datetxt.equals(fulldate)
									&& cashtxt.equals(getFormatedCash(i, j))) {
								groupSelected = i;
								childSelected = j;
								return false;
							}
						}
					}

					// When no expense matches, groupSelected and childSelected keep the values
					// they held before.
					return false;
				} else {
					groupSelected = -1;
					childSelected = -1;
					return false;
				}
			}
		});
	}

	private void setUpButtons() {
		Button back = (Button) findViewById(R.id.bt_mov_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// go back
				finish();
			}
		});
	}

	private void editItem() {
		if (groupSelected > -1 && childSelected > -1) {
			Intent intent = new Intent();
			Bundle bun = new Bundle();

			bun.putLong("id", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getId());
			bun.putInt("category", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getCategory());
			bun.putString("cash", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getCash());
			bun.putString("description", allmonths.get(groupSelected)
					.getExpenses().get(childSelected).getDes());
			bun.putInt("day", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getDay());
			bun.putInt("month", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getMonth());
			bun.putInt("year", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getYear());
			bun.putLong("source", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getSource());
			bun.putInt("type", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getType());
			bun.putInt("typesrc", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getTypesrc());
			bun.putInt("usual", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getUsual());
			bun.putString("note", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getNote());
			bun.putString("photo", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getPhoto());
			bun.putString("longitude", allmonths.get(groupSelected)
					.getExpenses().get(childSelected).getLongitude());
			bun.putString("latitude", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getLatitude());
			intent.putExtras(bun);

			// These values are captured before the edit starts, because editExpense needs the
			// entry's state from before the change.
			oldCash = allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getCash();
			oldType = allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getType();
			oldSource = allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getSource();
			oldTypeSrc = allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getTypesrc();
			oldMonth = allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getMonth();
			oldYear = allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getYear();
			// Request code 1 is the code that onActivityResult checks for.
			CodeUtils.showActivityResult(this, "AddExpenseActivity",
					1, intent);
		}
	}

	private void deleteItem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.AreYouSure))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The selection is read when Yes is pressed, not when the dialog
								// was opened.
								if (groupSelected > -1 && childSelected > -1) {
									// All three Repo refresh flags are raised. Nothing in this
									// class reads them.
									Repo.refreshAccounts = true;
									Repo.refreshExpenses = true;
									Repo.refreshOldExpenses = true;

									// update just an account
									CodeUtils.updateAccounts(allmonths.get(
											groupSelected).getExpenses().get(
											childSelected), dbAdapter,
											MovementsActivity.this);

									dbAdapter.deleteExp(allmonths
											.get(groupSelected).getExpenses()
											.get(childSelected).getId());

									// allmonths is reloaded and the adapter rebuilt so that the
									// list no longer shows the deleted row.
									displayData();
									setUpExpendableList();
								}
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

	private SimpleExpandableListAdapter returnAdapter() {
		// Group rows bind the key moveGroup, and child rows bind moveDate, moveDes and moveCash.
		// The long-press listener reads back these same view ids.
		SimpleExpandableListAdapter expListAdapter = new SimpleExpandableListAdapter(
				this, createGroupList(), R.layout.movements_group,
				new String[] { "moveGroup" }, new int[] { R.id.moveGroup },
				createChildList(), R.layout.movements_child, new String[] {
						"moveDate", "moveDes", "moveCash" }, new int[] {
						R.id.moveDate, R.id.moveDes, R.id.moveCash });
		return expListAdapter;
	}

	private List<HashMap<String, String>> createGroupList() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < allmonths.size(); i++) {
			HashMap<String, String> m = new HashMap<String, String>();
			// Produces labels like "year - month name >> balance", with the balance formatted the
			// same way as the amounts.
			m.put("moveGroup", allmonths.get(i).getYear() + " - "
					+ allmonths.get(i).getSmonth() + " >> "
					+ (CodeUtils.formatCashView(dec, cur, allmonths.get(i)
							.getBalance().toString())));
			result.add(m);
		}
		return result;
	}

	// returns the expenses
	private List createChildList() {
		// Builds one inner list per month, in the same index order as createGroupList. Because of
		// this, a child at (i, n) in the adapter is allmonths.get(i).getExpenses().get(n).
		ArrayList result = new ArrayList();

		for (int i = 0; i < allmonths.size(); i++) {
			ArrayList secList = new ArrayList();
			for (int n = 0; n < allmonths.get(i).getExpenses().size(); n++) {
				HashMap child = new HashMap();

				child.put("moveDate", CodeUtils.getFormatDate(this, allmonths
						.get(i).getExpenses().get(n).getDay(), allmonths.get(i)
						.getExpenses().get(n).getMonth(), allmonths.get(i)
						.getExpenses().get(n).getYear()));
				child.put("moveDes", allmonths.get(i).getExpenses().get(n)
						.getDes());
				child.put("moveCash", getFormatedCash(i, n));
				secList.add(child);
			}
			result.add(secList);
		}
		return result;
	}

	private String getFormatedCash(int i, int n) {
		// Cash is stored without a sign, and the shown sign comes from the type. Type 1 is
		// prefixed "+ " and every other type "- ".
		if (allmonths.get(i).getExpenses().get(n).getType() == 1)
			return "+ "
					+ CodeUtils.formatCashView(dec, cur, allmonths.get(i)
							.getExpenses().get(n).getCash());
		else
			return "- "
					+ CodeUtils.formatCashView(dec, cur, allmonths.get(i)
							.getExpenses().get(n).getCash());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_FIRST_USER applies the edit. Any other result leaves the data unchanged.
		if (requestCode == 1
				&& resultCode == RESULT_FIRST_USER) {
			editExpense(data);
		}
	}

	private void editExpense(Intent data) {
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

		// future expense or not?
		if (CodeUtils.isFuture(day, month, year)) {
			// The source is held as a long but is cast to int for updateExp.
			dbAdapter.updateExp(id, cash, cat, des, (int) src, day, month, year,
					type, typesrc, usual, note, photo, longitude, latitude,
					0);
			displayData();
			setUpExpendableList();

		}

		// not future -> update table
		else {
			dbAdapter.updateExp(id, cash, cat, des, (int) src, day, month, year,
					type, typesrc, usual, note, photo, longitude, latitude,
					1);
			Repo.refreshExpenses = true;
			Repo.refreshAccounts = true;
			Repo.refreshOldExpenses = true;

			// Takes the returned intent along with the old* values saved by editItem before the
			// edit was launched.
			CodeUtils.updateAccounts(data, dbAdapter, oldType, oldSource,
					oldTypeSrc, oldCash, this, oldMonth, oldYear);

			// add recurring expenses
			if (usual > 0 && usual < Repo.MAXUSUALPERIOD) {
				// runExpenseUsual takes an Expense, so the edited fields from the bundle are
				// copied into a new one.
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

				CodeUtils.runExpenseUsual(ex, dbAdapter, this);
			}

			displayData();
			setUpExpendableList();
		}
	}
}
