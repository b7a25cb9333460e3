/*
 * Builds and shows the app's modal dialogs: change log, about, upgrade offer, asset type picker,
 * account transfer, cash withdrawal and deposit, and an on-screen numeric keypad. The money
 * dialogs share one flow. A show method inflates the dialog_transfer layout, and its amount button
 * opens showNumericKeyboard in a separate instance that writes the typed value back into that
 * button. The OK button then calls a private execute method. That method reads the cleaned amount,
 * changes balances through TupacoDbAdapter, writes movement records with createExp, mirrors each
 * new balance into the shared Repo.accList entry and sets Repo.refreshAccounts.
 */
package com.brimeza.tupaco.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.R;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Each instance owns one Dialog, and every show method replaces that dialog's content view, so an
 * instance displays one dialog at a time; stacked dialogs such as the keypad over a transfer
 * dialog use a new instance.
 */
public class ShowDialogs {
	
	private Dialog dialog;
	private Activity activity;	
	/**
	 * Shared adapter from TupacoDbAdapter.getInstance(), used for every balance update and
	 * movement record written here.
	 */
	private TupacoDbAdapter dbAdapter = null;
	/**
	 * Account names offered in the transfer spinner, filled by getSources; executeTransfer maps
	 * the spinner's selected position back to a name through this array, so getSources must run
	 * before executeTransfer.
	 */
	private String [] SOURCES;
	
	
	/**
	 * The Dialog is created once here, and each show method later fills it with its own layout.
	 */
	public ShowDialogs(Activity ac)
	{
		this.activity = ac;			
		this.dialog = new Dialog(activity);
		this.dbAdapter = TupacoDbAdapter.getInstance();
	}
	
	
	/**
	 * When msg is true, closing the change log goes on to displayTutorial; showDialogAbout passes
	 * false, so reaching the change log from the About screen never triggers the tutorial.
	 */
	public void showDialogChangeLog(final boolean msg)
	{
		dialog.setTitle(activity.getString(R.string.ChangeLogMenu));
		dialog.setContentView(R.layout.dialog_change_log);
		dialog.setCancelable(true);
		TextView txtChangeLog = (TextView)dialog.findViewById(R.id.txtChangeLog);
		
		// Unindented strings act as headings and indented ones as items under them, with a blank
		// line between groups; the two branches share many older items but differ in their newer
		// headings and entries.
		if (!Repo.TUPACOPLUS)
		{
			txtChangeLog.setText (activity.getString(R.string.ChangeLog032)+"\n" +
				"  "+activity.getString(R.string.ChangeLog031)+"\n\n" +
				activity.getString(R.string.ChangeLog030)+"\n" +
				"  "+activity.getString(R.string.ChangeLog029)+"\n\n" +
				activity.getString(R.string.ChangeLog028)+"\n" +
				"  "+activity.getString(R.string.ChangeLog027)+"\n" +
				"  "+activity.getString(R.string.ChangeLog026)+"\n" +
				"  "+activity.getString(R.string.ChangeLog025)+"\n" +
				"  "+activity.getString(R.string.ChangeLog024)+"\n" +	
				"  "+activity.getString(R.string.ChangeLog023)+"\n" +	
				"  "+activity.getString(R.string.ChangeLog022)+"\n\n" +
				activity.getString(R.string.ChangeLog021)+"\n" +
				"  "+activity.getString(R.string.ChangeLog020)+"\n" +
				"  "+activity.getString(R.string.ChangeLog019)+"\n" +
				"  "+activity.getString(R.string.ChangeLog018)+"\n" +
				"  "+activity.getString(R.string.ChangeLog017)+"\n" +
				"  "+activity.getString(R.string.ChangeLog016)+"\n" +
				"  "+activity.getString(R.string.ChangeLog015)+"\n" +
				"  "+activity.getString(R.string.ChangeLog014)+"\n" +
				"  "+activity.getString(R.string.ChangeLog013)+"\n" +
				"  "+activity.getString(R.string.ChangeLog012)+"\n" +
				"  "+activity.getString(R.string.ChangeLog011)+"\n" +
				"  "+activity.getString(R.string.ChangeLog010)+"\n\n" +
				activity.getString(R.string.ChangeLog009)+"\n" +
				"  "+activity.getString(R.string.ChangeLog008)+"\n" +
				"  "+activity.getString(R.string.ChangeLog007)+"\n" +
				"  "+activity.getString(R.string.ChangeLog006)+"\n" +
				"  "+activity.getString(R.string.ChangeLog005)+"\n" +				
				"  "+activity.getString(R.string.ChangeLog004)+"\n" +
				"  "+activity.getString(R.string.ChangeLog003)+"\n" +
				"  "+activity.getString(R.string.ChangeLog002)+"\n" +
				"  "+activity.getString(R.string.ChangeLog001));
		}
		else
		{			
			txtChangeLog.setText (activity.getString(R.string.ChangeLog043)+"\n" +
			"  "+activity.getString(R.string.ChangeLog042)+"\n\n" +
			activity.getString(R.string.ChangeLog041)+"\n" +
			"  "+activity.getString(R.string.ChangeLog040)+"\n\n" +
			activity.getString(R.string.ChangeLog039)+"\n" +
			"  "+activity.getString(R.string.ChangeLog038)+"\n" +
			"  "+activity.getString(R.string.ChangeLog027)+"\n" +
			"  "+activity.getString(R.string.ChangeLog026)+"\n" +
			"  "+activity.getString(R.string.ChangeLog025)+"\n" +
			"  "+activity.getString(R.string.ChangeLog024)+"\n" +	
			"  "+activity.getString(R.string.ChangeLog023)+"\n" +	
			"  "+activity.getString(R.string.ChangeLog022)+"\n\n" +
			activity.getString(R.string.ChangeLog037)+"\n" +
			"  "+activity.getString(R.string.ChangeLog036)+"\n" +
			"  "+activity.getString(R.string.ChangeLog035)+"\n" +
			"  "+activity.getString(R.string.ChangeLog034)+"\n" +
			"  "+activity.getString(R.string.ChangeLog033)+"\n" +
			"  "+activity.getString(R.string.ChangeLog020)+"\n" +
			"  "+activity.getString(R.string.ChangeLog019)+"\n" +
			"  "+activity.getString(R.string.ChangeLog018)+"\n" +
			"  "+activity.getString(R.string.ChangeLog017)+"\n" +
			"  "+activity.getString(R.string.ChangeLog016)+"\n" +
			"  "+activity.getString(R.string.ChangeLog015)+"\n" +
			"  "+activity.getString(R.string.ChangeLog014)+"\n" +
			"  "+activity.getString(R.string.ChangeLog013)+"\n" +
			"  "+activity.getString(R.string.ChangeLog012)+"\n" +
			"  "+activity.getString(R.string.ChangeLog011)+"\n" +
			"  "+activity.getString(R.string.ChangeLog010)+"\n\n" +
			activity.getString(R.string.ChangeLog009)+"\n" +
			"  "+activity.getString(R.string.ChangeLog008)+"\n" +
			"  "+activity.getString(R.string.ChangeLog007)+"\n" +
			"  "+activity.getString(R.string.ChangeLog006)+"\n" +
			"  "+activity.getString(R.string.ChangeLog005)+"\n" +				
			"  "+activity.getString(R.string.ChangeLog004)+"\n" +
			"  "+activity.getString(R.string.ChangeLog003)+"\n" +
			"  "+activity.getString(R.string.ChangeLog002)+"\n" +
			"  "+activity.getString(R.string.ChangeLog001));			
		}
		// The button lookup works only after setContentView above, because findViewById searches
		// the dialog's current layout.
		Button btnBack = (Button)dialog.findViewById(R.id.bt_changelog_back);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
				
				// The dialog is dismissed before the tutorial opens, so the tutorial alert is not
				// drawn over the change log.
				if (msg)
				{
					displayTutorial();
				}
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Needs the activity to be hosted inside a TabActivity; if getParent() returns any other type,
	 * the cast throws ClassCastException.
	 */
	private void displayTutorial()
	{
		TabActivity parent = (TabActivity)this.activity.getParent();
		TabHost mTabHost = parent.getTabHost(); 
		
	    // Runs only when exactly one account is in Repo.accList; with zero or several accounts,
	    // nothing happens.
	    if (Repo.accList.size() == 1)
	    {
	    	// Switches the host to the third tab (index 2) before the tutorial alert appears on
	    	// top of it.
	    	mTabHost.setCurrentTab(2);
	    		    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	// Not cancelable, so back cannot dismiss it; only the OK button, whose handler cancels
	    	// it, closes the alert.
	    	builder.setMessage(activity.getString(R.string.Tutorial))
	    	.setCancelable(false)
	    	.setNegativeButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() 
	    	{
	    		public void onClick(final DialogInterface dialog, final int id) 
	    		{
	    			dialog.cancel();	    			
	    		}
	    	});
	    	builder.show();
	    }
		
	}
	
	
	public void showDialogAbout()
	{
		String name="Tupaco ";

		dialog.setContentView(R.layout.dialog_about);
		dialog.setCancelable(true);        
		// The title joins the About label, the fixed name (which ends in a space) and the version
		// name returned by CodeUtils.getVersionName.
		dialog.setTitle(activity.getString(R.string.AboutMenu)+" - "+name+CodeUtils.getVersionName(activity));
		
		TextView txtAbout1 = (TextView)dialog.findViewById(R.id.txtAbout1);
		txtAbout1.setText	(activity.getString(R.string.about1)+activity.getString(R.string.about2)+"\n\n"+
							activity.getString(R.string.about3));		
			
		TextView txtAbout2 = (TextView)dialog.findViewById(R.id.txtAbout2);
		txtAbout2.setText("http://www.finance-app.example");
		
		TextView txtAbout3 = (TextView)dialog.findViewById(R.id.txtAbout3);
		txtAbout3.setText("http://twitter.com/exampleaccount");
				
		TextView txtAbout4 = (TextView)dialog.findViewById(R.id.txtAbout4);
		txtAbout4.setText("\n"+activity.getString(R.string.about4));
		
		TextView txtAbout5 = (TextView)dialog.findViewById(R.id.txtAbout5);
		txtAbout5.setText("admin@mail.example");			
		
		TextView txtAbout6 = (TextView)dialog.findViewById(R.id.txtAbout6);
		txtAbout6.setText("\n"+activity.getString(R.string.Thank));
		Button btnBack = (Button)dialog.findViewById(R.id.bt_about_back);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		Button btnChangeLog = (Button)dialog.findViewById(R.id.bt_about_changes);
		btnChangeLog.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
				// A new instance, and so a new Dialog, shows the change log after this one is
				// dismissed; false keeps the tutorial from following it.
				ShowDialogs showDialogs = new ShowDialogs(activity);
				showDialogs.showDialogChangeLog(false);
			}
		});        
		dialog.show();
	}	
	
	
	/**
	 * Lists the upgrade items as indented lines, and its second button opens the store page for
	 * the package name in Repo.NameTupaco.
	 */
	public void showDialogPurchase()
	{
		dialog.setTitle(activity.getString(R.string.ImprovementsTupacop));
	    dialog.setContentView(R.layout.dialog_purchase);
	    dialog.setCancelable(true);
	    
	    TextView txtPurchase = (TextView)dialog.findViewById(R.id.txtPurchase);
	    txtPurchase.setText(
	    	"  "+activity.getString(R.string.Improvements01)+"\n"+
	    	"  "+activity.getString(R.string.Improvements02)+"\n"+
	    	"  "+activity.getString(R.string.Improvements03)+"\n"+
	    	"  "+activity.getString(R.string.Improvements04)+"\n"+
	    	"  "+activity.getString(R.string.Improvements05)+"\n"+
	    	"  "+activity.getString(R.string.Improvements06)+"\n"+
	    	"  "+activity.getString(R.string.Improvements07)+"\n"+
	    	"  "+activity.getString(R.string.Improvements08)+"\n"+	    		    	
	    	"  "+activity.getString(R.string.Improvements09));
	    
	    TextView txtPurchase2 = (TextView)dialog.findViewById(R.id.txtPurchase2);
	    txtPurchase2.setText("\n"+activity.getString(R.string.Improvements99));	    		
	    
		Button btnBack = (Button)dialog.findViewById(R.id.bt_purchase_back);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{        
			public void onClick(View v) 
			{
				dialog.dismiss();
			}  
		});
		Button btnPurchase = (Button)dialog.findViewById(R.id.bt_purchase_go);
		btnPurchase.setOnClickListener(new View.OnClickListener() 
		{        
			public void onClick(View v) 
			{
				dialog.dismiss();
				
				// An ACTION_VIEW intent with a market: URI is handed to whatever installed app
				// handles that scheme.
				Uri marketUri = Uri.parse("market://details?id="+Repo.NameTupaco);
	        	Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
	        	activity.startActivity(marketIntent);				
			}  
		});
		dialog.show();
	}
		

	
	/**
	 * Offers the asset types; its single button closes the picker and opens the deposit-asset
	 * screen through CodeUtils.showActivityResult.
	 */
	public void showDialogAsset()
	{
		dialog.setTitle(activity.getString(R.string.SelectAsset));
		dialog.setContentView(R.layout.dialog_asset);
		dialog.setCancelable(true);
        
		Button btnAssetLiquid = (Button)dialog.findViewById(R.id.bt_asset);
		btnAssetLiquid.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
				CodeUtils.showActivityResult(activity, "AddAssetDepositActivity");
			}
		});				        
		dialog.show();
	}	
	
	
	/**
	 * Moves money out of the account given by id and cash into another account chosen in the
	 * spinner. min and cuenta are only passed along for the below-minimum check. The cash string
	 * is the balance captured when the dialog opens, and the funds check later compares the amount
	 * against it.
	 */
	public void showDialogTransfer(final String name, final long id, final String cash, final String min, final String cuenta)
	{
		
		dialog.setTitle(name);
		dialog.setContentView(R.layout.dialog_transfer);
		dialog.setCancelable(true);
		
		final String cur = CodeUtils.setUpCurrency(activity);
		final String dec = CodeUtils.setUpDecimal(activity);
		// Must follow setContentView, because getSources looks up the spinner inside the dialog's
		// current layout.
		getSources(id);
		
		final Button txtCash = (Button)dialog.findViewById(R.id.txtCash);		
		txtCash.setText(CodeUtils.formatCashView(dec,cur,"0"));

		txtCash.setOnClickListener(new View.OnClickListener() 
	  	{	        
	  		public void onClick(View v) 
	  		{
	  			// A separate instance keeps this transfer dialog open under the keypad. The
	  			// arguments allow decimals, cap the input at 14 characters and ask for the result
	  			// to be written back currency-formatted.
	  			ShowDialogs keyboard=new ShowDialogs(activity);
	  			keyboard.showNumericKeyboard(txtCash,true,14,true);
	  		}        
	  	});		
		
		Button btnOk = (Button)dialog.findViewById(R.id.bt_OK);
		btnOk.setOnClickListener(new View.OnClickListener() 
		{        
			public void onClick(View v) 
			{
				// The dialog stays open when the transfer is refused, because executeTransfer
				// dismisses it only after a successful update.
				executeTransfer(id,cash,dec,min,cuenta);
			}  
		});
		
		Button btnCancel = (Button)dialog.findViewById(R.id.bt_Cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{        
			public void onClick(View v) 
			{				
				dialog.dismiss();
			}  
		});
		dialog.show();		
	}

	
	/**
	 * Collects the names of accounts whose used field is empty, whose id differs from the source
	 * id and whose number is not Repo.MAGICDEFAULTCASH. The source account and the special cash
	 * account therefore never appear as targets.
	 */
	private void getSources(long id)
	{
		// Sized for the worst case of every account qualifying; matches fill it from index 0 and
		// leave trailing nulls.
		String [] src = new String[Repo.accList.size()];
		int num = 0;
		for (int i=0;i<Repo.accList.size();i++)
		{
			if (Repo.accList.get(i).used.equals("") && Repo.accList.get(i).id != id && !Repo.accList.get(i).number.equals(Repo.MAGICDEFAULTCASH))
			{
				src[num] = Repo.accList.get(i).name;
				num+=1;
			}
		}
		
		// Copies the non-null prefix into an exactly sized array. For example, with four accounts
		// of which two qualify, src is [A, B, null, null] and SOURCES becomes [A, B].
		SOURCES = new String[num];
		num = 0;
		for (int i1=0;i1<src.length;i1++)
		{
			if (src[i1] != null)
			{
				SOURCES[num] = src[i1];
				num+=1;	
			}
			
		}
		Spinner acc = (Spinner)dialog.findViewById(R.id.spinnerAcc);
		// An empty SOURCES leaves the spinner with no selection, which executeTransfer detects as
		// position -1.
		ArrayAdapter<String> adapSpinSource = new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item,SOURCES);
		adapSpinSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		acc.setAdapter(adapSpinSource);
	}
	
	
	/**
	 * idDestino and cashDestino are the dialog's own account and its captured balance, and that
	 * account is the one that pays. The target is the first live account (empty used field) whose
	 * name equals the spinner choice, so two live accounts with the same name resolve to the first
	 * in the list.
	 */
	private void executeTransfer(long idDestino, String cashDestino, String dec, String min, String name)
	{
		TextView txtCash = (TextView)dialog.findViewById(R.id.txtCash);
		Spinner acc = (Spinner)dialog.findViewById(R.id.spinnerAcc);
		
		// No other account to choose from
		if (acc.getSelectedItemPosition() < 0) return;
		
		for (int i=0;i<Repo.accList.size();i++)
		{			
			if (Repo.accList.get(i).used.equals("") && Repo.accList.get(i).name.equals(SOURCES[acc.getSelectedItemPosition()]))
			{
				// bd1 is the paying account's balance and bd2 is the typed amount after
				// CodeUtils.cleanCashDb strips formatting with the decimal separator dec.
				BigDecimal bd1 = new BigDecimal(cashDestino);
				BigDecimal bd2 = new BigDecimal(CodeUtils.cleanCashDb(txtCash.getText().toString(),dec));
				// Together the two tests mean balance >= amount. For example, a balance of 100.00
				// allows 100.00 but refuses 100.01 with the NoEnoughCash toast.
				if (bd1.compareTo(bd2) == 1 || bd1.compareTo(bd2) == 0) 
				{
					// The arguments are reordered here, so inside updateDb acc and cashDestino are
					// the receiving spinner account, and idDestino and cashOrigen are the paying
					// dialog account.
					updateDb(Repo.accList.get(i).id,Repo.accList.get(i).cash,CodeUtils.cleanCashDb(txtCash.getText().toString(),dec),idDestino,cashDestino,min,name);
					dialog.dismiss();
				}
				else Toast.makeText(activity, activity.getString(R.string.NoEnoughCash),Toast.LENGTH_LONG).show();
				// Stops after the first matching name, whether the transfer went through or was
				// refused.
				break;
			}
		}
	}


	/**
	 * Writes one transfer record on each side, then updates both balances in the database and in
	 * Repo.accList. For example, a payer at 100.00, a receiver at 50.00 and an amount of 30.00 end
	 * at 70.00 and 80.00.
	 */
	private void updateDb(long acc, String cashDestino, String cash, long idDestino, String cashOrigen, String min, String name)
	{
		Calendar ahora = Calendar.getInstance();
		
		// Calendar.MONTH is zero-based, hence +1. The eighth argument is 1 on the receiving side
		// and 0 on the paying side, the same convention the withdrawal and deposit records use,
		// and 3 tags both records as a transfer.
		dbAdapter.createExp(cash, 2,activity.getString(R.string.TransferAccountMenu),
				(int) acc, ahora.get(Calendar.DAY_OF_MONTH), ahora.get(Calendar.MONTH)+1,
				ahora.get(Calendar.YEAR), 1, 1, 0,"", "", "","",3);	
		dbAdapter.createExp(cash, 2,activity.getString(R.string.TransferAccountMenu),
				(int) idDestino, ahora.get(Calendar.DAY_OF_MONTH), ahora.get(Calendar.MONTH)+1,
				ahora.get(Calendar.YEAR), 0, 1, 0,"", "", "", "", 3);
		
		// BigDecimal subtraction avoids rounding error on money, and toString gives the string
		// form that both updateAccount and Repo.accList store.
		BigDecimal bd = new BigDecimal(cashOrigen);
		bd = bd.subtract(new BigDecimal(cash));
		dbAdapter.updateAccount(idDestino, bd.toString());
		// Only the paying account is checked against its minimum, because only its balance falls.
		CodeUtils.checkIfIsBelowMinimum(min,bd.toString(),name,activity);
		
		// Mirrors the new database balance into the cached list, so screens that read Repo.accList
		// do not need a reload to see it.
		for (int j=0;j<Repo.accList.size();j++)
		{
			if (Repo.accList.get(j).used.equals("") && Repo.accList.get(j).id == idDestino)
			{
				Repo.accList.get(j).cash = bd.toString();
				break;				
			}	
		}
		
		// The receiving balance is read from Repo.accList when the transfer runs, whereas the
		// payer's balance was captured when the dialog opened.
		bd = new BigDecimal(cashDestino);
		bd = bd.add(new BigDecimal(cash));
		dbAdapter.updateAccount(acc, bd.toString());
		for (int j=0;j<Repo.accList.size();j++)
		{
			if (Repo.accList.get(j).used.equals("") && Repo.accList.get(j).id == acc)
			{
				Repo.accList.get(j).cash = bd.toString();
				break;				
			}	
		}	
		// Sets the shared flag so that code which reads Repo.refreshAccounts knows balances have
		// changed.
		Repo.refreshAccounts = true;         

	}
	
	
	/**
	 * Reuses the transfer layout for withdrawing from account id into the special cash account,
	 * with no target to pick.
	 */
	public void showDialogGetCash(final long id)
	{
		
		dialog.setTitle(activity.getString(R.string.GetCash));
		dialog.setContentView(R.layout.dialog_transfer);
		dialog.setCancelable(true);
		
		final String cur = CodeUtils.setUpCurrency(activity);
		final String dec = CodeUtils.setUpDecimal(activity);
		Spinner spinnerAcc = (Spinner)dialog.findViewById(R.id.spinnerAcc);
		// Hiding the spinner and its label with GONE also removes their space from the layout.
		spinnerAcc.setVisibility(View.GONE);
		TextView lblAccAsoci = (TextView)dialog.findViewById(R.id.lblAccAsoci);
		lblAccAsoci.setVisibility(View.GONE);
		
		final Button txtCash = (Button)dialog.findViewById(R.id.txtCash);		
		txtCash.setText(CodeUtils.formatCashView(dec,cur,"0"));

		txtCash.setOnClickListener(new View.OnClickListener() 
	  	{	        
	  		public void onClick(View v) 
	  		{
	  			ShowDialogs keyboard=new ShowDialogs(activity);
	  			keyboard.showNumericKeyboard(txtCash,true,14,true);
	  		}        
	  	});		
		
		Button btnOk = (Button)dialog.findViewById(R.id.bt_OK);
		btnOk.setOnClickListener(new View.OnClickListener() 
		{        
			public void onClick(View v) 
			{
				executeGetCash(id,dec);
			}  
		});
		
		Button btnCancel = (Button)dialog.findViewById(R.id.bt_Cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{        
			public void onClick(View v) 
			{				
				dialog.dismiss();
			}  
		});
		dialog.show();		
	}
	
	
	/**
	 * Does the work only if a live account with this id exists; with no match, nothing changes and
	 * the dialog stays open.
	 */
	private void executeGetCash(long id, String dec)
	{
		TextView txtCash = (TextView)dialog.findViewById(R.id.txtCash);		
		Calendar ahora = Calendar.getInstance();
		
		for (int i=0;i<Repo.accList.size();i++)
		{			
			if (Repo.accList.get(i).used.equals("") && Repo.accList.get(i).id == id)
			{
				BigDecimal bd1 = new BigDecimal(Repo.accList.get(i).cash);
				BigDecimal bd2 = new BigDecimal(CodeUtils.cleanCashDb(txtCash.getText().toString(),dec));
				// Same balance >= amount rule as a transfer: an amount equal to the whole balance
				// is allowed and leaves 0.
				if (bd1.compareTo(bd2) == 1 || bd1.compareTo(bd2) == 0) 
				{
					// For example, a balance of 200 and an amount of 50 leave 150, which is saved
					// to both the database and the cached entry before the minimum check.
					bd1 = bd1.subtract(bd2);
					dbAdapter.updateAccount(id, bd1.toString());	
					Repo.accList.get(i).cash = bd1.toString();
					CodeUtils.checkIfIsBelowMinimum(Repo.accList.get(i).min,bd1.toString(),Repo.accList.get(i).name,activity);
					
					// The debit record uses 0 in the eighth argument and 4 in the last, so it is
					// kept apart from transfers (3) and deposits (5).
					dbAdapter.createExp(CodeUtils.cleanCashDb(txtCash.getText().toString(),dec), 2,activity.getString(R.string.GetCash),
							(int) id, ahora.get(Calendar.DAY_OF_MONTH), ahora.get(Calendar.MONTH)+1,
							ahora.get(Calendar.YEAR), 0, 1, 0,"", "", "","",4);
					
					// The credit goes to the first account whose number equals
					// Repo.MAGICDEFAULTCASH, whatever its used field holds. If no such account
					// exists, only the debit is made.
					for (int j=0;j<Repo.accList.size();j++)
					{
						if (Repo.accList.get(j).number.equals(Repo.MAGICDEFAULTCASH))
						{
							// bd2 is reused and now holds amount plus the cash account's balance
							// (50 + 10 = 60 in the example), so the record below re-reads the
							// amount from the text.
							bd2 = bd2.add(new BigDecimal(Repo.accList.get(j).cash));
							dbAdapter.updateAccount(Repo.accList.get(j).id, bd2.toString());
							Repo.accList.get(j).cash = bd2.toString();
							// The cash account's record matches a deposit: 1 in the eighth
							// argument and 5 in the last.
							dbAdapter.createExp(CodeUtils.cleanCashDb(txtCash.getText().toString(),dec), 2,activity.getString(R.string.PutCash),
									(int) Repo.accList.get(j).id, ahora.get(Calendar.DAY_OF_MONTH), ahora.get(Calendar.MONTH)+1,
									ahora.get(Calendar.YEAR), 1, 1, 0,"", "", "","",5);
							break;
						}						
					}					
					Repo.refreshAccounts = true;         
					dialog.dismiss();
				}
				else Toast.makeText(activity, activity.getString(R.string.NoEnoughCash),Toast.LENGTH_LONG).show();
				// The first matching id ends the search, whether or not the withdrawal went
				// through.
				break;
			}
		}
	}
	
	
	/**
	 * maxdig caps the text length, including the decimal separator. dec decides whether the
	 * separator key works. With setup true the result is written back through
	 * CodeUtils.formatCash; with setup false the raw digits are written.
	 */
	public void showNumericKeyboard(final Button txtExpense, boolean dec, final int maxdig, final boolean setup)
	{
		
		dialog.setTitle(activity.getString(R.string.Value));
		dialog.setContentView(R.layout.dialog_keyboard);
		dialog.setCancelable(true);

		final String cur = CodeUtils.setUpCurrency(activity);
		final String dec1 = CodeUtils.setUpDecimal(activity);
		
		final EditText txtValue = (EditText)dialog.findViewById(R.id.txtValue);
		String decpre  = CodeUtils.setUpDecimal(this.activity);		
		// Starts from the target button's current text with its formatting removed by
		// cleanCashKeyboard, so editing continues from the value already shown.
		txtValue.setText(CodeUtils.cleanCashKeyboard(txtExpense.getText().toString(),decpre));
		
		final Button btdec = (Button)dialog.findViewById(R.id.btdec);
		// The separator key is labelled with the locale decimal character from
		// CodeUtils.setUpDecimal.
		btdec.setText(decpre);
		
		Button btOK = (Button)dialog.findViewById(R.id.btOK);
		btOK.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// If the field is empty, the target button is left unchanged and the keypad just
				// closes.
				if (!txtValue.getText().toString().equals(""))
				{
					// A trailing separator is dropped, so "12," becomes "12" before it is written
					// back.
					if (txtValue.getText().toString().substring(txtValue.getText().toString().length()-1,txtValue.getText().toString().length()).equals(decpre))
					{
						txtValue.setText(txtValue.getText().toString().substring(0,txtValue.getText().toString().length()-1));
					}
					if (setup) txtExpense.setText(CodeUtils.formatCash(dec1,cur,txtValue.getText().toString()));
					else txtExpense.setText(txtValue.getText().toString());
				}
				dialog.dismiss();
			}
		});
		
		Button bt1 = (Button)dialog.findViewById(R.id.bt1);
		bt1.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// A lone "0" is replaced rather than extended: "0" then 1 gives "1", and "5" then
				// 1 gives "51". "0," is not a lone zero, so "0,1" is still possible.
				if (txtValue.length() < maxdig){
					if (txtValue.getText().toString().equals("0")) txtValue.setText("1");
					else txtValue.setText(txtValue.getText().toString()+"1");
				}
			}
		});

		Button bt2 = (Button)dialog.findViewById(R.id.bt2);
		bt2.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (txtValue.length() < maxdig){
					if (txtValue.getText().toString().equals("0")) txtValue.setText("2");
					else txtValue.setText(txtValue.getText().toString()+"2");
				}
			}
		});

		Button bt3 = (Button)dialog.findViewById(R.id.bt3);
		bt3.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (txtValue.length() < maxdig){
					if (txtValue.getText().toString().equals("0")) txtValue.setText("3");
					else txtValue.setText(txtValue.getText().toString()+"3");
				}
			}
		});

		Button bt4 = (Button)dialog.findViewById(R.id.bt4);
		bt4.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (txtValue.length() < maxdig){
					if (txtValue.getText().toString().equals("0")) txtValue.setText("4");
					else txtValue.setText(txtValue.getText().toString()+"4");
				}
			}
		});

		Button bt5 = (Button)dialog.findViewById(R.id.bt5);
		bt5.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (txtValue.length() < maxdig){	
					if (txtValue.getText().toString().equals("0")) txtValue.setText("5");
					else txtValue.setText(txtValue.getText().toString()+"5");
				}
			}
		});

		Button bt6 = (Button)dialog.findViewById(R.id.bt6);
		bt6.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (txtValue.length() < maxdig){
					if (txtValue.getText().toString().equals("0")) txtValue.setText("6");
					else txtValue.setText(txtValue.getText().toString()+"6");
				}
			}
		});

		Button bt7 = (Button)dialog.findViewById(R.id.bt7);
		bt7.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (txtValue.length() < maxdig){
					if (txtValue.getText().toString().equals("0")) txtValue.setText("7");
					else txtValue.setText(txtValue.getText().toString()+"7");
				}
			}
		});

		Button bt8 = (Button)dialog.findViewById(R.id.bt8);
		bt8.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (txtValue.length() < maxdig){
					if (txtValue.getText().toString().equals("0")) txtValue.setText("8");
					else txtValue.setText(txtValue.getText().toString()+"8");
				}
			}
		});
		
		Button bt9 = (Button)dialog.findViewById(R.id.bt9);
		bt9.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (txtValue.length() < maxdig){
					if (txtValue.getText().toString().equals("0")) txtValue.setText("9");
					else txtValue.setText(txtValue.getText().toString()+"9");
				}
			}
		});
	
		Button bt0 = (Button)dialog.findViewById(R.id.bt0);
		bt0.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Zero is never appended to a lone "0", which stops leading zeros such as "00".
				if (txtValue.length() < maxdig && !txtValue.getText().toString().equals("0")) txtValue.setText(txtValue.getText().toString()+"0");
			}
		});
		
		btdec.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Adds the separator only if decimals are allowed, there is room under maxdig and
				// no separator is already present, so a value holds at most one.
				if (dec && txtValue.length() < maxdig && txtValue.getText().toString().indexOf(decpre) == -1) txtValue.setText(txtValue.getText().toString()+decpre);
			}
		});
		
		Button btdelete = (Button)dialog.findViewById(R.id.btdelete);
		btdelete.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Deleting the last character leaves "0" instead of an empty field, matching the
				// leading-zero rules of the digit keys.
				if (txtValue.length() > 0)
				{
					txtValue.setText(txtValue.getText().toString().substring(0,txtValue.length()-1));
					if (txtValue.length() == 0) txtValue.setText("0");
				}
			}
		});		
		dialog.show();
	}
	
	
	/**
	 * Reuses the transfer layout for adding money to account id, with the target spinner hidden.
	 */
	public void showDialogPutCash(final long id)
	{		
		dialog.setTitle(activity.getString(R.string.PutCash));
		dialog.setContentView(R.layout.dialog_transfer);
		dialog.setCancelable(true);
		
		final String cur = CodeUtils.setUpCurrency(activity);
		final String dec = CodeUtils.setUpDecimal(activity);
		Spinner spinnerAcc = (Spinner)dialog.findViewById(R.id.spinnerAcc);
		spinnerAcc.setVisibility(View.GONE);
		TextView lblAccAsoci = (TextView)dialog.findViewById(R.id.lblAccAsoci);
		lblAccAsoci.setVisibility(View.GONE);
		
		final Button txtCash = (Button)dialog.findViewById(R.id.txtCash);		
		txtCash.setText(CodeUtils.formatCashView(dec,cur,"0"));

		txtCash.setOnClickListener(new View.OnClickListener() 
	  	{	        
	  		public void onClick(View v) 
	  		{
	  			ShowDialogs keyboard=new ShowDialogs(activity);
	  			keyboard.showNumericKeyboard(txtCash,true,14,true);
	  		}        
	  	});		
		
		Button btnOk = (Button)dialog.findViewById(R.id.bt_OK);
		btnOk.setOnClickListener(new View.OnClickListener() 
		{        
			public void onClick(View v) 
			{
				executePutCash(id,dec);
			}  
		});
		
		Button btnCancel = (Button)dialog.findViewById(R.id.bt_Cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{        
			public void onClick(View v) 
			{				
				dialog.dismiss();
			}  
		});
		dialog.show();		
	}
	
	
	/**
	 * A deposit has no funds check: any amount read from the keypad, including zero, is added.
	 */
	private void executePutCash(long id, String dec)
	{
		TextView txtCash = (TextView)dialog.findViewById(R.id.txtCash);		
		Calendar ahora = Calendar.getInstance();
		
		for (int i=0;i<Repo.accList.size();i++)
		{			
			if (Repo.accList.get(i).used.equals("") && Repo.accList.get(i).id == id)
			{
				BigDecimal bd1 = new BigDecimal(Repo.accList.get(i).cash);
				BigDecimal bd2 = new BigDecimal(CodeUtils.cleanCashDb(txtCash.getText().toString(),dec));
				
				// For example, a balance of 40 and an amount of 15 give 55, which is saved to both
				// the database and the cached entry.
				bd1 = bd1.add(bd2);
				dbAdapter.updateAccount(id, bd1.toString());	
				Repo.accList.get(i).cash = bd1.toString();
				
				// The record uses 1 in the eighth argument and 5 in the last, the same values
				// executeGetCash writes for the cash-account side of a withdrawal.
				dbAdapter.createExp(CodeUtils.cleanCashDb(txtCash.getText().toString(),dec), 2,activity.getString(R.string.PutCash),
						(int) id, ahora.get(Calendar.DAY_OF_MONTH), ahora.get(Calendar.MONTH)+1,
						ahora.get(Calendar.YEAR), 1, 1, 0,"", "", "","",5);
					
				Repo.refreshAccounts = true;         
				dialog.dismiss();
				break;
			}
		}
	}	

}
