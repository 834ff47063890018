/*
 * Shows whether Facebook credentials are stored and lets the user log in or clear them. onCreate
 * styles the views, then loadFacebookStatus restores any saved credentials through
 * FacebookConnector and passes the outcome to setFacebookStatus. Later login results come back
 * through loginRes into the same method, so every path updates the screen in one place.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.logic.FacebookConnector;
import it.renratix.lastmessage.utils.CommonValues;

public class AccountFacebookActivity extends Activity implements android.view.View.OnClickListener {

	TextView lblTitle=null;
	TextView lblGuide=null;
	TextView lblStatusDesc=null;
	TextView lblStatus=null;
	Button btnSave=null;
	Button btnCancel=null;
	
	//facebook stuff
	FacebookConnector.LoginResult loginRes=new FacebookConnector.LoginResult() {
		
		//The result via interface. 
		// This might be useful if authentication or anything
		// must be done asyncronously
		@Override
		public void getResult(boolean result) {
			setFacebookStatus(result);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_facebook);
		
		//LABELS
		lblTitle=(TextView) findViewById(R.id.lblTitle);
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
		lblGuide=(TextView) findViewById(R.id.lblGuide);
		lblGuide.setTypeface(CommonValues.GetFontDin(this));
		lblStatusDesc=(TextView) findViewById(R.id.lblStatusDesc);
		lblStatusDesc.setTypeface(CommonValues.GetFontDin(this));
		lblStatus=(TextView) findViewById(R.id.lblStatus);
		lblStatus.setTypeface(CommonValues.GetFontDin(this));
		
		btnSave=(Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnSave.setTypeface(CommonValues.GetFontDin(this));
		btnCancel=(Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnCancel.setTypeface(CommonValues.GetFontDin(this));
		
		// This must run after the views are looked up, because setFacebookStatus writes to
		// lblStatus, btnSave and btnCancel.
		loadFacebookStatus();

	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btnSave){
			try {
				// loginRes is passed so the login outcome reaches setFacebookStatus; any exception
				// is swallowed and leaves the screen unchanged.
				FacebookConnector fbConnector=new FacebookConnector(this,this,loginRes);
				fbConnector.login(true);
			} catch (Exception e) {				
			}			
		} else if (v.getId()==R.id.btnCancel){			
			try {
				// No callback is needed here, since the status is set to false right after the
				// credentials are cleared.
				FacebookConnector fbConnector=new FacebookConnector(this,this,null);
				fbConnector.clearCredentials();
				setFacebookStatus(false);
			} catch (Exception e) {				
			}	
		}

	}
	
	
	private void loadFacebookStatus(){
		FacebookConnector fbConnector=new FacebookConnector(this,this,loginRes);
		// The boolean returned by restoreCredentials is shown directly as the authentication
		// status.
		setFacebookStatus(fbConnector.restoreCredentials(fbConnector.getFacebook()));
	}
	
	private void setFacebookStatus(boolean status){
		// When authenticated, the status is shown in green and only the cancel button is visible;
		// otherwise it is shown in red and only the save button is visible.
		if (status) {	
			lblStatus.setText(Html.fromHtml("<font color=\"#267F00\">"+getString(R.string.account_facebook_authenticated)+"</font>"));
			btnSave.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);	
		} else {						
			lblStatus.setText(Html.fromHtml("<font color=\"#b40b1a\">"+getString(R.string.account_facebook_not_authenticated)+"</font>"));
			btnSave.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.GONE);			
		}		
		
	}
}
