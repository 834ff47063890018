/*
 * Restarts the battery monitoring service when this alarm broadcast arrives: stops it first if it
 * is already running, then starts it, so its receiver gets registered again.
 */
package it.renratix.lastmessage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.renratix.lastmessage.utils.CommonUtils;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("LastMessageService", "AlarmReceiver");

		Intent toStart = new Intent(context, BatteryMonitoringService.class);
		if (CommonUtils.isMyServiceRunning(context)) {
			context.stopService(toStart);
		}
		context.startService(toStart);
	}
}
