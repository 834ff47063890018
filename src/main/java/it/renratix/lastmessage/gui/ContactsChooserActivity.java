/*
 * Lets the user pick a message recipient from the device contacts, filtered by the SEARCH_TYPE
 * extra ("sms", "email" or "twitter"), and returns the choice to the calling activity as
 * RESULT_NAME and RESULT_VALUE extras. onCreate builds the views and calls readContacts, which
 * loads contacts on a background thread behind a progress dialog; that thread posts returnRes back
 * to the UI thread to show the list. Each edit of the search box re-filters allContacts into
 * filteredContacts and rebuilds the adapter. For sms and email, a tapped contact opens
 * ContactsDetailActivity to choose one number or address, and its result is forwarded upward with
 * the saved name; a twitter contact returns at once, and a pinned placeholder row opens a dialog
 * for a value typed by hand.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.ExternalContactDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.logic.TwitterConnector;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.Contact;
import it.renratix.lastmessage.model.ContactAdapter;
import it.renratix.lastmessage.utils.CommonUtils;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContactsChooserActivity extends Activity implements AdapterView.OnItemClickListener {

	Button btnHome;
	
	Button btnAccount;
	
	Button btnShop;
	
	Button btnStats;
	
	
	ImageButton btnConfigure;
	
	ImageButton btnNotification;
	
	/**
	 * Set from the intent in onCreate; every branch in loading, filtering, clicking and the
	 * manual-entry dialog compares against "sms", "email" or "twitter".
	 */
	String searchType = "";
	
	/**
	 * Defaults to 1 when the caller sends no ALARM_ID, and is passed on to the detail, setup and
	 * notification screens.
	 */
	int alarmId = 0;
	
	static final int GET_DETAILS_REQUEST = 0;
	
	/**
	 * Stored in onItemClick before the detail screen starts, because onActivityResult needs it to
	 * add RESULT_NAME once that screen returns.
	 */
	String selectedContantName = "";
	   
	private Runnable viewContacts = null;
	
	private Dialog progressDialog = null;
	
	/**
	 * The list the adapter shows. It is reassigned rather than edited in place, so each change
	 * needs a new adapter, as refreshContactList does.
	 */
	private List<Contact> filteredContacts = null;
	
	/**
	 * Full unfiltered result of the last load. searchContacts only ever filters clones of it.
	 */
	private ArrayList<Contact> allContacts = null;
	
	private ContactAdapter contactsAdapter = null;
	
	private ListView lstContacts = null;
	
	private EditText txtSearch = null;
	
	TwitterConnector twConnector = null;
	
	/**
	 * Runs on the UI thread after the background load. It closes the progress dialog, shows the
	 * list and restores rotation, which onCreate turned off.
	 */
	private Runnable returnRes = new Runnable() {
        public void run() {
            if(progressDialog.isShowing()) 
                progressDialog.dismiss();
            refreshContactList(); 
            
            CommonUtils.enableRotation(ContactsChooserActivity.this);
            
        }
    };
	
    TextWatcher textWatcher = new TextWatcher(){
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	         
	    }
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	         
	    }
	    @Override
	    public void afterTextChanged(Editable s) {
	         // Each keystroke re-runs the whole filter against the full contact list, not against
	         // the current result.
	         searchContacts();
	    }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Stays off until returnRes turns it back on after the contact load ends.
		CommonUtils.disableRotation(ContactsChooserActivity.this);
		
		setContentView(R.layout.activity_contacts_chooser);

		searchType = getIntent().getStringExtra("SEARCH_TYPE");
		
		alarmId = getIntent().getIntExtra("ALARM_ID",1);
		
		Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(ContactsChooserActivity.this);
		
		btnConfigure = (ImageButton)findViewById(R.id.btnConfigure);
	
		btnNotification = (ImageButton)findViewById(R.id.btnNotification);
		
		txtSearch = (EditText)findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(textWatcher);		
		txtSearch.setTypeface(CommonValues.GetFontDin(ContactsChooserActivity.this));
		
		// Both lists start empty, so the list shows nothing until the background load reaches
		// refreshContactList.
		allContacts = new ArrayList<Contact>();
		filteredContacts = new ArrayList<Contact>();
        this.contactsAdapter = new ContactAdapter(ContactsChooserActivity.this,android.R.layout.simple_list_item_1, filteredContacts);
        
        lstContacts = (ListView) findViewById(R.id.lstContacts);
        lstContacts.setAdapter(this.contactsAdapter);
        lstContacts.setOnItemClickListener(this);
        
        btnHome = (Button)findViewById(R.id.btnHome);
        btnHome.setTypeface(fontRobotoBold);
        
        btnAccount = (Button)findViewById(R.id.btnAccount);
        btnAccount.setTypeface(fontRobotoBold);
        
        btnShop = (Button)findViewById(R.id.btnShop);
        btnShop.setTypeface(fontRobotoBold);
        
        btnStats = (Button)findViewById(R.id.btnStats);
        btnStats.setTypeface(fontRobotoBold);
        
        readContacts(); 
	}
	
	private void getContacts() {
		
		ExternalContactDataSource contactDs = new ExternalContactDataSource(ContactsChooserActivity.this,this);
		// If searchType matches none of the three values, allContacts stays the empty list from
		// onCreate. The casts require the data source to return ArrayList instances, because
		// clone() is called below.
		if (searchType.equals("sms")) {
			allContacts = (ArrayList<Contact>) contactDs.getAllContactsWithPhoneNumber();
		} else if (searchType.equals("email")) {
			allContacts = (ArrayList<Contact>)  contactDs.getAllContactsWithEmail();
		} else if (searchType.equals("twitter")) {
			allContacts = (ArrayList<Contact>)  contactDs.getAllTwitterContacts(twConnector);
		}
		// ArrayList.clone is a shallow copy, so later removals from filteredContacts leave
		// allContacts whole.
		filteredContacts = (List<Contact>)allContacts.clone();
		// This method runs on the background thread, so the view update is handed to the UI
		// thread.
		runOnUiThread(returnRes);
	}
	
	private void readContacts() {
		if (searchType.equals("twitter")) {
			twConnector = new TwitterConnector(ContactsChooserActivity.this);
		}
		viewContacts = new Runnable(){
            @Override
            public void run() {
                getContacts();
            }
        };
        progressDialog = new Dialog(ContactsChooserActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progressdialog_generic);
        progressDialog.show();

        // The load runs off the UI thread; the dialog shown above stays up until returnRes
        // dismisses it.
        Thread thread =  new Thread(null, viewContacts, "ContactReadBackground");
        thread.start(); 
	}
	
	private void refreshContactList() {
    	
		// The placeholder is inserted at index 0 after any sorting, so it stays first.
		// searchContacts rebuilds filteredContacts from allContacts before each call, so the row
		// appears only once.
		if (searchType.equals("sms") || searchType.equals("email")) {
			Contact c = new Contact();
			c.setContactId("NOT_IN_CONTACTS");
			c.setDisplayName(getString(R.string.contacts_not_in_contacts));
			c.setFamilyName("");
			c.setFirstName("");
			filteredContacts.add(0,c);
		}
    	// A new adapter is needed because filteredContacts may now be a different list object than
    	// the one the old adapter holds.
    	this.contactsAdapter = new ContactAdapter(ContactsChooserActivity.this,android.R.layout.simple_list_item_1, filteredContacts);
    	lstContacts.setAdapter(this.contactsAdapter);   
    }

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		
		Contact selectedContact = (Contact)parent.getAdapter().getItem(position);
		
        if(selectedContact!=null) {
        	// The name is saved before either branch so onActivityResult can attach it to the
        	// detail screen's result.
        	selectedContantName = selectedContact.getNormalizedName();
        	if (searchType.equals("sms") || searchType.equals("email")) {
        		// The placeholder's id is the only value matched here, and it is checked before
        		// the id is treated as a real contact id.
        		if (selectedContact.getContactId().equals("NOT_IN_CONTACTS")) {
        			drawAddFreeContactDialog();
        		} else {
        			// The extra keys are spelled the same way ContactsDetailActivity reads them;
        			// the detail result comes back through onActivityResult.
        			Intent myIntent = new Intent(ContactsChooserActivity.this, ContactsDetailActivity.class);
        			myIntent.putExtra("CONTANCT_ID",selectedContact.getContactId());
        			myIntent.putExtra("CONTANCT_NAME",selectedContact.getNormalizedName());
        			myIntent.putExtra("SEARCH_TYPE",searchType);
        			myIntent.putExtra("ALARM_ID",alarmId);
        			startActivityForResult(myIntent,GET_DETAILS_REQUEST);
        		}
        	} else if (searchType.equals("twitter")) {
        		
        		// For twitter there is no detail step: the contact id itself is returned as
        		// RESULT_VALUE.
        		Intent resultIntent = new Intent();
        		resultIntent.putExtra("RESULT_NAME",selectedContact.getNormalizedName());
        		resultIntent.putExtra("RESULT_VALUE", selectedContact.getContactId());
        		setResult(Activity.RESULT_OK, resultIntent);
        		finish();
        	}
        } else {
        	selectedContantName = "";
        }
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == GET_DETAILS_REQUEST) {
			if (resultCode == RESULT_OK) {
				// The detail screen returns only RESULT_VALUE; for example, a chosen number
				// arrives here and the name stored in onItemClick is added before the combined
				// intent goes to this activity's caller. Other result codes, such as a back press,
				// leave this screen open.
				data.putExtra("RESULT_NAME",selectedContantName);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	} 
	
	private void searchContacts() {
		filteredContacts = (List<Contact>)allContacts.clone();
		Iterator<Contact> iterator = filteredContacts.iterator();
		while (iterator.hasNext()) {
			Contact tempContact = iterator.next();
			// A contact is kept if any name field starts with the query or the normalized name has
			// a word starting with it. Query "bi" keeps "Mario Bianchi" through the contains("
			// bi") test. The comparison is case-insensitive, and an empty query keeps everything.
			if (searchType.equals("sms") || searchType.equals("email")) {
				if (tempContact.getNormalizedName().toLowerCase().startsWith(txtSearch.getText().toString().toLowerCase())||
					tempContact.getFamilyName().toLowerCase().startsWith(txtSearch.getText().toString().toLowerCase()) ||
					tempContact.getFirstName().toLowerCase().startsWith(txtSearch.getText().toString().toLowerCase()) ||
					tempContact.getDisplayName().toLowerCase().startsWith(txtSearch.getText().toString().toLowerCase()) ||
					tempContact.getNormalizedName().toLowerCase().contains(" "+txtSearch.getText().toString().toLowerCase())) { 
				} else {
					iterator.remove();
				}
			} else if (searchType.equals("twitter")) {
				// Twitter contacts are matched on the normalized name only.
				if (tempContact.getNormalizedName().toLowerCase().startsWith(txtSearch.getText().toString().toLowerCase())||
					tempContact.getNormalizedName().toLowerCase().contains(" "+txtSearch.getText().toString().toLowerCase())) {
				} else {
					iterator.remove();
				}
			}
		}
		// Uses Contact's natural ordering; the placeholder is added afterwards, so sorting never
		// moves it.
		Collections.sort(filteredContacts);
		refreshContactList();
	}
	
	private void drawAddFreeContactDialog() {
		final Dialog dialog = new Dialog(new ContextThemeWrapper(ContactsChooserActivity.this,R.style.CustomDialogTheme)); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_contact);

		TextView lblTitle = (TextView)dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.generic_contact_add));
    	lblTitle.setTypeface(CommonValues.GetFontAirship(ContactsChooserActivity.this));
    	
    	TextView lblText = (TextView)dialog.findViewById(R.id.lblText);
    	// Any type other than "sms" gets the email prompt and, below, the email input type; the
    	// placeholder row only exists for sms and email.
    	lblText.setText((searchType.equals("sms")) ? getString(R.string.contacts_add_phone_manually) : getString(R.string.contacts_add_email_manually));
    	lblText.setTypeface(CommonValues.GetFontDin(ContactsChooserActivity.this));

		final EditText txtNewValue = (EditText)dialog.findViewById(R.id.txtValue);
		txtNewValue.setInputType((searchType.equals("sms")) ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		txtNewValue.setTypeface(CommonValues.GetFontDin(ContactsChooserActivity.this));
		
		Button saveButton = (Button)dialog.findViewById(R.id.btnSave);
     	saveButton.setTypeface(CommonValues.GetFontDin(ContactsChooserActivity.this));
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String newValue = txtNewValue.getText().toString();
				// An empty entry does nothing, and the dialog stays open. Any non-empty text is
				// returned unchecked, with an empty RESULT_NAME.
				if (!newValue.equals("")) {
					Intent resultIntent = new Intent();
	        		resultIntent.putExtra("RESULT_NAME","");
	        		resultIntent.putExtra("RESULT_VALUE", newValue);
	        		setResult(Activity.RESULT_OK, resultIntent);
	        		dialog.dismiss();
	        		finish();
				}
			}    
		});
		Button cancelButton = (Button)dialog.findViewById(R.id.btnCancel);
		cancelButton.setTypeface(CommonValues.GetFontDin(ContactsChooserActivity.this));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only closes the dialog; the chooser stays open with its list unchanged.
				dialog.dismiss();
			}
		});
   	 
		dialog.show();
		
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		// Covers the case where the activity is destroyed while the background load is still
		// showing its dialog.
		if (progressDialog!=null)
        	if(progressDialog.isShowing()) 
        		progressDialog.cancel();
	}
	
	public void onClickPrevAlarm(View v) {
		
	}
	
	public void onClickNextAlarm(View v) {
		
	}
	
	public void onClickConfigure(View v) {
		Intent i = new Intent(ContactsChooserActivity.this, AlarmSetupActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", alarmId);
		startActivity(i);
	}
	
	public void onClickNotification(View v) {
		Intent i = new Intent(ContactsChooserActivity.this, NotificationLogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", alarmId);
		startActivity(i);
	}
	
	/**
	 * Users with the "profiles" purchase go to the profiles home screen. Others go to the main
	 * screen opened on the first stored alarm, or on id 1 when no alarms exist. The database
	 * helper is closed before the new activity starts.
	 */
	public void onClickHome(View v) {
		
		DatabaseHelper dbHelp = new DatabaseHelper(ContactsChooserActivity.this);
		boolean hasProfiles = (new VendingDataSource(dbHelp)).hasBought("profiles");
		Intent i;
		if (hasProfiles) {
			i = new Intent(ContactsChooserActivity.this, MainProfilesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			i = new Intent(ContactsChooserActivity.this, MainActivty.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
			List<AlarmMessage> alarms = alarmDs.getAllMessages();
			if ((alarms != null) && (alarms.size()>0)) {
				i.putExtra("ALARM_ID", (int)(alarms.get(0)).getAlarmId());
			} else {
				i.putExtra("ALARM_ID", 1);
			}
		}
		dbHelp.close();
		startActivity(i);
	}
	
	public void onClickAccount(View v) {
		Intent i = new Intent(ContactsChooserActivity.this, AccountTabHostActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("FirstTab", "email");
		startActivity(i);
	}
	
	public void onClickShop(View v) {
		Intent i = new Intent(ContactsChooserActivity.this, ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void onClickStats(View v) {
		Intent i = new Intent(ContactsChooserActivity.this, StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
