/*
 * Collects one expense or income entry on a form and hands it back to the calling activity as a
 * Bundle in the result Intent. onCreate first reads root categories and their descriptions from
 * the database into lists indexed by category position. It then builds the category, description,
 * source and repeat spinners from those lists and from Repo.accList, wires the buttons, and lays a
 * sliding drawer for notes and a photo over the form. When the launching Intent carries extras,
 * putEditData then overwrites those defaults with the entry being edited. The OK handler validates
 * the amount and description, stores a new description under the selected category, packs every
 * field and finishes. It returns RESULT_OK, or RESULT_FIRST_USER when an id other than -1 was
 * passed in.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.utils.Category;
import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.ShowDialogs;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Expense screen of the application: loads categories and sources from database,
 * fills the corresponding spinners, sets up Date and Cash buttons with their initial values,
 * deals with categories selection and sets up TupacoPlus features like notes
 * or taking a photo.
 */
public class AddExpenseActivity extends Activity implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener {
    /**
     * Position in catList of the chosen category, set by the category listener and by putEditData;
     * saveDescription also uses it to index descripList and catList.
     */
    int catSelected;
    /**
     * Position of the chosen source in the source spinner, which has the same order as
     * Repo.accList; the OK handler reads the account at this index for typesrc and the source id.
     */
    int sourceSelected;
    /**
     * Category names in catList order, shown as the category spinner's items; rebuilt on every
     * readCategories call.
     */
    String[] catListStr;
    /**
     * Root categories, meaning cursor rows whose parent column is 0, kept in cursor order.
     */
    ArrayList<Category> catList = new ArrayList<Category>();
    /**
     * One list of description rows per category, meant to line up by index with catList;
     * readCategories inserts an empty list for a category that has no descriptions.
     */
    ArrayList<ArrayList<Category>> desList = new ArrayList<ArrayList<Category>>();
    /**
     * Description names per category, indexed like desList; a category with no descriptions gets a
     * one-element array, so index 0 can always be read.
     */
    ArrayList<String[]> descripList = new ArrayList<String[]>();
    /**
     * Becomes true once putEditData loads extras; while true the category listener leaves the form
     * alone, and the description listener's next call only clears it, so the loaded description is
     * not replaced.
     */
    boolean editMode = false;
    /**
     * Id read from the launching extras; -1 keeps the result code at RESULT_OK and leaves the edit
     * title unset.
     */
    long id;

    /**
     * Shared adapter from TupacoDbAdapter.getInstance(), used here both to read categories and to
     * insert new descriptions.
     */
    private TupacoDbAdapter dbAdapter = null;

    // Display currency format
    String cur; //Display Currency
    /**
     * Both values go to CodeUtils.formatCashView and cleanCashDb, so the OK handler's zero-amount
     * check compares against text formatted with these same settings.
     */
    String dec; //Display Currency Decimal Separator

    //Date information
    static final int DATE_DIALOG_ID = 0;
    /**
     * Entry date with a 1-based month, so January is 1; values from Calendar and DatePicker are
     * shifted by one on the way in and back on the way out.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Account names in Repo.accList order, so a source spinner position is also an index into
     * Repo.accList.
     */
    String[] SOURCES;

    /**
     * Icon value of the chosen category; it is saved under "category" and used by putEditData to
     * find the category again by matching icons.
     */
    int iconCategory;

    /**
     * Set only by putEditData from the "usual" extra and 0 otherwise; the OK handler compares it
     * with Repo.MAXUSUALPERIOD to decide what goes under "usual".
     */
    int usual = 0;

    /**
     * Attached photo, or null; it decides whether tapping the preview takes a new photo or opens
     * this file, and its absolute path is saved under "photo".
     */
    File filePhoto = null;

