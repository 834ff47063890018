/*
 * Checks that the stats list has exactly one row per statistics screen and that clicking each row,
 * in list order, starts that row's activity.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import it.renratix.lastmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsMainActivityTest {

	@Test
	public void eachRowOpensItsScreen() {
		StatsMainActivity a = Robolectric.buildActivity(StatsMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lstStats);
		Class<?>[] screens = { StatsBatteryActivity.class, PlotTemperatureActivity.class, PlotHealthActivity.class };
		assertEquals(screens.length, list.getAdapter().getCount());

		for (int pos = 0; pos < screens.length; pos++) {
			// getView builds the row to click, and the index is passed as both position and id, so
			// the item listener gets the same value whichever one it reads.
			list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[pos].getName(), next.getComponent().getClassName());
		}
	}
}
