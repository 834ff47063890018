/*
 * Shows the stored alarm profiles and lets the user turn each one, or all of them, on or off. A
 * dialog creates a new profile with a default preference and message and then opens MainActivty
 * for it. onCreate binds views and fonts once. onResume rebuilds the list and the master toggle
 * from the database, then covers the screen with a gray box unless VendingDataSource reports the
 * "profiles" purchase. Every path that turns a profile on goes through EnableAlarm, which refuses
 * profiles with nowhere to send the message.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.AlarmPreference;
import it.renratix.lastmessage.model.AlarmPreferenceAdapter;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

/**
 * Registered as the list's item-click listener, so tapping a profile row lands in onItemClick.
 */
public class MainProfilesActivity extends Activity implements OnItemClickListener{
	
	TextView lblSubTitle,lblProfiles,lblPostIt;
	ImageButton btnConfigure,btnNotification,btnHelp;
	Button btnHome,btnAccount,btnShop,btnStats;
	ListView lstProfiles;
	ToggleButton toggleOnOff;
	LinearLayout grayBox;
	RelativeLayout postIt;
	/**
	 * Kept as a field so showHelpPopup can tell whether a help popup is already on screen and skip
	 * building a second one.
	 */
	PopupWindow popupWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when content
		// is already present.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_profiles);
		
		//carico le typeface
		Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(MainProfilesActivity.this);
		Typeface fontDin = CommonValues.GetFontDin(MainProfilesActivity.this);
		Typeface fontHandsean =  CommonValues.GetFontHandsean(MainProfilesActivity.this);
		
		btnConfigure = (ImageButton)findViewById(R.id.btnConfigure);
		btnNotification = (ImageButton)findViewById(R.id.btnNotification);
		btnHelp = (ImageButton)findViewById(R.id.btnHelp);
		
		toggleOnOff = (ToggleButton)findViewById(R.id.toggleOnOff);
		// All three labels are cleared so the toggle shows only its background drawable, with no
		// ON/OFF text in either state.
		toggleOnOff.setText(null);
		
		toggleOnOff.setTextOff(null);
		toggleOnOff.setTextOn(null);
		 
		lblSubTitle = (TextView)findViewById(R.id.lblSubTitle);
		lblSubTitle.setTypeface(fontDin);
		
		lblProfiles = (TextView)findViewById(R.id.lblProfiles);
		lblProfiles.setTypeface(fontDin);
		
		grayBox = (LinearLayout)findViewById(R.id.grayBox);
		postIt = (RelativeLayout)findViewById(R.id.layPostIt);
		
		lblPostIt = (TextView)findViewById(R.id.lblPostIt);
		lblPostIt.setTypeface(fontHandsean);
		
		lstProfiles = (ListView)findViewById(R.id.listProfiles);
		lstProfiles.setOnItemClickListener(this);
		
		btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setTypeface(fontRobotoBold);
		
		btnAccount = (Button)findViewById(R.id.btnAccount);
		btnAccount.setTypeface(fontRobotoBold);

		btnShop = (Button)findViewById(R.id.btnShop);
		btnShop.setTypeface(fontRobotoBold);

		btnStats = (Button)findViewById(R.id.btnStats);
		btnStats.setTypeface(fontRobotoBold);
		
		// With false the help popup appears only on the first launch, as recorded in the
		// activity's shared preferences.
		showHelpPopup(false);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // The configure wheel is hidden here because this screen has no single selected profile to
        // configure.
        btnConfigure.setVisibility(View.GONE);
        // The list is rebuilt on every resume, so edits made in MainActivty show up when the user
        // comes back.
        loadProfilesList();
        showPostitShop();
        
