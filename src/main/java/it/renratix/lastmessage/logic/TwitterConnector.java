/*
 * Links a Twitter account through twitter4j and uses it to tweet, send direct messages and list
 * followed users. The login goes through three steps: a request token on a background thread, an
 * authorization page in a WebView dialog on the main thread, then the access token exchange on
 * another thread. The request token and the client that issued it are shared through fields
 * between these steps. The result reaches the listener on the main thread. The sending methods
 * build a new client from the stored token on each call, block on the network, and report failure
 * as false or an empty list.
 */
package it.renratix.lastmessage.logic;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.renratix.lastmessage.utils.CommonValues;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Classe per la gestione della connessione a Twitter (twitter4j): login OAuth, tweet pubblici,
 * messaggi diretti e lista degli amici. The access token is kept in the default SharedPreferences
 * under CommonValues.PREFS_TWITTER_TOKEN / PREFS_TWITTER_TOKENSECRET. All REST and OAuth URLs
 * start from the service-URL setting "twitter".
 */
public class TwitterConnector {

	/**
	 * The consumer key and secret are set on every client built by buildTwitter.
	 */
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Never opened: the WebView catches it in shouldOverrideUrlLoading.
	 */
	private static final String CALLBACK_URL = "lastmessage://twitter_callback";

	private Context context;
	/**
	 * May be null. notifyListener then drops the result.
	 */
	private TwDialogListener listener;
	/**
	 * Set by the authorize thread and read by retrieveAccessToken. The token exchange must use the
	 * same client and request token that began the login.
	 */
	private Twitter oauthTwitter;
	private RequestToken requestToken;
	/**
	 * Posting through this handler makes the dialog and listener calls run on the main thread,
	 * whatever thread finishes the work.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public TwitterConnector(Context context) {
		this.context = context;
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the token is checked, not its secret.
	 */
	public boolean hasAccessToken() {
		return getPrefs().getString(CommonValues.PREFS_TWITTER_TOKEN, null) != null;
	}

	public void resetAccessToken() {
		SharedPreferences.Editor edit = getPrefs().edit();
		edit.remove(CommonValues.PREFS_TWITTER_TOKEN);
		edit.remove(CommonValues.PREFS_TWITTER_TOKENSECRET);
		// commit writes synchronously, so hasAccessToken returns false right after this call.
		edit.commit();
	}

