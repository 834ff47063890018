package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import it.renratix.lastmessage.logic.FacebookConnector;
import it.renratix.lastmessage.model.AlarmContact;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

public class ContactsFacebookSetupActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	/**
	 * These fixed ids are given to the views of every dynamic row, so many views share them.
	 * Lookups must stay inside one row, by scanning its children, rather than using findViewById.
	 */
	private static final int DELETE_BUTTON_ID=5;
	private static final int CONTACTID_LABEL_ID=3;
	private static final int VALUE_LABEL_ID=4;
	/**
	 * The location settings screen is also started with this code (checkLocalizationServices). Its
	 * return therefore lands in the same onActivityResult branch and clears editedRow too.
	 */
	private static final int GET_DETAILS_REQUEST = 0;						//request code for the subactivity that lets select the contact
	private TableRow editedRow=null;											//the reference to the last edited row
	private Button btnAddRow=null;												//add row button
	private ToggleButton toggleGeloc = null;
	private ToggleButton toggleWifi = null;
	private ImageButton buyGeoLoc =null;
	private ImageButton buyWifi = null;
	private CheckBox chkPostWall = null;									//post on facebook wall yes or no
	
	/**
	 * Counts every row ever added. Removing a row does not decrease it.
	 */
	int rowCount=0;
	int alarmId=0;
	/**
	 * Once true, checkFacebookConfiguration skips the check for the rest of this activity's life.
	 */
	boolean facebookConfig=false;											//has user configured facebook?
	
	ScrollView scroll=null;
	
	TableLayout framePlaceHolder=null;
	
	//facebook stuff	
	FacebookConnector fbConnect=null;
	
	//The result via interface
	// this is useful for asynch calls
	FacebookConnector.LoginResult loginRes=new FacebookConnector.LoginResult() {
		
		@Override
		public void getResult(boolean result) {
			// A successful login goes straight to adding a row and opening the chooser, as if the
			// add button had been pressed.
			if (result){
				showContactsList();
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_facebook_setup);
		
		//get incoming params
		alarmId=getIntent().getIntExtra("ALARM_ID", 0);
		
		//find views
		btnAddRow=(Button) findViewById(R.id.btnAddRow);
		btnAddRow.setTypeface(CommonValues.GetFontDin(this));
		btnAddRow.setOnClickListener(this);
	
		framePlaceHolder=(TableLayout) findViewById(R.id.tblDynamicRows);
		scroll=(ScrollView)findViewById(R.id.scrollContacts);
		
		chkPostWall=(CheckBox) findViewById(R.id.chkPostWall);
		chkPostWall.setTypeface(CommonValues.GetFontDin(this));
		chkPostWall.setOnCheckedChangeListener(this);		

		//find toggle buttons
		toggleGeloc = (ToggleButton) findViewById(R.id.toggleGeoLoc);
		toggleWifi = (ToggleButton) findViewById(R.id.toggleWifi);
		
		//find image buttons
		buyGeoLoc = (ImageButton) findViewById(R.id.imgBuyGeoLoc);
		buyWifi = (ImageButton) findViewById(R.id.imgBuyWifi);
		
		//load message detail
		loadMessage();
		
		//load contacts
		loadContacts();
		
	}
	
	

	@Override
	public void onClick(View v) {
		//e' il pulsante add
		if (v.getId() == R.id.btnAddRow){					
			//prima controllo che l'utente abbia configurato facebook
			
			if (checkFacebookConfiguration()) {					
				showContactsList();
			}	
			
		} 
		//e' il pulsante di cancellazione di una riga
		else if (v.getId() == DELETE_BUTTON_ID) {
			// The delete button's parent is its row. It is stored in editedRow because
			// onDeleteRowButtonPressed reads the row from there, not from the button.
			TableRow tr= (TableRow) v.getParent();
			this.editedRow= tr;
			onDeleteRowButtonPressed(v);						
		} 
	}
	
	//apre la lista dei contatti per scegliere l'utente
	private void showContactsList(){
		//aggiungo la riga
		editedRow=AddNewRow(-1, true);	
		//richiamo il chooser
		Intent intent = new Intent(this,ContactsChooserActivity.class);
		// The row is added before the chooser opens, with id -1 and all views hidden. If the
		// chooser does not return RESULT_OK, that row stays in the table with nothing visible.
		intent.putExtra("SEARCH_TYPE", "facebook");
		intent.putExtra("ALARM_ID", alarmId);
		startActivityForResult(intent, GET_DETAILS_REQUEST);	
	}
	
	
	//add new row to the dynamic area
	//we need this because all contacts are loaded in advance from the DB 
	//and displayed when the creation activity starts
	@SuppressWarnings("deprecation")
	private TableRow AddNewRow(long fieldId, boolean getFocus){
		// Every child starts GONE, and both labels first hold fieldId as text. setContactDetail
		// later overwrites them and reveals the name and the delete button.
		TableRow.LayoutParams currentParams;		
		
		//create row
		currentParams=new TableRow.LayoutParams( TableRow.LayoutParams.FILL_PARENT ,  TableRow.LayoutParams.WRAP_CONTENT);				
		currentParams.weight=1;
		currentParams.gravity=Gravity.CENTER_VERTICAL;
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(currentParams);
        tr.setGravity(Gravity.CENTER_VERTICAL);
        
        //create a label for the ID
        TextView lblId=new TextView(this);
        lblId.setGravity(Gravity.CENTER_VERTICAL);		
        // getContactIdFromRow parses this text back to a long. It must stay a plain number, with
        // -1 meaning not yet saved.
        lblId.setText(String.valueOf(fieldId));
        lblId.setVisibility(View.GONE);
        lblId.setId(CONTACTID_LABEL_ID);
        
		//create a label for the value
        currentParams= new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        currentParams.weight=0.9f;
        currentParams.gravity=Gravity.CENTER_VERTICAL;
		TextView lblValue=new TextView(this);
		lblValue.setLayoutParams(currentParams);
        lblValue.setGravity(Gravity.CENTER_VERTICAL);		
        lblValue.setText(String.valueOf(fieldId));
        lblValue.setVisibility(View.GONE);
        lblValue.setEllipsize(TextUtils.TruncateAt.END);
        lblValue.setId(VALUE_LABEL_ID);
        lblValue.setTypeface(CommonValues.GetFontDin(this));
        lblValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        
        //create the delete button for the row
        currentParams= new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        ImageButton btnDelete = new ImageButton(this);
        btnDelete.setId(DELETE_BUTTON_ID);
        btnDelete.setImageDrawable(getResources().getDrawable(R.drawable.delete));
        btnDelete.setVisibility(View.GONE);
        btnDelete.setLayoutParams(currentParams);
        btnDelete.setOnClickListener(this);
        
        //aggiungo tutte le views alla riga
        tr.addView(lblId);
        tr.addView(lblValue);
        tr.addView(btnDelete);
        
        //aggiungo la riga al placeholder frame contacts group
        framePlaceHolder.addView(tr);
        
        //sposto il focus sul fondo
        if (getFocus) {
	        // Posting defers the scroll until the new row has been laid out, so FOCUS_DOWN reaches
	        // the real bottom. It is skipped while loading stored contacts.
	        scroll.post(new Runnable() {          
	            @Override
	            public void run() {
	                scroll.fullScroll(ScrollView.FOCUS_DOWN);              
	            }
	        });        
        }
        
        //increment row counter
        rowCount++;
        
        //return thr created tableRow
        return tr;
		
	}
	
	
	//intercept result of contact choose
	@Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch(reqCode) {
         case (GET_DETAILS_REQUEST) : {
	          if (resultCode == Activity.RESULT_OK) {
	        	  // The extras are read only on RESULT_OK, since data may be null for other
	        	  // results.
	        	  String resultValue= data.getStringExtra("RESULT_VALUE");
	        	  String resultName = data.getStringExtra("RESULT_NAME");	        	  
	        	  
	        	  //set the returned contact in the list
	        	  if (this.editedRow!=null){
	        		  
	        		//creare il contatto nel database e metterlo nella riga della tabella
		  			AlarmContactDataSource contactDs=new AlarmContactDataSource(this);		
		  			// The contact is written to the database as soon as it is chosen. save() does
		  			// not store contacts; it writes only the wall flag.
		  			long contactId=contactDs.createContact(alarmId, "facebook", resultName, resultValue);
		  			contactDs.getDbHelper().close();
		  				  			
		  			//aggiungere le informazioni del contatto alla riga della tabella
		  			setContactDetail(editedRow,contactId,"facebook",resultName);	        		  
	        	  }
	        	
	          }	          
	          // Cleared for every result with this code, cancelled or not, so a later delete
	          // cannot act on a stale row.
	          this.editedRow=null;
	          break;
         }          
        }        
    }
	
	//get the text inside the textview that holds the ID of the contact
	//the contact id is the ID of the contact inside the local table
	//it is -1 for a row whose contact has not been saved yet
	private long getContactIdFromRow(TableRow tr){		
		// Returns -1 when the row has no id label. The label text is always written with
		// String.valueOf(long), so it parses.
		long resultID=-1;
		for (int x=0;x<tr.getChildCount();x++) {
			if (tr.getChildAt(x).getId()==CONTACTID_LABEL_ID){
				String contactID=((TextView) tr.getChildAt(x)).getText().toString();
				resultID=Long.parseLong(contactID);
				break;
			}
		}
		return resultID;
	}
	
	//set the contact detail into a row of the creation activity
	//to be used when they are first loaded or when adding a contact
	private void setContactDetail(TableRow tr, long contactId, String type, String name ){
		//ingrandisco il testo del nome
        SpannableString text = new SpannableString(name);
        // name must not be null. The whole name is scaled by 1.2, so 20dp text shows at 24dp.
        text.setSpan(new RelativeSizeSpan(1.2f), 0, name.length(), 0);
        
        
      //add the contact information
		for (int x=0;x<tr.getChildCount();x++) {
			if (tr.getChildAt(x).getId()==CONTACTID_LABEL_ID){
				((TextView) tr.getChildAt(x)).setText(String.valueOf(contactId));								
			} else if (tr.getChildAt(x).getId()==VALUE_LABEL_ID){
				tr.getChildAt(x).setVisibility(View.VISIBLE);
				((TextView) tr.getChildAt(x)).setText(text);				
			} else if (tr.getChildAt(x).getId()==DELETE_BUTTON_ID){
				tr.getChildAt(x).setVisibility(View.VISIBLE);
			}
		}	
	
	}
	
	//event raised after pressing the delete row button
	//we have to delete also the associated row physically
	private void onDeleteRowButtonPressed(View buttonPressed){
		
		//prima di tutto cancellare il contatto dal datasource
		AlarmContactDataSource contactDs=new AlarmContactDataSource(this);
		// The delete button only becomes visible in setContactDetail, after a real id is set, so a
		// row still holding -1 cannot reach this point.
		contactDs.deleteContactByID(getContactIdFromRow(editedRow));
		contactDs.getDbHelper().close();
		
		//elimino fisicamente la riga
		framePlaceHolder.removeView(this.editedRow);
		
	}
	
	
	//load message detail (from AlarmMessage table)
	private void loadMessage(){
		AlarmMessageDataSource messDs= new AlarmMessageDataSource(this);
		AlarmMessage mess= messDs.getMessageByAlarmID(alarmId);
		messDs.getDbHelper().close();
		// Assumes a message row exists for alarmId.
		chkPostWall.setChecked(mess.isFacebookWall());
	}
	
	//load a list of contacts from the related table
	private void loadContacts(){
		AlarmContactDataSource contDs=new AlarmContactDataSource(this);
		List<AlarmContact> contacts=contDs.getContactByAlarmIDAndType(alarmId,"facebook");
		contDs.getDbHelper().close();
		if (contacts != null) {
			for (AlarmContact theContact : contacts) {
				TableRow tr= AddNewRow(theContact.getId(),false);
				setContactDetail(tr,theContact.getId(),theContact.getType(),theContact.getDisplayName());					
			}		
		}
		
	}
	
	//override hw
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){			
			// Saving goes through the parent tab host, and the key is still passed on to super
			// afterwards. getParent() is null unless this runs inside ContactSetupTabHostActivity.
			callParent();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//check fields content
	public boolean checkFields(){		
			// Has no validation and always returns true after saving.
			save();
	  	return true;
	}
	
	//save contacts related to this message
	//and message fields
	private void save(){
		
		//saves the message (the chkPostWall)
		AlarmMessageDataSource messDs= new AlarmMessageDataSource(this);
		// Only the post-to-wall flag is saved here. Contacts and the geoloc/wifi toggles are
		// written as they change.
		AlarmMessage mess= messDs.getMessageByAlarmID(alarmId);
		mess.setFacebookWall(chkPostWall.isChecked());
		messDs.updateMessageByAlarmID(mess);
		messDs.getDbHelper().close();
		
	}

	//event to call the parent to saves
	private void callParent(){
		ContactSetupTabHostActivity parent=(ContactSetupTabHostActivity) getParent();
		parent.saveChildren();
	}
	
	//shows a custom dialog which tells the user if he wants to 
	//go into details or just leave
	private void showAlert(){
		final Dialog dialog= new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_generic);		
		
		TextView lblTitle=(TextView) dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.generic_warning_caps));
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
		
		TextView lblText=(TextView) dialog.findViewById(R.id.lblText);
		lblText.setText(getString(R.string.account_facebook_configuration_required));
		lblText.setTypeface(CommonValues.GetFontDin(this));
		
	
		Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
		saveButton.setTypeface(CommonValues.GetFontDin(this));
		saveButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				dialog.dismiss();											
				// open the account tab host activity starting from the facebook tab	
				Intent i= new Intent(ContactsFacebookSetupActivity.this, AccountTabHostActivity.class);
				i.putExtra("FirstTab", "facebook");
			 	startActivity(i);	
												
			}
		});				
		Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		cancelButton.setTypeface(CommonValues.GetFontDin(this));
		cancelButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				ContactsFacebookSetupActivity.this.finish();
			}
		});	
		dialog.show();
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Any change to the checkbox runs the check. A failed check calls setChecked(false),
			// which fires this listener again when the box was checked.
			checkFacebookConfiguration();
	}
	
	//checks that facebook is configured
	private boolean checkFacebookConfiguration(){
		// Returns true without checking once facebookConfig is set.
		boolean configured=true;
		// CHECK IF FACEBOOK IS CONFIGURED
		if (!this.facebookConfig){			
			fbConnect=new FacebookConnector(this,this,loginRes);
			fbConnect.restoreCredentials(fbConnect.getFacebook());
			// The decision rests on session validity, not on the value restoreCredentials returns.
			if (!fbConnect.getFacebook().isSessionValid()) {		
				//not authenticated
				chkPostWall.setChecked(false);
				facebookConfig=false;
				
				//show local alert
				showAlert();
				configured=false;
			} else {
				facebookConfig=true;				
			}
		}
		return configured;
	}
	
	//check that a location provider is enabled
	private void checkLocalizationServices(){
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE); 
		boolean networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 
 		boolean gpsLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); 		
 		if (!networkLocationEnabled && !gpsLocationEnabled) {
 			//show local alert
 			final Dialog dialog= new Dialog(this);
 			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 			dialog.setContentView(R.layout.dialog_generic);		
 			
 			TextView lblTitle=(TextView) dialog.findViewById(R.id.lblTitle);
 			lblTitle.setText(getString(R.string.generic_warning_caps));
 			lblTitle.setTypeface(CommonValues.GetFontAirship(this));
 			
 			TextView lblText=(TextView) dialog.findViewById(R.id.lblText);
 			lblText.setText(getString(R.string.generic_location_provider_required));
 			lblText.setTypeface(CommonValues.GetFontDin(this));
 			
 		
 			Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
 			saveButton.setTypeface(CommonValues.GetFontDin(this));
 			saveButton.setOnClickListener(new View.OnClickListener() {					
 				@Override
 				public void onClick(View v) {
 					dialog.dismiss();											
 					startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), GET_DETAILS_REQUEST);
 												
 				}
 			});				
 			Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
 			cancelButton.setTypeface(CommonValues.GetFontDin(this));
 			cancelButton.setOnClickListener(new View.OnClickListener() {					
 				@Override
 				public void onClick(View v) {
 					dialog.dismiss();											
 				}
 			});	
 			dialog.show();
 		}
	}
	
	
	//override the onResume to refresh purchased items
	@Override
	public void onResume(){
		super.onResume();
		// Re-reads purchases each time the screen comes back, for example after returning from
		// ProductsActivity.
		checkPurchasedItems();
	}
	
	//check if any of the purchasable items was 
	//bought and the corresponding toggles enabled/disabled
	private void checkPurchasedItems(){
		//DB
		DatabaseHelper dbHelp = new DatabaseHelper(this);
		//check dataset
		VendingDataSource vds = new VendingDataSource(dbHelp);
		
		//check if geolocation has been bought
		boolean hasGeo = vds.hasBought("geolocation");
		//check if wifi has been bought
		boolean hasWifi = vds.hasBought("wifi");
		
		//datasource
		AlarmMessageDataSource mds = new AlarmMessageDataSource(dbHelp);
		// The shared helper serves both data sources and is closed once both reads are done.
		// Assumes a message exists for alarmId.
		AlarmMessage alarm = mds.getMessageByAlarmID(alarmId);
		
		//close DB
		dbHelp.close();
		
		//set the toggle buttons according to the alarm GEOLOC and WIFI checked status
		toggleGeloc.setChecked(alarm.isFacebookGeoloc());
		toggleWifi.setChecked(alarm.isFacebookWifi());
		
		//check the visit status of the toggle buttons
		toggleGeloc.setVisibility(hasGeo ? View.VISIBLE : View.GONE);
		toggleWifi.setVisibility(hasWifi ? View.VISIBLE : View.GONE);
		
		//check the visit status of the image buttons used to buy
		buyGeoLoc.setVisibility(hasGeo ? View.GONE : View.VISIBLE);
		buyWifi.setVisibility(hasWifi ? View.GONE : View.VISIBLE);	
				
	}
	
	//occurs whenever a toggle button is pressed
	public void onToggleClicked(View view) {
	    //check if is geoloc or wifi
		boolean geolocOn = ((ToggleButton) findViewById(R.id.toggleGeoLoc)).isChecked();
		boolean wifiOn = ((ToggleButton) findViewById(R.id.toggleWifi)).isChecked();
		
		//check location provider if geoloc is checked
		if (geolocOn) {			
			// The dialog only prompts the user. The geoloc state is saved below even when no
			// location provider is enabled.
			checkLocalizationServices();			
		} 
		
		//save the status
		AlarmMessageDataSource mds = new AlarmMessageDataSource(this);
		mds.updateGeolocAndWifiByAlarmID(alarmId, "facebook", geolocOn, wifiOn);
		mds.getDbHelper().close();
	   
	}
	//go to shopping
	public void onClickGoToShopping(View view) {
		Intent i = new Intent(this, ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

}
