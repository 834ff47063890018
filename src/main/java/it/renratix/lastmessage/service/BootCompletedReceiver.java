/*
 * Whatever broadcast it receives, this gets the AppAlarmManager singleton and asks it to create
 * its alarm with the receiving context; it does nothing else.
 */
package it.renratix.lastmessage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.renratix.lastmessage.model.AppAlarmManager;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("LastMessageService", "BootReceiver");

		// Creo l'allarme
		AppAlarmManager appAlarm = AppAlarmManager.getInstance();
		appAlarm.createAlarmManger(context);

	}

}