    /**
     * Order matters: setUpListItem fills the category lists that putEditData indexes, and
     * setUpButtons sets today's date and the zero amount before putEditData may replace them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_expense);
        dbAdapter = TupacoDbAdapter.getInstance();

        cur = CodeUtils.setUpCurrency(this);
        dec = CodeUtils.setUpDecimal(this);

        setUpListItem();
        setUpButtons();
        drawSliding();
        putEditData();
    }

    /**
     * Inflates the drawer layout and adds it on top of the content view with the window's width
     * and height params. It then wires the drawer listeners, the note field and the two photo
     * entry points, which both start TakePictureActivity with request code 2.
     */
    private void drawSliding() {
        View inflatedDrawerLayout = getLayoutInflater().inflate(R.layout.expenses_drawer, null);
        int width = this.getWindow().getAttributes().width;
        int height = this.getWindow().getAttributes().height;
        // With no background drawable, the expense form underneath stays visible wherever the
        // added drawer layout does not draw.
        inflatedDrawerLayout.setBackgroundDrawable(null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        this.getWindow().addContentView(inflatedDrawerLayout, params);

        SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        slidingDrawer.setOnDrawerOpenListener(this);
        slidingDrawer.setOnDrawerCloseListener(this);

        TextView expNote = (TextView) findViewById(R.id.expNote);
        // The note starts disabled with a hint; putEditData may fill its text, but nothing in this
        // code enables it again.
        expNote.setEnabled(false);
        expNote.setHint(getString(R.string.NotesHere)+"\n"+getString(R.string.OnlyTupacoPlus));
        Button btTakePhoto = (Button) findViewById(R.id.btTakePhoto);
        btTakePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CodeUtils.showActivityResult(AddExpenseActivity.this, "TakePictureActivity", 2);
            }
        });

        // With no photo attached, tapping the preview starts the camera flow; once a file is set,
        // it opens that file in a viewer instead.
        ImageView pictureCamera = (ImageView) findViewById(R.id.pictureCamera);
        pictureCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (filePhoto == null) {
                    CodeUtils.showActivityResult(AddExpenseActivity.this, "TakePictureActivity", 2);
                } else
                    openMediaBrowser();
            }
        });
    }

    /**
     * Sends ACTION_VIEW with a file Uri and an image MIME type, so any installed app that handles
     * images can show it; it is only reached when filePhoto is not null.
     */
    private void openMediaBrowser() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(filePhoto.getAbsoluteFile()), "image/*");
        startActivity(intent);
    }

    /**
     * Only request code 2 (the photo) is handled; results for request code 1 (CategoriesActivity)
     * are dropped, and categories are reloaded through Repo.refreshCategories in
     * onWindowFocusChanged instead. Result codes other than OK and CANCELED leave filePhoto as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            //only if was taken from pictureCamera view
            switch (resultCode) {
                case Activity.RESULT_OK:
                    onPhotoTaken(data);
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(this, getString(R.string.TakePhotoCancel), Toast.LENGTH_LONG).show();
                    filePhoto = null;
                    break;
            }
        }
    }

    /**
     * Shows the taken photo and, if this isn't TupacoPlus, erases the temporary photo file
     *
     * @param data result of the photo activity
     */
    protected void onPhotoTaken(Intent data) {
        // The photo activity reports its file through the "absolutePath" extra; an empty path is
        // treated the same as a cancel.
        String absolutePath =  data.getExtras().getString("absolutePath");
        if (absolutePath.equals("")) {
            Toast.makeText(this, getString(R.string.TakePhotoCancel),  Toast.LENGTH_LONG).show();
            filePhoto = null;
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
            ImageView pictureCamera = (ImageView) findViewById(R.id.pictureCamera);
            pictureCamera.setImageBitmap(bitmap);
            filePhoto = new File(absolutePath);
            // The bitmap is already decoded, so the preview stays visible after the file is
            // deleted. filePhoto goes back to null, so no photo path is saved.
            if (!Repo.TUPACOPLUS){
                //erase temporal file photo
                File file = new File(absolutePath);
                file.delete();
                filePhoto = null;
                Toast.makeText(this, getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opening the drawer sets the expense form to GONE so the drawer gets its space, and points
     * the handle icon down; onDrawerClosed undoes both.
     */
    @Override
    public void onDrawerOpened() {
        LinearLayout layExpense = (LinearLayout) findViewById(R.id.layExpense);
        layExpense.setVisibility(View.GONE);
        ImageView imgVi = (ImageView)findViewById(R.id.handle);
        imgVi.setImageResource(R.drawable.zz_01_icon_down);
    }

    @Override
    public void onDrawerClosed() {
        LinearLayout layExpense = (LinearLayout) findViewById(R.id.layExpense);
        layExpense.setVisibility(View.VISIBLE);
        ImageView imgVi = (ImageView)findViewById(R.id.handle);
        imgVi.setImageResource(R.drawable.zzz_02_icon_up);
    }

    /**
     * These lifecycle overrides only call through to Activity and add no handling of their own.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hides the soft keyboard from the window of the given view; a null view is skipped.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    /**
     * If bundle is not null this activity is called in mode EDIT
     * Fill all values of view with it
     */
    private void putEditData() {
        // Any extras turn on edit mode and fill the form, even when id is -1; only an id other
        // than -1 sets the Edit title, and with -1 this method sets no title.
        if (getIntent() .getExtras() != null) {
            Bundle bunRec = getIntent() .getExtras();
            id = bunRec.getLong("id");
            if (id != -1) {
                setTitle(getString(R.string.EditExpense));
            }
            editMode = true;
            Button txtExpense = (Button) findViewById(R.id.txtExpense);
            // Cash arrives unformatted and is shown with the display currency and decimal
            // separator, the same form the OK handler later cleans with cleanCashDb.
            txtExpense.setText(CodeUtils.formatCashView(dec, cur, bunRec.getString("cash")));
            Button typeExp = (Button) findViewById(R.id.btTypeExp);
            // Type 0 shows Expense and any other value shows Income, mirroring the 0/1 that the OK
            // handler writes.
            if (bunRec.getInt("type") == 0) {
                typeExp.setText(getString(R.string.Expense));
                typeExp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_expense);
            }
            else {
                typeExp.setText(getString(R.string.Income));
                typeExp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_income);
            }
            // The month extra is 1-based like mMonth, so it can be passed straight to
            // getFormatDate and later to the date dialog.
            mDay = bunRec.getInt("day");
            mMonth = bunRec.getInt("month");
            mYear = bunRec.getInt("year");
            Button DateExp = (Button) findViewById(R.id.btDateExp);
            DateExp.setText(CodeUtils.getFormatDate(this, mDay, mMonth, mYear));

            ImageView iconExpense = (ImageView) findViewById(R.id.iconExpense);
            iconCategory = bunRec.getInt("category");
            CodeUtils.paintCategory(iconExpense, iconCategory);

            Spinner list = (Spinner) findViewById(R.id.spinnerCategory);
            // These defaults to the first category's descriptions remain in use when no category
            // has the saved icon; the description position then stays 0.
            String[] descriptions = descripList.get(0);
            ArrayAdapter<String> adapterDes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, descriptions);
            ArrayAdapter<String> adapterAuto = new ArrayAdapter<String>(this, R.layout.list_exp_des, descriptions);
            int position = 0;
            // Finds the category by icon, and the first match wins. It selects that category and
            // swaps in its descriptions, then looks up the saved description by exact,
            // case-sensitive match. Example: icon found at index 2 and description at index 3
            // gives catSelected 2 and a description spinner position of 3. An unmatched
            // description leaves position 0 while the text field still shows the saved text.
            for (int i = 0; i < catList.size(); i++) {
                if (iconCategory == catList.get(i).getIcon()) {
                    list.setSelection(i);
                    String[] descriptions1 = descripList.get(i);
                    adapterDes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, descriptions1);
                    adapterAuto = new ArrayAdapter<String>(this, R.layout.list_exp_des, descriptions1);
                    catSelected = i;
                    for (int j = 0; j < descriptions1.length; j++) {
                        if (descriptions1[j].equals(bunRec.getString("description"))) {
                            position = j;
                            break;
                        }
                    }
                    break;
                }
            }

            AutoCompleteTextView descrip = (AutoCompleteTextView) findViewById(R.id.autoExpenseDescription);
            descrip.setText(bunRec.getString("description"));
            descrip.setAdapter(adapterAuto);
            Spinner spinDes = (Spinner) findViewById(R.id.spinnerDescription);
            adapterDes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinDes.setAdapter(adapterDes);
            spinDes.setSelection(position);
            Spinner source = (Spinner) findViewById(R.id.spinnerSource);
            //source-typesrc
            if (bunRec.getLong("source") == -1) {
                for (int i = 0; i < Repo.accList.size(); i++) {
                    if (Repo.accList.get(i).number.equals(Repo.MAGICDEFAULTCASH)) {
                        source.setSelection(i);
                        break;
                    }
                }
            } else {
                // An id match alone is not enough: typesrc 1 needs an account whose used field is
                // empty and typesrc 2 one whose used field is not, the same rule the OK handler
                // uses to derive typesrc.
                for (int i = 0; i < Repo.accList.size(); i++) {
                    if (bunRec.getLong("source") == Repo.accList.get(i).id) {
                        if (((bunRec.getInt("typesrc") == 1) && (Repo.accList.get(i).used.equals(""))) || ((bunRec.getInt("typesrc") == 2) && (!Repo.accList.get(i).used.equals("")))) {
                            source.setSelection(i);
                            break;
                        }
                    }
                }
            }
            TextView note = (TextView) findViewById(R.id.expNote);
            note.setText(bunRec.getString("note"));

            // inSampleSize 1 decodes at full size; an empty "photo" extra means no photo, and a
            // path sets both the preview and filePhoto.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if(!bunRec.getString("photo").equals("")) {
                Bitmap bitmap = BitmapFactory.decodeFile(bunRec.getString("photo"), options);
                ImageView pictureCamera = (ImageView) findViewById(R.id.pictureCamera);
                pictureCamera.setImageBitmap(bitmap);
                filePhoto = new File(bunRec.getString("photo"));
            }

            Button btRepit = (Button) findViewById(R.id.btRepit);
            Spinner spinUsual = (Spinner) findViewById(R.id.spinnerUsual);
            // A usual of 0 shows Single and hides the repeat spinner; any other value shows Usual
            // with the spinner visible.
            usual = bunRec.getInt("usual");
            if (bunRec.getInt("usual") == 0) {
                spinUsual.setVisibility(View.GONE);
                btRepit.setText(getString(R.string.Single));
                btRepit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_expense);
            }
            else {
                spinUsual.setVisibility(View.VISIBLE);
                btRepit.setText(getString(R.string.Usual));
                btRepit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_income);
                // Above Repo.MAXUSUALPERIOD the spinner index is usual/10000000 - 1, so 20000000
                // selects index 1. Every input except cash, the photo controls and OK/Cancel is
                // then disabled.
                if (bunRec.getInt("usual") > Repo.MAXUSUALPERIOD){
                    int num = bunRec.getInt("usual")/10000000 -1;
                    spinUsual.setSelection(num);
                    list.setEnabled(false);
                    typeExp.setEnabled(false);
                    descrip.setEnabled(false);
                    spinDes.setEnabled(false);
                    DateExp.setEnabled(false);
                    source.setEnabled(false);
                    btRepit.setEnabled(false);
                    spinUsual.setEnabled(false);
                    note.setEnabled(false);
                }else
                    spinUsual.setSelection(bunRec.getInt("usual")-1);
            }
        } else {
            // Without extras the defaults set up by setUpListItem and setUpButtons stay as they
            // are.
            setTitle(getString(R.string.AddExpense));
        }
    }

    /**
     * Initialize View listItem_header with its categories and descriptions and
     * source and usual Spinners
     */
    private void setUpListItem() {
        // Must run first, because catListStr, catList and descripList are built here and used by
        // every adapter and listener below.
        readCategories();
        Spinner spinCategory = (Spinner) findViewById(R.id.spinnerCategory);
        ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, catListStr);
        adapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCategory.setAdapter(adapterCat);
        // The listener also runs for the spinner's first reported selection, which for a new entry
        // fills the icon, the description spinner and the text field from category 0.
        spinCategory.setOnItemSelectedListener(new catItemSelectedListener());
        spinCategory.setFocusableInTouchMode(true);
        spinCategory.requestFocus();

        Spinner s2 = (Spinner) findViewById(R.id.spinnerDescription);
        s2.setOnItemSelectedListener(new desItemSelectedListener());

        // Source names are copied in Repo.accList order, so spinner positions and list indexes
        // match.
        String[] src = new String[Repo.accList.size()];
        for (int i=0;i<Repo.accList.size();i++)
            src[i] = Repo.accList.get(i).name;
        SOURCES = src;

        Spinner spinSource = (Spinner) findViewById(R.id.spinnerSource);
        ArrayAdapter<String> adapSpinSource = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SOURCES);
        adapSpinSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSource.setAdapter(adapSpinSource);
        spinSource.setOnItemSelectedListener(new sourceItemSelectedListener());
        //Configures SOURCE Spinner with Default value
        String source = CodeUtils.getPreference(this, Repo.DEFAULTSOURCE);
        for (int i=0; i<src.length;i++) {
            if (src[i].equals(source)) {
                spinSource.setSelection(i);
                break;
            }
        }

        Spinner spinUsual = (Spinner) findViewById(R.id.spinnerUsual);
        // Repeat choices come from the R.array.UsualPrompt resource; this spinner gets no
        // selection listener.
        ArrayAdapter<CharSequence> adapSpinUsual = ArrayAdapter.createFromResource(this, R.array.UsualPrompt, android.R.layout.simple_spinner_item);

        adapSpinUsual.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinUsual.setAdapter(adapSpinUsual);
    }

    /**
     * Initialize all buttons on add expense view (accept, cancel, date, cash)
     * add listener to it and fill it with corresponding values
     */
    private void setUpButtons() {
        final Button butOK = (Button) findViewById(R.id.btExpOk);
        Button butCancel = (Button) findViewById(R.id.btExpCancel);
        Button butCategories = (Button) findViewById(R.id.btCategories);
        //sets today's date as date button text
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1; //adjust Calendar class month
        mDay = c.get(Calendar.DAY_OF_MONTH);
        final Button DateExp = (Button) findViewById(R.id.btDateExp);
        DateExp.setText(CodeUtils.getFormatDate(this, mDay, mMonth, mYear));

        final Button typeExp = (Button) findViewById(R.id.btTypeExp);
        typeExp.setText(getString(R.string.Expense));
        typeExp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_expense);

        butCategories.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the categories screen with request code 1; its changes come back through
                // Repo.refreshCategories rather than onActivityResult.
                CodeUtils.showActivityResult(AddExpenseActivity.this, "CategoriesActivity", 1);
            }
        });

        //==============
        typeExp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button's own text is the state: comparing it with the Expense string picks
                // the toggle direction, and the OK handler reads the same text to write type 0 or
                // 1.
                if (typeExp.getText().equals(getString(R.string.Expense))) {
                    typeExp.setText(getString(R.string.Income));
                    typeExp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_income);
                }
                else {
                    typeExp.setText(getString(R.string.Expense));
                    typeExp.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_expense);
                }
            }
        });
        //==============
        final Button repit = (Button) findViewById(R.id.btRepit);
        repit.setText(getString(R.string.Single));
        repit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_expense);
        repit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Spinner spinUsual = (Spinner) findViewById(R.id.spinnerUsual);
                // Without TupacoPlus a notice is shown, but the button still toggles below.
                if (!Repo.TUPACOPLUS)
                    Toast.makeText(AddExpenseActivity.this, getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();

                // Again the text is the state; switching to Usual shows the repeat spinner, and
                // switching back to Single hides it.
                if (repit.getText().equals(getString(R.string.Single))) {
                    spinUsual.setVisibility(View.VISIBLE);
                    repit.setText(getString(R.string.Usual));
                    repit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_income);
                }
                else {
                    spinUsual.setVisibility(View.GONE);
                    repit.setText(getString(R.string.Single));
                    repit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_expense);
                }
            }
        });
        //==============



        butOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bun = new Bundle();
                Button txtExpense = (Button) findViewById(R.id.txtExpense);
                AutoCompleteTextView autoDes = (AutoCompleteTextView) findViewById(R.id.autoExpenseDescription);
                Button typeExp = (Button) findViewById(R.id.btTypeExp);
                // The amount is checked first, by comparing the shown text with a formatted zero,
                // and then the description; either failure shows a toast and leaves the activity
                // open.
                if (txtExpense.getText().toString().equals(CodeUtils.formatCashView(dec, cur, "0")))
                    Toast.makeText(AddExpenseActivity.this, getString(R.string.CashEmpty), Toast.LENGTH_LONG).show();
                else if (autoDes.getText().toString().equals(""))
                    Toast.makeText(AddExpenseActivity.this, getString(R.string.DescriptionEmpty), Toast.LENGTH_LONG).show();
                else {

                    //type:0 = expense

                    if (typeExp.getText().equals(getString(R.string.Expense)))
                        bun.putInt("type", 0);
                    else
                        bun.putInt("type", 1);

                    // A new description is written to the database under the selected category
                    // before the result is packed, so it shows up in the lists next time.
                    saveDescription(autoDes.getText().toString(), iconCategory);
                    // The displayed amount is turned back into the stored form by removing the
                    // display formatting with the same decimal setting.
                    bun.putString("cash", CodeUtils.cleanCashDb(txtExpense.getText().toString(), dec));
                    bun.putInt("category", iconCategory);
                    bun.putString("description", autoDes.getText().toString());

                    bun.putInt("day", mDay);
                    bun.putInt("month", mMonth);
                    bun.putInt("year", mYear);

                    TextView note = (TextView) findViewById(R.id.expNote);
                    if (note.getText().toString().equals(""))
                        bun.putString("note", "");
                    else
                        bun.putString("note", note.getText().toString());

                    if (filePhoto != null){
                        bun.putString("photo", filePhoto.getAbsolutePath());
                    }
                    else
                        bun.putString("photo", "");
                    // Location fields are always sent as empty strings from this screen.
                    bun.putString("longitude", "");
                    bun.putString("latitude", "");

                    // Below Repo.MAXUSUALPERIOD, "usual" is set to 0 only without TupacoPlus; at
                    // or above it, the value loaded for editing is passed through unchanged.
                    if (usual < Repo.MAXUSUALPERIOD) {
                        if (!Repo.TUPACOPLUS)
                            bun.putInt("usual", 0);
                    } else {
                        bun.putInt("usual", usual);
                    }
                    // typesrc is 1 when the chosen account's used field is empty and 2 otherwise,
                    // matching the lookup in putEditData.
                    if (Repo.accList.get(sourceSelected).used.equals(""))
                        bun.putInt("typesrc", 1);
                    else
                        bun.putInt("typesrc", 2);
                    bun.putLong("source", Repo.accList.get(sourceSelected).id);

                    // editing an existing expense returns RESULT_FIRST_USER
                    if ((getIntent() .getExtras() != null) && (id != -1)) {
                        bun.putLong("id", id);
                        intent.putExtras(bun);
                        setResult(RESULT_FIRST_USER, intent);
                    }
                    else {
                        intent.putExtras(bun);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
            }
        });

        //cancel button
        butCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel returns no data, so the caller receives only RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //Date charge
        DateExp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // showDialog builds the dialog through onCreateDialog on first use and reuses the
                // same instance on later taps.
                showDialog(DATE_DIALOG_ID);
            }
        });
        //Description edit handler
        AutoCompleteTextView des = (AutoCompleteTextView) findViewById(R.id.autoExpenseDescription);
        des.setFocusableInTouchMode(true);
        des.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean nxt=false;
                // Enter hides the keyboard and is consumed; every other key returns false and
                // reaches the text field normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(v);
                    nxt=true;
                }
                return (nxt); //If return true, consume the event (this means that the listener is not called anymore).
            }
        });

        //cash button opens the numeric keyboard
        final Button txtExpense = (Button) findViewById(R.id.txtExpense);
        // The amount starts as a formatted zero, which is exactly the text the OK handler rejects
        // as empty.
        txtExpense.setText(CodeUtils.formatCashView(dec, cur, "0"));
        txtExpense.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDialogs keyboard = new ShowDialogs(AddExpenseActivity.this);
                // The numeric keyboard dialog edits the text of this button directly, and the OK
                // handler later reads that text.
                keyboard.showNumericKeyboard(txtExpense, true, 14, true);
            }
        });
    }

    /**
     * Date picker dialog
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                    int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so picking March gives 2 and mMonth becomes 3.
                mYear = year;
                mMonth = monthOfYear + 1; //adjust the month like Calendar class
                mDay = dayOfMonth;
                Button DateExp = (Button) findViewById(R.id.btDateExp);
                DateExp.setText(CodeUtils.getFormatDate(AddExpenseActivity.this, mDay, mMonth, mYear));
            }
        };

    @Override
    protected Dialog onCreateDialog(int id) {
       Dialog dialog = null;

       switch(id) {
           case DATE_DIALOG_ID:
               // The month is shifted back to 0-based for the picker, for example mMonth 3 opens
               // at 2; the date is taken from the fields when the dialog is first created.
               dialog = new DatePickerDialog(this,mDateSetListener, mYear, mMonth-1, mDay);
               break;
       }
       // Any id other than DATE_DIALOG_ID yields null.
       return dialog;
    }

    /**
     * Stores the description under the selected category unless it already exists
     */
    private void saveDescription(String description, int icon) {
        //look for if it already exists for do not add equals descriptions
        for (int i = 0; i < descripList.get(catSelected).length; i++){
            // The match ignores case, so "Bus" is not stored again when "bus" already exists under
            // the selected category.
            if (descripList.get(catSelected)[i].equalsIgnoreCase(description))
                return;
        }
        // The parent is the stored id of the selected category.
        dbAdapter.createCat(description, catList.get(catSelected).getId(), 0);
    }

    /**
     * Loads root categories and their descriptions from database
     */
    private void readCategories() {
        // Columns as read: 0 id, 1 name, 2 parent, 3 icon. Rows with parent 0 become categories;
        // the other rows form one group per run of equal parent values, so the cursor must keep
        // each parent's rows together.
        Cursor mCursor = dbAdapter.fetchRootCategories();
        // Parent of the group being filled; 0 means no group has started yet.
        int old = 0;
        ArrayList<Category> desCatList = null;
        //fill the correct arraylist of Category
        if (mCursor != null) {
            // Clearing both lists keeps a reload from onWindowFocusChanged from appending; a null
            // cursor leaves all lists and catListStr as they were.
            catList.clear();
            desList.clear();
            while (mCursor.moveToNext()) {
                //category is the root element (no parent)
                if (mCursor.getInt(2) == 0) {
                    Category cat = new Category();
                    cat.setId(mCursor.getInt(0));
                    cat.setName(mCursor.getString(1));
                    cat.setIcon(mCursor.getInt(3));
                    catList.add(cat);
                } else {
                    // tree from children
                    if (old != mCursor.getInt(2)) {
                        // A change of parent closes the previous group, except before the first
                        // group, when old is still 0.
                        if (old != 0){
                            desList.add(desCatList);
                        }
                        old = mCursor.getInt(2);
                        desCatList = new ArrayList<Category>();
                        Category cat = new Category();
                        cat.setId(mCursor.getInt(0));
                        cat.setName(mCursor.getString(1));
                        cat.setParent(mCursor.getInt(2));
                        desCatList.add(cat); //desCatList[0] its always a description by default
                    } else {
                        Category cat = new Category();
                        cat.setId(mCursor.getInt(0));
                        cat.setName(mCursor.getString(1));
                        cat.setParent(mCursor.getInt(2));
                        desCatList.add(cat);
                    }
                }
            }
            mCursor.close();
            // Null when no category has descriptions; the loop below then adds an empty list for
            // each of them.
            if (desCatList != null) desList.add(desCatList);
            // When the counts differ, each category whose id is not the parent of some group's
            // first row gets an empty list inserted at its own index. Example: categories 5, 7 and
            // 9 with groups for 5 and 9 become [g5, [], g9].
            if (catList.size() != desList.size()){
                //At the moment at least one category has no descriptions but is a children
                //Force to add an empty ArrayList for the correctness of the position of categories
                for (int i=0; i<catList.size(); i++){
                    boolean finded=false;
                    for (int j=0; j<desList.size(); j++){
                        ArrayList<Category> desCatList1 = desList.get(j);
                        // Empty lists, including ones just inserted, are skipped, since they have
                        // no first row to compare.
                        if (desCatList1.size() > 0) {
                            if (catList.get(i).getId() == desCatList1.get(0).getParent()) {
                                finded = true;
                                break;
                            }
                        }
                    }
                    if (!finded) {
                        ArrayList<Category> desCatList1 = new ArrayList<Category>();
                        desList.add(i,desCatList1);
                    }
                }
            }
            // Names keep catList order, so a spinner position maps straight to catList and
            // descripList.
            catListStr = new String[catList.size()];
            for (int i=0; i<catList.size(); i++){
                catListStr[i] = catList.get(i).getName();
            }
            descripList.clear();
            for (int i=0; i<desList.size(); i++){
                String[] list;
                ArrayList<Category> desCatList1 = desList.get(i);
                // An empty group becomes a one-element array, so descriptions[0] in the category
                // listener and the description spinner always has an item.
                if (desCatList1.size() > 0){
                    list = new String[desCatList1.size()];
                    for (int j=0; j<desCatList1.size(); j++){
                        list[j] = desCatList1.get(j).getName();
                    }
                } else {
                    list = new String[]{""};
                }
                descripList.add(list);
            }
        }
    }

    /**
     * Detects when the view is refreshed when returns from Categories Activity,
     * reloads categories and descriptions and selects the first category.
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain but reloads only when Repo.refreshCategories has been set. It
        // clears the flag so the reload happens once and goes back to the first category.
        if ((hasFocus) && (Repo.refreshCategories)) {
            readCategories();
            Spinner s = (Spinner) findViewById(R.id.spinnerCategory);
            ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, catListStr);
            adapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            s.setAdapter(adapterCat);
            s.setOnItemSelectedListener(new catItemSelectedListener());
            s.setSelection(0);
            Repo.refreshCategories = false;
        }
    }

    /**
     * Category Spinner Listener - detect and the changes on Category spinner and
     * if this part changes:
     *  - changes the icon to the categoryIcon
     *  - changes the description item with its first description element (last inserted)
     *  - redraw with the same category but the new items on its description field
     *
     */
    private class catItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * catSelected is updated even in edit mode. Outside edit mode, the icon, the description
         * spinner and the text field are replaced from the new category, and the text field gets
         * its first description.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            catSelected = pos;
            if (!editMode) {
                Spinner spin = (Spinner) findViewById(R.id.spinnerDescription);
                AutoCompleteTextView autoDes = (AutoCompleteTextView) findViewById(R.id.autoExpenseDescription);

                hideKeyboard(view);
                ImageView iconExpense = (ImageView) findViewById(R.id.iconExpense);
                iconCategory = catList.get(pos).getIcon();
                CodeUtils.paintCategory(iconExpense, iconCategory);

                String[] descriptions = descripList.get(pos);

                ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(AddExpenseActivity.this, android.R.layout.simple_spinner_item, descriptions);
                ArrayAdapter<String> adapterDes = new ArrayAdapter<String>(AddExpenseActivity.this, R.layout.list_exp_des, descriptions);
                // Index 0 always exists, because readCategories never stores an empty array.
                autoDes.setText(descriptions[0]);
                adapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin.setAdapter(adapterCat);
                autoDes.setAdapter(adapterDes);
            }
        }
        public void onNothingSelected(AdapterView parent) {
        }

    }

    /**
     * Description Spinner Listener :
     *  - put selected element on autocomplete text
     *
     */
    private class desItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // In edit mode the first call only clears the flag, which keeps the loaded
            // description; later selections copy the chosen item into the text field and also let
            // the category listener act again.
            if (!editMode) {
                hideKeyboard(view);
                AutoCompleteTextView autoExpenseDescription = (AutoCompleteTextView) findViewById(R.id.autoExpenseDescription);
                // Indexed through catSelected, which assumes the description spinner is showing
                // the selected category's list.
                autoExpenseDescription.setText(descripList.get(catSelected)[pos]);
            } else
                editMode = false;
        }
        public void onNothingSelected(AdapterView parent) {
        }
    }

    /**
     * Source Spinner Listener: remembers the selected source
     */
    private class sourceItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The position indexes Repo.accList directly, since SOURCES was built in the same
            // order.
            sourceSelected = pos;
        }
        public void onNothingSelected(AdapterView parent) {
        }
    }
}
