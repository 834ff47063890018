/*
 * Tests StatsTempDataSource. It stores battery temperatures given in tenths of a degree and
 * returns them as whole degrees, with one timestamp label per value. Each test uses a fresh
 * DatabaseHelper that is closed afterwards.
 */
package it.renratix.lastmessage.datasource;

import it.renratix.lastmessage.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatsTempDataSourceTest {

	private DatabaseHelper dbHelper;

	@Before
	public void setUp() {
		dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		dbHelper.close();
	}

	@Test
	public void temperaturesInWholeDegreesWithOneLabelEach() {
		StatsTempDataSource tempDs = new StatsTempDataSource(dbHelper);
		// BatteryManager's tenths of a degree.
		tempDs.insert(312);
		tempDs.insert(287);
		tempDs.insert(400);

		Number[] values = tempDs.getAllTemperaturesNumbers();
		// 312 gives 31 and 400 gives 40, but 287 gives 29, not 28. The conversion therefore rounds
		// to the nearest degree instead of truncating.
		assertEquals(Arrays.asList(31, 29, 40), Arrays.asList(values));
		assertEquals(values.length, tempDs.getAllTS().size());
	}

	@Test
	public void emptyTableGivesEmptySeries() {
		StatsTempDataSource tempDs = new StatsTempDataSource(dbHelper);
		assertEquals(0, tempDs.getAllTemperaturesNumbers().length);
		// An empty table gives zero-length results, not null.
		assertEquals(0, tempDs.getAllTS().size());
	}
}
