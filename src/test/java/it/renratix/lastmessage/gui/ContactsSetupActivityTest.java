/*
 * Robolectric tests run the SMS, e-mail and Twitter contact tabs in one loop each, pairing each
 * tab class in TABS with its channel name in TYPES by index. They check that add row starts the
 * chooser with the right extras, that a chooser result becomes a table row and a stored contact
 * and that deleting the row removes both, and that the wifi and geolocation buy images give way to
 * toggles once purchased. configureAccounts sets up the Google and Twitter accounts the e-mail and
 * Twitter tabs need; the last test shows what those tabs do without them.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmContact;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.utils.CommonValues;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SMS, e-mail and Twitter tabs, each opened with the intent the tab host gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSetupActivityTest {

	/**
	 * Index t gives a tab's class and the channel name its chooser intent and stored contacts use;
	 * the wifi check also relies on this order matching the flags read from the message.
	 */
	private static final String[] TYPES = { "sms", "email", "twitter" };
	private static final Class<?>[] TABS = { ContactsSmsSetupActivity.class, ContactsEmailSetupActivity.class,
			ContactsTwitterSetupActivity.class };

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	private Activity open(Class<?> tab) {
		Intent i = new Intent(ctx, tab).putExtra("ALARM_ID", 1);
		return Robolectric.buildActivity(tab.asSubclass(Activity.class), i).setup().get();
	}

	/**
	 * Writes both accounts the e-mail and Twitter tabs ask for: a Google account name and a
	 * Twitter token with its secret.
	 */
	private void configureAccounts() {
		SharedPrefsUtils.setGoogleAccountName(ctx, "me@gmail.com");
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(CommonValues.PREFS_TWITTER_TOKEN, "t")
				.putString(CommonValues.PREFS_TWITTER_TOKENSECRET, "s").commit();
	}

	@Test
	public void contactFromTheChooserBecomesARowAndDeleteRemovesBoth() {
		configureAccounts();
		AlarmContactDataSource cds = new AlarmContactDataSource(ctx);
		for (int t = 0; t < TABS.length; t++) {
			Activity tab = open(TABS[t]);
			tab.findViewById(R.id.btnAddRow).performClick();
			Intent chooser = shadowOf(tab).getNextStartedActivity();
			assertEquals(ContactsChooserActivity.class.getName(), chooser.getComponent().getClassName());
			assertEquals(TYPES[t], chooser.getStringExtra("SEARCH_TYPE"));
			assertEquals(1, chooser.getIntExtra("ALARM_ID", 0));

			// The chooser result is delivered straight to the tab, and the value v0, v1 or v2
			// tells each tab's stored contact apart.
			shadowOf(tab).receiveResult(chooser, Activity.RESULT_OK,
					new Intent().putExtra("RESULT_NAME", "Mario Rossi").putExtra("RESULT_VALUE", "v" + t));
			TableLayout rows = (TableLayout) tab.findViewById(R.id.tblDynamicRows);
			TableRow row = (TableRow) rows.getChildAt(0);
			// The row's second child shows the name and the third is its delete control.
			assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
			assertTrue(((TextView) row.getChildAt(1)).getText().toString().startsWith("Mario Rossi"));
			List<AlarmContact> stored = cds.getContactByAlarmIDAndType(1, TYPES[t]);
			assertEquals(1, stored.size());
			assertEquals("Mario Rossi", stored.get(0).getDisplayName());
			assertEquals("v" + t, stored.get(0).getValue());

			// Deleting the row removes it from the table and the stored contact for that channel.
			row.getChildAt(2).performClick();
			assertEquals(0, rows.getChildCount());
			assertEquals(0, cds.getContactByAlarmIDAndType(1, TYPES[t]).size());
		}
		cds.getDbHelper().close();
	}

	@Test
	public void buyButtonsWithoutThePurchaseTogglesSaveTheChannelFlagsWithIt() {
		for (Class<?> c : TABS) {
			Activity tab = open(c);
			// Without the purchases both toggles are hidden, and each buy image opens
			// ProductsActivity instead.
			assertEquals(View.GONE, tab.findViewById(R.id.toggleGeoLoc).getVisibility());
			assertEquals(View.GONE, tab.findViewById(R.id.toggleWifi).getVisibility());
			tab.findViewById(R.id.imgBuyGeoLoc).performClick();
			assertEquals(ProductsActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
			tab.findViewById(R.id.imgBuyWifi).performClick();
			assertEquals(ProductsActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		}

		VendingDataSource vds = new VendingDataSource(ctx);
		// Recording both SKUs as bought hides the buy images and shows the toggles.
		vds.insertOrUpdateSKU("geolocation", true, System.currentTimeMillis());
		vds.insertOrUpdateSKU("wifi", true, System.currentTimeMillis());
		vds.getDbHelper().close();
		configureAccounts();
		AlarmMessageDataSource mds = new AlarmMessageDataSource(ctx);
		for (int t = 0; t < TABS.length; t++) {
			Activity tab = open(TABS[t]);
			assertEquals(View.GONE, tab.findViewById(R.id.imgBuyWifi).getVisibility());
			assertEquals(View.VISIBLE, tab.findViewById(R.id.toggleWifi).getVisibility());
			// the wifi toggle on tab t: that channel's wifi flag only
			tab.findViewById(R.id.toggleWifi).performClick();
			AlarmMessage m = mds.getMessageByAlarmID(1);
			boolean[] wifi = { m.isSmsWifi(), m.isEmailWifi(), m.isTwitterWifi() };
			boolean[] geo = { m.isSmsGeoloc(), m.isEmailGeoloc(), m.isTwitterGeoloc() };
			for (int k = 0; k < TABS.length; k++) {
				// All tabs write the same message row for alarm 1, so after tab t's toggle the
				// wifi flags of tabs 0 to t are on; at t = 1 sms and email are true and twitter
				// false, while every geolocation flag stays false.
				assertEquals(TYPES[k], k <= t, wifi[k]);
				assertFalse(TYPES[k], geo[k]);
			}
		}
		mds.getDbHelper().close();
	}

	@Test
	public void emailAndTwitterTabsAskForTheirAccountFirst() {
		Activity email = open(ContactsEmailSetupActivity.class);
		email.findViewById(R.id.btnAddRow).performClick();
		// With no Google account, add row starts nothing and shows the gmail-required alert, whose
		// btnSave opens AccountTabHostActivity on the email tab.
		assertNull(shadowOf(email).getNextStartedActivity());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.account_gmail_configuration_required),
				((TextView) alert.findViewById(R.id.lblText)).getText().toString());
		alert.findViewById(R.id.btnSave).performClick();
		Intent account = shadowOf(email).getNextStartedActivity();
		assertEquals(AccountTabHostActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("email", account.getStringExtra("FirstTab"));

		Activity twitter = open(ContactsTwitterSetupActivity.class);
		CheckBox tweet = (CheckBox) twitter.findViewById(R.id.chkTweet);
		tweet.performClick();
		// With no Twitter token the tweet click is undone and the twitter-required alert shows;
		// even after its btnSave, add row still starts nothing.
		assertFalse(tweet.isChecked());
		alert = ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.account_twitter_configuration_required),
				((TextView) alert.findViewById(R.id.lblText)).getText().toString());
		alert.findViewById(R.id.btnSave).performClick();
		account = shadowOf(twitter).getNextStartedActivity();
		assertEquals(AccountTabHostActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("twitter", account.getStringExtra("FirstTab"));
		twitter.findViewById(R.id.btnAddRow).performClick();
		assertNull(shadowOf(twitter).getNextStartedActivity());
	}
}
