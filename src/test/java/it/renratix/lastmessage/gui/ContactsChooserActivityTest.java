/*
 * Robolectric tests drive ContactsChooserActivity, which lists the contacts for one channel and
 * hands the picked value and name back to the screen that started it. setUp registers a content
 * provider under the contacts authority and seeds three contacts with phones and addresses. open
 * waits for the background load to fill the list, and pick goes through ContactsDetailActivity and
 * passes its result back to the chooser. For SMS and e-mail the first row is a manual-entry row
 * that opens a dialog; the Twitter list holds friends fetched from a local HTTP server after a
 * real OAuth exchange.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.Contact;
import it.renratix.lastmessage.utils.CommonValues;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ContactsProviderStandIn;
import standin.StandInServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

@RunWith(RobolectricTestRunner.class)
public class ContactsChooserActivityTest {

	private Context ctx;
	private ContentResolver cr;
	private String none;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Every contacts query the activity makes goes to this provider, which setUp then fills:
		// Mario has two phones and an address, Anna one phone, Luca one address.
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		cr = ctx.getContentResolver();
		// none is the label of the manual-entry row, the first row of the SMS and e-mail lists.
		none = ctx.getString(R.string.contacts_not_in_contacts);
		String mario = contact("Mario Rossi");
		String anna = contact("Anna Bianchi");
		String luca = contact("Luca Neri");
		data(Phone.CONTENT_URI, mario, "+393331234567", Phone.TYPE_MOBILE);
		data(Phone.CONTENT_URI, mario, "+390612345678", Phone.TYPE_HOME);
		data(Phone.CONTENT_URI, anna, "+393339999999", Phone.TYPE_MOBILE);
		data(Email.CONTENT_URI, mario, "mario@rossi.it", Email.TYPE_WORK);
		data(Email.CONTENT_URI, luca, "luca@neri.it", Email.TYPE_WORK);
	}

	private String contact(String name) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// Inserts a contact with only a display name and returns its new row id as text, the form
		// data() writes into contact_id.
		return String.valueOf(ContentUris.parseId(cr.insert(ContactsContract.Contacts.CONTENT_URI, v)));
	}

	private void data(Uri uri, String contactId, String value, int type) {
		ContentValues v = new ContentValues();
		v.put("contact_id", contactId);
		// Raw column names are used: data1 holds the number or address and data2 its type code.
		v.put("data1", value);
		v.put("data2", type);
		cr.insert(uri, v);
	}

	/** Opens the chooser as the tab starts it and waits for the background load. */
	private ContactsChooserActivity open(Intent fromTab) throws InterruptedException {
		// Both overloads end here: the first takes the exact intent a tab started, the second
		// builds one from a channel type and alarm 1.
		ContactsChooserActivity a = Robolectric.buildActivity(ContactsChooserActivity.class, fromTab).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lstContacts);
		// Polls up to 200 times at 25 ms, about five seconds, idling the main looper each time so
		// the load's result reaches the list; it stops at the first row and returns anyway if the
		// list is still empty.
		for (int n = 0; n < 200 && list.getAdapter().getCount() == 0; n++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	private ContactsChooserActivity open(String type) throws InterruptedException {
		return open(new Intent(ctx, ContactsChooserActivity.class).putExtra("SEARCH_TYPE", type).putExtra("ALARM_ID", 1));
	}

	private static String names(ContactsChooserActivity a) {
		ListView list = (ListView) a.findViewById(R.id.lstContacts);
		// Each name is followed by a bar, so two contacts give A|B| and an empty list gives an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((Contact) list.getAdapter().getItem(i)).getNormalizedName()).append('|');
		return sb.toString();
	}

	/** Picks the contact at position, then the detail row, and hands the detail's result back. */
	private ContactsDetailActivity pick(ContactsChooserActivity a, int position, int detailRow) {
		shadowOf((ListView) a.findViewById(R.id.lstContacts)).performItemClick(position);
		// The detail screen is built by hand from the intent the chooser started, and its result
		// is fed back to the chooser under that same intent.
		Intent detailIntent = shadowOf(a).getNextStartedActivity();
		ContactsDetailActivity d = Robolectric.buildActivity(ContactsDetailActivity.class, detailIntent).setup().get();
		ListView details = (ListView) d.findViewById(R.id.lstDetails);
		shadowOf(details).performItemClick(detailRow);
		shadowOf(a).receiveResult(detailIntent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		return d;
	}

	@Test
	public void smsTabGetsANumberPickedFromAContact() throws Exception {
		ContactsSmsSetupActivity tab = Robolectric.buildActivity(ContactsSmsSetupActivity.class,
				new Intent(ctx, ContactsSmsSetupActivity.class).putExtra("ALARM_ID", 1)).setup().get();
		tab.findViewById(R.id.btnAddRow).performClick();
		// The intent the tab started is reused, so the chooser receives exactly the extras the SMS
		// tab sets.
		Intent chooserIntent = shadowOf(tab).getNextStartedActivity();

		ContactsChooserActivity a = open(chooserIntent);
		// For SMS only contacts with a phone are listed, by name after the manual row; Luca, who
		// has only an address, is left out.
		assertEquals(none + "|Anna Bianchi|Mario Rossi|", names(a));
		((EditText) a.findViewById(R.id.txtSearch)).setText("ros");
		// Filtering on ros matches Rossi despite the case difference, and the manual row stays
		// first.
		assertEquals(none + "|Mario Rossi|", names(a));

		// Position 1 is Mario in the filtered list and detail row 1 is his second number, the home
		// one.
		ContactsDetailActivity d = pick(a, 1, 1);
		assertEquals("Mario Rossi", ((TextView) d.findViewById(R.id.txtContact)).getText().toString());
		assertEquals(2, ((ListView) d.findViewById(R.id.lstDetails)).getAdapter().getCount());
		// Picking a detail finishes the chooser, whose result is then delivered to the tab as if
		// the chooser had returned.
		assertTrue(a.isFinishing());
		shadowOf(tab).receiveResult(chooserIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

		TableRow row = (TableRow) ((TableLayout) tab.findViewById(R.id.tblDynamicRows)).getChildAt(0);
		// The row text is the name, a newline, then the picked number.
		assertEquals("Mario Rossi\n+390612345678", ((TextView) row.getChildAt(1)).getText().toString());
	}

	@Test
	public void emailListsContactsWithAnAddressAndReturnsThePickedOne() throws Exception {
		ContactsChooserActivity a = open("email");
		// For e-mail the contacts with an address are listed, Luca and Mario, and Anna is left
		// out.
		assertEquals(none + "|Luca Neri|Mario Rossi|", names(a));
		// typed by hand, an address gets a text keyboard for e-mail
		shadowOf((ListView) a.findViewById(R.id.lstContacts)).performItemClick(0);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtValue)).getInputType());

		// Mario is at position 2 in this list, and his one address is detail row 0.
		ContactsDetailActivity d = pick(a, 2, 0);
		ListView details = (ListView) d.findViewById(R.id.lstDetails);
		View row = details.getAdapter().getView(0, null, details);
		assertEquals("mario@rossi.it", ((TextView) row.findViewById(R.id.txtNumber)).getText().toString());
		// The stored type code Email.TYPE_WORK is shown as the work label string.
		assertEquals(ctx.getString(R.string.contact_type_work), ((TextView) row.findViewById(R.id.txtType)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("mario@rossi.it", shadowOf(a).getResultIntent().getStringExtra("RESULT_VALUE"));
		assertEquals("Mario Rossi", shadowOf(a).getResultIntent().getStringExtra("RESULT_NAME"));
	}

	@Test
	public void manualEntryRefusesAnEmptyValueAndReturnsATypedOne() throws Exception {
		ContactsChooserActivity a = open("sms");
		shadowOf((ListView) a.findViewById(R.id.lstContacts)).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();

		// Saving an empty value keeps the dialog open and the chooser running.
		dialog.findViewById(R.id.btnSave).performClick();
		assertTrue(dialog.isShowing());
		assertFalse(a.isFinishing());

		((EditText) dialog.findViewById(R.id.txtValue)).setText("+39 333 0000000");
		dialog.findViewById(R.id.btnSave).performClick();
		assertTrue(a.isFinishing());
		assertEquals("+39 333 0000000", shadowOf(a).getResultIntent().getStringExtra("RESULT_VALUE"));
		// A typed value comes back exactly as entered, spaces included, with an empty name.
		assertEquals("", shadowOf(a).getResultIntent().getStringExtra("RESULT_NAME"));
	}

	@Test
	public void homeWithProfilesOpensTheProfilesOnce() throws Exception {
		VendingDataSource vds = new VendingDataSource(ctx);
		// With profiles purchased, home on the chooser and on the detail screen each opens
		// MainProfilesActivity, and the null from the second getNextStartedActivity shows one
		// activity per click.
		vds.insertOrUpdateSKU("profiles", true, System.currentTimeMillis());
		vds.getDbHelper().close();
		ContactsChooserActivity a = open("sms");
		shadowOf((ListView) a.findViewById(R.id.lstContacts)).performItemClick(1);
		ContactsDetailActivity d = Robolectric.buildActivity(ContactsDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		for (Activity screen : new Activity[] { a, d }) {
			screen.findViewById(R.id.btnHome).performClick();
			assertEquals(MainProfilesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void twitterListsTheFriendsAndReturnsTheIdOfThePickedOne() throws Exception {
		// The server is stopped in finally, so a failing assertion does not leave it running for
		// later tests.
		StandInServer server = StandInServer.start();
		try {
			server.addFriend(77, "Luigi Verdi", "luigiv");
			server.addFriend(78, "Anna Rossi", "annar");
			// The twitter service URL and the OAuth URLs below point at the local server, so both
			// the token exchange and the friend lookup go there.
			SharedPrefsUtils.setServiceUrl(ctx, "twitter", server.getBaseUrl());
			storeTwitterToken(server.getBaseUrl());

			ContactsChooserActivity a = open("twitter");
			// Twitter friends are listed by name with no manual-entry row.
			assertEquals("Anna Rossi|Luigi Verdi|", names(a));
			shadowOf((ListView) a.findViewById(R.id.lstContacts)).performItemClick(1);

			assertTrue(a.isFinishing());
			// The returned value is the friend's numeric id as text, 77 for Luigi, not his screen
			// name.
			assertEquals("77", shadowOf(a).getResultIntent().getStringExtra("RESULT_VALUE"));
			assertEquals("Luigi Verdi", shadowOf(a).getResultIntent().getStringExtra("RESULT_NAME"));
		} finally {
			server.stop();
		}
	}

	/** The user's Twitter login, as the account screen stores it, obtained from the stand-in. */
	private void storeTwitterToken(String base) throws Exception {
		Twitter tw = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey("k").setOAuthConsumerSecret("s")
				.setOAuthRequestTokenURL(base + "oauth/request_token").setOAuthAccessTokenURL(base + "oauth/access_token")
				.build()).getInstance();
		RequestToken rt = tw.getOAuthRequestToken("lastmessage://twitter_callback");
		// Redirects are not followed so the Location header of the authorize page can be read, and
		// its oauth_verifier parameter completes the exchange for an access token.
		HttpURLConnection page = (HttpURLConnection) new URL(base + "oauth/authorize?oauth_token=" + rt.getToken()).openConnection();
		page.setInstanceFollowRedirects(false);
		AccessToken at = tw.getOAuthAccessToken(rt, Uri.parse(page.getHeaderField("Location")).getQueryParameter("oauth_verifier"));
		// The token is stored under the same preference keys the other tests write by hand.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(CommonValues.PREFS_TWITTER_TOKEN, at.getToken())
				.putString(CommonValues.PREFS_TWITTER_TOKENSECRET, at.getTokenSecret()).commit();
	}
}
