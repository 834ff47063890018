/*
 * Shortens a maps link to the stored location through bit.ly's v4 API. It reads the location,
 * builds a maps URL from latitude and longitude, posts it as JSON to the "v4/shorten" endpoint and
 * returns the "link" field of the reply. Any failure during the request gives back the long URL
 * instead.
 */
package it.renratix.lastmessage.logic;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import org.json.JSONObject;

import it.renratix.lastmessage.datasource.LocationDataSource;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Accorcia con bit.ly (API v4, base address from the service-URL setting "bitly") l'URL di Google
 * Maps della posizione salvata.
 */
public class BitlyHelper {

	private static final String BITLY_ACCESS_TOKEN = "YOUR_BITLY_ACCESS_TOKEN";

	/**
	 * "" when no location is stored, the long URL when bit.ly gives no answer.
	 */
	public static String shortenMapsUrl(Context ctx) {
		// The location is read and the database helper is closed before the network call, so the
		// database is not held open while the request waits up to 30 seconds.
		LocationDataSource lds = new LocationDataSource(ctx);
		Location location = lds.getLocation();
		lds.getDbHelper().close();
		if (location == null)
			return "";

		String longUrl = "http://maps.google.com/maps?q=" + location.getLatitude() + "," + location.getLongitude();
		try {
			URL url = new URL(SharedPrefsUtils.getServiceUrl(ctx, "bitly", "https://api-ssl.bitly.com/") + "v4/shorten");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Authorization", "Bearer " + BITLY_ACCESS_TOKEN);
			conn.setRequestProperty("Content-Type", "application/json");

			JSONObject request = new JSONObject();
			request.put("long_url", longUrl);
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			// getInputStream throws on an HTTP error status, which goes to the catch and returns
			// the long URL.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1)
				answer.write(buffer, 0, n);
			in.close();
			conn.disconnect();

			// A reply without "link" throws a JSONException, which also falls back to the long
			// URL.
			String shortUrl = new JSONObject(answer.toString("UTF-8")).getString("link");
			Log.d("LastMessageService", "Bitly - URL accorciato: " + shortUrl);
			return shortUrl;
		} catch (Exception e) {
			Log.e("LastMessageService", "Bitly - errore: " + e.getMessage());
			return longUrl;
		}
	}
}
