/*
 * Lets the user manage the Twitter recipients and Twitter options of one alarm, chosen by the
 * ALARM_ID extra. onCreate reads the alarm's tweet flag and its stored "twitter" contacts from the
 * database and builds one table row per contact. Adding a contact first appends a hidden
 * placeholder row and launches the contact chooser; onActivityResult then either stores the chosen
 * contact and reveals the row, or removes the placeholder. The editedRow field carries that row
 * between the two steps, and each database access opens a data source and closes its helper
 * straight away. onResume refreshes the geolocation and wifi toggles from purchases, and the back
 * key asks the hosting tab activity to save its children.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.logic.TwitterConnector;
import it.renratix.lastmessage.model.AlarmContact;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

public class ContactsTwitterSetupActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code that lets onActivityResult recognise the answer from the chooser started in
	 * onClick.
	 */
	private static final int GET_DETAILS_REQUEST = 1000;
	/**
	 * Ids given to the three children of every dynamic row; because all rows reuse them, children
	 * are found by scanning one row's children instead of with findViewById, and onClick matches
	 * DELETE_BUTTON_ID to spot a delete press.
	 */
	private static final int CONTACTID_LABEL_ID = 3;
	private static final int VALUE_LABEL_ID = 4;
	private static final int DELETE_BUTTON_ID = 5;
	
	/**
	 * Row being filled or deleted right now; set by onClick and cleared in onActivityResult, so a
	 * result that arrives while it is null leaves the table untouched.
	 */
	private TableRow editedRow=null;
	private Button btnAddRow=null;
	private ToggleButton toggleGeloc=null;
	private ToggleButton toggleWifi=null;
	private ImageButton buyGeoLoc=null;
	private ImageButton buyWifi=null;
	private CheckBox chkTweet=null;
	
	/**
	 * Incremented once per AddNewRow call; removing a row does not decrease it.
	 */
	int rowCount=0;
	int alarmId=0;
	/**
	 * Caches a successful token check so checkTwitterConfiguration stops asking the connector once
	 * it has passed.
	 */
	boolean twitterConfig=false;
	
	ScrollView scroll=null;
	TableLayout framePlaceHolder=null;
	TwitterConnector twConnect=null;
	
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_contacts_twitter_setup);
			
			// Defaults to 0 when the extra is missing, and every query below then uses alarm 0.
			alarmId=getIntent().getIntExtra("ALARM_ID", 0);

			btnAddRow=(Button) findViewById(R.id.btnAddRow);
			btnAddRow.setTypeface(CommonValues.GetFontDin(this));
			btnAddRow.setOnClickListener(this);
			framePlaceHolder=(TableLayout) findViewById(R.id.tblDynamicRows);
			scroll=(ScrollView) findViewById(R.id.scrollContacts);
			
			chkTweet=(CheckBox) findViewById(R.id.chkTweet);
			chkTweet.setTypeface(CommonValues.GetFontDin(this));
			chkTweet.setOnCheckedChangeListener(this);
			
			toggleGeloc = (ToggleButton) findViewById(R.id.toggleGeoLoc);
			toggleWifi = (ToggleButton) findViewById(R.id.toggleWifi);
			buyGeoLoc=(ImageButton) findViewById(R.id.imgBuyGeoLoc);
			buyWifi=(ImageButton) findViewById(R.id.imgBuyWifi);

			// The checkbox listener is already attached, so when the stored tweet flag is true,
			// loading it fires onCheckedChanged and runs the Twitter check at startup.
			loadMessage();
			loadContacts();			
	    }


	public void onClick(View v) {
		if (v.getId()==R.id.btnAddRow){
			// Without a Twitter token no row is created; the check shows the configuration alert
			// instead.
			if (checkTwitterConfiguration()==true){
		        // Placeholder row whose hidden id label reads "-1"; it stays in editedRow until
		        // the chooser returns.
		        editedRow=AddNewRow(-1,true);
		        
		        Intent intent = new Intent(this, ContactsChooserActivity.class);
				intent.putExtra("SEARCH_TYPE", "twitter");
				intent.putExtra("ALARM_ID", alarmId);
				startActivityForResult(intent, GET_DETAILS_REQUEST);
			}
		}else if (v.getId()==DELETE_BUTTON_ID){
			// The delete button's parent is its row, because AddNewRow adds the button straight to
			// the TableRow.
			TableRow tr=(TableRow)v.getParent();
			editedRow=tr;
			onDeleteRowButtonPressed(v);
		}
	}

	
    /**
     * Builds a row of three hidden children (contact id label, name label, delete button), appends
     * it to the table and returns it. For example, AddNewRow(-1, true) yields an invisible row
     * whose id label reads "-1"; setContactDetail later fills it in and makes it visible.
     */
    private TableRow AddNewRow(long fieldId, boolean getFocus){
    	
		TableRow.LayoutParams rowParams =new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		rowParams.weight=1;
		rowParams.gravity=Gravity.CENTER_VERTICAL;
    	
    	TableRow tr=new TableRow(this);
    	tr.setLayoutParams(rowParams);
    	tr.setGravity(Gravity.CENTER_VERTICAL);
    	
		//row data for contactID
		TextView lblId=new TextView(this);
    	lblId.setGravity(Gravity.CENTER_VERTICAL);
    	lblId.setText(String.valueOf(fieldId));
    	lblId.setVisibility(View.GONE);
    	lblId.setId(CONTACTID_LABEL_ID);

		TableRow.LayoutParams labelParams =new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		labelParams.weight=0.9f;
		labelParams.gravity=Gravity.CENTER_VERTICAL;

		//create element for a value
		TextView lblValue=new TextView(this);
    	lblValue.setLayoutParams(labelParams);
    	lblValue.setGravity(Gravity.CENTER_VERTICAL);
    	lblValue.setText(String.valueOf(fieldId));
    	lblValue.setVisibility(View.GONE);
    	lblValue.setEllipsize(TextUtils.TruncateAt.END);
    	lblValue.setId(VALUE_LABEL_ID);
		lblValue.setTypeface(CommonValues.GetFontDin(this));
		lblValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

		//Create button for delete
    	TableRow.LayoutParams btnParamsET=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	ImageButton btnDelete=new ImageButton(this);
    	btnDelete.setId(DELETE_BUTTON_ID);
    	btnDelete.setImageDrawable(getResources().getDrawable(R.drawable.delete));
    	btnDelete.setVisibility(View.GONE);
    	btnDelete.setLayoutParams(btnParamsET);
    	btnDelete.setOnClickListener(this);
    	
    	//Added elements in the row
    	tr.addView(lblId);
    	tr.addView(lblValue);
    	tr.addView(btnDelete);
    	
    	//I add the row to the page
    	framePlaceHolder.addView(tr);
    	
    	if (getFocus==true){
    		//Scroll to bottom
    		scroll.post(new Runnable() {
    		    public void run() {
    		        scroll.fullScroll(ScrollView.FOCUS_DOWN);
    		    }
    		});
    	}
    	
    	rowCount=rowCount+1;

    	return tr;
    }
   
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    super.onActivityResult(reqCode, resultCode, data);
	    if(reqCode==GET_DETAILS_REQUEST){
	        if (resultCode==RESULT_OK){
	            // The chooser returns the contact value, which is stored, and the name, which is
	            // shown in the row.
	            String resultValue=data.getStringExtra("RESULT_VALUE");
	            String resultName=data.getStringExtra("RESULT_NAME");
	            if (editedRow!=null){
	            	AlarmContactDataSource contactDs=new AlarmContactDataSource(this);
	            	// The id of the new record is written into the row's hidden label so a later
	            	// delete can find the record.
	            	long contactId=contactDs.createContact(this.alarmId,"twitter", resultName, resultValue);
	            	contactDs.getDbHelper().close();
	            	setContactDetail(editedRow, contactId, "twitter", resultName);
	            }
	        } else if (editedRow!=null){
	        	framePlaceHolder.removeView(editedRow);
	        }
	        editedRow=null;
	    }
	}
	
	/**
	 * Returns -1 when the row has no id label; parseLong throws if the label text is not a number.
	 */
	private long getContactIdFromRow(TableRow tr){
		long contactId=-1;
		for (int x=0; x<tr.getChildCount(); x++){
			if (tr.getChildAt(x).getId() == CONTACTID_LABEL_ID){
				String id=((TextView) tr.getChildAt(x)).getText().toString();
				contactId=Long.parseLong(id);
				break;
			}
		}
		return contactId;
	}
	
	/**
	 * Writes the contact id into the hidden label, shows the name at 1.2 times its size, and makes
	 * the name label and delete button visible.
	 */
	private void setContactDetail(TableRow tr, long contactId, String type, String name){

		SpannableString text=new SpannableString(name);
		text.setSpan(new RelativeSizeSpan(1.2f), 0, name.length(), 0);
		
		for (int x=0; x<tr.getChildCount(); x++){
			if (tr.getChildAt(x).getId() == CONTACTID_LABEL_ID){
				((TextView) tr.getChildAt(x)).setText(String.valueOf(contactId));
			}else if (tr.getChildAt(x).getId() == VALUE_LABEL_ID){
				tr.getChildAt(x).setVisibility(View.VISIBLE);
				((TextView) tr.getChildAt(x)).setText(text);
			}else if (tr.getChildAt(x).getId() == DELETE_BUTTON_ID){
				tr.getChildAt(x).setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * Uses editedRow, which onClick sets just before this call: the database record is deleted by
	 * the id in the row's hidden label, then the row leaves the table.
	 */
	private void onDeleteRowButtonPressed(View buttonPressed) {
    	AlarmContactDataSource contactDs=new AlarmContactDataSource(this);
    	contactDs.deleteContactByID(getContactIdFromRow(editedRow));
    	contactDs.getDbHelper().close();
    	framePlaceHolder.removeView(editedRow);
    }	

	private void loadMessage(){
		AlarmMessageDataSource messDs=new AlarmMessageDataSource(this);
		AlarmMessage mess=messDs.getMessageByAlarmID(alarmId);
		messDs.getDbHelper().close();
		// Changing the checkbox here fires onCheckedChanged whenever the stored value differs from
		// the current one.
		chkTweet.setChecked(mess.isTweet());
	}
	
	private void loadContacts(){
		AlarmContactDataSource contDs=new AlarmContactDataSource(this);
		List<AlarmContact> contacts=contDs.getContactByAlarmIDAndType(alarmId, "twitter");
		contDs.getDbHelper().close();
		
		// A null list leaves the table empty; stored contacts are added without scrolling.
		if (contacts!=null){
			for (AlarmContact theContact:contacts){
				TableRow tr=AddNewRow(theContact.getId(), false);
				setContactDetail(tr, theContact.getId(), theContact.getType(), theContact.getDisplayName());
			}			
		}
		
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			// Saves through the hosting activity before the default handling of the back key runs.
			callParent();
		}
	  return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true in every case after storing the checkbox state.
	 */
	public boolean checkFields(){
		save();
		return true;
	}
	
	/**
	 * Reads the stored message, changes only its tweet flag and writes it back, so the other
	 * fields keep their stored values.
	 */
	private void save(){
		AlarmMessageDataSource messDs=new AlarmMessageDataSource(this);
		AlarmMessage mess=messDs.getMessageByAlarmID(alarmId);
		mess.setTweet(chkTweet.isChecked());
		messDs.updateMessageByAlarmID(mess);
		messDs.getDbHelper().close();
	}

	private void callParent(){
		// Works only while this activity is embedded in a ContactSetupTabHostActivity; any other
		// parent makes the cast throw.
		ContactSetupTabHostActivity parent=(ContactSetupTabHostActivity)this.getParent();
        parent.saveChildren();
	}

	
	/**
	 * Confirming opens account setup on its Twitter tab; cancelling closes the dialog and finishes
	 * this activity.
	 */
	private void showAlert(){
		
		final Dialog dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_generic);

		TextView lblTitle= (TextView) dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.generic_warning_caps));
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
		
		TextView lblText= (TextView) dialog.findViewById(R.id.lblText);
		lblText.setText(getString(R.string.account_twitter_configuration_required));
		lblText.setTypeface(CommonValues.GetFontDin(this));
		
		Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
		saveButton.setTypeface(CommonValues.GetFontDin(this));
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				//Go to Account setup
				Intent i = new Intent(ContactsTwitterSetupActivity.this, AccountTabHostActivity.class);
				i.putExtra("FirstTab", "twitter");
				startActivity(i);
			}
		});

		Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		cancelButton.setTypeface(CommonValues.GetFontDin(this));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}


	/**
	 * Every change of the checkbox reruns the check; without a token it forces the box back to
	 * unchecked.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checkTwitterConfiguration();
	}
	
	private boolean checkTwitterConfiguration(){
		
		// Once the check has passed it is not repeated; until then a new connector is created on
		// each call.
		if (twitterConfig==false){
			twConnect=new TwitterConnector(this);
			if (twConnect.hasAccessToken()==false){
				chkTweet.setChecked(false);
				twitterConfig=false;
				showAlert();
				return false;
			}else{
				twitterConfig=true;
				return true;
			}
		}else{
			return true;
		}
	}
	
    //*******
    //Methods checking if user has purchased in app
    //*******
    
    @Override
    public void onResume() {
        super.onResume();
        checkPurchasedItems();
	}

	/**
	 * One DatabaseHelper serves both data sources and is closed once, after both reads.
	 */
	private void checkPurchasedItems(){
		DatabaseHelper dbHelp=new DatabaseHelper(this);
		VendingDataSource vds=new VendingDataSource(dbHelp);
		boolean hasGeo=vds.hasBought("geolocation");
		boolean hasWifi=vds.hasBought("wifi");

		AlarmMessageDataSource mds=new AlarmMessageDataSource(dbHelp);
		AlarmMessage alarm=mds.getMessageByAlarmID(alarmId);
		
		dbHelp.close();
		
		// Toggle states come from the stored Twitter flags even when the toggles end up hidden.
		toggleGeloc.setChecked(alarm.isTwitterGeoloc());
		toggleWifi.setChecked(alarm.isTwitterWifi());
		
		// For each feature exactly one of toggle or buy button is visible, depending on whether it
		// was bought.
		toggleGeloc.setVisibility(hasGeo?View.VISIBLE:View.GONE);
		toggleWifi.setVisibility(hasWifi?View.VISIBLE:View.GONE);
		buyGeoLoc.setVisibility(hasGeo?View.GONE:View.VISIBLE);
		buyWifi.setVisibility(hasWifi?View.GONE:View.VISIBLE);
	}
	
    /**
     * Reads both toggles and stores both flags for the "twitter" channel on every click; switching
     * geolocation on also checks the location providers, but the flags are saved whatever the
     * dialog outcome.
     */
    public void onToggleClicked(View view) {
        // Is the toggle on?
        boolean geolocOn = ((ToggleButton) findViewById(R.id.toggleGeoLoc)).isChecked();
        boolean wifiOn = ((ToggleButton) findViewById(R.id.toggleWifi)).isChecked();
        
        if (geolocOn){
        	checkLocalizationServices();
        }
        
    	AlarmMessageDataSource mds=new AlarmMessageDataSource(this);
    	mds.updateGeolocAndWifiByAlarmID(alarmId, "twitter", geolocOn, wifiOn);
    	mds.getDbHelper().close();
    }
    
    
    /**
     * Opens the product list; onResume updates the toggles when the user comes back.
     */
    public void onClickGoToShopping(View view){
    	Intent i=new Intent(this, ProductsActivity.class);
    	startActivity(i);
    }
	
	//Method for checking if geolocalization is active
	private void checkLocalizationServices(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The dialog appears only when both the network and the GPS provider are off; either one
        // being on is enough.
        if (!networkLocationEnabled && !gpsLocationEnabled){
    		final Dialog dialog = new Dialog(this);
    		
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(R.layout.dialog_generic);

    		TextView lblTitle= (TextView) dialog.findViewById(R.id.lblTitle);
    		lblTitle.setText(getString(R.string.generic_warning_caps));
    		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
    		
    		TextView lblText= (TextView) dialog.findViewById(R.id.lblText);
    		lblText.setText(getString(R.string.generic_location_provider_required));
    		lblText.setTypeface(CommonValues.GetFontDin(this));
    		
    		Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
    		saveButton.setTypeface(CommonValues.GetFontDin(this));
    		saveButton.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				dialog.dismiss();
    				//Open location settings
    				startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    			}
    		});

    		Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
    		cancelButton.setTypeface(CommonValues.GetFontDin(this));
    		cancelButton.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    		});
    		dialog.show();
        }
	}
	
}