        // Marks Home as the current tab and makes it unclickable, so it cannot relaunch this
        // screen.
        btnHome.setBackgroundResource(R.drawable.btn_selected);
        btnHome.setTextColor(getResources().getColor(R.color.white));
        btnHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_home_sel, 0, 0);
        btnHome.setClickable(false);
    }

	//click sulllo stato complessivo dei profili (on/off)
	public void onClickOnOff(View view) {
		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(MainProfilesActivity.this);
		List<AlarmPreference> prefs = prefDs.getAllPreferences();
		
		boolean enableResult=true;
		// ToggleButton flips its checked state before the click handler runs, so isChecked is the
		// state the user just asked for.
		boolean commandIsToActive = toggleOnOff.isChecked();
		//scorro i profili
	    for (AlarmPreference pref : prefs){
	    	if (commandIsToActive){
	    		// Results are ANDed: with three profiles where one has no recipients, the other
	    		// two are still enabled but the error toast is shown. Toasts are suppressed per
	    		// profile so only one summary toast appears.
	    		enableResult &= EnableAlarm(prefDs, pref.getId(), null, false);
	    	}else{
	    		DisableAlarm(prefDs, pref.getId(),false);
	    	}
	    }
	    
	    // One close is enough because EnableAlarm builds its contact and message sources on this
	    // same helper.
	    prefDs.getDbHelper().close();
	    
	    int toastText;
	    if (commandIsToActive){
	    	if (enableResult){
	    		toastText = R.string.profile_toast_all_alarm_on;
	    	}else{
	    		toastText = R.string.profile_toast_all_alarm_on_error;
	    	}
	    }else{
	    	toastText = R.string.profile_toast_all_alarm_off;
	    }
	    
	    // Reloading recomputes the master toggle from the stored flags, so it falls back to off if
	    // no profile could be enabled.
	    loadProfilesList();
	    Toast.makeText(MainProfilesActivity.this, getString(toastText), Toast.LENGTH_LONG).show();
	}
	
	//click sul bottone aggiungi profilo
	public void onClickAddProfile(View view) {
		drawAddProfileDialog();
	}
	
	//Click sulla singola riga di un profilo
	public void onClickToggleProfile(View view){
		ToggleButton clickedToggle = (ToggleButton)view;
		// The row's toggle carries its alarm id as an Integer tag.
		int alarmId = (Integer) clickedToggle.getTag();
		
		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(MainProfilesActivity.this);
		
		AlarmPreference pref = prefDs.getPreferenceByID(alarmId);
		// The branch follows the stored active flag, not the toggle's new checked state.
		if (pref.getActive()==1){
			DisableAlarm(prefDs, alarmId, true);
		}else{
			EnableAlarm(prefDs, alarmId, clickedToggle, true);
		}
		
		prefDs.getDbHelper().close();
	}	
		
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			AlarmPreference p = (AlarmPreference) parent.getAdapter().getItem(position);
			Intent i = new Intent(MainProfilesActivity.this,MainActivty.class);
			// The tapped profile's id is passed as ALARM_ID for MainActivty to load.
			i.putExtra("ALARM_ID", p.getId());
			startActivity(i);
	}	
	
	private void DisableAlarm(AlarmPreferenceDataSource prefDs, int alarmId, boolean showToast){
		// Disabling needs no checks and always writes "0" to the active key.
		prefDs.updatePreferenceKey(alarmId, "active", "0");
		
		if (showToast){
			Toast.makeText(MainProfilesActivity.this, getString(R.string.main_toast_alarm_off), Toast.LENGTH_SHORT).show();
		}
	}
	
	private boolean EnableAlarm(AlarmPreferenceDataSource prefDs, int alarmId, ToggleButton toggleButton, boolean showToast){
		boolean enabled = false;
			
		// Both data sources reuse the caller's helper, so they share its connection and are closed
		// by the caller.
		AlarmContactDataSource contactDs = new AlarmContactDataSource(prefDs.getDbHelper());
		int contanctsNum = contactDs.countContanctsByAlarmID(alarmId);
			
		AlarmMessageDataSource messageDs = new AlarmMessageDataSource(prefDs.getDbHelper());
		AlarmMessage mess = messageDs.getMessageByAlarmID(alarmId);
			
		//controllo prima se vi è almeno un contatto (altrimenti non attivo l'allarme)
		if (contanctsNum>0 || mess.isFacebookWall() || mess.isTweet()){
			prefDs.updatePreferenceKey(alarmId, "active", "1");
			
			if (showToast){
				Toast.makeText(MainProfilesActivity.this, getString(R.string.main_toast_alarm_on), Toast.LENGTH_SHORT).show();
			}
			
			enabled =true;
		}else{
			// Null in the bulk path from onClickOnOff. For a single row, the clicked toggle is
			// unchecked again so it matches the unchanged stored flag.
			if (toggleButton!=null){
				toggleButton.setChecked(false);
			}
			
			if (showToast){
				Toast.makeText(MainProfilesActivity.this, getString(R.string.main_toast_alarm_off_no_contacts), Toast.LENGTH_SHORT).show();
			}
		}
		
		return enabled;
	}
	
	private void loadProfilesList(){
		//recupero le preferences collegate all'allarme
		DatabaseHelper dbHelp = new DatabaseHelper(MainProfilesActivity.this);
		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(dbHelp);
		
		List<AlarmPreference> alarms = prefDs.getAllPreferences();
		// The entry from CommonValues.AddProfileBookmark() is appended after all stored profiles,
		// so it is always the last row.
		alarms.add(CommonValues.AddProfileBookmark());
		
		VendingDataSource vds = new VendingDataSource(dbHelp);
		boolean hasProfiles = vds.hasBought("profiles");
		// The helper is closed as soon as both queries are done. The adapter only gets the list
		// and the purchase flag.
		dbHelp.close();
		
		AlarmPreferenceAdapter profileAdapter = new AlarmPreferenceAdapter(MainProfilesActivity.this, android.R.layout.simple_list_item_1,alarms,hasProfiles);
		lstProfiles.setAdapter(profileAdapter);
		
		//controllo lo stato del toggle master
		boolean toggleOnOfStatus = false;
		// The master toggle is on if any row is active: flags 0, 1, 0 give true. The appended
		// bookmark entry takes part in this check too.
		for (AlarmPreference alarm : alarms){
			toggleOnOfStatus |= (alarm.getActive()==1);
		}
		toggleOnOff.setChecked(toggleOnOfStatus);
	}
	
	//disegna la dialog per l'aggiunta di un profilo
	private void drawAddProfileDialog(){
		
		// The ContextThemeWrapper applies CustomDialogTheme to this dialog only.
		final Dialog dialog = new Dialog(new ContextThemeWrapper(MainProfilesActivity.this, R.style.CustomDialogTheme));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_profile);
		
		//text of the dialog
		TextView lblTitle = (TextView)dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.generic_profile_add));
		lblTitle.setTypeface(CommonValues.GetFontAirship(MainProfilesActivity.this));
		
		TextView lblText = (TextView)dialog.findViewById(R.id.lblText);
		lblText.setText(getString(R.string.profile_dialog_name));
		lblText.setTypeface(CommonValues.GetFontDin(MainProfilesActivity.this));
		
		final EditText txtNewValue= (EditText)dialog.findViewById(R.id.txtValue);
		txtNewValue.setTypeface(CommonValues.GetFontDin(MainProfilesActivity.this));
		
		Button saveButton = (Button)dialog.findViewById(R.id.btnSave);
		saveButton.setTypeface(CommonValues.GetFontDin(MainProfilesActivity.this));
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newValue = txtNewValue.getText().toString();
				
				// An empty name is ignored and the dialog stays open.
				if (!newValue.equals("")){
					DatabaseHelper dbHelp = new DatabaseHelper(MainProfilesActivity.this);
					AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(dbHelp);
					// The new preference's row id links the default message to the new profile.
					long newId = prefDs.createDefaultPreference(newValue);
					
					AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
					alarmDs.createDefaulMessage(newId);
					
					// alarmDs shares dbHelp, so this closes the connection used by both sources.
					alarmDs.getDbHelper().close();
					
					dialog.dismiss();
					
					//passo alla pagina di redirect
					Intent i = new Intent(MainProfilesActivity.this, MainActivty.class);
					// Narrowed to int because receivers read ALARM_ID with an int default.
					i.putExtra("ALARM_ID", (int)newId);
					startActivity(i);
				}
			}
		});
		
		
		Button cancelButton = (Button)dialog.findViewById(R.id.btnCancel);
		cancelButton.setTypeface(CommonValues.GetFontDin(MainProfilesActivity.this));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}	
	
	//Menu principale 
	public void onClickHome(View v) {
 		DatabaseHelper dbHelp = new DatabaseHelper(MainProfilesActivity.this);
 		VendingDataSource vds = new VendingDataSource(dbHelp);
 		boolean hasProfiles = vds.hasBought("profiles");
 		
 		Intent i;
 		// With the purchase, Home reopens this screen and clears the activities above it. Without
 		// it, Home opens the alarm of the first stored message, for example id 4 if that message
 		// belongs to alarm 4, or id 1 when there are no messages.
 		if (hasProfiles){
 			i = new Intent(MainProfilesActivity.this, MainProfilesActivity.class);
 			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		}else{
 			//apro la prima configurazione disponibile
 			i = new Intent(MainProfilesActivity.this, MainActivty.class);
 			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			
 			AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
 			List<AlarmMessage> alarms = alarmDs.getAllMessages();
 			if (alarms!=null && alarms.size()>0){
 				i.putExtra("ALARM_ID", (int)alarms.get(0).getAlarmId());
 			}else{
 				i.putExtra("ALARM_ID", 1);
 			}
 		}
 		dbHelp.close();
 		startActivity(i);
	}
	
	public void onClickAccount(View v) {
		Intent i = new Intent(MainProfilesActivity.this,AccountTabHostActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("FirstTab", "email");
		startActivity(i);
	}
	
	public void onClickShop(View v) {
		Intent i = new Intent(MainProfilesActivity.this,ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void onClickStats(View v) {
		Intent i = new Intent(MainProfilesActivity.this,StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	//click sulla notifica
 	public void onClickNotification(View v) {
 		Intent i = new Intent(MainProfilesActivity.this,NotificationLogActivity.class);
 		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
 		// -1 means no specific alarm, and NotificationLogActivity then hides its configure wheel.
 		i.putExtra("ALARM_ID", -1);
 		startActivity(i);
 	}
 
 	//click sull'help 
 	public void onClickHelp(View v) {
 		showHelpPopup(true);
 	}
 	
 	private void showPostitShop(){
 		VendingDataSource vds = new VendingDataSource(MainProfilesActivity.this);
 		boolean hasProfiles = vds.hasBought("profiles");
		vds.getDbHelper().close();
 		
 		// Without the purchase, the gray box and the post-it are shown, and the list, master
 		// toggle, notification and help buttons stop responding.
 		grayBox.setVisibility(hasProfiles?View.GONE:View.VISIBLE);
 		btnNotification.setClickable(hasProfiles);
 		btnHelp.setClickable(hasProfiles);
 		toggleOnOff.setClickable(hasProfiles);
 		lstProfiles.setEnabled(hasProfiles);
 	}
 	
 	//mostra il popup se è la prima volta
 	private void showHelpPopup(boolean forceShow){
 		// Skips all work while a popup is still showing, so repeated help taps do not stack
 		// popups.
 		if (popupWindow == null || !popupWindow.isShowing()){
 			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
 			// Defaults to true, so the popup is shown when the flag has never been written.
 			boolean firstRun = prefs.getBoolean("FIRST_RUN_HELP_PROFILES", true);
 			 
 			if (firstRun || forceShow){
 				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
 				View popupView = layoutInflater.inflate(R.layout.popup_help, null, false);
 				popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
 				popupWindow.setOutsideTouchable(true);
 				// A background drawable is needed for outside touches to dismiss the PopupWindow
 				// on older Android versions.
 				popupWindow.setBackgroundDrawable(new BitmapDrawable());
 				
 				Typeface fontHandsen =  CommonValues.GetFontHandsean(MainProfilesActivity.this);
 				TextView tvTitle = ((TextView) popupView.findViewById(R.id.lblPostHelpTitle));
 				tvTitle.setTypeface(fontHandsen);
 				tvTitle.setTextColor(getResources().getColor(R.color.main_color));
 				
 				TextView tvLine1 = ((TextView) popupView.findViewById(R.id.lblPostHelp1));
 				tvLine1.setText(getResources().getString(R.string.postit_help_profiles));
 				tvLine1.setTypeface(fontHandsen);
 				
 				// Posted to the layout's queue because showAtLocation needs the layout attached to
 				// a window, which is not yet the case during onCreate.
 				findViewById(R.id.mainLayout).post(new Runnable() {
 					public void run() {
 						popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);
 					}
 				});

 				// The flag is cleared on every show, including forced ones, so the automatic popup
 				// never comes back.
 				Editor userPrefsEdit = prefs.edit();
 				userPrefsEdit.putBoolean("FIRST_RUN_HELP_PROFILES", false);
 				userPrefsEdit.commit();
 			}
 		}
 	}
}
