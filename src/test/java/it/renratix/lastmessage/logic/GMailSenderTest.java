/*
 * Checks that sending mail with no Google account chosen gives a generic error and delivers
 * nothing to the StandInServer set as the gmail service URL.
 */
package it.renratix.lastmessage.logic;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import it.renratix.lastmessage.model.GMailSendResult;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GMailSenderTest {

	private StandInServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		ctx = RuntimeEnvironment.getApplication();
		SharedPrefsUtils.setServiceUrl(ctx, "gmail", server.getBaseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void genericErrorWithoutAccount() {
		// This test adds and chooses no account, so the sender has no account to send from.
		GMailSendResult result = new GMailSender(ctx).sendEmail("Battery low", "My phone is dying", "friend@example.com");

		assertEquals(GMailSendResult.ResultCodeEnum.GENERIC_ERROR, result.getResultCode());
		// Zero mails shows that the send fails before anything reaches the server.
		assertEquals(0, server.getMails().size());
	}
}
