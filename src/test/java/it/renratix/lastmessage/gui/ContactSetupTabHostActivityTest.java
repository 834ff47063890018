/*
 * Robolectric tests check which contact tabs ContactSetupTabHostActivity adds for an alarm, which
 * tab the FirstTab extra selects, and what happens when the user leaves. tabIntent reads back the
 * content intent recorded for a tab tag. startTab builds each tab's activity and registers it with
 * the host's LocalActivityManager, because Robolectric's TabHost does not start tab activities
 * itself. The telephony system feature and the profiles purchase decide whether the SMS and
 * Profile tabs are present.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.utils.CommonValues;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSetupTabHostActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * FirstTab is put on the intent only when given, and the values used are lower-case channel
	 * names, while the tab tags they select are capitalised.
	 */
	private ContactSetupTabHostActivity open(String firstTab) {
		Intent i = new Intent(ctx, ContactSetupTabHostActivity.class);
		i.putExtra("ALARM_ID", 1);
		if (firstTab != null) i.putExtra("FirstTab", firstTab);
		return Robolectric.buildActivity(ContactSetupTabHostActivity.class, i).setup().get();
	}

	/**
	 * Returns null when no tab with that tag was added, which lets the tests assert that a tab is
	 * absent.
	 */
	private static Intent tabIntent(ContactSetupTabHostActivity host, String tag) {
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag(tag);
		return spec == null ? null : shadowOf(spec).getContentAsIntent();
	}

	/**
	 * Robolectric's TabHost only records the tabs, so this starts the tab's activity from the tab's
	 * intent and hands it to the host's LocalActivityManager, as the real TabHost does.
	 */
	@SuppressWarnings("unchecked")
	private static Activity startTab(ContactSetupTabHostActivity host, String tag) throws Exception {
		Intent intent = tabIntent(host, tag);
		Activity child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// LocalActivityRecord is a non-public nested class, so its constructor and activity field
		// are reached by reflection; the record is then put in mActivities under the same tag the
		// tab was added with, the map LocalActivityManager keeps its activities in.
		Class<?> recordClass = Class.forName(LocalActivityManager.class.getName() + "$LocalActivityRecord");
		Constructor<?> c = recordClass.getDeclaredConstructor(String.class, Intent.class);
		c.setAccessible(true);
		Object record = c.newInstance(tag, intent);
		Field activity = recordClass.getDeclaredField("activity");
		activity.setAccessible(true);
		activity.set(record, child);
		Field records = LocalActivityManager.class.getDeclaredField("mActivities");
		records.setAccessible(true);
		((Map<String, Object>) records.get(host.getLocalActivityManager())).put(tag, record);
		return child;
	}

	@Test
	public void tabsForTheAlarmAndFirstTabChoosesOne() {
		// Without the telephony feature no SMS tab is added.
		assertNull(tabIntent(open(null), "SMS"));

		// With telephony reported, the SMS, Email and Twitter tabs are added, each carrying
		// ALARM_ID 1; there is no Profile tab without the profiles purchase, and FirstTab twitter
		// makes Twitter the current tab.
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		ContactSetupTabHostActivity host = open("twitter");
		assertEquals(ContactsSmsSetupActivity.class.getName(), tabIntent(host, "SMS").getComponent().getClassName());
		assertEquals(ContactsEmailSetupActivity.class.getName(), tabIntent(host, "Email").getComponent().getClassName());
		assertEquals(ContactsTwitterSetupActivity.class.getName(), tabIntent(host, "Twitter").getComponent().getClassName());
		for (String tag : new String[] { "SMS", "Email", "Twitter" })
			assertEquals(1, tabIntent(host, tag).getIntExtra("ALARM_ID", 0));
		assertNull(tabIntent(host, "Profile"));
		assertEquals("Twitter", host.getTabHost().getCurrentTabTag());
	}

	@Test
	public void profileTabWithProfilesOpensTheProfile() {
		VendingDataSource vds = new VendingDataSource(ctx);
		vds.insertOrUpdateSKU("profiles", true, System.currentTimeMillis());
		vds.getDbHelper().close();

		ContactSetupTabHostActivity host = open("email");
		assertEquals("Email", host.getTabHost().getCurrentTabTag());
		// With profiles purchased, selecting the Profile tab starts MainActivty with the same
		// ALARM_ID.
		host.getTabHost().setCurrentTabByTag("Profile");

		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(MainActivty.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("ALARM_ID", 0));
	}

	@Test
	public void leavingThroughTheNavBarSavesEachTab() throws Exception {
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// A stored Twitter token and secret let the tweet checkbox stay checked instead of raising
		// the account alert.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(CommonValues.PREFS_TWITTER_TOKEN, "t")
				.putString(CommonValues.PREFS_TWITTER_TOKENSECRET, "s").commit();
		ContactSetupTabHostActivity host = open(null);
		startTab(host, "SMS");
		startTab(host, "Email");
		// Only the Twitter tab's tweet flag is changed; the check after btnHome reads it back from
		// the message stored for alarm 1.
		startTab(host, "Twitter").findViewById(R.id.chkTweet).performClick();

		// Home on the host's nav bar saves the tabs started above and then opens MainActivty for
		// alarm 1.
		host.findViewById(R.id.btnHome).performClick();

		AlarmMessageDataSource mds = new AlarmMessageDataSource(ctx);
		assertTrue(mds.getMessageByAlarmID(1).isTweet());
		mds.getDbHelper().close();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(MainActivty.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("ALARM_ID", 0));
	}
}
