/*
 * Builds the account screen: two tabs, Gmail and Twitter, each hosting its own activity, beneath a
 * full-screen bar of navigation buttons. The starting tab comes from the "FirstTab" intent extra.
 * On every resume the account button is styled as the selected, unclickable entry. A help popup
 * appears on the first visit, or whenever the help button is pressed, and that first visit is
 * remembered in the activity's private preferences. The navigation handlers open other screens
 * with FLAG_ACTIVITY_CLEAR_TOP, and the home handler reads the database to choose which main
 * screen to open.
 */
package it.renratix.lastmessage.gui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

@SuppressWarnings("deprecation")
public class AccountTabHostActivity extends TabActivity {

	ImageButton btnConfigure;
	ImageButton btnNotification;
	Button btnHome;
	Button btnAccount;
	Button btnShop;
	Button btnStats;

	PopupWindow popupWindow;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Window features and flags must be set before any content view exists, so they come
    	// before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        
        
        // This may be null when the caller sets no extra; the tab host then keeps its first added
        // tab, Gmail, as current.
        String type = this.getIntent().getStringExtra("FirstTab");
       
        
        // Typefaces.
        Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(this);
       
        
        // Buttons.
        btnConfigure = (ImageButton) findViewById(R.id.btnConfigure);
        btnNotification = (ImageButton) findViewById(R.id.btnNotification);

        
		// Tabs.        
		TabHost tabHost = getTabHost();
		
		// Tab for Account mail.
		TabHost.TabSpec accountMailspec = tabHost.newTabSpec("email");
		// Each tab uses a custom TextView indicator from makeTabIndicator instead of the default
		// tab label.
		accountMailspec.setIndicator(makeTabIndicator(getString(R.string.generic_gmail)));
		Intent gmIntent = new Intent(this, AccountGmailActivity.class);
		accountMailspec.setContent(gmIntent);
		tabHost.addTab(accountMailspec);
		
		
		// Tab for Account twitter.
		TabHost.TabSpec accountTwitterspec = tabHost.newTabSpec("twitter");
		accountTwitterspec.setIndicator(makeTabIndicator(getString(R.string.generic_twitter)));
		Intent twIntent = new Intent(this, AccountTwitterActivity.class);
		accountTwitterspec.setContent(twIntent);
		tabHost.addTab(accountTwitterspec);
		
		
		// Only the tags "email" and "twitter" change the tab; any other value leaves Gmail
		// selected.
		if (type != null && !type.equals(""))
		{
			if (type.equals("email"))
				getTabHost().setCurrentTabByTag("email");
			else if (type.equals("twitter"))
				getTabHost().setCurrentTabByTag("twitter");	
		}
		
		
		
		
		
		// Home button	        
        btnHome = (Button)findViewById(R.id.btnHome);
        btnHome.setTypeface(fontRobotoBold);
        
        
        
        // Account button.
        btnAccount = (Button)findViewById(R.id.btnAccount);        
        btnAccount.setTypeface(fontRobotoBold);
        
        
        
        // Shop button.
        btnShop = (Button)findViewById(R.id.btnShop);
        btnShop.setTypeface(fontRobotoBold);
        
        
        
        // Stats button.
        btnStats = (Button)findViewById(R.id.btnStats);
        btnStats.setTypeface(fontRobotoBold);
        
        
        
