/*
 * Drives AccountFacebookActivity and ContactsFacebookSetupActivity to check that the login flag
 * set on the account screen is the one the contacts screen reads. The two screens share state only
 * through what the account screen stores, which outlives any single activity instance. Every check
 * therefore builds a fresh activity instead of reusing one. The order of the steps matters: save,
 * check, then cancel, check, because each step depends on the stored flag left by the one before.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import it.renratix.lastmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screens of another version, reached by nothing: the Facebook account and the Facebook contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookScreensTest {

	private Context ctx = RuntimeEnvironment.getApplication();

	private AccountFacebookActivity account() {
		return Robolectric.buildActivity(AccountFacebookActivity.class).setup().get();
	}

	/**
	 * Checks the three views that follow the login flag. With authenticated true it expects the
	 * authenticated text, btnSave GONE and btnCancel VISIBLE; with false it expects the reverse.
	 */
	private void assertStatus(AccountFacebookActivity a, boolean authenticated) {
		assertEquals(ctx.getString(authenticated ? R.string.account_facebook_authenticated : R.string.account_facebook_not_authenticated),
				((TextView) a.findViewById(R.id.lblStatus)).getText().toString());
		assertEquals(authenticated ? View.GONE : View.VISIBLE, a.findViewById(R.id.btnSave).getVisibility());
		assertEquals(authenticated ? View.VISIBLE : View.GONE, a.findViewById(R.id.btnCancel).getVisibility());
	}

	@Test
	public void accountScreenLogsInAndOutAndKeepsTheCredentials() {
		AccountFacebookActivity a = account();
		assertStatus(a, false);

		a.findViewById(R.id.btnSave).performClick();
		assertStatus(a, true);
		// A second instance built from scratch proves the login was stored, not only held in the
		// first activity's views.
		assertStatus(account(), true);

		// Cancel acts as logout here, and a fresh screen must also show logged out.
		a.findViewById(R.id.btnCancel).performClick();
		assertStatus(a, false);
		assertStatus(account(), false);
	}

	/** Adding a friend needs a stored login: without it the screen asks to configure Facebook. */
	@Test
	public void contactsScreenFollowsTheStoredLogin() {
		// The same intent, for alarm 1, is reused for all three builds, so only the stored login
		// changes between them.
		Intent i = new Intent(ctx, ContactsFacebookSetupActivity.class).putExtra("ALARM_ID", 1);
		ContactsFacebookSetupActivity contacts = Robolectric.buildActivity(ContactsFacebookSetupActivity.class, i).setup().get();
		contacts.findViewById(R.id.btnAddRow).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(ctx.getString(R.string.account_facebook_configuration_required), ((TextView) alert.findViewById(R.id.lblText)).getText().toString());
		// While the login is missing, the alert is the only outcome and no chooser is started.
		assertNull(shadowOf(contacts).getNextStartedActivity());

		// Logs in through a separate account screen; the contacts screen is rebuilt next so it
		// rereads the stored flag.
		account().findViewById(R.id.btnSave).performClick();

		contacts = Robolectric.buildActivity(ContactsFacebookSetupActivity.class, i).setup().get();
		contacts.findViewById(R.id.btnAddRow).performClick();
		Intent chooser = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContactsChooserActivity.class.getName(), chooser.getComponent().getClassName());
		// With a login, the add button opens the contacts chooser with its search type set.
		assertEquals("facebook", chooser.getStringExtra("SEARCH_TYPE"));

		account().findViewById(R.id.btnCancel).performClick();

		contacts = Robolectric.buildActivity(ContactsFacebookSetupActivity.class, i).setup().get();
		contacts.findViewById(R.id.btnAddRow).performClick();
		assertNull(shadowOf(contacts).getNextStartedActivity());
		// After logout the click must raise a new alert, not merely leave the first one as the
		// latest dialog.
		assertTrue(ShadowDialog.getLatestDialog() != alert && ShadowDialog.getLatestDialog().isShowing());
	}
}
