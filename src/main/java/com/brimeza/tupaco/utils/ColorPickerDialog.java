/*
 * Shows a single row of square colour swatches: the initial colour passed to the constructor, then
 * a fixed palette. The row is built in onCreate, and each swatch gets its own click listener that
 * hands its colour to the listener and dismisses the dialog. Nothing else is kept besides the
 * listener and the initial colour.
 */
package com.brimeza.tupaco.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.brimeza.tupaco.R;

/**
 * Dialog to pick a colour: a row of swatches, the current colour first. A tap hands the colour
 * to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * The palette is shared by every dialog and copied after the initial colour, never changed.
	 */
	private static final int[] COLORS = { Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, Color.GRAY };
	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getContext().getString(R.string.PickColor));
		LinearLayout row = new LinearLayout(getContext());
		// Swatches are 24 dp converted to pixels, so on a screen of density 2.0 each side is 48
		// px.
		int size = (int) (24 * getContext().getResources().getDisplayMetrics().density);
		// With 8 palette entries the array holds 9 colours: index 0 is the initial colour and
		// indexes 1 to 8 are the palette. An initial colour equal to a palette entry shows twice.
		int[] colors = new int[COLORS.length + 1];
		colors[0] = mInitialColor;
		System.arraycopy(COLORS, 0, colors, 1, COLORS.length);
		// color is final so that each anonymous listener captures its own swatch's value.
		for (final int color : colors) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// The margins are raw pixels, unlike size, which scales with density.
			params.setMargins(4, 4, 4, 4);
			row.addView(swatch, params);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener is called without a null check, so the constructor must be
					// given a non-null one.
					mListener.colorChanged(color);
					dismiss();
				}
			});
		}
		setContentView(row);
	}
}
