/*
 * Builds the category and expense-description dialogs on one Dialog that belongs to the given
 * Activity and is reused. Each show method puts the dialog_category layout into the dialog, hides
 * or wires up its gallery and icon view, and installs new Cancel and OK handlers before showing
 * it. When the user picks a gallery icon, or a color from ColorPickerDialog (which calls back
 * colorChanged), the shared icon view is updated along with isColor, posIcon and mPaint. That
 * state lasts across calls on the same instance. Cancel clears Repo.refreshCategories, and OK
 * shows a notice unless Repo.TUPACOPLUS is set, then closes the dialog.
 */
package com.brimeza.tupaco.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.R;

/**
 * 
 * Show general dialogs use by Tupaco application
 *
 */
public class ShowDialogsAdv implements ColorPickerDialog.OnColorChangedListener {
	
	private Activity activity;
	/**
	 * Created once in the constructor and reused by every show method, each of which resets its
	 * content view and listeners.
	 */
	private Dialog dialog;
	/**
	 * True while the icon view shows a plain color from mPaint and false after a gallery icon is
	 * picked; it starts true to match the default red background.
	 */
	private boolean isColor = true;
	/**
	 * Index into CodeUtils.mImageIds of the last gallery icon picked; it keeps its old value when
	 * a color is chosen instead.
	 */
	private int posIcon = 0;
	/**
	 * Holds the current category color; this class reads only its color, as the icon background
	 * and as the picker's starting color.
	 */
	private Paint mPaint;
	
