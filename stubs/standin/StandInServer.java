package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

/**
 * Stand-in for the web services the app cannot reach here: the Gmail API
 * (users.messages.send), Twitter's API and OAuth pages (request_token, authorize, access_token,
 * statuses/update, direct_messages/events/new, friends/list) and bit.ly (v4/shorten). One small
 * HTTP server on 127.0.0.1; point the service-URL settings "gmail", "twitter" and "bitly"
 * (SharedPrefsUtils.setServiceUrl) at getBaseUrl(). It keeps every mail, tweet and direct message
 * it receives, hands out OAuth tokens, approves the authorization page by redirecting to the
 * callback with a verifier, answers the friends list from the users added to it and shortens a
 * URL to one of its own that redirects back.
 * Run alone: java -cp <class path> standin.StandInServer [port]
 */
public class StandInServer {

	/** A mail received through users.messages.send, decoded from its raw MIME. */
	public static class Mail {
		public final String from, to, subject, body;

		Mail(String from, String to, String subject, String body) {
			this.from = from; this.to = to; this.subject = subject; this.body = body;
		}
	}

	/** A direct message received through direct_messages/events/new. */
	public static class DirectMessage {
		public final long recipientId;
		public final String text;

		DirectMessage(long recipientId, String text) {
			this.recipientId = recipientId; this.text = text;
		}
	}

	/** The one Twitter account that authorizes the app here. */
	static final long ACCOUNT_ID = 1000;
	static final String ACCOUNT_NAME = "standin";

	private final HttpServer server;
	private final List<Mail> mails = new ArrayList<Mail>();
	private final List<String> tweets = new ArrayList<String>();
	private final List<DirectMessage> directMessages = new ArrayList<DirectMessage>();
	private final List<JSONObject> friends = new ArrayList<JSONObject>();
	private final Map<String, String> requestTokens = new HashMap<String, String>(); // token -> callback
	private final Map<String, String> verifiers = new HashMap<String, String>(); // token -> verifier
	private final List<String> accessTokens = new ArrayList<String>();
	private final Map<String, String> shortLinks = new HashMap<String, String>(); // code -> long URL
	private int counter = 0;

