/*
 * Shows and edits the settings of one alarm profile: an always-on toggle, start and stop times,
 * active days and, when the "profiles" purchase exists, the profile name and a delete option. The
 * profile is chosen by the ALARM_ID intent extra. Each list tap reloads the preference from the
 * database, opens a dialog and writes one key through AlarmPreferenceDataSource. refreshData then
 * rebuilds the list from the database, so the summaries always show stored values. Days are stored
 * as "|"-separated Calendar day numbers (1 = Sunday … 7 = Saturday), and a help popup appears on
 * first use.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmContactDataSource;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.NotificationLogDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmDaySetupAdapter;
import it.renratix.lastmessage.model.AlarmDaySetupItem;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.AlarmPreference;
import it.renratix.lastmessage.model.AlarmSetupAdapter;
import it.renratix.lastmessage.model.AlarmSetupItem;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * List clicks arrive in onItemClick by row position, so the switch there depends on the row order
 * built in createData.
 */
public class AlarmSetupActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Id of the preference row that every read, write and delete on this screen targets; it stays
	 * 0 when the intent has no ALARM_ID extra.
	 */
	int alarmId = 0;
	ListView lstSetup;
	Button btnHome;
	Button btnAccount;
	Button btnStats;
	Button btnShop;
	ImageButton btnConfigure;
	ImageButton btnNotification;
	/**
	 * Replaced with a new instance by refreshData rather than updated in place.
	 */
	AlarmSetupAdapter ladaptAdapter;
	/**
	 * Help popup; it is null until first shown and lets showHelpPopup avoid opening a second one
	 * over a visible one.
	 */
	PopupWindow popupWindow;
	/**
	 * Activity reference used by dialogs and anonymous listeners, where "this" would mean the
	 * listener.
	 */
	final Context context = this;
	TextView lblTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_alarm_setup);
		
		Intent i = getIntent();
		// Must be set before createData runs below, because createData loads the preference for
		// this id.
		alarmId = i.getIntExtra("ALARM_ID", 0);
		
		Typeface fontBold = CommonValues.GetFontRobotoBold(this);
		
		btnConfigure = (ImageButton) findViewById(R.id.btnConfigure);
		btnNotification = (ImageButton) findViewById(R.id.btnNotification);
		
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
		
		lstSetup = (ListView) findViewById(R.id.lstSetup);
		ladaptAdapter = new AlarmSetupAdapter(this, R.layout.layout_alarm_setup_item, createData());
		lstSetup.setAdapter(ladaptAdapter);
		lstSetup.setOnItemClickListener(this);
		
		btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setTypeface(fontBold);
		
		btnAccount = (Button)findViewById(R.id.btnAccount);
		btnAccount.setTypeface(fontBold);
		
		btnShop = (Button)findViewById(R.id.btnShop);
		btnShop.setTypeface(fontBold);
		
		btnStats = (Button)findViewById(R.id.btnStats);
		btnStats.setTypeface(fontBold);
		
		// Passing false shows the popup only if the first-run flag has not yet been cleared.
		showHelpPopup(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hidden again each time the activity returns to the foreground, whatever the layout
		// declares.
		btnConfigure.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the rows in a fixed order: 0 always-on, 1 start, 2 stop, 3 days, then 4 profile name
	 * and 5 delete only with the purchase. The delete row is added only when more than one alarm
	 * preference exists, so the last profile has no delete row here. The fourth argument holds the
	 * raw stored value behind each bracketed summary.
	 */
	private List<AlarmSetupItem> createData() {
		DatabaseHelper dbHelp = new DatabaseHelper(this);
		
		AlarmPreferenceDataSource alarmDs = new AlarmPreferenceDataSource(dbHelp);
		AlarmPreference pref = alarmDs.getPreferenceByID(alarmId);
		int alarmCount = alarmDs.countAlarmPreference();
		
		VendingDataSource vendDs = new VendingDataSource(dbHelp);
		boolean canProfile = vendDs.hasBought("profiles");
		
		// The helper is closed once the preference, count and purchase flag are in memory; the
		// rows below need no further database access.
		dbHelp.close();
		
		List<AlarmSetupItem> list = new ArrayList<AlarmSetupItem>();
		// The summary is wrapped in brackets, e.g. "[" + the on/off label + "]".
		list.add(new AlarmSetupItem(getString(R.string.alarm_setup_always_active), "[" + getSummaryForAlwaysOn(pref.getAlwaysOn()) + "]", 1, String.valueOf(pref.getAlwaysOn())));
		list.add(new AlarmSetupItem(getString(R.string.alarm_setup_start_time), "[" + pref.getStartTime() + "]", 0, pref.getStartTime()));
		list.add(new AlarmSetupItem(getString(R.string.alarm_setup_stop_time), "[" + pref.getStopTime() + "]", 0, pref.getStopTime()));
		list.add(new AlarmSetupItem(getString(R.string.alarm_setup_days_title), "[" + getSummaryForDays(pref.getDays()) + "]", 0, pref.getDays()));
		
		if (canProfile) {
			list.add(new AlarmSetupItem(getString(R.string.profile_profile), "[" + pref.getName() + "]", 0, ""));
			
			if (alarmCount > 1)
				list.add(new AlarmSetupItem(getString(R.string.profile_delete), "[]", CommonValues.DELETE_PROFILE_BOOKMARK_ID, ""));
		}
		
		return list;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		DatabaseHelper dbHelp = new DatabaseHelper(this);
		AlarmPreferenceDataSource ds = new AlarmPreferenceDataSource(dbHelp);
		AlarmPreference pref = ds.getPreferenceByID(alarmId);
		
		VendingDataSource vendDs = new VendingDataSource(dbHelp);
		boolean canProfile = vendDs.hasBought("profiles");
		
		dbHelp.close();
		
		switch (position) {
			case 0:
				// Toggles the value: a stored 1 becomes 0, and any other stored value becomes 1.
				int value = (pref.getAlwaysOn() == 1) ? 0 : 1;
				// A fresh data source is built from the context, and its own helper is closed
				// right after the single write.
				ds = new AlarmPreferenceDataSource(this);
				ds.updatePreferenceKey(alarmId, "time_always_on", String.valueOf(value)); 
				ds.getDbHelper().close();
				refreshData();
				break;
			case 1:
				drawTimePickerDialog("time_start", pref.getStartTime());
				break;
			case 2:
				drawTimePickerDialog("time_stop", pref.getStopTime());
				break;
			case 3:
				drawDaysDialog(pref.getDays());
				break;
			case 4:
				if (canProfile)
					drawRenameProfileDialog(pref.getName());
				else {
					ds.getDbHelper().close();
					Intent i = new Intent(this, AccountTabHostActivity.class);
					startActivity(i);
				}
				break;
			case 5:
				drawConfirmDeleteDialog();
				break;
		}
	}
	
	/**
	 * dialog.show does not block, so refreshData runs right away, before the user confirms or
	 * cancels.
	 */
	public void onClickDeleteProfile(View v) {
		drawConfirmDeleteDialog();
		refreshData();
	}
	
	/**
	 * key is the preference column written on save ("time_start" or "time_stop"). value must be
	 * "HH:mm" text: it is split on ":" and both parts are parsed as integers, so a value without a
	 * colon or with non-numeric parts throws.
	 */
	private void drawTimePickerDialog(final String key, String value) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_time);
		
		TextView lblTitle = (TextView)dialog.findViewById(R.id.lblTitle);
		
		if (key.equals("time_start"))
			lblTitle.setText(getString(R.string.alarm_setup_start_time_caps));
		else
			lblTitle.setText(getString(R.string.alarm_setup_stop_time_caps));
		
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
		
		final TimePicker time = (TimePicker)dialog.findViewById(R.id.timePicker);
		time.setIs24HourView(true);
		// Stops the picker's inner fields from taking focus, so hour and minute can be changed
		// only with the spinners.
		time.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		String[] pieces = value.split(":");
		time.setCurrentHour(Integer.parseInt(pieces[0]));
		time.setCurrentMinute(Integer.parseInt(pieces[1]));
		
		Button saveButton = (Button)dialog.findViewById(R.id.btnSave);
		saveButton.setTypeface(CommonValues.GetFontDin(context));
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes the time back in the same "HH:mm" form this dialog splits on open, e.g.
				// hour 7 and minute 5 are stored as "07:05".
				AlarmPreferenceDataSource ds = new AlarmPreferenceDataSource(context);
				ds.updatePreferenceKey(alarmId, key, String.format("%02d", time.getCurrentHour()) + ":" + String.format("%02d", time.getCurrentMinute())); //Zero-pad hours and minutes to two digits
				ds.getDbHelper().close();
				
				dialog.dismiss();
				// Reloads the rows so the new time shows in the summary.
				refreshData();
			}
		});
		
		Button cancelButton = (Button)dialog.findViewById(R.id.btnCancel);
		cancelButton.setTypeface(CommonValues.GetFontDin(context));
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * value is the stored days string. The dialog lists days Monday first, and saving an empty
	 * selection shows a warning instead of writing.
	 */
	private void drawDaysDialog(String value) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_days);
		
		TextView lblTitle = (TextView)dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.alarm_setup_days_title_caps));
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
		
		ListView lstDays = (ListView)dialog.findViewById(R.id.lstDays);
		final AlarmDaySetupAdapter daysAdapter = new AlarmDaySetupAdapter(this, R.layout.layout_day_item, createDaysForListView(value));
		lstDays.setAdapter(daysAdapter);
		
		Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
		btnSave.setTypeface(CommonValues.GetFontDin(context));
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter's checked states are indexed in the Monday-to-Sunday order built by
				// createDaysForListView, which getDaysFromList relies on.
				String strDays = getDaysFromList(daysAdapter.getDays());
				
				// With nothing checked, the warning opens over this dialog, which stays open so
				// the user can pick a day.
				if (strDays.equals(""))
					showAlert();
				else {
					AlarmPreferenceDataSource ds = new AlarmPreferenceDataSource(context);
					ds.updatePreferenceKey(alarmId, "days", strDays);
					ds.getDbHelper().close();
					
					dialog.dismiss();
					refreshData();
				}
			}
		});
		
		Button cancelButton = (Button)dialog.findViewById(R.id.btnCancel);
		cancelButton.setTypeface(CommonValues.GetFontDin(context));
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * A stored 0 gives the off label; any other value gives the on label.
	 */
	private String getSummaryForAlwaysOn(int value) {
		return (value == 0) ? getString(R.string.main_btn_alarm_off) : getString(R.string.main_btn_alarm_on);
	}
	
	/**
	 * Turns stored day numbers into short names in stored order, through a Sunday-first array
	 * indexed by number minus one. For example "2|4|1" gives Monday, Wednesday and Sunday joined
	 * with commas. Seven pieces give the all-days label, and a piece outside 1–7 or not numeric
	 * throws.
	 */
	private String getSummaryForDays(String days) {
		String ret = "";
		
		if (days.equals(""))
			ret = "Seleziona i giorni";
		else {
			String[] aDays = days.split("\\|");
			
			// Only the count of pieces is checked here, not that the seven are distinct.
			if (aDays.length == 7)
				ret = getString(R.string.alarm_setup_all_days);
			else {
				String[] aDayNames = { 
						getString(R.string.generic_day_sunday_short),
						getString(R.string.generic_day_monday_short),
						getString(R.string.generic_day_tuesday_short),
						getString(R.string.generic_day_wednesday_short),
						getString(R.string.generic_day_thursday_short),
						getString(R.string.generic_day_friday_short),
						getString(R.string.generic_day_saturday_short),
				};
				
				for (String s : aDays) {
					if (!ret.equals(""))
						ret += ",";
					
					ret += aDayNames[Integer.parseInt(s) - 1];
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Builds a new adapter from a fresh createData call, so every row reflects what is now stored,
	 * including whether the profile rows appear.
	 */
	private void refreshData() {
		ladaptAdapter = new AlarmSetupAdapter(this, R.layout.layout_alarm_setup_item, createData());
		lstSetup.setAdapter(ladaptAdapter);
	}
	
	/**
	 * Marks a day as checked if its Calendar number, as text, is among the stored pieces. For
	 * example "1|2" checks Monday and Sunday. An empty string splits to a single empty piece, so
	 * nothing is checked.
	 */
	private List<AlarmDaySetupItem> createDaysForListView(String days) {
		List<String> items = Arrays.asList(days.split("\\|"));
		
		List<AlarmDaySetupItem> list = new ArrayList<AlarmDaySetupItem>();
		list.add(new AlarmDaySetupItem(getString(R.string.generic_day_monday), Calendar.MONDAY, items.contains("2") ? true : false));
		list.add(new AlarmDaySetupItem(getString(R.string.generic_day_tuesday), Calendar.TUESDAY, items.contains("3") ? true : false));
		list.add(new AlarmDaySetupItem(getString(R.string.generic_day_wednesday), Calendar.WEDNESDAY, items.contains("4") ? true : false));
		list.add(new AlarmDaySetupItem(getString(R.string.generic_day_thursday), Calendar.THURSDAY, items.contains("5") ? true : false));
		list.add(new AlarmDaySetupItem(getString(R.string.generic_day_friday), Calendar.FRIDAY, items.contains("6") ? true : false));
		list.add(new AlarmDaySetupItem(getString(R.string.generic_day_saturday), Calendar.SATURDAY, items.contains("7") ? true : false));
		list.add(new AlarmDaySetupItem(getString(R.string.generic_day_sunday), Calendar.SUNDAY, items.contains("1") ? true : false));
		
		return list;
	}
	
	/**
	 * Expects at least seven flags in Monday-to-Sunday order and returns "" when none is set,
	 * which the save handler treats as invalid.
	 */
	private String getDaysFromList(boolean[]checked) {
		String strDays = "";
		
		// List starts on Monday (2); the last entry is Sunday (1)
		for (int i=0; i<7; i++) {
			if (checked[i]) {
				if (!strDays.equals(""))
					strDays += "|";
				
				// Index i maps to Calendar number i+2, except index 6 (Sunday), which maps to "1".
				// For example, checking Monday, Friday and Sunday (indices 0, 4, 6) gives "2|6|1".
				strDays += i+2 < 8 ? (i+2) : "1";
			}
		}
		
		return strDays;
	}
	
	/**
	 * Reuses the generic two-button dialog as a one-button warning by hiding the cancel button.
	 */
	private void showAlert() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_generic);
		
		TextView lblTitle = (TextView)dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.generic_warning_caps));
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
		
		TextView lblText = (TextView)dialog.findViewById(R.id.lblText);
		lblText.setText(getString(R.string.alarm_setup_days_select_one));
		lblText.setTypeface(CommonValues.GetFontDin(this));
		
		Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
		btnSave.setTypeface(CommonValues.GetFontDin(context));
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
		btnCancel.setVisibility(View.GONE);
		
		dialog.show();
	}
	
	/**
	 * Prefills the current name; saving writes the "name" key only when the text is non-empty.
	 */
	private void drawRenameProfileDialog(String currentValue) {
		final Dialog dialog = new Dialog(new ContextThemeWrapper(this, R.style.CustomDialogTheme));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_add_profile);
		
		TextView lblTitle = (TextView)dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.generic_profile_add));
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
		
		TextView lblText = (TextView)dialog.findViewById(R.id.lblText);
		lblText.setText(getString(R.string.profile_dialog_name));
		lblText.setTypeface(CommonValues.GetFontDin(this));
		
		final EditText txtNewValue = (EditText)dialog.findViewById(R.id.txtValue);
		txtNewValue.setTypeface(CommonValues.GetFontDin(this));
		txtNewValue.setText(currentValue);
		
		Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
		btnSave.setTypeface(CommonValues.GetFontDin(this));
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = txtNewValue.getText().toString();
				
				// An empty name is ignored and the dialog stays open.
				if (!name.equals("")) {
					DatabaseHelper dbHelp = new DatabaseHelper(AlarmSetupActivity.this);
					AlarmPreferenceDataSource ds = new AlarmPreferenceDataSource(dbHelp);
					ds.updatePreferenceKey(alarmId, "name", name);
					dbHelp.close();
					dialog.dismiss();
					
					refreshData();
				}
			}
		});
		
		Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(CommonValues.GetFontDin(this));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Asks for confirmation, then deletes this alarm's notification logs, contacts and messages,
	 * and after them the preference row itself, all through one helper. It then returns to the
	 * profiles list with CLEAR_TOP.
	 */
	private void drawConfirmDeleteDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_generic);
		
		TextView lblTitle = (TextView)dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(getString(R.string.profile_delete));
		lblTitle.setTypeface(CommonValues.GetFontAirship(this));
		
		TextView lblText = (TextView)dialog.findViewById(R.id.lblText);
		lblText.setText(getString(R.string.profile_delete_confirm));
		lblText.setTypeface(CommonValues.GetFontDin(this));
		
		Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
		btnSave.setTypeface(CommonValues.GetFontDin(this));
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the database work and navigation begin.
				dialog.dismiss();
				
				DatabaseHelper dbHelper = new DatabaseHelper(AlarmSetupActivity.this);
				
				NotificationLogDataSource notificationDs = new NotificationLogDataSource(dbHelper);
				notificationDs.deleteLogs(alarmId);
				
				AlarmContactDataSource contactDs = new AlarmContactDataSource(dbHelper);
				contactDs.deleteContactByAlarmID(alarmId);
				
				AlarmMessageDataSource messageDs = new AlarmMessageDataSource(dbHelper);
				messageDs.deleteMessageByAlarmID(alarmId);
				
				AlarmPreferenceDataSource prefDs = new AlarmPreferenceDataSource(dbHelper);
				prefDs.deletePreference(alarmId);
				
				dbHelper.close();
				
				Intent i = new Intent(AlarmSetupActivity.this, MainProfilesActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
		btnCancel.setTypeface(CommonValues.GetFontDin(this));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	public void onClickPrevAlarm(View v) {
		
	}
	
	public void onClickNextAlarm(View v) {
		
	}
	
	public void onClickConfigure(View v) {
		
	}
	
	/**
	 * Opens the notification log for this same alarm.
	 */
	public void onClickNotification(View v) {
		Intent i = new Intent(this, NotificationLogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", alarmId);
		startActivity(i);
	}
	
	public void onClickHelp(View v) {
		showHelpPopup(true);
	}
	
	/**
	 * With the purchase, goes to the profiles list. Otherwise it goes to the single-alarm main
	 * screen, using the alarm id of the first stored message, or 1 when there are no messages. The
	 * helper is closed before the activity starts.
	 */
	public void onClickHome(View v) {
		DatabaseHelper dbHelp = new DatabaseHelper(this);
		
		VendingDataSource vendingDs = new VendingDataSource(dbHelp);
		boolean canProfile = vendingDs.hasBought("profiles");
		
		Intent i = null;
		
		if (canProfile) {
			i = new Intent(this, MainProfilesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else
		{
			i = new Intent(this, MainActivty.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
			List<AlarmMessage> result = alarmDs.getAllMessages();
			
			if (result != null && result.size() > 0) {
				// Stored as an int extra, matching how this activity reads ALARM_ID with
				// getIntExtra.
				i.putExtra("ALARM_ID", (int)(result.get(0).getAlarmId()));
			}
			else
				i.putExtra("ALARM_ID", 1);
		}
		
		dbHelp.close();
		
		startActivity(i);
	}
	
	public void onClickAccount(View v) {
		Intent i = new Intent(this, AccountTabHostActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("FirstTab", "email");
		startActivity(i);
	}
	
	public void onClickShop(View v) {
		Intent i = new Intent(this, ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public void onClickStats(View v) {
		Intent i = new Intent(this, StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	/**
	 * Does nothing while the popup is already showing. Otherwise it shows the popup on first run
	 * or when force is true. getPreferences keeps the flag in this activity's own preferences
	 * file.
	 */
	private void showHelpPopup(boolean force) {
		if (popupWindow == null || !popupWindow.isShowing()) {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			boolean firstTime = prefs.getBoolean("FIRST_RUN_HELP_CONFIG", true);
			
			if (firstTime || force) {
			
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.popup_help, null, false);
				
				popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set so that touches outside the popup can dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
				Typeface font = CommonValues.GetFontHandsean(this);
				
				TextView tvTitle = (TextView)popupView.findViewById(R.id.lblPostHelpTitle);
				tvTitle.setTypeface(font);
				tvTitle.setTextColor(getResources().getColor(R.color.main_color));
				
				TextView tvText1 = (TextView)popupView.findViewById(R.id.lblPostHelp1);
				tvText1.setText(getResources().getString(R.string.postit_help_config));
				tvText1.setTypeface(font);
				
				// Show once the layout is attached
				findViewById(R.id.mainLayout).post(new Runnable() {
	                   public void run() {
	                	   popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);
	                   }
	               });
				
				// The flag is cleared when the popup is shown, so later non-forced calls never
				// show it again; commit writes it synchronously.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("FIRST_RUN_HELP_CONFIG", false);
				editor.commit();
			}
		}
		
	}
	
}
