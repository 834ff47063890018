/*
 * Drives the gmail and twitter account screens that AccountTabHostActivity hosts as tabs. Before
 * each test the gmail and twitter service URLs are pointed at a StandInServer, which is stopped
 * afterwards. Each screen is built from the intent its tab holds, because Robolectric's TabHost
 * does not start tab children. Results that arrive later are awaited with idleUntil, which sleeps
 * and then runs the main looper's queued tasks. The gmail tests cover the GET_ACCOUNTS request,
 * choosing, changing and keeping an account, and sending a test mail. The twitter test follows the
 * OAuth redirect and then the confirm dialog for cancelling.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.logic.TwitterConnector;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTabHostActivityTest {

	private StandInServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		ctx = RuntimeEnvironment.getApplication();
		SharedPrefsUtils.setServiceUrl(ctx, "gmail", server.getBaseUrl());
		SharedPrefsUtils.setServiceUrl(ctx, "twitter", server.getBaseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opens the host on a tab as the app does (FirstTab) and gives that tab's intent: Robolectric's
	 * TabHost keeps it without starting the child, so the test starts it.
	 */
	private Intent tabIntent(String tab) {
		Intent i = new Intent(ctx, AccountTabHostActivity.class);
		i.putExtra("FirstTab", tab);
		AccountTabHostActivity host = Robolectric.buildActivity(AccountTabHostActivity.class, i).setup().get();
		// Checks that the FirstTab extra selected the tab before its intent is taken.
		assertEquals(tab, host.getTabHost().getCurrentTabTag());
		// The inner shadowOf wraps the TabHost and the outer one its current TabSpec.
		// getContentAsIntent returns the intent the tab was given as content.
		return shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	private void idleUntil(Callable<Boolean> done) throws Exception {
		// Runs at most 100 rounds of 50 ms, about five seconds, and stops as soon as done returns
		// true. On timeout it returns quietly and leaves the next assertion to fail.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void choosingAGoogleAccountStoresItAndTheTestMailIsSent() throws Exception {
		// Registers a com.google account with the shadow AccountManager before the screen is
		// built.
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("owner@gmail.com", "com.google"));
		AccountGmailActivity gmail = Robolectric.buildActivity(AccountGmailActivity.class, tabIntent("email")).setup().get();
		// While no account is stored, the send-test button is hidden.
		assertEquals(View.GONE, gmail.findViewById(R.id.btnSendTest).getVisibility());

		// GET_ACCOUNTS is asked first; once granted the account chooser opens
		gmail.findViewById(R.id.btnSelectAccount).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// Granting in the shadow application and then calling onRequestPermissionsResult with the
		// request code the activity used acts as the user's approval. The activity then starts the
		// account chooser for a result.
		gmail.onRequestPermissionsResult(shadowOf(gmail).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.GET_ACCOUNTS }, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent chooser = shadowOf(gmail).getNextStartedActivityForResult().intent;
		// The chooser's answer carries the name under KEY_ACCOUNT_NAME, which the activity stores
		// in SharedPrefsUtils.
		shadowOf(gmail).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "owner@gmail.com"));

		assertEquals("owner@gmail.com", SharedPrefsUtils.getGoogleAccountName(ctx));
		assertEquals(View.VISIBLE, gmail.findViewById(R.id.btnChangeAccount).getVisibility());
		assertEquals(View.VISIBLE, gmail.findViewById(R.id.btnSendTest).getVisibility());

		gmail.findViewById(R.id.btnSendTest).performClick();
		// The send finishes later and reports through a toast. The server then holds exactly one
		// mail, addressed to the chosen account.
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(ctx.getString(R.string.account_gmail_test_email_send_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.getMails().size());
		assertEquals("owner@gmail.com", server.getMails().get(0).to);
	}

	/** A stored account shows at once; Change opens the chooser anyway and a cancelled choice keeps it. */
	@Test
	public void changeAccountAlwaysOpensTheChooserAndCancelKeepsTheAccount() {
		shadowOf(AccountManager.get(ctx)).addAccount(new Account("owner@gmail.com", "com.google"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		// The permission is granted and the name stored before the build, so the screen shows the
		// account at once. Change then reaches the chooser without asking for the permission.
		SharedPrefsUtils.setGoogleAccountName(ctx, "owner@gmail.com");
		AccountGmailActivity gmail = Robolectric.buildActivity(AccountGmailActivity.class, tabIntent("email")).setup().get();
		assertEquals("owner@gmail.com", ((TextView) gmail.findViewById(R.id.lblGmailAccount)).getText().toString());
		assertEquals(View.GONE, gmail.findViewById(R.id.btnSelectAccount).getVisibility());

		gmail.findViewById(R.id.btnChangeAccount).performClick();
		Intent chooser = shadowOf(gmail).getNextStartedActivityForResult().intent;
		// A cancelled choice with null data must keep the stored name and leave the send button
		// visible.
		shadowOf(gmail).receiveResult(chooser, Activity.RESULT_CANCELED, null);

		assertEquals("owner@gmail.com", SharedPrefsUtils.getGoogleAccountName(ctx));
		assertEquals(View.VISIBLE, gmail.findViewById(R.id.btnSendTest).getVisibility());
	}

	@Test
	public void twitterAuthorizeAndCancelSwitchTheStatus() throws Exception {
		AccountTwitterActivity tw = Robolectric.buildActivity(AccountTwitterActivity.class, tabIntent("twitter")).setup().get();
		TextView status = (TextView) tw.findViewById(R.id.lblStatus);
		assertEquals(ctx.getString(R.string.account_twitter_not_authorized), status.getText().toString());

		// OAuth page in the connector's dialog: the stand-in approves and redirects to the callback
		tw.findViewById(R.id.btnAuthrize).performClick();
		// The authorize click opens a dialog whose WebView is given the OAuth page; the test waits
		// for that dialog.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The test fetches the WebView's last URL itself with redirects turned off and takes the
		// Location header. That address goes to the WebViewClient as if the page had redirected
		// there.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
		// The status turns to authorized only after the connector finishes its work, so the test
		// waits for the text.
		idleUntil(() -> status.getText().toString().equals(ctx.getString(R.string.account_twitter_authorized)));

		assertEquals(ctx.getString(R.string.account_twitter_authorized), status.getText().toString());
		assertEquals(View.VISIBLE, tw.findViewById(R.id.btnCancel).getVisibility());
		assertEquals(View.GONE, tw.findViewById(R.id.btnAuthrize).getVisibility());

		// Cancel asks first: No keeps the authorization, Yes drops it
		tw.findViewById(R.id.btnCancel).performClick();
		// BUTTON_NEGATIVE is the No answer, and it must leave the access token in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A new TwitterConnector on the same context still sees the token, so the authorization
		// outlives the screen's own connector.
		assertTrue(new TwitterConnector(ctx).hasAccessToken());

		tw.findViewById(R.id.btnCancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new TwitterConnector(ctx).hasAccessToken());
		assertEquals(ctx.getString(R.string.account_twitter_not_authorized), status.getText().toString());
		assertEquals(View.VISIBLE, tw.findViewById(R.id.btnAuthrize).getVisibility());
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView found, or null if there
	 * is none.
	 */
	private WebView findWebView(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}
}
