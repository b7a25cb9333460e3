/*
 * Screen for adding or editing a bank account. Picking a bank in the spinner sets the bank name
 * and icon. The account number and cash are entered through a numeric keypad dialog, and OK
 * validates the fields and returns them in a result Intent. onCreate reads the currency and
 * decimal settings first, then wires the spinner and the buttons, which put formatted zero into
 * cash and min. Last, putEditData overwrites the fields from the Intent extras when they exist.
 * The edit flag makes the spinner listener ignore its first selection event, so values loaded for
 * editing are not replaced.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.ShowDialogs;

import java.math.BigDecimal;

public class AddAccountActivity extends Activity {

	// Parametros regionales
	String dec;
	String cur;

	/**
	 * Bank names from the resource array, indexed by spinner position in parallel with
	 * IconBankList, so both lists must have the same order and length.
	 */
	String[] AccountsPromptList;
	/**
	 * Drawable resource id of the chosen bank icon, returned to the caller under "icon".
	 */
	int intIconBank;

	/**
	 * True only from putEditData until the spinner's next onItemSelected call, which resets it.
	 */
	boolean edit = false;
	/**
	 * Row id of the account being edited, sent back with RESULT_FIRST_USER.
	 */
	long id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_account);

		// Parametros regionales
		cur = CodeUtils.setUpCurrency(this);
		// cur and dec must be set before setUpButtons and putEditData, because both format amounts
		// with them.
		dec = CodeUtils.setUpDecimal(this);

		setUpListItem();
		setUpButtons();
		putEditData();

	}

	/**
	 * Entry i is the icon for entry i of AccountsPromptList. onItemSelected reads both arrays with
	 * the same position, and putEditData searches this array to find the spinner position.
	 */
	static final int[] IconBankList = { R.drawable.bank_another,
			R.drawable.bank_abn, R.drawable.bank_activobank,
			R.drawable.bank_bancaja, R.drawable.bank_banesto,
			R.drawable.bank_bank_america, R.drawable.bank_bank_china,
			R.drawable.zzz_33_bankinter, R.drawable.bank_barclays,
			R.drawable.bank_bbk, R.drawable.bank_bbva,
			R.drawable.bank_bnp_paribas, R.drawable.zz_bank_cai,
			R.drawable.bank_caisse, R.drawable.zzz_30_caixagalicia,
			R.drawable.zzz_31_caixalaietana, R.drawable.bank_caja_espana,
			R.drawable.bank_caja_madrid, R.drawable.bank_caja_rural,
			R.drawable.bank_citibank, R.drawable.bank_commerzbank,
			R.drawable.bank_credit, R.drawable.bank_credit_suisse,
			R.drawable.bank_deutsche, R.drawable.bank_dexia,
			R.drawable.bank_fortis, R.drawable.bank_hbos, R.drawable.bank_hsbc,
			R.drawable.bank_hypo, R.drawable.bank_ibanesto,
			R.drawable.bank_ibercaja, R.drawable.bank_ing,
			R.drawable.bank_intensa, R.drawable.bank_jp_morgan,
			R.drawable.bank_kutxa, R.drawable.bank_lacaixa,
			R.drawable.bank_lloyds, R.drawable.bank_mbna,
			R.drawable.bank_metlife, R.drawable.bank_mitsubishi,
			R.drawable.bank_mizuho, R.drawable.bank_mutuel,
			R.drawable.bank_national_australia, R.drawable.bank_nordea,
			R.drawable.bank_openbank, R.drawable.bank_pastor,
			R.drawable.bank_popular, R.drawable.bank_rabobank,
			R.drawable.bank_rbc, R.drawable.bank_royal_scotland,
			R.drawable.bank_sabadell, R.drawable.bank_sanpaolo,
			R.drawable.bank_santander, R.drawable.bank_scotiabank,
			R.drawable.bank_selfbank, R.drawable.bank_societe,
			R.drawable.bank_sumitomo, R.drawable.bank_ubs,
			R.drawable.bank_unicredit, R.drawable.bank_uno_e,
			R.drawable.bank_wachovia, R.drawable.bank_washington,
			R.drawable.bank_wells_fargo };

	/**
	 * Does nothing when no view is given, since hiding the keyboard needs that view's window
	 * token.
	 */
	private void hideKeyboard(View v) {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	// Put data in box if it's an editing account
	private void putEditData() {
		// Extras mean edit mode, and the caller must then supply bank, accountNumber, cash, min,
		// icon and id. Cash and min arrive as plain amount strings and are reformatted for
		// display.
		if (getIntent().getExtras() != null) {

			setTitle(getString(R.string.EditAccountMenu2));
			edit = true;

			Bundle b = getIntent().getExtras();

			TextView txtBankName = (TextView) findViewById(R.id.txtBankName);
			Button txtAccountNumber = (Button) findViewById(R.id.txtAccountNumber);
			Button txtCash = (Button) findViewById(R.id.txtCash);
			Button txtMin = (Button) findViewById(R.id.txtMin);

			ImageView iconBank = (ImageView) findViewById(R.id.iconBank);
			Spinner list = (Spinner) findViewById(R.id.spinnerAccounts);

			txtBankName.setText(b.getString("bank"));
			txtAccountNumber.setText(b.getString("accountNumber"));
			txtCash.setText(CodeUtils.formatCashView(dec, cur,
					b.getString("cash")));
			txtMin.setText(CodeUtils.formatCashView(dec, cur,
					b.getString("min")));

			intIconBank = b.getInt("icon");
			iconBank.setImageResource(intIconBank);

			id = b.getLong("id");

			// Finds the spinner position whose icon matches the stored one; for example, an icon
			// equal to IconBankList[10] selects position 10. If nothing matches, the spinner keeps
			// its default position while the loaded name and icon stay.
			for (int i = 0; i < IconBankList.length; i++) {
				if (intIconBank == IconBankList[i]) {
					list.setSelection(i);
					return;
				}
			}

		} else
			setTitle(getString(R.string.AddAccountMenu));
	}

	// Set up the Spinner Items
	private void setUpListItem() {
		Resources res = getResources();
		AccountsPromptList = res.getStringArray(R.array.AccountsPromptList);

		Spinner s = (Spinner) findViewById(R.id.spinnerAccounts);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.AccountsPromptList,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setOnItemSelectedListener(new MyOnItemSelectedListener());

	}

	// Spinner Click Listener
	private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			// In add mode a pick copies both the name and the icon. In edit mode the first
			// callback only clears the flag, so the name loaded from extras survives, and later
			// picks behave as in add mode.
			if (!edit) {
				hideKeyboard(view);

				TextView txtBankName = (TextView) findViewById(R.id.txtBankName);
				txtBankName.setText(AccountsPromptList[pos]);

				ImageView iconBank = (ImageView) findViewById(R.id.iconBank);
				iconBank.setImageResource(IconBankList[pos]);

				intIconBank = IconBankList[pos];
			} else
				edit = false;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onNothingSelected(AdapterView parent) {
			// Clearing the name makes OK reject the form with BankNameEmpty.
			TextView txtBankName = (TextView) findViewById(R.id.txtBankName);
			txtBankName.setText("");
		}
	}

	// Put listener to Buttons
	private void setUpButtons() {

		Button butOK = (Button) findViewById(R.id.btAccoOk);
		Button butCancel = (Button) findViewById(R.id.btAccoCancel);

		// Adding on click listener

		// OK button

		butOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bun = new Bundle();

				TextView txtBankName = (TextView) findViewById(R.id.txtBankName);
				TextView txtAccountNumber = (TextView) findViewById(R.id.txtAccountNumber);
				TextView txtCash = (TextView) findViewById(R.id.txtCash);
				TextView txtMin = (TextView) findViewById(R.id.txtMin);

				// Checks run in order: empty name, empty account number, then cash. Cash counts as
				// empty only when its text is exactly the formatted zero set up in setUpButtons.
				if (txtBankName.getText().toString().equals("")) {
					Toast.makeText(AddAccountActivity.this,
							getString(R.string.BankNameEmpty), Toast.LENGTH_LONG)
							.show();

				} else if (txtAccountNumber.getText().toString().equals("")) {
					Toast.makeText(AddAccountActivity.this,
							getString(R.string.AccountNumberEmpty),
							Toast.LENGTH_LONG).show();

				} else if (txtCash.getText().toString()
						.equals(CodeUtils.formatCashView(dec, cur, "0"))) {
					Toast.makeText(AddAccountActivity.this,
							getString(R.string.CashEmpty), Toast.LENGTH_LONG)
							.show();

				} else {

					bun.putString("bank", txtBankName.getText().toString());
					bun.putInt("icon", intIconBank);
					bun.putString("accountNumber", txtAccountNumber.getText()
							.toString());
					bun.putString("cash",
							CodeUtils.cleanCashDb(txtCash.getText().toString(),
									dec));

					// cleanCashDb turns the displayed amounts back into plain numeric strings; new
					// BigDecimal throws NumberFormatException if the result is not a valid number.
					BigDecimal min = new BigDecimal(CodeUtils.cleanCashDb(
							txtMin.getText().toString(), dec));
					BigDecimal cash = new BigDecimal(CodeUtils.cleanCashDb(
							txtCash.getText().toString(), dec));

					// compareTo returns 1 only when min is greater than cash. For example, min 50
					// and cash 20 give 1, show ErrorMax and keep the screen open, while equal
					// values pass.
					if (min.compareTo(cash) == 1) {
						Toast.makeText(AddAccountActivity.this,
								getString(R.string.ErrorMax), Toast.LENGTH_LONG)
								.show();
					} else {
						bun.putString("min",
								CodeUtils.cleanCashDb(txtMin.getText()
										.toString(), dec));

						// Result codes tell the caller what happened: RESULT_FIRST_USER means an
						// edited account and carries its id, RESULT_OK means a new one, and
						// RESULT_CANCELED comes from Cancel.
						if (getIntent().getExtras() != null) {
							bun.putLong("id", id);
							intent.putExtras(bun);
							setResult(RESULT_FIRST_USER, intent);
						} else {
							intent.putExtras(bun);

							setResult(RESULT_OK, intent);
						}

						finish();
					}
				}
			}
		});

		// Cancel button

		butCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Cancel returns no Intent, so the caller gets no account data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// Account Numbers
		final Button accountNumber = (Button) findViewById(R.id.txtAccountNumber);
		accountNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ShowDialogs keyboard = new ShowDialogs(
						AddAccountActivity.this);
				// The numeric keypad dialog from ShowDialogs is opened for the account number
				// button.
				keyboard.showNumericKeyboard(accountNumber, false, 4, false);
			}
		});

		// Account Name
		TextView bankName = (TextView) findViewById(R.id.txtBankName);
		// On Enter the soft keyboard is hidden and the key event is consumed; other keys fall
		// through to default handling.
		bankName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Check that it is the Enter key
				if (keyCode == KeyEvent.KEYCODE_ENTER) {

					// Hide keyboard
					hideKeyboard(v);

					return true;
				} else {
					return false;
				}
			}

		});

		// Cash
		final Button cash = (Button) findViewById(R.id.txtCash);
		// Starts at formatted zero, which OK treats as missing cash. In edit mode putEditData
		// later replaces it, which is why it runs after this method.
		cash.setText(CodeUtils.formatCashView(dec, cur, "0"));
		cash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ShowDialogs keyboard = new ShowDialogs(
						AddAccountActivity.this);
				// Cash uses the same keypad dialog with different arguments from the account
				// number field.
				keyboard.showNumericKeyboard(cash, true, 14, true);
			}
		});

		// Min
		final Button min = (Button) findViewById(R.id.txtMin);
		// Min also starts at formatted zero, and tapping it only shows a message. So in add mode
		// min stays zero, and in edit mode it keeps the value from the extras.
		min.setText(CodeUtils.formatCashView(dec, cur, "0"));
		min.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(AddAccountActivity.this,
						getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG)
						.show();
			}

		});

	}

}
