/*
 * Drives the battery broadcast receiver end to end. Each test writes alarms, messages and contacts
 * through the app's data sources, then delivers a battery-changed intent straight to onReceive. It
 * waits for the threads the receiver starts before checking the results. Those results are SMS
 * sent through the shadow SmsManager, mails and tweets received by the StandInServer,
 * notification-log rows, notifications and shared preferences. The server is set as the gmail and
 * twitter service URL before each test and stopped after it.
 */
package it.renratix.lastmessage.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.NotificationLogDataSource;
import it.renratix.lastmessage.datasource.StatsTempDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.AlarmPreference;
import it.renratix.lastmessage.model.NotificationLog;
import it.renratix.lastmessage.utils.CommonValues;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryChangedReceiverTest {

	/**
	 * Days are the numbers 1 to 7 joined by "|", and the window test matches them against
	 * Calendar.DAY_OF_WEEK.
	 */
	private static final String EVERY_DAY = "1|2|3|4|5|6|7";

	private StandInServer server;
	private Context ctx;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		ctx = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPrefsUtils.setServiceUrl(ctx, "gmail", server.getBaseUrl());
		SharedPrefsUtils.setServiceUrl(ctx, "twitter", server.getBaseUrl());
		// Robolectric's phone names no default SMS subscription: give SmsManager one (as SmsSenderTest)
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Delivers a battery broadcast as the service's registration does and waits for the receiver's thread. */
	private void receive(int level, int plugged, int temperature) throws Exception {
		// Takes a snapshot of the live threads before the call so that only threads started by the
		// receiver are joined afterwards.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		new BatteryChangedReceiver().onReceive(ctx, new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
		// Only new threads with the default "Thread-" name are joined, for up to five seconds
		// each. A thread that runs longer lets the assertions run before it finishes.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(5000);
	}

	private void receive(int level) throws Exception {
		// The battery is unplugged at 300, which is tenths of a degree, so 30.0 °C.
		receive(level, 0, 300);
	}

	/**
	 * Overwrites the alarm with the given id and always uses threshold 15. Start and stop are
	 * "HH:mm" strings. The update needs an existing row: alarm 1 is present from the start, and
	 * the last test creates alarm 2 first.
	 */
	private void setAlarm(int id, int active, int alwaysOn, String start, String stop, String days) {
		AlarmPreference pref = new AlarmPreference();
		pref.setId(id);
		pref.setName("Alarm " + id);
		pref.setActive(active);
		pref.setBatteryLevel(15);
		pref.setAlwaysOn(alwaysOn);
		pref.setStartTime(start);
		pref.setStopTime(stop);
		pref.setDays(days);
		AlarmPreferenceDataSource apds = new AlarmPreferenceDataSource(ctx);
		apds.updatePreferenceByID(pref);
		apds.getDbHelper().close();
	}

	/**
	 * For an e-mail contact with an empty name, the first test expects the log entry to carry the
	 * address.
	 */
	private void addContact(int alarmId, String type, String name, String value) {
		AlarmContactDataSource cds = new AlarmContactDataSource(ctx);
		cds.createContact(alarmId, type, name, value);
		cds.getDbHelper().close();
	}

	private List<NotificationLog> logs() {
		NotificationLogDataSource nds = new NotificationLogDataSource(ctx);
		// Passing -1 returns the logs of every alarm, which is how the last test finds alarm 2's
		// entry.
		List<NotificationLog> logs = nds.getAllLogs(-1);
		nds.getDbHelper().close();
		return logs;
	}

	private int notifications() {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	/** Authorizes the app at the stand-in as the Twitter account page does and stores the token. */
	private void storeTwitterToken() throws Exception {
		// Runs the OAuth flow with twitter4j against the server in three steps. It gets a request
		// token, then reads the oauth_verifier from the callback URL that the authorize page
		// redirects to, without following the redirect. Finally it trades the verifier for an
		// access token whose token and secret are committed where the receiver reads them.
		String base = server.getBaseUrl();
		Twitter tw = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey("key").setOAuthConsumerSecret("secret")
				.setOAuthRequestTokenURL(base + "oauth/request_token").setOAuthAuthorizationURL(base + "oauth/authorize")
				.setOAuthAccessTokenURL(base + "oauth/access_token").build()).getInstance();
		RequestToken request = tw.getOAuthRequestToken("lastmessage://twitter_callback");
		HttpURLConnection page = (HttpURLConnection) new URL(base + "oauth/authorize?oauth_token=" + request.getToken()).openConnection();
		page.setInstanceFollowRedirects(false);
		AccessToken access = tw.getOAuthAccessToken(request, Uri.parse(page.getHeaderField("Location")).getQueryParameter("oauth_verifier"));
		prefs.edit().putString(CommonValues.PREFS_TWITTER_TOKEN, access.getToken())
				.putString(CommonValues.PREFS_TWITTER_TOKENSECRET, access.getTokenSecret()).commit();
	}

	@Test
	public void lowBatterySendsTheMessageOnceAndReArmsAtTheThreshold() throws Exception {
		// Alarm 1 is active, always on and set for every day. This test passes at any hour, so the
		// 09:00–18:00 window does not apply when the alarm is always on.
		setAlarm(1, 1, 1, "09:00", "18:00", EVERY_DAY);
		AlarmMessageDataSource amds = new AlarmMessageDataSource(ctx);
		// The alarm's message row already exists, so it is read, edited and written back.
		AlarmMessage message = amds.getMessageByAlarmID(1);
		message.setSmsText("sms: battery low");
		message.setEmailSubject("Battery low");
		message.setEmailText("mail: battery low");
		message.setTwitterText("tweet: battery low");
		message.setTweet(true);
		amds.updateMessageByAlarmID(message);
		amds.getDbHelper().close();
		addContact(1, "sms", "Mario Rossi", "+39333111222");
		addContact(1, "email", "", "friend@example.com");
		// The e-mail needs a Google account that both exists in AccountManager and is chosen in
		// the settings.
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("owner@gmail.com", "com.google"));
		SharedPrefsUtils.setGoogleAccountName(ctx, "owner@gmail.com");
		storeTwitterToken();

		// Level 14 is below the threshold of 15, so the SMS, the e-mail and the tweet are all
		// sent.
		receive(14);

		assertEquals("+39333111222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("sms: battery low", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(1, server.getMails().size());
		assertEquals("friend@example.com", server.getMails().get(0).to);
		assertEquals("Battery low", server.getMails().get(0).subject);
		assertEquals(1, server.getTweets().size());
		assertEquals("tweet: battery low", server.getTweets().get(0));
		List<NotificationLog> logs = logs();
		// There is one log row for each item sent: the SMS contact, the e-mail contact and the
		// tweet. All three are successful and belong to alarm 1.
		assertEquals(3, logs.size());
		Set<String> names = new HashSet<String>();
		for (NotificationLog l : logs) {
			assertTrue(l.getName(), l.isResult());
			assertEquals(1, l.getAlarmID());
			names.add(l.getType() + ":" + l.getName());
		}
		assertTrue(names.toString(), names.contains("sms:Mario Rossi") && names.contains("email:friend@example.com")
				&& names.contains("twitter:Tweet"));
		// The per-alarm flag marks this drop as handled, and it stops the next low broadcast from
		// sending again.
		assertTrue(prefs.getBoolean("ALARM_1_NOTIFICATED", false));
		// No notification is posted when every send succeeds.
		assertEquals(0, notifications());

		// Still low: already notified, nothing more is sent
		receive(10);
		assertEquals(1, server.getTweets().size());
		assertEquals(3, logs().size());

		// Back at the threshold: re-armed, and the next drop sends again
		receive(15);
		// At 15, which is not below the threshold, the flag is cleared.
		assertFalse(prefs.getBoolean("ALARM_1_NOTIFICATED", true));
		receive(14);
		// The tweet count becomes 2, one tweet for each drop below the threshold.
		assertEquals(2, server.getTweets().size());
	}

	@Test
	public void failedSendPostsTheErrorNotificationAndKeepsTheAlarmNotified() throws Exception {
		setAlarm(1, 1, 1, "09:00", "18:00", EVERY_DAY);
		addContact(1, "sms", "Mario Rossi", "+39333111222");
		// No Google account chosen: the e-mail fails
		addContact(1, "email", "Anna", "anna@example.com");

		receive(14);

		// The SMS succeeds and the e-mail fails. That posts one error notification and logs one
		// failure among two rows.
		assertEquals(1, notifications());
		int failed = 0;
		for (NotificationLog l : logs())
			if (!l.isResult())
				failed++;
		assertEquals(1, failed);
		assertEquals(2, logs().size());
		// The flag stays set after a failure, so the next low broadcast does not retry the send.
		assertTrue(prefs.getBoolean("ALARM_1_NOTIFICATED", false));
	}

	@Test
	public void recordsChargeTemperatureAndHealth() throws Exception {
		// Plugged into AC at 90%, the stored charge level stays at its default of 0 while the
		// charge timestamp is set.
		receive(90, BatteryManager.BATTERY_PLUGGED_AC, 315);
		assertEquals(0, prefs.getInt("CHARGE_LAST_LEVEL", 0));
		long charging = prefs.getLong("CHARGE_LAST_TS", 0);
		assertTrue(charging > 0);

		// Unplugged: the level and time of the last recharge are kept
		receive(88, 0, 298);
		assertEquals(88, prefs.getInt("CHARGE_LAST_LEVEL", 0));
		assertTrue(prefs.getLong("CHARGE_LAST_TS", 0) >= charging);
		assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, prefs.getInt("BATTERY_HEALTH", 0));
		StatsTempDataSource temps = new StatsTempDataSource(ctx);
		// Temperatures arrive in tenths of a degree and are stored rounded: 315 gives 32 and 298
		// gives 30.
		assertArrayEquals(new Number[] { 32, 30 }, temps.getAllTemperaturesNumbers());
		temps.getDbHelper().close();
	}

	@Test
	public void triggersOnlyWhenActiveOnItsDaysAndInsideItsWindow() throws Exception {
		addContact(1, "sms", "Mario Rossi", "+39333111222");
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the same numbers the days list
		// uses.
		String today = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK));
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		long now = System.currentTimeMillis();
		String in1h = hhmm.format(new Date(now + 3600000)), in2h = hhmm.format(new Date(now + 7200000));

		setAlarm(1, 0, 1, "09:00", "18:00", EVERY_DAY);
		receive(14);
		// Today's number is replaced by 0, so the alarm runs on every day except today. Each
		// number appears only once in the list.
		setAlarm(1, 1, 1, "09:00", "18:00", EVERY_DAY.replace(today, "0"));
		receive(14);
		// A window that starts in an hour
		setAlarm(1, 1, 0, in1h, in2h, today);
		receive(14);
		// The inactive alarm, the alarm not set for today and the window that has not started yet
		// each send nothing.
		assertEquals(0, logs().size());

		// A window that holds now
		setAlarm(1, 1, 0, hhmm.format(new Date(now - 120000)), in1h, today);
		receive(14);
		assertEquals(1, logs().size());

		// A window across midnight that began yesterday and holds now, up to its stop time
		receive(15);
		// The receive(15) just before this clears the flag left by the last send. Here the start
		// is 20 minutes ahead and the stop 10 minutes ahead. A start later than the stop means the
		// window crosses midnight, and now lies before the stop time, so the window holds now.
		setAlarm(1, 1, 0, hhmm.format(new Date(now + 1200000)), hhmm.format(new Date(now + 600000)), today);
		receive(14);
		assertEquals(2, logs().size());
	}

	@Test
	public void withoutProfilesOnlyTheFirstAlarmIsChecked() throws Exception {
		AlarmPreferenceDataSource apds = new AlarmPreferenceDataSource(ctx);
		apds.createDefaultPreference("Second");
		apds.getDbHelper().close();
		AlarmMessageDataSource amds = new AlarmMessageDataSource(ctx);
		amds.createDefaulMessage(2);
		amds.getDbHelper().close();
		setAlarm(2, 1, 1, "09:00", "18:00", EVERY_DAY);
		addContact(2, "sms", "Mario Rossi", "+39333111222");

		receive(14);
		// Without the profiles purchase only the first alarm is checked, so alarm 2's contact gets
		// nothing.
		assertEquals(0, logs().size());

		VendingDataSource vds = new VendingDataSource(ctx);
		// Recording the profiles SKU as purchased makes alarm 2 checked as well, and its SMS is
		// logged.
		vds.insertOrUpdateSKU("profiles", true, System.currentTimeMillis());
		vds.getDbHelper().close();
		receive(14);
		assertEquals(1, logs().size());
		assertEquals(2, logs().get(0).getAlarmID());
	}
}
