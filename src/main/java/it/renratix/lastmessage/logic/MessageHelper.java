package it.renratix.lastmessage.logic;

import android.content.Context;
import android.util.Log;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.LocationDataSource;
import it.renratix.lastmessage.datasource.WifiDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.WifiSpot;

import java.util.List;

/**
 * Compone il testo da inviare per ogni canale: il testo dell'AlarmMessage, piu' indirizzo e URL
 * della posizione salvata dove il flag geoloc del canale e' attivo, piu' le reti wifi salvate dove
 * e' attivo il flag wifi. The getters never return null.
 */
public class MessageHelper {

	private Context ctx;
	private AlarmMessage message;
	private int batteryLevel;

	private String locationText = "";
	private String wifiText = "";

	public MessageHelper(Context context, AlarmMessage message, int batteryLevel) {
		this.ctx = context;
		this.message = message;
		this.batteryLevel = batteryLevel;

		// Posizione e wifi vengono letti una volta sola, solo se qualche canale li chiede
		DatabaseHelper dbHelp = new DatabaseHelper(ctx);
		if (message.isGeoLoc())
			locationText = loadLocationText(new LocationDataSource(dbHelp));
		if (message.isWifi())
			wifiText = loadWifiText(new WifiDataSource(dbHelp));
		dbHelp.close();
	}

	public String getSmsMessage() {
		return compose(message.getSmsText(), message.isSmsGeoloc(), message.isSmsWifi());
	}

	public String getEmailMessage() {
		return compose(message.getEmailText(), message.isEmailGeoloc(), message.isEmailWifi());
	}

	public String getTwitterMessage() {
		return compose(message.getTwitterText(), message.isTwitterGeoloc(), message.isTwitterWifi());
	}

	private String compose(String text, boolean geoloc, boolean wifi) {
		String msg = (text == null) ? "" : text;
		if (geoloc && !locationText.equals(""))
			msg += "\n" + locationText;
		if (wifi && !wifiText.equals(""))
			msg += "\n" + wifiText;
		return msg;
	}

	/**
	 * "" when no location was ever stored.
	 */
	private String loadLocationText(LocationDataSource lds) {
		if (lds.getLocation() == null) {
			Log.d("LastMessageService", "MessageHelper - nessuna posizione salvata");
			return "";
		}
		return ctx.getString(R.string.message_location, lds.getAddress(), lds.getUrl()).trim();
	}

	/**
	 * "" when no network is stored. The connected network is marked.
	 */
	private String loadWifiText(WifiDataSource wds) {
		List<WifiSpot> spots = wds.getAllWifiSpots();
		if (spots.size() == 0) {
			Log.d("LastMessageService", "MessageHelper - nessuna rete wifi salvata");
			return "";
		}
		String list = "";
		for (WifiSpot spot : spots) {
			if (!list.equals(""))
				list += ", ";
			list += spot.isConnected() ? ctx.getString(R.string.message_wifi_connected, spot.getSsid()) : spot.getSsid();
		}
		return ctx.getString(R.string.message_wifi, list);
	}
}
