/*
 * Drives the category screen, opened from the add form's categories button, through the AppHost
 * helpers that launch activities and hand their results back. Each test starts from a fresh
 * process, so the seeded categories are there and plus mode is off. The add form is kept in a
 * field so a test can return to it after the screen finishes. The tests cover the seeded list, the
 * plus-only dialogs, categories whose descriptions were deleted, and where a newly typed
 * description is stored.
 */
package com.brimeza.tupaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CategoriesTest extends AppHost {

	/**
	 * Set by openCategories and read after the categories screen finishes, to hand it the screen's
	 * result or to check the form's spinners.
	 */
	private AddExpenseActivity add;

	private CategoriesActivity openCategories() {
		CurrentMonthActivity month = startCurrentMonth();
		click(month, R.id.bt_add_expense);
		add = next(month);
		click(add, R.id.btCategories);
		// Starts the app on every call, so the screen reads the categories as the database holds
		// them at that moment.
		return next(add);
	}

	private void longPressGroup(CategoriesActivity categories, int group, int item) {
		ExpandableListView list = (ExpandableListView) categories.findViewById(R.id.categoriesList);
		// The group's view is built straight from the adapter, and the group index also serves as
		// the long-pressed position.
		menu(categories, list, list.getExpandableListAdapter().getGroupView(group, false, null, list), group, item);
	}

	@Test
	public void categoriesScreenListsTheSeedAndItsDialogsArePlusOnly() {
		CategoriesActivity categories = openCategories();
		ExpandableListView list = (ExpandableListView) categories.findViewById(R.id.categoriesList);
		assertEquals(8, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Home", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list)).getText());
		assertEquals("Rent", ((TextView) list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
				.findViewById(R.id.catName)).getText());

		longPressGroup(categories, 0, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Home", ((TextView) dialog.findViewById(R.id.txtName)).getText().toString());
		Gallery gallery = (Gallery) dialog.findViewById(R.id.gallery);
		// Gallery position 9 is its tenth image, which the category icon must then show.
		gallery.performItemClick(null, 9, 9);
		ImageView icon = (ImageView) dialog.findViewById(R.id.iconCategory);
		assertEquals(R.drawable.zzz_10_fotball, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker's swatches are the first child of its content view; the fifth one sets its
		// color as the icon's background and clears the icon's image.
		LinearLayout swatches = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		swatches.getChildAt(4).performClick();
		assertEquals(0xFF00FF00, ((ColorDrawable) icon.getBackground()).getColor());
		assertEquals(null, icon.getDrawable());
		click(dialog, R.id.bt_OK);
		// Saving is refused with the plus-only toast, because resetProcess left Repo.TUPACOPLUS
		// false.
		assertEquals(categories.getString(R.string.OnlyTupacoPlus), toast());

		longPressGroup(categories, 0, 1);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.gallery).getVisibility());
		click(ShadowDialog.getLatestDialog(), R.id.bt_OK);
		assertEquals(categories.getString(R.string.OnlyTupacoPlus), toast());
		ShadowDialog.reset();
		longPressGroup(categories, 0, 3);
		assertEquals(categories.getString(R.string.OnlyTupacoPlus), toast());

		click(categories, R.id.bt_cat_back);
		assertTrue(categories.isFinishing());
		result(add, categories);
		add.onWindowFocusChanged(true);
		// Focus is given by hand, as on return from the screen, and the form must still list all
		// eight groups.
		assertEquals(8, ((Spinner) add.findViewById(R.id.spinnerCategory)).getCount());
	}

	@Test
	public void aCategoryWithoutDescriptionsKeepsItsPlace() {
		startCurrentMonth();
		TupacoDbAdapter db = TupacoDbAdapter.getInstance();
		Cursor c = db.fetchRootCategories();
		while (c.moveToNext()) {
			if (c.getInt(2) == 2) {
				db.deleteCategory(c.getInt(0));
			}
		}
		c.close();
		CategoriesActivity categories = openCategories();
		ExpandableListView list = (ExpandableListView) categories.findViewById(R.id.categoriesList);
		// Group 1 has lost all its children, yet group 2 still shows Salary first, so the emptied
		// group keeps its slot.
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("Salary", ((TextView) list.getExpandableListAdapter().getChildView(2, 0, false, null, list)
				.findViewById(R.id.catName)).getText());

		Spinner description = (Spinner) add.findViewById(R.id.spinnerDescription);
		select(add, R.id.spinnerCategory, 1);
		assertEquals(1, description.getCount());
		// An emptied category leaves the description spinner with a single blank item.
		assertEquals("", description.getItemAtPosition(0));
		select(add, R.id.spinnerCategory, 2);
		assertEquals("Salary", description.getItemAtPosition(0));

		// With no descriptions at all, the form and the screen still show every category.
		c = db.fetchRootCategories();
		while (c.moveToNext()) {
			if (c.getInt(2) != 0) {
				db.deleteCategory(c.getInt(0));
			}
		}
		c.close();
		Repo.refreshCategories = true;
		add.onWindowFocusChanged(true);
		assertEquals(8, ((Spinner) add.findViewById(R.id.spinnerCategory)).getCount());
		click(add, R.id.btCategories);
		list = (ExpandableListView) ((CategoriesActivity) next(add)).findViewById(R.id.categoriesList);
		assertEquals(8, list.getExpandableListAdapter().getGroupCount());
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void aNewDescriptionIsStoredUnderItsCategorysId() {
		CurrentMonthActivity month = startCurrentMonth();
		long pets = TupacoDbAdapter.getInstance().createCat("Pets", 0, R.drawable.expense_another);
		click(month, R.id.bt_add_expense);
		add = next(month);
		select(add, R.id.spinnerCategory, 8);
		keys(add, R.id.txtExpense, "15");
		((TextView) add.findViewById(R.id.autoExpenseDescription)).setText("Vet");
		click(add, R.id.btExpOk);
		// Spinner position 8 comes after the eight seeded groups, so it is the new Pets category;
		// the description typed there becomes a category row whose parent is Pets' id.
		assertEquals(1, count("select * from categories where name='Vet' and parent=" + pets));
	}
}
