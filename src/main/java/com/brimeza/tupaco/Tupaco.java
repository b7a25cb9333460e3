/*
 * Hosts the main tabbed screen, with current-month, other-months and accounts tabs, plus an ad
 * banner and an options menu. The menu leads to emptying the database, backing it up to the tupaco
 * folder on external storage, restoring through SelectBackupDbActivity, settings, about, purchase
 * and exit. Backups copy the same tupaco.db file that SelectBackupDbActivity restores over, under
 * a timestamped name that the restore list sorts on. The banner refreshes only while the screen is
 * resumed, and the shared database adapter is closed when the activity is destroyed.
 */
package com.brimeza.tupaco;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TabHost;
import android.widget.Toast;

import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.ShowDialogs;
import com.brimeza.tupaco.utils.TupacoDbAdapter;
import com.smaato.SOMA.SOMABanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class Tupaco extends TabActivity {
    private static final int MENU_SETTINGS = Menu.FIRST;
    private static final int MENU_TOOLS = Menu.FIRST + 1;
    private static final int MENU_ABOUT = Menu.FIRST + 2;
    private static final int MENU_EXIT = Menu.FIRST + 3;
    private static final int MENU_EMPTY_DB = Menu.FIRST + 4;
    private static final int MENU_BACKUP_DB = Menu.FIRST + 6;
    private static final int MENU_RESTORE_DB = Menu.FIRST + 7;
    private static final int MENU_IMPORT_DB = Menu.FIRST + 8;
    private static final int MENU_EXPORT_DB = Menu.FIRST + 9;
    private static final int MENU_REPORT_DB = Menu.FIRST + 10;
    private static final int MENU_BUY = Menu.FIRST + 11;
    private TupacoDbAdapter dbAdapter = null;
	/**
	 * Created in onCreate and toggled by the lifecycle methods below, so it is already set when
	 * onResume first runs.
	 */
	SOMABanner mBanner = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		dbAdapter = TupacoDbAdapter.getInstance();
        createTabs();
		mBanner = CodeUtils.setUpBanner(this, R.id.BannerView, true);
    }
    @Override
    protected void onResume() {
        super.onResume();
		mBanner.setAutoRefresh(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
		mBanner.setAutoRefresh(false);
    }    
    
	@Override
	protected void onStop() {
		super.onStop();
		mBanner.setAutoRefresh(false);
	}    
    
    /**
     * Set only by the Exit menu item. onDestroy then ends the process after closing the database;
     * other ways of leaving only destroy the activity.
     */
    boolean exit = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        dbAdapter.close();
        if(exit)
        {
        	System.exit(0);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Cleared first so the menu is rebuilt from scratch on each call. The purchase item
        // appears only when TUPACOPLUS is false.
        menu.clear();
        if (!Repo.TUPACOPLUS) {
            menu.add(0, MENU_BUY, 0, getString(R.string.Buy)).setIcon(R.drawable.icon_tupaco_sm).setAlphabeticShortcut('B');
        }
        // The Tools submenu holds the empty, backup and restore actions.
        SubMenu fileMenu = menu.addSubMenu(0, MENU_TOOLS, 0, getString(R.string.ToolsMenu)).setIcon(R.drawable.icon_tools);
        fileMenu.add(0, MENU_EMPTY_DB, 0, getString(R.string.EmptyDbMenu));
        fileMenu.add(0, MENU_BACKUP_DB, 0, getString(R.string.BackupDbMenu));
		fileMenu.add(0, MENU_RESTORE_DB, 0, getString(R.string.RestoreDbMenu));
        menu.add(0, MENU_SETTINGS, 0, getString(R.string.SettingsMenu)).setIcon(R.drawable.icon_settings).setAlphabeticShortcut('S');
        menu.add(0, MENU_ABOUT, 0, getString(R.string.AboutMenu)).setIcon(R.drawable.icon_about).setAlphabeticShortcut('A');
        menu.add(0, MENU_EXIT, 0, getString(R.string.ExitMenu)).setIcon(R.drawable.icon_exit).setAlphabeticShortcut('X');
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case MENU_IMPORT_DB:
                importDB();
                return true;
            case MENU_EXPORT_DB:
                exportDB();
                return true;
            case MENU_REPORT_DB:
                reportDB();
                return true;
            case MENU_EMPTY_DB:
                emptyDB();
                return true;
            case MENU_BACKUP_DB:
                backupDB();
                return true;
            case MENU_RESTORE_DB:
            	restoreDB();
                return true;
            case MENU_ABOUT:
                showAbout();
                return true;
            case MENU_BUY:
                openDialogBuy();
                return true;
            case MENU_SETTINGS:
                CodeUtils.showActivityResult(this, "SettingsActivity");
                return true;
            case MENU_EXIT:
            {
            	exit = true;
            	finish();
            	return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    private void backupDB() {
		// Nothing is written unless external storage is writable; in the read-only case only a
		// message is shown.
		File sd = Environment.getExternalStorageDirectory();
		if (!sd.canWrite()) {
			Toast.makeText(this, getString(R.string.ErrSdCardReadOnly),
					Toast.LENGTH_LONG).show();
		} else {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			String month = "" + (calendar.get(Calendar.MONTH) + 1);
			String day = "" + calendar.get(Calendar.DATE);
			String hour = ""	+ calendar.get(Calendar.HOUR_OF_DAY);
			String min = "" + calendar.get(Calendar.MINUTE);
			// Pads each one-digit part with a leading zero so names keep a fixed width and sort by
			// time; for example, hour 9 and minute 5 give 0905.
			if (month.length() == 1) {
				month = "0" + month;
			}
			if (day.length() == 1) {
				day = "0" + day;
			}
			if (hour.length() == 1) {
				hour = "0" + hour;
			}
			if (min.length() == 1) {
				min = "0" + min;
			}
			// Year, month and day are joined with underscores and hour and minute run together,
			// giving a stamp of the form year_MM_DD_HHMM.
			String path = year + "_" + month + "_" + day + "_" + hour + min;
			File dbFile = new File(
					getDatabasePath("tupaco").getAbsolutePath() + ".db");
			File exportDir = new File(Environment.getExternalStorageDirectory(),
					"tupaco");
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}
			// The name ends in .backup.db, so the restore screen's filter, which accepts names
			// ending in db, lists it. A second backup in the same minute reuses the name and
			// overwrites the file.
			File file = new File(exportDir, "tupaco_" + path + ".backup.db");
			try {
				file.createNewFile();
				FileInputStream fis = new FileInputStream(dbFile);
				FileChannel inChannel = fis.getChannel();
				FileOutputStream fos = new FileOutputStream(file);
				FileChannel outChannel = fos.getChannel();
				try {
					// Copies the whole file in one channel transfer while the database stays open.
					// Both channels are closed in finally whether or not the copy succeeds.
					inChannel.transferTo(0, inChannel.size(), outChannel);
					Toast.makeText(this, getString(R.string.BackupOK), Toast.LENGTH_LONG).show();
				} finally {
					if (inChannel != null) {
						inChannel.close();
					}
					if (outChannel != null) {
						outChannel.close();
					}
				}
			} catch (IOException e) {
				// Any IO failure, including a missing database file, shows the error message and
				// is logged with its stack trace.
				Toast.makeText(this, getString(R.string.ErrBackup), Toast.LENGTH_LONG).show();
				Log.e("Tupaco", e.getMessage(), e);
			}
		}

	}
    private void restoreDB() {
    	CodeUtils.showActivityResult(this, "SelectBackupDbActivity");
    }

    /**
     * Only shows a message: one for builds without TUPACOPLUS and a coming-soon notice otherwise.
     * exportDB and reportDB below behave the same way.
     */
    private void importDB() {
        if (!Repo.TUPACOPLUS) {
            Toast.makeText(this, getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.ComingSoon), Toast.LENGTH_LONG).show();
        }
    }
    private void exportDB() {
        if (!Repo.TUPACOPLUS) {
            Toast.makeText(this, getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.ComingSoon), Toast.LENGTH_LONG).show();
        }
    }
    private void reportDB() {
        if (!Repo.TUPACOPLUS) {
            Toast.makeText(this, getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.ComingSoon), Toast.LENGTH_LONG).show();
        }
    }
	/**
	 * Asks for confirmation in a non-cancelable dialog before deleting all tables.
	 */
	private void emptyDB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.AreYouSure))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// After all tables are cleared, the three Repo refresh flags are
								// set and openCheckUpdateDB is called on the now empty database.
								dbAdapter.deleteAllTables();
								Repo.refreshAccounts = true;
								Repo.refreshExpenses = true;
								Repo.refreshOldExpenses = true;
								dbAdapter.openCheckUpdateDB();
								TabHost tabHost = getTabHost();
								// Moves away from the current tab: tab 0 goes to tab 2, and tabs 1
								// and 2 go to tab 0. These indices follow the order in which
								// createTabs adds the tabs.
								int tab = tabHost.getCurrentTab();
								if (tab == 0) {
									tabHost.setCurrentTab(2);
								} else if (tab == 1) {
									tabHost.setCurrentTab(0);
								} else if (tab == 2) {
									tabHost.setCurrentTab(0);
								}
								Toast.makeText(Tupaco.this, 
										getString(R.string.EmptyDbMsg), Toast.LENGTH_LONG).show();
							}
						})
				.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}
	private void showAbout() {
		ShowDialogs about = new ShowDialogs(this);
		about.showDialogAbout();
	}
	private void openDialogBuy() {
        ShowDialogs purchase = new ShowDialogs(this);
        purchase.showDialogPurchase();
	}

    /**
     * Adds three tabs in a fixed order, indices 0 to 2, each running its own activity, and opens
     * the current-month tab first.
     */
    private void createTabs() {
        Resources res = getResources(); 
        TabHost tabHost = getTabHost();
        TabHost.TabSpec spec;
        Intent intent; 
        Calendar calendar = Calendar.getInstance();
        intent = new Intent().setClass(this, CurrentMonthActivity.class);
        // The first tab's label is the current month's name, built from Calendar.MONTH, which
        // counts from zero.
        spec = tabHost.newTabSpec("currentMonth")
                .setIndicator(CodeUtils.nameCurrentMonth(calendar.get(Calendar.MONTH), this),
            res.getDrawable(R.drawable.ic_tab_current_month))
            .setContent(intent);
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, OtherMonthsActivity.class);
        spec = tabHost.newTabSpec("otherMonths").setIndicator(getString(R.string.OtherMonthsActivity), res.getDrawable(R.drawable.ic_tab_other_months)).setContent(intent);
        tabHost.addTab(spec);
        intent = new Intent().setClass(this, AccountsActivity.class);
        spec = tabHost.newTabSpec("account").setIndicator(getString(R.string.AccountActivity), res.getDrawable(R.drawable.ic_tab_account)).setContent(intent);
        tabHost.addTab(spec);
        tabHost.setCurrentTab(0);
    }
}
