/*
 * Tests VendingDataSource, which records which SKUs have been bought. A SKU with no row counts as
 * not bought. insertSKU can seed a row as not bought, and insertOrUpdateSKU marks a SKU bought
 * whether its row is new or already there. Each test opens a fresh DatabaseHelper and closes it
 * afterwards.
 */
package it.renratix.lastmessage.datasource;

import it.renratix.lastmessage.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VendingDataSourceTest {

	private DatabaseHelper dbHelper;
	private VendingDataSource vds;

	@Before
	public void setUp() {
		dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		vds = new VendingDataSource(dbHelper);
	}

	@After
	public void tearDown() {
		dbHelper.close();
	}

	@Test
	public void hasBoughtIsFalseWithoutRow() {
		assertFalse(vds.exists("profiles"));
		assertFalse(vds.hasBought("profiles"));
	}

	@Test
	public void insertOrUpdateSkuMakesItBought() {
		// New row.
		vds.insertOrUpdateSKU("wifi", true, 1L);
		assertTrue(vds.hasBought("wifi"));

		// Existing row seeded as not bought (as LauncherActivity does).
		vds.insertSKU("profiles", false, 1L);
		assertFalse(vds.hasBought("profiles"));
		vds.insertOrUpdateSKU("profiles", true, 2L);
		// The update turns the seeded false row into bought.
		assertTrue(vds.hasBought("profiles"));
		// A SKU that was never written, here geolocation, still reads as not bought.
		assertFalse(vds.hasBought("geolocation"));
	}
}
