/*
 * Shows the stored categories as a two-level expandable list, with root categories as groups and
 * their descriptions as children. displayData reads the database rows into catList and into
 * desList, a list of child lists meant to follow the same order as the groups. createGroupList and
 * createChildList turn those lists into maps for a SimpleExpandableListAdapter. A long click
 * records groupSelected and childSelected, and the context menu's add and edit actions use them to
 * choose the row passed to ShowDialogsAdv. The list is rebuilt when the window regains focus while
 * Repo.refreshCategories is true.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.utils.Category;
import com.brimeza.tupaco.utils.Repo;
import com.brimeza.tupaco.utils.ShowDialogsAdv;
import com.brimeza.tupaco.utils.TupacoDbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoriesActivity extends Activity {
	/**
	 * Item ids for the context menu, matched in onContextItemSelected.
	 */
	private static final int MENU_ADD = 1;
	private static final int MENU_EDIT = 2;
	private static final int MENU_DELETE = 3;
	private TupacoDbAdapter dbAdapter = null;
	ShowDialogsAdv addCategory;
	/**
	 * Index into catList and desList, or -1 while nothing has been long-clicked.
	 */
	private int groupSelected = -1;
	private int childSelected = -1;
	
	/**
	 * Root categories, one per group row, in cursor order.
	 */
	ArrayList<Category> catList = new ArrayList<Category>();
	/**
	 * One description list per root category, so that desList.get(i) holds the children shown
	 * under catList.get(i).
	 */
	ArrayList<ArrayList<Category>> desList = new ArrayList<ArrayList<Category>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories_listview);
		dbAdapter = TupacoDbAdapter.getInstance();
		addCategory = new ShowDialogsAdv(this);
		// Cleared here so that a later focus change only reloads the list once this flag is set to
		// true again.
		Repo.refreshCategories = false;
		setUpButtons();
		registerLongClick();
		displayData();
		setUpExpendableList();
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Rebuilds the list after a dialog or another screen changes the data, because the adapter
		// holds copies made from catList and desList.
		if((hasFocus==true)&&(Repo.refreshCategories == true)){
			displayData();
			setUpExpendableList();
		}
	}
	
	private void displayData(){
		// Columns as read below are id (0), name (1), parent id (2) and icon (3); a parent id of 0
		// marks a root category.
		Cursor mCursor = dbAdapter.fetchRootCategories();
		int old = 0;
		ArrayList<Category> desCatList = null;
		if(mCursor != null){
			catList.clear();
			desList.clear();
			while(mCursor.moveToNext()){
				// Root rows get an icon but no parent, while description rows get a parent but no
				// icon.
				if(mCursor.getInt(2) == 0){
					Category cat = new Category();
					cat.setId(mCursor.getInt(0));
					cat.setName(mCursor.getString(1));
					cat.setIcon(mCursor.getInt(3));
					catList.add(cat);
				}else{
					// Children are grouped only while rows with the same parent arrive one after
					// another, so the previous group is closed when the parent id changes.
					if(old != mCursor.getInt(2)){
						// old is 0 only before the first description row, when there is no group
						// to close yet.
						if(old != 0){
							desList.add(desCatList);
						}
						old = mCursor.getInt(2);
						desCatList = new ArrayList<Category>();
						Category cat = new Category();
						cat.setId(mCursor.getInt(0));
						cat.setName(mCursor.getString(1));
						cat.setParent(mCursor.getInt(2));
						desCatList.add(cat);
					}else{
						Category cat = new Category();
						cat.setId(mCursor.getInt(0));
						cat.setName(mCursor.getString(1));
						cat.setParent(mCursor.getInt(2));
						desCatList.add(cat);
					}
				}
			}
			mCursor.close();
			// The last description group is never closed inside the loop, so it is added here,
			// unless no category has descriptions.
			if(desCatList != null) desList.add(desCatList);
			
			// insert empty child lists for root categories without descriptions
			if(catList.size()!=desList.size()){
				// For each root without a matching group, an empty list is inserted at its own
				// index. For example, roots with ids 1, 2, 3 and groups for parents 1 and 3 become
				// [[1's], [], [3's]].
				for(int i=0;i<catList.size();i++){
					boolean found = false;
					for(int j=0;j<desList.size();j++){
						ArrayList<Category> desCatList1 = desList.get(j);
						if(desCatList1.size() > 0){
							if(catList.get(i).getId()==desCatList1.get(0).getParent()){
								found = true;
								break;
							}
						}
					}
					// Empty lists are skipped by the size check above, so lists inserted for
					// earlier roots never match a later one.
					if(found == false){
						ArrayList<Category> desCatList1  = new ArrayList<Category>();
						desList.add(i, desCatList1);
					}
				}
			}
		}
	}
	
	private void setUpExpendableList(){
		ExpandableListView moveList = (ExpandableListView) findViewById(R.id.categoriesList);		
		moveList.setAdapter(returnAdapter());		
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.ActionsAddAccountsMenu)); //set context menu title
	    menu.add(0, MENU_ADD, 0, getString(R.string.AddMenu));
	    menu.add(0, MENU_EDIT, 0, getString(R.string.EditAccountMenu));
	    menu.add(0, MENU_DELETE, 0, getString(R.string.DeleteAccountMenu));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ADD:
			addItem();
			return true;
		case MENU_EDIT:
			editItem();
			return true;
		case MENU_DELETE:
			deleteItem();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private void registerLongClick(){
		registerForContextMenu((ExpandableListView) findViewById(R.id.categoriesList));
		ExpandableListView lv = (ExpandableListView) findViewById(R.id.categoriesList);
		// Runs before the context menu opens and records which row it will act on.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
		    public boolean onItemLongClick(final AdapterView<?> parent, View view,
		        int position, long id) {
				// Only the group layout has categoriesGroup, so a null here means a child row was
				// pressed.
				TextView catText = (TextView)view.findViewById(R.id.categoriesGroup);
				if(catText!=null){
					childSelected = -1;
					for(int i=0;i<catList.size();i++){
						// The group is found by its shown name, and the first root with that name
						// wins.
						if(catList.get(i).getName().equals(catText.getText().toString())){
							groupSelected = i;
							return false;
						}
					}
				} else {
					// Children are matched by the id text that createChildList puts in catID.
					TextView catID = (TextView)view.findViewById(R.id.catID);
					for(int i=0;i<desList.size();i++){
						ArrayList<Category> allDes = desList.get(i);
						for(int n=0;n<allDes.size();n++){
							// The break leaves only the inner loop, so the outer loop keeps
							// searching and a later equal id would overwrite the selection.
							if(catID.getText().toString().equals(""+allDes.get(n).getId())){
								groupSelected = i;
								childSelected = n;
								break;
							}
						}
					}
				}
				return false; //if false the context menu will open
		    }
		});
		
		
		
	}
	
	private void addItem(){
		// New descriptions are added under the selected root category.
		if(groupSelected > -1){
			addCategory.addDescription(dbAdapter, catList.get(groupSelected).getId());
		}
	}
	
	private void editItem(){
		// A selected child means its description is edited; otherwise the root category at
		// groupSelected is edited.
		if((groupSelected > -1)&&(childSelected > -1)){
			addCategory.editDescription(dbAdapter, desList.get(groupSelected).get(childSelected).getId(), desList.get(groupSelected).get(childSelected).getName());
		}else{
			addCategory.editCategoy(dbAdapter, catList.get(groupSelected).getName(), catList.get(groupSelected).getIcon(), catList.get(groupSelected).getId());
		}
	}
	
	private void setUpButtons(){
		Button back = (Button) findViewById(R.id.bt_cat_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tells the calling activity that this screen closed normally.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button add = (Button) findViewById(R.id.bt_add_cat);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addCategory.addCategoy(dbAdapter);
			}
		});
		
	}
	
	private void deleteItem() {
		if(Repo.TUPACOPLUS == false){
			Toast.makeText(this,  getString(R.string.OnlyTupacoPlus), Toast.LENGTH_LONG).show();
		}
	}
	
	private SimpleExpandableListAdapter returnAdapter(){	 
		SimpleExpandableListAdapter expListAdapter =
	    new SimpleExpandableListAdapter(this, createGroupList(), R.layout.categories_group,
                new String[] { "catGroup" }, new int[] { R.id.categoriesGroup }, createChildList(),
                R.layout.categories_child, new String[] { "catName", "catID" }, new int[] { R.id.catName, R.id.catID });
	 
	    return expListAdapter;
	 }		
	
	/* Creating the Group List */
	private List<HashMap<String, String>> createGroupList() {
	 
		// Each map holds the one key that the adapter binds to R.id.categoriesGroup.
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
	    for(int i=0;i < catList.size(); i++) {
	    	HashMap<String, String> m = new HashMap<String, String>();
	    	m.put("catGroup", catList.get(i).getName()); // The HashMap must include a string for the "catGroup" key
	    	result.add( m );
	      }
	 
	    return result;
	}
	 
	/* Creating the Child List*/
	private List createChildList() {
	 
		// Group i of the adapter gets list i here, so the order must match createGroupList.
		ArrayList result = new ArrayList(); //main list of category des
		for( int i = 0 ; i < desList.size() ; ++i ) {
			ArrayList<Category> allDes = desList.get(i);
			ArrayList secList = new ArrayList();
			for(int n = 0 ; n < allDes.size(); ++n ) {
	        	HashMap child = new HashMap(); 
	        	Category cat = allDes.get(n);
	        	child.put("catName", cat.getName());
	        	// The id is stored as text, because the child row shows it in a TextView and the
	        	// long-click handler compares that text.
	        	child.put("catID", ""+cat.getId()); 
	        	secList.add( child );
	        }
	      result.add( secList );
	    }
	 
	    return result;
	}	
}
