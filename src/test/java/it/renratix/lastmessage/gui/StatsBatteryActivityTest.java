/*
 * Checks the four rows of StatsBatteryActivity: charge level, estimated autonomy, last recharge
 * time and temperature. They come from a sticky battery broadcast and the last-unplug record in
 * default shared preferences. battery sends the sticky intent the screen reads when it starts.
 * rows builds a new activity on each call and joins each row's two labels, so a test can change
 * the battery state and read again. Setup clears the alarm manager held by AppAlarmManager's
 * singleton.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.model.AppAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsBatteryActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		AppAlarmManager.getInstance().setAlarmManager(null);
	}

	private void battery(int level, int temp, int plugged) {
		// A sticky broadcast lets the screen pick up the latest battery state as soon as it
		// registers.
		ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temp).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	/** The rows as shown: "key: value". */
	private String[] rows() {
		StatsBatteryActivity a = Robolectric.buildActivity(StatsBatteryActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lstBatteryValues);
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			View v = list.getAdapter().getView(i, null, list);
			rows[i] = ((TextView) v.findViewById(R.id.lblLine1)).getText() + ": " + ((TextView) v.findViewById(R.id.lblLine2)).getText();
		}
		return rows;
	}

	@Test
	public void showsLevelAutonomyLastRechargeAndTemperature() {
		// unplugged two hours ago at 90%, now 60%: 30% in 2 h leaves 4 h
		long unplugged = System.currentTimeMillis() - 2 * 3600 * 1000;
		// The last unplug time and the level at that moment are what the autonomy estimate works
		// from.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("CHARGE_LAST_TS", unplugged)
				.putInt("CHARGE_LAST_LEVEL", 90).commit();
		battery(60, 315, 0);

		String[] rows = rows();

		assertEquals(4, rows.length);
		assertEquals(ctx.getString(R.string.main_charge_level_caps) + ": 60%", rows[0]);
		// Going from 90% to 60% in 2 h is 15% an hour, so the remaining 60% lasts 4 h 0 min.
		assertEquals(ctx.getString(R.string.main_autonomy) + ": 4 hours, 0 minutes", rows[1]);
		// The expected text uses the same date pattern in the default locale.
		assertEquals(ctx.getString(R.string.main_last_recharge) + ": " + new SimpleDateFormat("dd MMMM HH:mm").format(new Date(unplugged)), rows[2]);
		// A temperature of 315 tenths is shown as 31.5°C.
		assertEquals(ctx.getString(R.string.main_temperature) + ": 31.5°C", rows[3]);
	}

	@Test
	public void chargingOrNoRecordedRecharge() {
		// While plugged into AC, both autonomy and last recharge show the charging text.
		battery(60, 300, BatteryManager.BATTERY_PLUGGED_AC);
		String[] rows = rows();
		assertEquals(ctx.getString(R.string.main_autonomy) + ": " + ctx.getString(R.string.main_charging), rows[1]);
		assertEquals(ctx.getString(R.string.main_last_recharge) + ": " + ctx.getString(R.string.main_charging), rows[2]);

		// Unplugged, with no recorded unplug time or level, both rows fall back to not available.
		battery(60, 300, 0);
		rows = rows();
		assertEquals(ctx.getString(R.string.main_autonomy) + ": " + ctx.getString(R.string.generic_not_available), rows[1]);
		assertEquals(ctx.getString(R.string.main_last_recharge) + ": " + ctx.getString(R.string.generic_not_available), rows[2]);
	}
}
