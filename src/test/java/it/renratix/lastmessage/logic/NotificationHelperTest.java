/*
 * Checks that the sending-error notification is posted exactly once and that its content intent
 * opens the notification log with ALARM_ID set to -1.
 */
package it.renratix.lastmessage.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import it.renratix.lastmessage.gui.NotificationLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	@Test
	public void postsErrorNotificationOpeningTheLogOfEveryAlarm() {
		Context ctx = RuntimeEnvironment.getApplication();
		new NotificationHelper(ctx).CreateAndNotifySendingError();

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationLogActivity.class.getName(), intent.getComponent().getClassName());
		// The default here is 0, which differs from the expected -1, so the check passes only if
		// the extra is really set.
		assertEquals(-1, intent.getIntExtra("ALARM_ID", 0));
	}
}
