/*
 * Lists the user's bank accounts, cards and deposits from the shared Repo.accList and
 * Repo.depoList, and lets the user add, edit, delete, move cash between and inspect them.
 * readAssets rebuilds m_orders from those lists, and AssetsAdapter draws m_orders. A long press
 * stores the row position in accountSelected, which the context menu and every action then use to
 * find the item. Editors are opened through CodeUtils.showActivityResult and answer in
 * onActivityResult, while cash actions go through ShowDialogs. Screens that change Repo set
 * Repo.refreshAccounts; this activity reloads when it resumes, regains focus, returns to its tab
 * or comes back from the movements screen.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.utils.Account;
import com.brimeza.tupaco.utils.Accounts;
import com.brimeza.tupaco.utils.Assets;
import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Deposit;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.ShowDialogs;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Calendar;

public class AccountsActivity extends Activity {

	/**
	 * The same list instance backs AssetsAdapter, so a change made here followed by
	 * notifyDataSetChanged redraws the rows. After readAssets it holds accounts and cards in
	 * Repo.accList order, then deposits in Repo.depoList order.
	 */
	public ArrayList<Assets> m_orders = null;
	/**
	 * ACCOUNT and DEPOSIT are both asset type codes from getTypeAssets and request codes for
	 * editors; DEPOSIT is the request code used for the card editor, not for deposits.
	 */
	private static final int ACCOUNT = 1;
	private static final int DEPOSIT = 2;
	AssetsAdapter m_adapter;

	/**
	 * Item ids for the context menu; onCreateContextMenu adds them and onContextItemSelected
	 * dispatches on them.
	 */
	private static final int MENU_GETCASH = Menu.FIRST;
	private static final int MENU_EDIT = Menu.FIRST + 1;
	private static final int MENU_DELETE = Menu.FIRST + 2;
	private static final int MENU_MOVEMENTS = Menu.FIRST + 3;
	private static final int MENU_TRANSFER = Menu.FIRST + 4;
	private static final int MENU_INTEREST = Menu.FIRST + 5;
	private static final int MENU_PUTCASH = Menu.FIRST + 6;
	private static final int MENU_TRANSFERCASH = Menu.FIRST + 7;
	/**
	 * A position in m_orders, not in Repo.accList. It is set by the long-click listener just
	 * before the context menu opens and is read later by each action and by editAccount and
	 * editCard, so the list must not be rebuilt in between.
	 */
	private int accountSelected;
	/**
	 * Currency and decimal settings that every CodeUtils.formatCashView call needs; displayData
	 * loads them before the first readAssets.
	 */
	private String cur, dec;

	private TupacoDbAdapter dbAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts_listview);
		dbAdapter = TupacoDbAdapter.getInstance();
		// displayData must run before anything reads m_orders, including onResume, which follows
		// onCreate.
		registerLongClick();
		setUpButtons();
		displayData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.ActionsAddAccountsMenu));
		// Three menus are built for the three kinds of Account row. The default cash account is
		// recognised by its prefixed number. A card is recognised by a non-empty used string. A
		// plain account gets every action. Deposits only get the end-cash view and delete.
		if (m_orders.get(accountSelected).getTypeAssets() == ACCOUNT) {
			Account account = (Account) m_orders.get(accountSelected);
			if (account.getAccount().equals(
					"****." + Repo.MAGICDEFAULTCASH)) {
				// For the default cash account, the put-cash label leads to transferCash, not
				// putCash.
				menu.add(Menu.NONE, MENU_TRANSFERCASH, Menu.NONE,
						getString(R.string.PutCash));
				menu.add(Menu.NONE, MENU_DELETE, Menu.NONE,
						getString(R.string.DeleteAccountMenu));
				menu.add(Menu.NONE, MENU_MOVEMENTS, Menu.NONE,
						getString(R.string.MovementsAccountMenu));
			} else if (!account.getUsed().equals("")) {
				menu.add(Menu.NONE, MENU_EDIT, Menu.NONE,
						getString(R.string.EditAccountMenu));
				menu.add(Menu.NONE, MENU_DELETE, Menu.NONE,
						getString(R.string.DeleteAccountMenu));
				menu.add(Menu.NONE, MENU_MOVEMENTS, Menu.NONE,
						getString(R.string.MovementsAccountMenu));
			} else {
				menu.add(Menu.NONE, MENU_GETCASH, Menu.NONE,
						getString(R.string.GetCash));
				menu.add(Menu.NONE, MENU_PUTCASH, Menu.NONE,
						getString(R.string.PutCash));
				menu.add(Menu.NONE, MENU_EDIT, Menu.NONE,
						getString(R.string.EditAccountMenu));
				menu.add(Menu.NONE, MENU_DELETE, Menu.NONE,
						getString(R.string.DeleteAccountMenu));
				menu.add(Menu.NONE, MENU_MOVEMENTS, Menu.NONE,
						getString(R.string.MovementsAccountMenu));
				menu.add(Menu.NONE, MENU_TRANSFER, Menu.NONE,
						getString(R.string.TransferAccountMenu));
			}
		} else {
			menu.add(Menu.NONE, MENU_INTEREST, Menu.NONE,
					getString(R.string.ViewCashEnd));
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE,
					getString(R.string.DeleteAccountMenu));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// Each known id runs its action and reports the event as handled; any other id goes to the
		// superclass.
		switch (item.getItemId()) {
		case MENU_GETCASH:
			getCashItem();
			handled = true;
			break;
		case MENU_EDIT:
			editItem();
			handled = true;
			break;
		case MENU_DELETE:
			deleteItem();
			handled = true;
			break;
		case MENU_MOVEMENTS:
			moveItem();
			handled = true;
			break;
		case MENU_TRANSFER:
			transferItem();
			handled = true;
			break;
		case MENU_INTEREST:
			viewInterest();
			handled = true;
			break;
		case MENU_PUTCASH:
			putCash();
			handled = true;
			break;
		case MENU_TRANSFERCASH:
			transferCash();
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Opens the card or account editor filled with the selected row. The editor's
	 * RESULT_FIRST_USER answer reaches editCard or editAccount.
	 */
	private void editItem() {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		Account account = (Account) m_orders.get(accountSelected);
		bun.putInt("icon", account.getIcon());
		bun.putLong("id", account.getId());
		if (!account.getUsed().equals("")) {
			// card
			bun.putString("card", account.getBank());
			// substring(5) drops the five-character "****." prefix that addAccount puts in front
			// of every number, so the editor gets the raw number.
			bun.putString("cardNumber", account.getAccount().substring(5));
			bun.putString("limit", account.getCash());
			bun.putInt("daypay", account.getDaypay());
			bun.putInt("dayper", account.getDayper());
			bun.putString("used", account.getUsed());
			// The card's spending maximum is held in the Account min field and is sent under the
			// key "max".
			bun.putString("max", account.getMin());
			bun.putLong("account", account.getAcc());
			bun.putInt("iscredit", account.getIsCredit());
			intent.putExtras(bun);
			CodeUtils.showActivityResult(this, "AddCardActivity", DEPOSIT,
					intent);
		} else {
			// account
			bun.putString("bank", account.getBank());
			bun.putString("accountNumber", account.getAccount().substring(5));
			bun.putString("cash", account.getCash());
			bun.putString("min", account.getMin());
			intent.putExtras(bun);
			CodeUtils.showActivityResult(this, "AddAccountActivity", ACCOUNT,
					intent);
		}

	}

	/**
	 * Asks for confirmation first; all changes happen in the Yes handler.
	 */
	private void deleteItem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.AreYouSure))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (m_orders.get(accountSelected)
										.getTypeAssets() == ACCOUNT) {
									Account account = (Account) m_orders
											.get(accountSelected);
									// The default cash account is not removed; its balance and
									// expenses are cleared instead.
									if (account.getAccount().equals(
											"****." + Repo.MAGICDEFAULTCASH)) {
										resetDefaultCash();
									} else {

										// get id from position.
										long _id = account.getId();
										Toast.makeText(
												AccountsActivity.this,
												getString(R.string.ItemDeleted)
														+ "  "
														+ account.getBank(),
												Toast.LENGTH_LONG).show();
										// Card removal deletes the card row and its type-2
										// expenses, then removes the first Repo.accList entry that
										// is a card with this id. The kind check is needed because
										// accounts and cards share that list.
										if (!account.getUsed().equals("")) {
											dbAdapter.deleteCard(_id);
											dbAdapter.deleteExp(_id, 2);
											for (int i = 0; i < Repo.accList
													.size(); i++) {
												if (!Repo.accList.get(i).used
														.equals("")
														&& Repo.accList.get(i).id == _id) {
													Repo.accList.remove(i);
													break;
												}
											}
											m_orders.remove(accountSelected);
										} else {
											// delete rows
											dbAdapter.deleteAccount(_id);
											dbAdapter.deleteExp(_id, 1);
											dbAdapter.deleteAssociated(_id);
											dbAdapter.deleteDepositAcc(_id);
											for (int i = 0; i < Repo.accList
													.size(); i++) {
												if (Repo.accList.get(i).used
														.equals("")
														&& Repo.accList.get(i).id == _id) {
													Repo.accList.remove(i);
													break;
												}
											}
											m_orders.remove(accountSelected);
											// remove the cards linked to this account from repo and list
											int i = 0;
											// The index moves forward only when nothing is
											// removed, so the element that shifts into slot i is
											// checked too. The first linked card found clears
											// every card of that account from m_orders in one
											// inner pass.
											while (i < Repo.accList.size()) {
												if (!Repo.accList.get(i).used
														.equals("")
														&& Repo.accList.get(i).account == _id) {
													Repo.accList.remove(i);
													int j = 0;
													while (j < m_orders.size()) {
														if (m_orders.get(j)
																.getTypeAssets() == ACCOUNT) {
															Account account2 = (Account) m_orders
																	.get(j);
															if (!account2
																	.getUsed()
																	.equals("")
																	&& account2
																			.getAcc() == _id) {
																m_orders.remove(j);
															} else {
																j++;
															}
														} else {
															j++;
														}
													}
												} else {
													i++;
												}
											}
											// remove the deposits linked to this account from repo and list
											i = 0;
											// Same pattern for deposits funded by the account:
											// each is removed from Repo.depoList, and the inner
											// pass removes matching Deposit rows from m_orders.
											while (i < Repo.depoList.size()) {
												if (Repo.depoList.get(i)
														.getAcc() == _id) {
													Repo.depoList.remove(i);

													int j = 0;
													while (j < m_orders.size()) {
														if (m_orders.get(j)
																.getTypeAssets() == DEPOSIT) {
															Deposit depo = (Deposit) m_orders
																	.get(j);
															if (depo.getAcc() == _id) {
																m_orders.remove(j);
															} else {
																j++;
															}
														} else {
															j++;
														}
													}

												} else {
													i++;
												}
											}

										}
										// Tells the expense screens to reload, since expense rows
										// were deleted.
										Repo.refreshExpenses = true;
										Repo.refreshOldExpenses = true;
										// Setting the adapter again redraws the list after the
										// in-place removals, and updateTotals then recomputes from
										// the already updated Repo lists.
										ListView accoList = (ListView) findViewById(R.id.accoList);
										accoList.setAdapter(m_adapter);
										updateTotals();
									}
								} else if (m_orders.get(accountSelected)
										.getTypeAssets() == DEPOSIT) {
									Deposit depo = (Deposit) m_orders
											.get(accountSelected);
									long _id = depo.getId();
									Toast.makeText(
											AccountsActivity.this,
											getString(R.string.ItemDeleted)
													+ "  " + depo.getName(),
											Toast.LENGTH_LONG).show();
									// If no deposit with this id is in Repo.depoList, idAcc stays
									// 0 and cash stays "0", so deleteDeposit adds nothing back.
									long idAcc = 0;
									String cash = "0";
									for (int i = 0; i < Repo.depoList.size(); i++) {
										if (Repo.depoList.get(i).getId() == _id) {
											idAcc = Repo.depoList.get(i)
													.getAcc();
											cash = Repo.depoList.get(i)
													.getCash();
											Repo.depoList.remove(i);
											break;
										}
									}
									// delete deposit rows
									deleteDeposit(_id, idAcc, cash);
									// m_orders is rebuilt from Repo instead of removing the row by
									// hand, which also picks up the restored account balance.
									readAssets();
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
	 * Deleting a deposit returns its cash to the account it was funded from. For example, an
	 * account at 700 plus a deposit of 300 is saved as 1000. The loop index i is passed as the
	 * account's position in Repo.accList; a card with the same id is not the account.
	 */
	private void deleteDeposit(long _id, long idAcc, String cash) {
		dbAdapter.deleteDeposit(_id);
		dbAdapter.deleteExpDeposit(_id);
		for (int i = 0; i < Repo.accList.size(); i++) {
			// new BigDecimal on the stored strings throws NumberFormatException if either is not a
			// decimal number.
			if (Repo.accList.get(i).used.equals("") && Repo.accList.get(i).id == idAcc) {
				// update cash in account
				Accounts acc = Repo.accList.get(i);
				BigDecimal accCash = new BigDecimal(acc.cash);
				BigDecimal depoCash = new BigDecimal(cash);
				accCash = accCash.add(depoCash);
				dbAdapter.updateAccount(acc.id, acc.name, acc.number, acc.icon,
						accCash.toString(), acc.min, i);
			}
		}
	}

	/**
	 * Opens the movements screen. typesrc is 1 for an account and 2 for a card, the same codes
	 * deleteExp receives for each kind. Request code 3 is handled in onActivityResult.
	 */
	private void moveItem() {
		Intent intent = new Intent();
		Bundle bun = new Bundle();
		Account account = (Account) m_orders.get(accountSelected);
		bun.putInt("icon", account.getIcon());
		if (!account.getUsed().equals("")) {
			// card
			bun.putLong("id", account.getId());
			bun.putInt("typesrc", 2);
		} else {
			// account
			bun.putLong("id", account.getId());
			bun.putInt("typesrc", 1);
		}
		intent.putExtras(bun);
		CodeUtils.showActivityResult(this, "MovementsActivity", 3, intent);
	}

	private void registerLongClick() {
		registerForContextMenu((ListView) findViewById(R.id.accoList));
		ListView lv = (ListView) findViewById(R.id.accoList);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Returning false leaves the long click unconsumed, so the context menu registered
				// on the list still opens, now with accountSelected already set.
				accountSelected = position;
				return false;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Editors answer RESULT_OK for a new item and RESULT_FIRST_USER for an edited one. Results
		// for request code DEPOSIT come from the card editor.
		if (requestCode == ACCOUNT && resultCode == RESULT_OK) {
			addNewAccount(data);
		}
		if (requestCode == ACCOUNT && resultCode == Activity.RESULT_FIRST_USER) {
			editAccount(data);
		}
		if (requestCode == DEPOSIT && resultCode == RESULT_OK) {
			addNewCard(data);
		}
		if (requestCode == DEPOSIT && resultCode == Activity.RESULT_FIRST_USER) {
			editCard(data);
		}
		// For the movements screen the result code is ignored; only the refresh flag decides
		// whether to reload.
		if (requestCode == 3) {
			if (Repo.refreshAccounts) {
				readAssets();
				Repo.refreshAccounts = false;
			}
		}

	}

	private void editAccount(Intent data) {
		Bundle bun = data.getExtras();
		String bank = bun.getString("bank");
		int icon = bun.getInt("icon");
		String account = bun.getString("accountNumber");
		String cash = bun.getString("cash");
		String min = bun.getString("min");
		// The row is changed in place through accountSelected, so this relies on that position
		// still pointing at the item that was opened in the editor.
		Account acc = (Account) m_orders.get(accountSelected);
		acc.setBank(bank);
		acc.setIcon(icon);
		acc.setAccount("****." + account);
		acc.setCash(cash);
		acc.setMin(min);
		// save here
		for (int i = 0; i < Repo.accList.size(); i++) {
			if (Repo.accList.get(i).used.equals("")) {
				if (Repo.accList.get(i).id == bun.getLong("id")) {
					dbAdapter.updateAccount(bun.getLong("id"), bank, account,
							icon, cash, min, i);
					break;
				}
			}
		}
		m_adapter.notifyDataSetChanged();

		updateTotals();

	}

	private void editCard(Intent data) {
		Bundle bun = data.getExtras();
		String name = bun.getString("card");
		int icon = bun.getInt("icon");
		String number = bun.getString("cardNumber");
		String limit = bun.getString("limit");
		int daypay = bun.getInt("daypay");
		int dayper = bun.getInt("dayper");
		String used = bun.getString("used");
		String max = bun.getString("max");
		long account = bun.getLong("account");
		int iscredit = bun.getInt("iscredit");
		Account acc = (Account) m_orders.get(accountSelected);
		acc.setBank(name);
		acc.setIcon(icon);
		acc.setAccount("****." + number);
		acc.setCash(limit);
		acc.setDaypay(daypay);
		acc.setDayper(dayper);
		acc.setUsed(used);
		acc.setMin(max);
		acc.setAcc(account);
		acc.setIsCredit(iscredit);
		// save here
		for (int i = 0; i < Repo.accList.size(); i++) {
			// Mirror of the account search: only cards (non-empty used) with the edited id are
			// updated, with their Repo.accList position i.
			if (!Repo.accList.get(i).used.equals("")) {
				if (Repo.accList.get(i).id == bun.getLong("id")) {
					dbAdapter.updateCard(bun.getLong("id"), name, number, icon,
							limit, daypay, dayper, used, max, i, account,
							iscredit);
					break;
				}
			}
		}
		m_adapter.notifyDataSetChanged();
		updateTotals();
	}

	private void addNewAccount(Intent data) {
		Bundle bun = data.getExtras();
		String bank = bun.getString("bank");
		int icon = bun.getInt("icon");
		String accountNumber = bun.getString("accountNumber");
		String cash = bun.getString("cash");
		String min = bun.getString("min");
		// create a new account on db
		long id = dbAdapter.createAccount(bank, accountNumber, icon, cash, min);
		// Empty used and zeroed card fields mark the new row as a plain account.
		addAccount(id, bank, accountNumber, icon, cash, min, 0, 0, "", 0, 0);
		// update total
		updateTotals();
	}

	private void addNewCard(Intent data) {
		Bundle bun = data.getExtras();
		String name = bun.getString("card");
		int icon = bun.getInt("icon");
		String number = bun.getString("cardNumber");
		String limit = bun.getString("limit");
		int daypay = bun.getInt("daypay");
		int dayper = bun.getInt("dayper");
		String max = bun.getString("max");
		long account = bun.getLong("account");
		int iscredit = bun.getInt("iscredit");
		// create the card on db.
		long id = dbAdapter.createCard(name, number, icon, limit, daypay,
				dayper, max, account, iscredit);
		// used is set to "0", which is non-empty and so marks the row as a card with nothing spent
		// yet.
		addAccount(id, name, number, icon, limit, max, daypay, dayper, "0",
				account, iscredit);
	}

	/**
	 * Shared by readAssets and the add paths. It stores the number with the "****." prefix that
	 * other code compares against and strips, and it redraws the list after each row is added.
	 */
	private void addAccount(long id, String name, String number, int icon,
			String limit, String min, int daypay, int dayper, String used,
			long account, int iscredit) {
		Account newAccount = new Account();
		newAccount.setId(id);
		newAccount.setIcon(icon);
		newAccount.setBank(name);
		newAccount.setAccount("****." + number);
		newAccount.setCash(limit);
		newAccount.setMin(min);
		newAccount.setDaypay(daypay);
		newAccount.setDayper(dayper);
		newAccount.setUsed(used);
		newAccount.setAcc(account);
		newAccount.setIsCredit(iscredit);
		m_orders.add(newAccount);
		m_adapter.notifyDataSetChanged();
	}

	private void addDeposit(Deposit depo) {
		m_orders.add(depo);
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * cur and dec are set before readAssets because updateTotals and getView format amounts with
	 * them.
	 */
	private void displayData() {
		cur = CodeUtils.setUpCurrency(this);
		dec = CodeUtils.setUpDecimal(this);
		m_orders = new ArrayList<Assets>();
		this.m_adapter = new AssetsAdapter(AccountsActivity.this,
				R.layout.accounts_rows, m_orders);
		ListView accoList = (ListView) findViewById(R.id.accoList);
		accoList.setAdapter(this.m_adapter);
		readAssets();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when another screen has flagged changes, then clears the flag so the reload
		// happens once.
		if (Repo.refreshAccounts) {
			readAssets();
			Repo.refreshAccounts = false;
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		// onResume is not called when a dialog closes, so refresh here too
		if (hasFocus && Repo.refreshAccounts) {
			readAssets();
			Repo.refreshAccounts = false;
		}
	}

	private void setUpButtons() {
		// The activity must be hosted inside a TabActivity, because getParent is cast to one
		// below.
		Button addAcc = (Button) findViewById(R.id.bt_add_account);
		Button addCard = (Button) findViewById(R.id.bt_add_card);
		Button addAsset = (Button) findViewById(R.id.bt_add_asset);
		addAcc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CodeUtils.showActivityResult(AccountsActivity.this,
						"AddAccountActivity", ACCOUNT);
			}
		});
		addCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// check if there are accounts
				int num = 0;
				// Counts plain accounts in Repo, leaving out the default cash entry. Its number is
				// compared without the prefix because Repo stores raw numbers. Adding a card or an
				// asset needs at least one such account.
				for (int i = 0; i < Repo.accList.size(); i++) {
					if (Repo.accList.get(i).used.equals("")) {
						if (!Repo.accList.get(i).number
								.equals(Repo.MAGICDEFAULTCASH)) {
							num++;
						}
					}
				}
				if (num > 0) {
					CodeUtils.showActivityResult(AccountsActivity.this,
							"AddCardActivity", DEPOSIT);
				} else {
					Toast.makeText(AccountsActivity.this,
							getString(R.string.OneAccount), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		addAsset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// check if there are accounts
				int num = 0;
				for (int i = 0; i < Repo.accList.size(); i++) {
					if (Repo.accList.get(i).used.equals("")) {
						if (!Repo.accList.get(i).number
								.equals(Repo.MAGICDEFAULTCASH)) {
							num++;
						}
					}
				}
				if (num > 0) {
					ShowDialogs addAsset = new ShowDialogs(
							AccountsActivity.this);
					addAsset.showDialogAsset();
				} else {
					Toast.makeText(AccountsActivity.this,
							getString(R.string.OneAccount), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		TabActivity activity = (TabActivity) getParent();
		TabHost tabHost = activity.getTabHost();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Reload only when the user switches to the tab with id "account".
				if (tabId.equals("account")) {
					if (Repo.refreshAccounts) {
						readAssets();
						Repo.refreshAccounts = false;
					}
				}
			}
		});
	}

	/**
	 * Rebuilds m_orders from Repo. Plain accounts get zeroed card fields and an empty used string,
	 * so they stay recognisable as accounts. The Deposit objects are added as the same instances
	 * that Repo.depoList holds.
	 */
	public void readAssets() {
		m_orders.clear();
		for (int i = 0; i < Repo.accList.size(); i++) {
			Accounts acc = (Accounts) Repo.accList.get(i);
			if (acc.used.equals("")) {
				addAccount(acc.id, acc.name, acc.number, acc.icon, acc.cash,
						acc.min, 0, 0, "", 0, 0);
			} else {
				addAccount(acc.id, acc.name, acc.number, acc.icon, acc.cash,
						acc.min, acc.daypay, acc.dayper, acc.used, acc.account,
						acc.iscredit);
			}
		}
		for (int i = 0; i < Repo.depoList.size(); i++) {
			Deposit depo = (Deposit) Repo.depoList.get(i);
			addDeposit(depo);
		}
		updateTotals();
	}

	/**
	 * Plain account balances, including default cash, are summed. Only credit cards (iscredit 1)
	 * add their used amount as card expense. Available balance is accounts minus card expense, and
	 * deposits are added only to the displayed balance. Example: accounts 1000 and 200, a credit
	 * card with 150 used and a deposit of 500 show 1700, "- 150" and 1050.
	 */
	public void updateTotals() {
		BigDecimal balance = new BigDecimal(0);
		BigDecimal expenseCards = new BigDecimal(0);
		BigDecimal availableBalance = new BigDecimal(0);
		BigDecimal depoTotalNow = new BigDecimal(0);
		for (int i = 0; i < Repo.accList.size(); i++) {
			Accounts acc = (Accounts) Repo.accList.get(i);
			if (acc.used.equals("")) {
				// bank account
				balance = balance.add(new BigDecimal(acc.cash));
			} else {
				// card
				if (acc.iscredit == 1) {
					expenseCards = expenseCards.add(new BigDecimal(acc.used));
				}
			}
		}
		for (int i = 0; i < Repo.depoList.size(); i++) {
			Deposit depo = (Deposit) Repo.depoList.get(i);
			depoTotalNow = depoTotalNow.add(new BigDecimal(depo.getCash()));
		}
		availableBalance = availableBalance.add(balance).subtract(expenseCards);

		balance = balance.add(depoTotalNow);
		TextView txtBalance = (TextView) findViewById(R.id.txtBalance);
		txtBalance.setText(CodeUtils.formatCashView(dec, cur, "" + balance));

		TextView txtExpenseCards = (TextView) findViewById(R.id.txtCardsExpenses);
		// A zero card expense is shown without the minus sign.
		if (expenseCards.compareTo(new BigDecimal(0)) == 0) {
			txtExpenseCards.setText(CodeUtils.formatCashView(dec, cur,
					"" + expenseCards));
		} else {
			txtExpenseCards.setText("- "
					+ CodeUtils.formatCashView(dec, cur, "" + expenseCards));
		}

		TextView txtAvailableBalance = (TextView) findViewById(R.id.txtAvailableBalance);
		txtAvailableBalance.setText(CodeUtils.formatCashView(dec, cur, ""
				+ availableBalance));
	}

	private void transferItem() {
		// check if there are accounts
		Account acc;
		int num = 0;
		// Counts plain accounts other than default cash in m_orders. A transfer needs more than
		// one, so there is an account to send to besides the source.
		for (int i = 0; i < m_orders.size(); i++) {
			if (m_orders.get(i).getTypeAssets() == ACCOUNT) {
				acc = (Account) m_orders.get(i);
				if (acc.getUsed().equals("")) {
					if (!acc.getAccount()
							.equals("****." + Repo.MAGICDEFAULTCASH)) {
						num++;
					}
				}
			}
		}

		if (num > 1) {
			Account account = (Account) m_orders.get(accountSelected);
			ShowDialogs transfer = new ShowDialogs(AccountsActivity.this);
			transfer.showDialogTransfer(getString(R.string.TransferAccountMenu),account.getId(),
					account.getCash(), account.getMin(), account.getBank());
		} else {
			Toast.makeText(AccountsActivity.this,
					getString(R.string.NeedAnotherAccount), Toast.LENGTH_LONG)
					.show();
		}

	}

	private void getCashItem() {
		Account account = (Account) m_orders.get(accountSelected);
		ShowDialogs getCash = new ShowDialogs(AccountsActivity.this);
		getCash.showDialogGetCash(account.getId());
	}

	private void viewInterest() {
		// Every step rounds to four significant digits. A result of 3703.68 becomes 3704, so large
		// amounts lose precision.
		MathContext mtContext = new MathContext(4);
		Deposit depo = (Deposit) m_orders.get(accountSelected);
		String cash = depo.getCash();
		String rate = depo.getRate();
		int numMonth = depo.getNumMonth();
		int isMonth = depo.getIsMonth();
		String taxes = depo.getTaxes();
		//cash * rate/100 * numDays/365:
		BigDecimal bcash = new BigDecimal(cash);
		BigDecimal brate = new BigDecimal(rate);
		BigDecimal btime = new BigDecimal(numMonth);
		brate = brate.divide(new BigDecimal(100), mtContext);
		// isMonth 1 means numMonth counts months of 30 days; otherwise it counts years of 365
		// days.
		if (isMonth == 1) {
			btime = btime.multiply(new BigDecimal(30), mtContext);
		} else {
			btime = btime.multiply(new BigDecimal(365), mtContext);
		}
		// Interest is cash × rate/100 / 365 × days. Example: 1000 at 3% for 6 months gives 30,
		// then 0.08219, then 14.79.
		bcash = bcash.multiply(brate, mtContext);
		bcash = bcash.divide(new BigDecimal(365), mtContext).multiply(btime, mtContext);
		if (!taxes.equals("")) {
			// keep (1 - taxes/100) of the interest
			BigDecimal test = new BigDecimal(taxes);
			test = test.divide(new BigDecimal(100), mtContext);
			// 19% tax gives 0.19, then -0.81, then 0.81, so 14.79 becomes 11.98. The final add has
			// no MathContext, so the shown end cash is 1011.98.
			test = test.subtract(new BigDecimal(1), mtContext);
			test = test.multiply(new BigDecimal(-1), mtContext);
			bcash = bcash.multiply(test, mtContext);
		}
		bcash = bcash.add(new BigDecimal(cash));
		Toast.makeText(AccountsActivity.this,
				getString(R.string.CashEnd) + " "
						+ CodeUtils.formatCashView(dec, cur, bcash.toString())
						,
				Toast.LENGTH_LONG).show(); 
	}

	/**
	 * Clears the default cash account instead of deleting it. The balance is set to "0" in the
	 * row, the database and Repo, and the default cash expenses and type-1 expenses of that id are
	 * deleted.
	 */
	private void resetDefaultCash() {
		Account account = (Account) m_orders.get(accountSelected);
		account.setCash("0");
		dbAdapter.updateAccount(account.getId(), "0");
		dbAdapter.deleteExpensesCashDefault();
		dbAdapter.deleteExp(account.getId(), 1);
		// update Repo
		for (int i = 0; i < Repo.accList.size(); i++) {
			Accounts acc = Repo.accList.get(i);
			// Matches by id alone, unlike the other Repo searches here, and stops at the first
			// match.
			if (acc.id == account.getId()) {
				acc.cash = "0";
				break;
			}
		}
		// update main list and total
		m_adapter.notifyDataSetChanged();
		Repo.refreshExpenses = true;
		updateTotals();
	}

	private void putCash() {
		Account account = (Account) m_orders.get(accountSelected);
		ShowDialogs putCash = new ShowDialogs(AccountsActivity.this);
		putCash.showDialogPutCash(account.getId());
	}

	private void transferCash() {
		Account account = (Account) m_orders.get(accountSelected);
		ShowDialogs transfer = new ShowDialogs(AccountsActivity.this);
		transfer.showDialogTransfer(getString(R.string.PutCash),account.getId(),
				account.getCash(), account.getMin(), account.getBank());
	}

	/**
	 * items is the same list as m_orders, so rows always reflect the activity's current list.
	 */
	private class AssetsAdapter extends ArrayAdapter<Assets> {

		private ArrayList<Assets> items;

		public AssetsAdapter(Context context, int textViewResourceId,
				ArrayList<Assets> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused; a new one is inflated only when none is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.accounts_rows, null);
			}

			// Row backgrounds alternate by position parity, so the stripes stay stable as rows are
			// recycled.
			if ((position & 1) == 1) {
				// Odd row
				v.setBackgroundColor(Color.argb(255, 228, 237, 237));
			} else {
				// Even row
				v.setBackgroundColor(Color.argb(255, 176, 196, 222));
			}

			Assets assets = items.get(position);
			ImageView icon = (ImageView) v.findViewById(R.id.iconAccount);
			TextView bank = (TextView) v.findViewById(R.id.bank);
			TextView account = (TextView) v.findViewById(R.id.account);
			TextView cash = (TextView) v.findViewById(R.id.cash);
			TextView limit = (TextView) v.findViewById(R.id.limit);
			if (assets != null) {
				if (assets.getTypeAssets() == ACCOUNT) {
					Account item = (Account) items.get(position);
					// A plain account shows its balance and hides the limit field. A card shows
					// its used amount, plus its limit when it is a credit card or the debit label
					// otherwise.
					if (item.getUsed().equals("")) {
						limit.setVisibility(View.GONE);
						cash.setText(CodeUtils.formatCashView(dec,
								cur, item.getCash()));
					} else {
						limit.setVisibility(View.VISIBLE);
						if (item.getIsCredit() == 1) {
							limit.setText(CodeUtils.formatCashView(dec, cur,
									item.getCash()));
						} else {
							limit.setText(getString(R.string.Debit));
						}
						cash.setText(CodeUtils.formatCashView(dec, cur,
								item.getUsed()));
					}
					icon.setImageResource(item.getIcon());
					bank.setText(item.getBank());
					// The default cash account's placeholder number is not shown.
					if (!item.getAccount()
							.equals("****." + Repo.MAGICDEFAULTCASH)) {
						account.setText(item.getAccount());
					} else {
						account.setText("");
					}
				} else if (assets.getTypeAssets() == DEPOSIT) {
					Deposit item = (Deposit) items.get(position);
					limit.setVisibility(View.VISIBLE);
					bank.setText(item.getName());
					limit.setText(CodeUtils.formatCashView(dec, cur,
							item.getCash()));
					Calendar calendar = Calendar.getInstance();
					// Stored months are 1-based while Calendar months are 0-based, hence the -1
					// here and the +1 when formatting. Example: a start in month 11 plus 3 months
					// ends in month 2 of the following year.
					calendar.set(Calendar.MONTH, item.getMonth() - 1);
					calendar.set(Calendar.YEAR, item.getYear());
					calendar.set(Calendar.DATE, item.getDay());
					if (item.getIsMonth() == 1) {
						calendar.add(Calendar.MONTH, item.getNumMonth());
					} else {
						calendar.add(Calendar.YEAR, item.getNumMonth());
					}
					account.setText(CodeUtils.getFormatDate(
							AccountsActivity.this, item.getDay(),
							item.getMonth(), item.getYear())
							+ " ---> "
							+ CodeUtils.getFormatDate(AccountsActivity.this,
									calendar.get(Calendar.DATE),
									calendar.get(Calendar.MONTH) + 1, calendar
											.get(Calendar.YEAR)));
					// For deposits, the cash field shows the interest rate and the limit field
					// shows the deposited amount.
					cash.setText(item.getRate() + " %");
					icon.setImageResource(R.drawable.zzz_29_deposit);
				}
			}
			return v;
		}

	}

}
