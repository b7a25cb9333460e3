package com.brimeza.tupaco.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.brimeza.tupaco.R;
import com.brimeza.tupaco.TupacoPassword;
import com.smaato.SOMA.SOMABanner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class CodeUtils {
	
	//////////////////////////////////////////////////////////////////////
	//
	// Images for the categories
	//
	//////////////////////////////////////////////////////////////////////
	static Integer[] mImageIds = {
			R.drawable.expense_another, R.drawable.expense_car,
			R.drawable.expense_family, R.drawable.expense_holidays, 
			R.drawable.expense_house, R.drawable.expense_leisure, 
			R.drawable.expense_pay, R.drawable.expense_personal, 
			R.drawable.zzz_09_euro, R.drawable.zzz_10_fotball, 
			R.drawable.zzz_11_news, R.drawable.zzz_12_notebook,
			R.drawable.zzz_13_office, R.drawable.zzz_14_portfolio,
			R.drawable.zzz_15_postcard, R.drawable.zzz_16_puzzle,
			R.drawable.zzz_17_report, R.drawable.zzz_18_sale,
			R.drawable.zzz_19_shopping, R.drawable.zzz_20_toolbox,
			R.drawable.zzz_21_travel, R.drawable.zzz_22_card,
			R.drawable.zzz_23_chalk, R.drawable.zzz_24_coffee, 
			R.drawable.zzz_25_music, R.drawable.zzz_26_palette
			};

	//////////////////////////////////////////////////////////////////////
	//
	// showActivityResult
	//
	//////////////////////////////////////////////////////////////////////
	public static void showActivityResult(Activity activity, String nameActivity){
		// Builds an explicit intent whose class name is the package name Repo.NameTupaco plus a
		// dot plus nameActivity, so nameActivity must be the simple class name of an activity in
		// that package; no result is requested.
		Intent intent=new Intent();
		intent.setClassName(Repo.NameTupaco, Repo.NameTupaco + "." + nameActivity);
        activity.startActivity(intent);
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// showActivityResult
	//
	//////////////////////////////////////////////////////////////////////
	public static void showActivityResult(Activity activity, String nameActivity, int requestCode){
		// Same class-name rule as above; requestCode comes back to the calling activity's
		// onActivityResult so it can tell which screen returned.
		Intent intent=new Intent();
		intent.setClassName(Repo.NameTupaco, Repo.NameTupaco + "." + nameActivity);
        activity.startActivityForResult(intent,requestCode);
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// showActivityResult
	//
	//////////////////////////////////////////////////////////////////////
	public static void showActivityResult(Activity activity, String nameActivity, int requestCode, Intent intent){
		// Reuses the caller's intent rather than a new one, so extras already put on it reach the
		// started activity; only its target class is overwritten.
		intent.setClassName(Repo.NameTupaco, Repo.NameTupaco + "." + nameActivity);
        activity.startActivityForResult(intent,requestCode);
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// getPreference
	//
	//////////////////////////////////////////////////////////////////////
	public static String getPreference(Activity context, String Name) {
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		 // A missing key yields the empty string rather than null, which lets every caller in this
		 // class compare the result with equals without a null check.
		 return prefs.getString(Name, "");
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//
	// setUpCurrency
	//
	//////////////////////////////////////////////////////////////////////
	public static String setUpCurrency(Activity activity){
		// Turns the stored currency code into the suffix that formatCash and formatCashView append
		// after amounts; each suffix starts with a space, e.g. "USD" gives " $", so 12 is shown as
		// "12 $".
		String currency = CodeUtils.getPreference(activity, "Currency");
		
		// Check if there is any preference set
		if (currency.equals("EUR")){
			currency = " \u20ac";
		} else if (currency.equals("USD")){
			currency = " $";
		} else if (currency.equals("GBP")){
			currency = " \u00a3";
		} else if (currency.equals("SEK")){
			currency = " kr";
		} else if (currency.equals("JPY")){
			currency = " \u00a5";
		} else if (currency.equals("CHF")){
			currency = " CHF";
		} else if (currency.equals("MXN")){
			currency = " MXN"; 
		} else if (currency.equals("ARS")){
			currency = " ARS"; 
		} else {
			// An unset preference (empty string from getPreference) or any unlisted code falls
			// back to the euro sign.
			currency = " \u20ac";
		}
		 
		return currency;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// setUpDecimal
	//
	//////////////////////////////////////////////////////////////////////
	public static String setUpDecimal(Activity activity){
		// Only "ANG" selects a dot as decimal mark; "GLB", an unset preference or any other value
		// gives a comma. The result is the dec argument the cash helpers below expect.
		String decimal = CodeUtils.getPreference(activity, "Decimal");
		 if (decimal.equals("GLB")) {
			 decimal = ",";
		 } else if (decimal.equals("ANG")) {
			 decimal = ".";
		 } else {
			 decimal = ",";
		 }
		 return decimal;
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//
	// cleanCash
	//
	//////////////////////////////////////////////////////////////////////
	public static String cleanCashKeyboard(String cash, String dec){
		String result="";
		// Keeps only digits and the decimal mark dec, in order, dropping signs, spaces and
		// grouping marks; e.g. "1.234,5" with dec "," gives "1234,5". Repeated decimal marks are
		// all kept, and an empty input gives an empty result.
		for (int i=0; i<cash.length(); i++){
			if (cash.substring(i,i+1).equals("0")
					|| cash.substring(i,i+1).equals("1")
					|| cash.substring(i,i+1).equals("2")
					|| cash.substring(i,i+1).equals("3")
					|| cash.substring(i,i+1).equals("4")
					|| cash.substring(i,i+1).equals("5")
					|| cash.substring(i,i+1).equals("6")
					|| cash.substring(i,i+1).equals("7")
					|| cash.substring(i,i+1).equals("8")
					|| cash.substring(i,i+1).equals("9")
				    || cash.substring(i,i+1).equals(dec)){
			   result = result + cash.substring(i,i+1);
			}
		}
		return result;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// cleanCash DB
	//
	//////////////////////////////////////////////////////////////////////
	public static String cleanCashDb(String cash, String dec){
		String result="";
		// Same filter as cleanCashKeyboard, but each kept comma is written as a dot, giving the
		// dot-decimal form that the BigDecimal code below parses. With dec "," the input
		// "1.234,50" loses its dot as a grouping mark and yields "1234.50"; with dec "." a comma
		// never passes the filter and is dropped.
		for (int i=0; i<cash.length(); i++){
			if (cash.substring(i,i+1).equals("0")
					|| cash.substring(i,i+1).equals("1")
					|| cash.substring(i,i+1).equals("2")
					|| cash.substring(i,i+1).equals("3")
					|| cash.substring(i,i+1).equals("4")
					|| cash.substring(i,i+1).equals("5")
					|| cash.substring(i,i+1).equals("6")
					|| cash.substring(i,i+1).equals("7")
					|| cash.substring(i,i+1).equals("8")
					|| cash.substring(i,i+1).equals("9")
				    || cash.substring(i,i+1).equals(dec)){
			   if (cash.substring(i,i+1).equals(",")) {
				   result = result + ".";
			   } else {
				   result = result + cash.substring(i,i+1);
			   }
			}
		}
		return result;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// format Money
	//
	//////////////////////////////////////////////////////////////////////
	public static String formatCash(String dec, String cur, String cash){
		int i;
		// Inserts grouping marks into the integer part and appends the currency suffix cur. cash
		// must be non-empty, since its first character is read. The existing decimal mark is left
		// as it is; only the grouping mark follows dec, being "." when dec is "," and ","
		// otherwise.
		boolean negative = false;
		
		// Get the first character
		if (cash.substring(0,1).equals("-")) {
			negative = true;
			cash = cash.substring(1,cash.length());
		}
		
		// The length arithmetic reduces to the index of the decimal mark, so i starts at the end
		// of the integer part. The test is greater than zero, so a mark at index 0 counts as no
		// mark.
		if (cash.indexOf('.')>0){
			// If "." dec point
			i = cash.length() - ( cash.length() - cash.indexOf('.'));
		} else if (cash.indexOf(',')>0){
			// If "," dec point
			i = cash.length() - ( cash.length() - cash.indexOf(','));
		} else {
			// No dec point
			i = cash.length();
		}

		int cont = 3;
		while (i>0){
			if (cont==0){
			   cont = 3;
			   if (dec.equals(",")) {
				   cash = cash.substring(0,i) + "." + cash.substring(i,cash.length());
			   } else {
				   cash = cash.substring(0,i) + "," + cash.substring(i,cash.length());
			   }
			}
			cont -= 1;
		    i -= 1;
		}
		
		// Set up again the initial negative/positive
		if (negative){
			// A negative value gets "- " (sign and a space) before the grouped digits, e.g.
			// "-1234" with dec "," and cur " kr" becomes "- 1.234 kr".
			cash = "- " + cash + cur ;
		} else {
			cash = cash + cur ;
		}
		
		return cash;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// format Money
	//
	//////////////////////////////////////////////////////////////////////
	public static String formatCashView(String dec, String cur, String cash){
		// Same grouping as formatCash, for values held in dot-decimal form: when dec is "," every
		// dot is first turned into a comma, so the decimal mark follows the user's choice before
		// grouping dots are added.
		int i;
		boolean negative = false;
		
		// Get the first character
		if (cash.substring(0,1).equals("-")) {
			negative = true;
			cash = cash.substring(1,cash.length());
		}
		
		if (dec.equals(",")) {
			// Example: dec ",", cur " €" and "-1234.5" become "1234,5" here, then "1.234,5" after
			// grouping, and finally "- 1.234,5 €".
			cash = cash.replace('.',',');
		}
		
		if (cash.indexOf('.')>0){
			// If "." dec point
			i = cash.length() - ( cash.length() - cash.indexOf('.'));
		} else if (cash.indexOf(',')>0){
			// If "," dec point
			i = cash.length() - ( cash.length() - cash.indexOf(','));
		} else {
			// No dec point
			i = cash.length();
		}

		int cont = 3;
		while (i>0){
			if (cont==0){
			   cont = 3;
			   if (dec.equals(",")) {
				   cash = cash.substring(0,i) + "." + cash.substring(i,cash.length());
			   } else {
				   cash = cash.substring(0,i) + "," + cash.substring(i,cash.length());
			   }
			}
			cont -= 1;
		    i -= 1;
		}
		
		// Set up again the initial negative/positive
		if (negative){
			cash = "- " + cash + cur ;
		} else {
			cash = cash + cur ;
		}
		
		return cash;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// getFormatDate
	//
	//////////////////////////////////////////////////////////////////////
	public static String getFormatDate(Activity activity, int day, int month, int year) {
		String forDate;
		// The "Date" preference chooses the field order, and an unset preference behaves like
		// "date1". Numbers are joined as given with no zero padding, e.g. day 5 and month 3 with
		// "date3" give "3/5/" followed by the year.
		forDate = getPreference(activity, "Date");
			
		String fullDate="";
		if (forDate.equals("date1") || forDate.equals("")){
			   fullDate = day + "/" + month + "/" + year;
		}
		
		if (forDate.equals("date2")) {
			fullDate = year + "/" + month + "/" + day;
		}
		
		if (forDate.equals("date3")) {
			fullDate = month + "/" + day + "/" + year;
		}
		
		// Any other preference value matches none of the checks and leaves the empty string.
		return fullDate;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// Calculate Cash
	//
	//////////////////////////////////////////////////////////////////////
	public static float calculate(float balance, String data) {
		
		float newBalance;
		// Parses the trimmed text as a float and adds balance; text that is not a number throws
		// NumberFormatException, and the sum carries float rounding.
		newBalance = Float.valueOf(data.trim()).floatValue() + balance;
		
		return (newBalance);
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// setUpBanner
	//
	//////////////////////////////////////////////////////////////////////
	public static SOMABanner setUpBanner(Activity activity, int id, boolean refresh){
		// Looks the banner view up by id in the activity's current layout and configures it in
		// place; auto refresh follows the refresh argument, and the same view object is returned.
		SOMABanner mBanner = (SOMABanner) activity.findViewById(id);
		mBanner.setPubID("YOUR_PUBLISHER_ID");
		mBanner.setAdID("YOUR_AD_SPACE_ID");
		mBanner.setMediaType("ALL");
		mBanner.setAutoRefresh(refresh);
		mBanner.setAnimationOn(false);
		mBanner.fetchDrawableOnThread();
		mBanner.nextAd(60);
		mBanner.setSOMABackgroundColor(Color.BLACK);
		mBanner.setFontColor(Color.GRAY);
		return mBanner;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// getIndexFromAccList
	// returns the index in the account list for an account/card id
	// (-1 is the default cash account)
	//
	//////////////////////////////////////////////////////////////////////
	public static int getIndexFromAccList(long id, int typesrc) {
		int i;
		// The id -1 selects the first entry whose number equals Repo.MAGICDEFAULTCASH, whatever
		// typesrc is.
		if (id==-1){
			for (i=0; i<Repo.accList.size(); i++){
				if (Repo.accList.get(i).number.equals(Repo.MAGICDEFAULTCASH))  break;
			}
		} else {
			for (i=0; i<Repo.accList.size(); i++){
				String isCard = Repo.accList.get(i).used;
				// An id alone does not pick an entry, since accounts (used empty) and cards (used
				// not empty) share the list; typesrc 1 matches only accounts, typesrc 2 only
				// cards, and any other typesrc matches nothing.
				if (id==Repo.accList.get(i).id && (typesrc==1 && isCard.equals("") || (typesrc==2 && !isCard.equals("")) ) )  break;
			}
		}
		// When no entry matches, the loop runs out and the result equals accList.size(), which is
		// not a valid index; callers in this class pass the result straight to accList.get.
		return i;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// nameCurrentMonth
	//
	//////////////////////////////////////////////////////////////////////
	public static String nameCurrentMonth(int imonth, Activity activity) {
		String month="";
		// imonth is zero-based like Calendar.MONTH (0 is January), unlike the one-based months
		// used by isCurrentMonth and getNextJump; values outside 0 to 11 return the empty string.
		switch (imonth) {
        case 0: month=activity.getString(R.string.January); break;
        case 1: month=activity.getString(R.string.February); break;
        case 2: month=activity.getString(R.string.March); break;
        case 3: month=activity.getString(R.string.April); break;
        case 4: month=activity.getString(R.string.May); break;
        case 5: month=activity.getString(R.string.June); break;
        case 6: month=activity.getString(R.string.July); break;
        case 7: month=activity.getString(R.string.August); break;
        case 8: month=activity.getString(R.string.September); break;
        case 9: month=activity.getString(R.string.October); break;
        case 10: month=activity.getString(R.string.November); break;
        case 11: month=activity.getString(R.string.December); break;
		}
		return month;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// updateAccounts
	//
	//////////////////////////////////////////////////////////////////////
	public static void updateAccounts(
			Intent data, 
			TupacoDbAdapter dbAdapter, 
			int oldType, 
			long oldSource, 
			int oldTypeSrc, 
			String oldCash,
			Activity activity,
			int oldMonth, 
			int oldYear
			) {

		// Reapplies an edited expense. data holds the new values (source, typesrc, cash, type,
		// month, year) and the old parameters hold the values before the edit. All amounts go
		// through BigDecimal, so cash strings must use "." as decimal mark. oldType also goes
		// into data, where updateBank reads it.
		data.putExtra("oldType", oldType);
		Bundle bun = data.getExtras();
		// Both sources become list indexes, so they are compared by index; the same id with a
		// different typesrc gives different indexes and takes the two-source path.
		int src  = CodeUtils.getIndexFromAccList(bun.getLong("source"), bun.getInt("typesrc"));
		int oldSrc  = CodeUtils.getIndexFromAccList(oldSource, oldTypeSrc) ;
		String cash = bun.getString("cash");
		int type = bun.getInt("type");
		Repo.refreshAccounts = true;		
		
		BigDecimal accCash;
		BigDecimal accUsed;
		
		Accounts acc = Repo.accList.get(src);
		
		// Same source: the old amount is reverted and the new one applied in a single update. For
		// a card, the in-memory used total loses the old amount only when oldMonth and oldYear are
		// the current month, and gains the new one only when data's month and year are. The
		// linked bank account is still passed to updateBank.
		if (src == oldSrc) {
			
			// Accounts keep a balance in cash: an expense (type 0) lowers it and any other type
			// raises it. Reverting first and applying second, cash "100" with an old expense of
			// "20" edited to an expense of "30" becomes 100 + 20 - 30 = 90.
			if (acc.used.equals("")){
				accCash = new BigDecimal(acc.cash);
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
				// The last argument is the account's index in accList.
				dbAdapter.updateAccount(acc.id, acc.name, acc.number, acc.icon, accCash.toString(), acc.min, src);
			} else {
				
				boolean isCurrentMonth=isCurrentMonth(bun.getInt("month"), bun.getInt("year"));
				boolean wasCurrentMonth=isCurrentMonth(oldMonth, oldYear);
				
				// Cards track spending in used, with the opposite sign: an expense raises used.
				// Example: used "50", old expense "20" dated this month and the new one dated next
				// month give 50 - 20 = 30; when neither date is in the current month, used stays
				// as it is.
				if (isCurrentMonth || wasCurrentMonth){
					accUsed = new BigDecimal(acc.used);
					if (wasCurrentMonth) {
						if (oldType == 0) {
							accUsed = accUsed.subtract(new BigDecimal(oldCash));
						} else {
							accUsed = accUsed.add(new BigDecimal(oldCash));
						}
					}
					if (isCurrentMonth) {
						if (type == 0) {
							accUsed = accUsed.add(new BigDecimal(cash));
						} else {
							accUsed = accUsed.subtract(new BigDecimal(cash));
						}
					}
					CodeUtils.updateCard(activity,acc.name, acc.number, acc.icon, acc.cash, acc.daypay, acc.dayper, accUsed.toString(), acc.min, src, acc.account, acc.iscredit);
				}
				
				// update is true, so updateBank reverts oldCash by the "oldType" put into data
				// above and applies the new cash; it changes the bank account only for a card
				// whose iscredit is 0, and does so whatever the months are.
				CodeUtils.updateBank(data, dbAdapter, src, false, oldCash, true);
			}
		} else {
			// Apply the new amount to the new source
			if (acc.used.equals("")){
				// The new source receives only the new amount here; the old amount is taken off
				// the old source further down.
				accCash = new BigDecimal(acc.cash);
				if (type == 0) {
					accCash = accCash.subtract(new BigDecimal(cash));
				} else {
					accCash = accCash.add(new BigDecimal(cash));
				}
				dbAdapter.updateAccount(acc.id, acc.name, acc.number, acc.icon, accCash.toString(), acc.min, src);
			} else {
				
				boolean isCurrentMonth=isCurrentMonth(bun.getInt("month"), bun.getInt("year"));
				
				if (isCurrentMonth){
					accUsed = new BigDecimal(acc.used);
					if (type == 0) {
						accUsed = accUsed.add(new BigDecimal(cash));
					} else {
						accUsed = accUsed.subtract(new BigDecimal(cash));
					}
					CodeUtils.updateCard(activity, acc.name, acc.number, acc.icon, acc.cash, acc.daypay, acc.dayper, accUsed.toString(), acc.min, src, acc.account, acc.iscredit);
				}
				
				// With update and isDelete both false, updateBank only applies the new cash to the
				// card's linked bank account, and oldCash is not read in this mode.
				CodeUtils.updateBank(data, dbAdapter, src, false, null, false);
				
			}
			// Revert the old amount on the old source
			acc = Repo.accList.get(oldSrc);
			if (acc.used.equals("")){
				accCash = new BigDecimal(acc.cash);
				if (oldType == 0) {
					accCash = accCash.add(new BigDecimal(oldCash));
				} else {
					accCash = accCash.subtract(new BigDecimal(oldCash));
				}
				dbAdapter.updateAccount(acc.id, acc.name, acc.number, acc.icon, accCash.toString(), acc.min, oldSrc);
			} else {
				// The old amount counts in used only if its own date is in the current month.
				boolean isCurrentMonth=isCurrentMonth(oldMonth, oldYear);
			
				if (isCurrentMonth){
					accUsed = new BigDecimal(acc.used);
					if (oldType == 0) {
						accUsed = accUsed.subtract(new BigDecimal(oldCash));
					} else {
						accUsed = accUsed.add(new BigDecimal(oldCash));
					}
					CodeUtils.updateCard(activity, acc.name, acc.number, acc.icon, acc.cash, acc.daypay, acc.dayper, accUsed.toString(), acc.min, oldSrc, acc.account, acc.iscredit);
				}
				
				// Only the old amount leaves a debit card's bank account; the new source has the new one.
				CodeUtils.updateBank(new Intent().putExtra("type", oldType).putExtra("cash", oldCash), dbAdapter, oldSrc, true, null, false);
			}
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//
	// updateAccounts
	//
	//////////////////////////////////////////////////////////////////////
	public static void updateAccounts(
            Expense ex,
			TupacoDbAdapter dbAdapter, 
			Activity activity 
			) {
		
		// Undoes a saved expense on its source, with signs opposite to adding it: an expense (type
		// 0) goes back into an account's cash and out of a card's used. Example: deleting an
		// expense of "15" from an account with cash "100" leaves "115".
		int src  = CodeUtils.getIndexFromAccList(ex.getSource(), ex.getTypesrc());
		String cash = ex.getCash();
		
		BigDecimal accCash;
		BigDecimal accUsed;
		
		Accounts acc = Repo.accList.get(src);
		
		if (acc.used.equals("")){
			accCash = new BigDecimal(acc.cash);
			if (ex.getType()==0) {
				accCash = accCash.add(new BigDecimal(cash));
			} else {
				accCash = accCash.subtract(new BigDecimal(cash));
			}
			dbAdapter.updateAccount(acc.id, acc.name, acc.number, acc.icon, accCash.toString(), acc.min, src);		
		} else {
			// As elsewhere in this class, a card's used total changes only for amounts dated in
			// the current month.
			boolean isCurrentMonth=isCurrentMonth(ex.getMonth(), ex.getYear());
			
			if (isCurrentMonth){
				accUsed = new BigDecimal(acc.used);
				if (ex.getType() == 0) {
					accUsed = accUsed.subtract(new BigDecimal(cash));
				} else {
					accUsed = accUsed.add(new BigDecimal(cash));
				}
				CodeUtils.updateCard(activity, acc.name, acc.number, acc.icon, acc.cash, acc.daypay, acc.dayper, accUsed.toString(), acc.min, src, acc.account, acc.iscredit);
			}
			
			// updateBank reads type and cash from the intent's extras, so a fresh intent carries
			// just those two; isDelete true makes it add an expense back to the linked bank
			// account and take an income back out.
			Intent data = new Intent();
			Bundle bun = new Bundle();
            bun.putInt("type", ex.getType());
            bun.putString("cash", cash);
            data.putExtras(bun);
			CodeUtils.updateBank(data, dbAdapter, src, true, null, false);
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//
	// isCurrentMonth
	//
	//////////////////////////////////////////////////////////////////////
	public static boolean isCurrentMonth(int month, int year ){
		Calendar calendar = Calendar.getInstance();
	    // Calendar.MONTH is zero-based, so one is added to compare with the one-based month stored
	    // on expenses.
	    int cmonth = calendar.get(Calendar.MONTH)+1;
	    int cyear = calendar.get(Calendar.YEAR);
		return (month==cmonth && year==cyear);
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// updateCard
	//
	//////////////////////////////////////////////////////////////////////
	public static void updateCard(Activity activity, String name, String number, int icon, String limit,
			                      int daypay, int dayper, String used, String max, int selected,
			                      long account, int iscredit){
		
		BigDecimal usedd = new BigDecimal(used);
		// compareTo returning 1 means used is strictly greater than max; the warning appears only
		// for credit cards (iscredit 1) and when Repo.TUPACOPLUS is set. The dialog does not
		// block, so the fields below are written whether or not it is shown.
		if (usedd.compareTo(new BigDecimal(max)) == 1 && iscredit == 1 && Repo.TUPACOPLUS){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(name + "\n" + activity.getString(R.string.ErrorMin2))
			    	.setCancelable(false)
			    	.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int id) {
			    	}
   	        });
   	AlertDialog alert = builder.create();
   	alert.show();
		}
		
		// Only the in-memory entry at index selected changes, and no database write happens here;
		// limit is stored in cash and max in min.
		Repo.accList.get(selected).name = name;
		Repo.accList.get(selected).icon = icon;
		Repo.accList.get(selected).number = number;
		Repo.accList.get(selected).cash = limit;
		Repo.accList.get(selected).daypay = daypay;
		Repo.accList.get(selected).dayper = dayper;
		Repo.accList.get(selected).used = used;
		Repo.accList.get(selected).min = max;
		Repo.accList.get(selected).account = account;
		Repo.accList.get(selected).iscredit = iscredit;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// updateBank
	//
	//////////////////////////////////////////////////////////////////////
	public static void updateBank(Intent data, TupacoDbAdapter dbAdapter, int src, 
			boolean isDelete, String oldCash, boolean update) {
		
		// Acts only for a card whose iscredit is 0, adjusting its linked bank account
		// (acc.account) read from the database. With update false, cash is applied (type 0
		// subtracts) or, when isDelete, reverted. With update true, oldCash is reverted by the
		// "oldType" read from data and cash applied by its "type". If the fetch returns no row,
		// nothing changes.
		Bundle bun = data.getExtras();
		
		BigDecimal accCash;
		
		// src is the card's index; its account field holds the id of the linked bank account
		// fetched below.
		Accounts acc = Repo.accList.get(src);
		
		// in case we set up the account
	    if (acc.iscredit==0){
	       Cursor mCursor = dbAdapter.fetchAccount(acc.account);
           if (mCursor != null) {
        	   if (mCursor.moveToNext()) {
                  // Column 0 is read as the bank account's id, which serves both to find its list
                  // index and to write the new balance.
                  long id = mCursor.getLong(0);
                  String bank = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_BANK);
                  String number = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_NUMBER);
                  int icon = mCursor.getInt(TupacoDbAdapter.DataQuery.ACC_ICON);
                  String bcash = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_CASH);
                  String min = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_MIN);

               	  // Example in update mode: bank cash "500", oldType 0 with oldCash "20" and type
               	  // 0 with cash "30" give 500 + 20 - 30 = 490. In delete mode, an expense of "15"
               	  // turns 500 into 515.
               	  accCash = new BigDecimal(bcash);
                  int type = bun.getInt("type");
                  String cash = bun.getString("cash");

                  if (!update) {
                         if (!isDelete) {
    	                   if (type == 0) {
	                          accCash = accCash.subtract(new BigDecimal(cash));
	                       } else {
	                          accCash = accCash.add(new BigDecimal(cash));
	                       }
                         } else {
     	                   if (type == 0) {
                              accCash = accCash.add(new BigDecimal(cash));
                           } else {
                              accCash = accCash.subtract(new BigDecimal(cash));
                           }
                         }
                  } else {
                	  if (bun.getInt("oldType") == 0) {
                          accCash = accCash.add(new BigDecimal(oldCash));
                      } else {
                          accCash = accCash.subtract(new BigDecimal(oldCash));
                      }
                      if (type == 0) {
                          accCash = accCash.subtract(new BigDecimal(cash));
                      } else {
                          accCash = accCash.add(new BigDecimal(cash));
                      }

                  }
                 
                  int selected;
      	          // Finds the bank account's list index, matching an account and not a card that
      	          // shares the id; if none matches, selected ends at accList.size().
      	          for (selected=0; selected<Repo.accList.size(); selected++){
      		         if (Repo.accList.get(selected).id==id && Repo.accList.get(selected).used.equals("")) break;
      	          }
                  dbAdapter.updateAccount(id, bank, number, icon, accCash.toString(), min, selected);
        	   }
              // The cursor is closed whether or not a row was found.
              mCursor.close();
            }
	    }
	    
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// check no accounts, cards error
	//
	//////////////////////////////////////////////////////////////////////
	public static boolean checkNoAccount(Activity activity) {
		// Check minimum must be 1 default bank account
		int numCard=0;
		// Accounts have an empty used field and cards a non-empty one, as elsewhere in this class.
		int numAcc=0;
		for (int i=0; i<Repo.accList.size(); i++) {
			if (Repo.accList.get(i).used.equals("")) {
				numAcc++;
			} else {
				numCard++;
			}
		}
		
		boolean ok=true;
		// Fails only when cards exist without any account; an empty list, or accounts alone,
		// passes. The dialog does not block, so false is returned at once while it is still
		// showing.
		if (numCard>0 && numAcc==0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.OneAccount))
		    	.setCancelable(false)
		    	.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    		}
		    });
		    AlertDialog alert = builder.create();
		    alert.show();
		    ok=false;
		}
		
		return ok;
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//
	// Status bar notifications
	//
	//////////////////////////////////////////////////////////////////////
	public static void displayNotification(Activity activity, String text, int id){
		// Posts a notification titled with the app name and showing text as its body; tapping it
		// opens TupacoPassword.
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon_tupaco_sm;
		CharSequence contentTitle = activity.getString(R.string.app_name); 
		CharSequence contentText = text;
		
		Notification notification = new Notification(icon, contentTitle, System.currentTimeMillis()); 
		Intent notificationIntent = new Intent(activity, TupacoPassword.class);
		notificationIntent.setAction("android.intent.action.MAIN");
	    notificationIntent.addCategory("android.intent.category.SAMPLE_CODE");
	    // FLAG_ACTIVITY_SINGLE_TOP reuses an instance of the activity already at the top of the
	    // task instead of stacking a new one.
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, 0); 
		// Lights use the device default, and FLAG_AUTO_CANCEL removes the notification once it is
		// tapped.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// recoverBuilder turns the notification built above back into a Notification.Builder, so
		// the title, text and tap intent can be set on it before building again.
		notification = Notification.Builder.recoverBuilder(activity.getApplicationContext(), notification)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(contentIntent)
				.build();
		
		// Posting with an id that is already shown replaces that notification; this class uses 2
		// for payment reminders, 3 for period ends and 4 for added usual expenses, so one of each
		// kind is visible at a time.
		mNotificationManager.notify(id, notification);
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// Check Alerts
	//
	//////////////////////////////////////////////////////////////////////
	public static void checkAlerts(Activity activity){
		// Loop for the cards and check payments/period
		Calendar calendar = Calendar.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Without Repo.TUPACOPLUS nothing is checked.
		if (!Repo.TUPACOPLUS) return;
        for (int i=0; i<Repo.accList.size(); i++){
        	// Only credit cards are checked: entries with a non-empty used field and iscredit 1.
        	if (!Repo.accList.get(i).used.equals("") && Repo.accList.get(i).iscredit == 1){
      		   int daypay = Repo.accList.get(i).daypay;
      		   // The stored daypay and dayper are both raised by one before being set as
      		   // DAY_OF_MONTH; a day past the month's end rolls into the next month, since
      		   // Calendar is lenient by default.
      		   daypay += 1;
      		   int dayper = Repo.accList.get(i).dayper;
      		   dayper += 1;
      		   Calendar calendarPer=Calendar.getInstance();
      		   calendarPer.set(Calendar.DAY_OF_MONTH, dayper);
      		   Calendar calendarPay=Calendar.getInstance();
      		   calendarPay.set(Calendar.DAY_OF_MONTH, daypay);
      		   // calendarPay becomes the day before the payment day one month ahead. The first
      		   // check below fires on that day and the second on the day before it, so the
      		   // reminder comes on either of the two days before payment.
      		   calendarPay.add(Calendar.MONTH, 1);
      		   calendarPay.add(Calendar.DAY_OF_MONTH, -1);
      		
      		   // 2 day before notifications of payments
      		   if (calendarEquals(calendar,calendarPay)) {
      			   // The preference stores, per card id, the month of the last payment reminder;
      			   // the default 15 is outside Calendar.MONTH's range of 0 to 11, so a card never
      			   // reminded always qualifies. Both reminder days write the same key, so a card
      			   // gets at most one payment reminder for a given month.
      			   if (prefs.getInt(Repo.NOTI_PAYMENT + Repo.accList.get(i).id,15) != calendarPay.get(Calendar.MONTH)) {
              	      displayNotification(activity, activity.getString(R.string.TwoDays), 2);
                      Editor pref = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                      pref.putInt(Repo.NOTI_PAYMENT + Repo.accList.get(i).id, calendarPay.get(Calendar.MONTH));
                      pref.commit();
      			   }
      		   } 
      		    
      		   // Steps back one more day for the second reminder day.
      		   calendarPay.add(Calendar.DAY_OF_MONTH, -1);
      		   if (calendarEquals(calendar,calendarPay)) {
      			   if (prefs.getInt(Repo.NOTI_PAYMENT + Repo.accList.get(i).id,15) != calendarPay.get(Calendar.MONTH)) {
              	      displayNotification(activity, activity.getString(R.string.TwoDays), 2);
                      Editor pref = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                      pref.putInt(Repo.NOTI_PAYMENT + Repo.accList.get(i).id, calendarPay.get(Calendar.MONTH));
                      pref.commit();
      			   }
      		    } 
      		    
      		    // Period notification
      		    if (calendarEquals(calendar,calendarPer)){
      		    	// Period-end reminders use their own key, NOTI_PERIOD plus the card id, with
      		    	// the same once-per-month rule; their text names the card.
      		    	if (prefs.getInt(Repo.NOTI_PERIOD + Repo.accList.get(i).id,15) != calendarPer.get(Calendar.MONTH)) {
      		    		displayNotification(activity, activity.getString(R.string.EndPeriod) + " " + Repo.accList.get(i).name, 3);
      		    		 Editor pref = PreferenceManager.getDefaultSharedPreferences(activity).edit();
      		             pref.putInt(Repo.NOTI_PERIOD + Repo.accList.get(i).id, calendarPer.get(Calendar.MONTH));
      		             pref.commit();
      		    	} 
      		    }
      		    
        	}
        } 
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//
	// Check Usual Expenses
	//
	//////////////////////////////////////////////////////////////////////
	public static void checkUsual(Activity activity, TupacoDbAdapter dbAdapter) {
		// Check usual expenses
		Cursor mCursor = dbAdapter.fetchCheckUsual();
		// Rows are copied into Expense objects and the cursor is closed before any processing, so
		// processExpensesUsual works on the list alone.
		if (mCursor != null) {
		   ArrayList<Expense> m_expense = new ArrayList<Expense>();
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

	         Expense o1 = new Expense();
	         o1.setId(id);
	         o1.setCash(cash);
	         o1.setDay(day);
	         o1.setMonth(month);
	         o1.setYear(year);
	         o1.setDes(des);
	         o1.setCategory(cat);
		     o1.setSource(src);
	         o1.setType(type);
	         o1.setTypesrc(typesrc);
	         o1.setUsual(usual);
	         o1.setNote(note);
	         o1.setPhoto(photo);
	         o1.setLongitude(longitude);
	         o1.setLatitude(latitude);

		     m_expense.add(o1);
		   }
           mCursor.close();
           // The list holds every row returned by fetchCheckUsual; processExpensesUsual tells
           // recurring templates from their generated copies by the usual value.
           processExpensesUsual(m_expense, dbAdapter, activity);
		} 
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// processExpensesUsual
	//
	//////////////////////////////////////////////////////////////////////
	private static void processExpensesUsual(ArrayList<Expense> expenses, TupacoDbAdapter dbAdapter, Activity activity){
		
		// Counts generated expenses so a single notification can report the total at the end.
		int numExpAdd = 0;
		// today
		Calendar calendar = Calendar.getInstance();
		for (int i=0; i<expenses.size(); i++){
			Expense ex = expenses.get(i);
			// A usual value below Repo.MAXUSUALPERIOD marks a template and is its recurrence code
			// for getNextJump; generated copies carry a larger encoded value and are skipped here.
			if (ex.getUsual() < Repo.MAXUSUALPERIOD){
			   boolean jump=true;
			   while (jump){
			      // Each pass steps from the template date held in ex, which is moved forward at
			      // the end of the pass, so a template last run several periods ago yields one
			      // candidate per missed period up to today. Example: a daily template last dated
			      // three days ago yields the dates two days ago, yesterday and today.
			      Calendar calendarNow = getNextJump(ex.getYear(), ex.getMonth(), ex.getDay(), ex.getUsual());
			      // getNextJump keeps the current time of day, so a candidate dated today may not
			      // compare as before now; calendarEquals lets today's date through as well.
			      if (calendarNow.before(calendar) || calendarEquals(calendar,calendarNow)){
			    	  boolean found = false;
			    	  
			    	  boolean readDB=true; // reads the db, 'normal' days
			    	  if (ex.getUsual()==2){
			    		 // Code 2 skips Saturdays and Sundays (Calendar values 7 and 1) and code 3
			    		 // skips Monday to Friday; a skipped day counts as found, so nothing is
			    		 // created for it.
			    		 int day = calendarNow.get(Calendar.DAY_OF_WEEK);
			    		 // week-end
			    		 if (day == 7 || day == 1) {
			    			readDB = false;
			    			found = true;
			    		 }
			    	  }
			    	  
			    	  if (ex.getUsual()==3){
			    		 int day = calendarNow.get(Calendar.DAY_OF_WEEK);
			    		 // week-days
			    		 if (day ==2 || day ==3 || day ==4 || day ==5 || day ==6) {
		    				readDB = false;
		    				found = true;
		    			 }
			    	  }
			    	  
			    	  if (readDB){
			    	     for (int j=0; j<expenses.size(); j++){
			    		     Expense ex2 = expenses.get(j);
			    		     // A copy's usual is the template's code digit followed by its id
			    		     // padded to seven digits (see addNewUsualExpense); dropping the first
			    		     // digit and parsing leaves the id, e.g. "60000042" gives "0000042",
			    		     // i.e. 42. A copy of this template on the candidate date means that
			    		     // date was already generated.
			    		     if (ex2.getUsual() > Repo.MAXUSUALPERIOD && 
				    		     Integer.parseInt((""+ex2.getUsual()).substring(1)) == ex.getId() && 
				    		     ex2.getYear()==calendarNow.get(Calendar.YEAR) && 
				    		     ex2.getMonth()==calendarNow.get(Calendar.MONTH)+1 && 
				    		     ex2.getDay()==calendarNow.get(Calendar.DATE)) { 
				    		         found=true; 
				    		         break; 
				    		     }
			    	    }
			    	  }
			    	
			    	  // Each new copy also updates the account or card balances inside
			    	  // addNewUsualExpense.
			    	  if (!found){
			    		  numExpAdd += 1;
			    		  addNewUsualExpense(dbAdapter, ex, calendarNow, activity);  
			    	  }
			      }
			      
			      // Only the in-memory template date advances; nothing here writes it to the
			      // database.
			      ex.setYear(calendarNow.get(Calendar.YEAR));
			      ex.setMonth(calendarNow.get(Calendar.MONTH)+1);
			      ex.setDay(calendarNow.get(Calendar.DATE));
			      // Stops once the candidate is today or later; a candidate after today is still
			      // stored in ex but not created.
			      if (calendarNow.before(calendar)==false) jump=false;
			   }
			}
		}
		
		// The notification uses id 4 and is skipped when nothing was added.
		if (numExpAdd>0) {
			displayNotification(activity, 
					    numExpAdd + " " + activity.getString(R.string.AddExpensesUsual),
					                4);
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// return whether both are the same day, ignoring the time of day
	//
	//////////////////////////////////////////////////////////////////////
	public static boolean calendarEquals(Calendar c1, Calendar c2){
		return (c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR)  
   		     && c1.get(Calendar.MONTH)==c2.get(Calendar.MONTH)
   		     && c1.get(Calendar.DATE)==c2.get(Calendar.DATE)); 
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// Get the next day for the template type
	//
	//////////////////////////////////////////////////////////////////////
	public static Calendar getNextJump(int year, int month, int day, int jump){
		Calendar calendar = Calendar.getInstance();
		// month is one-based, hence month-1; hours and minutes keep the values of the moment of
		// the call.
		calendar.set(year, month-1, day);
		
		switch (jump) {
		   case 1: calendar.add(Calendar.DAY_OF_MONTH,1 ); break;
		   case 2: calendar.add(Calendar.DAY_OF_MONTH,1 ); break;
		   case 3: calendar.add(Calendar.DAY_OF_MONTH,1 ); break;
		   case 4: calendar.add(Calendar.DAY_OF_MONTH,7 ); break;
		   case 5: calendar.add(Calendar.DAY_OF_MONTH,14 ); break;
		   // Adding months clamps the day to the target month's length, e.g. day 31 plus one month
		   // into a 30-day month gives day 30, and later steps start from 30. Codes 1, 2 and 3 all
		   // step one day, the callers doing the weekday filtering; any other code leaves the date
		   // unchanged.
		   case 6: calendar.add(Calendar.MONTH,1 ); break;
		   case 7: calendar.add(Calendar.MONTH,2 ); break;
		   case 8: calendar.add(Calendar.MONTH,3 ); break;
		   case 9: calendar.add(Calendar.MONTH,6 ); break;
		   case 10: calendar.add(Calendar.YEAR,1 ); break;
		}
		
		return calendar;
	}
	
	//////////////////////////////////////////////////////////////////////
	//
	// add the new expense 
	//
	//////////////////////////////////////////////////////////////////////
	public static long addNewUsualExpense(TupacoDbAdapter dbAdapter, Expense ex, 
			Calendar calendarNow, Activity activity){
		
		long id = 0;
		int type;
		String tmp;
		type = ex.getUsual();
		// Builds the usual value stored on the copy: the template's recurrence code followed by
		// its id padded to seven digits. Example: code 6 and id 42 give "00000042", cut to
		// "0000042", so usual is 60000042.
		tmp = "000000"+ex.getId();
		Repo.refreshAccounts = true;	
		
		// Removes leading characters until seven remain; the six added zeros bring short ids up to
		// that width.
		while (tmp.length()>7){
			tmp = tmp.substring(1);
		}
		
	    String usual = "" + type + tmp;
	    // The copy takes the template's fields with the candidate date, and createExp's return
	    // value is what this method returns.
	    id = dbAdapter.createExp(
				 ex.getCash(), 
			     ex.getCategory(), 
			     ex.getDes(), 
			     (int) ex.getSource(), 
			     calendarNow.get(Calendar.DATE), 
			     calendarNow.get(Calendar.MONTH)+1,
			     calendarNow.get(Calendar.YEAR), 
			     ex.getType(), 
			     ex.getTypesrc(), 
			     Integer.parseInt(usual),
			     ex.getNote(),
			     ex.getPhoto(), 
			     ex.getLongitude(), 
			     ex.getLatitude(), 
			     1);
	    
	    BigDecimal accCash;
		int iscredit, account;
	    
	    // Update the accounts in case
	    if (ex.getTypesrc()==1){
	       // typesrc 1 means the source is an account: its row is read, lowered by an expense or
	       // raised otherwise, written back, and copied into each matching account entry in
	       // accList.
	       Cursor mCursor = dbAdapter.fetchAccount(ex.getSource());
           if (mCursor != null) {
        	  if (mCursor.moveToNext()) {
                 String bank = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_BANK);
                 String number = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_NUMBER);
                 int icon = mCursor.getInt(TupacoDbAdapter.DataQuery.ACC_ICON);
                 String bcash = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_CASH);
                 String min = mCursor.getString(TupacoDbAdapter.DataQuery.ACC_MIN);

                 accCash = new BigDecimal(bcash);
                 if (ex.getType() == 0) {
                        accCash = accCash.subtract(new BigDecimal(ex.getCash()));
                 } else {
                        accCash = accCash.add(new BigDecimal(ex.getCash()));
                 }
                 dbAdapter.updateAccount(ex.getSource(), bank, number, icon, accCash.toString(), min);
               
                 for (int i=0; i<Repo.accList.size(); i++){
                	    if (Repo.accList.get(i).used.equals("") && 
                	    	Repo.accList.get(i).id==ex.getSource()){ 
                	    	   Repo.accList.get(i).cash = accCash.toString(); 
                	    }
                 }
        	 } 
        	 mCursor.close();
           }
	    } else {
	    	// Update the cards first and then the Bank
	    	Cursor mCursor = dbAdapter.fetchCard(ex.getSource());
	    	if (mCursor != null) {
	        	if (mCursor.moveToNext()) {
	        		// For a card, CARD_ACC gives the linked bank account id and CARD_CRE the
	        		// credit flag.
	        		account = mCursor.getInt(TupacoDbAdapter.DataQuery.CARD_ACC);
	        		iscredit = mCursor.getInt(TupacoDbAdapter.DataQuery.CARD_CRE);
	        		
	        		// The card's used total changes only when the copy is dated in the current
	        		// month, and only in the first matching card entry of accList.
	        		if (isCurrentMonth(calendarNow.get(Calendar.MONTH)+1, calendarNow.get(Calendar.YEAR))) {
	        			for (int i=0; i<Repo.accList.size(); i++){
	                	    if (!Repo.accList.get(i).used.equals("") && 
	                	    		Repo.accList.get(i).id==ex.getSource()){
	                	           accCash = new BigDecimal(Repo.accList.get(i).used);
	               
	                               if (ex.getType() == 0) {
	                                   accCash = accCash.add(new BigDecimal(ex.getCash()));
	                               } else {
	                                   accCash = accCash.subtract(new BigDecimal(ex.getCash()));
	                               }
	                               Repo.accList.get(i).used = accCash.toString(); 
	                               break;
	                	    }
	        	        }
	        		}
	        		
	        		// A card with iscredit 0 also moves the amount on its linked bank account,
	        		// with the same signs as an account source.
	        		if (iscredit==0) {
	        		   Cursor mCursor2 = dbAdapter.fetchAccount(account);
	        		   if (mCursor2.moveToNext()) {
	        			       String bank = mCursor2.getString(TupacoDbAdapter.DataQuery.ACC_BANK);
	                           String number = mCursor2.getString(TupacoDbAdapter.DataQuery.ACC_NUMBER);
	                           int icon = mCursor2.getInt(TupacoDbAdapter.DataQuery.ACC_ICON);
	                           String bcash = mCursor2.getString(TupacoDbAdapter.DataQuery.ACC_CASH);
	                           String min = mCursor2.getString(TupacoDbAdapter.DataQuery.ACC_MIN);

	                           accCash = new BigDecimal(bcash);
	                           if (ex.getType() == 0) {
	                                  accCash = accCash.subtract(new BigDecimal(ex.getCash()));
	                           } else {
	                                  accCash = accCash.add(new BigDecimal(ex.getCash()));
	                           }
	                           dbAdapter.updateAccount(account, bank, number, icon, accCash.toString(), min);
			               
			                   for (int i=0; i<Repo.accList.size(); i++){
			                	    if (Repo.accList.get(i).used.equals("") && 
			                	    	Repo.accList.get(i).id==account){ 
			                	    	   Repo.accList.get(i).cash = accCash.toString(); 
			                	    }
	                       } 
	                   }
	                   mCursor2.close();
	        		}
	        	}
	        	mCursor.close();
	        }
	    }
	    
	    
	    return id;
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//
	// function to run an expense
	//
	//////////////////////////////////////////////////////////////////////
	public static void runExpenseUsual(Expense ex, TupacoDbAdapter dbAdapter, Activity activity){
		// today
		Calendar calendar = Calendar.getInstance();
		boolean jump=true;
		while (jump){
			// Same date stepping as processExpensesUsual, but with no search for existing copies
			// and no notification, so each due date not filtered out by codes 2 and 3 gets a new
			// copy.
			Calendar calendarNow = getNextJump(ex.getYear(), ex.getMonth(), ex.getDay(), ex.getUsual());
			if (calendarNow.before(calendar) || calendarEquals(calendar,calendarNow)){
				boolean found = false;
		    	if (ex.getUsual()==2){
		    		 int day = calendarNow.get(Calendar.DAY_OF_WEEK);		
		    		 // week-end
		    		 if (day == 7 || day == 1) found = true;
		    	}
		    	
		    	if (ex.getUsual()==3){
		    		 int day = calendarNow.get(Calendar.DAY_OF_WEEK);
		    		 // week-days		 
		    		 if (day ==2 || day ==3 || day ==4 || day ==5 || day ==6) found = true;
		    	}
		    	
		    	if (!found) addNewUsualExpense(dbAdapter, ex, calendarNow, activity);
			}
			
			ex.setYear(calendarNow.get(Calendar.YEAR));
			ex.setMonth(calendarNow.get(Calendar.MONTH)+1);
			ex.setDay(calendarNow.get(Calendar.DATE));
			
			// The loop ends after the first candidate that is today or later, and ex keeps that
			// date.
			if (calendarNow.before(calendar)==false) jump=false;
		}
	}
	
	  //////////////////////////////////////////////////////////////////////
	  //
	  // For reminder time
	  //
	  //////////////////////////////////////////////////////////////////////
	  public static boolean isFuture(int day, int month, int year){
      	   Calendar calendarNow = Calendar.getInstance();
      	   Calendar calendar = Calendar.getInstance();
      	   // Starts from now and replaces only the date fields, so the time of day matches now.
      	   calendar.set(Calendar.MONTH, month-1);
      	   calendar.set(Calendar.YEAR, year);
      	   calendar.set(Calendar.DAY_OF_MONTH, day);
      	   // Return is future this day?
           if (calendarNow.get(Calendar.MONTH)==calendar.get(Calendar.MONTH) &&
        	   calendarNow.get(Calendar.YEAR)==calendar.get(Calendar.YEAR) &&
        	   calendarNow.get(Calendar.DATE)==calendar.get(Calendar.DATE) ) {
        	   // Since both calendars carry almost the same time, today is reported as not in the
        	   // future explicitly; tomorrow gives true, today and yesterday false.
        	   return false;
           }
      	   return calendarNow.before(calendar);
	  } 
	
	  //////////////////////////////////////////////////////////////////////
	  //
	  // Check if the number is a category or an icon (could be a color)
	  //
	  //////////////////////////////////////////////////////////////////////
	  public static boolean isIconCategory(int num){
		  // A category value is either one of the drawable ids listed in mImageIds or, when it is
		  // none of them, a color value.
		  for (int i=0; i<mImageIds.length; i++){
			  if (num == mImageIds[i]) return true;
		  }
		  return false;
	  }
	  
	  //////////////////////////////////////////////////////////////////////
	  //
	  // paintCategory
	  //
	  //////////////////////////////////////////////////////////////////////
	  public static void paintCategory(ImageView icon, int num){
		  // A drawable id shows that image on a transparent background (color 0).
		  for (int i=0; i<mImageIds.length; i++){
			  if (num == mImageIds[i]) {
	              icon.setImageResource(num);
				  icon.setBackgroundColor(0);
				  return;
			  }
		  }
		  // Any other number is painted as the background color, and image resource 0 clears the
		  // image.
		  icon.setBackgroundColor(num);
		  icon.setImageResource(0);
	  }
	  
	  //////////////////////////////////////////////////////////////////////
	  //
	  // getVersionName
	  //
	  //////////////////////////////////////////////////////////////////////
	  public static String getVersionName(Activity activity){
		  PackageManager pm = activity.getPackageManager(); 
          PackageInfo info = new PackageInfo();
          try {
              // If the package is not found, the exception is ignored and the fresh PackageInfo's
              // versionName, which is null, is returned.
              info = pm.getPackageInfo(Repo.NameTupaco, 0);
          } catch (PackageManager.NameNotFoundException e) {
          }
         
          return info.versionName;
	  }
	  
	  //////////////////////////////////////////////////////////////////////
	  //
	  // checkIfIsBelowMinimum
	  //
	  //////////////////////////////////////////////////////////////////////
	  public static void checkIfIsBelowMinimum(String min, String cash, String name, Activity activity){
		  BigDecimal mind = new BigDecimal(min);
          // Warns when min is strictly greater than cash, and only when Repo.TUPACOPLUS is set;
          // both strings must be in dot-decimal form, or BigDecimal throws NumberFormatException.
          if (mind.compareTo(new BigDecimal(cash)) == 1 && Repo.TUPACOPLUS){
   	 	      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	      	  builder.setMessage(name + "\n" + activity.getString(R.string.ErrorMax2))
	   		       .setCancelable(false)
	   		       .setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
		   		        public void onClick(DialogInterface dialog, int id) {
		   		        }
	   		  });
	   	      AlertDialog alert = builder.create();
	   	      alert.show();
           }
	  }

}
