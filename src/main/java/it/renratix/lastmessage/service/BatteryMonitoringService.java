package it.renratix.lastmessage.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a BatteryChangedReceiver registered for battery-changed broadcasts while the service runs.
 */
public class BatteryMonitoringService extends Service {

	private BatteryChangedReceiver batteryRec;

	@Override
	public IBinder onBind(Intent intent) {
		// Non serve al momento
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Creo l'oggetto che riceverà l'intent quando cambia la batteria
		this.batteryRec = new BatteryChangedReceiver();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
		// once.
		super.onStart(intent, startId);

		// Attivo il ricevitore dei broadcast
		this.registerReceiver(this.batteryRec, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

	}

	@Override
	public void onDestroy() {
		try {
			// Failures, such as unregistering a receiver that was never registered, are ignored.
			this.unregisterReceiver(batteryRec);
		} catch (Exception exc) {
		}
	}

}
