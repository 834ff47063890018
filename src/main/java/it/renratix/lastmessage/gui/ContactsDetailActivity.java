/*
 * Shows the phone numbers or email addresses of one contact, chosen by the SEARCH_TYPE extra, and
 * returns the tapped entry as RESULT_VALUE with RESULT_OK. ContactsChooserActivity starts it with
 * CONTANCT_ID, CONTANCT_NAME, SEARCH_TYPE and ALARM_ID, then adds the contact name to the result
 * itself. The bottom and top bar buttons open the same screens as in the chooser, passing along
 * the alarm id where needed.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.ExternalContactDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.ContactEmail;
import it.renratix.lastmessage.model.ContactPhone;
import it.renratix.lastmessage.model.EmailDetailAdapter;
import it.renratix.lastmessage.model.PhoneDetailAdapter;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

public class ContactsDetailActivity extends Activity implements AdapterView.OnItemClickListener {

	private EmailDetailAdapter emailDetailAdapter;
	
	private PhoneDetailAdapter phoneDetailAdapter;
	
	private String contactID;
	
	private String contactName;
	
	private String searchType;
	
	private int alarmId;
	
	private TextView txtContact;
	
	private ListView lstDetails;
	
	Button btnHome;
	
	Button btnAccount;
	
	Button btnShop;
	
	Button btnStats;
	
	ImageButton btnConfigure;
	
	ImageButton btnNotification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_contacts_detail);
	
		Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(ContactsDetailActivity.this);
		
		btnConfigure = (ImageButton)findViewById(R.id.btnConfigure);
		
		btnNotification = (ImageButton)findViewById(R.id.btnNotification);
		
		txtContact = (TextView)findViewById(R.id.txtContact);
		txtContact.setTypeface(CommonValues.GetFontAirship(ContactsDetailActivity.this));
		
		lstDetails = (ListView)findViewById(R.id.lstDetails);
		
		
		// The keys keep the sender's spelling, "CONTANCT_", and must match it exactly. ALARM_ID
		// falls back to 1 when absent.
		contactName = getIntent().getStringExtra("CONTANCT_NAME");
		contactID = getIntent().getStringExtra("CONTANCT_ID");
		searchType = getIntent().getStringExtra("SEARCH_TYPE");
		alarmId = getIntent().getIntExtra("ALARM_ID",1);
		
		txtContact.setText(contactName);
		
		// Only "sms" and "email" get an adapter; for any other type the list stays empty and
		// cannot be tapped.
		if (searchType.equals("sms")) {
			phoneDetailAdapter = new PhoneDetailAdapter(ContactsDetailActivity.this,android.R.layout.simple_list_item_1, getPhoneDetails());
			lstDetails.setAdapter(phoneDetailAdapter);
		} else if (searchType.equals("email")) {
			emailDetailAdapter = new EmailDetailAdapter(ContactsDetailActivity.this,android.R.layout.simple_list_item_1, getEmailDetails());
			lstDetails.setAdapter(emailDetailAdapter);	
		}
		
		lstDetails.setOnItemClickListener(this);
		
		btnHome = (Button)findViewById(R.id.btnHome);
        btnHome.setTypeface(fontRobotoBold);
        
        btnAccount = (Button)findViewById(R.id.btnAccount);
        btnAccount.setTypeface(fontRobotoBold);
        
        btnShop = (Button)findViewById(R.id.btnShop);
        btnShop.setTypeface(fontRobotoBold);
        
        btnStats = (Button)findViewById(R.id.btnStats);
        btnStats.setTypeface(fontRobotoBold);
	}
	
	
	
	@Override
	public void onResume() {
		
		super.onResume();
	}

	/**
	 * Reads the phone numbers for contactID from the device contacts, through the data source.
	 */
	private List<ContactPhone> getPhoneDetails() {
		
		ExternalContactDataSource contactDs = new ExternalContactDataSource(ContactsDetailActivity.this);
			
		return contactDs.getContactPhoneNumbers(contactID);
	}
	
/**
 * Reads the email addresses for contactID from the device contacts, through the data source.
 */
private List<ContactEmail> getEmailDetails() {
		
		ExternalContactDataSource contactDs = new ExternalContactDataSource(ContactsDetailActivity.this);
			
		return contactDs.getContactEmailAddresses(contactID);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		
		// Stays empty for a search type other than sms or email, though RESULT_OK is still
		// returned.
		String resultValue = "";
		
		if (searchType.equals("sms")) {
			// The cast matches the adapter chosen in onCreate for the same searchType.
			ContactPhone selectedNumer = (ContactPhone)parent.getAdapter().getItem(position);
			resultValue = selectedNumer.getNumber();
		} else if (searchType.equals("email")) {
			ContactEmail selectedAddress = (ContactEmail)parent.getAdapter().getItem(position);
			resultValue = selectedAddress.getEmail();
		}  
		
		// Only the value is returned; the chooser adds RESULT_NAME from its saved contact name.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("RESULT_VALUE", resultValue);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
		
	}
	
	public void onClickPrevAlarm(View v) {
		
	}
	
	public void onClickNextAlarm(View v) {
		
	}
	
	/**
	 * Opens the setup screen for the same alarm id this screen received.
	 */
	public void onClickConfigure(View v) {
		Intent i = new Intent(ContactsDetailActivity.this, AlarmSetupActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", alarmId);
		startActivity(i);
	}
	
	public void onClickNotification(View v) {
		Intent i = new Intent(ContactsDetailActivity.this, NotificationLogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", alarmId);
		startActivity(i);
	}
	
	/**
	 * Users with the "profiles" purchase go to the profiles home screen. Others go to the main
	 * screen on the first stored alarm's id, or 1 if there are no alarms. The helper is closed
	 * before the activity starts.
	 */
	public void onClickHome(View v) {
		
		DatabaseHelper dbHelp = new DatabaseHelper(ContactsDetailActivity.this);
		boolean hasProfiles = (new VendingDataSource(dbHelp)).hasBought("profiles");
		Intent i;
		if (hasProfiles) {
			i = new Intent(ContactsDetailActivity.this, MainProfilesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			i = new Intent(ContactsDetailActivity.this, MainActivty.class);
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
		Intent i = new Intent(ContactsDetailActivity.this, AccountTabHostActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("FirstTab", "email");
		startActivity(i);
	}
	
	public void onClickShop(View v) {
		Intent i = new Intent(ContactsDetailActivity.this, ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void onClickStats(View v) {
		Intent i = new Intent(ContactsDetailActivity.this, StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
