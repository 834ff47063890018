package it.renratix.lastmessage.logic;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Invio SMS tramite SmsManager. A text longer than one SMS goes as a multipart message.
 */
public class SmsSender {

	private Context ctx;

	public SmsSender(Context context) {
		this.ctx = context;
	}

	/**
	 * true when SmsManager took the message, false on any error.
	 */
	public boolean sendSms(String number, String text) {
		try {
			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> parts = sms.divideMessage(text);
			if (parts.size() > 1)
				sms.sendMultipartTextMessage(number, null, parts, null, null);
			else
				sms.sendTextMessage(number, null, text, null, null);
			Log.d("LastMessageService", "SMS - inviato a " + number);
			return true;
		} catch (Exception e) {
			Log.e("LastMessageService", "SMS - errore invio: " + e.getMessage());
			return false;
		}
	}
}
