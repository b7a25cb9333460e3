/*
 * Lists the .db files in the tupaco folder on external storage, newest name first, and lets the
 * user pick one to restore over the app database or long-press one to delete it. Tapping a row
 * copies its name into the txtNameBackup field. The restore button requires that field to be
 * non-empty, and restoreBackup then looks the backup up by that name in m_backups. A long press
 * records the row position in backupSelected before the context menu opens, and the delete action
 * uses that position. The adapter and the sort share the m_backups list, so positions on screen
 * match indices into it.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Comparator;

public class SelectBackupDbActivity extends Activity {
	/**
	 * Row index of the last long-pressed backup. It is -1 until a row is long-pressed and is read
	 * by deleteBackup's confirm handler.
	 */
	private int backupSelected = -1;
	private static final int MENU_DELETE = Menu.FIRST;
	private TupacoDbAdapter dbAdapter = null;
	private ArrayList<Backup> m_backups = null;
	private BackupAdapter m_adapter;
	/**
	 * Reverses String order so names sort descending. Backup names made by Tupaco.backupDB carry a
	 * zero-padded year_MM_DD_HHMM stamp, so descending lexical order puts the most recent backup
	 * at the top.
	 */
	private final Comparator<Backup> mSorter = new Comparator<Backup>() {
        @Override
		public int compare(Backup object1, Backup object2) {
			return object1.name.compareTo(object2.name) * -1;
		}
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_backup_listview);
		dbAdapter = TupacoDbAdapter.getInstance();
		registerLongClick();
		setUp();
		displayData();
	}
    private void registerLongClick() {
		registerForContextMenu((ListView) findViewById(R.id.BackupList));
		ListView lv = (ListView) findViewById(R.id.BackupList);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				backupSelected = position;
				// Returning false leaves the long press unconsumed, so the context menu registered
				// above still opens. The position is saved first because the menu callback is not
				// given the row.
				return false;
			}
		});
	}
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.ActionsAddAccountsMenu));
		menu.add(0, MENU_DELETE, 0, getString(R.string.DeleteAccountMenu));
	}
    @Override
	public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE:
                deleteBackup();
                return true;
        }
		return super.onContextItemSelected(item);
	}
	private void setUp() {
		Button butBack = (Button)findViewById(R.id.bt_restore_back);
		butBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		Button butRestore = (Button)findViewById(R.id.bt_restore);
		butRestore.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				TextView txtnameBackup = (TextView) findViewById(R.id.txtNameBackup);
				// The field is filled only by tapping a row, so an empty value means nothing has
				// been chosen yet, and a hint is shown instead of restoring.
				if(txtnameBackup.getText().toString().equals(""))
                {
					Toast.makeText(SelectBackupDbActivity.this,
							getString(R.string.SelectBackupMenu),
							Toast.LENGTH_LONG).show();
				}
				else{
					restoreBackup();
				}
				
			}
		});
		ListView lv = (ListView) findViewById(R.id.BackupList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				TextView nameBackup = (TextView) v.findViewById(R.id.nameBackup);
				TextView txtnameBackup = (TextView) (findViewById(R.id.txtNameBackup));
				// Stores the visible name, not the position; restoreBackup later finds the backup
				// again by this name.
				txtnameBackup.setText(nameBackup.getText().toString());
			}
		});
	}
	/**
	 * Must run after the layout is set. It creates the list and adapter once, and readBackups then
	 * refills that same list each time it is called.
	 */
	private void displayData() {
		m_backups = new ArrayList<Backup>();
		m_adapter = new BackupAdapter(SelectBackupDbActivity.this,
				R.layout.select_backup_rows, m_backups);
		ListView backupList = (ListView) findViewById(R.id.BackupList);
		backupList.setAdapter(m_adapter);
		readBackups();
	}
	private void readBackups() {
		Backup backup;
		// Cleared first so rereading after a delete does not duplicate rows. If the folder is
		// missing, the list just stays empty.
		m_backups.clear();
		File dir;
		File exportDir = new File(
				Environment.getExternalStorageDirectory(), "tupaco");
		if (exportDir.exists()) {
			dir = exportDir;
			FileFilter extFilter = new ProjectFilter();
			File[] contents = dir.listFiles(extFilter);
			// null when the folder cannot be read
			if (contents == null) contents = new File[0];
			for (File file : contents) {
				backup = new Backup();
				backup.setName(file.getName());
				backup.setFullPath(file.getPath());
				m_backups.add(backup);
			}
			// The adapter sorts the list it was given, which is m_backups, so the indices used by
			// delete and restore follow the sorted order.
			m_adapter.sort(mSorter);
			m_adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Scans m_backups for the first entry whose name equals the chosen text and restores only that
	 * one. If none matches, nothing happens.
	 */
	private void restoreBackup() {
		TextView txtnameBackup = (TextView) findViewById(R.id.txtNameBackup);
		for(int ind = 0;ind < m_backups.size();ind++)
		{
			if (m_backups.get(ind).name.equals(txtnameBackup.getText().toString()))
			{
				// The live database file is tupaco plus .db in the app's database directory, the
				// same file Tupaco.backupDB copies out.
				File dbFile = new File(getDatabasePath("tupaco").getAbsolutePath() + ".db");
				File backupFile = new File (m_backups.get(ind).getFullPath());
				// The backup is copied beside the database, which it replaces once the copy is whole.
				File copyFile = new File(dbFile.getAbsolutePath() + ".restore");
				try {
					FileInputStream fis = new FileInputStream(backupFile);
					FileChannel inChannel = fis.getChannel();
					copyFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(copyFile);
					FileChannel outChannel = fos.getChannel();
					try {
						// The copy finishes before the database is closed, so a failed copy leaves
						// the current database in place.
						inChannel.transferTo(0, inChannel.size(), outChannel);
						dbAdapter.close();
						// A failed rename is turned into an IOException so it takes the same error
						// path as a failed copy: the error message is shown and the database is
						// reopened.
						if (!copyFile.renameTo(dbFile)) throw new IOException(copyFile.getPath());
						Toast.makeText(this, getString(R.string.BackupOK), Toast.LENGTH_LONG).show();
						// Reopens the database on the replaced file, sets the three Repo refresh
						// flags, and then calls openCheckUpdateDB on the restored data.
						dbAdapter.open();
						Repo.refreshAccounts = true;
						Repo.refreshExpenses = true;
						Repo.refreshOldExpenses = true;
						dbAdapter.openCheckUpdateDB();
					} finally {
						if (inChannel != null) {
							inChannel.close();
						}
						if (outChannel != null) {
							outChannel.close();
						}
					}
				} catch (IOException e) {
					Toast.makeText(this, getString(R.string.ErrBackup), Toast.LENGTH_LONG)
							.show();
					// Reopens the database after any failure, whether it happened before or after
					// the close above.
					dbAdapter.open();
				}
				// Stops at the first match, so with duplicate names only the first in sorted order
				// is restored.
				break;
			}
		}
	}
	/**
	 * Asks for confirmation in a non-cancelable dialog. On Yes it deletes the file at
	 * backupSelected's path and rereads the folder so the list shows the deletion.
	 */
	private void deleteBackup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.AreYouSure))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								File file = new File(
										(m_backups.get(backupSelected)).fullPath);
								file.delete();
								readBackups();
							}
						})
				.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}
    /**
     * One listed file. Its bare name is shown in the row and matched on restore; its full path is
     * used to read or delete it.
     */
    private class Backup {
        private String fullPath;
        private String name;

        public void setFullPath(String fullPath) {
            this.fullPath = fullPath;
        }

        public String getFullPath() {
            return fullPath;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

	/**
	 * Accepts plain files whose lowercased name ends in db, so both .db and .DB pass. Directories
	 * are rejected before the name is checked.
	 */
	private static class ProjectFilter implements FileFilter {

		private String[] extension = new String[] {"db"};

        @Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory())
				return false;
			// name filter
			String name;
			name = pathname.getName().toLowerCase();
			for (String anExt : extension) {
				if (name.endsWith(anExt)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Shows only each Backup's name in a select_backup_rows row. items is the same list as
	 * m_backups.
	 */
	private class BackupAdapter extends ArrayAdapter<Backup> {

		private ArrayList<Backup> items;

		public BackupAdapter(Context context, int textViewResourceId,
				ArrayList<Backup> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Inflates a new row only when no recycled view is given. Otherwise the old row is
            // reused and just receives the new name.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.select_backup_rows, null);
            }
            Backup backup = items.get(position);
            if (backup != null) {
                TextView name = (TextView) v.findViewById(R.id.nameBackup);
                name.setText(backup.getName());
            }
            return v;
        }
	}
}
