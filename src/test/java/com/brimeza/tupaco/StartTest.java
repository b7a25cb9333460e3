/*
 * Runs a first start of the app and checks the seeded state. The start activity finishes and hands
 * over to the tabbed main activity, the current month tab is empty, and the database and account
 * list hold their initial rows. The test then follows the dialogs shown on first start: the change
 * log first, then the tutorial.
 */
package com.brimeza.tupaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppHost {

	@Test
	public void firstStartSeedsTheDatabaseAndShowsChangeLogThenTutorial() {
		assertTrue(startApp().isFinishing());
		assertNotNull(tupaco);
		// The first tab's label is the current month's full English name.
		String month = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
		assertEquals(month, shadowOf(shadowOf(tupaco.getTabHost()).getCurrentTabSpec()).getIndicatorLabel());
		assertEquals("Other months", shadowOf(shadowOf(tupaco.getTabHost()).getSpecByTag("otherMonths")).getIndicatorLabel());
		assertEquals("Accounts", shadowOf(shadowOf(tupaco.getTabHost()).getSpecByTag("account")).getIndicatorLabel());

		CurrentMonthActivity current = tab(0);
		assertEquals("0 \u20ac", ((TextView) current.findViewById(R.id.currentBalance)).getText().toString());
		assertEquals(0, ((ListView) current.findViewById(R.id.currentExpenseList)).getCount());

		// Column 2 separates the rows from one query: 0 marks a root category and any other value
		// a description row.
		int roots = 0, descriptions = 0;
		Cursor c = TupacoDbAdapter.getInstance().fetchRootCategories();
		while (c.moveToNext()) {
			if (c.getInt(2) == 0) roots++; else descriptions++;
		}
		c.close();
		assertEquals(8, roots);
		assertTrue(descriptions > 8);
		// After seeding there is only the default cash account, with a balance of "0".
		assertEquals(1, Repo.accList.size());
		assertEquals(Repo.MAGICDEFAULTCASH, Repo.accList.get(0).number);
		assertEquals("0", Repo.accList.get(0).cash);

		Dialog changeLog = ShadowDialog.getLatestDialog();
		assertEquals("Changes", shadowOf(changeLog).getTitle());
		// Closing the change log brings up the tutorial and moves the main activity to tab index
		// 2.
		click(changeLog, R.id.bt_changelog_back);
		assertEquals(current.getString(R.string.Tutorial), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(2, tupaco.getTabHost().getCurrentTab());
	}
}
