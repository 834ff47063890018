/*
 * Keeps a stored list of nearby Wi-Fi networks up to date when the battery falls near an active
 * alarm profile's threshold. updateWifiIfNeeded decides whether to refresh, and must run first
 * because it sets ctx, which every other method reads. If Wi-Fi is already on, the latest scan
 * results are saved at once. Otherwise the code turns Wi-Fi on, starts a scan, and a timer task
 * collects the results 50 seconds later and turns Wi-Fi off again. Saving replaces the
 * WifiDataSource contents, and a WIFI_LAST_UPDATE timestamp in the default SharedPreferences
 * limits refreshes to one every two minutes.
 */
package it.renratix.lastmessage.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import it.renratix.lastmessage.datasource.DebugDataSource;
import it.renratix.lastmessage.datasource.WifiDataSource;
import it.renratix.lastmessage.model.AlarmPreference;
import it.renratix.lastmessage.model.WifiSpot;
import it.renratix.lastmessage.utils.CommonUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiProvider {

	/**
	 * Latest scan results, written by updateWifiSpotList or by the timer task and then handed to
	 * saveSsidList.
	 */
	List<ScanResult> availableSsid;
	
	/**
	 * Set only on the path that turns Wi-Fi on and scans. ScannedResult later unregisters it and
	 * cancels the timer.
	 */
	WifiReceiver receiverWifi;
	WifiManager wfm;
	Context ctx;
	Timer timer1;
	 
	final long minUpdateIntervalMillisec = 2 * 60 * 1000; // non aggiornare piu spesso di 2 minuti
	
	/**
	 * Returns true only when a refresh was started, not when it has finished. Example: with a
	 * profile level of 10, (20-10)/3 is integer division and gives 3, so a refresh happens below
	 * 13%. With a profile level of 30, -10/3 gives -3, which is clamped to 0, so the trigger is
	 * simply below 30%.
	 */
	public boolean updateWifiIfNeeded(Context context, AlarmPreference alarm, int actualBatteryLevel){
		boolean updated = true;
		ctx = context;
		
		// margine di sicurezza: un terzo della distanza della soglia del profilo dal 20%
		// sotto il 5% di batteria non viene fatta alcuna operazione
		int batterySafteyDelta = Math.round((20-alarm.getBatteryLevel())/3);		
		// Thresholds above 20% give a negative margin, and this clamps it to zero.
		if (batterySafteyDelta < 0) batterySafteyDelta = 0;
		
		if(actualBatteryLevel < alarm.getBatteryLevel()+batterySafteyDelta){
			
			//non fare update se gia fatto di recente
			if (alreadyNotificated() || actualBatteryLevel <= 5){
				Log.d("WifiProvider", "Wifi non deve essere aggiornato");
				DebugDataSource.writeLog(context, "DEBUG", "Wifi NON deve essere aggiornato");
				return false;
			}
			
			//checkFirst if alarm is active
			if(alarm.getActive()==1){
				if(CommonUtils.isTheRightDay(alarm.getDays())){
					Log.d("WifiProvider", "Wifi inizio aggiornamento (async)");
					DebugDataSource.writeLog(context, "DEBUG", "Wifi inizio aggiornamento (async)");
					// The call returns before any scan completes, because results for a Wi-Fi that
					// was off are collected later on the timer thread.
					updateWifiSpotList();
					Log.d("WifiProvider", "Wifi deve essere aggiornato");
					DebugDataSource.writeLog(context, "DEBUG", "Wifi deve essere aggiornato");
					return updated;
				}
			}
		}
		
		Log.d("WifiProvider", "Wifi non deve essere aggiornato");
		DebugDataSource.writeLog(context, "DEBUG", "Wifi NON deve essere aggiornato");
		return false;
	}
	
	private void updateWifiSpotList() {
	    // The WifiManager is looked up once and kept for later calls and for the timer task.
	    if (wfm == null) wfm = ((WifiManager)ctx.getSystemService(Context.WIFI_SERVICE));
	    boolean wifiAlreadyEnabled = wfm.isWifiEnabled();
	    
	    boolean wifiEnabled = wfm.isWifiEnabled();                                      
	    	    	    
	    //abilita la wifi
	    if (!wifiAlreadyEnabled) {
	    	wifiEnabled = wfm.setWifiEnabled(true);
	    }
	    if (wifiAlreadyEnabled)
	    {
	    	// Wi-Fi was already on, so the cached results are used without a new scan. The current
	    	// connection is passed so that its SSID is marked connected.
	    	availableSsid = wfm.getScanResults();
	    	saveSsidList(availableSsid, wfm.getConnectionInfo());
	    }	
	    else
	    {
	    	if (wifiEnabled) {
	    		// This receiver's onReceive does nothing. Results are read by the ScannedResult
	    		// task 50 seconds after the scan starts.
	    		receiverWifi = new WifiReceiver();
	    		ctx.registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	    		wfm.startScan();
	    		Log.d("WifiProvider", "Avvio scansione reti wifi");
	    		DebugDataSource.writeLog(ctx, "DEBUG", "Wifi - Avvio scansione reti wifi");
	    		timer1 = new Timer();
	    		timer1.schedule(new ScannedResult(), 50000);   	
	   		}
	    }
	    	    	
		// The timestamp is written when the scan starts, not when results arrive, so calls within
		// the next two minutes return early. It is also written when turning Wi-Fi on failed and
		// no scan was started.
		setLastUpdate(System.currentTimeMillis());
	}
	
	
	class WifiReceiver extends BroadcastReceiver{ 
		@Override
		public void onReceive(Context c, Intent intent){	 
		}
	}

	/**
	 * Runs once on the Timer's own thread and reuses the shared ctx, wfm and receiverWifi. It
	 * turns Wi-Fi back off because this path runs only when Wi-Fi was off before. It passes null
	 * for the connection, so no SSID is marked connected.
	 */
	class ScannedResult extends TimerTask{ 
		 	@Override 
		    public void run() {
						
				ctx.unregisterReceiver(receiverWifi);
				timer1.cancel();
				availableSsid = wfm.getScanResults();
				wfm.setWifiEnabled(false);
				saveSsidList(availableSsid, null);
			}
	}

	/**
	 * The table is emptied before the null/empty check, so a failed scan leaves it empty.
	 * Duplicate SSIDs keep only the first result seen: two access points with the same name give
	 * one row, with the first one's level.
	 */
	private void saveSsidList(List<ScanResult> results, WifiInfo currentConnection) {
		//EMPTY DATBASE
		WifiDataSource wfds = new WifiDataSource(ctx); 
		wfds.empty();
		wfds.getDbHelper().close();
		
		if (results==null || results.size()==0)
		{
			Log.w("WifiProvider", "Wifi non recuperata");
			DebugDataSource.writeLog(ctx, "DEBUG", "Wifi non recuperata");
			setLastUpdate(System.currentTimeMillis());
			return;
		}
		Log.d("WifiProvider", "Wifi recuperate");
		DebugDataSource.writeLog(ctx, "DEBUG", "Wifi recuperate");
		wfds = new WifiDataSource(ctx); 
		
		for (int i = 0; i < results.size(); ++i)
		{   
			WifiSpot wifi = wifiSpotFormScanResult(results.get(i));
			//save only networks not already stored
			if (!wfds.exists(wifi.getSsid())) {
				wfds.createWifiSpot(wifi);
			}		
		}
		
		if (currentConnection!=null) {
			wfds.setSSIDConnected(currentConnection.getSSID(), true);
		}
		wfds.getDbHelper().close();
		setLastUpdate(System.currentTimeMillis());
	}

	private WifiSpot wifiSpotFormScanResult(ScanResult result) {
		WifiSpot spot = new WifiSpot();
		spot.setSsid(result.SSID);	
		spot.setCapabilites(result.capabilities);
		spot.setConnected(false);
		spot.setTimestamp(System.currentTimeMillis());
		try{
			// Maps the dBm reading onto 11 buckets, 0 to 10. Any exception stores 0.
			spot.setLevel(WifiManager.calculateSignalLevel(result.level,11));
		}
		catch(Exception ex){
			spot.setLevel(0);
		}
		
		return spot;
	}
	
	/**
	 * Returns false when the key is missing. Otherwise it returns true if the stored time is less
	 * than 120000 ms ago; for example, an update 90 seconds ago gives true.
	 */
	private boolean alreadyNotificated(){
		boolean notified = false;
		
		SharedPreferences sp;
	    sp = PreferenceManager.getDefaultSharedPreferences(ctx);

	    if (!sp.contains("WIFI_LAST_UPDATE")) {
			Log.d("LastMessageService", "Wifi non aggiornato notificato. "); 
	    }else{
	    	long lastUpdate = sp.getLong("WIFI_LAST_UPDATE", 0);
	    	
	    	if (System.currentTimeMillis()-lastUpdate<minUpdateIntervalMillisec){
	    		notified = true;
	    	}
	    }
		
		return notified;
	}
		
	
	private void setLastUpdate(long ticks)
	{
		SharedPreferences sp;
	    sp = PreferenceManager.getDefaultSharedPreferences(ctx);

	    SharedPreferences.Editor edit = sp.edit();
	    edit.putLong("WIFI_LAST_UPDATE", ticks);
	    // commit writes synchronously, so the next alreadyNotificated call sees the new value.
	    edit.commit();
	}
}
