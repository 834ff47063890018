/*
 * Exercises MainActivty, the screen for one alarm's battery threshold, message, on/off toggle,
 * contacts button and home button. Each action is checked against the datasources it writes. The
 * open helper builds the screen with an optional ALARM_ID extra; opened with none, the test then
 * finds its edits stored under alarm 1. After a click the test reads through fresh datasource
 * objects that share one DatabaseHelper and closes that helper when done.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivtyTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	private MainActivty open(Integer alarmId) {
		Intent i = new Intent(ctx, MainActivty.class);
		// Null leaves the extra off, so the activity's own default alarm applies.
		if (alarmId != null) i.putExtra("ALARM_ID", alarmId);
		return Robolectric.buildActivity(MainActivty.class, i).setup().get();
	}

	@Test
	public void showsAndSavesThresholdAndMessage() {
		MainActivty a = open(null);
		SeekBar seek = (SeekBar) a.findViewById(R.id.seekThreshold);
		EditText txt = (EditText) a.findViewById(R.id.txtMessage);
		// The seeded threshold is 50, and the label beside the bar shows it.
		assertEquals(50, seek.getProgress());
		assertTrue(((TextView) a.findViewById(R.id.lblThreshold)).getText().toString().contains("50"));
		assertEquals(ctx.getString(R.string.main_default_message), txt.getText().toString());

		// l'utente sposta la soglia di un passo (tasto destro: +1)
		seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		txt.setText("Batteria quasi scarica");
		a.findViewById(R.id.btnSaveMessage).performClick();

		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(ctx);
		// 50 plus the one step from the right key gives 51.
		assertEquals(51, prefDs.getPreferenceByID(1).getBatteryLevel());
		// Passing the preference source's helper lets both reads share one connection, closed once
		// below.
		AlarmMessage m = new AlarmMessageDataSource(prefDs.getDbHelper()).getMessageByAlarmID(1);
		prefDs.getDbHelper().close();
		assertEquals("Batteria quasi scarica", m.getSmsText());
		// The single text field sets the text of all four channels; the email subject is filled
		// with the app name instead.
		assertEquals("Batteria quasi scarica", m.getEmailText());
		assertEquals("Batteria quasi scarica", m.getFacebookText());
		assertEquals("Batteria quasi scarica", m.getTwitterText());
		assertEquals(ctx.getString(R.string.app_name), m.getEmailSubject());
	}

	@Test
	public void aDefaultMessageWithAnApostropheIsStoredAtFirstStart() {
		Resources base = ctx.getResources();
		// This Resources subclass returns an apostrophe string for the default message only. A
		// DatabaseHelper built on it seeds alarm 1's message with that text, and reading it back
		// proves the apostrophe survived the insert.
		final Resources translated = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.main_default_message ? "I'm almost flat" : super.getString(id);
			}
		};
		// The context wrapper hands the helper the altered resources while delegating everything
		// else to the application.
		DatabaseHelper db = new DatabaseHelper(new ContextWrapper(ctx) {
			@Override
			public Resources getResources() {
				return translated;
			}
		});
		assertEquals("I'm almost flat", new AlarmMessageDataSource(db).getMessageByAlarmID(1).getSmsText());
		db.close();
	}

	@Test
	public void toggleNeedsAContact() {
		MainActivty a = open(1);
		ToggleButton toggle = (ToggleButton) a.findViewById(R.id.toggleOnOff);
		assertFalse(toggle.isChecked());

		// With no contacts for alarm 1 the click is undone: the button stays off, a toast explains
		// why, and active stays 0.
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertEquals(ctx.getString(R.string.main_toast_alarm_off_no_contacts), ShadowToast.getTextOfLatestToast());
		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(ctx);
		assertEquals(0, prefDs.getPreferenceByID(1).getActive());

		// One sms contact for alarm 1 is enough for the same click to be accepted.
		new AlarmContactDataSource(prefDs.getDbHelper()).createContact(1, "sms", "Mario", "+393331234567");
		toggle.performClick();
		assertTrue(toggle.isChecked());
		assertEquals(ctx.getString(R.string.main_toast_alarm_on), ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefDs.getPreferenceByID(1).getActive());
		prefDs.getDbHelper().close();
	}

	@Test
	public void contactsButtonOpensContactSetup() {
		AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(ctx);
		// createDefaultPreference returns the new row id as a long, cast here to the int the
		// intent extra uses.
		int id = (int) prefDs.createDefaultPreference("Casa");
		// The new alarm gets its message row before the screen opens it.
		new AlarmMessageDataSource(prefDs.getDbHelper()).createDefaulMessage(id);
		prefDs.getDbHelper().close();

		MainActivty a = open(id);
		a.findViewById(R.id.btnContacts).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactSetupTabHostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getIntExtra("ALARM_ID", 0));
		// The contacts screen is told to start on the sms tab.
		assertEquals("sms", next.getStringExtra("FirstTab"));
	}

	@Test
	public void homeLeadsToTheProfilesOnlyWhenBought() {
		// Without the profiles product the home button is not even clickable.
		assertFalse(open(1).findViewById(R.id.btnHome).isClickable());

		VendingDataSource vds = new VendingDataSource(ctx);
		// After buying, a reopened screen makes home clickable and leads to the profiles list.
		vds.insertOrUpdateSKU("profiles", true, System.currentTimeMillis());
		vds.getDbHelper().close();
		MainActivty a = open(1);
		View home = a.findViewById(R.id.btnHome);
		assertTrue(home.isClickable());
		home.performClick();
		assertEquals(MainProfilesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