	/**
	 * Constructor
	 * Initialize paint class that will mark the color that the user select in a color dialog
	 * @param act
	 */
	public ShowDialogsAdv(Activity act){
		
		activity = act;		
		dialog = new Dialog(activity);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		// Opaque red is the default category color shown before the user picks anything.
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);
	}
	
	/**
	 * ShowDialog: Add a category, icons are from a Gallery widget
	 * @param dbHelper
	 */
	public void addCategoy(final TupacoDbAdapter dbHelper){
		
		//Settings
		dialog.setTitle(activity.getString(R.string.AddCategoryMenu));
		dialog.setContentView(R.layout.dialog_category);
		dialog.setCancelable(true);
		
		//Gallery
		Gallery g = (Gallery) dialog.findViewById(R.id.gallery);
        // The adapter and the click position both index CodeUtils.mImageIds, so tapping item 3
        // shows and selects mImageIds[3].
        g.setAdapter(new ImageAdapter(activity));
        
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				ImageView imgC = (ImageView) dialog.findViewById(R.id.iconCategory);
				imgC.setImageResource(CodeUtils.mImageIds[position]);
				// A transparent background replaces any color chosen earlier, so only the picked
				// icon shows.
				imgC.setBackgroundColor(Color.TRANSPARENT);
				
				isColor=false;
				posIcon = position;
				
			}});	
		
		
		//Cancel closes the dialog
		Button bt = (Button) dialog.findViewById(R.id.bt_Cancel);
		bt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {			
				// Cancel resets the shared Repo.refreshCategories flag to false before closing.
				Repo.refreshCategories = false;
				dialog.dismiss();										
			}
		});	
		
		ImageView imgC = (ImageView) dialog.findViewById(R.id.iconCategory);		
		// A new category starts with mPaint's current color as background: red on a fresh
		// instance, or the last color picked on this instance.
		imgC.setBackgroundColor(mPaint.getColor());
		
		imgC.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {			
				// Passes this instance as the listener, so the picker reports the chosen color
				// back through colorChanged, starting from the current color.
				new ColorPickerDialog(activity,ShowDialogsAdv.this, mPaint.getColor()).show();					
				
			}
		});	
		
		bt = (Button) dialog.findViewById(R.id.bt_OK);
		bt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The dialog closes whether or not the flag is set; without Repo.TUPACOPLUS it
				// first shows the OnlyTupacoPlus notice.
				if(!Repo.TUPACOPLUS)
					Toast.makeText(activity, activity.getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
				dialog.dismiss();				
			}
		});		
		
		dialog.show();
		
	}
	
	/**
	 * Changing color from color dialog palette
	 */
	public void colorChanged(int color) {
		// Callback from ColorPickerDialog: it keeps the color in mPaint, paints it as the icon
		// background, clears the image with resource 0 so the color shows, and sets isColor back
		// to true.
		mPaint.setColor(color);
		// Finds the icon in whatever layout the shared dialog holds now; every show method here
		// sets dialog_category, which contains it.
		ImageView v = (ImageView) dialog.findViewById(R.id.iconCategory);
		int newColor = mPaint.getColor();
		v.setBackgroundColor(newColor);
		v.setImageResource(0);
		isColor = true;
	}
	
	/**
	 * ShowDialog: Add a Description of expense and add it a category.
	 * @param dbHelper
	 * @param groupSelected: Id of category that expense will be added
	 */
	public void addDescription(final TupacoDbAdapter dbHelper, final int groupSelected){
		
		//Settings
		dialog.setTitle(activity.getString(R.string.AddDescriptionMenu));
		dialog.setContentView(R.layout.dialog_category);
		dialog.setCancelable(true);
		Gallery g = (Gallery) dialog.findViewById(R.id.gallery);
        // The description dialog reuses the category layout but hides the gallery and, below, the
        // icon view, so no icon or color can be picked here.
        g.setVisibility(View.GONE);		
	
		//Cancel closes the dialog
		Button bt = (Button) dialog.findViewById(R.id.bt_Cancel);
		bt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {			
				Repo.refreshCategories = false;
				dialog.dismiss();										
			}
		});	
		
		ImageView imgC = (ImageView) dialog.findViewById(R.id.iconCategory);
		// With the icon hidden, nothing here can open the color picker.
		imgC.setVisibility(View.GONE);
		
		bt = (Button) dialog.findViewById(R.id.bt_OK);
		bt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(!Repo.TUPACOPLUS)
					Toast.makeText(activity, activity.getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * ShowDialog: Edit a Description of expense and add it a category.
	 * @param dbHelper
	 * @param itemSelected
	 * @param nameSelected
	 */
	public void editDescription(final TupacoDbAdapter dbHelper, final int itemSelected,String nameSelected){
		
		//Initial Settings
		dialog.setTitle(activity.getString(R.string.EditDescriptionMenu));
		dialog.setContentView(R.layout.dialog_category);
		dialog.setCancelable(true);

		Gallery g = (Gallery) dialog.findViewById(R.id.gallery);
        
        g.setVisibility(View.GONE);		
	
		Button bt = (Button) dialog.findViewById(R.id.bt_Cancel);
		bt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {			
				Repo.refreshCategories = false;
				dialog.dismiss();										
			}
		});	
		
		ImageView imgC = (ImageView) dialog.findViewById(R.id.iconCategory);
		imgC.setVisibility(View.GONE);
		
		TextView txtExpense = (TextView) dialog.findViewById(R.id.txtName);
		// Fills the name field with the current description text before showing.
		txtExpense.setText(nameSelected);	
		
		bt = (Button) dialog.findViewById(R.id.bt_OK);
		bt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(!Repo.TUPACOPLUS)
					Toast.makeText(activity, activity.getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * ShowDialog: Edit a group (Category) use an int to know that id of the selected group
	 * @param dbHelper
	 * @param nameCat
	 * @param icon
	 * @param id
	 */
	public void editCategoy(final TupacoDbAdapter dbHelper,String nameCat,int icon, final int id){
		
		dialog.setTitle(activity.getString(R.string.EditCategoryMenu));
		dialog.setContentView(R.layout.dialog_category);
		dialog.setCancelable(true);
		
		Gallery g = (Gallery) dialog.findViewById(R.id.gallery);
        g.setAdapter(new ImageAdapter(activity));
        
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,long id) {
				ImageView imgC = (ImageView) dialog.findViewById(R.id.iconCategory);
				imgC.setImageResource(CodeUtils.mImageIds[position]);
				imgC.setBackgroundColor(Color.TRANSPARENT);
				
				isColor=false;
				posIcon = position;				
			}});			
		
		Button bt = (Button) dialog.findViewById(R.id.bt_Cancel);
		bt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {			
				Repo.refreshCategories = false;
				dialog.dismiss();										
			}
		});	
		
		ImageView imgC = (ImageView) dialog.findViewById(R.id.iconCategory);
		
		//An icon value is either an icon of the gallery or a color
		if(CodeUtils.isIconCategory(icon))
			CodeUtils.paintCategory(imgC, icon);
		else{
			// Here the stored icon value is taken as a color; loading it into mPaint makes both
			// the background and the picker's starting color match it, and image 0 clears any
			// icon.
			mPaint.setColor(icon);
			imgC.setBackgroundColor(mPaint.getColor());
			imgC.setImageResource(0);
		}
		
		imgC.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {			
				new ColorPickerDialog(activity,ShowDialogsAdv.this, mPaint.getColor()).show();								
			}
		});	
		
		TextView txtExpense = (TextView) dialog.findViewById(R.id.txtName);
		// Fills the name field with the category's current name.
		txtExpense.setText(nameCat);
		
		
		
		bt = (Button) dialog.findViewById(R.id.bt_OK);
		bt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(!Repo.TUPACOPLUS)
					Toast.makeText(activity, activity.getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
				dialog.dismiss();				
			}
		});
		
		dialog.show();
	}	
	
	// Callback interface for dialogs
    public interface returnListener{
        /**
         * Takes no arguments and returns nothing, so an implementer gets only the signal and no
         * dialog data.
         */
        public void returnAction();
    }
    
    /**
     * Gallery adapter over CodeUtils.mImageIds; each item is its own position, so both item and id
     * equal the index.
     */
    public class ImageAdapter extends BaseAdapter {
		
        int itemBackground;
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
            // Reads the first attribute of the Gallery1 styleable as the item background resource,
            // or 0 when it is unset, then recycles the TypedArray as the platform requires after
            // use.
            TypedArray typedArray = c.obtainStyledAttributes(R.styleable.Gallery1);
            itemBackground = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        public int getCount() {
            return CodeUtils.mImageIds.length;
        }

        public Object getItem(int position) {
            return position;
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        public float getScale(boolean focused, int offset) {
            // The scale halves with each step from the center: offset 0 gives 1.0, offset 1 gives
            // 0.5, and offset -2 gives 0.25.
            return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
        }

        public View getView(int position, View convertView, ViewGroup parent) {        	  
        	
            // Each call builds a new 100x100-pixel ImageView that stretches the icon to fill it
            // and uses the themed background read in the constructor.
            ImageView i = new ImageView(mContext);
            i.setImageResource(CodeUtils.mImageIds[position]);
            i.setLayoutParams(new Gallery.LayoutParams(100, 100));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            i.setBackgroundResource(itemBackground);
            
            return i;
        }
    }
    
    
	
}
