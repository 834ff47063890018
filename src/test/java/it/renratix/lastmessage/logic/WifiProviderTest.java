/*
 * Tests when the Wi-Fi provider stores the visible networks and which of them it marks as
 * connected. Each test starts with Wi-Fi on, two scan results (HomeNet and Bar) and a connection
 * to HomeNet. The provider stores data only for an active alarm whose battery level lies near its
 * threshold. Once it has stored, it does not store again within two minutes.
 */
package it.renratix.lastmessage.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import it.renratix.lastmessage.datasource.WifiDataSource;
import it.renratix.lastmessage.model.AlarmPreference;
import it.renratix.lastmessage.model.WifiSpot;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiProviderTest {

	private Context ctx;
	private WifiManager wfm;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		wfm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		wfm.setWifiEnabled(true);
		shadowOf(wfm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412),
				ShadowScanResult.newInstance("Bar", "00:11:22:33:44:66", "[ESS]", -85, 2437)));
		// HomeNet appears both in the scan and as the connection, so only the first stored spot
		// should be flagged as connected.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(wfm).setConnectionInfo(info);
	}

	/** As the receiver passes it: the alarm's preference, threshold 15. */
	private AlarmPreference alarm(int active) {
		// Builds the alarm with the given active flag, always on and set for every day, so only
		// the level and the timing decide the result.
		AlarmPreference alarm = new AlarmPreference();
		alarm.setId(1);
		alarm.setActive(active);
		alarm.setBatteryLevel(15);
		alarm.setAlwaysOn(1);
		alarm.setDays("1|2|3|4|5|6|7");
		return alarm;
	}

	private List<WifiSpot> spots() {
		WifiDataSource wds = new WifiDataSource(ctx);
		List<WifiSpot> spots = wds.getAllWifiSpots();
		wds.getDbHelper().close();
		return spots;
	}

	@Test
	public void storesScanResultsAndConnectedNetworkAtMostEveryTwoMinutes() {
		// Level 14 is below 16 for threshold 15, so this first call stores the scan.
		assertTrue(new WifiProvider().updateWifiIfNeeded(ctx, alarm(1), 14));

		List<WifiSpot> spots = spots();
		assertEquals(2, spots.size());
		// Spots come back in scan order, with HomeNet first. The connected flag comes from
		// matching each spot against the SSID in the connection info.
		assertEquals("HomeNet", spots.get(0).getSsid());
		assertTrue(spots.get(0).isConnected());
		assertEquals("[WPA2-PSK]", spots.get(0).getCapabilites());
		assertEquals("Bar", spots.get(1).getSsid());
		assertFalse(spots.get(1).isConnected());

		// The scan is replaced so that a second store would show up. A count still at 2 proves the
		// new scan was not stored.
		shadowOf(wfm).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("Other", "00:11:22:33:44:77", "[ESS]", -60, 2412)));
		assertFalse(new WifiProvider().updateWifiIfNeeded(ctx, alarm(1), 13));
		assertEquals(2, spots().size());
	}

	@Test
	public void refreshesOnlyNearTheThresholdOfAnActiveAlarm() {
		// Threshold 15: the margin is (20-15)/3 = 1, so refreshes start below 16
		assertFalse(new WifiProvider().updateWifiIfNeeded(ctx, alarm(1), 16));
		// An inactive alarm is skipped even at level 14, which the first test shows the provider
		// accepts.
		assertFalse(new WifiProvider().updateWifiIfNeeded(ctx, alarm(0), 14));
		// Level 5 is far below the threshold and is turned down as well.
		assertFalse(new WifiProvider().updateWifiIfNeeded(ctx, alarm(1), 5));
		assertEquals(0, spots().size());

		// The three refused calls above did not start the two-minute wait, so this call at the
		// threshold itself stores.
		assertTrue(new WifiProvider().updateWifiIfNeeded(ctx, alarm(1), 15));
		assertEquals(2, spots().size());
	}
}