        // Passing false shows the popup only while the first-run flag is still true, so it appears
        // on the first visit alone.
        showHelpPopup(false);
    }
    
    
    
    private TextView makeTabIndicator(String indicator)
    {    
    	// Dimensions of the tabs.
	    final float scale = getResources().getDisplayMetrics().density;
	    // The tab height is 45 dp converted to pixels; at density 2.0 that is 90 px, and at 1.5 it
	    // is (int) 67.5 = 67 px.
	    int pixelsHeight = (int) (45 * scale);


		TextView tv = new TextView(this);
		// Width wraps the text, and weight 1 makes the indicators share the TabWidget's width
		// evenly.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, pixelsHeight, 1);
		lp.setMargins(0, 0, 0, 0);
		tv.setLayoutParams(lp);
		tv.setText(indicator);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_indicator));
				
		// This padding is in raw pixels, unlike the height and text size, which scale with
		// density.
		int padding = 13;
		tv.setPadding(padding, 0, padding, 0);
		tv.setTypeface(CommonValues.GetFontDin(this));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		
		return tv;
    
    }
    
    
 // Event handlers.
	public void onClickPrevAlarm(View view) {	
	}
	
	
	
	public void onClickNextAlarm(View view) {	
	}
	
   
	/**
	 * With CLEAR_TOP, an instance of the target already in the task is brought forward and the
	 * activities above it are finished.
	 */
	public void onClickConfigure(View view) {		
		Intent i = new Intent(this, AlarmSetupActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", -1);
		startActivity(i);
	}
	
	
	
	public void onClickNotification(View view) {
		Intent i = new Intent(this, NotificationLogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("ALARM_ID", -1);
		startActivity(i);
	}
	
	
	
	public void onClickHelp(View view)
	{
		showHelpPopup(true);
	}

	
	
	public void onClickHome(View view)
	{
		Intent i;
		
		// The helper is opened here and closed before startActivity, after both data sources have
		// finished their synchronous reads.
		DatabaseHelper dbHelp = new DatabaseHelper(this);
		
		// Buying "profiles" routes home to the profiles screen; otherwise home opens the
		// single-alarm main screen.
		boolean userBoughtProfiles = (new VendingDataSource(dbHelp)).hasBought("profiles");
				
		if (userBoughtProfiles)
		{
			// Launch the main activity for profiles.
			i = new Intent(this, MainProfilesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else
		{

			i = new Intent(this, MainActivty.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
			
			// Launch the main activity for specific alarm.
			AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
			List<AlarmMessage> alarms = alarmDs.getAllMessages();
			
			// A null or empty alarm list falls back to ALARM_ID 1; otherwise the id of the first
			// alarm returned is used.
			if (alarms != null && alarms.size() > 0)
			{
				// Take first alarm.
				i.putExtra("ALARM_ID", (int) alarms.get(0).getAlarmId());
			}
			else
			{
				i.putExtra("ALARM_ID", 1);
			}
		}
		
		// Launch the home activity.
		dbHelp.close();
		startActivity(i);
	}
	
	
	public void onClickAccount(View view)
	{
		// Launch account activity.
		Intent i = new Intent(this, AccountTabHostActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This reopens the account screen with the Gmail tab selected.
		i.putExtra("FirstTab", "email");
		startActivity(i);
	}
	
	public void onClickShop(View view)
	{
		// Launch shop activity.
		Intent i = new Intent(this, ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);	
	}
	
	public void onClickStats(View view)
	{
		// Launch stats activity.
		Intent i = new Intent(this, StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);	
	}
	


	
	@Override
	public void onResume()
	{		
		super.onResume();
		
		// The configure button is hidden on the account screen.
		btnConfigure.setVisibility(View.GONE);
		
		
		// Change visual looks for the account button.
		btnAccount.setBackgroundResource(R.drawable.btn_selected);
		btnAccount.setTextColor(getResources().getColor(R.color.white));
		btnAccount.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_account_sel, 0, 0);
		// Since this screen is the account screen, its button is drawn as selected and made
		// unclickable.
		btnAccount.setClickable(false);
		
	}
	
	@Override
	public void onDestroy()
	{
		// A help popup still showing would stay attached to the destroyed activity.
		if (popupWindow != null)
			popupWindow.dismiss();
		// The popup is dismissed before super.onDestroy, while the activity window still exists.
		super.onDestroy();
	}


	
	
    private void showHelpPopup(boolean show)
	{
		// This check prevents a second popup over one already showing; popupWindow is replaced
		// each time the help is built.
		if (popupWindow == null || !popupWindow.isShowing())
		{
			// Check if the first_run_help for accounts is true.
	    	SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
	        // The flag defaults to true, so on a fresh install the help shows without being
	        // requested.
	        boolean firstRun = prefs.getBoolean("FIRST_RUN_HELP_ACCOUNTS", true);
		    
	        if (firstRun || show)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				View layout = inflater.inflate(R.layout.popup_help, null, false);
			                
				
		
				// The final true makes the popup focusable. Together with a non-null background
				// drawable, setOutsideTouchable lets a touch outside the popup dismiss it.
				popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setOutsideTouchable(true);
			    popupWindow.setBackgroundDrawable(new BitmapDrawable());
			    
			    
			    Typeface fontHandsen = CommonValues.GetFontHandsean(this);
			    
			    TextView tvTitle = (TextView)layout.findViewById(R.id.lblPostHelpTitle);
			    tvTitle.setTypeface(fontHandsen);
			    tvTitle.setTextColor(getResources().getColor(R.color.main_color));
			    
			    
			    TextView tvLine1 = (TextView)layout.findViewById(R.id.lblPostHelp1);
			    tvLine1.setText(getResources().getString(R.string.postit_help_accounts));
			    tvLine1.setTypeface(fontHandsen);

			    
			    // Show the popup once the layout is attached.
			    findViewById(R.id.mainLayout).post(new Runnable() {
				  	
					@Override
					public void run() {
						// showAtLocation needs the anchor view attached to a window, and in
						// onCreate it is not yet attached. Posting the call defers it until after
						// the first layout pass.
						popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);					
					}
				});
			    

			    
			    // The flag is cleared whether the popup came from the first visit or from the help
			    // button. commit writes it synchronously.
			    SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("FIRST_RUN_HELP_ACCOUNTS", false);
		        editor.commit();
			}
		}
	}
}
