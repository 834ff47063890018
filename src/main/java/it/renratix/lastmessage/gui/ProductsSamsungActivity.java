/*
 * Shows the in-app products sold through the Samsung Plasma billing client and lets the user buy
 * them. Loading is a chain of callbacks: updateProductsList asks for the item catalogue,
 * onItemInformationListReceived turns it into productsList and asks for the purchased items, and
 * onPurchasedItemInformationListReceived marks the bought products, saves every product's state
 * through VendingDataSource and fills the list view. A finished purchase is recorded and then
 * restarts the same chain. Screen rotation is locked when a request starts and released on each
 * path that ends it, success or error, while the footer buttons and help popup handle navigation.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.InAppProduct;
import it.renratix.lastmessage.model.ProductListAdapter;
import it.renratix.lastmessage.utils.CommonUtils;
import it.renratix.lastmessage.utils.CommonValues;
import it.renratix.lastmessage.vending.SkuDetails;
import it.renratix.lastmessage.vending.SkuDetailsSamsung;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts both as the click listener for the cart images and as the Plasma listener, so every billing
 * answer arrives in this class's callbacks.
 */
public class ProductsSamsungActivity extends Activity implements View.OnClickListener, PlasmaListener {

    // Debug tag, for logging
    static final String TAG = "ProductsSamsungActivity";
    static final String PLASMA_ITEM_GROUP_ID = "";

    static final int RC_REQUEST = 10001;

    AsyncTask<Void,Void,Void> async;
    /**
     * Transaction id handed to Plasma; updateProductsList post-increments it, so the first
     * catalogue request sends 0 and leaves the field at 1, while purchase requests send the
     * current value without advancing it.
     */
    int plasmaTransactionId = 0;
    List<InAppProduct> products = new ArrayList<InAppProduct>();
    PopupWindow popupWindow;
    /**
     * Built by onItemInformationListReceived and read by onPurchasedItemInformationListReceived;
     * it is set before use because the purchased-items request is only sent after the list has
     * been built.
     */
    List<InAppProduct> productsList;
    String SKU_DEBUG = "";

    static final List<String> skusList = Arrays.asList(new String[]{            	
    	"geolocation",
    	"profiles",
    	"wifi",
    	"android.test.purchased"
    });

