/*
 * Shows a three-by-three grid of check boxes that acts as an ordered tap pattern, used either to
 * set up an unlock code or to check one already kept in the default shared preferences. onCreate
 * reads the enable flag, and activeCheck wires every box and button. Each tick or untick updates
 * the shared count and a code string through saveCode, then calls checkUnlockCode. In set-up mode
 * the pattern is entered twice, then a security question and answer are taken, and both are stored
 * with SHA-1 hex hashes. In unlock mode a match finishes the activity, and after three misses a
 * recovery path compares the answer hash and, on a match, turns the feature off.
 */
package com.brimeza.tupaco;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.tupaco.utils.CodeUtils;
import com.brimeza.tupaco.utils.Repo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TupacoPassword extends Activity {
	
	/**
	 * True only when no code was stored at start; it blocks the comparison in checkUnlockCode and
	 * lets the confirm button drive set-up.
	 */
	boolean learning=false;
	/**
	 * False while the first entry is made, so saveCode writes initCode; true during the second
	 * entry, so it writes confirCode.
	 */
	boolean confirmCode=false;
	/**
	 * Failed unlock attempts. It is shown in the title, and the forgotten button appears once it
	 * passes 2.
	 */
	int numIntErroCode=0;
	/**
	 * Both code strings hold the tick count as the first character, then '_', then nine digits,
	 * one per box in grid order, each holding that box's tick order or 0; e.g. "2_010200000".
	 */
	String initCode;
	String confirCode;
	/**
	 * Boxes ticked right now, which is also the order number the next tick gets; with nine boxes
	 * it stays 0 to 9, so the count prefix is one digit.
	 */
	int numCheck=0;
	/**
	 * Set while resetScreen unticks boxes, so the listeners ignore those changes instead of
	 * decrementing numCheck and rewriting the code.
	 */
	boolean clearCheck=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All layout and listener set-up happens here, and it may finish the activity without ever
		// setting a layout.
		checkUnlockCodeIsEnabled();
	}

	/**
	 * num is the box position 1 to 9, and color is its tick order, or 0 on untick; the digit lands
	 * at index num+1 and the length stays 11. E.g. a first tick on box 2 turns "X_000000000" into
	 * "1_000000000", then "1_0" + "1" + "0000000" gives "1_010000000".
	 */
	private void saveCode(int num,int color) {		
		if (!confirmCode) {
			// The prefix is rewritten before the digit goes in, so the count always matches
			// numCheck after this tick or untick.
			initCode=numCheck+"_"+initCode.substring(2);
			initCode=initCode.substring(0,num+1)+String.valueOf(color)+initCode.substring(num+2,initCode.length());
		} else {
			// Same layout on the confirmation string; confirCode must already be set by the first
			// confirm press.
			confirCode=numCheck+"_"+confirCode.substring(2);
			confirCode=confirCode.substring(0,num+1)+String.valueOf(color)+confirCode.substring(num+2,confirCode.length());				
		}		
	}
		
	/**
	 * Unticks all nine boxes and restores the blank drawable. Callers reset numCheck and the code
	 * strings themselves, because the listeners are muted here.
	 */
	private void resetScreen() {
		// Must be set before the setChecked(false) calls, since each one fires its box's listener
		// and would otherwise drive numCheck negative.
		clearCheck=true;
		 CheckBox c=(CheckBox)findViewById(R.id.check11);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setChecked(false);
         c=(CheckBox)findViewById(R.id.check13);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setChecked(false);
         c=(CheckBox)findViewById(R.id.check15);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setChecked(false);
         c=(CheckBox)findViewById(R.id.check31);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setChecked(false);
         c=(CheckBox)findViewById(R.id.check33);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setChecked(false);
         c=(CheckBox)findViewById(R.id.check35);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setChecked(false);
         c=(CheckBox)findViewById(R.id.check51);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setChecked(false);
         c=(CheckBox)findViewById(R.id.check53);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setChecked(false);
         c=(CheckBox)findViewById(R.id.check55);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setChecked(false);      	
         // Cleared again so that later ticks by the user are counted.
         clearCheck=false;
	}
		
	/**
	 * Acts only in unlock mode, and compares only when the tick count equals the stored prefix
	 * digit, so partial patterns raise no error. The hash covers the order digits, so the same
	 * boxes in another order fail. E.g. if "Tupaco_2_010200000" was stored, ticking box 2 then box
	 * 4 matches, while box 4 then box 2 gives "2_020100000" and counts an error.
	 */
	private void checkUnlockCode() {
		
		if (!learning) {
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// A missing stored code makes substring throw; the empty catch below turns that,
				// and any hash failure, into no action.
				String tupacode=prefs.getString(Repo.TUPACOUNLOCKCODE, null);
				if (tupacode.substring(0,1).equals(String.valueOf(numCheck))) { //We generate an error only if the number of codes is equal
					
					String finalcode=String.valueOf(numCheck)+getHash("Tupaco_"+initCode);				
					if (tupacode.equals(finalcode)) {
						TextView title = (TextView)findViewById(R.id.txtUnlockCode);
						title.setText(getString(R.string.CodeConfirmed));					
						CodeUtils.showActivityResult(this,"Tupaco");
						finish();
					} else {
						// The user must untick to retry. Each time the count returns to the stored
						// length, a new comparison runs and may add another error.
						numIntErroCode++;
						TextView title = (TextView)findViewById(R.id.txtUnlockCode);
						title.setText(numIntErroCode+". "+getString(R.string.ErrorCode));						
						// From the third miss on, the recovery button is shown and stays visible.
						if (numIntErroCode>2) {
							Button button = (Button) findViewById(R.id.bt_forgotten);
							button.setVisibility(View.VISIBLE);
				        }
					}
				}
			} catch (Exception e) {}				
		}		
	}
	
	/**
	 * Rewrites the error line after every tick change so that it stays on the title; in set-up
	 * mode the count stays 0, so it does nothing.
	 */
	public void displayError() {
		if (numIntErroCode>0) {
			TextView title = (TextView)findViewById(R.id.txtUnlockCode);
			title.setText(numIntErroCode+". "+getString(R.string.ErrorCode));
		}		
	}
	
	/**
	 * Wires nine listeners that differ only in box id and position 1 to 9, taken row by row as 11,
	 * 13, 15, 31 and so on, then wires the confirm, exit, video and forgotten buttons. Needs the
	 * layout set first, because it looks up the views.
	 */
	private void activeCheck() {
		 CheckBox c=(CheckBox)findViewById(R.id.check11);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		 // Skipped while resetScreen is clearing the grid.
        		 if (!clearCheck) {
        			 CheckBox c=(CheckBox)findViewById(R.id.check11);
        			 if (isChecked) {
        				 // The count is raised before saveCode and getColorChecked, so the first
        				 // tick records digit 1 and shows the drawable for order 1.
        				 numCheck++;
        				 saveCode(1,numCheck);
        				 c.setButtonDrawable(getColorChecked());
        			 } else {
        				 // An untick lowers the count and zeroes this box's digit; the other boxes
        				 // keep the order digits they already had.
        				 numCheck--;
        				 saveCode(1,0);
        				 c.setButtonDrawable(R.drawable.icon_check00);
        			 }
        			 displayError();
        			 checkUnlockCode();
        		 }
        	 }
         });
         c=(CheckBox)findViewById(R.id.check13);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		 if (!clearCheck) {
        			 CheckBox c=(CheckBox)findViewById(R.id.check13);
        			 if (isChecked) {
        				 numCheck++;
        				 saveCode(2,numCheck);
        				 c.setButtonDrawable(getColorChecked());
        			 } else {
        				 numCheck--;
        				 saveCode(2,0);
        				 c.setButtonDrawable(R.drawable.icon_check00);
        			 }
        			 displayError();
        			 checkUnlockCode();
        		 }
        	 }
         });
         c=(CheckBox)findViewById(R.id.check15);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		 if (!clearCheck) {
        			 CheckBox c=(CheckBox)findViewById(R.id.check15);
        			 if (isChecked) {
        				 numCheck++;
        				 saveCode(3,numCheck);
        				 c.setButtonDrawable(getColorChecked());
        			 } else {
        				 numCheck--;
        				 saveCode(3,0);
        				 c.setButtonDrawable(R.drawable.icon_check00);
        			 }
        			 displayError();
        			 checkUnlockCode();
        		 }
        	 }
         });
         c=(CheckBox)findViewById(R.id.check31);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		 if (!clearCheck) {
        			 CheckBox c=(CheckBox)findViewById(R.id.check31);
        			 if (isChecked) {
        				 numCheck++;
        				 saveCode(4,numCheck);
        				 c.setButtonDrawable(getColorChecked());
        			 } else {
        				 numCheck--;
        				 saveCode(4,0);
        				 c.setButtonDrawable(R.drawable.icon_check00);
        			 }
        			 displayError();
        			 checkUnlockCode();
        		 }
        	 }
         });
         c=(CheckBox)findViewById(R.id.check33);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		 if (!clearCheck) {
        			 CheckBox c=(CheckBox)findViewById(R.id.check33);
        			 if (isChecked) {
        				 numCheck++;
        				 saveCode(5,numCheck);
        				 c.setButtonDrawable(getColorChecked());
        			 } else {
        				 numCheck--;
        				 saveCode(5,0);
        				 c.setButtonDrawable(R.drawable.icon_check00);
        			 }
        			 displayError();
        			 checkUnlockCode();
        		 }
        	 }
         });
         c=(CheckBox)findViewById(R.id.check35);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		 if (!clearCheck) {
        			 CheckBox c=(CheckBox)findViewById(R.id.check35);
        			 if (isChecked) {
        				 numCheck++;
        				 saveCode(6,numCheck);
        				 c.setButtonDrawable(getColorChecked());
        			 } else {
        				 numCheck--;
        				 saveCode(6,0);
        				 c.setButtonDrawable(R.drawable.icon_check00);
        			 }
        			 displayError();
        			 checkUnlockCode();
        		 }
        	 }
         });
         c=(CheckBox)findViewById(R.id.check51);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		 if (!clearCheck) {
        			 CheckBox c=(CheckBox)findViewById(R.id.check51);
        			 if (isChecked) {
        				 numCheck++;
        				 saveCode(7,numCheck);
        				 c.setButtonDrawable(getColorChecked());
        			 } else {
        				 numCheck--;
        				 saveCode(7,0);
        				 c.setButtonDrawable(R.drawable.icon_check00);
        			 }
        			 displayError();
        			 checkUnlockCode();
        		 }
        	 }
         });
         c=(CheckBox)findViewById(R.id.check53);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		 if (!clearCheck) {
        			 CheckBox c=(CheckBox)findViewById(R.id.check53);
        			 if (isChecked) {
        				 numCheck++;
        				 saveCode(8,numCheck);
        				 c.setButtonDrawable(getColorChecked());
        			 } else {
        				 numCheck--;
        				 saveCode(8,0);
        				 c.setButtonDrawable(R.drawable.icon_check00);
        			 }
        			 displayError();
        			 checkUnlockCode();
        		 }
        	 }
         });
         c=(CheckBox)findViewById(R.id.check55);
         c.setButtonDrawable(R.drawable.icon_check00);
         c.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		 if (!clearCheck) {
        			 CheckBox c=(CheckBox)findViewById(R.id.check55);
        			 if (isChecked) {
        				 numCheck++;
        				 saveCode(9,numCheck);
        				 c.setButtonDrawable(getColorChecked());
        			 } else {
        				 numCheck--;
        				 saveCode(9,0);
        				 c.setButtonDrawable(R.drawable.icon_check00);
        			 }
        			 displayError();
        			 checkUnlockCode();
        		 }
        	 }
         });
         Button button = (Button) findViewById(R.id.bt_confirm);
         button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		Button button = (Button) findViewById(R.id.bt_confirm);
        		// With nothing ticked, the press shows a message and changes no state.
        		if (numCheck==0) {        			
					Toast.makeText(TupacoPassword.this,
							getString(R.string.AtLeastOneCode),Toast.LENGTH_LONG).show();								
        		} else {
        			// The first press ends step 1: initCode keeps the first entry, and the grid,
        			// count and confirCode start fresh for the second entry.
        			if (!confirmCode) {
        				confirmCode=true;
           				TextView title = (TextView)findViewById(R.id.txtUnlockCode);
           	        	title.setText("2. " + getString(R.string.ConfirmCode));
           	        	button.setText(getString(R.string.Step2));
           	        	numCheck=0;
           	        	resetScreen();
           	        	confirCode="X_000000000";
        			} else {
        				// Compares the whole strings, count prefix included, so both entries need
        				// the same boxes in the same order.
        				if (initCode.equals(confirCode)) {
        					
        					TextView title = (TextView)findViewById(R.id.txtUnlockCode);
                    		// The title's leading digit tells step 2 from step 3, because the same
                    		// button handles both.
                    		if (title.getText().toString().substring(0,1).equals("2")) {
                    			title.setText("3. " + getString(R.string.SecurityQuestion));         
                    			Spinner s=(Spinner)findViewById(R.id.spinnerQuestions);
                    			s.setVisibility(View.VISIBLE);
                    			setupSpinner();
                    			TextView t=(TextView)findViewById(R.id.txtReply);
                    			t.setVisibility(View.VISIBLE);
                    			button.setText(getString(R.string.OK));
                    			// The grid is hidden so that no tick can change confirCode or
                    			// numCheck before they are saved.
                    			invisibleCheckBox();
                    		} else {
                    			TextView t=(TextView)findViewById(R.id.txtReply);
                    			// An empty answer is refused. Otherwise the question hash is saved
                    			// before savePassword, which finishes the activity.
                    			if (!t.getText().toString().equals("")) {
        							saveSecurityQuestion();
        							savePassword();
                    			} else {
                    				Toast.makeText(TupacoPassword.this,
        									getString(R.string.ReplySecurityQuestion),Toast.LENGTH_LONG).show();                    				
                    			}                    			
                    		}
                    			
        				} else {
        					// On a mismatch, set-up restarts at step 1. confirCode is not cleared
        					// here, but the next step-1 confirm sets it again.
        					TextView title = (TextView)findViewById(R.id.txtUnlockCode);
        					title.setText("1. " + getString(R.string.UnlockCode));        					
        					button.setText(getString(R.string.Step1));	
        					initCode="X_000000000";
        					confirmCode=false;
        					resetScreen();
        					numCheck=0;
        				}
        			} 
        		}
        	}        	 
         });   
         // Shown only in set-up mode; it turns the feature off through exitLearningMode.
         button = (Button) findViewById(R.id.bt_exit_code);
         button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		exitLearningMode();
        	 }
         });
         // Opens a video through a VIEW intent for the platform to handle.
         button = (Button) findViewById(R.id.bt_video);
         button.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=dExpA8m8bTw")));
        	 }
         });
         // The spinner's visibility is the state: the first press swaps the grid for the question
         // view, and a later press checks the answer.
         button = (Button) findViewById(R.id.bt_forgotten);
         button.setOnClickListener(new OnClickListener() {                 	
        	public void onClick(View v) {
        		Spinner s=(Spinner)findViewById(R.id.spinnerQuestions);			
        		if (s.getVisibility()!=View.VISIBLE) {
        			s.setVisibility(View.VISIBLE);
        			setupSpinner();
        			TextView t=(TextView)findViewById(R.id.txtReply);
        			t.setVisibility(View.VISIBLE);
        			Button b= (Button) findViewById(R.id.bt_forgotten);
        			b.setText(getString(R.string.OK));
        			invisibleCheckBox();
        			TextView title = (TextView)findViewById(R.id.txtUnlockCode);
        			title.setText(getString(R.string.SecurityQuestion));			
        		} else {
        			checkQuestion();
        		}        		             	        		
        	}        	 
         });		 
	 }
	
	/**
	 * Hides the grid so that no further ticks reach the listeners while the question view is
	 * shown.
	 */
	private void invisibleCheckBox() {
		CheckBox c=(CheckBox)findViewById(R.id.check11);
        c.setVisibility(View.INVISIBLE);
        c=(CheckBox)findViewById(R.id.check13);
        c.setVisibility(View.INVISIBLE);
        c=(CheckBox)findViewById(R.id.check15);
        c.setVisibility(View.INVISIBLE);
        c=(CheckBox)findViewById(R.id.check31);
        c.setVisibility(View.INVISIBLE);
        c=(CheckBox)findViewById(R.id.check33);
        c.setVisibility(View.INVISIBLE);
        c=(CheckBox)findViewById(R.id.check35);
        c.setVisibility(View.INVISIBLE);
        c=(CheckBox)findViewById(R.id.check51);
        c.setVisibility(View.INVISIBLE);
        c=(CheckBox)findViewById(R.id.check53);
        c.setVisibility(View.INVISIBLE);
        c=(CheckBox)findViewById(R.id.check55);
        c.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fills the spinner from the QuestionsPrompt array. Stored answers are keyed by the selected
	 * index, so reordering that array changes which question an answer belongs to.
	 */
	private void setupSpinner() {
        Spinner spinner=(Spinner)findViewById(R.id.spinnerQuestions);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.QuestionsPrompt, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new QuestionsItemSelectedListener());
	}
	
	/**
	 * Clears the enable flag and writes null for both stored values, so a later start takes the
	 * finish path in checkUnlockCodeIsEnabled. commit writes before the activity leaves. It serves
	 * both the exit button and a correct recovery answer.
	 */
	private void exitLearningMode() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);						
		Editor pref = prefs.edit();		
		pref.putBoolean(Repo.UNLOCKCODE, false);
		pref.putString(Repo.TUPACOUNLOCKCODE,null);
		pref.putString(Repo.SECURITYQUESTION,null);
		pref.commit();
		
		CodeUtils.showActivityResult(this,"Tupaco");
		finish();		
	}
	
	/**
	 * Builds the same form as saveSecurityQuestion: the index digits plus the SHA-1 hex of the raw
	 * reply. The answer must therefore match exactly, case and spaces included. With no stored
	 * question, equals throws and the empty catch makes the press do nothing.
	 */
	private void checkQuestion() {
		try {
			Spinner s=(Spinner)findViewById(R.id.spinnerQuestions);
			TextView t=(TextView)findViewById(R.id.txtReply);
		
			String hash=String.valueOf(s.getSelectedItemPosition())+getHash(t.getText().toString());
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String securityQuestion=prefs.getString(Repo.SECURITYQUESTION, null);
			if (securityQuestion.equals(hash)) {
				TextView title = (TextView)findViewById(R.id.txtUnlockCode);
        		title.setText(getString(R.string.CodeConfirmed));
        		
        		exitLearningMode();
			} else {
				Toast.makeText(TupacoPassword.this,
					getString(R.string.WrongAnswer),Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {}		
	}
	
	/**
	 * Stores the spinner index followed by 40 hex characters, e.g. index 2 gives "2" plus the hash
	 * of the reply; any failure is swallowed and nothing is saved.
	 */
	private void saveSecurityQuestion() {
		Spinner s=(Spinner)findViewById(R.id.spinnerQuestions);
		TextView t=(TextView)findViewById(R.id.txtReply);
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);						
			Editor pref = prefs.edit();
			pref.putString(Repo.SECURITYQUESTION,String.valueOf(s.getSelectedItemPosition())+getHash(t.getText().toString()));
			pref.commit();
		} catch (Exception e) {}
	}
	
	/**
	 * confirCode equals initCode here, as checked before the call, and numCheck still holds the
	 * confirmed count. So the stored value is the count digit plus the hex hash, the same form
	 * checkUnlockCode rebuilds.
	 */
	private void savePassword() {		
		try {
			String finalcode=String.valueOf(numCheck)+getHash("Tupaco_"+confirCode);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);						
			Editor pref = prefs.edit();
			pref.putString(Repo.TUPACOUNLOCKCODE,finalcode);
			pref.commit();
			TextView title = (TextView)findViewById(R.id.txtUnlockCode);
        	title.setText(getString(R.string.CodeConfirmed));											
			
			CodeUtils.showActivityResult(this,"Tupaco");
			finish();					
		} catch (Exception e) {}		
	}
	
	/**
	 * With the flag off, the activity finishes at once without a layout. With it on, the layout
	 * must be set before activeCheck looks up views.
	 */
	private void checkUnlockCodeIsEnabled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 			
        if (prefs.getBoolean(Repo.UNLOCKCODE, false)) {    
	        setContentView(R.layout.tupaco_password);           
	        
	        activeCheck();    
	        
			String prefscode=prefs.getString(Repo.TUPACOUNLOCKCODE, null);	
			// The code string and count start empty after the listeners are wired and before any
			// tick can arrive.
			initCode="X_000000000";
			numCheck=0;
					
			// With no stored code the screen enters set-up mode and shows the set-up buttons;
			// otherwise learning stays false and ticks are checked against the stored code.
			if (prefscode==null) {				
				TextView title = (TextView)findViewById(R.id.txtUnlockCode);				
		    	title.setText("1. " + getString(R.string.UnlockCode));
		    	
		    	learning=true;
		    	Button button = (Button) findViewById(R.id.bt_confirm);
		    	button.setVisibility(View.VISIBLE);
		    	button=(Button)findViewById(R.id.bt_exit_code);
		    	button.setVisibility(View.VISIBLE);
		    	button = (Button) findViewById(R.id.bt_video);        
		    	button.setVisibility(View.VISIBLE);			
			} 		
        } else {
        	CodeUtils.showActivityResult(this,"Tupaco");
        	finish();        	
        }		
	}
	
    /**
     * SHA-1 over the UTF-8 bytes gives 20 bytes, which convertToHex turns into 40 lowercase hex
     * characters. The declared exceptions are caught by every caller.
     */
    private String getHash(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest=MessageDigest.getInstance("SHA-1");
        digest.reset();
        return convertToHex(digest.digest(password.getBytes("UTF-8")));
    }

    /**
     * Writes two characters per byte, high nibble first; the do-while body runs twice as two_halfs
     * goes from 0 to 1. E.g. byte 0xA5 is -91 and sign-extends, so the mask after >>> 4 is needed
     * to get 10, which gives 'a'; then 5 gives '5', so the result is "a5".
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf=new StringBuffer();
        for (int i=0;i<data.length;i++) { 
        	int halfbyte=(data[i] >>> 4) & 0x0F;
        	int two_halfs=0;
        	do { 
        		if ((0 <= halfbyte) && (halfbyte <= 9)) {
        			buf.append((char) ('0' + halfbyte));
        		} else {
        			buf.append((char) ('a' + (halfbyte - 10)));
        		}
        		halfbyte=data[i] & 0x0F;
        	} while(two_halfs++ < 1);
        }
        return buf.toString();
    }
    
    /**
     * Called right after the count is raised, so numCheck is this box's tick order, and orders 1
     * to 9 map to icon_check01 through icon_check09. Any other value falls back to the blank
     * icon_check00.
     */
    private int getColorChecked() {
    	int button=0;
		switch (numCheck) {
		  	case 1:button=R.drawable.icon_check01;
	  	    		break;
	  	    case 2:button=R.drawable.icon_check02;
	  	    		break;
	  	    case 3:button=R.drawable.icon_check03;
	  	    		break;
	  	    case 4:button=R.drawable.icon_check04;
	  	    		break;
	  	    case 5:button=R.drawable.icon_check05;
	  	    		break;
	  	    case 6:button=R.drawable.icon_check06;
	  	    		break;
	  	    case 7:button=R.drawable.icon_check07;
	  	    		break;
	  	    case 8:button=R.drawable.icon_check08;
	  	    		break;
	  	    case 9:button=R.drawable.icon_check09;
	  	    		break;
	  	    default:button=R.drawable.icon_check00;
	  	    		break;
		}
		return button;
	}    
    
	/**
	 * Does nothing; the chosen question is read on demand through getSelectedItemPosition.
	 */
	private class QuestionsItemSelectedListener implements OnItemSelectedListener {		
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {      	  
        }
        public void onNothingSelected(AdapterView parent) {    	
    	// Do nothing.
        }
    }
    
    

}
