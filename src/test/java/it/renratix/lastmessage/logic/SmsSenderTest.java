package it.renratix.lastmessage.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderTest {

	@Test
	public void sendsShortTextAsOneSmsAndLongTextAsMultipart() {
		SmsSender sender = new SmsSender(RuntimeEnvironment.getApplication());

		assertTrue(sender.sendSms("+39333111222", "Battery low"));
		assertEquals("+39333111222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Battery low", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		String longText = new String(new char[400]).replace('\0', 'x');
		assertTrue(sender.sendSms("+39333111222", longText));
		assertEquals(longText, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
	}
}
