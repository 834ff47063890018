/*
 * Tests the service-side pieces. The boot receiver schedules a repeating wake-up alarm every five
 * minutes aimed at the alarm receiver. When the battery monitoring service is running, the alarm
 * receiver stops and starts it again. On start, the service registers the battery receiver, which
 * then records battery health from a broadcast. The AppAlarmManager singleton is reset before each
 * test.
 */
package it.renratix.lastmessage.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import it.renratix.lastmessage.model.AppAlarmManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The singleton outlives each test's application.
		AppAlarmManager.getInstance().setAlarmManager(null);
	}

	@Test
	public void bootSchedulesTheFiveMinuteAlarm() {
		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 5 × 60 × 1000 ms is five minutes, and RTC_WAKEUP fires even while the device sleeps.
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		// The saved intent inside the pending intent names the receiver that the alarm is
		// delivered to.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmRestartsTheRunningService() {
		// Reporting the monitoring service as running makes the receiver take its restart path.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BatteryMonitoringService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));

		// A stop and a start are both recorded for the same service.
		assertEquals(BatteryMonitoringService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(BatteryMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void serviceRegistersTheBatteryReceiverWhichGetsTheBroadcast() throws Exception {
		Robolectric.buildService(BatteryMonitoringService.class).create().startCommand(0, 1);

		BatteryChangedReceiver registered = null;
		// Finds the receiver registered for ACTION_BATTERY_CHANGED; if several match, the last one
		// found is kept.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED))
				registered = (BatteryChangedReceiver) w.getBroadcastReceiver();
		assertTrue(registered != null);

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
		// Idling the main looper delivers the broadcast to the registered receivers.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// -2 is not a BatteryManager health constant. The loop polls up to 50 times at 100 ms
		// until the receiver's thread has stored the health value.
		int health = -2;
		for (int i = 0; i < 50 && health == -2; i++) {
			Thread.sleep(100);
			health = PreferenceManager.getDefaultSharedPreferences(app).getInt("BATTERY_HEALTH", -2);
		}
		assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, health);
	}
}
