/*
 * Shows the preference screen from R.xml.settings and reacts to changes in its shared preferences.
 * On create it fills the default-source list with the current account names from Repo.accList and
 * starts listening for changes; onDestroy removes the listener. When the unlock-code option is
 * switched on, the stored code and security question are cleared and the password screen replaces
 * this one.
 */
package com.brimeza.tupaco;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private TupacoDbAdapter dbAdapter = null;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
		dbAdapter = TupacoDbAdapter.getInstance();
		getPreferenceScreen()
				.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		setupDefaultSource();
    }

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	           
	@SuppressWarnings("deprecation")
	public void setupDefaultSource() {
		// Entries and values are both the account names, so the stored default source is the name
		// itself. With no accounts the list is empty.
		String[] src = new String[Repo.accList.size()];
		for (int i = 0; i < Repo.accList.size(); i++) {
			src[i] = Repo.accList.get(i).name;
		}
		ListPreference lp = (ListPreference) findPreference(Repo.DEFAULTSOURCE);
		lp.setEntries(src);
		lp.setEntryValues(src);
	}
	
    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the unlock-code key is handled, and only when it turns true. Turning it off, or
		// changing any other key, does nothing here.
		if (key.equals(Repo.UNLOCKCODE)) {
			if (sharedPreferences.getBoolean(Repo.UNLOCKCODE, false)) {
				SharedPreferences.Editor pref = PreferenceManager
						.getDefaultSharedPreferences(this).edit();
				// Putting null removes the old code and question, so a new code must be set on the
				// password screen. commit writes the changes synchronously before the screen
				// changes.
				pref.putString(Repo.TUPACOUNLOCKCODE, null);
				pref.putString(Repo.SECURITYQUESTION, null);
				pref.commit();
				// Closes the shared database adapter before handing over to the TupacoPassword
				// activity and finishing this one.
				dbAdapter.close();
				CodeUtils.showActivityResult(SettingsActivity.this, "TupacoPassword");
				finish();
			}
		} 
	}
}
