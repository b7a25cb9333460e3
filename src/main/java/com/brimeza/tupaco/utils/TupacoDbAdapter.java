/*
 * Keeps the app's SQLite store of accounts, cards, expenses, categories and deposits behind one
 * shared instance, and mirrors accounts, cards and deposits into the in-memory lists Repo.accList
 * and Repo.depoList. A caller gets the instance with getInstance, sets the Activity, then calls
 * open, which builds DatabaseHelper and the writable database that the query and update methods
 * use through mDb. openCheckUpdateDB is the start-up pass: it ensures the tables and default
 * categories, adds columns missing from older layouts, settles credit cards, applies expenses and
 * deposits whose date has come, ensures the cash account and rebuilds the in-memory lists from the
 * rows. Money amounts are kept as text and read with BigDecimal, and the DataQuery constants give
 * the column positions that cursor reads depend on.
 */
package com.brimeza.tupaco.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brimeza.tupaco.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Calendar;

/**
 * Cards and accounts share the Accounts type in Repo.accList; readInitialDataFromDB gives plain
 * accounts account=-1 and iscredit=-1, while card entries carry the linked account id and their
 * iscredit flag.
 */
public final class TupacoDbAdapter {

	/*PUBLIC PREFERENCES*/
	public static final String PREFS_NAME = "Tupaco";
	
	/**
	 * Serves as the Context for the helper, for dialogs, string resources and CodeUtils calls, so
	 * setActivity must run before open or any method that shows a dialog.
	 */
	private Activity activity;
	/**
	 * Created eagerly when the class loads, so every getInstance call returns this same object and
	 * its open database.
	 */
	private static TupacoDbAdapter adapter = new TupacoDbAdapter();
	private static final String TAG = "TupacoDbAdapter";
	/**
	 * Null means closed; open builds a helper only while this is null, and close sets it back to
	 * null.
	 */
	private DatabaseHelper mDbHelper = null;
	/**
	 * Every table operation goes through this handle, so open must have succeeded first or these
	 * calls throw a NullPointerException.
	 */
	private SQLiteDatabase mDb = null;
	public static final String DATABASE_NAME = "tupaco.db";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade drop and recreate every table on the next
	 * open.
	 */
	private static final int DATABASE_VERSION = 2;
	/*ACCOUNTS TABLE*/
	private static final String ACCOUNTS_TABLE = "accounts";
	/*CARDS TABLE*/
	private static final String CARDS_TABLE = "cards";
	/*EXPENSES TABLE*/
	private static final String EXP_TABLE="expenses";
	/*CATEGORY TABLE*/
	private static final String CAT_TABLE="categories";
	/*CATEGORY FIELDS TABLE*/
	private static final String CAT_NAM="name";
	private static final String CAT_PAR="parent";
	private static final String CAT_ICO="icon";
	/*DEPOSITS TABLE*/
	private static final String DEP_TABLE="deposits";
	
	// ACCOUNT

	public static final String KEY_ROWID = "_id";
	public static final String ACC_BANK = "bankname";
	public static final String ACC_NUMBER = "number";
	public static final String ACC_ICON = "icon";
	/**
	 * Stored as text and parsed with new BigDecimal wherever it is read, so a stored value that is
	 * not a plain number makes those parses throw NumberFormatException.
	 */
	public static final String ACC_CASH = "cash";
	/**
	 * Compared against ACC_CASH in updateAccount to decide whether to show the minimum warning.
	 */
	public static final String ACC_MIN = "mini";
	
	// CARDS
	
	public static final String CARD_NAME = "cardname";
	public static final String CARD_NUMBER = "number";
	public static final String CARD_ICON = "icon";
	/**
	 * The in-memory card entry keeps the limit in its cash field and this maximum in its min
	 * field.
	 */
	public static final String CARD_LIMIT = "limitcre";
	public static final String CARD_DAYPAY = "daypay";
	public static final String CARD_DAYPER = "dayper";
	public static final String CARD_MAX = "maxi";
	/**
	 * Id of the account that updateCreditCards debits and that futureExpenses adjusts for a
	 * non-credit card.
	 */
	public static final String CARD_ACC = "account";
	/**
	 * 1 marks a credit card, settled monthly by updateCreditCards; 0 makes futureExpenses change
	 * the linked account at once.
	 */
	public static final String CARD_CRE = "iscredit";
	/**
	 * Holds 0 for a card never settled, otherwise the month number written by updateCreditCards at
	 * the last settlement.
	 */
	public static final String CARD_PAI = "paid";	
	
	/*EXPENSES FIELDS TABLE*/
	private static final String EXP_CASH = "cash";
	private static final String EXP_CAT = "category";
	private static final String EXP_DES = "descrip";
	private static final String EXP_SRC = "source";
	private static final String EXP_DAY = "day";
	private static final String EXP_MONTH = "month";
	private static final String EXP_YEAR = "year";
	/**
	 * Value 0 takes the amount off a balance and any other value adds it, both in futureExpenses
	 * and in getUsed.
	 */
	private static final String EXP_TYPE = "type";
	/**
	 * 1 means source is an account id; 2 means source is a card id, as used by getUsedExpense,
	 * updateCreditCards and deleteAssociated.
	 */
	private static final String EXP_TYPESRC = "typesrc";
	/**
	 * Rows with a value above 0 are picked up by fetchCheckUsual, ordered by this value.
	 */
	private static final String EXP_USUAL = "usual";
	private static final String EXP_NOTE = "note";
	private static final String EXP_PHOTO = "photo";
	private static final String EXP_LONGITUDE = "longitude";
	private static final String EXP_LATITUDE = "latitude";
	/**
	 * Read by the queries as 0 for a future expense not yet applied, 1 for one applied, 2 for a
	 * deposit payout written by checkDeposits, and 5 for rows removed by
	 * deleteExpensesCashDefault.
	 */
	private static final String EXP_CHARGED = "charged";
	
	/*DEPOSITS FIELDS TABLE*/
	private static final String DEP_NAM = "name";
	private static final String DEP_CASH = "cash";
	private static final String DEP_ACC = "acc";
	private static final String DEP_RATE = "rate";
	private static final String DEP_NUMM = "numMonth";
	/**
	 * 1 makes DEP_NUMM a count of months; any other value makes it a count of years in
	 * checkDeposits and getRateDeposit.
	 */
	private static final String DEP_ISMON = "ismonth";
	private static final String DEP_DAY = "day";
	private static final String DEP_MON = "month";
	private static final String DEP_YEAR = "year";
	private static final String DEP_TAXES = "taxes";
	private static final String DEP_ALERT = "alert";
	/**
	 * 0 while the deposit is active; updateDeposit sets 1 once checkDeposits has paid it out.
	 */
	private static final String DEP_CHARGED = "charged";
	
	/**
	 * Database creation sql statement
	 */
	private static final String CARDS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + CARDS_TABLE
			+ " (_id integer primary key autoincrement, "
			+ CARD_NAME + " text not null, " + CARD_NUMBER +" text not null, " + CARD_ICON + " integer not null, " 
			+ CARD_LIMIT + " text not null, " + CARD_DAYPAY + " integer not null, " + CARD_DAYPER + " integer not null, " + CARD_MAX + " text not null, " 
			+ CARD_ACC + " integer, " + CARD_CRE + " integer, " + CARD_PAI + " integer);";
	
	/**
	 * Database creation sql statement
	 */
	private static final String ACCOUNTS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +ACCOUNTS_TABLE
			+" (_id integer primary key autoincrement, "
			+ACC_BANK+" text not null, " + ACC_NUMBER + " text not null, " + ACC_ICON + " integer not null, "
			+ ACC_CASH + " text not null, " + ACC_MIN + " text not null);";   

