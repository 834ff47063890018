/*
 * Lets the user manage the email contacts attached to one alarm, whose id comes from the ALARM_ID
 * extra. Stored contacts are loaded into dynamically built table rows. The add button first checks
 * that a Google account name is stored, then appends a hidden placeholder row and opens a chooser;
 * the chooser's result is inserted into the database and shown in that row. The delete button
 * removes both the record and the row, and editedRow carries the target row between these steps.
 * On every resume, purchase records decide whether the geolocation and wifi toggles or their buy
 * buttons are shown, and toggling writes both flags back.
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
import android.text.TextUtils.TruncateAt;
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
import it.renratix.lastmessage.utils.SharedPrefsUtils;

import java.util.List;

public class ContactsEmailSetupActivity extends Activity implements OnClickListener {

	/**
	 * Request code for the contact chooser, matched again in onActivityResult.
	 */
	private final static int GET_DETAILS_REQUEST = 1000;
	/**
	 * Row waiting for the chooser result or being deleted; set in onClick and reset to null after
	 * each chooser result.
	 */
	private TableRow editedRow = null;
	/**
	 * Ids given to the children of every dynamic row. Every row reuses the same three ids, so
	 * lookups walk a single row's children instead of calling findViewById on the activity.
	 */
	private final static int CONTACTID_LABEL_ID = 3;
	private final static int VALUE_LABEL_ID = 4;
	/**
	 * Also lets onClick tell a row's delete button apart from btnAddRow.
	 */
	private final static int DELETE_BUTTON_ID = 5;

	private Button btnAddRow = null;
	/**
	 * Incremented once for each row built by AddNewRow, including rows built while loading.
	 */
	int rowCount = 0;
	/**
	 * Alarm whose contacts and message flags are read and written; stays 0 when the intent has no
	 * ALARM_ID extra.
	 */
	int alarmId = 0;

	/**
	 * Caches a successful account check so later add clicks skip the preferences lookup.
	 */
	boolean gmailConfig = false;
	
	ScrollView scroll = null;
	TableLayout framePlaceHolder = null;
	
	ToggleButton toggleGeloc = null;
	ToggleButton toggleWifi = null;
	ImageButton buyGeoLoc = null;
	ImageButton buyWifi = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_email_setup);
		
		this.alarmId = this.getIntent().getIntExtra("ALARM_ID", 0);
		
		btnAddRow = (Button) findViewById(R.id.btnAddRow);
		btnAddRow.setTypeface(CommonValues.GetFontDin(this));
		btnAddRow.setOnClickListener(this);

		framePlaceHolder = (TableLayout) findViewById(R.id.tblDynamicRows);

		scroll = (ScrollView) findViewById(R.id.scrollContacts);
		
		toggleGeloc = (ToggleButton) findViewById(R.id.toggleGeoLoc);
		toggleWifi = (ToggleButton) findViewById(R.id.toggleWifi);
		
		buyGeoLoc = (ImageButton) findViewById(R.id.imgBuyGeoLoc);
		buyWifi = (ImageButton) findViewById(R.id.imgBuyWifi);

		// Must come after framePlaceHolder and scroll are assigned, because AddNewRow uses both.
		loadContacts();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnAddRow) {			
			
			// When no account is stored, an alert is shown instead and no row is added.
			if(checkGMailConfiguration())
			{

				// The placeholder row holds id -1 and stays hidden until setContactDetail fills
				// it. If the chooser returns nothing, the row remains in the table hidden.
				editedRow = AddNewRow(-1, true);
	
				Intent intent = new Intent(this, ContactsChooserActivity.class);
				intent.putExtra("SEARCH_TYPE", "email");
				intent.putExtra("ALARM_ID", alarmId);
	
				startActivityForResult(intent, GET_DETAILS_REQUEST);
			}
		} else if (v.getId() == DELETE_BUTTON_ID) {
			// The delete button is a direct child of its row, so its parent is the row to delete.
			editedRow = (TableRow) v.getParent();
			onDeleteRowButtonPressed(v);
		}
	}
	
	/**
	 * Builds a row of three children (hidden id label, hidden value label, hidden delete button),
	 * appends it to the table and returns it. fieldId is stored as text so that
	 * getContactIdFromRow can parse it back.
	 */
	private TableRow AddNewRow(long fieldId, boolean getFocus) {

		TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		rowParams.weight = 1;
		rowParams.gravity = Gravity.CENTER_VERTICAL;

		TableRow tr = new TableRow(this);
		tr.setLayoutParams(rowParams);
		tr.setGravity(Gravity.CENTER_VERTICAL);

		// Id TextView
		TextView lblId = new TextView(this);
		lblId.setGravity(Gravity.CENTER_VERTICAL);

		lblId.setText(String.valueOf(fieldId));
		lblId.setVisibility(View.GONE);
		lblId.setId(CONTACTID_LABEL_ID);

		// ------- VALUE

		TableRow.LayoutParams labelParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		labelParams.weight = 0.9f;
		labelParams.gravity = Gravity.CENTER_VERTICAL;

		TextView lblValue = new TextView(this);
		lblValue.setLayoutParams(labelParams);
		lblValue.setGravity(Gravity.CENTER_VERTICAL);

		// Holds the id text only until setContactDetail replaces it with the styled name and
		// value.
		lblValue.setText(String.valueOf(fieldId));
		lblValue.setVisibility(View.GONE);
		lblValue.setEllipsize(TruncateAt.END);
		lblValue.setId(VALUE_LABEL_ID);
		lblValue.setTypeface(CommonValues.GetFontDin(this));
		lblValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

		// ------- ACTION BUTTONS

		TableRow.LayoutParams btnParamsET = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

		ImageButton btnDelete = new ImageButton(this);
		btnDelete.setId(DELETE_BUTTON_ID);
		btnDelete.setImageDrawable(getResources().getDrawable(R.drawable.delete));
		btnDelete.setVisibility(View.GONE);
		btnDelete.setLayoutParams(btnParamsET);
		btnDelete.setOnClickListener(this);

		// ----------------

		tr.addView(lblId);
		tr.addView(lblValue);

		tr.addView(btnDelete);

		// The row is already in the table here, so the posted scroll below reaches the new bottom.
		framePlaceHolder.addView(tr);

		// When adding a row from btnAdd we make the scrollview go down
		if (getFocus) {
			// Scroll to the bottom of the scrollview
			scroll.post(new Runnable() {
				@Override
			    public void run() {
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
			    }
		         });
		}

		rowCount++;
		return tr;
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (GET_DETAILS_REQUEST):
			// Both extras are required; a cancelled or partial result saves nothing.
			if (resultCode == Activity.RESULT_OK && data.hasExtra("RESULT_VALUE") && data.hasExtra("RESULT_NAME")) {

				String resultValue = data.getStringExtra("RESULT_VALUE");
				String resultName = data.getStringExtra("RESULT_NAME");

				if (editedRow != null) {
					// -------------- INSERT INTO DB
					AlarmContactDataSource contactDs = new AlarmContactDataSource(this);
					// The id returned by the insert is written into the row's hidden label, so a
					// later delete can find this record.
					long contactId = contactDs.createContact(alarmId, "email", resultName, resultValue);
					contactDs.getDbHelper().close();
	
					setContactDetail(editedRow, contactId, "email", resultName, resultValue);
				}
			}
			editedRow = null;
			break;
		}
	}

	/**
	 * Returns the id parsed from the row's hidden label, or -1 when the row has no such child. A
	 * row that is still a placeholder yields -1 because its label reads "-1".
	 */
	private long getContactIdFromRow(TableRow tr) {

		for (int x = 0; x < tr.getChildCount(); x++) {
			if (tr.getChildAt(x).getId() == CONTACTID_LABEL_ID) {
				String contactId = ((TextView) tr.getChildAt(x)).getText().toString();
				return Long.parseLong(contactId);
			}
		}
		return -1;
	}

	private void setContactDetail(TableRow tr, long contactId, String type, String name, String value) {

		// TODO: Maybe we can encapsulate all this in a method...
		
		String textToShow = value;
		int valueStartPosition = 0;
		
		// With an empty name only the value is shown, coloured from position 0.
		if(!name.equals("")){
			textToShow = name + "\n" + value;
			valueStartPosition = name.length()+1;
		}
		
		SpannableString text = new SpannableString(textToShow);
		if(!name.equals("")){
			text.setSpan(new RelativeSizeSpan(1.2f), 0, name.length(), 0);
		}
		
		text.setSpan(new ForegroundColorSpan(Color.rgb(248, 45, 6)), valueStartPosition, textToShow.length(), 0);
		
		for (int x = 0; x < tr.getChildCount(); x++) {
			if (tr.getChildAt(x).getId() == CONTACTID_LABEL_ID) {
				((TextView) (tr.getChildAt(x))).setText(String.valueOf(contactId));
			} else if (tr.getChildAt(x).getId() == VALUE_LABEL_ID) {

				tr.getChildAt(x).setVisibility(View.VISIBLE);
				((TextView) (tr.getChildAt(x))).setText(text);
			} else if (tr.getChildAt(x).getId() == DELETE_BUTTON_ID) {
				tr.getChildAt(x).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Relies on editedRow having been set by onClick. The database record is deleted first, using
	 * the id read from the row, and the view is removed afterwards.
	 */
	private void onDeleteRowButtonPressed(View buttonPressed) {
		AlarmContactDataSource contactDs = new AlarmContactDataSource(this);

		contactDs.deleteContactByID(getContactIdFromRow(editedRow));
		contactDs.getDbHelper().close();

		framePlaceHolder.removeView(editedRow);
	}

	private void loadContacts() {
		AlarmContactDataSource contDs = new AlarmContactDataSource(this);
		List<AlarmContact> contacts = contDs.getContactByAlarmIDAndType(alarmId, "email");
		contDs.getDbHelper().close();

		// A null list leaves the table empty.
		if (contacts != null) {
			for (AlarmContact theContact : contacts) {
				// Loaded rows pass false, so opening the screen does not scroll to the bottom.
				TableRow tr = AddNewRow(theContact.getId(), false);
				setContactDetail(tr, theContact.getId(), theContact.getType(), theContact.getDisplayName(), theContact.getValue());
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The parent saves its children first; the default back handling still runs afterwards
		// because super is always called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			callParent();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Always returns true once save has run.
	 */
	public boolean checkFields() {

		save();
		return true;
	}

	/**
	 * Reads the alarm's message and writes the same object back through the data source.
	 */
	public void save() {
		AlarmMessageDataSource messDs = new AlarmMessageDataSource(this);
		AlarmMessage mess = messDs.getMessageByAlarmID(this.alarmId);
		messDs.updateMessageByAlarmID(mess);

		messDs.getDbHelper().close();
	}
	
	private void callParent() {
		// Assumes this activity is embedded as a child of ContactSetupTabHostActivity, which
		// getParent returns.
		ContactSetupTabHostActivity parent = (ContactSetupTabHostActivity) this.getParent();
		parent.saveChildren();
	}
	
	/**
	 * Warns that an email account is required. Save opens the account screen with its email tab
	 * selected; cancel closes this activity.
	 */
	private void showAlert() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_generic);

		TextView lblTitle = (TextView) dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.generic_warning_caps));
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));

		TextView lblText = (TextView) dialog.findViewById(R.id.lblText);
		lblText.setText(getString(R.string.account_gmail_configuration_required));
		lblText.setTypeface(CommonValues.GetFontDin(this));

		Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
		saveButton.setTypeface(CommonValues.GetFontDin(this));
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				
				Intent i = new Intent(ContactsEmailSetupActivity.this, AccountTabHostActivity.class);
				i.putExtra("FirstTab", "email");
				ContactsEmailSetupActivity.this.startActivity(i);
			}
		});

		Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		cancelButton.setTypeface(CommonValues.GetFontDin(this));
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				ContactsEmailSetupActivity.this.finish();
			}
		});

		dialog.show();
	}
	
	/**
	 * Only prompts: if neither the network nor the GPS provider is enabled, a dialog offers the
	 * system location settings.
	 */
	private void checkLocalizationServices() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (networkLocationEnabled || gpsLocationEnabled) {
			// Good!!
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_generic);

			TextView lblTitle = (TextView) dialog.findViewById(R.id.lblTitle);
			lblTitle.setText(this.getString(R.string.generic_warning_caps));
			lblTitle.setTypeface(CommonValues.GetFontAirship(this));

			TextView lblText = (TextView) dialog.findViewById(R.id.lblText);
			lblText.setText(this.getString(R.string.generic_location_provider_required));
			lblText.setTypeface(CommonValues.GetFontDin(this));

			Button saveButton = (Button) dialog.findViewById(R.id.btnSave);
			saveButton.setTypeface(CommonValues.GetFontDin(this));
			saveButton.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
					// Request code 0 matches no case in onActivityResult, so nothing runs when the
					// user comes back from settings.
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				}
			});

			Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
			cancelButton.setTypeface(CommonValues.GetFontDin(this));
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * An empty stored account name shows the alert and returns false. Once a name is found, the
	 * check passes for the rest of this activity's life.
	 */
	private boolean checkGMailConfiguration() {
		if (!gmailConfig) {

			String gmailAccount = SharedPrefsUtils.getGoogleAccountName(this);
			if (gmailAccount.equals("")) {
				// Show Dialog
				gmailConfig = false;
				showAlert();
				return false;
			} else {
				gmailConfig = true;
			}
		}

		return true;
	}
	
	private void checkPurchasedItems() {
		// One helper is shared by both data sources and closed after the last read.
		DatabaseHelper dbHelp = new DatabaseHelper(this);
		VendingDataSource vds = new VendingDataSource(dbHelp);
		boolean hasGeo = vds.hasBought("geolocation");
		boolean hasWifi = vds.hasBought("wifi");

		AlarmMessageDataSource mds = new AlarmMessageDataSource(dbHelp);
		AlarmMessage alarm = mds.getMessageByAlarmID(alarmId);
		dbHelp.close();

		// The toggles reflect the alarm's stored email flags.
		toggleGeloc.setChecked(alarm.isEmailGeoloc());
		toggleWifi.setChecked(alarm.isEmailWifi());

		// For each feature exactly one control is visible: the toggle when the item is bought, the
		// buy button otherwise.
		toggleGeloc.setVisibility(hasGeo ? View.VISIBLE : View.GONE);
		toggleWifi.setVisibility(hasWifi ? View.VISIBLE : View.GONE);

		buyGeoLoc.setVisibility(hasGeo ? View.GONE : View.VISIBLE);
		buyWifi.setVisibility(hasWifi ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Reads both toggles whichever one was clicked and saves both flags together. The location
	 * check only prompts, so the flags are saved even when location is off.
	 */
	public void onToggleClicked(View view) {
		boolean geolocOn = ((ToggleButton) findViewById(R.id.toggleGeoLoc)).isChecked();
		boolean wifiOn = ((ToggleButton) findViewById(R.id.toggleWifi)).isChecked();

		if (geolocOn) {
			checkLocalizationServices();
		}

		AlarmMessageDataSource mds = new AlarmMessageDataSource(this);
		mds.updateGeolocAndWifiByAlarmID(alarmId, "email", geolocOn, wifiOn);
		mds.getDbHelper().close();
	}
	
	/**
	 * Opens the products screen; onResume refreshes the toggles when the user returns.
	 */
	public void onClickGoToShopping(View view) {
		Intent i = new Intent(this, ProductsActivity.class);
		startActivity(i);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a purchase made in ProductsActivity shows as soon as this
		// screen returns.
		checkPurchasedItems();
	}
}
