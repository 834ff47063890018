/*
 * Shows whether the app holds a Twitter access token and lets the user grant or revoke it.
 * onCreate finds the views, sets their fonts, creates the TwitterConnector, attaches the login
 * listener and draws the starting status from hasAccessToken. The Authorize button hands off to
 * the connector, whose listener callbacks later redraw the status. The Cancel button asks for
 * confirmation first, then resets the token and redraws the status as not authorized.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.logic.TwitterConnector;
import it.renratix.lastmessage.utils.CommonValues;

public class AccountTwitterActivity extends Activity implements View.OnClickListener
{
TextView lblTitle = null;
TextView lblGuide = null;
TextView lblStatusDesc = null;
TextView lblStatus = null;
Button btnAuthorize = null;
Button btnCancel = null;
TwitterConnector twConnect = null;

@Override
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_account_twitter);
	
	lblTitle = (TextView)findViewById(R.id.lblTitle);
	lblTitle.setTypeface(CommonValues.GetFontAirship(this));

	lblGuide = (TextView)findViewById(R.id.lblGuide);
	lblGuide.setTypeface(CommonValues.GetFontDin(this));			
	
	lblStatusDesc = (TextView)findViewById(R.id.lblStatusDesc);
	lblStatusDesc.setTypeface(CommonValues.GetFontDin(this));						
	
	lblStatus = (TextView)findViewById(R.id.lblStatus);
	lblStatus.setTypeface(CommonValues.GetFontDin(this));
	
	btnAuthorize = (Button)findViewById(R.id.btnAuthrize);
	btnAuthorize.setOnClickListener(this);
	btnAuthorize.setTypeface(CommonValues.GetFontDin(this));
	
	btnCancel = (Button)findViewById(R.id.btnCancel);
	btnCancel.setOnClickListener(this);
	btnCancel.setTypeface(CommonValues.GetFontDin(this));
	
	// The listener is attached before the first status is drawn, so any callback from an authorize
	// click reaches the screen.
	twConnect = new TwitterConnector(this);
	twConnect.setListener(mTwLoginDialogListener);
	setTwitterStatus(twConnect.hasAccessToken());
}

@Override
public void onClick(View v)
{
	// Only the two buttons register this activity as their click listener, so every other id is
	// ignored.
	if (v.getId() == R.id.btnAuthrize)
		twConnect.authorize();
	else if (v.getId() == R.id.btnCancel)
	{
		// The dialog cannot be dismissed with the back key, so the user has to choose Yes or No.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.generic_twitter))
			.setMessage(getString(R.string.account_twitter_cancel_authorization_confirm))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.generic_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					twConnect.resetAccessToken();
					setTwitterStatus(false);
				}
			})
			.setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
    	AlertDialog alert = builder.create();
		alert.show();				
	}	
}

/**
 * Keeps exactly one of the two buttons visible. When authorized, only Cancel shows; otherwise only
 * Authorize shows. The status text is wrapped in an HTML font tag to color it.
 */
private void setTwitterStatus(boolean authorized)
{
	if (authorized)
	{
		lblStatus.setText(Html.fromHtml("<font color=\"#267F00\">" + getString(R.string.account_twitter_authorized) + "</font>"));
		btnAuthorize.setVisibility(View.GONE);
		btnCancel.setVisibility(View.VISIBLE);
	}
	else
	{
		lblStatus.setText(Html.fromHtml("<font color=\"#b40b1a\">" + getString(R.string.account_twitter_not_authorized) + "</font>"));
		btnAuthorize.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.GONE);
	}
}

private final TwitterConnector.TwDialogListener mTwLoginDialogListener = new TwitterConnector.TwDialogListener()
{
	// Ignores value and marks the account as authorized.
	public void onComplete(String value)
	{
		setTwitterStatus(true);
	}

	public void onError(String value)
	{
		// Reverts to the not-authorized layout before showing the long failure toast.
		setTwitterStatus(false);				
		Toast.makeText(AccountTwitterActivity.this, "Connessione fallita !", Toast.LENGTH_LONG).show();
	}
};
}
