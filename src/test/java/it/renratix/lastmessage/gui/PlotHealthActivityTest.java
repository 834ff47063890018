/*
 * Checks that PlotHealthActivity turns a stored battery health of good into a plot series that
 * peaks at 100 with a percent label. It then draws the plot with native graphics to confirm that a
 * coloured series reaches the pixels. The drawing and pixel checks reuse
 * PlotTemperatureActivityTest's static helpers.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import it.renratix.lastmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlotHealthActivityTest {

	@Test
	public void drawsGoodHealthAsOneHundred() {
		// commit writes synchronously, so the value is in place before the activity reads it
		// during setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("BATTERY_HEALTH", BatteryManager.BATTERY_HEALTH_GOOD).commit();

		PlotHealthActivity a = Robolectric.buildActivity(PlotHealthActivity.class).setup().get();
		XYPlot plot = (XYPlot) a.findViewById(R.id.mySimpleXYPlot);

		assertEquals(1, plot.getSeriesSet().size());
		XYSeries series = plot.getSeriesSet().iterator().next();
		// There are four points; the first and third are 0 and the second is 100, the value drawn
		// for good health.
		assertEquals(4, series.size());
		assertEquals(0, series.getY(0).intValue());
		assertEquals(100, series.getY(1).intValue());
		assertEquals(0, series.getY(2).intValue());
		// The range axis formats 100 as a percentage.
		assertEquals("100%", plot.getGraphWidget().getRangeValueFormat().format(100));

		Bitmap bitmap = PlotTemperatureActivityTest.draw(a, plot);
		assertTrue("no series drawn", PlotTemperatureActivityTest.hasColouredPixel(bitmap));
	}
}
