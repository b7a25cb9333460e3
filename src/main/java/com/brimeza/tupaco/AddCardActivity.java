/*
 * Collects a card's name, number, icon, credit limit, payment day, period and linked account, and
 * returns them to the calling activity as result extras. onCreate builds the spinners and buttons
 * first; putEditData then fills the form when the launching intent carries extras, which switches
 * the screen into edit mode. Spinner listeners record selections in fields (accountSelected,
 * posDayPay, posDayPer, intIconCard). The OK handler reads these fields back and checks the
 * visible text before it builds the result bundle. The Credit/Debit button's own label holds the
 * card type, and the other handlers read it back.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.ShowDialogs;

public class AddCardActivity extends Activity {
	/**
	 * Card type labels from R.array.CardsPromptList; the cards spinner position indexes both this
	 * array and iconCardList, so the two must line up in order and length.
	 */
	String []CardsPromptList;
	
    /**
     * Currency symbol and decimal setting, used every time an amount is formatted for display or
     * cleaned for storage.
     */
    String cur, dec;

	/**
	 * Set only in edit mode, so that CardsItemSelectedListener skips one selection callback and
	 * keeps the stored name and icon; that callback clears it again.
	 */
	boolean edit = false;
	
	/**
	 * Database id of the card being edited; it is returned only on the edit path.
	 */
	long id;
	/**
	 * Spinner positions and the chosen icon resource id, written by the listeners and read by the
	 * OK handler.
	 */
	int accountSelected, intIconCard, posDayPay, posDayPer;
	/**
	 * Passed through untouched: the edit extras overwrite it, and OK returns it as it is.
	 */
	String used = "0";
	
	/**
	 * Names of the selectable accounts, in the same order as the account spinner, and their count
	 * as worked out in setUpListItem.
	 */
	String[] accounts;
	int accSize = 0;
	
	/**
	 * Icon resources in the same order as the card type spinner entries; putEditData searches it
	 * to turn a stored icon id back into a spinner position.
	 */
	static final int[] iconCardList = new int []{
		R.drawable.card_another, R.drawable.card_american_express, R.drawable.card_visa_electron,
		R.drawable.zz_card_diners, R.drawable.zz_card_paypal, R.drawable.card_mastercard,R.drawable.card_visa};

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.add_card);

		cur = CodeUtils.setUpCurrency(this);
		dec = CodeUtils.setUpDecimal(this);
		
		setUpListItem();
		setUpButtons();
		
		putEditData();

	}
	
	private void hideKeyboard(View v){
		// A null view is ignored, since it has no window token to pass.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(null!=v)
        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	private void putEditData(){
		// Any extras at all mark an edit; a new card is started with no extras.
		if(getIntent().getExtras()!=null){
			
			setTitle(getString(R.string.EditAccountMenu3));
			edit = true;

			Bundle b = getIntent().getExtras();
			TextView txtCardName = (TextView) findViewById(R.id.txtCardName);
			TextView txtCardNumber = (TextView) findViewById(R.id.txtCardNumber);
			TextView txtLimit = (TextView) findViewById(R.id.txtLimit);
			TextView txtMax = (TextView) findViewById(R.id.txtMax);
			ImageView iconCard = (ImageView) findViewById(R.id.iconCard);
			Spinner list = (Spinner) findViewById(R.id.spinnerCards);
			Spinner lispay = (Spinner) findViewById(R.id.spinnerDayPay);
			Spinner lisper = (Spinner) findViewById(R.id.spinnerPeriod);
			
			txtCardName.setText(b.getString("card"));
			txtCardNumber.setText(b.getString("cardNumber"));
			// Amounts come in as stored strings and are formatted with the currency and decimal
			// setting for display.
			txtLimit.setText(CodeUtils.formatCashView(dec,cur, b.getString("limit")));
			// A maximum equal to the limit is the fallback that OK stored, so it is left at the
			// formatted zero and follows the limit again.
			if(!b.getString("max").equals(b.getString("limit")))
				txtMax.setText(CodeUtils.formatCashView(dec,cur,b.getString("max")));

			intIconCard = b.getInt("icon");
			iconCard.setImageResource(intIconCard);
			
			id = b.getLong("id");
			
			// Day and period extras are spinner positions, not day numbers; they are the same
			// posDayPay and posDayPer that OK returns.
			lispay.setSelection(b.getInt("daypay"));
			lisper.setSelection(b.getInt("dayper"));
			used = b.getString("used");
			
			// Finds the spinner position of the stored icon; if the icon is not in the list, the
			// spinner keeps its default position.
			for(int i = 0; i < iconCardList.length; i++){
				if(intIconCard == iconCardList[i]){
					list.setSelection(i);
					break;
				}
			}
			
			Spinner lisacc = (Spinner) findViewById(R.id.spinnerAcc);
			// Matches the account by id among accounts whose used is empty, then finds its spinner
			// position by name, because accounts holds names only. If there is no match, the
			// default selection stays.
			for(int i=0; i<Repo.accList.size();i++){
				if((Repo.accList.get(i).id == b.getLong("account")) && (Repo.accList.get(i).used.equals(""))){
					for(int j=0; j<accSize;j++){
						if(Repo.accList.get(i).name.equals(accounts[j])){
							lisacc.setSelection(j);
							break;
						}
					}
					break;
				}
			}
			
			// A stored 0 means debit, so the button is relabelled and the credit-only fields are
			// hidden, as the toggle handler does.
			if(b.getInt("iscredit")==0){
				TextView lblLimit = (TextView) findViewById(R.id.lblLimit);
				TextView lblMax = (TextView) findViewById(R.id.lblMax);
				TextView lblDayPay = (TextView) findViewById(R.id.lblDayPay);
				TextView lblPeriod = (TextView) findViewById(R.id.lblPeriod);
				Button butCredit = (Button) findViewById(R.id.btCredit);
				
				butCredit.setText(getString(R.string.Debit));
				butCredit.setTextColor(Color.BLUE);
				txtLimit.setVisibility(View.GONE);
				txtMax.setVisibility(View.GONE);
				lispay.setVisibility(View.GONE);
				lisper.setVisibility(View.GONE);
				lblLimit.setVisibility(View.GONE);
				lblMax.setVisibility(View.GONE);
				lblDayPay.setVisibility(View.GONE);
				lblPeriod.setVisibility(View.GONE);
			}
		}
		else{
			setTitle(getString(R.string.AddAccountMenu));
		}
	}
	
	private void setUpListItem(){
		
	//*** TIPOS DE TARJETA
		CardsPromptList = getResources().getStringArray(R.array.CardsPromptList);
		  
	    Spinner s = (Spinner) findViewById(R.id.spinnerCards);
        // Both the spinner and CardsPromptList load the same array resource, so a spinner position
        // indexes CardsPromptList directly.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        		this, R.array.CardsPromptList, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    s.setAdapter(adapter);
	    	
	    s.setOnItemSelectedListener(new CardsItemSelectedListener());

	//*** DIA DE PAGO
		Spinner dayP = (Spinner) findViewById(R.id.spinnerDayPay);
        // The payment day and period spinners share R.array.DayList; only their positions are
        // kept.
        ArrayAdapter<CharSequence> adapterDayp = ArrayAdapter.createFromResource(
        		this, R.array.DayList, android.R.layout.simple_spinner_item);
        adapterDayp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dayP.setAdapter(adapterDayp);
        
        dayP.setOnItemSelectedListener(new DayPItemSelectedListener()); 
        
	//*** PERIODO
    	Spinner period = (Spinner) findViewById(R.id.spinnerPeriod);
        ArrayAdapter<CharSequence> adapterPeriod = ArrayAdapter.createFromResource(
        		this, R.array.DayList, android.R.layout.simple_spinner_item);
        adapterPeriod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        period.setAdapter(adapterPeriod);
        
        period.setOnItemSelectedListener(new PeriodItemSelectedListener());
        
    //*** CUENTA
		for(int i=0; i<Repo.accList.size();i++)
			if((Repo.accList.get(i).used.equals("")) && (!Repo.accList.get(i).number.equals(Repo.MAGICDEFAULTCASH)))
				accSize++;
		
		accounts = new String[accSize];
		int j = 0;
		for(int i=0; i<Repo.accList.size();i++)
			if((Repo.accList.get(i).used.equals("")) && (!Repo.accList.get(i).number.equals(Repo.MAGICDEFAULTCASH))){
					accounts[j] = Repo.accList.get(i).name;
					j++;
			}
        Spinner spinAcc = (Spinner) findViewById(R.id.spinnerAcc);
		ArrayAdapter<String> accSpinSource = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, accounts);
		accSpinSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinAcc.setAdapter(accSpinSource);
		spinAcc.setOnItemSelectedListener(new AccItemSelectedListener());
	}

	
	private void setUpButtons(){
		Button butOK = (Button) findViewById(R.id.btCardOk);
		Button butCancel = (Button) findViewById(R.id.btCardCancel);
		final Button butCredit = (Button) findViewById(R.id.btCredit);
		
		butOK.setOnClickListener(new View.OnClickListener() {
			// Checks run in order: name, number, then a zero limit, which is refused only for
			// credit cards.
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bun = new Bundle();
				TextView txCardName = (TextView) findViewById(R.id.txtCardName);
				final Button txtCardNumber = (Button) findViewById(R.id.txtCardNumber);
				final Button txtLimit = (Button) findViewById(R.id.txtLimit);
				final Button txtMax = (Button) findViewById(R.id.txtMax);
				
				if(txCardName.getText().toString().equals(""))
					Toast.makeText(AddCardActivity.this, getString(R.string.CardNameEmpty), Toast.LENGTH_LONG).show();
				else if(txtCardNumber.getText().toString().equals(""))
					Toast.makeText(AddCardActivity.this, getString(R.string.CardNumberEmpty), Toast.LENGTH_LONG).show();
				else if(
						txtLimit.getText().toString().equals(CodeUtils.formatCashView(dec,cur, "0"))
						&& butCredit.getText().equals(getString(R.string.Credit)))
					Toast.makeText(AddCardActivity.this, getString(R.string.LimitEmpty), Toast.LENGTH_LONG).show();
				else{
					//PASAMOS TODAS LAS INFORMACIONES A BUNDLE Y A INTENT (devolvemos los datos)
					
					if(butCredit.getText().equals(getString(R.string.Debit)))
						txtLimit.setText("-1");
					
					bun.putString("card", txCardName.getText().toString());
					bun.putInt("icon", intIconCard);
					bun.putString("cardNumber", txtCardNumber.getText().toString());
					bun.putString("limit", CodeUtils.cleanCashDb(txtLimit.getText().toString(),dec));
					bun.putInt("daypay", posDayPay);
					bun.putInt("dayper", posDayPer);
					bun.putString("used", used);
					
					// Both amounts are cleaned before parsing, so the formatted text must clean to
					// a whole-number string; otherwise parseLong throws.
					long max = Long.parseLong(CodeUtils.cleanCashDb(txtMax.getText().toString(),dec));
					long limit = Long.parseLong(CodeUtils.cleanCashDb(txtLimit.getText().toString(),dec));
					// The maximum may not exceed the limit. A maximum still at the formatted zero
					// stores the limit instead; for example, limit 500 and max unset gives max
					// 500.
					if(max <= limit){
						if(txtMax.getText().toString().equals(CodeUtils.formatCashView(dec,cur, "0")))
							bun.putString("max", CodeUtils.cleanCashDb(txtLimit.getText().toString(),dec));
						else	
							bun.putString("max", CodeUtils.cleanCashDb(txtMax.getText().toString(),dec));
							
						// The chosen name is looked up in the full account list, and the first
						// account with that name supplies the id. If no name matches, the key is
						// left out.
						for(int i=0; i<Repo.accList.size();i++)
							if(Repo.accList.get(i).name.equals(accounts[accountSelected])){
								bun.putLong("account", Repo.accList.get(i).id);
								break;
							}
						// The button label is the only record of the card type.
						if(butCredit.getText().equals(getString(R.string.Credit))){
							bun.putInt("iscredit", 1);
						}
						else{ // DEBIT
							bun.putInt("iscredit", 0);
						}

						// The same extras test as in putEditData marks an edit. Edits return
						// RESULT_FIRST_USER, new cards return RESULT_OK, so the caller can tell them
						// apart from each other and from RESULT_CANCELED.
						if(getIntent().getExtras() != null){//EDITAR
							bun.putLong("id", id);
							intent.putExtras(bun);
							setResult(RESULT_FIRST_USER,intent);
						}
						else{//NUEVO REGISTRO
							intent.putExtras(bun);
							setResult(RESULT_OK,intent);
						}
						AddCardActivity.this.finish();
					}
					else
						Toast.makeText(AddCardActivity.this, getString(R.string.ErrorMin), Toast.LENGTH_LONG).show();
					
				}
			}
		});

		// Cancel returns no data.
		butCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				AddCardActivity.this.finish();
			}
		});
	
	//TOGGLE CREDIT AND DEBIT
		butCredit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView txtLimit = (TextView) findViewById(R.id.txtLimit);
				TextView txtMax = (TextView) findViewById(R.id.txtMax);
				Spinner lispay = (Spinner) findViewById(R.id.spinnerDayPay);
				Spinner lisper = (Spinner) findViewById(R.id.spinnerPeriod);
				TextView lblLimit = (TextView) findViewById(R.id.lblLimit);
				TextView lblMax = (TextView) findViewById(R.id.lblMax);
				TextView lblDayPay = (TextView) findViewById(R.id.lblDayPay);
				TextView lblPeriod = (TextView) findViewById(R.id.lblPeriod);
				
				// The current label decides the direction: Credit switches to Debit and hides the
				// limit, max and day fields; otherwise all of them are shown again.
				if(butCredit.getText().equals(getString(R.string.Credit))){
					butCredit.setText(getString(R.string.Debit));
					butCredit.setTextColor(Color.BLUE);
					txtLimit.setVisibility(View.GONE);
					txtMax.setVisibility(View.GONE);
					lispay.setVisibility(View.GONE);
					lisper.setVisibility(View.GONE);
					lblLimit.setVisibility(View.GONE);
					lblMax.setVisibility(View.GONE);
					lblDayPay.setVisibility(View.GONE);
					lblPeriod.setVisibility(View.GONE);
				}else{
					butCredit.setText(getString(R.string.Credit));
					butCredit.setTextColor(Color.BLACK);
					txtLimit.setVisibility(View.VISIBLE);
					txtMax.setVisibility(View.VISIBLE);
					lispay.setVisibility(View.VISIBLE);
					lisper.setVisibility(View.VISIBLE);
					lblLimit.setVisibility(View.VISIBLE);
					lblMax.setVisibility(View.VISIBLE);
					lblDayPay.setVisibility(View.VISIBLE);
					lblPeriod.setVisibility(View.VISIBLE);
				}
			}
		});
		
	//CARD NUMBER

		final Button cardNumber = (Button) findViewById(R.id.txtCardNumber);
		cardNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Card number entry goes through the app's numeric keyboard dialog, which writes
				// into the button.
				ShowDialogs keyboard = new ShowDialogs(AddCardActivity.this);
				keyboard.showNumericKeyboard(cardNumber, false, 4,false);
			}
		});
	// CARD NAME
			TextView cardName = (TextView) findViewById(R.id.txtCardName);
			cardName.setOnKeyListener(new OnKeyListener() {
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
			        // Enter closes the soft keyboard and is consumed, so no newline reaches the
			        // name field.
			        if (keyCode == KeyEvent.KEYCODE_ENTER) {
			        	hideKeyboard(v);
			            return true;
			        }
			        return false;
			    }
			});
	// LIMITE
		final Button limit = (Button) findViewById(R.id.txtLimit);
		// The formatted zero set here is the "empty" value that the OK checks compare against.
		limit.setText(CodeUtils.formatCashView(dec,cur, "0"));
		limit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowDialogs keyboard = new ShowDialogs(AddCardActivity.this);
				keyboard.showNumericKeyboard(limit, false, 14, true);
			}
		});
	// MAXIMO
		Button max = (Button) findViewById(R.id.txtMax);
		max.setText(CodeUtils.formatCashView(dec,cur,"0"));	
		// The maximum can't be edited on this screen; a click only shows a message, so max keeps
		// its formatted zero or the value from the edit extras.
		max.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(AddCardActivity.this, 
						getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	private class CardsItemSelectedListener implements OnItemSelectedListener{
    	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
    		// Outside edit mode, picking a type overwrites the name with the type's label and sets
    		// the matching icon.
    		if(!edit){
    			hideKeyboard(view);
    			TextView txtCardName = (TextView) findViewById(R.id.txtCardName);
    			txtCardName.setText(CardsPromptList[pos]);
    			
    			ImageView iconCard = (ImageView) findViewById(R.id.iconCard);
    			iconCard.setImageResource(iconCardList[pos]);
    			intIconCard = iconCardList[pos];
    		}else
    			edit = false;
    	}
    	/**
    	 * With nothing selected, the name field is cleared but the icon is kept.
    	 */
    	public void onNothingSelected(AdapterView parent) {
            TextView txtCardName = (TextView) findViewById(R.id.txtCardName);
            txtCardName.setText("");
        }
    }

	private class AccItemSelectedListener implements OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			// LO GUARDAMOS EN UN VARIABLE NEUTRAL
			hideKeyboard(view);
			// Stored as an index into accounts, which OK uses to find the account id.
			accountSelected = pos;
		}
		public void onNothingSelected(AdapterView parent) {}
	}
	private class PeriodItemSelectedListener implements OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			// The position is saved first. Without TUPACOPLUS, any position above 0 is pushed back
			// to 0, and that selection change calls this listener again with pos 0, which resets
			// the field.
			posDayPer = pos;
			hideKeyboard(view);
			if(!Repo.TUPACOPLUS)
				if(pos>0){
					Spinner dayP = (Spinner) findViewById(R.id.spinnerPeriod);
			        dayP.setSelection(0);

					Toast.makeText(AddCardActivity.this, 
							getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
				}
		}

		public void onNothingSelected(AdapterView parent) {}
	}
    private class DayPItemSelectedListener implements OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			// Same rule as the period listener: without TUPACOPLUS, only position 0 can stay
			// selected.
			posDayPay = pos;
			hideKeyboard(view);
			if(!Repo.TUPACOPLUS)
				if(pos>0){
					Spinner dayP = (Spinner) findViewById(R.id.spinnerDayPay);
			        dayP.setSelection(0);

					Toast.makeText(AddCardActivity.this, 
							getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
				}
			
		}
		public void onNothingSelected(AdapterView parent) {}
	}
}
