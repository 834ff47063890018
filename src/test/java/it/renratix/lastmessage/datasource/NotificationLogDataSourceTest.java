/*
 * Tests NotificationLogDataSource over a DatabaseHelper built on the Robolectric application and
 * closed after each test. setUp writes five logs for alarms 1 and 2 in mixed time order, each with
 * a fixed timestamp, so the order checks pass only if reads sort by time. getAllLogs takes an
 * alarm id, or -1 for every alarm, and returns the newest first. deleteOldLogs(n) keeps the newest
 * n rows, and deleteLogs removes every row of one alarm.
 */
package it.renratix.lastmessage.datasource;

import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.model.NotificationLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationLogDataSourceTest {

	private DatabaseHelper dbHelper;
	private NotificationLogDataSource logDs;

	@Before
	public void setUp() {
		dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		logDs = new NotificationLogDataSource(dbHelper);
		// Alarm 1 at times 100, 300, 500; alarm 2 at 200, 400. Written out of order.
		List<NotificationLog> logs = new ArrayList<NotificationLog>();
		logs.add(log(1, 300, "Anna"));
		logs.add(log(2, 200, "Bruno"));
		logs.add(log(1, 100, "Carla"));
		logs.add(log(2, 400, "Dario"));
		logs.add(log(1, 500, "Elena"));
		logDs.writeLogs(logs);
	}

	@After
	public void tearDown() {
		dbHelper.close();
	}

	private static NotificationLog log(int alarmId, long timestamp, String name) {
		NotificationLog l = new NotificationLog(alarmId, true, "sms", name);
		// The constructor stamps System.currentTimeMillis(). Replacing it with small fixed values
		// makes the expected order known.
		l.setTimestamp(timestamp);
		return l;
	}

	private static List<Long> timestamps(List<NotificationLog> logs) {
		List<Long> result = new ArrayList<Long>();
		for (NotificationLog l : logs)
			result.add(l.getTimestamp());
		return result;
	}

	@Test
	public void getAllLogsForOneAlarmAndForAllNewestFirst() {
		List<NotificationLog> alarm1 = logDs.getAllLogs(1);
		assertEquals(List.of(500L, 300L, 100L), timestamps(alarm1));
		assertEquals(1, alarm1.get(0).getAlarmID());
		assertEquals("Elena", alarm1.get(0).getName());
		assertEquals("sms", alarm1.get(0).getType());
		assertTrue(alarm1.get(0).isResult());

		// With -1 the two alarms' rows come interleaved by time: 500 and 300 from alarm 1, 400
		// from alarm 2.
		assertEquals(List.of(500L, 400L, 300L, 200L, 100L), timestamps(logDs.getAllLogs(-1)));
	}

	@Test
	public void deleteOldLogsKeepsNewestN() {
		logDs.deleteOldLogs(3);
		assertEquals(List.of(500L, 400L, 300L), timestamps(logDs.getAllLogs(-1)));

		// Fewer rows than n: nothing goes.
		logDs.deleteOldLogs(10);
		// After the first call 3 rows remain, and n = 10 is more than that, so all 3 stay.
		assertEquals(3, logDs.getAllLogs(-1).size());
	}

	@Test
	public void deleteLogsRemovesOneAlarm() {
		logDs.deleteLogs(2);
		assertTrue(logDs.getAllLogs(2).isEmpty());
		// Only alarm 2's two rows go; alarm 1's three rows remain.
		assertEquals(3, logDs.getAllLogs(-1).size());
	}
}
