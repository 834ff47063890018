/*
 * Checks MainProfilesActivity, the list of alarm profiles with a master toggle, a toggle on each
 * row and a final add row. Behaviour is checked against the profiles purchase and the alarm
 * tables. Helpers seed the purchase, open the screen and drain the main looper so the list has
 * children, and read an alarm's active flag from a fresh datasource. They also send real touch
 * events through the window, so the gray box covering the screen can intercept them where
 * performClick would bypass it. Tests add rows or contacts before opening or clicking as each
 * needs.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainProfilesActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	private void buyProfiles() {
		VendingDataSource vds = new VendingDataSource(ctx);
		vds.insertOrUpdateSKU("profiles", true, System.currentTimeMillis());
		vds.getDbHelper().close();
	}

	private MainProfilesActivity open() {
		MainProfilesActivity a = Robolectric.buildActivity(MainProfilesActivity.class).setup().get();
		// Draining the main looper lays out the list, so getChildAt returns its rows.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** A finger tap at the middle of v, delivered to the window as a user's would be. */
	private void tap(MainProfilesActivity a, View v) {
		tapAt(a, v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A finger tap at (dx, dy) inside v. */
	private void tapAt(MainProfilesActivity a, View v, float dx, float dy) {
		// Converts the offset inside v to window coordinates; for v at (10, 200) and an offset of
		// (2, 2), the tap lands at (12, 202).
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		float x = xy[0] + dx, y = xy[1] + dy;
		View root = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// A down and then an up 50 ms later at the same point form a tap. Dispatching from the
		// decor view lets normal hit-testing pick the view that gets it, which may be the gray
		// box.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the looper a second lets the posted click and any toast or dialog it raises
		// run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private int active(int id) {
		// Reads the flag from the database, not from the screen's toggle state.
		AlarmPreferenceDataSource ds = new AlarmPreferenceDataSource(ctx);
		int r = ds.getPreferenceByID(id).getActive();
		ds.getDbHelper().close();
		return r;
	}

	@Test
	public void withoutProfilesTheGrayBoxCoversItAndNothingActs() {
		MainProfilesActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.grayBox).getVisibility());
		ToggleButton master = (ToggleButton) a.findViewById(R.id.toggleOnOff);
		// A real tap is used instead of performClick, so the gray box gets the chance to swallow
		// it.
		tap(a, master);
		assertFalse(master.isChecked());
		assertNull(ShadowToast.getLatestToast());
		// Row 0 is the seeded alarm; with the box in place, tapping it must start nothing.
		tap(a, ((ListView) a.findViewById(R.id.listProfiles)).getChildAt(0));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void addProfileCreatesItAndOpensIt() {
		buyProfiles();
		MainProfilesActivity a = open();
		assertEquals(View.GONE, a.findViewById(R.id.grayBox).getVisibility());
		ListView lst = (ListView) a.findViewById(R.id.listProfiles);
		// Child 1 is the add row, coming after the single seeded profile.
		lst.getChildAt(1).findViewById(R.id.btnAddProfile).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Saving with an empty name leaves the dialog open.
		d.findViewById(R.id.btnSave).performClick();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.txtValue)).setText("Casa");
		d.findViewById(R.id.btnSave).performClick();

		// Once named, the profile is created and opened straight away.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivty.class.getName(), next.getComponent().getClassName());
		int id = next.getIntExtra("ALARM_ID", 0);
		AlarmPreferenceDataSource ds = new AlarmPreferenceDataSource(ctx);
		assertEquals("Casa", ds.getPreferenceByID(id).getName());
		// The seeded alarm plus the new one makes 2.
		assertEquals(2, ds.countAlarmPreference());
		AlarmMessage m = new AlarmMessageDataSource(ds.getDbHelper()).getMessageByAlarmID(id);
		ds.getDbHelper().close();
		// The new profile gets the default message text.
		assertEquals(ctx.getString(R.string.main_default_message), m.getSmsText());
	}

	@Test
	public void tapAnywhereOnTheAddRowAddsAProfile() {
		buyProfiles();
		MainProfilesActivity a = open();
		// l'angolo della riga, fuori dal centro del bottone
		tapAt(a, ((ListView) a.findViewById(R.id.listProfiles)).getChildAt(1), 2, 2);
		// A tap on the row's corner opens the name dialog and starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the add row's view, recycled for a profile, shows its name and toggle again
		ListView lst = (ListView) a.findViewById(R.id.listProfiles);
		// Passes the add row's view as convertView for position 0, the seeded profile, so the
		// adapter must reuse it.
		View recycled = lst.getAdapter().getView(0, lst.getChildAt(1), lst);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.txtProfileName).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.toggleActive).getVisibility());
	}

	@Test
	public void rowToggleNeedsAContactOrATweet() {
		buyProfiles();
		AlarmPreferenceDataSource ds = new AlarmPreferenceDataSource(ctx);
		int id = (int) ds.createDefaultPreference("Casa");
		AlarmMessageDataSource ms = new AlarmMessageDataSource(ds.getDbHelper());
		ms.createDefaulMessage(id);
		AlarmMessage m = ms.getMessageByAlarmID(id);
		// A message set to tweet counts in place of a contact, so this profile can be switched on
		// without any contacts.
		m.setTweet(true);
		ms.updateMessageByAlarmID(m);
		ds.getDbHelper().close();

		MainProfilesActivity a = open();
		ListView lst = (ListView) a.findViewById(R.id.listProfiles);
		// rows by name: Alarm (1), Casa (id)
		ToggleButton t1 = (ToggleButton) lst.getChildAt(0).findViewById(R.id.toggleActive);
		// Alarm 1 has neither a contact nor a tweet, so its toggle is refused.
		t1.performClick();
		assertFalse(t1.isChecked());
		assertEquals(0, active(1));
		assertEquals(ctx.getString(R.string.main_toast_alarm_off_no_contacts), ShadowToast.getTextOfLatestToast());

		lst.getChildAt(1).findViewById(R.id.toggleActive).performClick();
		assertEquals(1, active(id));
		assertEquals(ctx.getString(R.string.main_toast_alarm_on), ShadowToast.getTextOfLatestToast());

		ds = new AlarmPreferenceDataSource(ctx);
		new AlarmContactDataSource(ds.getDbHelper()).createContact(1, "sms", "Mario", "+393331234567");
		ds.getDbHelper().close();
		// Clicking the same toggle again after adding a contact sets the flag to 1, so contacts
		// are checked at click time.
		t1.performClick();
		assertEquals(1, active(1));
	}

	@Test
	public void masterToggleTurnsAllOnOrOff() {
		buyProfiles();
		MainProfilesActivity a = open();
		ToggleButton master = (ToggleButton) a.findViewById(R.id.toggleOnOff);
		// Alarm 1 lacks contacts, so the master toggle refuses and stays off.
		master.performClick();
		assertEquals(ctx.getString(R.string.profile_toast_all_alarm_on_error), ShadowToast.getTextOfLatestToast());
		assertFalse(master.isChecked());

		AlarmPreferenceDataSource ds = new AlarmPreferenceDataSource(ctx);
		new AlarmContactDataSource(ds.getDbHelper()).createContact(1, "sms", "Mario", "+393331234567");
		ds.getDbHelper().close();
		master.performClick();
		assertEquals(ctx.getString(R.string.profile_toast_all_alarm_on), ShadowToast.getTextOfLatestToast());
		assertTrue(master.isChecked());
		assertEquals(1, active(1));

		// A third click turns every profile off again.
		master.performClick();
		assertEquals(ctx.getString(R.string.profile_toast_all_alarm_off), ShadowToast.getTextOfLatestToast());
		assertEquals(0, active(1));
	}

	@Test
	public void rowOpensItsProfile() {
		buyProfiles();
		MainProfilesActivity a = open();
		// performItemClick calls the list's item listener directly for row 0, alarm 1.
		shadowOf((ListView) a.findViewById(R.id.listProfiles)).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivty.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("ALARM_ID", 0));
	}
}