    // UI elements
    Button btnHome;
    Button btnAccount;
    Button btnShop;
    Button btnStats;
    ImageButton btnHelp;
    ImageButton btnConfigure;
    ImageButton btnNotification;    	
    TextView lblTitle;
    ListView lstProducts;
    /**
     * Billing client, created by initPlasma on the first updateProductsList and reused afterwards.
     */
    Plasma plasma;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shopping);
        
        Typeface fontAirShip = Typeface.createFromAsset(getAssets(), "fonts/airship.ttf");
        Typeface fontRobotoBold = CommonValues.GetFontRobotoBold(this);

        btnConfigure = (ImageButton) findViewById(R.id.btnConfigure);
        btnNotification = (ImageButton) findViewById(R.id.btnNotification);
        btnHelp = (ImageButton) findViewById(R.id.btnHelp);        
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setTypeface(fontAirShip);
        lstProducts = (ListView) findViewById(R.id.lstProducts);
        
        btnHome = (Button) findViewById(R.id.btnHome);
        btnHome.setTypeface(fontRobotoBold);
        
        btnAccount = (Button) findViewById(R.id.btnAccount);
        btnAccount.setTypeface(fontRobotoBold);
        
        btnShop = (Button) findViewById(R.id.btnShop);
        btnShop.setTypeface(fontRobotoBold);
        
        btnStats = (Button) findViewById(R.id.btnStats);
        btnStats.setTypeface(fontRobotoBold);
        
        // Starts the catalogue load once the views exist; the list is filled later, when Plasma
        // answers.
        updateProductsList();
    }

    private void initPlasma() {
    	// The listener is set before any request is made so that the answers reach the callbacks
    	// below.
    	plasma = new Plasma(PLASMA_ITEM_GROUP_ID, this);
		plasma.setPlasmaListener(this);
		plasma.setDeveloperFlag(1);
	}
    
	/**
     * Requests the item list; purchase states are updated when the answers arrive
     */
     private void updateProductsList() {
    	 
    	// Rotation stays locked until a callback or the error branch below releases it, so a
    	// rotation cannot recreate the activity while a request is pending.
    	CommonUtils.disableRotation(this);
        // The client is created only once; later refreshes reuse the same instance and listener.
        if (plasma==null) initPlasma();
         // Reached only if no client exists; the lock is released here because no callback will
         // arrive to release it.
         if (plasma == null) {
            Log.e(TAG, "Setup finished with errors");
            Toast.makeText(this, R.string.iab_error_1, Toast.LENGTH_LONG).show();
            CommonUtils.enableRotation(this);
         }
         else{
        	 // The post-increment sends the current id and advances the counter; the same 1 and 15
        	 // are passed again for the purchased-items request that follows.
        	 plasma.requestItemInformationList(
        			 plasmaTransactionId++, 
        			 1, 
        			 15);
         }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()){
			// Each cart image carries its item id as its view tag, and that id is the item Plasma
			// is asked to sell; the rotation lock taken here is released in onPurchaseItemFinished
			// or by the reload that follows a success.
			case R.id.imgShoppingCart:
		        CommonUtils.disableRotation(this);
				SKU_DEBUG = (String)v.getTag();
					plasma.requestPurchaseItem(plasmaTransactionId, (String)v.getTag());
				break;
		}
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        // Be sure to call the super class.
        super.onResume();
        // On this screen help and configure are hidden, and the Shop tab is drawn as selected and
        // made unclickable.
        btnHelp.setVisibility(View.GONE);
        btnConfigure.setVisibility(View.GONE);
        btnShop.setBackgroundResource(R.drawable.btn_selected);
		btnShop.setTextColor(getResources().getColor(R.color.white));
		btnShop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_shop_sel, 0, 0);
		btnShop.setClickable(false);
    }
    
    public void onClickPrevAlarm(View v) {

    }

    public void onClickNextAlarm(View v) {

    }

    public void onClickConfigure(View v) {

    }
    
    public void onClickNotification(View v) {
    	
    	// Launch  Notification List
    	Intent i = new Intent(this, NotificationLogActivity.class);
        // clear the activities on top
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("ALARM_ID", -1);
        startActivity(i);
    }
    
    public void onClickHelp(View v) {
    	showHelpPopup(true);
    }
    
    public void onClickHome(View v) {
        Intent i=null;
        // One helper serves both data sources and is closed once, after both have been read and
        // before the next activity starts.
        DatabaseHelper dbHelp = new DatabaseHelper(this);
        VendingDataSource vds = new VendingDataSource(dbHelp);
        // Owning the profiles product sends Home to the profiles screen; otherwise the
        // single-message screen opens.
        boolean hasProfiles = vds.hasBought("profiles");
        if (hasProfiles){
        	i = new Intent(this, MainProfilesActivity.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else{
	        // Launch  Main MessageActivity
	        i = new Intent(this, MainActivty.class);
			// clear the activities on top
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
	        List<AlarmMessage> alarms = alarmDs.getAllMessages();
	        // Opens on the first stored alarm's id, or on 1 when the list is null or empty.
	        if (alarms != null && alarms.size() >0){
	        	i.putExtra("ALARM_ID", (int)alarms.get(0).getAlarmId());
	        }
	        else
	        	i.putExtra("ALARM_ID", 1);
        }
        dbHelp.close();
        this.startActivity(i);    
    }
    
    public void onClickAccount(View v) {
        Intent i=null;
        // Launch Account tabs
        i = new Intent(this, AccountTabHostActivity.class);
		// clear the activities on top
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("FirstTab", "email");
        this.startActivity(i);    
    }
    
    public void onClickShop(View v) {
        Intent i=null;
        // Launch Shop
        i = new Intent(this, ProductsActivity.class);
		// clear the activities on top
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);    
    }
    
    public void onClickStats(View v) {
        Intent i=null;
        // Launch Stats
        i = new Intent(this, StatsMainActivity.class);
		// clear the activities on top
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);    
    }
    
    private void showHelpPopup(boolean forceShow){
    	
    	// Keeps a second popup from stacking on one already on screen.
    	if (popupWindow != null && popupWindow.isShowing()) return;

    	// use SharedPreferences to track if this is your very first app run
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Defaults to true, so the popup appears by itself on the first visit; after any showing
        // the flag is written false, and from then on only the help button, which passes
        // forceShow, brings it back.
        boolean firstRun = prefs.getBoolean("FIRST_RUN_HELP_SHOP", true);

        if (firstRun || forceShow){
	    	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
	    	View popupView = layoutInflater.inflate(R.layout.popup_help, null, false);  
	    	popupWindow = new PopupWindow(  
	    	  popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	    	
	    	popupWindow.setOutsideTouchable(true);    
	    	// A background drawable is set because PopupWindow only dismisses on outside touches
	    	// when it has one.
	    	popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    	Typeface fontHandsen = CommonValues.GetFontHandsean(this);
	    	TextView tvTitle = (TextView)popupView.findViewById(R.id.lblPostHelpTitle);
	    	tvTitle.setTypeface(fontHandsen);
	    	tvTitle.setTextColor(getResources().getColor(R.color.main_color));
	    	TextView tvLine1 = (TextView)popupView.findViewById(R.id.lblPostHelp1);
	    	tvLine1.setTypeface(fontHandsen);
	    	
	    	
	    	final View mainLayout = findViewById(R.id.mainLayout);
	    	// Showing is posted to the main layout's queue so the popup appears once the view is
	    	// attached; showing it before the window has a token can fail.
	    	mainLayout.post(new Runnable() {
	    	      public void run() {
	    	        popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);  
	    	      }
	    	    });
	    	
	    	SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("FIRST_RUN_HELP_SHOP", false);
	        editor.commit();
        }
    }

	@Override
	public void onItemInformationListReceived(int transactionId, int statusCode,
			ArrayList<ItemInformation> itemInformationList) {
		// Status 0 is treated as success; any other code shows an error, ends the load and
		// releases the rotation lock.
		switch (statusCode) {
        case 0:
        	
        	// Retrieved from server successfully
		    productsList = new ArrayList<InAppProduct>();
			// Every item starts as not bought, with the current time as its last check, and
			// ownership is settled in the next callback; the transaction id of this answer is
			// reused for that follow-up request.
			for (int i = 0; i < itemInformationList.size(); i++){
		    		SkuDetails sku = new SkuDetailsSamsung(itemInformationList.get(i));
		    		productsList.add(new InAppProduct(sku, false, System.currentTimeMillis()));
			}
			
			// now ask which of them have already been purchased
			plasma.requestPurchasedItemInformationList(transactionId, 
					1, 
					15);
			break;

        default:
        	Toast.makeText(this, R.string.iab_error_100, Toast.LENGTH_LONG).show();
        	CommonUtils.enableRotation(this);
            break;
		}
		
	}

	@Override
	public void onPurchaseItemFinished(int requestID, int errorCode,
			PurchasedItemInformation purchasedItemInformation) {
		
		// Code 0 records the purchase and reloads, code 100 gets its own message, and any other
		// code shows the generic purchase error. Each non-zero path releases rotation itself,
		// while the success path leaves it locked for the reload to release.
		switch (errorCode) {
        case 0:
        	
    		VendingDataSource vds = new VendingDataSource(this);
    		// Saved as bought with the current time before the reload starts, and the database
    		// helper is closed right after the write.
    		vds.insertOrUpdateSKU(purchasedItemInformation.getItemId(), true, System.currentTimeMillis());
    		vds.getDbHelper().close();
        	updateProductsList();
			break;
			
        case 100:
        	
        	Toast.makeText(this, R.string.iab_error_1005, Toast.LENGTH_LONG).show();
        	CommonUtils.enableRotation(this);
            break;

        default:
        	
        	Toast.makeText(this, R.string.iab_error_purchase, Toast.LENGTH_LONG).show();
        	CommonUtils.enableRotation(this);
            break;
		}
		
	}

	@Override
	public void onPurchaseItemInitialized(int transactionId, int statusCode,
			PurchaseTicket purchaseTicket) {
		// Not used
		
	}

	@Override
	public void onPurchasedItemInformationListReceived(int transactionId, int statusCode,
			ArrayList<PurchasedItemInformation> purchasedItemInformationList) {
		switch (statusCode) {
        case 0:
        	
        	// Compares every purchased id with every product SKU; ids with no matching product are
        	// ignored, and this loop only ever sets products to true. Example: with products
        	// geolocation, profiles and wifi and a purchased list holding only profiles, only
        	// profiles is marked bought.
        	for (int i = 0; i < purchasedItemInformationList.size(); i++){
	    		for (int x = 0; x < productsList.size(); x++){
					if (purchasedItemInformationList.get(i).getItemId().equals(productsList.get(x).getDetails().getSku())){
						productsList.get(x).setBought(true);
					}
	    		}
        	}
    		
        	VendingDataSource vds = new VendingDataSource(this);
    		// Writes all products, bought or not, updating rows that exist and inserting the rest;
    		// in the example above, geolocation and wifi are stored as not bought.
    		for (int i = 0; i < productsList.size(); i++){
        	   	if (vds.exists(productsList.get(i).getDetails().getSku())){
        		   vds.updateSKU(productsList.get(i).getDetails().getSku(), 
						 productsList.get(i).isBought(), productsList.get(i).getLastCheck());
        	   	}
        	   	else{
        	   		vds.insertSKU(productsList.get(i).getDetails().getSku(), 
							 productsList.get(i).isBought(), productsList.get(i).getLastCheck());
        	   	}
        	}
    		vds.getDbHelper().close();
		    // The adapter is built only after the database has been written and closed, and the
		    // rotation lock is released last.
		    ProductListAdapter ladaptAdapter = new ProductListAdapter(this, R.layout.layout_stats_item, productsList);
    		lstProducts.setAdapter(ladaptAdapter);
    		CommonUtils.enableRotation(this);
			break;
			
        default:
        	Toast.makeText(this, R.string.iab_error_100, Toast.LENGTH_LONG).show();
        	CommonUtils.enableRotation(this);
            break;
		}
		
	}
}
