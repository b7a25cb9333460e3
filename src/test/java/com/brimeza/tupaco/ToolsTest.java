/*
 * Drives the main activity's options menu through clickMenuItem with the ids below. Each test
 * checks the effect on the expenses table, on the backup folder or on the started intents.
 * Expenses are added directly through the inherited exp helper. Emptying the database and deleting
 * a backup open a dialog, so each of those clicks is followed by a confirm call that answers it.
 */
package com.brimeza.tupaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.brimeza.tupaco.utils.Repo;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ToolsTest extends AppHost {

	/**
	 * Menu item ids as the main activity uses them; id 2 is the submenu checked in
	 * aboutBuyAndExit.
	 */
	static final int SETTINGS = 1, ABOUT = 3, EXIT = 4, EMPTY = 5, BACKUP = 7, RESTORE = 8, BUY = 12;

	private void spend(String cash, String des) {
		// Adds one expense against the first account, dated now.
		exp(cash, des, Repo.accList.get(0).id, 1, Calendar.getInstance(), 0, 0, 1);
	}

	private int expenses() {
		return count("select * from expenses");
	}

	@Test
	public void emptyDatabaseAfterYesOnly() {
		startCurrentMonth();
		spend("5", "Bus");
		shadowOf(tupaco).clickMenuItem(EMPTY);
		// Declining leaves the row in place. Only yes empties the table, and the account list
		// keeps its one entry.
		confirm(false);
		assertEquals(1, expenses());
		shadowOf(tupaco).clickMenuItem(EMPTY);
		confirm(true);
		assertEquals(0, expenses());
		assertEquals(tupaco.getString(R.string.EmptyDbMsg), toast());
		assertEquals(1, Repo.accList.size());
	}

	@Test
	public void backupRestoreAndDeleteABackup() throws Exception {
		startCurrentMonth();
		spend("5", "Bus");
		File dir = new File(Environment.getExternalStorageDirectory(), "tupaco");
		dir.mkdirs();
		// An empty, older backup file gives the restore list a second entry to sort against.
		new File(dir, "tupaco_2000_01_01_0000.backup.db").createNewFile();
		shadowOf(tupaco).clickMenuItem(BACKUP);
		assertEquals(tupaco.getString(R.string.BackupOK), toast());
		spend("7", "Taxi");
		assertEquals(2, expenses());

		shadowOf(tupaco).clickMenuItem(RESTORE);
		SelectBackupDbActivity restore = next(tupaco);
		ListView list = (ListView) restore.findViewById(R.id.BackupList);
		assertEquals(2, list.getCount());
		click(restore, R.id.bt_restore);
		assertEquals(restore.getString(R.string.SelectBackupMenu), toast());
		// Restore without a selection only shows a toast. The newest backup is listed first, so
		// item 0 sorts after the year-2000 name.
		shadowOf(list).performItemClick(0);
		String newest = ((TextView) restore.findViewById(R.id.txtNameBackup)).getText().toString();
		assertTrue(newest.compareTo("tupaco_2000_01_01_0000.backup.db") > 0);
		click(restore, R.id.bt_restore);
		assertEquals(restore.getString(R.string.BackupOK), toast());
		// Restoring the backup taken before the Taxi expense brings the count back to 1.
		assertEquals(1, expenses());

		// Context-menu action 1 on item 1 deletes the older backup file once confirmed, on disk as
		// well as in the list.
		menu(restore, list, null, 1, 1);
		confirm(true);
		assertEquals(1, list.getCount());
		assertEquals(1, dir.list().length);

		// A chosen backup that is gone, or no longer listed, leaves the database as it was.
		shadowOf(list).performItemClick(0);
		new File(dir, ((TextView) restore.findViewById(R.id.txtNameBackup)).getText().toString()).delete();
		click(restore, R.id.bt_restore);
		assertEquals(restore.getString(R.string.ErrBackup), toast());
		assertEquals(1, expenses());
		// Once the last listed backup is deleted, pressing restore changes nothing.
		menu(restore, list, null, 0, 1);
		confirm(true);
		click(restore, R.id.bt_restore);
		assertEquals(1, expenses());
	}

	@Test
	public void aboutBuyAndExit() {
		startCurrentMonth();
		tupaco.openOptionsMenu();
		// The options menu is only built once the main looper runs.
		ShadowLooper.idleMainLooper();
		Menu menu = shadowOf(tupaco).getOptionsMenu();
		assertEquals("Buy", menu.findItem(BUY).getTitle());
		assertEquals(3, menu.findItem(2).getSubMenu().size());
		shadowOf(tupaco).clickMenuItem(ABOUT);
		assertEquals("About - Tupaco 1.4", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		click(ShadowDialog.getLatestDialog(), R.id.bt_about_changes);
		assertEquals("Changes", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

		shadowOf(tupaco).clickMenuItem(BUY);
		// Going to the store starts a VIEW intent for the app's store page, and the plus flag
		// stays false.
		click(ShadowDialog.getLatestDialog(), R.id.bt_purchase_go);
		Intent store = shadowOf(tupaco).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.brimeza.tupaco", store.getDataString());
		assertTrue(!Repo.TUPACOPLUS);

		// Exit finishes the main activity.
		shadowOf(tupaco).clickMenuItem(EXIT);
		assertTrue(tupaco.isFinishing());
	}
}
