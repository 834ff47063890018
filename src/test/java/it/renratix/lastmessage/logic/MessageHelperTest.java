/*
 * Checks how the message helper builds each channel's text. Each text starts with the channel's
 * own message. The stored location (place name and short URL) or the stored Wi-Fi spots are
 * appended only where the message's per-channel flags ask for them. The tweet stays exactly as
 * written.
 */
package it.renratix.lastmessage.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import it.renratix.lastmessage.datasource.LocationDataSource;
import it.renratix.lastmessage.datasource.WifiDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.WifiSpot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageHelperTest {

	@Test
	public void addsLocationAndWifiOnlyWhereTheChannelAsks() {
		Context ctx = RuntimeEnvironment.getApplication();
		LocationDataSource lds = new LocationDataSource(ctx);
		lds.updateLocation(45.46, 9.19, 20, "Piazza del Duomo, Milano", System.currentTimeMillis());
		lds.updateUrl("http://bit.ly/duomo");
		lds.getDbHelper().close();
		WifiDataSource wds = new WifiDataSource(ctx);
		WifiSpot spot = new WifiSpot();
		spot.setSsid("HomeNet");
		spot.setCapabilites("[WPA2]");
		wds.createWifiSpot(spot);
		wds.getDbHelper().close();

		AlarmMessage message = new AlarmMessage();
		message.setSmsText("sms text");
		message.setEmailText("email text");
		message.setTwitterText("tweet text");
		// Geolocation is on only for SMS and Wi-Fi only for e-mail, so the place and the network
		// should each show up in one channel.
		message.setSmsGeoloc(true);
		message.setEmailWifi(true);

		MessageHelper helper = new MessageHelper(ctx, message, 10);

		String sms = helper.getSmsMessage();
		assertTrue(sms.startsWith("sms text"));
		assertTrue(sms.contains("Piazza del Duomo, Milano") && sms.contains("http://bit.ly/duomo"));
		assertFalse(sms.contains("HomeNet"));

		String email = helper.getEmailMessage();
		assertTrue(email.startsWith("email text") && email.contains("HomeNet"));
		assertFalse(email.contains("Duomo"));

		// The tweet is compared whole, which proves nothing is appended to it.
		assertEquals("tweet text", helper.getTwitterMessage());
	}
}