	/**
	 * Database creation sql statement
	 */
	private static final String EXP_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + EXP_TABLE
			+ " (_id integer primary key autoincrement, "
			+ EXP_CASH + " text not null, " + EXP_CAT +" integer not null, " + EXP_DES + " text not null, " 
			+ EXP_SRC + " integer not null, " + EXP_DAY + " integer not null, " + EXP_MONTH + " integer not null, " + EXP_YEAR + " integer not null, " 
			+ EXP_TYPE + " integer not null, " + EXP_TYPESRC + " integer not null, " + EXP_USUAL + " integer, " + EXP_NOTE + " text, " + EXP_PHOTO + " text, "
			+ EXP_LONGITUDE + " text, " + EXP_LATITUDE + " text, " + EXP_CHARGED + " integer);";  
	
	/**
	 * Database creation sql statement
	 */
	private static final String CAT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + CAT_TABLE
			+ " (_id integer primary key autoincrement, "
			+ CAT_NAM + " text not null, " + CAT_PAR +" integer not null, " + CAT_ICO + " integer not null);";   

	/**
	 * Database creation sql statement
	 */
	private static final String DEP_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + DEP_TABLE
			+ " (_id integer primary key autoincrement, "
			+ DEP_NAM + " text not null, " + DEP_CASH +" text not null, " + DEP_ACC + " integer not null,"
			+ DEP_RATE + " text not null, " + DEP_NUMM + " integer not null,"+ DEP_ISMON + " integer not null, "
			+ DEP_DAY + " integer not null, " + DEP_MON + " integer not null,"+ DEP_YEAR + " integer not null, "
			+ DEP_TAXES + " text not null, " + DEP_ALERT + " integer not null,"+ DEP_CHARGED + " integer not null);";
	
	/**
	 * Must be called before open, because open hands this Activity to DatabaseHelper as its
	 * Context.
	 */
	public void setActivity(Activity act){
		activity=act;
	}
	
	/**
	 * Returns the single eagerly built instance; it does not open the database.
	 */
	public static TupacoDbAdapter getInstance(){
		return adapter;
	}
	
