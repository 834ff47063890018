/*
 * Startup activity that makes sure the alarm manager singleton holds a manager, adds the four
 * in-app product SKUs as not bought when they are missing, and then opens a main screen. If
 * "profiles" was bought it opens the profiles screen; otherwise it opens the single-alarm screen
 * with an ALARM_ID. Product state is read before the database helper is closed.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crittercism.app.Crittercism;

import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.AppAlarmManager;

import java.util.List;

public class LauncherActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    //******
	    //Start reporting to crittercism
	    //******
	    Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
	    
	    AppAlarmManager appAlarm=AppAlarmManager.getInstance();
    	// The singleton keeps the manager, so it is created only when none exists yet.
    	if (appAlarm.getAlarmManger()==null){
    		appAlarm.createAlarmManger(this);
    	}
    	
    	//******
	    //Check if VendingItems are on DB
	    //******
	    VendingDataSource vds=new VendingDataSource(this);
	    
	    // The exists checks keep repeated launches from adding the same SKU twice; new SKUs start
	    // as not bought, stamped with the current time.
	    if(!vds.exists("geolocation")){
	    	vds.insertSKU("geolocation", false, System.currentTimeMillis());
	    }
	    
	    if(!vds.exists("wifi")){
	    	vds.insertSKU("wifi", false, System.currentTimeMillis());
	    }

	    if(!vds.exists("profiles")){
	    	vds.insertSKU("profiles", false, System.currentTimeMillis());
	    }
	    
	    if(!vds.exists("advertising")){
	    	vds.insertSKU("advertising", false, System.currentTimeMillis());
	    }
	    
	    boolean profilesActivated=vds.hasBought("profiles");

	    vds.getDbHelper().close();
	    	    
	    Intent i;
	    
	    if (profilesActivated){
	    	i=new Intent(this, MainProfilesActivity.class);
	    }else{
	    	i=new Intent(this, MainActivty.class);
	    	
		    // Use the first stored alarm, or id 1 when there is none
	    	AlarmMessageDataSource alarmDs=new AlarmMessageDataSource(this);
	    	List<AlarmMessage> alarms=alarmDs.getAllMessages();
	    	alarmDs.getDbHelper().close();
	    	
	    	if (alarms!=null && alarms.size()>0){
	    		// Cast to int because receivers read ALARM_ID with getIntExtra, as
	    		// ContactsTwitterSetupActivity does.
	    		i.putExtra("ALARM_ID", (int)alarms.get(0).getAlarmId());
	    	}else{
	    		i.putExtra("ALARM_ID", 1);
	    	}
	    }
	    
	    startActivity(i);
	}

}
