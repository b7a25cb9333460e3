/*
 * Drives the whole app headlessly. start() resolves the launcher activity and then follows a
 * chain: each activity is built and set up by launch(), the next activity it started becomes the
 * next one to launch, and a TabActivity additionally has its current tab launched as a child. Each
 * launched screen, and any dialog still showing, goes to show(), which prints the visible texts
 * found by collectTexts and saves a PNG. The screen counter is shared by every show call, so file
 * prefixes follow the order in which screens appeared.
 */
package com.brimeza.tupaco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric the way Android would, doing only the host's part: the
 * launcher activity is taken from the manifest and launched, every activity the app starts is
 * launched in turn, and a TabActivity's current tab is created with the TabActivity as its
 * parent. Each screen's name and texts are printed and a screenshot goes to target/screens/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Incremented once per show call, for activities and dialogs alike. It gives the prefixes 01_,
	 * 02_ and so on, and becomes three digits past 99.
	 */
	private int screen = 0;

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// get(0) takes the first launcher match and throws IndexOutOfBoundsException if the query
		// returns none.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		// The query gives only a class name; setting it makes the intent explicit, so launch() can
		// read getComponent().
		main.setClassName(context.getPackageName(), launcher.activityInfo.name);
		Intent next = main;
		// Only one started intent is taken from each activity, so the walk follows a single chain
		// and stops when an activity starts nothing.
		while (next != null) {
			Activity activity = launch(next, null);
			// It is read right after setup, so it holds what the activity started while it was
			// being created and resumed.
			next = shadowOf(activity).getNextStartedActivity();
			if (activity instanceof TabActivity) {
				TabHost tabHost = ((TabActivity) activity).getTabHost();
				// The spec list is read by reflection from the shadow's field named tabSpecs and
				// is used only to print each tab's label.
				List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabHost), "tabSpecs");
				for (TabHost.TabSpec spec : specs) {
					System.out.println("  tab: " + shadowOf(spec).getIndicatorLabel());
				}
				// Only the current tab is launched, with the TabActivity as its parent; the other
				// tabs are listed but never opened.
				Intent tab = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
				launch(tab, activity);
			}
		}
	}

	private Activity launch(Intent intent, Activity parent) throws Exception {
		// The intent must name its component explicitly; asSubclass throws ClassCastException when
		// the class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		Activity activity = controller.get();
		if (parent != null) {
			// The parent is set before setup so that getParent() already returns it during
			// onCreate.
			shadowOf(activity).setParent(parent);
		}
		// setup() drives the activity through create, start, post-create, resume and visible, so
		// the views exist before the screenshot.
		controller.setup();
		show(true, cls.getSimpleName() + (parent != null ? " (tab of " + parent.getClass().getSimpleName() + ")" : "")
				+ (activity.isFinishing() ? " (finished)" : ""), activity.getWindow().getDecorView());
		// getLatestDialog returns the most recent dialog of any screen. Dismissing it after
		// capture keeps it from being reported again under the next activity.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			show(false, "dialog: " + shadowOf(dialog).getTitle(), dialog.getWindow().getDecorView());
			dialog.dismiss();
		}
		return activity;
	}

	private void show(boolean fullScreen, String name, View root) throws Exception {
		screen++;
		System.out.println("== " + name);
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		for (String text : texts) {
			System.out.println("  " + text.replace("\n", "\n  "));
		}
		int width = root.getResources().getDisplayMetrics().widthPixels;
		int height = root.getResources().getDisplayMetrics().heightPixels;
		// The width is always exactly the screen width. An activity also fills the screen height
		// exactly, while a dialog is measured AT_MOST so it wraps its own height.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height,
						fullScreen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		// Bitmap.createBitmap rejects a zero width or height, so an empty view still gets a 1x1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getMeasuredWidth()),
				Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Every run of non-word characters becomes one underscore. For example, screen 3 named
		// "AddAccountActivity (finished)" is saved as 03_AddAccountActivity_finished_.png.
		File file = new File(dir, String.format("%02d_%s.png", screen, name.replaceAll("\\W+", "_")));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  screenshot: " + file.getPath());
	}

	private void collectTexts(View view, List<String> texts) {
		// A view that is not visible is skipped with its whole subtree, so texts under a hidden
		// parent are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields count too, because they extend TextView; empty texts are left
		// out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
