/*
 * Manages the SMS recipients of one alarm and its two SMS add-on switches, geolocation and Wi-Fi.
 * Each stored contact becomes a TableRow built in code, holding a hidden id label, a styled name
 * and number label, and a delete button. Adding a contact first appends an empty, hidden row and
 * remembers it in editedRow, then opens the chooser; onActivityResult saves the chosen contact and
 * fills that row. Deleting reads the database id back from the row's hidden label. onResume syncs
 * the switches and buy buttons with purchases and the stored message, and the back key asks the
 * parent tab host to save.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmContact;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

public class ContactsSmsSetupActivity extends Activity implements OnClickListener {

	/**
	 * Every row reuses these three child ids, so parts are found by scanning one row's children,
	 * not through findViewById.
	 */
	private static final int CONTACTID_LABEL_ID = 3;
	private static final int VALUE_LABEL_ID = 4;
	private static final int DELETE_BUTTON_ID = 5;
	/**
	 * Row the pending add or delete applies to; set before the chooser is launched and read again
	 * when its result arrives.
	 */
	private TableRow editedRow = null;

	private Button btnAddRow = null;
	
	private ToggleButton toggleGeloc = null;
	private ToggleButton toggleWifi = null;
	private ImageButton buyGeoLoc = null;
	private ImageButton buyWifi = null;
	
	private final static int GET_DETAILS_REQUEST = 1000;
	/**
	 * Incremented for every row built, including the empty row made before choosing, and never
	 * decreased on delete.
	 */
	int rowCount = 0;
	/**
	 * Read from the "ALARM_ID" extra, 0 when absent; every contact query and flag update is scoped
	 * by it.
	 */
	int alarmId = 0;
	
	ScrollView scroll = null;
	TableLayout framePlaceHolder = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_sms_setup);
		
		Intent i = getIntent();
		alarmId = i.getIntExtra("ALARM_ID", 0);

		btnAddRow = (Button)findViewById(R.id.btnAddRow);
		btnAddRow.setTypeface(CommonValues.GetFontDin(this));  
		btnAddRow.setOnClickListener(this);
		framePlaceHolder = (TableLayout)findViewById(R.id.tblDynamicRows);
		scroll = (ScrollView)findViewById(R.id.scrollContacts);
		
		toggleGeloc = (ToggleButton) findViewById(R.id.toggleGeoLoc);
		toggleWifi = (ToggleButton) findViewById(R.id.toggleWifi);
		buyGeoLoc = (ImageButton) findViewById(R.id.imgBuyGeoLoc);
		buyWifi = (ImageButton) findViewById(R.id.imgBuyWifi);
		
		// Must run after framePlaceHolder and scroll are assigned, because AddNewRow uses both.
		loadContacts();
		
	}

	@Override
	public void onClick(View v) {
		// All delete buttons share DELETE_BUTTON_ID, so one branch serves every row and the row is
		// recovered as the button's parent.
		if (v.getId() == R.id.btnAddRow) {

			// The new row carries id -1 and all its children are GONE, so nothing shows until
			// onActivityResult fills it.
			editedRow = AddNewRow(-1, true);
			Intent i = new Intent(this, ContactsChooserActivity.class);
			i.putExtra("SEARCH_TYPE", "sms");
			i.putExtra("ALARM_ID", alarmId);
			startActivityForResult(i, GET_DETAILS_REQUEST);
		}
		else if (v.getId() == DELETE_BUTTON_ID) {
			editedRow = (TableRow) v.getParent();
			onDeleteRowButtonPressed(v);
		}
	}

	/**
	 * Appends the row to the table and returns it; fieldId is written as text into both labels,
	 * and setContactDetail later overwrites the id and replaces the value text.
	 */
	private TableRow AddNewRow(long fieldId, boolean getFocus) {
		TableRow tr;
		TextView lblId, lblValue;
		ImageButton btnDelete;

		LayoutParams rowParams  = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		rowParams.weight = 1.0f;
		rowParams.gravity = Gravity.CENTER_VERTICAL;
		tr = new TableRow(this);
		tr.setLayoutParams(rowParams);
		tr.setGravity(Gravity.CENTER_VERTICAL);

		lblId = new TextView(this);
		lblId.setGravity(Gravity.CENTER_VERTICAL);
		lblId.setText(String.valueOf(fieldId));
		lblId.setVisibility(View.GONE);
		lblId.setId(CONTACTID_LABEL_ID);

		LayoutParams  labelParams;
		labelParams = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		labelParams.weight = 0.9f;
		labelParams.gravity = Gravity.CENTER_VERTICAL;

		lblValue = new TextView(this);
		lblValue.setLayoutParams(labelParams);
		lblValue.setGravity(Gravity.CENTER_VERTICAL);
		lblValue.setText(String.valueOf(fieldId));
		lblValue.setVisibility(View.GONE);
		lblValue.setEllipsize(TextUtils.TruncateAt.END);
		lblValue.setId(VALUE_LABEL_ID);
		lblValue.setTypeface(CommonValues.GetFontDin(this));
    	lblValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		
		LayoutParams btnParamsET;
		btnParamsET = new LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);

		btnDelete = new ImageButton(this);
		btnDelete.setId(DELETE_BUTTON_ID);
		btnDelete.setImageDrawable(getResources().getDrawable(R.drawable.delete));
		btnDelete.setVisibility(View.GONE);
		btnDelete.setLayoutParams(btnParamsET);
		btnDelete.setOnClickListener(this);

		tr.addView(lblId);
		tr.addView(lblValue);
		tr.addView(btnDelete);

		framePlaceHolder.addView(tr);
		
		// The scroll is posted so it runs after layout has measured the new row; called directly
		// it would scroll to the old bottom.
		if (getFocus)
		{
			scroll.post(new Runnable() {
				@Override
				public void run() {
					scroll.fullScroll(View.FOCUS_DOWN);
				}
			});
		}

		rowCount++;
		
		return tr;

	}

	@Override
	public void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Only the chooser request is handled; the location settings screen is started with
		// request code 0 and ignored here.
		if (reqCode == GET_DETAILS_REQUEST) {
			if (resultCode == RESULT_OK) {

				String resultValue = data.getStringExtra("RESULT_VALUE");
				String resultName = data.getStringExtra("RESULT_NAME");
				// The contact is saved first so the row receives the database id that a later
				// delete relies on.
				if (editedRow != null) {
					AlarmContactDataSource contactDs = new AlarmContactDataSource(this);
					long contactId = contactDs.createContact(alarmId, "sms", resultName, resultValue);
					contactDs.getDbHelper().close();
					setContactDetail (editedRow, contactId, "sms", resultName, resultValue);
				}

			}
			// Cleared for any result, cancel included, so a stale row is never reused by the next
			// add.
			editedRow = null;
		} 

	}
	
	/**
	 * Returns -1 if the row has no id label; text that is not a number makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private long getContactIdFromRow (TableRow tr) {
		String contactId;
		int x;
		for (x=0; x<tr.getChildCount(); x++) {
			if (tr.getChildAt(x).getId() == CONTACTID_LABEL_ID)
			{
				contactId = ((TextView)tr.getChildAt(x)).getText().toString();
				return Long.parseLong(contactId);
			}
		}
		return -1;
	}
	
	/**
	 * Example: name "Anna" and value "123" give "Anna\n123" with valueStartPosition 5; characters
	 * 0 to 4 are enlarged 1.2 times and 5 to 8 are colored. With an empty name the whole value is
	 * colored from 0. name must not be null, since name.equals would throw.
	 */
	private void setContactDetail (TableRow tr, long contactId, String type, String name, String value) {
		String textToShow;
		int valueStartPosition = 0;
		if (!name.equals("")) {
			textToShow = name + "\n" + value;
			valueStartPosition = name.length() + 1;
		}
		else
			textToShow = value;
		
		SpannableString text = new SpannableString(textToShow);
		
		if (!name.equals(""))
			text.setSpan(new RelativeSizeSpan(1.20f), 0, name.length(), 0); // set size
		
		text.setSpan(new ForegroundColorSpan(Color.rgb(248, 45, 6)), valueStartPosition, textToShow.length(), 0); // set color
		
		int x;
		for (x=0; x<tr.getChildCount(); x++) {
			if (tr.getChildAt(x).getId() == CONTACTID_LABEL_ID) {
				((TextView)tr.getChildAt(x)).setText(String.valueOf(contactId));
			}
			else if (tr.getChildAt(x).getId() == VALUE_LABEL_ID) {
				tr.getChildAt(x).setVisibility(View.VISIBLE);
				((TextView)tr.getChildAt(x)).setText(text);
			}
			else if (tr.getChildAt(x).getId() == DELETE_BUTTON_ID) {
				tr.getChildAt(x).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Removes the database record before the view; editedRow must already be set, as onClick does.
	 */
	private void onDeleteRowButtonPressed (View buttonPressed) 
	{
		AlarmContactDataSource contactDs = new AlarmContactDataSource(this);
		contactDs.deleteContactByID(getContactIdFromRow(editedRow));
		contactDs.getDbHelper().close();
		framePlaceHolder.removeView(editedRow);
	}
	
	/**
	 * Rows are built without scrolling so loading many contacts does not jump the view; a null
	 * list leaves the table empty.
	 */
	private void loadContacts () {
		AlarmContactDataSource contDs = new AlarmContactDataSource(this);
		
		List<AlarmContact> contacts = contDs.getContactByAlarmIDAndType(alarmId, "sms");
		contDs.getDbHelper().close();
		if (contacts != null) {
			for (AlarmContact theContact : contacts) {
				TableRow tr = AddNewRow(theContact.getId(), false);
				setContactDetail (tr, theContact.getId(), theContact.getType(), theContact.getDisplayName(), theContact.getValue());
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Saving happens before the default back handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)	
		{
			callParent();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Always reports the fields as valid.
	 */
	public boolean checkFields () {
		return true;
	}
	
	private void callParent () {
		// The cast requires this activity to be hosted by ContactSetupTabHostActivity; any other
		// parent throws ClassCastException.
		ContactSetupTabHostActivity parent = (ContactSetupTabHostActivity) getParent();
		parent.saveChildren();
	}

	@Override
    public void onResume() {
		super.onResume();
		checkPurchasedItems();
	}
	
	/**
	 * Runs on every resume, so returning from the shop shows newly bought features. One
	 * DatabaseHelper serves both data sources and is closed after both reads; alarm must be
	 * non-null.
	 */
	private void checkPurchasedItems () {
		DatabaseHelper dbHelp = new DatabaseHelper(ContactsSmsSetupActivity.this);
		VendingDataSource vds = new VendingDataSource (dbHelp);
		
		boolean hasGeo = vds.hasBought("geolocation");
		boolean hasWifi = vds.hasBought("wifi");
		
		AlarmMessageDataSource mds = new AlarmMessageDataSource(dbHelp);
		AlarmMessage alarm = mds.getMessageByAlarmID(alarmId);
		dbHelp.close();
		
		// Checked states are restored even when a toggle is then hidden.
		toggleGeloc.setChecked(alarm.isSmsGeoloc());
		toggleWifi.setChecked(alarm.isSmsWifi());
		
		// A feature shows either its toggle or its buy button, never both.
		toggleGeloc.setVisibility(hasGeo ? View.VISIBLE : View.GONE);
		toggleWifi.setVisibility(hasWifi ? View.VISIBLE : View.GONE);
		
		buyGeoLoc.setVisibility(hasGeo ? View.GONE : View.VISIBLE);
		buyWifi.setVisibility(hasWifi ? View.GONE : View.VISIBLE);
	}
	
	// Handle click on both togglebuttons
    public void onToggleClicked(View view) {
    	boolean geolocOn = ((ToggleButton) findViewById(R.id.toggleGeoLoc)).isChecked();
    	boolean wifiOn = ((ToggleButton) findViewById(R.id.toggleWifi)).isChecked();
        if (geolocOn)
        	checkLocalizationServices();
        AlarmMessageDataSource mds = new AlarmMessageDataSource(this);
        mds.updateGeolocAndWifiByAlarmID(alarmId, "sms", geolocOn, wifiOn);
        mds.getDbHelper().close();
    }
    
    public void onClickGoToShopping (View view) {
    	Intent i = new Intent(this, ProductsActivity.class);
        startActivity(i); 
    }
    
    /**
     * The dialog appears only when neither the network nor the GPS provider is enabled.
     */
    private void checkLocalizationServices () {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        boolean networkLocationEnabled = false;
        boolean gpsLocationEnabled = false;

        // getting network status
        networkLocationEnabled = locationManager.isProviderEnabled(
        LocationManager.NETWORK_PROVIDER);
        // getting GPS status
        gpsLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        if (networkLocationEnabled || gpsLocationEnabled)
        {
        	//nothing to do
        }
        else
        {
        	
        	final Dialog dialog = new Dialog(ContactsSmsSetupActivity.this);
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(R.layout.dialog_generic);

    		final TextView lblTitle = (TextView) dialog.findViewById(R.id.lblTitle);
        	lblTitle.setText(getString(R.string.generic_warning_caps));
        	lblTitle.setTypeface(CommonValues.GetFontAirship(ContactsSmsSetupActivity.this));
    		
    		final TextView lblText = (TextView) dialog.findViewById(R.id.lblText);
    		lblText.setText(getString(R.string.generic_location_provider_required));
    		lblText.setTypeface(CommonValues.GetFontDin(ContactsSmsSetupActivity.this));
    		
    		final Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
    		saveButton.setTypeface(CommonValues.GetFontDin(ContactsSmsSetupActivity.this));
    		saveButton.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    				// Opens the system location settings; its result is not processed.
    				startActivityForResult(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), 0);
    			}
    		});

    		final Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
    		cancelButton.setTypeface(CommonValues.GetFontDin(ContactsSmsSetupActivity.this));
    		cancelButton.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    		});

    		dialog.show();
			
			
        }

    	
    }

}
