/*
 * Stats menu: it lists three entries built from string resources and opens the matching screen
 * when a row is tapped, chosen by row position. The bottom bar and top buttons work as on the
 * alarm screen. Home chooses between the profile list and the first alarm, notifications open the
 * log of every alarm (ALARM_ID -1), and a help popup appears on first run or on request. The
 * configure button is hidden on each resume, since no alarm is chosen here.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.KeyValuePair;
import it.renratix.lastmessage.model.StatsListAdapter;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Stats menu: one row per stats screen (battery status, temperature, battery health).
 */
public class StatsMainActivity extends Activity implements OnItemClickListener{
	
	Button btnHome,btnAccount,btnShop,btnStats;
	ImageButton btnConfigure,btnNotification;
	TextView lblTitle;
	ListView lstStats;
	/**
	 * Kept so that showHelpPopup does not open a second popup while one is showing.
	 */
	PopupWindow popupWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_stats_main);
		
		Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(StatsMainActivity.this);
		
		lblTitle = (TextView)findViewById(R.id.lblTitle);
		// The title uses the Airship font, while the bottom-bar buttons use Roboto bold.
		lblTitle.setTypeface(CommonValues.GetFontAirship(StatsMainActivity.this));
		
		btnConfigure = (ImageButton)findViewById(R.id.btnConfigure);
		btnNotification = (ImageButton)findViewById(R.id.btnNotification);
		
		// l'ordine delle righe e' quello gestito in onItemClick
		List<KeyValuePair> items = new ArrayList<KeyValuePair>();
		// The index of each row here is the position that onItemClick switches on: 0 battery, 1
		// temperature, 2 health.
		items.add(new KeyValuePair(getString(R.string.stats_battery_title), getString(R.string.stats_battery_desc)));
		items.add(new KeyValuePair(getString(R.string.main_temperature), getString(R.string.stats_temperature_desc)));
		items.add(new KeyValuePair(getString(R.string.stats_health_title), getString(R.string.stats_health_desc)));
		
		lstStats = (ListView)findViewById(R.id.lstStats);
		// Each KeyValuePair becomes one row drawn with layout_stats_item.
		lstStats.setAdapter(new StatsListAdapter(StatsMainActivity.this, R.layout.layout_stats_item, items));
		lstStats.setOnItemClickListener(this);
		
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
		// nessun allarme da configurare qui
		btnConfigure.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent i = null;
		// Every row added to items needs a case here, or i stays null when that row is tapped.
		switch (position) {
		case 0:
			i = new Intent(StatsMainActivity.this, StatsBatteryActivity.class);
			break;
		case 1:
			i = new Intent(StatsMainActivity.this, PlotTemperatureActivity.class);
			break;
		case 2:
			i = new Intent(StatsMainActivity.this, PlotHealthActivity.class);
			break;
		}
		startActivity(i);
	}
	
	public void onClickPrevAlarm(View v) {}
	public void onClickNextAlarm(View v) {}
	/**
	 * A no-op here; the button is hidden anyway.
	 */
	public void onClickConfigure(View v) {}
	
	//click sulla notifica
	public void onClickNotification(View v) {
		Intent i = new Intent(StatsMainActivity.this, NotificationLogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// -1 is the value NotificationLogDataSource.getAllLogs reads as the logs of every alarm.
		i.putExtra("ALARM_ID", -1);
		startActivity(i);
	}
	
	//click sull'help 
	public void onClickHelp(View v) {
		showHelpPopup(true);
	}
	
	//Menu principale 
	public void onClickHome(View v) {
		// Same choice as on the alarm screen: the profile list if "profiles" was bought, otherwise
		// the first alarm.
		DatabaseHelper dbHelp = new DatabaseHelper(StatsMainActivity.this);
		VendingDataSource vds = new VendingDataSource(dbHelp);
		// hasBought is false when there is no "profiles" row, so that case goes to the alarm
		// screen.
		boolean hasProfiles = vds.hasBought("profiles");
		
		Intent i;
		if (hasProfiles){
			i = new Intent(StatsMainActivity.this, MainProfilesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else{
			//apro la prima configurazione disponibile
			i = new Intent(StatsMainActivity.this, MainActivty.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
			List<AlarmMessage> alarms = alarmDs.getAllMessages();
			if (alarms!=null && alarms.size()>0){
				// Cast to int because the alarm screen reads ALARM_ID with getIntExtra, which
				// would ignore a long extra and fall back to 1.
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
		Intent i = new Intent(StatsMainActivity.this, AccountTabHostActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The account screen opens with "email" as FirstTab.
		i.putExtra("FirstTab", "email");
		startActivity(i);
	}
	
	public void onClickShop(View v) {
		Intent i = new Intent(StatsMainActivity.this, ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void onClickStats(View v) {
		// Opens this same screen with CLEAR_TOP, so any activities above the existing stats menu
		// in the task are finished.
		Intent i = new Intent(StatsMainActivity.this, StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	//mostra il popup se è la prima volta
	private void showHelpPopup(boolean forceShow){
		// While a popup is showing, even a forced request does nothing, so two popups never stack.
		if (popupWindow == null || !popupWindow.isShowing()){
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			// Its own key, FIRST_RUN_HELP_STATS; a missing key reads as true, so the first visit
			// shows the help.
			boolean firstRun = prefs.getBoolean("FIRST_RUN_HELP_STATS", true);
			 
			if (firstRun || forceShow){
				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
				View popupView = layoutInflater.inflate(R.layout.popup_help, null, false);
				popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				popupWindow.setOutsideTouchable(true);
				// A background is set so that touches outside the popup can dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
				Typeface fontHandsen =  CommonValues.GetFontHandsean(StatsMainActivity.this);
				TextView tvTitle = ((TextView) popupView.findViewById(R.id.lblPostHelpTitle));
				tvTitle.setTypeface(fontHandsen);
				tvTitle.setTextColor(getResources().getColor(R.color.main_color));
				
				TextView tvLine1 = ((TextView) popupView.findViewById(R.id.lblPostHelp1));
				tvLine1.setText(getResources().getString(R.string.postit_help_stats));
				tvLine1.setTypeface(fontHandsen);
				
				final View mainLayout = findViewById(R.id.mainLayout);
				// Showing is posted to the layout's queue because, when called from onCreate, the
				// window is not attached yet.
				mainLayout.post(new Runnable() {
					public void run() {
						popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
					}
				});

				// The flag is cleared as soon as the popup is scheduled, so later visits show it
				// only through the help button.
				Editor userPrefsEdit = prefs.edit();
				userPrefsEdit.putBoolean("FIRST_RUN_HELP_STATS", false);
				userPrefsEdit.commit();
			}
		}
	}
}
