/*
 * Tests the Twitter connector against a StandInServer set as the twitter service URL. A helper
 * runs the OAuth login through the connector's dialog and WebView. Then the test posts a tweet and
 * a direct message and checks what the server received. The helper polls the main looper because
 * the dialog and the login outcome arrive only after other work has run.
 */
package it.renratix.lastmessage.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterConnectorTest {

	private StandInServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPrefsUtils.setServiceUrl(activity, "twitter", server.getBaseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Runs the OAuth login as a user would: the dialog's WebView opens the authorization page,
	 * the stand-in redirects to the callback, which the WebView client catches.
	 */
	private String login(TwitterConnector tw) throws Exception {
		// The anonymous listener writes the outcome into a one-slot array, which stays null until
		// onComplete or onError runs.
		final String[] outcome = new String[1];
		tw.setListener(new TwitterConnector.TwDialogListener() {
			public void onComplete(String value) {
				outcome[0] = "complete:" + value;
			}

			public void onError(String value) {
				outcome[0] = "error:" + value;
			}
		});
		tw.authorize();

		Dialog dialog = null;
		// Makes up to 100 tries at 50 ms, about five seconds. Each try idles the main looper so
		// posted work, such as showing the dialog, can run.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
		}
		WebView web = findWebView(dialog.getWindow().getDecorView());
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the callback URL can be read from the Location header and
		// handed to the WebView client.
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		// The client must return true for the callback URL, meaning it handles that URL itself
		// instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));

		for (int i = 0; i < 100 && outcome[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return outcome[0];
	}

	/**
	 * Searches the view tree depth-first and returns the first WebView found, or null if there is
	 * none.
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

	@Test
	public void tweetAndDirectMessageReachTwitter() throws Exception {
		TwitterConnector tw = new TwitterConnector(activity);
		login(tw);

		assertTrue(tw.updateStatus("My battery is at 9%"));
		assertTrue(tw.sendDirectMessage("4242", "Call me back"));

		assertEquals("My battery is at 9%", server.getTweets().get(0));
		// The recipient is passed as the string "4242", and the server records it as the number
		// 4242.
		assertEquals(4242, server.getDirectMessages().get(0).recipientId);
		assertEquals("Call me back", server.getDirectMessages().get(0).text);
	}
}
