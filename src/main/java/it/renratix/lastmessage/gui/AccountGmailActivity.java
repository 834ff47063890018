package it.renratix.lastmessage.gui;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Label;
import com.google.api.services.gmail.model.ListLabelsResponse;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.logic.GMailSender;
import it.renratix.lastmessage.model.GMailSendResult;
import it.renratix.lastmessage.utils.CommonUtils;
import it.renratix.lastmessage.utils.CommonValues;
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;


public class AccountGmailActivity extends Activity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

	TextView lblTitle = null;
	TextView lblGmailAccount = null;
	TextView lblCurrentAccount = null;
	Button btnSelectAccount = null;
	Button btnChangeAccount= null;
	Button btnSendTest = null;
	
	
	GoogleAccountCredential mCredential;
    Dialog mProgressDlg;
    
    
    /**
     * These codes must stay distinct: onActivityResult dispatches on them, and the permission code
     * also ties EasyPermissions to the AfterPermissionGranted annotation on chooseAccount.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    static final int REQUEST_USER_RECOVERABLE_AUTH_IO = 1004;
    

    private static final String PREF_ACCOUNT_NAME = "accountName";
    private static final String[] SCOPES = { "https://www.googleapis.com/auth/gmail.send" };
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_gmail);
        
        
        // Title
        lblTitle = (TextView)findViewById(R.id.lblTitle);
        lblTitle.setTypeface(CommonValues.GetFontAirship(this));
        
        lblCurrentAccount = (TextView)findViewById(R.id.lblCurrentAccount);
        lblCurrentAccount.setTypeface(CommonValues.GetFontDin(this));

        
        // Gmail account.
        lblGmailAccount = (TextView)findViewById(R.id.lblGmailAccount);
        lblGmailAccount.setTypeface(CommonValues.GetFontDin(this));
        
        
        // Buttons.
        btnSelectAccount = (Button)findViewById(R.id.btnSelectAccount);
        btnSelectAccount.setTypeface(CommonValues.GetFontDin(this));
        btnSelectAccount.setOnClickListener(this);
        
        btnChangeAccount = (Button)findViewById(R.id.btnChangeAccount);
        btnChangeAccount.setTypeface(CommonValues.GetFontDin(this));
        btnChangeAccount.setOnClickListener(this);
        
        btnSendTest = (Button)findViewById(R.id.btnSendTest);
        btnSendTest.setTypeface(CommonValues.GetFontDin(this));
        btnSendTest.setOnClickListener(this);
        
        
        // Progress dialog.
        mProgressDlg = new Dialog(this);
        mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDlg.setContentView(R.layout.progressdialog_generic);
        TextView lblMessage = (TextView)mProgressDlg.findViewById(R.id.lblText);
        lblMessage.setText(getString(R.string.generic_loading_caps));
        
        
        
        // Initialize the credential.
        mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
    }
    
    
    
    @Override
	public void onClick(View v) {
		
    	switch (v.getId()) {
	    	case R.id.btnSelectAccount:
	    		getResultsFromApi(false);
	    		break;
	    		
	    	case R.id.btnChangeAccount:
	    		getResultsFromApi(true);
	    		break;
	    		
	    	case R.id.btnSendTest:
	    		sendTestEmail();
	    		break;
    	}
    }
    
    
    
    /**
     * Rotation stays locked while the send runs; asyncResult unlocks it.
     */
    private void sendTestEmail() {
    	
		CommonUtils.disableRotation(this);
    	
        // If the task cannot be started, it is reported as a generic error so asyncResult still
        // runs and unlocks rotation.
        try {
    		async = new AsyncTaskHelper(this).execute();    			
		}
		catch (Exception e)
		{
			GMailSendResult res = new GMailSendResult(GMailSendResult.ResultCodeEnum.GENERIC_ERROR, null);
			asyncResult(res);
		}
    }
    
    
    
    private void loadAccountDetails() {
    	
    	String userName = SharedPrefsUtils.getGoogleAccountName(this);
    	
    	// An empty stored name means no account is chosen. Only the select button shows, and the
    	// test send stays hidden.
    	if (userName.equals(""))
    	{
    		// No user.
    		btnSelectAccount.setVisibility(View.VISIBLE);
			btnChangeAccount.setVisibility(View.GONE);
			btnSendTest.setVisibility(View.GONE);
			lblGmailAccount.setText(getString(R.string.account_gmail_none));
    	}
    	else
    	{
    		btnSelectAccount.setVisibility(View.GONE);
			btnChangeAccount.setVisibility(View.VISIBLE);
			btnSendTest.setVisibility(View.VISIBLE);
			lblGmailAccount.setText(userName);
			
			// This restores the credential from the saved name on every resume. A later select
			// with forceChooseAccount false then skips the picker.
			if (mCredential != null)
				mCredential.setSelectedAccountName(userName);
    	}
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();


    	loadAccountDetails();
    }
    
    
    AsyncTask<Void, Void, Void> async;
    ProgressDialog dialog;
    
    
    private void asyncResult(GMailSendResult result)
    {
    	
    	// A USER_RECOVERABLE_AUTH_IO result opens the consent intent. A RESULT_OK reply to it
    	// re-sends the test mail in onActivityResult. Codes not matched here show nothing but
    	// still unlock rotation.
    	if (result.getResultCode() == GMailSendResult.ResultCodeEnum.OK)
		{
			Toast.makeText(this, getString(R.string.account_gmail_test_email_send_ok), Toast.LENGTH_SHORT).show();
		}
		else if (result.getResultCode() == GMailSendResult.ResultCodeEnum.USER_RECOVERABLE_AUTH_IO)
		{
			startActivityForResult(result.getExtraIntent(), REQUEST_USER_RECOVERABLE_AUTH_IO);
		}
		else if (result.getResultCode() == GMailSendResult.ResultCodeEnum.GENERIC_ERROR)
		{
			Toast.makeText(this, getString(R.string.account_gmail_test_email_send_ko), Toast.LENGTH_LONG).show();
		}

    	CommonUtils.enableRotation(this);
    }
    
    
    
	public void onDestroy() {
		super.onDestroy();
		
				
		// Dismissing avoids leaking the dialog window once the activity is gone.
		if (dialog != null)
		{
			if (dialog.isShowing())
				dialog.dismiss();
		}
		
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no result reaches
		// asyncResult.
		if (async != null)
			async.cancel(true);
		
	}
    
    
    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    private void getResultsFromApi(boolean forceChooseAccount) {
    	
    	
        // Checks run in a fixed order: Play Services, then a chosen account, then network.
        // forceChooseAccount true, from the change button, always opens the picker even when an
        // account is set.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (!forceChooseAccount && mCredential.getSelectedAccountName() != null && !mCredential.getSelectedAccountName().equals("")) {
            // The account name is saved to preferences only when the device is online. Offline,
            // the picked name lives only in the credential until the next try.
            if (!isDeviceOnline()) {
                Toast.makeText(this, "No network connection available.", Toast.LENGTH_SHORT).show(); 
            } else {
            	SharedPrefsUtils.setGoogleAccountName(this, mCredential.getSelectedAccountName());
            	loadAccountDetails();
            }
        } else {
            chooseAccount();
        }
    }
    
    
    
    
    /**
     * Shows an account picker dialog to the user. Note that choosing the
     * account to use with the credentials object requires the app to have the
     * GET_ACCOUNTS permission, which is requested here if it is not already
     * present. The AfterPermissionGranted annotation indicates that this
     * function will be rerun automatically whenever the GET_ACCOUNTS permission
     * is granted.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
        	        	
            startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        }
        else 
        {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(this, "This app needs to access your Google account (via Contacts).", REQUEST_PERMISSION_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
        }
    }
    
    
    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode code indicating the result of the incoming
     *     activity result.
     * @param data Intent (containing result data) returned by incoming
     *     activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
       
        
        switch (requestCode) {
        
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != RESULT_OK) {
                    Toast.makeText(this, "This app requires Google Play Services. Please install Google Play Services on your device and relaunch this app.", Toast.LENGTH_SHORT).show();                    
                } else {
                    getResultsFromApi(false);
                }
                break;
                
                
            case REQUEST_ACCOUNT_PICKER:
                // Cancelling the picker, or a reply with no name, leaves the credential and stored
                // account unchanged.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mCredential.setSelectedAccountName(accountName);
                        // Re-entering with false stores the picked name and refreshes the buttons.
                        getResultsFromApi(false);
                    }
                }
                break;
                
                
            case REQUEST_AUTHORIZATION:
                if (resultCode == RESULT_OK) {
                    getResultsFromApi(false);
                }
                break;
                
                
            
            case REQUEST_USER_RECOVERABLE_AUTH_IO:
                if (resultCode == RESULT_OK) {
                	sendTestEmail();
                }
            	break;
        }	
    }
    
    
    
    
    
    /**
     * Respond to requests for permissions at runtime for API 23 and above.
     * @param requestCode The request code passed in
     *     requestPermissions(android.app.Activity, String, int, String[])
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *     which is either PackageManager.PERMISSION_GRANTED
     *     or PackageManager.PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    	// Forwarding to EasyPermissions is what reruns chooseAccount once GET_ACCOUNTS is granted.
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
    	
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    
    
    
    
    /**
     * Callback for when a permission is granted using the EasyPermissions library.
     * @param requestCode The request code associated with the requested permission
     * @param list The requested permission list. Never null.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {    	
        // Do nothing.
    }
    
    
    
    
    /**
     * Callback for when a permission is denied using the EasyPermissions library.
     * @param requestCode The request code associated with the requested permission
     * @param list The requested permission list. Never null.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {    	
        // Do nothing.
    }
    
    
    
    
    
    /**
     * Checks whether the device currently has a network connection.
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
    	
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network.
        return (networkInfo != null && networkInfo.isConnected());
    }
    
    
    
    
    /**
     * Check that Google Play services APK is installed and up to date.
     * @return true if Google Play Services is available and up to
     *     date on this device; false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
    	
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        
        
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }
    
    
    
    
    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
    	
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Errors the user cannot resolve show no dialog, so the tap does nothing.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }
    
    
    
    
    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     * @param connectionStatusCode code describing the presence (or lack of)
     *     Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
    	
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's outcome returns to onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES.
        Dialog dialog = apiAvailability.getErrorDialog(AccountGmailActivity.this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }
    
    
    
    
    
    /**
     * An asynchronous task that handles the Gmail API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, List<String>> {
    	
        private Gmail mService = null;
        private Exception mLastError = null;

        public MakeRequestTask(GoogleAccountCredential credential) {
        	
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.gmail.Gmail.Builder(transport, jsonFactory, credential).setApplicationName("Gmail API Android Quickstart").build();
        }

        /**
         * Background task to call Gmail API.
         * @param params no parameters needed for this task.
         */
        @Override
        protected List<String> doInBackground(Void... params) {
        	
            // Errors are stored and the task is cancelled, so onCancelled runs on the UI thread
            // instead of onPostExecute and reports mLastError.
            try {
                return getDataFromApi();
            } catch (Exception e) {
                mLastError = e;
                // onCancelled branches on the stored error type: a Play Services error shows its
                // dialog, an auth error starts the consent screen, and anything else becomes a
                // toast.
                cancel(true);
                return null;
            }
        }

        /**
         * Fetch a list of Gmail labels attached to the specified account.
         * @return List of Strings labels.
         * @throws IOException
         */
        private List<String> getDataFromApi() throws IOException {
        	
            // Get the labels in the user's account.
            String user = "me";
            List<String> labels = new ArrayList<String>();
            // In the Gmail API, "me" names the account the credential is authorised for.
            ListLabelsResponse listResponse = mService.users().labels().list(user).execute();
            for (Label label : listResponse.getLabels()) {
                labels.add(label.getName());
            }
            
            
            return labels;
        }

        @Override
        protected void onPreExecute() {        	        	
            mProgressDlg.show();
        }

        @Override
        protected void onPostExecute(List<String> output) {
        	
            // The dialog is hidden, not dismissed, because the single instance from onCreate is
            // reused.
            mProgressDlg.hide();
            
            
            // Header at index 0 makes three labels print as four lines.
            if (output == null || output.size() == 0) {
                Toast.makeText(AccountGmailActivity.this, "No results returned.", Toast.LENGTH_SHORT).show();
            } else {
                output.add(0, "Data retrieved using the Gmail API:");
                
                Toast.makeText(AccountGmailActivity.this, TextUtils.join("\n", output), Toast.LENGTH_SHORT).show();
            }
        }
        
        

        @Override
        protected void onCancelled() {
        	
            mProgressDlg.hide();
            
            
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(((GooglePlayServicesAvailabilityIOException) mLastError).getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) mLastError).getIntent(), AccountGmailActivity.REQUEST_AUTHORIZATION);
                } else {
                    Toast.makeText(AccountGmailActivity.this, "The following error occurred:\n" + mLastError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AccountGmailActivity.this, "Request cancelled.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    

    
    
    
	private class AsyncTaskHelper extends AsyncTask<Void, Void, Void>
	{
		private Context context;
		private GMailSendResult sendResult;
		
		public AsyncTaskHelper(Context ctx)
		{
			context = ctx;
			// This writes the outer dialog field, so onDestroy can dismiss whichever dialog the
			// latest helper created.
			dialog = new ProgressDialog(context);
		}
		
		
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				String senderAccount = SharedPrefsUtils.getGoogleAccountName(AccountGmailActivity.this);
				GMailSender gmSend = new GMailSender(context);
				// The sender comes from the credential, which loadAccountDetails fills from
				// preferences. Any exception becomes GENERIC_ERROR.
				sendResult = gmSend.sendEmail(getString(R.string.account_gmail_test_email_subject), getString(R.string.account_gmail_test_email_body), mCredential.getSelectedAccountName());
			} 
			catch (Exception e) 
			{
				sendResult = new GMailSendResult(GMailSendResult.ResultCodeEnum.GENERIC_ERROR, null);
			}
			
			return null;
		}
		
		
		
		@Override
        protected void onPreExecute()
        {
            dialog.setMessage(context.getText(R.string.sending_test_email));
            dialog.show();
        }
		
		
		
        /**
         * The result is handled even when the progress dialog was cancelled before the task
         * ended, so the outcome is shown and rotation unlocked.
         */
        @Override
        protected void onPostExecute(final Void success)
        {               
            if (dialog != null)
            {
               if ( dialog.isShowing())
               {
            	   dialog.dismiss();
               }
               asyncResult(sendResult);
            }
        }
	}
    
    
	
    

}
