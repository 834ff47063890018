/*
 * Shows and edits one alarm. onCreate reads ALARM_ID from the intent and binds views and fonts.
 * onResume reloads the battery threshold, the message text and the active flag from the database
 * each time the screen comes back. User edits are written straight back: moving the seek bar saves
 * battery_level, the save button copies one text into all four message channels, and the toggle
 * turns the alarm on only when it has somewhere to send. The other handlers open other screens,
 * passing ALARM_ID where the target is about one alarm. Every database access opens a helper and
 * closes it in the same method.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

/**
 * Home of one alarm (ALARM_ID, 1 when absent): battery threshold, message text, on/off toggle and
 * the way to its contacts.
 */
public class MainActivty extends Activity implements OnSeekBarChangeListener{
	
	TextView lblThreshold,lblMessage;
	SeekBar seekThreshold;
	EditText txtMessage;
	Button btnSaveMessage,btnContacts;
	ToggleButton toggleOnOff;
	ImageButton btnConfigure,btnNotification,btnHelp;
	Button btnHome,btnAccount,btnShop,btnStats;
	/**
	 * Kept so that showHelpPopup does not open a second popup while one is showing.
	 */
	PopupWindow popupWindow;
	/**
	 * Used by every read and write on this screen and passed on to the contact, setup and log
	 * screens.
	 */
	int alarmId=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);
		
		// With no extra, alarm 1 is shown.
		alarmId = getIntent().getIntExtra("ALARM_ID", 1);
		
		//carico le typeface
		Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(MainActivty.this);
		Typeface fontDin = CommonValues.GetFontDin(MainActivty.this);
		
		btnConfigure = (ImageButton)findViewById(R.id.btnConfigure);
		btnNotification = (ImageButton)findViewById(R.id.btnNotification);
		btnHelp = (ImageButton)findViewById(R.id.btnHelp);
		
		lblThreshold = (TextView)findViewById(R.id.lblThreshold);
		lblThreshold.setTypeface(fontDin);
		
		seekThreshold = (SeekBar)findViewById(R.id.seekThreshold);
		
		lblMessage = (TextView)findViewById(R.id.lblMessage);
		lblMessage.setTypeface(fontDin);
		
		txtMessage = (EditText)findViewById(R.id.txtMessage);
		txtMessage.setTypeface(fontDin);
		
		btnSaveMessage = (Button)findViewById(R.id.btnSaveMessage);
		btnSaveMessage.setTypeface(fontDin);
		
		toggleOnOff = (ToggleButton)findViewById(R.id.toggleOnOff);
		toggleOnOff.setTypeface(fontDin);
		
		btnContacts = (Button)findViewById(R.id.btnContacts);
		btnContacts.setTypeface(fontDin);
		
		btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setTypeface(fontRobotoBold);
		
		btnAccount = (Button)findViewById(R.id.btnAccount);
		btnAccount.setTypeface(fontRobotoBold);

		btnShop = (Button)findViewById(R.id.btnShop);
		btnShop.setTypeface(fontRobotoBold);

		btnStats = (Button)findViewById(R.id.btnStats);
		btnStats.setTypeface(fontRobotoBold);
		
		// With false, the popup shows only when the first-run flag is still unset.
		showHelpPopup(false);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // Done on every resume rather than once in onCreate, so values saved on other screens show
        // when the user comes back.
        loadAlarm();
        
        // Home e' il tab corrente, se non ci sono profili a cui tornare
        VendingDataSource vds = new VendingDataSource(MainActivty.this);
        // hasBought is false when there is no "profiles" row.
        boolean hasProfiles = vds.hasBought("profiles");
        vds.getDbHelper().close();
        // Without profiles this screen is the home, so Home is drawn selected and made
        // unclickable. With profiles it stays clickable and leads to MainProfilesActivity.
        if (!hasProfiles){
            btnHome.setBackgroundResource(R.drawable.btn_selected);
            btnHome.setTextColor(getResources().getColor(R.color.white));
            btnHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_home_sel, 0, 0);
            btnHome.setClickable(false);
        }
    }
	
	//carica soglia, messaggio e stato dell'allarme
	private void loadAlarm(){
		// One helper serves both data sources and is closed once, after both reads.
		DatabaseHelper dbHelp = new DatabaseHelper(MainActivty.this);
		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(dbHelp);
		// Both results are used directly below, so a preference row and a message row must exist
		// for alarmId.
		AlarmPreference pref = prefDs.getPreferenceByID(alarmId);
		
		AlarmMessageDataSource messageDs = new AlarmMessageDataSource(dbHelp);
		AlarmMessage mess = messageDs.getMessageByAlarmID(alarmId);
		dbHelp.close();
		
		// il listener va tolto, altrimenti il caricamento riscrive la soglia
		seekThreshold.setOnSeekBarChangeListener(null);
		seekThreshold.setProgress(pref.getBatteryLevel());
		seekThreshold.setOnSeekBarChangeListener(this);
		// Called directly because the listener was off during setProgress, so onProgressChanged
		// did not update the label.
		showThreshold(pref.getBatteryLevel());
		
		txtMessage.setText(mess.getSmsText());
		// active is stored as 1 for on, so any other value shows the toggle off.
		toggleOnOff.setChecked(pref.getActive()==1);
	}
	
	private void showThreshold(int level){
		// main_threshold is a format string that takes the level: 20 fills in the label with 20.
		lblThreshold.setText(getString(R.string.main_threshold, level));
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label follows every change, whether it comes from the user or from code.
		showThreshold(progress);
		
		// Only user drags are saved, and each step of a drag writes its own update; 35 is stored
		// as the string "35" under battery_level.
		if (fromUser){
			AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(MainActivty.this);
			prefDs.updatePreferenceKey(alarmId, "battery_level", String.valueOf(progress));
			prefDs.getDbHelper().close();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	//salva lo stesso testo su ogni canale, l'oggetto della mail resta com'e'
	public void onClickSaveMessage(View view) {
		String text = txtMessage.getText().toString();
		
		AlarmMessageDataSource messageDs = new AlarmMessageDataSource(MainActivty.this);
		// The whole message is read first, so the fields not set here (such as the e-mail subject
		// and the wall/tweet flags) are written back unchanged.
		AlarmMessage mess = messageDs.getMessageByAlarmID(alarmId);
		mess.setSmsText(text);
		mess.setEmailText(text);
		mess.setFacebookText(text);
		mess.setTwitterText(text);
		messageDs.updateMessageByAlarmID(mess);
		messageDs.getDbHelper().close();
	}
	
	//click sul toggle on/off
	public void onClickOnOff(View view) {
		// il click ha gia' invertito il toggle: isChecked e' lo stato richiesto
		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(MainActivty.this);
		
		if (toggleOnOff.isChecked()){
			// The contact and message sources reuse prefDs's helper, so the single close at the
			// end covers all three.
			AlarmContactDataSource contactDs = new AlarmContactDataSource(prefDs.getDbHelper());
			int contanctsNum = contactDs.countContanctsByAlarmID(alarmId);
			
			AlarmMessageDataSource messageDs = new AlarmMessageDataSource(prefDs.getDbHelper());
			AlarmMessage mess = messageDs.getMessageByAlarmID(alarmId);
			
			//attivo solo se c'e' almeno un contatto (o tweet / post sul wall)
			if (contanctsNum>0 || mess.isFacebookWall() || mess.isTweet()){
				// Turned on when there is at least one contact, or a Facebook wall post or a tweet
				// to make.
				prefDs.updatePreferenceKey(alarmId, "active", "1");
				Toast.makeText(MainActivty.this, getString(R.string.main_toast_alarm_on), Toast.LENGTH_SHORT).show();
			}else{
				// The click already flipped the toggle, so it is set back to off and the stored
				// active flag is left as it was.
				toggleOnOff.setChecked(false);
				Toast.makeText(MainActivty.this, getString(R.string.main_toast_alarm_off_no_contacts), Toast.LENGTH_SHORT).show();
			}
		}else{
			// Turning off needs no check.
			prefDs.updatePreferenceKey(alarmId, "active", "0");
			Toast.makeText(MainActivty.this, getString(R.string.main_toast_alarm_off), Toast.LENGTH_SHORT).show();
		}
		
		prefDs.getDbHelper().close();
	}
	
	//click sui contatti
	public void onClickContacts(View view) {
		// Opens the contacts setup for this alarm with "sms" as FirstTab.
		Intent i = new Intent(MainActivty.this, ContactSetupTabHostActivity.class);
		i.putExtra("ALARM_ID", alarmId);
		i.putExtra("FirstTab", "sms");
		startActivity(i);
	}
	
	public void onClickPrevAlarm(View v) {}
	public void onClickNextAlarm(View v) {}
	
	//click sulla rotella di configurazione
	public void onClickConfigure(View v) {
		Intent i = new Intent(MainActivty.this, AlarmSetupActivity.class);
		// With CLEAR_TOP, if the setup screen is already in the task, the activities above it are
		// finished instead of a second copy being stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", alarmId);
		startActivity(i);
	}
	
	//click sulla notifica
	public void onClickNotification(View v) {
		Intent i = new Intent(MainActivty.this, NotificationLogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", alarmId);
		startActivity(i);
	}
	
	//click sull'help 
	public void onClickHelp(View v) {
		showHelpPopup(true);
	}
	
	//Menu principale 
	public void onClickHome(View v) {
		// Profiles bought: go to the profile list. Otherwise reopen this screen on the first
		// alarm.
		DatabaseHelper dbHelp = new DatabaseHelper(MainActivty.this);
		VendingDataSource vds = new VendingDataSource(dbHelp);
		boolean hasProfiles = vds.hasBought("profiles");
		
		Intent i;
		if (hasProfiles){
			i = new Intent(MainActivty.this, MainProfilesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			//apro la prima configurazione disponibile
			i = new Intent(MainActivty.this, MainActivty.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
			// Takes the first message returned; when the list is null or empty, alarm 1 is used.
			List<AlarmMessage> alarms = alarmDs.getAllMessages();
			if (alarms!=null && alarms.size()>0){
				// Cast to int because the receiver reads the extra with getIntExtra, which would
				// ignore a long extra and fall back to 1.
				i.putExtra("ALARM_ID", (int)alarms.get(0).getAlarmId());
			}else{
				i.putExtra("ALARM_ID", 1);
			}
		}
		// Closed after both data sources are done and before leaving the screen.
		dbHelp.close();
		startActivity(i);
	}
	
	public void onClickAccount(View v) {
		Intent i = new Intent(MainActivty.this, AccountTabHostActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The account screen opens with "email" as FirstTab.
		i.putExtra("FirstTab", "email");
		startActivity(i);
	}
	
	public void onClickShop(View v) {
		Intent i = new Intent(MainActivty.this, ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void onClickStats(View v) {
		Intent i = new Intent(MainActivty.this, StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	//mostra il popup se è la prima volta
	private void showHelpPopup(boolean forceShow){
		// While a popup is showing, even a forced request does nothing, so two popups never stack.
		if (popupWindow == null || !popupWindow.isShowing()){
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			// A missing key reads as true, so the first call ever shows the help.
			boolean firstRun = prefs.getBoolean("FIRST_RUN_HELP_MAIN", true);
			 
			if (firstRun || forceShow){
				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
				View popupView = layoutInflater.inflate(R.layout.popup_help, null, false);
				popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				popupWindow.setOutsideTouchable(true);
				// A background is set so that touches outside the popup can dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
				Typeface fontHandsen =  CommonValues.GetFontHandsean(MainActivty.this);
				TextView tvTitle = ((TextView) popupView.findViewById(R.id.lblPostHelpTitle));
				tvTitle.setTypeface(fontHandsen);
				tvTitle.setTextColor(getResources().getColor(R.color.main_color));
				
				TextView tvLine1 = ((TextView) popupView.findViewById(R.id.lblPostHelp1));
				tvLine1.setText(getResources().getString(R.string.postit_help_main));
				tvLine1.setTypeface(fontHandsen);
				
				final View mainLayout = findViewById(R.id.mainLayout);
				// Showing is posted to the layout's queue. When called from onCreate the window is
				// not attached yet, and showAtLocation would fail at that point.
				mainLayout.post(new Runnable() {
					public void run() {
						popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
					}
				});

				// The flag is cleared as soon as the popup is scheduled, so later launches show it
				// only through the help button. getPreferences is private to this activity.
				Editor userPrefsEdit = prefs.edit();
				userPrefsEdit.putBoolean("FIRST_RUN_HELP_MAIN", false);
				userPrefsEdit.commit();
			}
		}
	}
}
