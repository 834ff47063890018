/*
 * Sends a plain-text email from the user's chosen Google account. It binds an OAuth2 credential
 * for the gmail.send scope to that account and builds a Gmail client. It then writes a MIME
 * message whose sender is the account itself, encodes it as base64url into the message's raw field
 * and sends it for "me". Each outcome comes back as a GMailSendResult. When consent is missing,
 * the result carries the consent intent for the caller to start.
 */
package it.renratix.lastmessage.logic;

import android.content.Context;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Message;

import it.renratix.lastmessage.model.GMailSendResult;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Invio email dall'account Google scelto dall'utente (SharedPrefsUtils.getGoogleAccountName)
 * tramite Gmail API users.messages.send, con la stessa credenziale di AccountGmailActivity
 * (scope gmail.send). The API root comes from the service-URL setting "gmail".
 */
public class GMailSender {

	/**
	 * Used to read the account name and service URL and to build the credential.
	 */
	private Context ctx;

	public GMailSender(Context context) {
		this.ctx = context;
	}

	/**
	 * Never null: OK, USER_RECOVERABLE_AUTH_IO with the consent intent, or GENERIC_ERROR.
	 */
	public GMailSendResult sendEmail(String subject, String body, String to) {
		String account = SharedPrefsUtils.getGoogleAccountName(ctx);
		// An empty name means no account was chosen, so no credential or client is built.
		if (account.equals("")) {
			Log.d("LastMessageService", "Gmail - nessun account selezionato");
			return new GMailSendResult(GMailSendResult.ResultCodeEnum.GENERIC_ERROR, null);
		}

		try {
			// The token is not fetched here. It is obtained when execute() runs, which is where a
			// missing consent surfaces.
			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(ctx, Arrays.asList(GmailScopes.GMAIL_SEND));
			credential.setSelectedAccountName(account);

			// The root URL can be redirected through the "gmail" service setting. Otherwise it is
			// the library default.
			Gmail service = new Gmail.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
					.setRootUrl(SharedPrefsUtils.getServiceUrl(ctx, "gmail", Gmail.DEFAULT_ROOT_URL))
					.setApplicationName("LastMessage").build();

			// Messaggio MIME, codificato base64url nel campo raw
			MimeMessage mime = new MimeMessage(Session.getDefaultInstance(new Properties(), null));
			// A malformed address makes InternetAddress throw an AddressException, which is
			// reported as GENERIC_ERROR.
			mime.setFrom(new InternetAddress(account));
			mime.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
			mime.setSubject(subject, "UTF-8");
			mime.setText(body, "UTF-8");
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// writeTo serializes the headers and the UTF-8 body into bytes.
			mime.writeTo(buffer);

			Message message = new Message();
			// The raw field expects URL-safe base64, which uses "-" and "_" instead of "+" and
			// "/".
			message.setRaw(Base64.encodeBase64URLSafeString(buffer.toByteArray()));
			// "me" means the account behind the credential. execute() is a blocking network call,
			// so sendEmail must run off the main thread.
			service.users().messages().send("me", message).execute();

			Log.d("LastMessageService", "Gmail - email inviata a " + to);
			return new GMailSendResult(GMailSendResult.ResultCodeEnum.OK, null);

		} catch (UserRecoverableAuthIOException e) {
			// L'utente deve autorizzare l'app: il chiamante apre l'intent di consenso
			Log.d("LastMessageService", "Gmail - autorizzazione richiesta");
			// The caller starts this intent to ask the user for the gmail.send permission.
			return new GMailSendResult(GMailSendResult.ResultCodeEnum.USER_RECOVERABLE_AUTH_IO, e.getIntent());
		} catch (Exception e) {
			Log.e("LastMessageService", "Gmail - errore invio: " + e.getMessage());
			return new GMailSendResult(GMailSendResult.ResultCodeEnum.GENERIC_ERROR, null);
		}
	}
}
