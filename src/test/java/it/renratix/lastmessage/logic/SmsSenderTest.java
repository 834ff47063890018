/*
 * Checks that the SMS sender sends a short text as one message. A 400-character text goes out as a
 * multipart message whose parts join back into the original.
 */
package it.renratix.lastmessage.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderTest {

	@Test
	public void sendsShortTextAsOneSmsAndLongTextAsMultipart() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Robolectric's phone has no SMS service to name the default subscription, which
		// divideMessage asks for: give the default SmsManager a subscription of its own
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		SmsSender sender = new SmsSender(ctx);

		assertTrue(sender.sendSms("+39333111222", "Battery low"));
		assertEquals("+39333111222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Battery low", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// 400 characters is more than one SMS holds under any encoding, so the text must be split
		// into several parts.
		String longText = new String(new char[400]).replace('\0', 'x');
		assertTrue(sender.sendSms("+39333111222", longText));
		// Joining the parts gives back the full text only if the split neither drops nor adds
		// characters.
		assertEquals(longText, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
	}
}
