/*
 * Checks what LauncherActivity does on start. On a fresh database it registers the four in-app
 * products as unbought, schedules a repeating alarm aimed at AlarmReceiver and opens MainActivty
 * for alarm 1. With the profiles product bought it opens MainProfilesActivity instead. Setup
 * clears the alarm manager held by AppAlarmManager's singleton, so each test's launcher schedules
 * against the current application's system service.
 */
package it.renratix.lastmessage.gui;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AppAlarmManager;
import it.renratix.lastmessage.service.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// The singleton outlives each test's application.
		AppAlarmManager.getInstance().setAlarmManager(null);
	}

	@Test
	public void freshInstallSeedsProductsSchedulesAlarmAndOpensAlarmOne() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

		VendingDataSource vds = new VendingDataSource(ctx);
		for (String sku : new String[] { "geolocation", "wifi", "profiles", "advertising" }) {
			assertTrue(sku, vds.exists(sku));
			assertFalse(sku, vds.hasBought(sku));
		}
		// Each test opens and closes its own helper, so nothing stays open into the next check.
		vds.getDbHelper().close();

		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The repeat interval is five minutes: 5 * 60 * 1000 = 300000 ms.
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		// The saved intent inside the alarm's pending intent shows which component the alarm
		// fires.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivty.class.getName(), next.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check instead of matching.
		assertEquals(1, next.getIntExtra("ALARM_ID", -1));
	}

	@Test
	public void withProfilesBoughtOpensTheProfiles() {
		VendingDataSource vds = new VendingDataSource(ctx);
		// The purchase is written before the launcher is built, because the launcher reads it
		// during setup.
		vds.insertOrUpdateSKU("profiles", true, System.currentTimeMillis());
		vds.getDbHelper().close();

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainProfilesActivity.class.getName(), next.getComponent().getClassName());
	}
}
