/*
 * Lets the user create a term deposit paid from one of their accounts, and preview its value at
 * maturity. setUpListItem fills the account spinner from Repo.accList and keeps posAcc to map each
 * spinner position back to its list index. Simulate validates the fields and runs calculateRate,
 * which computes simple interest less taxes. OK also needs a name and enough balance; saveData
 * then stores the deposit, stores an expense that carries the deposit id, and lowers the account
 * balance. The chosen date sits in mYear, mMonth and mDay, with the month kept 1-based.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.utils.Accounts;
import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.ShowDialogs;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Calendar;

public class AddAssetDepositActivity extends Activity {
	
	String[] accounts;
	/**
	 * accSize counts the eligible accounts and sizes both arrays; posAcc[k] is the Repo.accList
	 * index of spinner entry k.
	 */
	int accSize=0,posAcc[];
	private String cur, dec;
	/**
	 * mMonth holds 1 to 12, unlike Calendar and DatePicker, which use 0 to 11.
	 */
	private int mYear, mMonth, mDay;
	static final int DATE_DIALOG_ID = 0;
	private TupacoDbAdapter dbAdapter = null;
	/**
	 * This is a spinner position, not a list index; every read of the account goes through
	 * posAcc[accSelected].
	 */
	int accSelected=0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_asset_deposit);
        //Open database
	    dbAdapter=TupacoDbAdapter.getInstance();
        setUpListItem();
        setUpButtons();
	}
	
	private void setUpListItem(){
		//Fill spinner for periods
		Spinner spinTime = (Spinner) findViewById(R.id.spinnerTime);
		ArrayAdapter<CharSequence> adapSpinTime = ArrayAdapter.createFromResource(
		        this, R.array.RateTimePrompt, android.R.layout.simple_spinner_item);
		adapSpinTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinTime.setAdapter(adapSpinTime);
		spinTime.setOnItemSelectedListener(new timeSelectedListener());
		
		//Fill spinner for accounts (unused accounts, excluding the default cash one)
		int i;
		// Two passes: the first counts matches so the arrays get their exact size, the second
		// fills them. An account qualifies when its used field is empty and its number is not the
		// default cash one. Example: with four accounts where index 1 is used and index 2 is
		// default cash, accounts gets two names and posAcc becomes {0, 3}.
		for(i=0; i<Repo.accList.size(); i++){
			if((Repo.accList.get(i).used.equals("")) &&
					!(Repo.accList.get(i).number.equals(Repo.MAGICDEFAULTCASH))){
				accSize++;
			}
		}
		accounts = new String[accSize];
		posAcc = new int[accSize];
		int j=0;
		for(i=0; i<Repo.accList.size(); i++){
			if((Repo.accList.get(i).used.equals("")) &&
					!(Repo.accList.get(i).number.equals(Repo.MAGICDEFAULTCASH))){
				accounts[j]=Repo.accList.get(i).name;
				posAcc[j]=i;
				j++;
			}
		}
		Spinner spinAcc = (Spinner) findViewById(R.id.spinnerAcc);
		ArrayAdapter<String> accSpinSource = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, accounts); 
		accSpinSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinAcc.setAdapter(accSpinSource); 
		spinAcc.setOnItemSelectedListener(new AccItemSelectedListener());
	}
	
	private class AccItemSelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
			hideKeyboard(view);
			// Stores only the position; enoughCash, saveExpense and saveDeposit turn it into a
			// list index.
			accSelected=pos;
		}
		
		public void onNothingSelected(AdapterView parent){
		
		}
	}
	
	private class timeSelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
			hideKeyboard(view);
		}
		
		public void onNothingSelected(AdapterView parent){
		
		}
	}
	
    private void hideKeyboard(View v) {
    	InputMethodManager imm = (InputMethodManager)getSystemService(
    			INPUT_METHOD_SERVICE);
    	// Skips the call when no view was passed, since there is then no window token to use.
    	if(v!=null){
    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    	}
    }
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		    new DatePickerDialog.OnDateSetListener() {

		        public void onDateSet(DatePicker view, int year, 
		                              int monthOfYear, int dayOfMonth) {
		            mYear = year;
		            // DatePicker reports a 0-based month, so one is added to keep the stored and
		            // shown date 1-based.
		            mMonth = monthOfYear+1;
		            mDay = dayOfMonth;
		            Button DateExp = (Button) findViewById(R.id.btDateExp);
		            DateExp.setText(new StringBuilder().append(mDay).append("/")
		                    .append(mMonth).append("/").append(mYear));
		        }
		    };
    
    protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case DATE_DIALOG_ID:
	        // Subtracts one to turn the stored month back into the picker's 0-based form. With the
	        // legacy showDialog API this runs only the first time, and later calls reuse the same
	        // dialog.
	        dialog = new DatePickerDialog(this,
	                    mDateSetListener,
	                    mYear, mMonth-1, mDay);
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}

	
	private void setUpButtons(){
		cur=CodeUtils.setUpCurrency(this);
        dec=CodeUtils.setUpDecimal(this);
		Button btDepositOk = (Button) findViewById(R.id.btDepositOk);
		Button btSimulate = (Button) findViewById(R.id.btSimulate);
		Button btDepositCancel = (Button) findViewById(R.id.btDepositCancel);
		btDepositOk.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Validation comes first, so enoughCash never sees an empty amount. saveData
		    	// always closes the screen, even when nothing is saved.
		    	if(checkData(true)){
		    		if(!enoughCash()){
		    			Toast.makeText(AddAssetDepositActivity.this,
		    					getString(R.string.NoEnoughCash), Toast.LENGTH_LONG).show();
		    		}else{
		    			saveData();
		    		}
		    	}
		    }
		});
		btSimulate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		    	// Passes false so a preview works before a name is typed.
		    	if(checkData(false)){
		    		calculateRate();
		    	}
			}
		});
		btDepositCancel.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	setResult(RESULT_CANCELED);
	        	finish();
		    }
		});
		//Date
	    final Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH)+1;
	    mDay = c.get(Calendar.DAY_OF_MONTH);
        Button DateExp = (Button) findViewById(R.id.btDateExp);
        DateExp.setText(new StringBuilder().append(mDay).append("/")
	            .append(mMonth).append("/").append(mYear));
        DateExp.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		    	showDialog(DATE_DIALOG_ID);
		    }
        });
		EditText txtName = (EditText)findViewById(R.id.txtName);
		txtName.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideKeyboard(v);
					return true;
				}
				return false;
			}
		});
		final Button txtCash = (Button)findViewById(R.id.txtCash);
		// checkData spots an unset amount by comparing against this same formatted zero, so both
		// places must format zero the same way.
		txtCash.setText(CodeUtils.formatCashView(dec, cur, "0"));
		txtCash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ShowDialogs keyboard = new ShowDialogs(AddAssetDepositActivity.this);
				keyboard.showNumericKeyboard(txtCash, true, 14, true);
			}
		});
		final Button txtRate = (Button)findViewById(R.id.txtRate);
		txtRate.setText("0");
		txtRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ShowDialogs keyboard = new ShowDialogs(AddAssetDepositActivity.this);
				keyboard.showNumericKeyboard(txtRate, true, 5, false);
			}
		});
		final Button txtTime = (Button)findViewById(R.id.txtTime);
		txtTime.setText("0");
		txtTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ShowDialogs keyboard = new ShowDialogs(AddAssetDepositActivity.this);
				keyboard.showNumericKeyboard(txtTime, false, 2, false);
			}
		});
		// Unlike the other fields, taxes gets no starting text; calculateRate treats empty text as
		// no tax.
		final Button txtTaxes = (Button)findViewById(R.id.txtTaxes);
		txtTaxes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ShowDialogs keyboard = new ShowDialogs(AddAssetDepositActivity.this);
				keyboard.showNumericKeyboard(txtTaxes, true, 5, false);
			}
		});
	}
	
	private void calculateRate(){
		// Each step is rounded to 4 significant digits, so the preview is approximate: 12345 ×
		// 0.05 gives 617.3, not 617.25.
		MathContext mtContext = new MathContext(4);
		TextView txtCash = (TextView)findViewById(R.id.txtCash);
    	TextView txtRate = (TextView)findViewById(R.id.txtRate);
    	TextView txtTime = (TextView)findViewById(R.id.txtTime);
    	TextView txtTaxes = (TextView)findViewById(R.id.txtTaxes);
		BigDecimal cash = new BigDecimal(CodeUtils.cleanCashDb(txtCash.getText().toString(), dec));
		BigDecimal rate = 
				new BigDecimal(CodeUtils.cleanCashDb(txtRate.getText().toString(), dec));
		BigDecimal time = new BigDecimal(txtTime.getText().toString());
		rate = rate.divide(new BigDecimal(100), mtContext);
		Spinner spinnerTime = (Spinner)findViewById(R.id.spinnerTime);
		// Position 0 means months. A month counts as 30 days and a year as 365, and interest is
		// cash × rate/100 / 365 × days. Example: 1000 at 3% for 6 months gives 0.03, then 180
		// days, then 1000 × 0.03 = 30, then 30/365 = 0.08219, then × 180 = 14.79.
		if(spinnerTime.getSelectedItemPosition()==0){//MONTHS
			time = time.multiply(new BigDecimal(30), mtContext);
		}else{//YEARS
			time = time.multiply(new BigDecimal(365), mtContext);
		}
		cash = cash.multiply(rate, mtContext);
		cash = cash.divide(new BigDecimal(365), mtContext).multiply(time, mtContext);
		// Scales the interest by (1 − taxes/100): with taxes of 20, the factor is (0.2 − 1) × −1 =
		// 0.8, so 14.79 becomes 11.83.
		if(!txtTaxes.getText().toString().equals("")){
			BigDecimal test = new BigDecimal(CodeUtils.cleanCashDb(txtTaxes.getText().toString(), dec));
			test = test.divide(new BigDecimal(100), mtContext);
			test = test.subtract(new BigDecimal(1), mtContext);
			test = test.multiply(new BigDecimal(-1), mtContext);
			cash = cash.multiply(test, mtContext);
		}
		// The amount is read again because cash now holds only the interest. This add has no
		// MathContext, so the principal is not rounded: 1000 + 11.83 = 1011.83.
		cash = cash.add(new BigDecimal(CodeUtils.cleanCashDb(txtCash.getText().toString(), dec)));
		TextView txtCashEnd = (TextView)findViewById(R.id.txtCashEnd);
		txtCashEnd.setText(CodeUtils.formatCashView(dec, cur, cash.toString()));
	}
	
	/**
	 * When type is true (the save path), a name is also required; the amount, rate and time checks
	 * always run.
	 */
	private boolean checkData(boolean type){
		if(type){
			TextView txtName = (TextView)findViewById(R.id.txtName);
			if(txtName.getText().toString().equals("")){
				Toast.makeText(this, getString(R.string.DepositNameEmpty),
						Toast.LENGTH_LONG).show();
				return false;
			}
		}
		//Check empty early-values
		Button txtCash = (Button)findViewById(R.id.txtCash);
		if(txtCash.getText().toString().equals
				(CodeUtils.formatCashView(dec, cur, "0"))){
			Toast.makeText(this, getString(R.string.CashEmpty),
					Toast.LENGTH_LONG).show();
			return false;
		}
		Button txtRate = (Button)findViewById(R.id.txtRate);
		if(txtRate.getText().toString().equals("0")){
			Toast.makeText(this, getString(R.string.InterestRateEmpty),
					Toast.LENGTH_LONG).show();
			return false;
		}
		Button txtTime = (Button)findViewById(R.id.txtTime);
		if(txtTime.getText().toString().equals("0")){
			Toast.makeText(this, getString(R.string.TimeEmpty),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	private boolean enoughCash(){
		BigDecimal accountCash = new BigDecimal(Repo.accList.get(posAcc[accSelected]).cash);
		TextView txtCash = (TextView)findViewById(R.id.txtCash);
		BigDecimal depositCash = 
				new BigDecimal(CodeUtils.cleanCashDb(txtCash.getText().toString(), dec));
		// compareTo returns −1, 0 or 1, so this accepts a balance at least equal to the deposit. A
		// balance of 500 allows a deposit of exactly 500.
		if((accountCash.compareTo(depositCash)==1) || 
				(accountCash.compareTo(depositCash)==0)){//GREATER THAN OR EQUAL
			return true;
		}else{
			return false;
		}
		
	}

	private void saveData(){
		// Without the flag nothing is written, and the screen still closes with no result set.
		if(!Repo.TUPACOPLUS){
			Toast.makeText(this, getString(R.string.OnlyTupacoPlus),
					Toast.LENGTH_LONG).show();
		}else{
			// saveDeposit runs first because the expense stores the new deposit's id as a string.
			// The refresh flag is set after both writes.
			saveExpense(saveDeposit());
			Repo.refreshAccounts = true;
		}
		finish();
	}
	
	private void saveExpense(long id){
		TextView txtCash = (TextView)findViewById(R.id.txtCash);
		String cash = CodeUtils.cleanCashDb(txtCash.getText().toString(), dec);
		long src = Repo.accList.get(posAcc[accSelected]).id;
		TextView txtName = (TextView)findViewById(R.id.txtName);
		// The expense is booked against the source account on the chosen date, labelled with the
		// Deposit string plus the deposit name.
		String name = txtName.getText().toString();
		//Save the expense
		dbAdapter.createExp(cash, 2, getString(R.string.Deposit) + " " + name, 
				(int)src, mDay, mMonth, mYear, 0, 1, 
				0, id + "", "", "", "", 2);
		//Substract cash from account
		Accounts acc = Repo.accList.get(posAcc[accSelected]);
		// The new balance is the in-memory balance minus the amount, and it is written back with
		// the account's other fields unchanged. The Repo list itself is not changed here.
		BigDecimal accCash = new BigDecimal(acc.cash);
		accCash = accCash.subtract(new BigDecimal(cash));
		dbAdapter.updateAccount(acc.id, acc.name, acc.number,
				acc.icon, accCash.toString(), acc.min, posAcc[accSelected]);
	}
	
	/**
	 * Returns the row id from createDeposit; saveData passes it to saveExpense to link the two
	 * records.
	 */
	private long saveDeposit(){
		TextView txtName = (TextView)findViewById(R.id.txtName);
		String name = txtName.getText().toString();
		TextView txtCash = (TextView)findViewById(R.id.txtCash);
		String cash = CodeUtils.cleanCashDb(txtCash.getText().toString(), dec);
		long acc = Repo.accList.get(posAcc[accSelected]).id;
		TextView txtRate = (TextView)findViewById(R.id.txtRate);
		String rate = CodeUtils.cleanCashDb(txtRate.getText().toString(), dec);
		TextView txtTime = (TextView)findViewById(R.id.txtTime);
		String time = txtTime.getText().toString();
		Spinner spinnerTime = (Spinner)findViewById(R.id.spinnerTime);
		int isMonth;
		// isMonth is 1 for spinner position 0, the same case calculateRate treats as months.
		if(spinnerTime.getSelectedItemPosition()==0){
			isMonth=1;
		}else{
			isMonth=0;
		}
		TextView txtTaxes = (TextView)findViewById(R.id.txtTaxes);
		// Taxes are stored from the cleaned text even when the field was left empty.
		String taxes = CodeUtils.cleanCashDb(txtTaxes.getText().toString(), dec);
		CheckBox checkAlert = (CheckBox)findViewById(R.id.checkAlert);
		int alert;
		// The checkbox is saved as 1 or 0.
		if(checkAlert.isChecked()){
			alert = 1;
		}else{
			alert = 0;
		}
		//Store deposit
		return dbAdapter.createDeposit(name, cash, acc, rate, Integer.parseInt(time), 
				isMonth, mDay, mMonth, mYear, taxes, alert);
	}
	
	

}