	private StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					dispatch(ex);
				} catch (Exception e) {
					reply(ex, 500, "text/plain", String.valueOf(e));
				}
			}
		});
		server.start();
	}

	/** Binds 127.0.0.1 on a free port. */
	public static StandInServer start() throws IOException {
		return new StandInServer(0);
	}

	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	/** "http://127.0.0.1:<port>/": the value for the "gmail", "twitter" and "bitly" settings. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<Mail> getMails() {
		return new ArrayList<Mail>(mails);
	}

	public synchronized List<String> getTweets() {
		return new ArrayList<String>(tweets);
	}

	public synchronized List<DirectMessage> getDirectMessages() {
		return new ArrayList<DirectMessage>(directMessages);
	}

	/** A user the account follows, answered by friends/list. */
	public synchronized void addFriend(long id, String name, String screenName) {
		friends.add(user(id, name, screenName));
	}

	/** The long URL a short link of this server redirects to, or null. */
	public synchronized String expand(String shortUrl) {
		return shortLinks.get(shortUrl.substring(shortUrl.lastIndexOf('/') + 1));
	}

	private synchronized void dispatch(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		byte[] body = readBody(ex);

		if (method.equals("POST") && path.matches("/gmail/v1/users/[^/]+/messages/send")) {
			if (bearer(ex) == null) {
				reply(ex, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
				return;
			}
			String raw = new JSONObject(new String(body, "UTF-8")).getString("raw");
			MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(Base64.getUrlDecoder().decode(raw)));
			mails.add(new Mail(InternetAddress.toString(mime.getFrom()), InternetAddress.toString(mime.getRecipients(javax.mail.Message.RecipientType.TO)),
					mime.getSubject(), String.valueOf(mime.getContent())));
			String id = String.valueOf(++counter);
			reply(ex, 200, "application/json", new JSONObject().put("id", id).put("threadId", id).put("labelIds", new JSONArray().put("SENT")).toString());

		} else if (method.equals("POST") && path.equals("/oauth/request_token")) {
			Map<String, String> params = oauthParams(ex);
			params.putAll(formParams(new String(body, "UTF-8")));
			String token = "req" + (++counter);
			requestTokens.put(token, params.get("oauth_callback"));
			reply(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=reqsecret" + counter + "&oauth_callback_confirmed=true");

		} else if (method.equals("GET") && path.equals("/oauth/authorize")) {
			// The user approves at once: back to the callback with a verifier
			String token = formParams(ex.getRequestURI().getRawQuery()).get("oauth_token");
			String callback = requestTokens.get(token);
			if (callback == null) {
				reply(ex, 404, "text/plain", "unknown request token");
				return;
			}
			String verifier = "ver" + (++counter);
			verifiers.put(token, verifier);
			ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier);
			reply(ex, 302, "text/plain", "");

		} else if (method.equals("POST") && path.equals("/oauth/access_token")) {
			Map<String, String> params = oauthParams(ex);
			params.putAll(formParams(new String(body, "UTF-8")));
			String token = params.get("oauth_token");
			if (token == null || !params.get("oauth_verifier").equals(verifiers.remove(token))) {
				reply(ex, 401, "text/plain", "invalid verifier");
				return;
			}
			requestTokens.remove(token);
			String access = ACCOUNT_ID + "-acc" + (++counter);
			accessTokens.add(access);
			reply(ex, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=accsecret" + counter + "&user_id=" + ACCOUNT_ID + "&screen_name=" + ACCOUNT_NAME);

		} else if (path.startsWith("/1.1/") && !accessTokens.contains(oauthParams(ex).get("oauth_token"))) {
			reply(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");

		} else if (method.equals("POST") && path.equals("/1.1/statuses/update.json")) {
			String text = formParams(new String(body, "UTF-8")).get("status");
			tweets.add(text);
			long id = ++counter;
			reply(ex, 200, "application/json", new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", text)
					.put("created_at", "Mon Jan 01 00:00:00 +0000 2018").put("user", user(ACCOUNT_ID, ACCOUNT_NAME, ACCOUNT_NAME)).toString());

		} else if (method.equals("POST") && path.equals("/1.1/direct_messages/events/new.json")) {
			JSONObject event = new JSONObject(new String(body, "UTF-8")).getJSONObject("event");
			JSONObject create = event.getJSONObject("message_create");
			long recipient = create.getJSONObject("target").getLong("recipient_id");
			String text = create.getJSONObject("message_data").getString("text");
			directMessages.add(new DirectMessage(recipient, text));
			create.put("sender_id", String.valueOf(ACCOUNT_ID));
			create.getJSONObject("message_data").put("entities", new JSONObject().put("hashtags", new JSONArray())
					.put("symbols", new JSONArray()).put("user_mentions", new JSONArray()).put("urls", new JSONArray()));
			event.put("id", String.valueOf(++counter)).put("created_timestamp", String.valueOf(System.currentTimeMillis()));
			reply(ex, 200, "application/json", new JSONObject().put("event", event).toString());

		} else if (method.equals("GET") && path.equals("/1.1/friends/list.json")) {
			reply(ex, 200, "application/json", new JSONObject().put("users", new JSONArray(friends))
					.put("next_cursor", 0).put("previous_cursor", 0).toString());

		} else if (method.equals("POST") && path.equals("/v4/shorten")) {
			if (bearer(ex) == null) {
				reply(ex, 403, "application/json", "{\"message\":\"FORBIDDEN\"}");
				return;
			}
			String longUrl = new JSONObject(new String(body, "UTF-8")).getString("long_url");
			String code = "s" + (++counter);
			shortLinks.put(code, longUrl);
			reply(ex, 200, "application/json", new JSONObject().put("link", getBaseUrl() + "b/" + code).put("id", "127.0.0.1/b/" + code).put("long_url", longUrl).toString());

		} else if (method.equals("GET") && path.startsWith("/b/") && shortLinks.containsKey(path.substring(3))) {
			ex.getResponseHeaders().set("Location", shortLinks.get(path.substring(3)));
			reply(ex, 301, "text/plain", "");

		} else {
			reply(ex, 404, "text/plain", "not found: " + method + " " + path);
		}
	}

	private static JSONObject user(long id, String name, String screenName) {
		try {
			return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("name", name).put("screen_name", screenName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		// google-http-client gzips the JSON it posts
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static String bearer(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return (auth != null && auth.startsWith("Bearer ") && auth.length() > 7) ? auth.substring(7) : null;
	}

	/** The oauth_* values of an "Authorization: OAuth k="v", ..." header. */
	private static Map<String, String> oauthParams(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find())
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		return params;
	}

	private static Map<String, String> formParams(String s) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (s != null && !s.isEmpty())
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return params;
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			ex.getResponseBody().write(bytes);
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stand-in server at " + s.getBaseUrl());
	}
}
