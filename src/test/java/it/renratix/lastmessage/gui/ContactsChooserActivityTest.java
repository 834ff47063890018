package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.model.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ContactsProviderStandIn;
import standin.StandInServer;
import android.net.Uri;
import android.preference.PreferenceManager;
import it.renratix.lastmessage.utils.CommonValues;
import it.renratix.lastmessage.utils.SharedPrefsUtils;
import java.net.HttpURLConnection;
import java.net.URL;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

@RunWith(RobolectricTestRunner.class)
public class ContactsChooserActivityTest {

	private Context ctx;
	private ContentResolver cr;
	private String mario;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		cr = ctx.getContentResolver();
		mario = contact("Mario Rossi");
		String anna = contact("Anna Bianchi");
		data(Phone.CONTENT_URI, mario, "+393331234567", Phone.TYPE_MOBILE);
		data(Phone.CONTENT_URI, mario, "+390612345678", Phone.TYPE_HOME);
		data(Phone.CONTENT_URI, anna, "+393339999999", Phone.TYPE_MOBILE);
		data(Email.CONTENT_URI, mario, "mario@rossi.it", Email.TYPE_HOME);
	}

	private String contact(String name) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		return String.valueOf(ContentUris.parseId(cr.insert(ContactsContract.Contacts.CONTENT_URI, v)));
	}

	private void data(android.net.Uri uri, String contactId, String value, int type) {
		ContentValues v = new ContentValues();
		v.put("contact_id", contactId);
		v.put("data1", value);
		v.put("data2", type);
		cr.insert(uri, v);
	}

	private ContactsChooserActivity open(String type) throws InterruptedException {
		Intent i = new Intent(ctx, ContactsChooserActivity.class);
		i.putExtra("SEARCH_TYPE", type);
		i.putExtra("ALARM_ID", 1);
		ContactsChooserActivity a = Robolectric.buildActivity(ContactsChooserActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lstContacts);
		for (int n = 0; n < 100 && list.getAdapter().getCount() == 0; n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((Contact) list.getAdapter().getItem(i)).getNormalizedName()).append('|');
		return sb.toString();
	}

	@Test
	public void exploreTwitter() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			server.addFriend(77, "Luigi Verdi", "luigiv");
			server.addFriend(78, "Anna Rossi", "annar");
			SharedPrefsUtils.setServiceUrl(ctx, "twitter", server.getBaseUrl());
			String base = server.getBaseUrl();
			Twitter tw = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey("k").setOAuthConsumerSecret("s")
					.setOAuthRequestTokenURL(base + "oauth/request_token").setOAuthAuthorizationURL(base + "oauth/authorize")
					.setOAuthAccessTokenURL(base + "oauth/access_token").build()).getInstance();
			RequestToken rt = tw.getOAuthRequestToken("lastmessage://twitter_callback");
			HttpURLConnection page = (HttpURLConnection) new URL(base + "oauth/authorize?oauth_token=" + rt.getToken()).openConnection();
			page.setInstanceFollowRedirects(false);
			System.out.println("AUTH " + rt.getAuthorizationURL() + " " + page.getResponseCode() + " " + page.getHeaderFields());
			AccessToken at = tw.getOAuthAccessToken(rt, Uri.parse(page.getHeaderField("Location")).getQueryParameter("oauth_verifier"));
			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(CommonValues.PREFS_TWITTER_TOKEN, at.getToken())
					.putString(CommonValues.PREFS_TWITTER_TOKENSECRET, at.getTokenSecret()).commit();

			ContactsChooserActivity a = open("twitter");
			ListView list = (ListView) a.findViewById(R.id.lstContacts);
			System.out.println("TW " + names(list));
			((EditText) a.findViewById(R.id.txtSearch)).setText("ros");
			System.out.println("TWF " + names(list));
			shadowOf(list).performItemClick(0);
			System.out.println("TWRES " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getExtras() + " fin " + a.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void explore() throws Exception {
		for (String type : new String[] { "sms", "email" }) {
			ContactsChooserActivity a = open(type);
			ListView list = (ListView) a.findViewById(R.id.lstContacts);
			System.out.println("LIST " + type + " " + names(list) + " dlg " + ShadowDialog.getLatestDialog().isShowing());
			((EditText) a.findViewById(R.id.txtSearch)).setText("ros");
			System.out.println("FILTERED " + names(list));
			shadowOf(list).performItemClick(1);
			Intent next = shadowOf(a).getNextStartedActivity();
			System.out.println("NEXT " + next + " " + next.getExtras());
			ContactsDetailActivity d = Robolectric.buildActivity(ContactsDetailActivity.class, next).setup().get();
			ListView det = (ListView) d.findViewById(R.id.lstDetails);
			System.out.println("DET " + det.getAdapter().getCount() + " " + ((android.widget.TextView) d.findViewById(R.id.txtContact)).getText());
			shadowOf(det).performItemClick(det.getAdapter().getCount() - 1);
			System.out.println("DRES " + shadowOf(d).getResultCode() + " " + shadowOf(d).getResultIntent().getExtras() + " fin " + d.isFinishing());
			shadowOf(a).receiveResult(next, Activity.RESULT_OK, shadowOf(d).getResultIntent());
			System.out.println("CRES " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent().getExtras() + " fin " + a.isFinishing());
		}
		ContactsChooserActivity a = open("sms");
		ListView list = (ListView) a.findViewById(R.id.lstContacts);
		shadowOf(list).performItemClick(0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		System.out.println("DLG " + dlg + " " + dlg.isShowing());
		dlg.findViewById(R.id.btnSave).performClick();
		System.out.println("EMPTY " + dlg.isShowing() + " fin " + a.isFinishing());
		((EditText) dlg.findViewById(R.id.txtValue)).setText("+39 333 000");
		dlg.findViewById(R.id.btnSave).performClick();
		System.out.println("TYPED " + dlg.isShowing() + " fin " + a.isFinishing() + " " + shadowOf(a).getResultIntent().getExtras());
	}
}
