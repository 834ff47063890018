/*
 * Checks NotificationLogActivity, which lists sent-notification logs for one alarm, or for all
 * alarms when ALARM_ID is -1, and shows a label instead when there are none. Logs are written
 * straight to the database before the screen opens. Because the screen loads them on a background
 * thread, open polls until the list has an adapter or the empty label appears. Rows are then read
 * by asking the adapter for views directly.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.NotificationLogDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.NotificationLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationLogActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	private NotificationLogActivity open(int alarmId) throws Exception {
		Intent i = new Intent(ctx, NotificationLogActivity.class);
		i.putExtra("ALARM_ID", alarmId);
		NotificationLogActivity a = Robolectric.buildActivity(NotificationLogActivity.class, i).setup().get();
		// the log is read by an AsyncTask on a background thread
		ListView lst = (ListView) a.findViewById(R.id.lstNotification);
		// Polls up to 100 times, 50 ms apart (about 5 s), stopping as soon as the list has an
		// adapter or the label shows. Draining the main looper each round lets the task's result
		// reach the views.
		for (int n = 0; n < 100 && lst.getAdapter() == null && a.findViewById(R.id.lblNoNotifications).getVisibility() != View.VISIBLE; n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	private static NotificationLog log(int alarmId, long timestamp, String name) {
		// Every log is a successful sms notification; only the alarm, the time and the contact
		// name vary.
		NotificationLog l = new NotificationLog(alarmId, true, "sms", name);
		l.setTimestamp(timestamp);
		return l;
	}

	private static String contact(ListView lst, int row) {
		// A null convertView makes the adapter inflate a fresh row each time.
		return ((TextView) lst.getAdapter().getView(row, null, lst).findViewById(R.id.txtContact)).getText().toString();
	}

	@Test
	public void showsOneAlarmsLogsNewestFirstOrAll() throws Exception {
		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(ctx);
		// A second alarm lets the test check that its logs are filtered out.
		int other = (int) prefDs.createDefaultPreference("Casa");
		List<NotificationLog> logs = new ArrayList<NotificationLog>();
		logs.add(log(1, 1000, "Anna"));
		logs.add(log(1, 3000, "Bruno"));
		logs.add(log(other, 2000, "Carla"));
		new NotificationLogDataSource(prefDs.getDbHelper()).writeLogs(logs);
		prefDs.getDbHelper().close();

		ListView lst = (ListView) open(1).findViewById(R.id.lstNotification);
		// Only alarm 1's two logs appear, and timestamp 3000 comes before 1000, so the newest is
		// first.
		assertEquals(2, lst.getAdapter().getCount());
		assertEquals("Bruno", contact(lst, 0));
		assertEquals("Anna", contact(lst, 1));

		lst = (ListView) open(-1).findViewById(R.id.lstNotification);
		assertEquals(3, lst.getAdapter().getCount());
		// All three logs appear in the order 3000, 2000, 1000, so the other alarm's log at 2000
		// sits in the middle.
		assertEquals("Carla", contact(lst, 1));
	}

	@Test
	public void noLogsShowsTheLabel() throws Exception {
		NotificationLogActivity a = open(1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lblNoNotifications).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lstNotification).getVisibility());
	}

	@Test
	public void withProfilesARowShowsTheProfileName() throws Exception {
		VendingDataSource vds = new VendingDataSource(ctx);
		// With profiles bought, each row also shows the name of its profile.
		vds.insertOrUpdateSKU("profiles", true, System.currentTimeMillis());
		List<NotificationLog> logs = new ArrayList<NotificationLog>();
		logs.add(log(1, 1000, "Anna"));
		new NotificationLogDataSource(vds.getDbHelper()).writeLogs(logs);
		vds.getDbHelper().close();

		ListView lst = (ListView) open(-1).findViewById(R.id.lstNotification);
		TextView profile = (TextView) lst.getAdapter().getView(0, null, lst).findViewById(R.id.txtProfile);
		assertEquals(View.VISIBLE, profile.getVisibility());
		// Alarm 1's profile name is shown in square brackets.
		assertEquals("[Alarm]", profile.getText().toString());
	}
}
