package it.renratix.lastmessage.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import it.renratix.lastmessage.datasource.DebugDataSource;
import it.renratix.lastmessage.datasource.LocationDataSource;
import it.renratix.lastmessage.model.AlarmPreference;
import it.renratix.lastmessage.utils.CommonUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Refreshes the stored location when the battery nears the profile's threshold, with the same
 * conditions as WifiProvider. Attempts are at most once every 2 minutes, tracked by the
 * LOCATION_LAST_UPDATE preference. La posizione viene da LocationManager (rete o GPS),
 * l'indirizzo da Geocoder.
 */
public class LocationProvider {

	LocationManager lm;
	Context ctx;
	Timer timer1;
	LocationListener locationListener;

	final long minUpdateIntervalMillisec = 2 * 60 * 1000; // non aggiornare piu spesso di 2 minuti

	/**
	 * Returns true only when a refresh was started (same rules as
	 * WifiProvider.updateWifiIfNeeded).
	 */
	public boolean updateLocationIfNeeded(Context context, AlarmPreference alarm, int actualBatteryLevel) {
		ctx = context;

		// margine di sicurezza: un terzo della distanza della soglia del profilo dal 20%
		int batterySafteyDelta = Math.round((20 - alarm.getBatteryLevel()) / 3);
		if (batterySafteyDelta < 0) batterySafteyDelta = 0;

		if (actualBatteryLevel < alarm.getBatteryLevel() + batterySafteyDelta) {

			//non fare update se gia fatto di recente
			if (alreadyNotificated() || actualBatteryLevel <= 5) {
				Log.d("LocationProvider", "Posizione non deve essere aggiornata");
				DebugDataSource.writeLog(context, "DEBUG", "Posizione NON deve essere aggiornata");
				return false;
			}

			if (alarm.getActive() == 1) {
				if (CommonUtils.isTheRightDay(alarm.getDays())) {
					Log.d("LocationProvider", "Posizione inizio aggiornamento (async)");
					DebugDataSource.writeLog(context, "DEBUG", "Posizione inizio aggiornamento (async)");
					// The fix may arrive up to 50 s later, so true means started, not saved.
					updateLocation();
					return true;
				}
			}
		}

		Log.d("LocationProvider", "Posizione non deve essere aggiornata");
		DebugDataSource.writeLog(context, "DEBUG", "Posizione NON deve essere aggiornata");
		return false;
	}

	/**
	 * Chiede una posizione alla rete, o al GPS se la rete non e' attiva. The first fix is saved; a
	 * timer stops listening after 50 s. The timestamp is written right away, like WifiProvider.
	 */
	private void updateLocation() {
		if (lm == null) lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		String provider = LocationManager.NETWORK_PROVIDER;
		if (!lm.isProviderEnabled(provider))
			provider = LocationManager.GPS_PROVIDER;

		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				stopListening();
				saveLocation(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};

		try {
			// Il thread chiamante non ha un Looper: gli aggiornamenti arrivano sul main looper
			lm.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
			Log.d("LocationProvider", "Avvio ricerca posizione: " + provider);
			DebugDataSource.writeLog(ctx, "DEBUG", "Posizione - avvio ricerca " + provider);
			timer1 = new Timer();
			timer1.schedule(new TimerTask() {
				@Override
				public void run() {
					stopListening();
				}
			}, 50000);
		} catch (Exception e) {
			Log.e("LocationProvider", "Posizione non recuperata: " + e.getMessage());
			DebugDataSource.writeLog(ctx, "ERROR", "Posizione non recuperata: " + e.getMessage());
		}

		setLastUpdate(System.currentTimeMillis());
	}

	private void stopListening() {
		lm.removeUpdates(locationListener);
		if (timer1 != null) timer1.cancel();
	}

	/**
	 * Runs off the main thread, because Geocoder may use the network.
	 */
	private void saveLocation(final Location location) {
		new Thread(new Runnable() {
			public void run() {
				String address = "";
				try {
					List<Address> addresses = new Geocoder(ctx, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && addresses.size() > 0) {
						Address a = addresses.get(0);
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
							address += (i > 0 ? ", " : "") + a.getAddressLine(i);
					}
				} catch (Exception e) {
					Log.e("LocationProvider", "Indirizzo non recuperato: " + e.getMessage());
				}

				LocationDataSource lds = new LocationDataSource(ctx);
				lds.updateLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), address, System.currentTimeMillis());
				lds.getDbHelper().close();
				Log.d("LocationProvider", "Posizione salvata: " + address);
				DebugDataSource.writeLog(ctx, "DEBUG", "Posizione salvata");
				setLastUpdate(System.currentTimeMillis());
			}
		}).start();
	}

	/**
	 * True only if a timestamp exists and is under 2 minutes old.
	 */
	private boolean alreadyNotificated() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (!sp.contains("LOCATION_LAST_UPDATE"))
			return false;
		return System.currentTimeMillis() - sp.getLong("LOCATION_LAST_UPDATE", 0) < minUpdateIntervalMillisec;
	}

	private void setLastUpdate(long ticks) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("LOCATION_LAST_UPDATE", ticks);
		edit.commit();
	}
}
