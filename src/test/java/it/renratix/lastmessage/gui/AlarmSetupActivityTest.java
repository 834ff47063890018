/*
 * Robolectric tests drive AlarmSetupActivity through the rows of its setup list and the dialogs
 * those rows open, then read the stored AlarmPreference back from the database to check what was
 * saved. open starts the activity for an alarm id, clickRow clicks a row by position, and pref
 * reads a fresh copy of the preference after each action. The assertions fix the row positions: 0
 * toggles always-on, 1 and 2 set start and stop times, 3 sets the days, and with the profiles
 * purchase 4 renames the profile and 5 deletes it.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.NotificationLogDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmPreference;
import it.renratix.lastmessage.model.NotificationLog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetupActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * Passes the alarm id as the ALARM_ID extra, and setup() takes the activity through create,
	 * start and resume, so the list is filled before any row is clicked.
	 */
	private AlarmSetupActivity open(int alarmId) {
		Intent i = new Intent(ctx, AlarmSetupActivity.class);
		i.putExtra("ALARM_ID", alarmId);
		return Robolectric.buildActivity(AlarmSetupActivity.class, i).setup().get();
	}

	private void clickRow(AlarmSetupActivity a, int position) {
		ListView lst = (ListView) a.findViewById(R.id.lstSetup);
		shadowOf(lst).performItemClick(position);
		// Idling the main looper runs whatever the click posted, so a dialog opened by the row is
		// already showing when ShadowDialog.getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call opens a new data source and closes its helper afterwards, so every assertion sees
	 * what reached the database rather than what the activity holds in memory.
	 */
	private AlarmPreference pref(int id) {
		AlarmPreferenceDataSource ds = new AlarmPreferenceDataSource(ctx);
		AlarmPreference p = ds.getPreferenceByID(id);
		ds.getDbHelper().close();
		return p;
	}

	@Test
	public void alwaysOnAndTimesAreSaved() {
		AlarmSetupActivity a = open(1);
		// Alarm 1 starts with always-on at 1; a click on row 0 flips it to 0 and stores it at
		// once, without any save button.
		assertEquals(1, pref(1).getAlwaysOn());
		clickRow(a, 0);
		assertEquals(0, pref(1).getAlwaysOn());

		clickRow(a, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker tp = (TimePicker) d.findViewById(R.id.timePicker);
		tp.setCurrentHour(7);
		tp.setCurrentMinute(5);
		// The picker values are stored only when btnSave is clicked, zero-padded, so hour 7 and
		// minute 5 become 07:05.
		d.findViewById(R.id.btnSave).performClick();
		assertEquals("07:05", pref(1).getStartTime());

		clickRow(a, 2);
		d = ShadowDialog.getLatestDialog();
		tp = (TimePicker) d.findViewById(R.id.timePicker);
		tp.setCurrentHour(22);
		tp.setCurrentMinute(30);
		d.findViewById(R.id.btnSave).performClick();
		assertEquals("22:30", pref(1).getStopTime());
	}

	@Test
	public void daysDialogSavesCheckedDaysAndRefusesNone() {
		AlarmSetupActivity a = open(1);
		clickRow(a, 3);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView days = (ListView) d.findViewById(R.id.lstDays);
		shadowOf(Looper.getMainLooper()).idle();
		// After the idle the days list has laid out seven rows, one per weekday.
		assertEquals(7, days.getChildCount());
		// default 2|3|4|5|6: uncheck Tue, Thu, Fri, check Sun
		for (int row : new int[] { 1, 3, 4, 6 })
			days.getChildAt(row).findViewById(R.id.chkSelectedDay).performClick();
		// a layout pass draws the rows again: the ticks stay
		for (int row = 0; row < 7; row++)
			days.getAdapter().getView(row, days.getChildAt(row), days);
		d.findViewById(R.id.btnSave).performClick();
		// Starting from 2|3|4|5|6, the clicks drop 3, 5 and 6 and add 1, so 2 and 4 are kept and 1
		// follows them in the stored string.
		assertEquals("2|4|1", pref(1).getDays());

		clickRow(a, 3);
		d = ShadowDialog.getLatestDialog();
		days = (ListView) d.findViewById(R.id.lstDays);
		shadowOf(Looper.getMainLooper()).idle();
		// Rows 0, 2 and 6 are the three days still checked (2, 4 and 1), so these clicks leave no
		// day selected.
		for (int row : new int[] { 0, 2, 6 })
			days.getChildAt(row).findViewById(R.id.chkSelectedDay).performClick();
		d.findViewById(R.id.btnSave).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		// Saving with no day checked shows an alert with the select-one message, keeps the days
		// dialog open and leaves the stored days at 2|4|1.
		assertEquals(ctx.getString(R.string.alarm_setup_days_select_one), ((TextView) alert.findViewById(R.id.lblText)).getText().toString());
		assertTrue(d.isShowing());
		assertEquals("2|4|1", pref(1).getDays());
	}

	@Test
	public void withProfilesRenameAndDelete() {
		VendingDataSource vds = new VendingDataSource(ctx);
		// Recording the profiles SKU as purchased in the vending table is what adds the profile
		// rows to the list.
		vds.insertOrUpdateSKU("profiles", true, System.currentTimeMillis());
		vds.getDbHelper().close();

		AlarmSetupActivity a = open(1);
		// Alarm 1 shows five rows here, while the profile added below shows six, so the delete row
		// at position 5 appears only for that profile.
		assertEquals(5, ((ListView) a.findViewById(R.id.lstSetup)).getAdapter().getCount());
		clickRow(a, 4);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.txtValue)).setText("Lavoro");
		d.findViewById(R.id.btnSave).performClick();
		assertEquals("Lavoro", pref(1).getName());

		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(ctx);
		// The new profile gets a default message, one SMS contact and one notification log row, so
		// the delete can be checked against every table tied to that id.
		int id = (int) prefDs.createDefaultPreference("Casa");
		new AlarmMessageDataSource(prefDs.getDbHelper()).createDefaulMessage(id);
		new AlarmContactDataSource(prefDs.getDbHelper()).createContact(id, "sms", "Mario", "+393331234567");
		new NotificationLogDataSource(prefDs.getDbHelper()).writeLogs(Arrays.asList(new NotificationLog(id, true, "sms", "Mario")));
		prefDs.getDbHelper().close();

		a = open(id);
		ListView lst = (ListView) a.findViewById(R.id.lstSetup);
		assertEquals(6, lst.getAdapter().getCount());
		// the delete row lies below the fold: draw it as a scroll would
		lst.getAdapter().getView(5, null, lst).findViewById(R.id.btnDeleteProfile).performClick();
		// The delete button asks for confirmation, and the deletion runs only when btnSave in that
		// dialog is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();

		// After the deletion the activity opens MainProfilesActivity, and the preference, message,
		// contacts and logs for that id are all gone.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainProfilesActivity.class.getName(), next.getComponent().getClassName());
		prefDs = new AlarmPreferenceDataSource(ctx);
		assertNull(prefDs.getPreferenceByID(id));
		assertFalse(new AlarmMessageDataSource(prefDs.getDbHelper()).exists(id));
		assertEquals(0, new AlarmContactDataSource(prefDs.getDbHelper()).countContanctsByAlarmID(id));
		assertTrue(new NotificationLogDataSource(prefDs.getDbHelper()).getAllLogs(id).isEmpty());
		prefDs.getDbHelper().close();
	}
}
