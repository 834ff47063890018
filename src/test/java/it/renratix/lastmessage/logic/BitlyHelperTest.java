/*
 * Tests the maps-link shortener against a local StandInServer. Before each test the server's base
 * URL is stored as the bitly service URL, and the server is stopped after each test. The shortener
 * reads the stored location from the app's database and shortens a maps link built from its
 * coordinates.
 */
package it.renratix.lastmessage.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import it.renratix.lastmessage.datasource.LocationDataSource;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BitlyHelperTest {

	private StandInServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		ctx = RuntimeEnvironment.getApplication();
		SharedPrefsUtils.setServiceUrl(ctx, "bitly", server.getBaseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void shortensTheMapsUrlOfTheStoredLocation() {
		LocationDataSource lds = new LocationDataSource(ctx);
		lds.updateLocation(45.5, 9.25, 10, "Milano", System.currentTimeMillis());
		lds.getDbHelper().close();

		String shortUrl = BitlyHelper.shortenMapsUrl(ctx);

		assertTrue(shortUrl.startsWith(server.getBaseUrl()));
		// Only latitude and longitude appear in the expanded link. Accuracy, place name and time
		// are left out.
		assertEquals("http://maps.google.com/maps?q=45.5,9.25", server.expand(shortUrl));
	}

	@Test
	public void returnsEmptyWithoutLocation() {
		// This test stores no location, so the shortener returns an empty string instead of a
		// link.
		assertEquals("", BitlyHelper.shortenMapsUrl(ctx));
	}
}