	/**
	 * Db is opened
	 * @throws SQLException if the database could be neither opened or created
	 */
	public void open() throws SQLException {
		// A second open while already open keeps the existing helper and handle instead of opening
		// the file again.
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(activity);
			mDb = mDbHelper.getWritableDatabase();			
		}
	}

	/**
	 * Create data tables
	 */
	public void createTables() {
		// IF NOT EXISTS leaves tables that are already present, with their rows, untouched and
		// adds only tables missing from an older file that onCreate never built.
		mDb.execSQL(ACCOUNTS_TABLE_CREATE);
		mDb.execSQL(CARDS_TABLE_CREATE);		
		mDb.execSQL(EXP_TABLE_CREATE);
		mDb.execSQL(CAT_TABLE_CREATE);
		mDb.execSQL(DEP_TABLE_CREATE);
	}

	public void close() {
		// Setting the helper to null lets a later open build a new helper; mDb keeps its old
		// reference until then.
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper=null;
		}
	}
	
	public void deleteAllTables() {
		// Removes every row but keeps all five tables and their columns.
		mDb.delete(ACCOUNTS_TABLE, null, null);
		mDb.delete(CARDS_TABLE, null, null);
		mDb.delete(EXP_TABLE, null, null);
		mDb.delete(CAT_TABLE, null, null);
		mDb.delete(DEP_TABLE, null, null);
	}
	
	public void openCheckUpdateDB(){
		// The order matters: tables must exist before seeding and patching, patchDatabase must add
		// the cards' account, iscredit and paid columns before updateCreditCards reads them, and
		// readInitialDataFromDB runs after every step that changes rows so the in-memory lists
		// match the database.
		createTables();
		insertCategories();
		patchDatabase();
		updateCreditCards();
		/******************************
		 *CHECK EXPENSES USUALS CHARGED
		******************************/
		CodeUtils.checkUsual(activity, this);
		/******************************
		 *CHECK FUTURE EXPENSES TODAY
		******************************/
		futureExpenses();
		/******************************
		 *CHECK DEPOSITS CHARGED
		******************************/
		checkDeposits();
		/******************************
		 *ACCOUNT DEFAULT CASH
		 * create account if not present
		******************************/
		insertCashAccount();
		/******************************
		 * READ ACCOUNTS AND CARDS
		 * INFORMATION FROM DB
		 ******************************/
		readInitialDataFromDB();
		/******************************
		 * CHECK ALERTS TO SHOW NOTIFICATION
		 ******************************/
		CodeUtils.checkAlerts(activity);
	}

	/**
	 * Create a new account and add it to the in-memory account list.
	 * 
	 * @return rowId or -1 if failed
	 */
	public long createAccount(String bank, String number, int icon, String cash, String min) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACC_BANK, bank);
		initialValues.put(ACC_NUMBER, number);
		initialValues.put(ACC_ICON, icon);
		initialValues.put(ACC_CASH, cash);
		initialValues.put(ACC_MIN, min);

		// insert returns -1 when the row could not be written.
		long id = mDb.insert(ACCOUNTS_TABLE, null, initialValues);
		Accounts acc=new Accounts();
		acc.id=id;
		acc.name=bank;
		acc.cash=cash;
		acc.icon=icon;
		acc.number=number;
		acc.min=min;
		// The entry is added with whatever id insert returned; readInitialDataFromDB clears and
		// refills this list, so an entry added during start-up appears once.
		Repo.accList.add(acc);
		return id;
	}

	/**
	 * Delete the account with the given rowId
	 * 
	 * @param rowId
	 *            id of account to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAccount(long rowId) {
		// Only the account row is removed; its cards and their expenses go through
		// deleteAssociated, and Repo.accList is not changed here.
		return mDb.delete(ACCOUNTS_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all accounts in the database
	 * 
	 * @return Cursor over all accounts
	 */
	public Cursor fetchAllAccounts() {
		// The projection order puts _id at 0 and the rest at the DataQuery ACC_ positions 1 to 5
		// that readInitialDataFromDB and futureExpenses read.
		return mDb.query(ACCOUNTS_TABLE, new String[] { KEY_ROWID, ACC_BANK, ACC_NUMBER, ACC_ICON, ACC_CASH , ACC_MIN}, null, null, null, null, null);
	}
	
	/**
	 * Return a Cursor over the account that matches the given rowId
	 * 
	 * @param rowId
	 *            id of account to retrieve
	 * @return Cursor over the matching account
	 */
	public Cursor fetchAccount(long rowId) throws SQLException {

		// Returns a cursor positioned before the first row; callers must call moveToNext before
		// reading and close it themselves.
		Cursor mCursor =
				mDb.query(true, ACCOUNTS_TABLE, new String[] { KEY_ROWID, ACC_BANK, ACC_NUMBER, ACC_ICON, ACC_CASH , ACC_MIN}, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		return mCursor;
	}

	/**
	 * Update the account with the given rowId and the in-memory entry at
	 * position selected. Shows a warning if the minimum is above the cash.
	 * 
	 * @return true if the account was successfully updated, false otherwise
	 */
	public boolean updateAccount(long rowId, String bank, String number, int icon, String cash, String min,int selected) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACC_BANK, bank);
		initialValues.put(ACC_NUMBER, number);
		initialValues.put(ACC_ICON, icon);
		initialValues.put(ACC_CASH, cash);
		initialValues.put(ACC_MIN, min);
		// Both min and cash must be plain numeric strings, or this parse or the next one throws
		// before the row is written.
		BigDecimal mind=new BigDecimal(min);		
		
		// compareTo returns 1 only when min is strictly larger: min "100" with cash "50" shows the
		// dialog, while equal values do not; the dialog is informational and the update below runs
		// either way.
		if (mind.compareTo(new BigDecimal(cash))==1 && Repo.TUPACOPLUS && !number.equals(Repo.MAGICDEFAULTCASH)){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(bank + "\n" + activity.getString(R.string.ErrorMax2)).setCancelable(false)
			.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {}
			});
			builder.show();									
		}
		// selected is the position of this account in Repo.accList, so a wrong index changes
		// another entry or throws IndexOutOfBoundsException.
		Repo.accList.get(selected).name=bank;
		Repo.accList.get(selected).icon=icon;
		Repo.accList.get(selected).number=number;
		Repo.accList.get(selected).cash=cash;
		Repo.accList.get(selected).min=min;
		return mDb.update(ACCOUNTS_TABLE, initialValues, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Update the account with the given rowId. Shows a warning if the
	 * minimum is above the cash.
	 * 
	 * @return true if the account was successfully updated, false otherwise
	 */
	public boolean updateAccount(long rowId, String bank, String number, int icon, String cash, String min) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACC_BANK, bank);
		initialValues.put(ACC_NUMBER, number);
		initialValues.put(ACC_ICON, icon);
		initialValues.put(ACC_CASH, cash);
		initialValues.put(ACC_MIN, min);		
		BigDecimal mind=new BigDecimal(min);		
		
		// Same warning rule as the overload above, but no in-memory entry is touched here.
		if (mind.compareTo(new BigDecimal(cash))==1 && Repo.TUPACOPLUS && !number.equals(Repo.MAGICDEFAULTCASH)){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(bank + "\n" + activity.getString(R.string.ErrorMax2)).setCancelable(false)
			.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {}
			});
			builder.show();									
		}		
		
		
		// The caller is responsible for any in-memory copy, since this overload only writes the
		// row.
		return mDb.update(ACCOUNTS_TABLE, initialValues, KEY_ROWID + "=" + rowId, null) > 0;
	}		
	
	/**
	 * Writes only the cash column, with no minimum check and no in-memory change.
	 */
	public boolean updateAccount(long rowId, String cash) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACC_CASH, cash);

		return mDb.update(ACCOUNTS_TABLE, initialValues, KEY_ROWID + "=" + rowId, null) > 0;
	}		

	public long createCard(String name, String number, int icon, String limit, int daypay, int dayper, String max, long account, int iscredit) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CARD_NAME, name);
		initialValues.put(CARD_NUMBER, number);
		initialValues.put(CARD_ICON, icon);
		initialValues.put(CARD_LIMIT, limit);
		initialValues.put(CARD_DAYPAY, daypay);
		initialValues.put(CARD_DAYPER, dayper);
		initialValues.put(CARD_MAX, max);
		initialValues.put(CARD_ACC, account);
		initialValues.put(CARD_CRE, iscredit);
		// A new card starts unsettled, so updateCreditCards treats it as due on its next run if it
		// is a credit card.
		initialValues.put(CARD_PAI, 0);

		long id = mDb.insert(CARDS_TABLE, null, initialValues);
		Accounts acc=new Accounts();
		acc.id=id;
		acc.name=name;
		acc.number=number;
		acc.icon=icon;
		// Card entries reuse the account fields: cash holds the limit and min holds the maximum.
		acc.cash=limit;
		acc.daypay=daypay;
		acc.dayper=dayper;
		// A new card has no expenses yet, so its amount used this month starts at zero.
		acc.used="0";
		acc.min=max;
		acc.account=account;
		acc.iscredit=iscredit;
		Repo.accList.add(acc);	
		return id;
	}
	
	public boolean deleteCard(long rowId) {
		return mDb.delete(CARDS_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor fetchCard(long rowId) throws SQLException {
		Cursor mCursor =
				mDb.query(true, CARDS_TABLE, new String[] { KEY_ROWID, CARD_NAME, CARD_NUMBER, CARD_ICON, CARD_LIMIT, CARD_DAYPAY, CARD_DAYPER, CARD_MAX, CARD_ACC, CARD_CRE }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		return mCursor;
	}	
	public Cursor fetchAllCards() {
		return mDb.query(CARDS_TABLE, new String[] { KEY_ROWID, CARD_NAME, CARD_NUMBER, CARD_ICON, CARD_LIMIT, CARD_DAYPAY, CARD_DAYPER, CARD_MAX , CARD_ACC, CARD_CRE},
				null, null, null, null, null);
	}
	public Cursor fetchCardsAccount(int acc) throws SQLException {
		Cursor mCursor =
				mDb.query(true, CARDS_TABLE, new String[] {KEY_ROWID, CARD_CRE}, CARD_ACC + "=" + acc, null, null, null, null, null);
		return mCursor;
	}		

	public boolean updateCard(long rowId, String name, String number, int icon, String limit, int daypay, int dayper, String used, String max,int selected,long account,int iscredit) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CARD_NAME, name);
		initialValues.put(CARD_NUMBER, number);
		initialValues.put(CARD_ICON, icon);
		initialValues.put(CARD_LIMIT, limit);
		initialValues.put(CARD_DAYPAY, daypay);
		initialValues.put(CARD_DAYPER, dayper);
		initialValues.put(CARD_MAX, max);
		initialValues.put(CARD_ACC, account);
		initialValues.put(CARD_CRE, iscredit);
		
		// Runs before the row is written, so it is called even when the update below matches no
		// row.
		CodeUtils.updateCard(activity, name, number, icon, limit, daypay, dayper, used, max, selected, account, iscredit);

		return mDb.update(CARDS_TABLE, initialValues, KEY_ROWID + "=" + rowId, null) > 0;
	}	
	
	public long createExp(String cash, int cat, String des, int source, int day, int month, int year, int type,int typesrc,int usual,String note, String photo, String longitude, String latitude, int charged) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(EXP_CASH, cash);
		initialValues.put(EXP_CAT, cat);
		initialValues.put(EXP_DES, des);
		initialValues.put(EXP_SRC, source);
		initialValues.put(EXP_DAY, day);
		initialValues.put(EXP_MONTH, month);
		initialValues.put(EXP_YEAR, year);				
		initialValues.put(EXP_TYPE, type);
		initialValues.put(EXP_TYPESRC, typesrc);
		initialValues.put(EXP_USUAL, usual);
		initialValues.put(EXP_NOTE, note);
		initialValues.put(EXP_PHOTO, photo);
		initialValues.put(EXP_LONGITUDE, longitude);
		initialValues.put(EXP_LATITUDE, latitude);
		initialValues.put(EXP_CHARGED, charged);
				
		// Returns the new row id, or -1 if the insert failed.
		return mDb.insert(EXP_TABLE, null, initialValues);
	}	

	public boolean deleteExpDeposit(long rowId) {
		// Removes the payout rows that checkDeposits writes for a deposit: category 2 with the
		// deposit id stored in the note column.
		return mDb.delete(EXP_TABLE, EXP_CAT + "=2 AND " + EXP_NOTE + "=" + rowId, null) > 0;
	}	
	
	public boolean deleteExp(long rowId) {
		return mDb.delete(EXP_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public boolean deleteExp(long src,int typesrc) {
		// Removes every expense of one source, for example typesrc 2 with a card id clears all of
		// that card's expenses.
		return mDb.delete(EXP_TABLE, EXP_SRC + "=" + src + " AND " + EXP_TYPESRC + "=" + typesrc, null) > 0;
	}
	
	public Cursor fetchExpsAccounts(int src,int typesrc) {
		// charged > 0 leaves out future rows that are not yet applied but keeps applied rows and
		// deposit payouts, newest date first.
		return mDb.rawQuery("select * from expenses where " + EXP_SRC + "=" + src + " AND " + EXP_TYPESRC + " = " + typesrc + " AND " + EXP_CHARGED + " > 0 order by " + EXP_YEAR + " DESC, " + EXP_MONTH + " DESC, " + EXP_DAY + " DESC", null);
	}
	
	public Cursor fetchCheckUsual() {
		// Applied expenses with a usual value above 0, ordered by that value.
		return mDb.rawQuery("select * from expenses where "+ EXP_USUAL +">0 AND " + EXP_CHARGED + "=1 order by " + EXP_USUAL, null);
	}	
	
	public Cursor fetchExpsFuture() {
		// Expenses written for a future date and not yet applied; futureExpenses walks these.
		return mDb.rawQuery("select * from expenses where " + EXP_CHARGED + "=0", null);
	}		
	
	public Cursor fetchExpsAccounts(String sql) {
		// Runs the given SQL text as is with no bound arguments.
		return mDb.rawQuery(sql, null);
	}		

	public Cursor fetchAllExps(int month,int year) {
		// charged < 2 keeps future and applied expenses of the given month and year and leaves out
		// deposit payouts and charged-5 rows.
		return mDb.rawQuery("select * from expenses where " + EXP_CHARGED+" < 2 AND "+EXP_MONTH+"=" + month + " AND " +EXP_YEAR+ "=" + year + " order by " + EXP_YEAR + " DESC, " + EXP_MONTH + " DESC, " + EXP_DAY + " DESC", null);
	}			

	private Cursor getUsedExpense(long id) {
	    final Calendar calendar = Calendar.getInstance(); 
	    // Calendar.MONTH counts from 0, while expenses store months from 1, so March gives 2 + 1 =
	    // 3.
	    int month=calendar.get(Calendar.MONTH)+1;  
	    int year=calendar.get(Calendar.YEAR);		
	    // Selects the amount and type of applied expenses charged to card id in the current month
	    // and year.
	    return mDb.rawQuery("select "+EXP_CASH+", "+EXP_TYPE+" from expenses where " + EXP_SRC +"=" +id +" and "+EXP_TYPESRC+"='2' AND "+ EXP_MONTH +"=" + month + " AND " +EXP_YEAR+ "=" + year + " AND "+EXP_CHARGED+"=1", null);
	}	
	
	public Cursor fetchAllExps() {
		// Same filter as the month version but across every date, newest first.
		return mDb.rawQuery("select * from expenses where " + EXP_CHARGED+" < 2 order by " + EXP_YEAR + " DESC, " + EXP_MONTH + " DESC, " + EXP_DAY + " DESC", null);
	}			
	
	public void updateExpenseCategory(int oldCat, int newCat) {
		// Moves every expense of category oldCat to newCat in one statement.
		mDb.execSQL("UPDATE expenses SET "+ EXP_CAT + " ="+newCat+ " where " + EXP_CAT+"="+oldCat);		
	}
	
	public boolean updateExp(long rowId, String cash,int cat, String des, int source, int day, int month, int year, int type,int typesrc, int usual,String note, String photo, String longitude, String latitude, int charged) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(EXP_CASH, cash);
		initialValues.put(EXP_CAT, cat);
		initialValues.put(EXP_DES, des);
		initialValues.put(EXP_SRC, source);
		initialValues.put(EXP_DAY, day);
		initialValues.put(EXP_MONTH, month);
		initialValues.put(EXP_YEAR, year);				
		initialValues.put(EXP_TYPE, type);
		initialValues.put(EXP_TYPESRC, typesrc);
		initialValues.put(EXP_USUAL, usual);
		initialValues.put(EXP_NOTE, note);
		initialValues.put(EXP_PHOTO, photo);
		initialValues.put(EXP_LONGITUDE, longitude);
		initialValues.put(EXP_LATITUDE, latitude);
		initialValues.put(EXP_CHARGED, charged);				
		
		return mDb.update(EXP_TABLE, initialValues, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteExpensesCashDefault() {
		// Deletes every expense whose charged value is 5, whatever its source.
		return mDb.delete(EXP_TABLE, EXP_CHARGED + "=5", null) > 0;
	}
	
	public long createCat(String name, int parent,int icon) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CAT_NAM, name);		
		initialValues.put(CAT_PAR, parent);
		initialValues.put(CAT_ICO, icon);
		
		// Returns the new category id, which other categories use as their parent value.
		return mDb.insert(CAT_TABLE, null, initialValues);
	}

	public Cursor fetchRootCategories() {
		// Returns null when the database was never opened; rows with parent 0 sort first.
		if (mDb!=null){
			return mDb.rawQuery("select * from categories order by " + CAT_PAR, null);	
		}
		else {
			return null;
		}
	}

	/**
	 * Delete the category with the given rowId
	 * 
	 * @param rowId
	 *            id of category to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteCategory(int rowId) {
		return mDb.delete(CAT_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}	
	
	public boolean deleteCategoryCascade(int rowId) {		
		// Only direct children are removed; the result reports whether any child was deleted, not
		// whether the category itself was.
		deleteCategory(rowId);
		return mDb.delete(CAT_TABLE, CAT_PAR + "=" + rowId, null) > 0;
	}	
	
	public boolean editCat(long rowId, String name, int icon) {
		ContentValues args = new ContentValues();
		args.put(CAT_NAM, name);
		args.put(CAT_ICO, icon);
		// Changes only name and icon, so the category keeps its parent.
		return mDb.update(CAT_TABLE,args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public long createDeposit(String name, String cash, long acc, String rate, int numMonth, int isMonth, int day, int month, int year, String taxes, int alert) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DEP_NAM, name);
		initialValues.put(DEP_CASH, cash);
		initialValues.put(DEP_ACC, acc);
		initialValues.put(DEP_RATE, rate);
		initialValues.put(DEP_NUMM, numMonth);
		initialValues.put(DEP_ISMON, isMonth);
		initialValues.put(DEP_DAY, day);
		initialValues.put(DEP_MON, month);
		initialValues.put(DEP_YEAR, year);
		initialValues.put(DEP_TAXES, taxes);
		initialValues.put(DEP_ALERT, alert);
		// A new deposit is active until checkDeposits pays it out.
		initialValues.put(DEP_CHARGED, 0);
		
		long id = mDb.insert(DEP_TABLE, null, initialValues);
		Deposit depo=new Deposit();
		depo.setId(id);
		depo.setName(name);
		depo.setAcc(acc);
		depo.setCash(cash);
		depo.setRate(rate);
		depo.setNumMonth(numMonth);
		depo.setIsMonth(isMonth);
		depo.setDay(day);
		depo.setMonth(month);
		depo.setYear(year);
		depo.setTaxes(taxes);
		depo.setAlert(alert);
		
		// Keeps the in-memory deposit list in step with the inserted row, using the id insert
		// returned.
		Repo.depoList.add(depo);
		
		return id;
	}		
	
	public Cursor fetchAllDeposits(){
		// Only active deposits are returned; the projection order matches the DataQuery DEP_
		// positions.
		return mDb.query(DEP_TABLE, new String[] { KEY_ROWID, DEP_NAM, DEP_CASH, DEP_ACC, DEP_RATE, DEP_NUMM, DEP_ISMON, DEP_DAY, DEP_MON , DEP_YEAR, DEP_TAXES, DEP_ALERT},
				DEP_CHARGED+"=0", null, null, null, null, null);
	}
	
	public boolean deleteDeposit(long rowId) {
		return mDb.delete(DEP_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}		

	public boolean deleteDepositAcc(long acc) {
		// Removes every deposit tied to account acc, whatever its state.
		return mDb.delete(DEP_TABLE, DEP_ACC + "=" + acc, null) > 0;
	}		

	public Cursor fetchActiveDeposit() {
	    // select * returns columns in table order, which matches the DataQuery DEP_ positions for
	    // tables built by DEP_TABLE_CREATE.
	    return mDb.rawQuery("select * from deposits where " +DEP_CHARGED+"=0", null);
	}	
	
	public void updateDeposit(long rowId) {
		// Marks the deposit as paid out so fetchActiveDeposit and fetchAllDeposits skip it
		// afterwards.
		mDb.execSQL("UPDATE deposits SET "+ DEP_CHARGED + " = 1 where " + KEY_ROWID+"="+rowId);		
	}

	/**
	 * Column positions in the cursors for each table, with _id always at 0; they are valid only
	 * while the projections and table column orders stay as they are.
	 */
	public interface DataQuery {

		/**
		 * Positions in fetchAllAccounts and fetchAccount cursors.
		 */
		int ACC_BANK = 1;
		int ACC_NUMBER = 2;
		int ACC_ICON = 3;
		int ACC_CASH = 4;
		int ACC_MIN = 5;
		
		/**
		 * Positions in fetchAllCards and fetchCard cursors; CARD_PAI at 10 is outside both
		 * projections.
		 */
		int CARD_NAME = 1;
		int CARD_NUMBER = 2;
		int CARD_ICON = 3;
		int CARD_LIMIT = 4;
		int CARD_DAYPAY = 5;
		int CARD_DAYPER = 6;
		int CARD_MAX = 7;
		int CARD_ACC = 8;
		int CARD_CRE = 9;
		int CARD_PAI = 10;
		
		/**
		 * Positions in select * from expenses, which hold because the column patch adds usual to
		 * charged in the same order as EXP_TABLE_CREATE.
		 */
		int EXP_CASH = 1;
		int EXP_CAT = 2;
		int EXP_DES = 3;
		int EXP_SRC = 4;				
		int EXP_DAY = 5;
		int EXP_MONTH = 6;
		int EXP_YEAR = 7;
		int EXP_TYPE = 8;		
		int EXP_TYPESRC = 9;	
		int EXP_USUAL = 10;	
		int EXP_NOTE = 11;
		int EXP_PHOTO = 12;
		int EXP_LONGITUDE = 13;
		int EXP_LATITUDE  = 14;
		int EXP_CHARGED  = 15;
		
		/**
		 * Positions in fetchAllDeposits and select * from deposits cursors.
		 */
		int DEP_NAM	= 1;		
		int DEP_CASH = 2;
		int DEP_ACC = 3;		
		int DEP_RATE = 4;
		int DEP_NUMM = 5;		
		int DEP_ISMON = 6;
		int DEP_DAY = 7;
		int DEP_MON = 8;
		int DEP_YEAR = 9;		
		int DEP_TAXES = 10;
		int DEP_ALERT = 11;
	}	
	
	/**
	 * Rebuilds Repo.accList as every account followed by every card, and Repo.depoList from active
	 * deposits, so list positions follow the rows' query order and any earlier in-memory entries
	 * are dropped.
	 */
	public void readInitialDataFromDB(){
		/******************************
		 *LIST ACCOUNTS
		******************************/
		Repo.accList.clear();			
		Cursor mCursor = fetchAllAccounts();
		if (mCursor != null) {					
			while (mCursor.moveToNext()) {				
				long id = mCursor.getLong(0);
				String bank = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_BANK);
				String number = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_NUMBER);
				int icon = mCursor.getInt(TupacoDbAdapter.DataQuery.ACC_ICON);
				String cash = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_CASH);
				String min = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_MIN);			
				Accounts acc=new Accounts();
				acc.id=id;
				acc.name=bank;
				acc.cash=cash;
				acc.icon=icon;
				acc.number=number;
				acc.min=min;
				// -1 in both fields is what tells a plain account apart from a card entry in the
				// shared list.
				acc.account=-1;
				acc.iscredit=-1;
				Repo.accList.add(acc);						
			}						
			mCursor.close();					
		}
		/******************************
		 *LIST CARDS
		******************************/
		mCursor=fetchAllCards();
		if (mCursor != null) {					
			while (mCursor.moveToNext()) {				
				long id = mCursor.getLong(0);
				String cardname = mCursor.getString(TupacoDbAdapter.DataQuery.CARD_NAME);
				String number = mCursor.getString(TupacoDbAdapter.DataQuery.CARD_NUMBER);
				int icon = mCursor.getInt(TupacoDbAdapter.DataQuery.CARD_ICON);
				String limit = mCursor.getString(TupacoDbAdapter.DataQuery.CARD_LIMIT);
				int daypay = mCursor.getInt(TupacoDbAdapter.DataQuery.CARD_DAYPAY);	
				int dayper = mCursor.getInt(TupacoDbAdapter.DataQuery.CARD_DAYPER);
				// Works out the current month's net use from the card's expenses instead of
				// reading a stored value.
				String used = getUsed(id);
				String max = mCursor.getString(TupacoDbAdapter.DataQuery.CARD_MAX);					
				long account = mCursor.getLong(TupacoDbAdapter.DataQuery.CARD_ACC);
				int iscredit = mCursor.getInt(TupacoDbAdapter.DataQuery.CARD_CRE);
				Accounts acc=new Accounts();
				acc.id=id;
				acc.name=cardname;
				acc.number=number;
				acc.icon=icon;
				acc.cash=limit;
				acc.daypay=daypay;
				acc.dayper=dayper;
				acc.used=used;
				acc.min=max;
				acc.account=account;
				acc.iscredit=iscredit;
				Repo.accList.add(acc);					
			}						
			mCursor.close();					
		}					
		/******************************
		 * GET DEPOSITS 
		 ******************************/
		Repo.depoList.clear();			
		// Only uncharged deposits return, so deposits already paid out are absent from
		// Repo.depoList.
		mCursor= fetchAllDeposits();
		if (mCursor != null) {			
			while (mCursor.moveToNext()) {				
				long id = mCursor.getLong(0);
				String name = mCursor.getString(TupacoDbAdapter.DataQuery.DEP_NAM);
				String cash = mCursor.getString(TupacoDbAdapter.DataQuery.DEP_CASH);
				long acc = mCursor.getLong(TupacoDbAdapter.DataQuery.DEP_ACC);
				String rate = mCursor.getString(TupacoDbAdapter.DataQuery.DEP_RATE);
				int numMonth = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_NUMM);
				int isMonth = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_ISMON);
				int day = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_DAY);
				int month = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_MON);
				int year = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_YEAR);
				String taxes = mCursor.getString(TupacoDbAdapter.DataQuery.DEP_TAXES);				
				int alert = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_ALERT);				

				Deposit depo=new Deposit();
				depo.setId(id);
				depo.setName(name);
				depo.setCash(cash);
				depo.setAcc(acc);
				depo.setRate(rate);
				depo.setNumMonth(numMonth);
				depo.setIsMonth(isMonth);
				depo.setDay(day);
				depo.setMonth(month);
				depo.setYear(year);
				depo.setTaxes(taxes);
				depo.setAlert(alert);
				Repo.depoList.add(depo);
			}						
			mCursor.close();					
		}		
	}
	
	/**
	 * Adds expenses of type 0 and subtracts the rest, so a type 0 row of "30" and a type 1 row of
	 * "10" give "20"; with no rows it returns "0".
	 */
	private String getUsed(long id){
		Cursor mCursor=getUsedExpense(id);
		BigDecimal used=new BigDecimal(0);
		if (mCursor != null) {					
			while (mCursor.moveToNext()) {				
				String cash =mCursor.getString(0);
				int type = mCursor.getInt(1);
				// Type 0 raises the amount used and any other type lowers it.
				if (type==0) {
					used=used.add(new BigDecimal(cash));
				}
				else {
					used=used.subtract(new BigDecimal(cash));
				}				
			}
			mCursor.close();
		}	
		return used.toString();
	}
	
	/**
	 * Both column patches run before checkNoAccount, which only reads the tables.
	 */
	public void patchDatabase() {
		patchColumAccountCard();
		patchColumExpensesCard();
		checkNoAccount();
	}		
	
	/******************************
	 *CHECK is there any account in case
	 *there are credit cards 
	******************************/
	
	public void checkNoAccount() {
		// Only existence matters, so each query stops after looking at its first row.
		boolean oneCard=false;
		boolean oneAccount=false;
		Cursor mCursor=mDb.rawQuery("SELECT _id FROM cards", null);		
		if (mCursor!=null){
			if (mCursor.moveToNext()) {				
				oneCard=true;
			}				
			mCursor.close();
		}
		mCursor=mDb.rawQuery("SELECT _id FROM accounts", null);
		if (mCursor!=null){
			if (mCursor.moveToNext()) {				
				oneAccount=true;
			}							
			mCursor.close();
		}		
		// Warns when cards exist with no account at all; insertCashAccount runs later in
		// openCheckUpdateDB, so the warning can appear before the cash account is created.
		if (oneCard && !oneAccount) {
			//show message
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.OneAccount)).setCancelable(false)
			.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {}
			});
			builder.show();						
		}
	}	
	
	
	/******************************
	 *CHECK IF COLUM ACCOUNT ID EXISTS IN CARDS TABLE;
	 *IF NOT, ADD FIELD ACCOUNT ID
	******************************/
	
	public void patchColumAccountCard() {
		// Querying the column throws SQLiteException when cards lacks it, which is the signal that
		// the older layout must be extended.
		try{
			mDb.rawQuery("SELECT account FROM cards", null).close();
		} catch (SQLiteException e)			
		{
			//IF NOT, CREATE NEW FIELDS ACCOUNT, ISCREDIT (CREDIT CARD) AND PAID
			//proper account for cards
			long account=1;
			// The first account found becomes the owner of every existing card; with no accounts
			// the id stays 1.
			Cursor mCursor = mDb.rawQuery("SELECT _id FROM accounts", null);
			if (mCursor != null) {			
				if (mCursor.moveToNext()) {								
					account=mCursor.getLong(0);
				}
			}
			// Added in the same order as CARDS_TABLE_CREATE, so the DataQuery card positions hold
			// for patched tables too.
			mDb.execSQL("ALTER TABLE cards ADD account integer");
			mDb.execSQL("ALTER TABLE cards ADD iscredit integer");
			mDb.execSQL("ALTER TABLE cards ADD paid integer");
			// Every card becomes an unsettled credit card of that account, so updateCreditCards
			// will treat each as due.
			mDb.execSQL("UPDATE cards SET account ="+account);
			mDb.execSQL("UPDATE cards SET iscredit = 1");		
			mDb.execSQL("UPDATE cards SET paid = 0");			

			mCursor.close();
		}		
	}	
	
	/******************************
	 *CHECK IF COLUM USUAL EXISTS IN 
	 *EXPENSES TABLE; IF NOT, ADD THE NEW FIELDS
	******************************/
	
	public void patchColumExpensesCard() {
		// Querying usual throws SQLiteException when the expenses table has the older layout.
		try{
			mDb.rawQuery("SELECT usual FROM expenses", null).close();
		} catch (SQLiteException e)			
		{
			//IF NOT, CREATE FIELDS
			mDb.execSQL("ALTER TABLE expenses ADD usual integer");
			// The new columns follow the same order as EXP_TABLE_CREATE, keeping the DataQuery
			// expense positions valid.
			mDb.execSQL("ALTER TABLE expenses ADD note text");
			mDb.execSQL("ALTER TABLE expenses ADD photo text");
			mDb.execSQL("ALTER TABLE expenses ADD longitude text");
			mDb.execSQL("ALTER TABLE expenses ADD latitude text");
			mDb.execSQL("ALTER TABLE expenses ADD charged integer");
			// charged = 1 marks older rows as already applied, so futureExpenses does not change
			// balances for them a second time.
			mDb.execSQL("UPDATE expenses SET usual = 0");			
			mDb.execSQL("UPDATE expenses SET note = ''");			
			mDb.execSQL("UPDATE expenses SET photo = ''");			
			mDb.execSQL("UPDATE expenses SET longitude = '0'");			
			mDb.execSQL("UPDATE expenses SET latitude = '0'");						
			mDb.execSQL("UPDATE expenses SET charged = 1");			
		}		
	}		
	
	/******************************
	 * DELETE ALL CARDS OF THE ACCOUNT
	 * AND THEIR EXPENSES
	******************************/	
	
	public void deleteAssociated(long id) {
		//FIELD SOURCE IN EXPENSES= ID CARD; TYPESRC = 2
		Cursor mCursor = mDb.rawQuery("SELECT _id FROM cards where account="+id, null);
		if (mCursor != null) {			
			while (mCursor.moveToNext()) {				
				// For each card of the account, its expenses (typesrc 2) are deleted before the
				// card row.
				int idCard=mCursor.getInt(0);
				deleteExp(idCard,2);
				deleteCard(idCard);
			}		
			mCursor.close();
		}
	}			
	
	/******************************
	 *IF NEW MONTH AND CREDIT CARD,
	 *UPDATE ACCOUNT CASH
	******************************/	
	
	public void updateCreditCards() {		
	    final Calendar calendar = Calendar.getInstance(); 
	    // Calendar.MONTH counts from 0, so it already equals the previous month counted from 1: on
	    // a 10 March date it is 2, February.
	    int month=calendar.get(Calendar.MONTH);  
	    int day=calendar.get(Calendar.DAY_OF_MONTH);
	    int year=calendar.get(Calendar.YEAR);
		
	    //IF JANUARY
	    if (month==0) {
	    	// In January the previous month is December of last year.
	    	month=12;
	    	year--;
	    }
	    
	    // paid holds the month in which the card was last settled, so a card is due until it
	    // holds this month.
	    int paidMonth;
	    // paidMonth is the current month counted from 1, wrapping to 1 when the previous month is
	    // December.
	    if (month==12){
	    	paidMonth=1;
	    }
	    else {
	    	paidMonth=month+1;
	    }
	    
		// Only credit cards are settled here; debit cards change their account when an expense is
		// applied.
		Cursor mCursor = mDb.rawQuery("SELECT _id, account, paid, daypay FROM cards where iscredit=1", null);
		if (mCursor != null) {			
			while (mCursor.moveToNext()) {
				// A card is due when never settled (paid 0), or when paid is not this month and
				// the pay day has come; on 10 March with daypay 5 and paid 2 it is due, and
				// settling writes paid 3 so later runs that month skip it.
				int id=mCursor.getInt(0);
				int account=mCursor.getInt(1);
				int paid=mCursor.getInt(2);
				int daypay=mCursor.getInt(3);				
				
				//UPDATE ACCOUNT
				if (paid==0 || (paid!=paidMonth && daypay<=day)){ 	
					//SUM ALL EXPENSES OF THIS CARD IN THE PREVIOUS MONTH
					Cursor mCursor2 = mDb.rawQuery("SELECT cash FROM expenses where source="+id+" and type=0 and typesrc="+2+" and month="+month+" and year="+year , null);
					if (mCursor2!=null){
						// Sums the previous month's type 0 expenses on this card; an empty month
						// gives a total of 0.
						BigDecimal total=new BigDecimal(0);
						while (mCursor2.moveToNext()) {	
							String cash = mCursor2.getString(0);
							total=total.add(new BigDecimal(cash));
						}
						mCursor2.close();
						//UPDATE CARD PAID, also for a month with nothing to charge
						mDb.execSQL("UPDATE cards SET paid ="+paidMonth+" where _id="+id);
						// The account is debited only when the month's total is positive.
						if (total.compareTo(new BigDecimal(0)) > 0) {
							//UPDATE ACCOUNT
							mCursor2=mDb.rawQuery("SELECT cash FROM accounts where _id="+account, null);
							if (mCursor2!=null){
								if (mCursor2.moveToNext()) {
									// The account balance drops by the card total, for example
									// 500.00 minus 120.50 gives 379.50.
									BigDecimal bankcash=new BigDecimal(mCursor2.getString(0));
									bankcash=bankcash.subtract(total);
									mDb.execSQL("UPDATE accounts SET cash ="+bankcash.toString()+" where _id="+account);
									
									//NOTIFICACION
									CodeUtils.displayNotification(activity,activity.getString(R.string.UpdateCreditCards),1);
								}
								mCursor2.close();
							}
						}
					}
				}		
			}				
			// A notification is raised once for each account debited, not once per run.
			mCursor.close();
		}		
	}				
	
	/******************************
	 *IF EXPENSE IN FUTURE AND IT'S NOW,
	 *CHARGE-IT AND UPDATE ACCOUNT OR
	 *CARD
	******************************/	
	
	private void futureExpenses() {
		// Walks expenses with charged 0 and applies each one whose date CodeUtils.isFuture no
		// longer reports as future.
		Cursor mCursor = fetchExpsFuture();
		if (mCursor != null) {			
			while (mCursor.moveToNext()) {				
				long id = mCursor.getLong(0);
				int day = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_DAY);
				int month = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_MONTH);
				int year = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_YEAR);						
				int source = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_SRC);
				int type = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_TYPE);
				int typesrc = mCursor.getInt(TupacoDbAdapter.DataQuery.EXP_TYPESRC);
				String cash = mCursor.getString(TupacoDbAdapter.DataQuery.EXP_CASH);					
				// Only rows for which CodeUtils.isFuture returns false are applied; the others
				// stay pending for a later run.
				if (!CodeUtils.isFuture(day, month, year)){
					//UPDATE EXPENSE AND CHARGE
					ContentValues initialValues = new ContentValues();
					// The row is marked applied before balances change, so it is not picked up
					// again by fetchExpsFuture.
					initialValues.put(EXP_CHARGED, 1);		
					mDb.update(EXP_TABLE, initialValues, KEY_ROWID + "=" + id, null);
					
					CodeUtils.displayNotification(activity,activity.getString(R.string.ExpenseFutureIsNow),5);
					
					// typesrc 1 means the source is an account, changed directly; type 0 lowers
					// its cash and any other type raises it.
					if (typesrc==1) {
						Cursor mCursor2=fetchAccount(source);
						if (mCursor2.moveToNext()) {
							BigDecimal accCash = new BigDecimal(mCursor2.getString(TupacoDbAdapter.DataQuery.ACC_CASH));
							if (type==0){
								accCash=accCash.subtract(new BigDecimal(cash));
							}
							else {				
								accCash=accCash.add(new BigDecimal(cash));	        	
							}
							//UPDATE ACCOUNT				
							ContentValues initialValues2 = new ContentValues();
							initialValues2.put(ACC_CASH, accCash.toString());
							mDb.update(ACCOUNTS_TABLE, initialValues2, KEY_ROWID + "=" + source, null);
						}
						mCursor2.close();
					}
					else {
						Cursor mCursor2=fetchCard(source);
						if (mCursor2.moveToNext()) {							
							// Only a non-credit card changes its linked account now; credit card
							// expenses are left for updateCreditCards.
							if (mCursor2.getInt(TupacoDbAdapter.DataQuery.CARD_CRE)==0) {
								//UPDATE CASH OF ACCOUNT CARD
								Cursor mCursor3=fetchAccount(mCursor2.getInt(TupacoDbAdapter.DataQuery.CARD_ACC));
								if (mCursor3.moveToNext()) {
									BigDecimal accCash = new BigDecimal(mCursor3.getString(TupacoDbAdapter.DataQuery.ACC_CASH));
									if (type==0){
										accCash=accCash.subtract(new BigDecimal(cash));
									}
									else {				
										accCash=accCash.add(new BigDecimal(cash));	        	
									}
									//UPDATE ACCOUNT				
									ContentValues initialValues2 = new ContentValues();
									initialValues2.put(ACC_CASH, accCash.toString());
									// The update targets the account id taken from the card row,
									// not the expense's source.
									mDb.update(ACCOUNTS_TABLE, initialValues2, KEY_ROWID + "=" + mCursor2.getInt(TupacoDbAdapter.DataQuery.CARD_ACC), null);
								}								
								mCursor3.close();
							}
						}
						mCursor2.close();
					}
				}
			}
			mCursor.close();
		}			
	}
	
	/******************************
	 * GET ALL CATEGORIES AND INSERT DEFAULT
	 * IF THERE ARE NO CATEGORIES 
	 *****************************/
	
	private void insertCategories(){
		// Seeds categories only when the table has no rows at all, so an existing set is never
		// extended here.
		Cursor mCursor = mDb.rawQuery("select * from " + CAT_TABLE, null);		
		if (mCursor != null) {				
			if (mCursor.getCount() == 0) {	
				Resources res=activity.getResources();
				String[] resources;
				//PRIMEROS
				resources=res.getStringArray(R.array.CategoryList);
				// One transaction groups all default inserts so they are written together.
				mDb.beginTransaction();
				createCat(resources[0], 0,R.drawable.expense_house);
				createCat(resources[1], 0,R.drawable.expense_car);
				createCat(resources[2], 0,R.drawable.expense_pay);
				createCat(resources[3], 0,R.drawable.expense_family);
				createCat(resources[4], 0,R.drawable.expense_personal);
				createCat(resources[5], 0,R.drawable.expense_leisure);
				createCat(resources[6], 0,R.drawable.expense_holidays);
				createCat(resources[7], 0,R.drawable.expense_another);
				//SEGUNDOS
				resources=res.getStringArray(R.array.HomeList);
				// Children are linked by parent values 1 to 8, which match the eight root rows
				// when those roots receive the table's first ids.
				for(int i=0;i<resources.length;i++){
					createCat(resources[i], 1,0);
				}
				resources=res.getStringArray(R.array.CarList);
				for(int i=0;i<resources.length;i++){
					createCat(resources[i], 2,0);
				}
				resources=res.getStringArray(R.array.PayList);
				for(int i=0;i<resources.length;i++){
					createCat(resources[i], 3,0);
				}
				resources=res.getStringArray(R.array.FamilyList);
				for(int i=0;i<resources.length;i++){
					createCat(resources[i], 4,0);
				}
				resources=res.getStringArray(R.array.PersonalList);
				for(int i=0;i<resources.length;i++){
					createCat(resources[i], 5,0);
				}
				resources=res.getStringArray(R.array.LeisureList);
				for(int i=0;i<resources.length;i++){
					createCat(resources[i], 6,0);
				}				
				resources=res.getStringArray(R.array.HolydayList);
				for(int i=0;i<resources.length;i++){
					createCat(resources[i], 7,0);
				}				
				resources=res.getStringArray(R.array.AnotherList);
				for(int i=0;i<resources.length;i++){
					createCat(resources[i], 8,0);
				}				
				// The transaction ends before importDescriptions, so imported rows are written
				// outside it.
				mDb.setTransactionSuccessful();
				mDb.endTransaction();
				//UPDATE FROM OLD TABLE descriptions
				importDescriptions();
				
				//REMOVE OLD TABLE 
				mDb.execSQL("DROP TABLE IF EXISTS descriptions");
				
				//UPDATE EXPENSES TO NEW CATEGORIES
				updateExpensesNewCategories();
			}
			mCursor.close();
		}
	}
	
	/**
	 * Copies rows of an older descriptions table in as child categories; when the table is absent
	 * the query throws SQLiteException, which is caught and ignored.
	 */
	private void importDescriptions(){
		
		try{
			
			Cursor mCursor = mDb.rawQuery("SELECT * FROM descriptions", null);
			if (mCursor != null) {				
				int category;
				int cat;
				while (mCursor.moveToNext()) {				
					// Column 1 holds the text and column 2 a drawable id naming the old root.
					String descriptions =mCursor.getString(1);
					category =mCursor.getInt(2);
					cat=0;
					// The checks run in order, so expense_family becomes expense_personal and then
					// expense_pay, ending in category 3, while ic_tab_account ends as
					// expense_personal, category 5.
					if (category==R.drawable.expense_family){
						category=R.drawable.expense_personal;
					}
					if (category==R.drawable.expense_pay){
						category=R.drawable.expense_leisure;
					}
					if (category==R.drawable.expense_personal){
						category=R.drawable.expense_pay;
					}
					if (category==R.drawable.ic_tab_account){
						category=R.drawable.expense_personal;
					}
					// Each root drawable maps to its parent id 1 to 8; an unmatched value keeps
					// cat 0, so that description becomes a root category.
					switch (category) {		
						case R.drawable.expense_house:
							cat=1;
							break;
						case R.drawable.expense_car:
							cat=2;
							break;
						case R.drawable.expense_pay:
							cat=3;
							break;
						case R.drawable.expense_family:
							cat=4;
							break;
						case R.drawable.expense_personal:
							cat=5;
							break;
						case R.drawable.expense_leisure:
							cat=6;
							break;
						case R.drawable.expense_holidays:
							cat=7;
							break;
						case R.drawable.expense_another:
							cat=8;
							break;
					}	
					createCat(descriptions, cat, 0);										
				}						
			}	
			// Reached only when rawQuery succeeded, since a missing table jumps straight to the
			// catch.
			mCursor.close();
		}
		catch(SQLiteException e){
			
		}				
	}	
	
		/**
		 * Each statement runs on the result of the ones before; in this order no row is moved
		 * twice, while running the second before the first would send its rows on to the first's
		 * target.
		 */
		private void updateExpensesNewCategories(){
			mDb.execSQL("UPDATE expenses SET category=2130837573 WHERE category=2130837574");
			mDb.execSQL("UPDATE expenses SET category=2130837574 WHERE category=2130837575");
			mDb.execSQL("UPDATE expenses SET category=2130837575 WHERE category=2130837570");		
			mDb.execSQL("UPDATE expenses SET category=2130837575 WHERE category=2130837576");			
		}
		
	/******************************
	 * IF DEPOSIT IS NOT CHARGED AND 
	 * IS IN THE PAST, CHARGED IT AND
	 * UPDATE ACCOUNT.
	 ******************************/
		
	private void checkDeposits(){
		// One pass over active deposits pays out each one whose term has ended, credits its
		// account and records the payout as an expense.
		Cursor mCursor = fetchActiveDeposit();
		if (mCursor != null) {
			// Both calendars start at the current time; calendarDepo is reused and reset each
			// pass.
			final Calendar calendarNow = Calendar.getInstance();        
			final Calendar calendarDepo = Calendar.getInstance();
			
			while (mCursor.moveToNext()) {				
				long id = mCursor.getLong(0);
				String cash =mCursor.getString(TupacoDbAdapter.DataQuery.DEP_CASH);
				String name = mCursor.getString(TupacoDbAdapter.DataQuery.DEP_NAM);
				long acc = mCursor.getLong(TupacoDbAdapter.DataQuery.DEP_ACC);
				String rate = mCursor.getString(TupacoDbAdapter.DataQuery.DEP_RATE);				
				int numMonth = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_NUMM);
				int isMonth = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_ISMON);
				int day = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_DAY);
				int month = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_MON);
				int year = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_YEAR);
				String taxes = mCursor.getString(TupacoDbAdapter.DataQuery.DEP_TAXES);				
				int alert = mCursor.getInt(TupacoDbAdapter.DataQuery.DEP_ALERT);
				// Stored months count from 1 while Calendar counts from 0, hence month-1.
				calendarDepo.set(Calendar.MONTH, month-1);
				calendarDepo.set(Calendar.YEAR, year); 
				calendarDepo.set(Calendar.DAY_OF_MONTH, day); 	
				// A 6-month deposit opened on 15 January ends on 15 July; with a year count of 2
				// it ends two years later on the same date.
				if (isMonth==1){
					calendarDepo.add(Calendar.MONTH, numMonth);
				}
				else {
					calendarDepo.add(Calendar.YEAR, numMonth);
					
				}
				// A deposit due today or earlier is first marked charged, so a failure later in
				// this pass cannot pay it out again on the next run.
				if (calendarDepo.before(calendarNow) || CodeUtils.calendarEquals(calendarDepo,calendarNow)) {
					//DEPOSIT GIVES INTREST
					updateDeposit(id);					
					cash=getRateDeposit(cash,rate,numMonth,isMonth,taxes);										
					// The payout row uses category 2, type 1, typesrc 1 and charged 2 with the
					// deposit id as note, which is what deleteExpDeposit matches and fetchAllExps
					// leaves out.
					createExp(cash,2,activity.getString(R.string.Deposit) + " " + name,(int)acc,calendarNow.get(Calendar.DAY_OF_MONTH),calendarNow.get(Calendar.MONTH)+1,calendarNow.get(Calendar.YEAR),1,1,0,""+id,"","","",2);
					//UPDATE ACCOUNT
					Cursor mCursor2=fetchAccount(acc);
					if (mCursor2.moveToNext()) {							
						BigDecimal accCash = new BigDecimal(mCursor2.getString(TupacoDbAdapter.DataQuery.ACC_CASH));
						// The account receives the whole returned amount, deposit plus net
						// interest.
						accCash=accCash.add(new BigDecimal(cash));
						//UPDATE ACCOUNT				
						ContentValues initialValues2 = new ContentValues();
						initialValues2.put(ACC_CASH, accCash.toString());
						mDb.update(ACCOUNTS_TABLE, initialValues2, KEY_ROWID + "=" + acc, null);
					}						
					mCursor2.close();	
					// A notification is shown only for deposits created with alert 1.
					if (alert==1) {
						//NOTIFICACION
						CodeUtils.displayNotification(activity,activity.getString(R.string.Deposit) + " " + name,6);
					}
				}
			}	
			mCursor.close();				
		}		

	}	
	
	/**
	 * Example: cash 1000, rate 3, 6 months, taxes 21: rate 0.03, time 6/12 = 0.5, interest 15.00,
	 * after taxes 15.00 / 1.21 = 12.40, returned as "1012.40".
	 */
	private String getRateDeposit(String cash, String rate, int numMonth,int isMonth, String taxes) {
		// Every step rounds to 4 significant digits, so interest of 123456 would keep only
		// 1.235E+5.
		MathContext mtContext=new MathContext(4);
		BigDecimal bcash = new BigDecimal(cash);
		BigDecimal brate = new BigDecimal(rate);
		BigDecimal btime = new BigDecimal(numMonth);
		
		// The rate is a percentage, so 3 becomes 0.03.
		brate = brate.divide(new BigDecimal(100), mtContext);
		if (isMonth==1){
			btime = btime.divide(new BigDecimal(12), mtContext);
		}					
		bcash = bcash.multiply(brate, mtContext).multiply(btime, mtContext);
		// An empty taxes string skips the tax step; otherwise the interest is divided by 1 plus
		// the tax rate.
		if (!taxes.equals("")){
			BigDecimal test = new BigDecimal(taxes);
			test = test.divide(new BigDecimal(100), mtContext);
			test=test.add(new BigDecimal(1));
			bcash = bcash.divide(test, mtContext);
		}
		// Returns deposit plus net interest, not the interest alone.
		return bcash.add(new BigDecimal(cash)).toString();
	}		
	
	/******************************
	 * IF ACCOUNT NOT CREATED, CREATE
	 * ACCOUNT FOR DEFAULT CASH
	 ******************************/
	private void insertCashAccount() {
		// The cash account is found by its number column equal to Repo.MAGICDEFAULTCASH.
		Cursor mCursor = mDb.rawQuery("select * from accounts where " + ACC_NUMBER + "='"+Repo.MAGICDEFAULTCASH+"'", null);
		if (mCursor != null) {				
			if (!mCursor.moveToNext()) {//NO CASH ACCOUNT EXISTS, CREATE ONE
				// createAccount also adds the entry to Repo.accList; readInitialDataFromDB then
				// rebuilds that list.
				createAccount(activity.getString(R.string.SrcCash), Repo.MAGICDEFAULTCASH, R.drawable.zzz_32_defaultcash,"0","0");
			}
			mCursor.close();
		}					
	}		

	
	
	/**
	 * Opens tupaco.db at DATABASE_VERSION and builds or rebuilds the five tables when
	 * SQLiteOpenHelper calls back.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The null argument selects the default cursor factory.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; later table or column changes go
			// through createTables and patchDatabase.
			db.execSQL(ACCOUNTS_TABLE_CREATE);
			db.execSQL(CARDS_TABLE_CREATE);
			db.execSQL(EXP_TABLE_CREATE);
			db.execSQL(CAT_TABLE_CREATE);
			db.execSQL(DEP_TABLE_CREATE);
		}

		/**
		 * This method is called when the Database is updated (changes to version
		 * number, defined in constant DATABASE_VERSION).
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Every table is dropped, so all rows are lost when the version rises, and onCreate
			// then builds empty tables.
			db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CARDS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + EXP_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CAT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DEP_TABLE);
			onCreate(db);
		}
	}
}
