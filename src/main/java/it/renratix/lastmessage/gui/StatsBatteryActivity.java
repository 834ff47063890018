/*
 * Shows a list of battery facts: charge level, estimated time left, last recharge and temperature.
 * Each onResume clears the shared batteryValues list and registers a one-shot receiver for the
 * battery-changed broadcast; that receiver fills the list and sets a new adapter. The estimated
 * time left and the last recharge come from the charge timestamp and level stored in the default
 * shared preferences. The footer buttons open the other screens.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.AppAlarmManager;
import it.renratix.lastmessage.model.BatteryInfoAdapter;
import it.renratix.lastmessage.model.KeyValuePair;
import it.renratix.lastmessage.utils.CommonValues;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatsBatteryActivity extends Activity{

	Button btnHome;
	Button btnAccount;
	Button btnShop;
	Button btnStats;
	ImageButton btnHelp;
	ImageButton btnConfigure;
	ImageButton btnNotification;

	TextView lblTitle;
	ListView lstBatteryValues;
	
	/**
	 * Filled only by the receiver created in onResume; onResume clears it first so that repeated
	 * resumes don't add duplicate rows.
	 */
	List<KeyValuePair> batteryValues;
	BatteryInfoAdapter batteryInfoAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_stats_battery);
		
		Typeface fontAirShip = Typeface.createFromAsset(getAssets(), "fonts/airship.ttf");
        Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(this);

        btnConfigure = (ImageButton) findViewById(R.id.btnConfigure);
        btnNotification = (ImageButton) findViewById(R.id.btnNotification);
        btnHelp = (ImageButton) findViewById(R.id.btnHelp);        
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setTypeface(fontAirShip);
        lstBatteryValues = (ListView) findViewById(R.id.lstBatteryValues);
        batteryValues = new ArrayList<KeyValuePair>();
        
        btnHome = (Button) findViewById(R.id.btnHome);
        btnHome.setTypeface(fontRobotoBold);
        
        btnAccount = (Button) findViewById(R.id.btnAccount);
        btnAccount.setTypeface(fontRobotoBold);
        
        btnShop = (Button) findViewById(R.id.btnShop);
        btnShop.setTypeface(fontRobotoBold);
        
        btnStats = (Button) findViewById(R.id.btnStats);
        btnStats.setTypeface(fontRobotoBold);
	}
	
	@Override
    public void onResume()
    {
        // Be sure to call the super class.
        super.onResume();
        batteryValues.clear();
        final AppAlarmManager appAlarm = AppAlarmManager.getInstance();
		// Makes sure the shared AppAlarmManager instance has its alarm manager before the screen
		// continues.
		if (appAlarm.getAlarmManger() == null){
			appAlarm.createAlarmManger(this);
		}
		
		// One-shot receiver: reads the sticky battery broadcast once and fills the list
		BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
	        // These start at -1, the same fallback used when the broadcast lacks an extra.
	        int level = -1;
	        int temp = -1;
	        int plugged = -1;
	        
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        // Unregistering at once makes the receiver run a single time per resume, so later
		        // battery changes add no rows.
		        context.unregisterReceiver(this);
		        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		        temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		        
		        // Zero means no power source is plugged in; both helper methods treat any positive
		        // value as charging.
		        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		        
		        batteryValues.add(new KeyValuePair(
        		    	getString(R.string.main_charge_level_caps), String.valueOf(level) + "%"));
        		batteryValues.add(new KeyValuePair(
        				getString(R.string.main_autonomy), getEstimatedAutonomy(plugged, level)));
        		
        		batteryValues.add(new KeyValuePair(
        				getString(R.string.main_last_recharge), getLastChargeTime(plugged)));
        		
        		// The temperature extra is in tenths of a degree Celsius, so 312 is shown as
        		// 31.2°C.
        		batteryValues.add(new KeyValuePair(
        				getString(R.string.main_temperature), String.valueOf((double)temp/10) + "°C"));
        		
	        	// A new adapter is set on each resume, over the freshly filled list.
	        	batteryInfoAdapter = new BatteryInfoAdapter(StatsBatteryActivity.this, 
            			R.layout.layout_stats_item, batteryValues);
	        	lstBatteryValues.setAdapter(batteryInfoAdapter);
		    }
		};
		// ACTION_BATTERY_CHANGED is sticky, so registering hands the current battery state to
		// onReceive right away, without waiting for a change.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);

	        
        btnHelp.setVisibility(View.GONE);
        btnConfigure.setVisibility(View.GONE);
    }
	
	private String getLastChargeTime(int plugged){
		String lastCharge = "";
		
		if (plugged > 0) lastCharge = getString(R.string.main_charging);
		else{
			lastCharge = getString(R.string.generic_not_available);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// A stored timestamp of 0, or a missing key, keeps the not-available text.
			long lastChargeTimeStamp = sp.getLong("CHARGE_LAST_TS", 0);
						
    		if (lastChargeTimeStamp > 0){
    			Calendar lastChargeDate = Calendar.getInstance();
    			lastChargeDate.setTimeInMillis(lastChargeTimeStamp);
    			// Day, full month name and 24-hour time, in the default locale.
    			DateFormat formatter = new SimpleDateFormat("dd MMMM HH:mm"); 
    			lastCharge = formatter.format(lastChargeDate.getTime());
    		}
		}
		
		return lastCharge;
	}
	
	private String getEstimatedAutonomy (int plugged, int currentLevel){
		
		String estimatedAutonomy = getString(R.string.generic_not_available);
    	
		if (plugged > 0){
			estimatedAutonomy = getString(R.string.main_charging);
		}
		else{
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    	long lastChargeTimeStamp = sp.getLong("CHARGE_LAST_TS", 0);
	    	int lastChargeLevel = sp.getInt("CHARGE_LAST_LEVEL", 0);
	    	// Needs both a stored charge time and a drop since that charge; requiring currentLevel
	    	// below the stored level also keeps consumedBattery at 1 or more, so the division
	    	// below is never by zero.
	    	if (lastChargeTimeStamp > 0 && currentLevel < lastChargeLevel){
		    	// extrapolate the discharge rate observed since the last charge
		    	long now = Calendar.getInstance().getTimeInMillis();
		    	long passedTime = (now - lastChargeTimeStamp);
		    	int consumedBattery = lastChargeLevel - currentLevel;
		    	// Linear extrapolation: time elapsed per percent used, times percent left.
		    	// Example: stored level 100, current level 80 and 2 hours (7,200,000 ms) elapsed
		    	// give 80 * 7,200,000 / 20 = 28,800,000 ms, which is 8 hours, 0 minutes.
		    	long estimatedAutonomyMills = (currentLevel * passedTime) / (consumedBattery);
		    	
		    	// Minutes are the remainder within the hour; hours are not capped, so a long
		    	// estimate can show more than 24 hours.
		    	long estMinutes = (estimatedAutonomyMills / (1000 * 60)) % 60;
		    	long estHours = (estimatedAutonomyMills / (1000 * 60 * 60));
		    	// The singular word is used only for exactly 1 hour or 1 minute.
		    	estimatedAutonomy = String.valueOf(estHours) + " " 
		    		+ ((estHours == 1) ? getString(R.string.generic_hour) : getString(R.string.generic_hours)) 
		    		+ ", " + String.valueOf(estMinutes) + " " 
		    		+ ((estMinutes == 1) ? getString(R.string.generic_minute) : getString(R.string.generic_minutes));
	    	}
		}
		
		return estimatedAutonomy;
	}
	
    public void onClickPrevAlarm(View v) {

    }

    public void onClickNextAlarm(View v) {

    }

    public void onClickConfigure(View v) {

    }
    
    public void onClickNotification(View v) {
    	
    	// Launch  Notification List
    	Intent i = new Intent(this, NotificationLogActivity.class);
        // clear the activities on top
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("ALARM_ID", -1);
        startActivity(i);
    }
    
    public void onClickHome(View v) {
        Intent i=null;
        DatabaseHelper dbHelp = new DatabaseHelper(this);
        VendingDataSource vds = new VendingDataSource(dbHelp);
        boolean hasProfiles = vds.hasBought("profiles");
        if (hasProfiles){
        	i = new Intent(this, MainProfilesActivity.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else{
	        // Launch  Main MessageActivity
	        i = new Intent(this, MainActivty.class);
			// clear the activities on top
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
	        List<AlarmMessage> alarms = alarmDs.getAllMessages();
	        if (alarms != null && alarms.size() >0){
	        	i.putExtra("ALARM_ID", (int)alarms.get(0).getAlarmId());
	        }
	        else
	        	i.putExtra("ALARM_ID", 1);
        }
        dbHelp.close();
        this.startActivity(i);    
    }
    
    public void onClickAccount(View v) {
        Intent i=null;

        // Launch Account tabs
        i = new Intent(this, AccountTabHostActivity.class);
		// clear the activities on top
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("FirstTab", "email");
        this.startActivity(i);    
    }
    
    public void onClickShop(View v) {
        Intent i=null;
        // Launch Shop
        i = new Intent(this, ProductsActivity.class);
		// clear the activities on top
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);    
    }
    
    public void onClickStats(View v) {
        Intent i=null;
        
        // Launch Stats
        i = new Intent(this, StatsMainActivity.class);
		// clear the activities on top
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);    
    }
}
