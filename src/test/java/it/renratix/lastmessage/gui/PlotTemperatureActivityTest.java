/*
 * Checks that PlotTemperatureActivity reads the stored battery temperatures, converts them to
 * Celsius and plots them. It then renders the plot with native graphics to prove a coloured series
 * is drawn. The two static helpers, also used by PlotHealthActivityTest, lay the screen out at a
 * fixed size and draw the plot into a bitmap on the calling thread. Drawing fails on any logged
 * render error, and the second helper scans the bitmap for a saturated pixel.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.androidplot.Plot;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.datasource.StatsTempDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlotTemperatureActivityTest {

	@Test
	public void drawsTheStoredTemperaturesInCelsius() {
		// tenths of a degree, as the battery reports them
		StatsTempDataSource ds = new StatsTempDataSource(RuntimeEnvironment.getApplication());
		ds.insert(315);
		ds.insert(250);
		ds.insert(284);
		ds.getDbHelper().close();

		PlotTemperatureActivity a = Robolectric.buildActivity(PlotTemperatureActivity.class).setup().get();
		XYPlot plot = (XYPlot) a.findViewById(R.id.mySimpleXYPlot);

		assertEquals(1, plot.getSeriesSet().size());
		XYSeries series = plot.getSeriesSet().iterator().next();
		assertEquals(3, series.size());
		// 315, 250 and 284 come back as 32, 25 and 28. The stored values are rounded, not
		// truncated: 31.5 becomes 32 and 28.4 becomes 28.
		assertEquals(32, series.getY(0).intValue());
		assertEquals(25, series.getY(1).intValue());
		assertEquals(28, series.getY(2).intValue());
		// The range axis labels whole degrees followed by the degree sign and C.
		assertEquals("25\u00B0C", plot.getGraphWidget().getRangeValueFormat().format(25));

		Bitmap bitmap = draw(a, plot);
		assertTrue("no series drawn", hasColouredPixel(bitmap));
	}

	/** Lays the screen out, draws the plot on the main thread and fails if the plot logged a render error. */
	static Bitmap draw(android.app.Activity a, Plot plot) {
		View root = a.getWindow().getDecorView();
		// Exact 480 by 800 specs give the plot a real size; without measure and layout its width
		// and height would be 0, and createBitmap would reject them.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Rendering on the main thread makes draw paint into the given canvas at once.
		plot.setRenderMode(Plot.RenderMode.USE_MAIN_THREAD);
		Bitmap bitmap = Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888);
		plot.draw(new Canvas(bitmap));
		// Any log entry carrying the plot's render-error message fails the test and reports its
		// throwable, since a failed render could otherwise pass unnoticed.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertTrue(item.msg + ": " + item.throwable, !"Exception while rendering Plot.".equals(item.msg));
		}
		return bitmap;
	}

	/** The plot is white and grey except where a series (line or fill) is drawn. */
	static boolean hasColouredPixel(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int c = bitmap.getPixel(x, y);
				// The spread between the strongest and weakest channel measures saturation. Grey
				// and white have a spread near 0, while (200, 60, 60) has a spread of 140 and
				// counts as coloured.
				int max = Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c)));
				int min = Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
				if (max - min > 100) return true;
			}
		}
		// No pixel was far enough from grey, so no series line or fill was drawn.
		return false;
	}
}
