/*
 * Shows expenses from every month except the current one in an expandable list, grouped by month
 * with a running balance, and lets the user edit or delete an entry from a long-press context
 * menu. displayData rebuilds the static allmonths list from the database, and createGroupList and
 * createChildList turn that list into the maps the adapter shows, so displayData must run before
 * the list is set up. A long-press on a child row records its indexes in allmonths, and both menu
 * actions read those indexes. Editing stores the entry's old values, launches another screen with
 * request code 1 and applies its result in onActivityResult, updating accounts and setting Repo
 * refresh flags.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

public class OtherMonthsActivity extends Activity {

	/**
	 * Item ids for the context menu; onContextItemSelected dispatches on them.
	 */
	private static final int MENU_EDIT = 1;
	private static final int MENU_DELETE = 2;
	/**
	 * Group and child index in allmonths picked by the last long-press on a child; a long-press on
	 * a group row sets both back to -1, and the menu actions do nothing unless both are above -1.
	 */
	private int groupSelected = -1;
	private int childSelected = -1;
	/**
	 * Static, so it is shared with any other code that reads it; displayData clears and refills
	 * it, holding one Month per run of rows with the same month and year.
	 */
	public static ArrayList<Month> allmonths = new ArrayList<Month>();
	private String cur;
	private String dec;
	private TupacoDbAdapter dbAdapter = null;
	/**
	 * Values of the entry as it was before editing, captured in editExpense() just before launch
	 * and passed to CodeUtils.updateAccounts together with the edited result.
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

		setContentView(R.layout.other_months_listview);

		dbAdapter = TupacoDbAdapter.getInstance();
		// Currency and decimal settings kept for every amount this screen formats.
		this.cur = CodeUtils.setUpCurrency(this);
		this.dec = CodeUtils.setUpDecimal(this);

		// allmonths must be filled before setUpExpendableList builds the adapter from it, and
		// before registerLongClick's handler can match rows.
		displayData();
		registerLongClick();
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
		oldCash = state.getString("oldCash");
		oldType = state.getInt("oldType");
		oldSource = state.getLong("oldSource");
		oldTypeSrc = state.getInt("oldTypeSrc");
		oldMonth = state.getInt("oldMonth");
		oldYear = state.getInt("oldYear");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so a later resume skips the reload unless
		// something sets it again.
		if (Repo.refreshOldExpenses) {
			Repo.refreshOldExpenses = false;
			displayData();
			setUpExpendableList();
		}
	}

	/**
	 * Relies on the cursor returning rows of one month next to each other: a new group opens only
	 * when month or year differs from the previous kept row, so rows of one month split by another
	 * month would yield two groups.
	 */
	private void displayData() {
		Calendar calendar = Calendar.getInstance();
		Cursor mCursor = this.dbAdapter.fetchAllExps();
		// A null cursor leaves allmonths as it was, since the clear happens only inside this
		// branch.
		if (mCursor != null) {
			int curMonth = 0;
			int curYear = 0;
			Month actMonth = new Month();
			allmonths.clear();
			while (mCursor.moveToNext()) {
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

				// Keeps a row unless both its month and its year equal the current ones. The
				// stored month is 1-based and Calendar.MONTH is 0-based, hence month - 1: with
				// Calendar.MONTH at 2, a row with month 3 of the current year is skipped, while
				// month 3 of any other year is kept.
				if (((calendar.get(Calendar.MONTH) != (month - 1)) && (calendar
						.get(Calendar.YEAR) == year))
						|| ((calendar.get(Calendar.MONTH) == (month - 1)) && (calendar
								.get(Calendar.YEAR) != year))
						|| ((calendar.get(Calendar.MONTH) != (month - 1)) && (calendar
								.get(Calendar.YEAR) != year))) {

					// curMonth and curYear start at 0, so the first kept row opens a group unless
					// its month and year are both 0.
					if (curMonth != month || curYear != year) {
						curMonth = month;
						curYear = year;
						actMonth = new Month();
						actMonth.setYear(year);
						actMonth.setSmonth(CodeUtils
								.nameCurrentMonth((month - 1), this));
						actMonth.setBalance(new BigDecimal(0));
						actMonth.setExpenses(new ArrayList<Expense>());
						allmonths.add(actMonth);
					}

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

					BigDecimal balance = actMonth.getBalance();
					// Type 0 subtracts and every other type adds. Example: "12.50" of type 0 then
					// "100" of type 1 leave the balance at 87.50. The cash string is parsed by
					// BigDecimal, which throws NumberFormatException on text that is not a number.
					if (type == 0) {
						balance = balance.subtract(new BigDecimal(cash));
					} else {
						balance = balance.add(new BigDecimal(cash));
					}
					actMonth.setBalance(balance);

				}
			}
			// Closed only after every row has been read, and only for a non-null cursor.
			mCursor.close();
		}
	}

	private void setUpExpendableList() {
		// A new adapter is built on each call, so the list shows allmonths as it stands at that
		// moment.
		ExpandableListView otherList = (ExpandableListView) findViewById(R.id.otherList);
		otherList.setAdapter(returnAdapter());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The same menu appears for group and child rows; the actions check the recorded selection
		// and do nothing after a group long-press.
		menu.setHeaderTitle(getString(R.string.ActionsAddAccountsMenu));
		menu.add(0, MENU_EDIT, 0, getString(R.string.EditAccountMenu));
		menu.add(0, MENU_DELETE, 0, getString(R.string.DeleteAccountMenu));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EDIT:
			editExpense();
			return true;
		case MENU_DELETE:
			deleteExpense();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	private void registerLongClick() {
		// The long-click handler returns false so the long-press still goes on to open this
		// context menu after the selection has been recorded.
		registerForContextMenu((ExpandableListView) findViewById(R.id.otherList));
		ExpandableListView lv = (ExpandableListView) findViewById(R.id.otherList);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only group rows contain otherGroup. A child is located by matching its shown
				// date, description and amount against allmonths, so the first of two entries
				// alike in all three wins.
				if (view.findViewById(R.id.otherGroup) == null) {
					// The shown date and amount come from CodeUtils.getFormatDate and
					// getFormatedCash, the same calls createChildList uses; changing the
					// formatting in one place and not the other stops any row from matching.
					TextView date = (TextView) view.findViewById(R.id.otherDate);
					String datetxt = date.getText().toString();
					TextView date1 = (TextView) view.findViewById(R.id.otherDes);
					String destxt = date1.getText().toString();
					String cashtxt = ((TextView) view.findViewById(R.id.otherCash)).getText().toString();
					for (int i = 0; i < allmonths.size(); i++) {
						for (int j = 0; j < allmonths.get(i)
								.getExpenses().size(); j++) {
							String fulldate = CodeUtils
									.getFormatDate(
											OtherMonthsActivity.this,
											allmonths.get(i)
													.getExpenses()
													.get(j)
													.getDay(),
											allmonths.get(i)
													.getExpenses()
													.get(j)
													.getMonth(),
											allmonths.get(i)
													.getExpenses()
													.get(j)
													.getYear());
							if (allmonths.get(i).getExpenses().get(j)
									.getDes()
									.equals(destxt)
									&& datetxt.equals(fulldate)
									&& cashtxt.equals(getFormatedCash(i, j))) {
								groupSelected = i;
								childSelected = j;
								return false;
							}
						}
					}

				} else {
					groupSelected = -1;
					childSelected = -1;
				}

				return false;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the launch in editExpense(). Only RESULT_FIRST_USER applies the
		// returned values.
		if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {
			editExpense(data);
		}
	}

	/**
	 * Reads the edited fields from the result. For a date CodeUtils.isFuture accepts, the entry is
	 * saved with the last argument 0 and only the list is reloaded; otherwise it is saved with 1,
	 * refresh flags are set, accounts are updated from the old values and recurring entries are
	 * processed. source arrives as a long and is cast to int for updateExp.
	 */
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
		if (CodeUtils.isFuture(day, month, year)) {
			this.dbAdapter.updateExp(id, cash, cat, des, (int) src, day, month,
					year, type, typesrc, usual, note, photo, longitude,
					latitude, 0);
			displayData();
			setUpExpendableList();
		} else {
			this.dbAdapter.updateExp(id, cash, cat, des, (int) src, day, month,
					year, type, typesrc, usual, note, photo, longitude,
					latitude, 1);
			Repo.refreshExpenses = true;
			Repo.refreshAccounts = true;
			Repo.refreshOldExpenses = true;
			// Depends on the old* fields set in editExpense() before launch; onSaveInstanceState
			// keeps them if the screen is made again while the edit is open.
			CodeUtils.updateAccounts(data, this.dbAdapter, oldType, oldSource,
					oldTypeSrc, oldCash, this, oldMonth, oldYear);

			// Only usual values from 1 up to Repo.MAXUSUALPERIOD - 1 run
			// CodeUtils.runExpenseUsual; 0 and MAXUSUALPERIOD itself skip it.
			if (usual > 0 && usual < Repo.MAXUSUALPERIOD) {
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
				CodeUtils.runExpenseUsual(ex, this.dbAdapter, this);
			}

			// Reload runs after every database write in this branch, so the list reflects all of
			// them.
			displayData();
			setUpExpendableList();
		}
	}

	/**
	 * Works only with a selected child. Each field goes into the bundle under the key
	 * editExpense(Intent) reads back, so renaming a key on one side breaks the round trip.
	 */
	private void editExpense() {
		if (groupSelected > -1 && childSelected > -1) {
			Intent intent = new Intent();
			Bundle bun = new Bundle();

			bun.putLong("id", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getId());
			bun.putInt("category", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getCategory());
			bun.putString("cash", allmonths.get(groupSelected).getExpenses()
					.get(childSelected).getCash());
			bun.putString("description",
					allmonths.get(groupSelected).getExpenses()
							.get(childSelected).getDes());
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
			bun.putString("longitude",
					allmonths.get(groupSelected).getExpenses()
							.get(childSelected).getLongitude());
			bun.putString("latitude",
					allmonths.get(groupSelected).getExpenses()
							.get(childSelected).getLatitude());

			intent.putExtras(bun);
			// The old* values are taken from allmonths now, because allmonths is rebuilt when the
			// result arrives.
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
			// Launches "AddExpenseActivity" through CodeUtils with request code 1, the code
			// onActivityResult checks.
			CodeUtils.showActivityResult(this, "AddExpenseActivity", 1, intent);
		}
	}

	/**
	 * The selection is read when Yes is pressed, not when the dialog opens.
	 */
	private void deleteExpense() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				OtherMonthsActivity.this);
		builder.setMessage(getString(R.string.AreYouSure))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (groupSelected > -1 && childSelected > -1) {
									Repo.refreshAccounts = true;
									Repo.refreshExpenses = true;
									Repo.refreshOldExpenses = true;
									// Accounts are updated only for entries CodeUtils.isFuture
									// rejects, matching the split in editExpense(Intent). This
									// happens before deleteExp while the entry is still in
									// allmonths.
									if (!CodeUtils
											.isFuture(
													allmonths
															.get(groupSelected)
															.getExpenses()
															.get(childSelected)
															.getDay(),
													allmonths
															.get(groupSelected)
															.getExpenses()
															.get(childSelected)
															.getMonth(),
													allmonths
															.get(groupSelected)
															.getExpenses()
															.get(childSelected)
															.getYear())) {
										CodeUtils.updateAccounts(
												allmonths
														.get(groupSelected)
														.getExpenses()
														.get(childSelected),
												OtherMonthsActivity.this.dbAdapter,
												OtherMonthsActivity.this);
									}
									// The row is deleted by id; displayData and
									// setUpExpendableList then rebuild the list without it.
									dbAdapter
											.deleteExp(allmonths
													.get(groupSelected)
													.getExpenses()
													.get(childSelected)
													.getId());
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

	/**
	 * Group and child data are both built from allmonths in the same order, so the children of
	 * group i are the expenses of allmonths.get(i); the key strings here must match the keys the
	 * two create methods put.
	 */
	private SimpleExpandableListAdapter returnAdapter() {
		SimpleExpandableListAdapter expListAdapter = new SimpleExpandableListAdapter(
				this, createGroupList(), // Creating group List.
				R.layout.other_months_group, // Group item layout XML.
				new String[] { "otherGroup" }, // the key of group item.
				new int[] { R.id.otherGroup }, // ID of each group item.-Data
												// under
												// the key goes into this
												// TextView.
				createChildList(), // childData describes second-level entries.
				R.layout.other_months_child, // Layout for sub-level entries
												// (second
												// level).
				new String[] { "otherDate", "otherDes", "otherCash" }, // Keys
																		// in
																		// childData
																		// maps
																		// to
																		// display.
				new int[] { R.id.otherDate, R.id.otherDes, R.id.otherCash } // Data
																			// under
																			// the
																			// keys
																			// above
																			// go
																			// into
																			// these
																			// TextViews.
		);
		return expListAdapter;
	}

	// Creating group List.
	private List<HashMap<String, String>> createGroupList() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < allmonths.size(); i++) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("otherGroup",
					allmonths.get(i).getYear()
							+ " - "
							+ allmonths.get(i).getSmonth()
							+ " >> "
							+ CodeUtils.formatCashView(dec, cur, allmonths
									.get(i).getBalance().toString()));
			result.add(m);
		}
		return result;
	}

	// Creating child List.
	private List createChildList() {
		ArrayList result = new ArrayList();
		for (int i = 0; i < allmonths.size(); ++i) {
			ArrayList secList = new ArrayList();
			for (int n = 0; n < allmonths.get(i).getExpenses().size(); n++) {
				HashMap child = new HashMap();
				child.put("otherDate", CodeUtils.getFormatDate(this, allmonths
						.get(i).getExpenses().get(n).getDay(), allmonths.get(i)
						.getExpenses().get(n).getMonth(), allmonths.get(i)
						.getExpenses().get(n).getYear()));
				child.put("otherDes", allmonths.get(i).getExpenses().get(n)
						.getDes());
				child.put("otherCash", getFormatedCash(i, n));
				secList.add(child);
			}
			result.add(secList);
		}
		return result;
	}

	/**
	 * Only type 1 gets a "+ " prefix and every other type gets "- ". The long-press handler
	 * compares against this exact text, so createChildList and the handler must both use it.
	 */
	private String getFormatedCash(int i, int n) {
		return allmonths.get(i).getExpenses().get(n).getType() == 1 ? "+ "
				+ CodeUtils.formatCashView(this.dec, this.cur, allmonths
						.get(i).getExpenses().get(n).getCash()) : "- "
				+ CodeUtils.formatCashView(this.dec, this.cur, allmonths.get(i)
						.getExpenses().get(n).getCash());
	}
}
