/*
 * Shows a status-bar notification saying some messages were not sent. It always uses the same ID,
 * so a new call replaces the earlier notification instead of adding another. From API 26 it first
 * registers a channel. Tapping opens NotificationLogActivity and dismisses the notification.
 */
package it.renratix.lastmessage.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.gui.NotificationLogActivity;

/**
 * Notifica locale nella barra di stato quando qualche messaggio non e' stato inviato. Tapping it
 * opens NotificationLogActivity for every alarm (ALARM_ID -1).
 */
public class NotificationHelper {

	/**
	 * A fixed ID, so repeated failures show a single notification.
	 */
	private static final int SENDING_ERROR_ID = 1;
	/**
	 * Creating a channel with an existing ID leaves that channel as it is, so calling this on
	 * every notification does no harm.
	 */
	private static final String CHANNEL_ID = "lastmessage_errors";

	private Context ctx;

	public NotificationHelper(Context context) {
		this.ctx = context;
	}

	public void CreateAndNotifySendingError() {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(ctx, NotificationLogActivity.class);
		// -1 asks the log activity for the entries of every alarm.
		intent.putExtra("ALARM_ID", -1);
		PendingIntent pending = PendingIntent.getActivity(ctx, 0, intent, 0);

		Notification.Builder builder;
		// Dalle API 26 serve un canale
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, ctx.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(ctx);
		}
		builder.setSmallIcon(R.drawable.ic_stat_notify)
				.setContentTitle(ctx.getString(R.string.notification_sending_error_title))
				.setContentText(ctx.getString(R.string.notification_sending_error_text))
				.setContentIntent(pending)
				.setAutoCancel(true);

		// A later call with the same ID updates this notification in place.
		nm.notify(SENDING_ERROR_ID, builder.getNotification());
		Log.d("LastMessageService", "Notifica di errore invio mostrata");
	}
}
