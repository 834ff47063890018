/*
 * Tests the location refresh for an active, always-on alarm with threshold 15 and the battery at
 * 14. A second call made right after the first is turned down. A fix simulated on the
 * LocationManager is written to the location database by the provider's own thread, and the test
 * polls the database until it appears.
 */
package it.renratix.lastmessage.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import it.renratix.lastmessage.datasource.LocationDataSource;
import it.renratix.lastmessage.model.AlarmPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

	/**
	 * The alarm is active, always on and set for every day, with a 15% threshold, so only the
	 * battery level and the refresh timing decide the result.
	 */
	private AlarmPreference activeAlarm() {
		AlarmPreference alarm = new AlarmPreference();
		alarm.setId(1);
		alarm.setActive(1);
		alarm.setBatteryLevel(15);
		alarm.setAlwaysOn(1);
		alarm.setDays("1|2|3|4|5|6|7");
		return alarm;
	}

	@Test
	public void refreshesAtMostOnceEveryTwoMinutes() {
		Context ctx = RuntimeEnvironment.getApplication();

		assertTrue(new LocationProvider().updateLocationIfNeeded(ctx, activeAlarm(), 14));
		// This is a new provider object and it is still turned down, so the two-minute limit is
		// kept in state shared across instances.
		assertFalse(new LocationProvider().updateLocationIfNeeded(ctx, activeAlarm(), 14));
	}

	@Test
	public void storesTheFixFromLocationManager() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// the database exists before the provider's thread writes to it, as on a phone
		new LocationDataSource(ctx).getDbHelper().close();
		new LocationProvider().updateLocationIfNeeded(ctx, activeAlarm(), 14);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.9);
		fix.setLongitude(12.5);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the listener the provider
		// registered.
		shadowOf(Looper.getMainLooper()).idle();

		Location stored = null;
		// The write happens on another thread, so the test polls up to 50 times at 100 ms, about
		// five seconds. It opens a fresh data source each time so it reads what has been
		// committed.
		for (int i = 0; i < 50 && stored == null; i++) {
			Thread.sleep(100);
			LocationDataSource lds = new LocationDataSource(ctx);
			stored = lds.getLocation();
			lds.getDbHelper().close();
		}
		assertNotNull(stored);
		assertEquals(41.9, stored.getLatitude(), 0.0001);
		assertEquals(12.5, stored.getLongitude(), 0.0001);
	}
}
