/*
 * Sets up the contacts for one alarm in a tab host. There is an optional profile tab, an SMS tab
 * only on devices with telephony, and email and Twitter tabs that are always added; each contact
 * tab gets the alarm id from the incoming intent. onCreate reads two things from the database:
 * whether "profiles" was bought, and the alarm's name. It then builds the tabs, picks a starting
 * tab from the "FirstTab" extra and splits the screen width between the tabs. Each bottom
 * navigation button first calls saveChildren, which checks the child tabs in the order email, SMS,
 * Twitter, and then starts the target screen. A help popup is shown on the first run, or when the
 * user asks for it.
 */
package it.renratix.lastmessage.gui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

public class ContactSetupTabHostActivity extends TabActivity implements
		OnTabChangeListener {

	Button 		btnHome;
	Button 		btnAccount;
	Button 		btnShop;
	Button 		btnStats;		
	ImageButton	btnConfigure;
	ImageButton btnNotification;
	PopupWindow popupWindow;
	
	/**
	 * Read from the "ALARM_ID" extra, defaulting to 0 when absent, and forwarded to every contact
	 * tab and to the configure and notification screens.
	 */
	int 	alarmId;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        alarmId = getIntent().getIntExtra("ALARM_ID", 0);
        String firstTab = getIntent().getStringExtra("FirstTab");
        
        Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(this);
        btnConfigure = (ImageButton)findViewById(R.id.btnConfigure);
        btnNotification= (ImageButton)findViewById(R.id.btnNotification);
         
        DatabaseHelper dbHelp = new DatabaseHelper(this);
        VendingDataSource vds = new VendingDataSource(dbHelp);
        // This purchase flag decides whether a Profile tab is added in front of the contact tabs.
        boolean hasProfile = vds.hasBought("profiles");
        AlarmPreferenceDataSource alarmPrefDs = new AlarmPreferenceDataSource(dbHelp); 
        // The profile tab is labelled with this alarm's name, read through the preference data
        // source before the helper is closed.
        String alarmName = alarmPrefDs.getPreferenceByID(alarmId).getName();
        // Both data sources are used only above, so the helper can be closed before the tabs are
        // built.
        dbHelp.close();
         
        TabHost tabHost = getTabHost();
        // Starts at 2 for the email and Twitter tabs that are always added, and grows by one for
        // each optional tab. It is later the divisor for tab widths: with a profile tab and
        // telephony it reaches 4, so on a 1080-pixel-wide screen each tab gets 270 pixels.
        int tabsNumber = 2;
        
        if (hasProfile) {

            TabSpec tabProfile = tabHost.newTabSpec("Profile");
            tabProfile.setIndicator(makeTabIndicator(alarmName));            
            // The content is a placeholder; choosing this tab is handled in onTabChanged instead.
            Intent profileIntent = new Intent(this, DummyActivity.class);
            tabProfile.setContent(profileIntent);
            tabHost.addTab(tabProfile); 			
        	tabsNumber++;
        }
                
        PackageManager pm = this.getPackageManager();
        // On devices without telephony no "SMS" tab exists, so later lookups by that tag find no
        // child activity.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
        	
    		// Initialize a TabSpec for each tab
            TabSpec tabSms = tabHost.newTabSpec("SMS");
            tabSms.setIndicator(makeTabIndicator(getString(R.string.generic_sms)));
            Intent smsIntent = new Intent(this, ContactsSmsSetupActivity.class);
            smsIntent.putExtra("ALARM_ID", alarmId);
            tabSms.setContent(smsIntent);
            tabHost.addTab(tabSms); 
            tabsNumber++;
        }
        
		// Initialize a TabSpec for each tab
        TabSpec tabGmail = tabHost.newTabSpec("Email");
        tabGmail.setIndicator(makeTabIndicator(getString(R.string.generic_email)));
        Intent gmIntent = new Intent(this, ContactsEmailSetupActivity.class);
        gmIntent.putExtra("ALARM_ID", alarmId);
        tabGmail.setContent(gmIntent);
        tabHost.addTab(tabGmail); 


		// Initialize a TabSpec for each tab
        TabSpec tabTwitter = tabHost.newTabSpec("Twitter");
        tabTwitter.setIndicator(makeTabIndicator(getString(R.string.generic_twitter)));
        Intent twIntent = new Intent(this, ContactsTwitterSetupActivity.class);
        twIntent.putExtra("ALARM_ID", alarmId);
        tabTwitter.setContent(twIntent);
        tabHost.addTab(tabTwitter); 
        
        // The lowercase extras "email", "sms" and "twitter" map to the capitalised tab tags. Any
        // other value, or a missing one, leaves the first added tab current.
        if (firstTab != null && !firstTab.equals("")) {
        	
        	if (firstTab.equals("email")) {
        		getTabHost().setCurrentTabByTag("Email");
        	} else if (firstTab.equals("sms")) {
        		getTabHost().setCurrentTabByTag("SMS");
        	} else if (firstTab.equals("twitter")) {
        		getTabHost().setCurrentTabByTag("Twitter");
        	}
        }
        
        // The listener is registered only after the tabs are added and the starting tab is chosen.
        // Those early selections therefore do not reach onTabChanged, so an initially current
        // Profile tab does not launch another screen.
        tabHost.setOnTabChangedListener(this);
        
        DisplayMetrics metrics = getResources().getDisplayMetrics(); 
        
        // Each indicator's width is set to an equal share of the full screen width, as computed
        // from tabsNumber.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
        	
        	tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 
        			 metrics.widthPixels / tabsNumber;
        }   
        
        btnHome=(Button)findViewById(R.id.btnHome);
        btnHome.setTypeface(fontRobotoBold);
        btnAccount=(Button)findViewById(R.id.btnAccount);
        btnAccount.setTypeface(fontRobotoBold);
        btnShop=(Button)findViewById(R.id.btnShop);
        btnShop.setTypeface(fontRobotoBold);
        btnStats=(Button)findViewById(R.id.btnStats);
        btnStats.setTypeface(fontRobotoBold);
        
        // Passing false shows the help only while the first-run flag is still set.
        showHelpPopup(false);          
	}
			
	/**
	 * Builds a tab label 45 dp tall, converted with the screen density; at density 2.0 that gives
	 * (int)(45 * 2.0) = 90 pixels. The text is on a single line and is cut with an ellipsis at the
	 * end, so long alarm names stay inside the tab.
	 */
	private TextView makeTabIndicator(String text) {

		final float scale = this.getResources().getDisplayMetrics().density;
		int tabHeight = (int) (45 * scale);
		
		TextView tabView = new TextView(this);		 
		LinearLayout.LayoutParams lParams = new LinearLayout
				.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				tabHeight, 1f);
		lParams.setMargins(0, 0, 0, 0);  
		tabView.setLayoutParams(lParams);
		tabView.setText(text);
		tabView.setTextColor(Color.WHITE);
		tabView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator));
		tabView.setPadding(7,0,7,0);
		tabView.setTypeface(CommonValues.GetFontDin(this));
		tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tabView.setEllipsize(TextUtils.TruncateAt.END);
		tabView.setSingleLine(true);
		
		return tabView;
	}
		
	/**
	 * Each child activity is looked up by its tab tag, and getActivity returns null for tabs whose
	 * activity was never created, so those tabs are skipped. At most one tab is selected: the
	 * first whose checkFields fails. The method returns true only when every child that was found
	 * passes.
	 */
	public boolean saveChildren () {
		
		boolean ok = false;
		
		ContactsEmailSetupActivity emailActivity = 
				(ContactsEmailSetupActivity)getLocalActivityManager()
					.getActivity("Email");
		
		if (emailActivity != null && !emailActivity.checkFields()) {
			getTabHost().setCurrentTabByTag("Email");
		} else {
			
			ContactsSmsSetupActivity smsActivity = 
					(ContactsSmsSetupActivity)getLocalActivityManager()
						.getActivity("SMS");
			
			if (smsActivity != null && !smsActivity.checkFields()) {
				getTabHost().setCurrentTabByTag("SMS");
			} else {
				
				ContactsTwitterSetupActivity twitterActivity = 
						(ContactsTwitterSetupActivity)getLocalActivityManager()
							.getActivity("Twitter");
				
				if (twitterActivity != null && !twitterActivity.checkFields()) {
					getTabHost().setCurrentTabByTag("Twitter");
				} else {
					ok = true;
				}
			}
		}
		
		return ok;
	}
	        
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// ************************************************************
	// * BUTTONS PREV, NEXT, HOMEX E SETTINGS                     *
	// ************************************************************
	
	public void onClickPrevAlarm (View view) {

	}
	
	public void onClickNextAlarm (View view) {
		
	}

	public void onClickConfigure (View view) {
		
		Intent i = new Intent(this, AlarmSetupActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", alarmId);
		startActivity(i);
	}
	
	public void onClickNotification (View view) {
		
		Intent i = new Intent(this, NotificationLogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", alarmId);
		startActivity(i);
	}
	
	public void onClickHelp (View view) {
		
		showHelpPopup(true);
	}
	
	// ************************************************************
	// * GUIDE                                                    *
	// ************************************************************
	
	public void onClickHome (View view) {		

		// The open contact tabs are checked before leaving; the same step comes first in the other
		// navigation handlers.
		saveChildren();
		
		DatabaseHelper dbHelp = new DatabaseHelper(this);
		VendingDataSource vds = new VendingDataSource(dbHelp);
		boolean hasProfiles = vds.hasBought("profiles");
		Intent i;
		
		// With profiles the home screen is the profile list. Without them it is MainActivty,
		// opened on the alarm id of the first stored message, or on 1 when there are no messages.
		if (hasProfiles) {
	        
			i = new Intent(this, MainProfilesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			
			i = new Intent(this, MainActivty.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
	        
	        List<AlarmMessage> alarms = alarmDs.getAllMessages();
	        
	        if (alarms != null && alarms.size() > 0) {
	        	
	        	// The alarm id is cast to int because the extra is read back as an int elsewhere
	        	// in this file.
	        	i.putExtra("ALARM_ID", (int)alarms.get(0).getAlarmId());
	        } else {
	        	
	        	i.putExtra("ALARM_ID", 1);
	        }					
		}	

		// The helper is closed only here, after the message data source in the no-profile branch
		// has finished with it.
		dbHelp.close();
		startActivity(i);			
	}
	
	public void onClickAccount (View view) {
		
		saveChildren();
		
		Intent i = new Intent(this, AccountTabHostActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The account screen opens on its email tab.
		i.putExtra("FirstTab", "email");
		startActivity(i);
	}
	
	public void onClickShop (View view) {

		saveChildren();
		
		Intent i = new Intent(this, ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);			
		
	}
	
	public void onClickStats (View view) {
		
		saveChildren();
		
		Intent i = new Intent(this, StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);						
	}
		
	// ************************************************************
	// * TAB CHANGED LISTENER                                     *
	// ************************************************************
	
	@Override
	public void onTabChanged(String tag) {
		
		// The Profile tab works as a link: selecting it opens MainActivty for this alarm instead
		// of showing content.
		if (tag.equals("Profile")) {
			
			Intent i = new Intent(this, MainActivty.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("ALARM_ID", alarmId);
			startActivity(i);				
		}
	}
	
	// ************************************************************
	// * POPUP HELP                                               *
	// ************************************************************
	
	private void showHelpPopup (boolean force) {
		
		// Returns early so that repeated calls never stack a second popup over one that is already
		// showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			
			return;
		} else {
			
			// These preferences are private to this activity. The flag defaults to true, so a
			// fresh install counts as a first run.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			boolean firstRun = prefs.getBoolean("FIRST_RUN_HELP_CONTACTS", true);
			
			if (firstRun || force) {
				
				LayoutInflater inflater = (LayoutInflater)getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
						
				View popupView = inflater.inflate(R.layout.popup_help, null, false);
				
				popupWindow = new PopupWindow(popupView, 
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT,  
						true);		
				
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set so that touches outside the popup can dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
				Typeface fontHandsen = CommonValues.GetFontHandsean(this);
				
				TextView tvTitle = (TextView)popupView.findViewById(R.id.lblPostHelpTitle);
				tvTitle.setTypeface(fontHandsen);
				tvTitle.setTextColor(getResources().getColor(R.color.main_color));
				
				TextView tvLine1 = (TextView)popupView.findViewById(R.id.lblPostHelp1);				
				tvLine1.setText(getResources().getString(R.string.postit_help_contacts));
				tvLine1.setTypeface(fontHandsen);
				
				// Showing the popup is posted to the main layout because during onCreate the
				// window is not attached yet, and showAtLocation needs it.
				findViewById(R.id.mainLayout).post(new Runnable() {
					@Override
					public void run() {
						popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), 
								Gravity.CENTER, 0, 0);
					}
				});	
				
				// The flag is cleared as soon as the popup is scheduled. Later automatic calls
				// then do nothing, while forced calls from onClickHelp still show the popup.
				Editor e = prefs.edit();
				e.putBoolean("FIRST_RUN_HELP_CONTACTS", false);
				e.commit();
			}
		}
	}
}
