/*
 * Handles each battery-change broadcast on a new worker thread. It records charge, temperature and
 * health data, then walks the saved alarms and sends an alarm's message when the level is below
 * its threshold inside its active days and hours. The channels are a public tweet, email, SMS or
 * Twitter direct message. A per-alarm "notified" flag in the default shared preferences stops an
 * alarm firing twice until the level climbs back to its threshold. The static
 * CommonValues.THREAD_SEMAPHORE timestamp makes broadcasts skip the alarm checks for up to two
 * minutes while a Wi-Fi or location refresh is pending.
 */
package it.renratix.lastmessage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.util.Log;

import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.DebugDataSource;
import it.renratix.lastmessage.datasource.LocationDataSource;
import it.renratix.lastmessage.datasource.NotificationLogDataSource;
import it.renratix.lastmessage.datasource.StatsTempDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.logic.BitlyHelper;
import it.renratix.lastmessage.logic.GMailSender;
import it.renratix.lastmessage.logic.LocationProvider;
import it.renratix.lastmessage.logic.MessageHelper;
import it.renratix.lastmessage.logic.NotificationHelper;
import it.renratix.lastmessage.logic.SmsSender;
import it.renratix.lastmessage.logic.TwitterConnector;
import it.renratix.lastmessage.logic.WifiProvider;
import it.renratix.lastmessage.model.AlarmContact;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.AlarmPreference;
import it.renratix.lastmessage.model.GMailSendResult;
import it.renratix.lastmessage.model.NotificationLog;
import it.renratix.lastmessage.utils.CommonUtils;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class BatteryChangedReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of checkAlarm and read by every private helper, so the helpers work only
	 * after that assignment; the single receiver registered by the service shares it across worker
	 * threads.
	 */
	private Context ctx;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final TwitterConnector twitter = new TwitterConnector(context);

		// All work runs off the broadcast thread because checkAlarm can sleep for 60 s, plus 30 s
		// per Twitter contact, and makes network sends; onReceive returns at once.
		Thread workerThread = new Thread(new Runnable() {
			public void run() {

				try {
					checkAlarm(context, intent, twitter);
				} catch (Exception e) {
					// Any exception ends this broadcast's handling after it is logged, so alarms
					// later in the loop are not checked until the next battery broadcast.
					Log.e("LastMessageService", e.getMessage());

				}
			}
		});
		workerThread.start();
	}

	private void checkAlarm(Context context, Intent intent,
			TwitterConnector twitter) {
		Log.d("LastMessageService", "-----------------");
		Log.d("LastMessageService", "Receiver attivato");
		DebugDataSource.writeLog(context, "DEBUG", "Receiver attivato");

		boolean globalSendResult = true;// Se una notifica è andata
										// male, diventa false per poi
										// fare la notifica

		ctx = context;

		// Recupero i dati sulla battera dall' intent
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		// When an extra is missing, plugged and health read as -1, and level and temperature read
		// as 0.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
				0);
		int healt = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

		// These three run on every broadcast, before the semaphore check, so the charge,
		// temperature and health records keep updating even while alarm checks are skipped.
		registerPluggedStatus(plugged, level);
		registerTemperature(temperature);
		registerHelath(healt);

		// Se il thread di controllo che esporta in posizione, wifi etc. e viene
		// fatto partire dopo un cambio della carica è ancora in esecuzione esco
		if (System.currentTimeMillis() - CommonValues.THREAD_SEMAPHORE <= 0
				|| System.currentTimeMillis() - CommonValues.THREAD_SEMAPHORE >= 120000) {

			// This branch is reached when the semaphore is -1 or was stamped 120000 ms or more
			// ago. For example, a stamp at T and a broadcast at T+30000 give 30000, so that
			// broadcast only logs in the else branch.
			DatabaseHelper dbHelp = new DatabaseHelper(ctx);

			// Carico tutti gli allarmi
			AlarmPreferenceDataSource apds = new AlarmPreferenceDataSource(
					dbHelp);
			List<AlarmPreference> alarmPrefs = apds.getAllPreferences();

			Log.d("Service", "Allarmi recuperati");
			DebugDataSource.writeLog(context, "DEBUG", "Allarmi recuperati");

			// Carico tutti i messaggi
			AlarmMessageDataSource amds = new AlarmMessageDataSource(dbHelp);
			Map<Long, AlarmMessage> messages = amds.getAllMessagesIndexed();

			Log.d("Service", "Messaggi recuperati");
			DebugDataSource.writeLog(context, "DEBUG", "Messaggi recuperati");

			VendingDataSource vds = new VendingDataSource(dbHelp);

			boolean hasBoughtWifi = vds.hasBought("wifi");
			boolean hasBoughtLocalization = vds.hasBought("geolocation");
			boolean hasBoughtProfiles = vds.hasBought("profiles");

			Log.d("Service", "Vending recuperati");
			DebugDataSource.writeLog(context, "DEBUG", "Vending recuperati");

			// Chiudo la connessione fino alla fine
			dbHelp.close();

			// One provider of each kind is shared by every alarm in the loop below.
			WifiProvider wifiProvider = new WifiProvider();
			LocationProvider locationProvider = new LocationProvider();

			for (AlarmPreference pref : alarmPrefs) {

				Log.d("Service", "Inizio ciclo allarmi");
				DebugDataSource.writeLog(context, "DEBUG",
						"Inizio ciclo allarmi");

				// Controllo se han necessità di aggiornare wifi e
				// localizzazione

				boolean wifiNeedUpdate = false;
				boolean locNeedUpdate = false;

				// Messages are keyed by the alarm's id, so each alarm's message has the same id. A
				// Wi-Fi update is tried only when that feature was bought and the message asks for
				// it.
				if (hasBoughtWifi && messages.get((long) pref.getId()).isWifi()) {

					wifiNeedUpdate = wifiProvider.updateWifiIfNeeded(context,
							pref, level);
					// Stamping the semaphore with the current time makes other broadcasts skip
					// alarm handling until it is reset to -1 or two minutes pass.
					if (wifiNeedUpdate)
						CommonValues.THREAD_SEMAPHORE = System
								.currentTimeMillis();

				}

				if (hasBoughtLocalization
						&& messages.get((long) pref.getId()).isGeoLoc()) {

					locNeedUpdate = locationProvider.updateLocationIfNeeded(
							context, pref, level);
					if (locNeedUpdate)
						CommonValues.THREAD_SEMAPHORE = System
								.currentTimeMillis();

				}

				// Per evitare conflitti metto un piccolo timeout nel caso ci
				// sia stato bisogno di aggiornare wifi e gps.
				if (wifiNeedUpdate || locNeedUpdate) {
					// Waits 60 s on this worker thread, then resets the semaphore to -1 so the
					// guard passes again; the catch resets it too, so an interrupted sleep does
					// not keep other broadcasts blocked for two minutes.
					try {
						Log.d("Service", "Thread sleeping per 60 sec.");
						DebugDataSource.writeLog(ctx, "DEBUG",
								"Thread sleeping per 60 sec.");
						Thread.sleep(60000);// 60 sec
						Log.d("Service", "Thread risvegliato");
						DebugDataSource.writeLog(ctx, "DEBUG",
								"Thread risvegliato");
						CommonValues.THREAD_SEMAPHORE = -1;
						Log.d("Service", "THREAD_SEMAPHORE disattivato");
						DebugDataSource.writeLog(ctx, "DEBUG",
								"THREAD_SEMAPHORE disattivato");
					} catch (InterruptedException e) {
						Log.e("Service",
								"Errore thread sleeping." + e.getMessage());
						DebugDataSource.writeLog(ctx, "ERROR",
								"Errore thread sleeping." + e.getMessage());
						CommonValues.THREAD_SEMAPHORE = -1;
					}
				}

				// Controllo se deve intervenire l'allarme
				// The alarm is marked as notified, before sending, in the same step as the check,
				// so a broadcast that arrives in another thread cannot trigger it again. The mark
				// is cleared below only if every channel failed.
				boolean trigger;
				synchronized (BatteryChangedReceiver.class) {
					trigger = isNeedToTriggerEvent(pref, level);
					if (trigger)
						setNotificationStatus(pref.getId(), true);
				}
				if (trigger) {

					// Each channel flag is OR-ed, so one success is enough to set it, while
					// globalSendResult is AND-ed, so one failure clears it. For example, if an
					// email succeeds and an SMS fails, the notified mark stays set, but the error
					// notification is still shown.
					boolean twResult = false;
					boolean gmailResult = false;
					boolean smsResult = false;

					List<NotificationLog> logs = new ArrayList<NotificationLog>();

					// A fresh helper is needed because the one used for loading was closed before
					// the loop, and this one is closed again before any message is sent.
					DatabaseHelper dbHelpAlarm = new DatabaseHelper(ctx);

					AlarmContactDataSource contDs = new AlarmContactDataSource(
							dbHelpAlarm);
					List<AlarmContact> contacts = contDs
							.getContactByAlarmID(pref.getId());

					LocationDataSource lds = new LocationDataSource(dbHelpAlarm);
					lds.updateUrl(BitlyHelper.shortenMapsUrl(ctx));

					dbHelpAlarm.close();

					// Creo il messaggio da inviare
					AlarmMessage message = messages.get((long) pref.getId());

					// Builds the channel-specific texts for this alarm's message, using the
					// current battery level.
					MessageHelper messHelp = new MessageHelper(ctx, message,
							level);

					// Scrivo su twitter
					if (message.isTweet()
							&& !messHelp.getTwitterMessage().trim().equals("")) {

						Log.d("LastMessageService",
								"Twitter - Inizio tweet pubblico");

						boolean result = twitter.updateStatus(messHelp
								.getTwitterMessage());
						logs.add(new NotificationLog(pref.getId(), result,
								"twitter", "Tweet"));
						twResult |= result;
						globalSendResult &= result;
					}

					// Invio gli altri messaggi
					for (AlarmContact theContact : contacts) {

						// Only "email", "sms" and "twitter" contact types are handled; a contact
						// of any other type is skipped, with no log entry and no effect on the
						// result flags.
						if (theContact.getType().equals("email")) {
							GMailSender gmSender = new GMailSender(context);

							GMailSendResult sendResult = gmSender.sendEmail(
									message.getEmailSubject(),
									messHelp.getEmailMessage(),
									theContact.getValue());

							// An email counts as sent only when the result code is OK.
							boolean result = (sendResult.getResultCode() == GMailSendResult.ResultCodeEnum.OK);

							logs.add(new NotificationLog(pref.getId(), result,
									"email", theContact
											.getNomralizedDisplayName()));
							gmailResult |= result;
							globalSendResult &= result;

						} else if (theContact.getType().equals("sms")) {
							SmsSender sms = new SmsSender(context);
							boolean result = sms.sendSms(theContact.getValue(),
									messHelp.getSmsMessage());
							logs.add(new NotificationLog(pref.getId(), result,
									"sms", theContact
											.getNomralizedDisplayName()));
							smsResult |= result;
							globalSendResult &= result;

						} else if (theContact.getType().equals("twitter")) {
							try {
								// Waits 30 s before each direct message, so three Twitter contacts
								// add at least 90 s. If the wait is interrupted, the trace is
								// printed and the message is still sent.
								Thread.sleep(30000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							boolean result = twitter.sendDirectMessage(
									theContact.getValue(),
									messHelp.getTwitterMessage());
							logs.add(new NotificationLog(pref.getId(), result,
									"twitter", theContact.getDisplayName()));
							twResult |= result;
							globalSendResult &= result;
						}
					}

					// If there is no tweet and no contacts, all three flags stay false, so the
					// mark is cleared and the alarm is checked again on the next broadcast below
					// its threshold.
					if (!smsResult && !gmailResult && !twResult) {
						Log.d("LastMessageService", "Errore tutte le notifiche");
						setNotificationStatus(pref.getId(), false);
					}

					// Aggiorno i log. Setto 10 come nùmero di log da mantenere
					// senza aggiornamenti.
					NotificationLogDataSource logDs = new NotificationLogDataSource(
							context);
					// Old entries are pruned before this alarm's entries are written, and nothing
					// is written when no channel was tried.
					logDs.deleteOldLogs(10);
					if (logs != null && logs.size() > 0)
						logDs.writeLogs(logs);
					logDs.getDbHelper().close();

				}

				// Se l'utente non ha acquistato i profili, dopo aver
				// controllato il primo allarme termino il ciclo.
				if (hasBoughtProfiles || alarmPrefs.size() <= 1) {
					// Vado avanti a controllare gli altri allarmi
				} else {
					// Without the profiles purchase, only the first alarm in the list is checked
					// when two or more exist; with a single alarm, the loop ends on its own.
					break;
				}
			}

			// Controllo se qualche notifica non è andata a buon fine e, in
			// caso, lo notifico all'utente con una notifica locale
			if (!globalSendResult) {
				// The error notification is raised at most once per broadcast, after all alarms,
				// if any single send failed.
				Log.d("LastMessageService", "Invio notifica locale di errore");
				NotificationHelper notifyHelp = new NotificationHelper(ctx);
				notifyHelp.CreateAndNotifySendingError();
			}
		} else {
			Log.d("Service", "Thread già in esecuzione");
			DebugDataSource.writeLog(context, "DEBUG",
					"Thread già in esecuzione");
		}
	}

	/**
	 * Returns true only if every condition holds: the level is below the threshold, the alarm is
	 * not yet notified, it is active, today is one of its days, and it is either always on or the
	 * current time is inside its window. A level at or above the threshold clears the notified
	 * mark instead. For example, with a threshold of 15, a level of 14 can fire, and a level of 15
	 * re-arms the alarm.
	 */
	private boolean isNeedToTriggerEvent(AlarmPreference alarm,
			int actualBatteryLevel) {
		boolean ret = false;

		Log.d("LastMessageService", "Livello batteria: " + actualBatteryLevel);
		Log.d("LastMessageService", "Limite allarme: " + alarm.getBatteryLevel());
		DebugDataSource.writeLog(ctx, "DEBUG", "Livello batteria: "
				+ actualBatteryLevel);
		DebugDataSource.writeLog(ctx, "DEBUG",
				"Limite allarme: " + alarm.getBatteryLevel());

		// Se il livello della batteria corrente é minore della soglia
		if (actualBatteryLevel < alarm.getBatteryLevel()) {

			// Se l'allarme non é ancora stato lanciato
			if (!alreadyNotificated(alarm.getId())) {
				// Se l'allarme é attivo
				if (alarm.getActive() == 1) {
					// Se é il giorno giusto della settimana
					if (CommonUtils.isTheRightDay(alarm.getDays())) {
						// Se é attivo h24
						if (alarm.getAlwaysOn() == 1) {
							ret = true;
						} else {

							Calendar calStart = CommonUtils
									.getCalendarFromTime(alarm.getStartTime());
							Calendar calStop = CommonUtils
									.getCalendarFromTime(alarm.getStopTime());
							Calendar calCurrent = Calendar.getInstance();

							// A stop time before the start time means the window crosses midnight,
							// so 22:00–06:00 becomes 22:00 yesterday to 06:00 today before the stop
							// time, and 22:00 today to 06:00 tomorrow after it.
							if (calStop.before(calStart)) {
								if (calCurrent.before(calStop))
									calStart.add(Calendar.DAY_OF_MONTH, -1);
								else
									calStop.add(Calendar.DAY_OF_MONTH, 1);
							}

							// Both bounds are strict, so a current time exactly equal to the start
							// or stop instant does not fire.
							if (calCurrent.after(calStart)
									&& calCurrent.before(calStop)) {
								Log.d("LastMessageService",
										"Orario attuale nell'intervallo di notifica.");
								ret = true;
							} else {
								Log.d("LastMessageService",
										"Orario attuale fuori dall'intervallo di notifica.");
							}
						}
					}
				}
			}
		} else {
			setNotificationStatus(alarm.getId(), false);
		}

		return ret;

	}

	/**
	 * Plugged values above zero mean a power source is attached, so the timestamp is refreshed on
	 * every broadcast while charging. When not charging, the timestamp and level are saved only
	 * when the status changes, which keeps the moment and level at which charging stopped. The
	 * stored previous status defaults to 0.
	 */
	private void registerPluggedStatus(int currentStatus, int actualLevel) {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		int prevStatus = sp.getInt("CHARGE_PREVIOUS_STATUS", 0);

		SharedPreferences.Editor edit = sp.edit();

		if (currentStatus > 0) {
			edit.putLong("CHARGE_LAST_TS", Calendar.getInstance()
					.getTimeInMillis());
		} else {
			if (prevStatus != currentStatus) {
				edit.putLong("CHARGE_LAST_TS", Calendar.getInstance()
						.getTimeInMillis());
				edit.putInt("CHARGE_LAST_LEVEL", actualLevel);
			}

		}

		edit.putInt("CHARGE_PREVIOUS_STATUS", currentStatus);
		edit.commit();
	}

	/**
	 * Overwrites the stored health value on every broadcast; -1 is stored when the extra is
	 * missing.
	 */
	private void registerHelath(int healt) {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("BATTERY_HEALTH", healt);
		edit.commit();
	}

	/**
	 * Adds one temperature row per broadcast, in the tenths of a degree Celsius that
	 * BatteryManager reports, and closes the data source's helper right away.
	 */
	private void registerTemperature(int temperature) {

		StatsTempDataSource tempDs = new StatsTempDataSource(ctx);
		tempDs.insert(temperature);
		tempDs.getDbHelper().close();

	}

	/**
	 * A missing key means the alarm has never been marked, so it returns false; otherwise it
	 * returns the stored flag, and the default of true is used only if the key vanishes between
	 * the two reads.
	 */
	private boolean alreadyNotificated(int alarmID) {
		boolean ret = false;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		if (!sp.contains("ALARM_" + alarmID + "_NOTIFICATED")) {
			Log.d("LastMessageService",
					"L'allarme non \ufffd stato ancora notificato. "
							+ String.valueOf(alarmID));
			DebugDataSource.writeLog(ctx, "DEBUG",
					"L'allarme non \ufffd stato ancora notificato. AlarmID:"
							+ String.valueOf(alarmID));
			ret = false;
		} else {
			ret = sp.getBoolean("ALARM_" + alarmID + "_NOTIFICATED", true);
			Log.d("LastMessageService", "L'allarme \ufffd stato gi\ufffd notificato ? "
					+ (ret ? "Si" : "No"));
			DebugDataSource.writeLog(ctx, "DEBUG",
					"L'allarme \ufffd stato gi\ufffd notificato ? " + (ret ? "Si" : "No"));
		}

		return ret;
	}

	/**
	 * Uses commit, which writes synchronously, so inside the synchronized block the mark is saved
	 * before another thread can check the same alarm.
	 */
	private void setNotificationStatus(int alarmID, boolean newStatus) {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		SharedPreferences.Editor edit = sp.edit();

		edit.putBoolean(
				"ALARM_" + alarmID + "_NOTIFICATED",
				newStatus);

		edit.commit();
		DebugDataSource.writeLog(ctx, "DEBUG", "Nuovo stato allarme "
				+ alarmID + ". Notificato ?" + (newStatus ? "Si" : "No"));
	}

}
