/*
 * Lazily created shared holder for the system AlarmManager that schedules the repeating broadcast
 * to AlarmReceiver.
 */
package it.renratix.lastmessage.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import it.renratix.lastmessage.service.AlarmReceiver;

public class AppAlarmManager {
	
	private AlarmManager _alarmManager = null;
	
	protected AppAlarmManager() {
		
	}
	
	private static AppAlarmManager instance = null;

	public static AppAlarmManager getInstance() {
		if (instance == null) {
			instance = new AppAlarmManager();
		}

		return instance;
	}
	
	public AlarmManager getAlarmManger(){
		return _alarmManager;
	}
	
	public void setAlarmManager(AlarmManager alarm){
		_alarmManager = alarm;
	}
	
	public void createAlarmManger(Context ctx){
		
		int PERIOD = 1000 * 60 * 5; // 5 minuti
	        //create alarm manager
	    this._alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
	        
	    //explicit intent towards AlarmReceiver
	    Intent i = new Intent(ctx, AlarmReceiver.class);
	    PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, 0);
	   // RTC_WAKEUP wakes the device. The first broadcast comes 60000 ms from now and then repeats
	   // every 300000 ms. Calling this again replaces the earlier schedule, because the same
	   // intent with request code 0 matches the same PendingIntent.
	   _alarmManager.setRepeating(
	   		AlarmManager.RTC_WAKEUP,
	   		System.currentTimeMillis() + (1000 * 60), // one minute out
	   		PERIOD,
	   		pi
	   	);
	}
	
	
}
