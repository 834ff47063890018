/*
 * Lists the notification log for the alarm id given in the ALARM_ID extra, or -1 when the extra is
 * absent. onCreate builds a progress dialog and starts MyTask with it. The task shows the dialog,
 * reads the logs into the logs field on a worker thread, then calls DrawList on the UI thread and
 * dismisses the dialog. DrawList shows either the list or a "no notifications" label. The bottom
 * bar, help popup and Home logic work the same way as on the profiles screen.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.NotificationLogDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.NotificationLog;
import it.renratix.lastmessage.model.NotificationLogAdapter;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

public class NotificationLogActivity extends Activity{
	
	Button btnHome,btnAccount,btnShop,btnStats;
	ImageButton btnConfigure,btnNotification;
	TextView lblTitle,lblNoNotifications;
	ListView lstNotification;
	/**
	 * Stays -1 unless the launching intent sets ALARM_ID. onResume shows the configure wheel only
	 * for ids above 0.
	 */
	int alarmId=-1;
	/**
	 * Written by MyTask.doInBackground and read by DrawList in onPostExecute. AsyncTask makes
	 * values written in the background visible to onPostExecute.
	 */
	List<NotificationLog> logs;
	PopupWindow popupWindow;
	/**
	 * Shared with MyTask, which shows and dismisses it. onDestroy also dismisses it, so the dialog
	 * is not left showing if the activity ends mid-load.
	 */
	Dialog progressDialog = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_notification_log);
		
		// Loaded straight from assets instead of through CommonValues, unlike the other fonts on
		// this screen.
		Typeface fontAirShip = Typeface.createFromAsset(getAssets(), "fonts/airship.ttf");
		lblTitle = (TextView)findViewById(R.id.lblTitle);
		lblTitle.setTypeface(fontAirShip);
		
		lblNoNotifications = (TextView)findViewById(R.id.lblNoNotifications);
		
		lstNotification = (ListView)findViewById(R.id.lstNotification);
		
		alarmId = getIntent().getIntExtra("ALARM_ID", -1);
	
		Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(NotificationLogActivity.this);
		
		btnConfigure = (ImageButton)findViewById(R.id.btnConfigure);
		btnNotification = (ImageButton)findViewById(R.id.btnNotification);
		
		progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progressdialog_generic); 
		
		btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setTypeface(fontRobotoBold);
		
		btnAccount = (Button)findViewById(R.id.btnAccount);
		btnAccount.setTypeface(fontRobotoBold);
		
		btnShop = (Button)findViewById(R.id.btnShop);
		btnShop.setTypeface(fontRobotoBold);
		
		btnStats = (Button)findViewById(R.id.btnStats);
		btnStats.setTypeface(fontRobotoBold);
		
		// Started only after progressDialog is built, because onPreExecute shows it at once.
		new MyTask(progressDialog).execute();
		
		showHelpPopup(false);
	}
	
	//inizializza la lista
	private void DrawList(){
		 // A null list and an empty list are treated the same: both show the "no notifications"
		 // label.
		 if (logs!=null && logs.size()>0){
			 NotificationLogAdapter notifyAdapeter = new NotificationLogAdapter(NotificationLogActivity.this,android.R.layout.simple_list_item_1,logs);
			 lstNotification.setAdapter(notifyAdapeter);
			 lstNotification.setVisibility(View.VISIBLE);
			 lblNoNotifications.setVisibility(View.GONE);
		 }else{
			 // Removing the adapter drops any earlier rows before the list is hidden.
			 lstNotification.setAdapter(null);
			 lblNoNotifications.setTypeface(CommonValues.GetFontDin(NotificationLogActivity.this));
			 lstNotification.setVisibility(View.GONE);
			 lblNoNotifications.setVisibility(View.VISIBLE);
		 }
	}
	
	@Override
 	public void onDestroy() {
 		super.onDestroy();
 		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
 		if (progressDialog!=null && progressDialog.isShowing()){
 			progressDialog.dismiss();
 		}
 	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Checked on every resume, so the wheel appears only when a specific alarm id above 0 was
		// passed in.
		btnConfigure.setVisibility(alarmId>0?View.VISIBLE:View.GONE);
	}
	
	public void onClickPrevAlarm(View v) {}
	public void onClickNextAlarm(View v) {}

	
 	//click sulla rotella di configurazione
 	public void onClickConfigure(View v) {
 		Intent i = new Intent(NotificationLogActivity.this,AlarmSetupActivity.class);
 		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		// Forwards the same alarm id, so setup opens the alarm whose log is shown.
 		i.putExtra("ALARM_ID", alarmId);
 		startActivity(i);
 	}
	
 	//click sulla notifica
 	public void onClickNotification(View v) {
 		//gia settato
 	}
 
 	//click sull'help 
 	public void onClickHelp(View v) {
 		showHelpPopup(true);
 	}
	
 	//Menu principale 
 	public void onClickHome(View v) {
 		DatabaseHelper dbHelp = new DatabaseHelper(NotificationLogActivity.this);
 		VendingDataSource vds = new VendingDataSource(dbHelp);
 		boolean hasProfiles = vds.hasBought("profiles");
 		
 		Intent i;
 		// Same routing as the profiles screen: with the purchase, Home goes to the profile list.
 		// Without it, Home opens the first stored message's alarm, or id 1 when there are no
 		// messages.
 		if (hasProfiles){
 			i = new Intent(NotificationLogActivity.this, MainProfilesActivity.class);
 			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		}else{
 			//apro la prima configurazione disponibile
 			i = new Intent(NotificationLogActivity.this, MainActivty.class);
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
 		Intent i = new Intent(NotificationLogActivity.this,AccountTabHostActivity.class);
 		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		i.putExtra("FirstTab", "email");
		startActivity(i);
	}
 	
 	public void onClickShop(View v) {
 		Intent i = new Intent(NotificationLogActivity.this,ProductsActivity.class);
 		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
 	
	public void onClickStats(View v) {
		Intent i = new Intent(NotificationLogActivity.this,StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
 	
 	//mostra il popup se è la prima volta
 	private void showHelpPopup(boolean forceShow){
 		// Skips work while a popup is showing. The first-run flag here is separate from the
 		// profiles screen's flag, so each screen shows its help once.
 		if (popupWindow == null || !popupWindow.isShowing()){
 			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
 			boolean firstRun = prefs.getBoolean("FIRST_RUN_HELP_NOTIFICATIONS", true);
 			 
 			if (firstRun || forceShow){
 				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
 				View popupView = layoutInflater.inflate(R.layout.popup_help, null, false);
 				popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
 				popupWindow.setOutsideTouchable(true);
 				popupWindow.setBackgroundDrawable(new BitmapDrawable());
 				
 				Typeface fontHandsen =  CommonValues.GetFontHandsean(NotificationLogActivity.this);
 				TextView tvTitle = ((TextView) popupView.findViewById(R.id.lblPostHelpTitle));
 				tvTitle.setTypeface(fontHandsen);
 				tvTitle.setTextColor(getResources().getColor(R.color.main_color));
 				
 				TextView tvLine1 = ((TextView) popupView.findViewById(R.id.lblPostHelp1));
 				tvLine1.setText(getResources().getString(R.string.postit_help_notifications));
 				tvLine1.setTypeface(fontHandsen);
 				
 				// Posted so the popup is shown only once mainLayout is attached to a window.
 				findViewById(R.id.mainLayout).post(new Runnable() {
 					public void run() {
 						popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);
 					}
 				});

 				// Cleared even when the help button forced the popup, so it is never shown
 				// automatically again.
 				Editor userPrefsEdit = prefs.edit();
 				userPrefsEdit.putBoolean("FIRST_RUN_HELP_NOTIFICATIONS", false);
 				userPrefsEdit.commit();
 			}
 		}
 	}
 	
 	/**
 	 * Runs the log query off the UI thread. It is an inner class so it can write logs and call
 	 * DrawList on the activity.
 	 */
 	public class MyTask extends AsyncTask<Void,Void,Void> {
 		
 		Dialog taskDialog;
 		
 		public MyTask(Dialog progress){
 			taskDialog = progress;
 		}
 		
        @Override
        public void onPreExecute() {
        	// Runs on the UI thread before the query starts.
        	taskDialog.show();
        }

		@Override
		public Void doInBackground(Void... unused) {
   			NotificationLogDataSource logDs = new NotificationLogDataSource(NotificationLogActivity.this);
   			// -1 is passed unchanged when no alarm id came with the intent.
   			logs = logDs.getAllLogs(alarmId);
   			logDs.getDbHelper().close();
		
        	return(null);
        }

        @Override
        public void onPostExecute(Void unused) {
        	// Runs on the UI thread, so it may touch views. The list is drawn before the dialog is
        	// dismissed.
        	DrawList();
        	
        	//progressDialog
	 	   	if (taskDialog!=null && taskDialog.isShowing()){
	 	   		taskDialog.dismiss();
	 	   	}
        }
 	}
}