	/**
	 * Login OAuth: request token (in background), pagina di autorizzazione in un dialog, verifier
	 * dal callback, access token salvato, poi il listener sul thread UI.
	 */
	public void authorize() {
		// Getting the request token is a network call, so it runs off the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// Null tokens give a client that has only consumer credentials, which is what
					// the request-token step needs.
					oauthTwitter = buildTwitter(null, null);
					requestToken = oauthTwitter.getOAuthRequestToken(CALLBACK_URL);
					// RequestToken.getAuthorizationURL() reads twitter4j's global configuration, not
					// this one: the page address is built from the setting
					final String authUrl = getBaseUrl() + "oauth/authorize?oauth_token=" + requestToken.getToken();
					// The dialog and WebView must be created on the main thread.
					handler.post(new Runnable() {
						public void run() {
							showAuthorizationDialog(authUrl);
						}
					});
				} catch (Exception e) {
					Log.e("LastMessageService", "Twitter - errore request token: " + e.getMessage());
					notifyListener(false, e.getMessage());
				}
			}
		}).start();
	}

	private void showAuthorizationDialog(String authUrl) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					dialog.dismiss();
					// Senza verifier (accesso negato) il login fallisce
					retrieveAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				// Any other address, such as the login form pages, is loaded by the WebView
				// itself.
				return false;
			}
		});
		dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(authUrl);
		dialog.show();
	}

	private void retrieveAccessToken(final String verifier) {
		new Thread(new Runnable() {
			public void run() {
				try {
					AccessToken accessToken = oauthTwitter.getOAuthAccessToken(requestToken, verifier);
					SharedPreferences.Editor edit = getPrefs().edit();
					edit.putString(CommonValues.PREFS_TWITTER_TOKEN, accessToken.getToken());
					edit.putString(CommonValues.PREFS_TWITTER_TOKENSECRET, accessToken.getTokenSecret());
					edit.commit();
					Log.d("LastMessageService", "Twitter - autorizzato " + accessToken.getScreenName());
					// On success the listener receives the screen name of the account.
					notifyListener(true, accessToken.getScreenName());
				} catch (Exception e) {
					Log.e("LastMessageService", "Twitter - errore access token: " + e.getMessage());
					notifyListener(false, e.getMessage());
				}
			}
		}).start();
	}

	private void notifyListener(final boolean ok, final String value) {
		handler.post(new Runnable() {
			public void run() {
				// The listener is read when the post runs, so one set after authorize started
				// still gets the result.
				if (listener == null)
					return;
				if (ok)
					listener.onComplete(value);
				else
					listener.onError(value);
			}
		});
	}

	/**
	 * Tweet pubblico. true = ok
	 */
	public boolean updateStatus(String text) {
		try {
			getTwitter().updateStatus(text);
			Log.d("LastMessageService", "Twitter - tweet inviato");
			return true;
		} catch (Exception e) {
			Log.e("LastMessageService", "Twitter - errore tweet: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Messaggio diretto; recipientId e' l'id Twitter del contatto. true = ok
	 */
	public boolean sendDirectMessage(String recipientId, String text) {
		try {
			// A non-numeric id makes parseLong throw, so the method returns false.
			getTwitter().sendDirectMessage(Long.parseLong(recipientId), text);
			Log.d("LastMessageService", "Twitter - messaggio diretto inviato a " + recipientId);
			return true;
		} catch (Exception e) {
			Log.e("LastMessageService", "Twitter - errore messaggio diretto: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Gli utenti seguiti dall'account autorizzato (tutte le pagine); empty on error.
	 */
	public List<User> getFriends() {
		List<User> friends = new ArrayList<User>();
		try {
			Twitter twitter = getTwitter();
			// Il token di accesso inizia con l'id dell'utente ("<id>-...")
			long userId = new AccessToken(getPrefs().getString(CommonValues.PREFS_TWITTER_TOKEN, ""),
					getPrefs().getString(CommonValues.PREFS_TWITTER_TOKENSECRET, "")).getUserId();
			// A cursor of -1 asks for the first page. The API returns next cursor 0 on the last
			// page, which ends the loop. If a later page fails, the users gathered so far are
			// still returned.
			long cursor = -1;
			do {
				PagableResponseList<User> page = twitter.getFriendsList(userId, cursor);
				friends.addAll(page);
				cursor = page.getNextCursor();
			} while (cursor != 0);
		} catch (Exception e) {
			Log.e("LastMessageService", "Twitter - errore lista amici: " + e.getMessage());
		}
		return friends;
	}

	/**
	 * The tokens are read on each call, so a new login or a reset applies to the next send.
	 * Without a login both tokens are null.
	 */
	private Twitter getTwitter() {
		return buildTwitter(getPrefs().getString(CommonValues.PREFS_TWITTER_TOKEN, null),
				getPrefs().getString(CommonValues.PREFS_TWITTER_TOKENSECRET, null));
	}

	private Twitter buildTwitter(String token, String tokenSecret) {
		String baseUrl = getBaseUrl();
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
				.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET)
				.setOAuthAccessToken(token)
				.setOAuthAccessTokenSecret(tokenSecret)
				.setRestBaseURL(baseUrl + "1.1/")
				.setOAuthRequestTokenURL(baseUrl + "oauth/request_token")
				.setOAuthAuthorizationURL(baseUrl + "oauth/authorize")
				.setOAuthAccessTokenURL(baseUrl + "oauth/access_token")
				.setOAuthAuthenticationURL(baseUrl + "oauth/authenticate");
		// Each client gets its own factory and configuration, so the service-URL setting does not
		// depend on twitter4j's global configuration.
		return new TwitterFactory(cb.build()).getInstance();
	}

	private String getBaseUrl() {
		// The value is joined directly to paths, so it must end with "/".
		return SharedPrefsUtils.getServiceUrl(context, "twitter", "https://api.twitter.com/");
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
