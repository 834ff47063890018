/*
 * Shows the in-app products screen and keeps a local record of which products are owned. After the
 * layout is set up, updateProductsList locks rotation, shows a progress dialog and starts
 * IabHelper setup. The setup callback then queries the inventory for the SKUs in skusList.
 * mQueryFinishedListener turns that inventory into InAppProduct rows, writes each SKU's bought
 * flag and check time through VendingDataSource, and binds the rows to the list. Taps on a cart
 * start a purchase; the result reaches mHelper through onActivityResult and then
 * mPurchaseFinishedListener, which records the SKU and reloads the list. The remaining click
 * handlers move to sibling screens.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.model.InAppProduct;
import it.renratix.lastmessage.model.ProductListAdapter;
import it.renratix.lastmessage.utils.CommonUtils;
import it.renratix.lastmessage.utils.CommonValues;
import it.renratix.lastmessage.vending.IabHelper;
import it.renratix.lastmessage.vending.IabResult;
import it.renratix.lastmessage.vending.Inventory;
import it.renratix.lastmessage.vending.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductsActivity extends Activity implements View.OnClickListener  
{

	List<InAppProduct> products = new ArrayList<InAppProduct>();

	ListView 			lstProducts;
	Button 				btnHome, btnShop, btnAccount, btnStats;
	ImageButton			btnHelp, btnConfigure, btnNotification;
	TextView 			lblTitle;
	Dialog				progressDialog;
	PopupWindow			popupWindow;

	IabHelper 			mHelper;
	static final String TAG = "ProductsActivity";
	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase dialog
	/**
	 * Set from the tapped view's tag just before the purchase flow starts.
	 */
	String 				SKU_TO_BUY = "";
		
	/**
	 * The query listener builds one row for each of these names, in this order, so adding a SKU
	 * here also needs a matching row there.
	 */
	static final List<String> skusList = Arrays.asList("geolocation", "profiles", "wifi", "advertising");
		
	/**
	 * Rebuilt from scratch after every inventory query, and the new adapter is bound to it.
	 */
	List<InAppProduct> productsList;
	
	AsyncTask<Void, Void, Void> async;

	@Override
	public void onCreate(Bundle savedInstanceState)  
	{
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setup layout
		setContentView(R.layout.activity_shopping);

		// determine if alternative method should be used
		redirectToAlternativeShopping();
		
		// get fonts
		Typeface fontAirShip	 	= Typeface.createFromAsset(getAssets(), "fonts/airship.ttf");  
		Typeface fontRobotoBold	 	= CommonValues.GetFontRobotoBold(this);

		// load buttons and fonts
		btnConfigure = (ImageButton)findViewById(R.id.btnConfigure);
		btnNotification = (ImageButton)findViewById(R.id.btnNotification);
		btnHelp = (ImageButton)findViewById(R.id.btnHelp);
				
		lblTitle   	= (TextView)findViewById(R.id.lblTitle);
		lblTitle.setTypeface(fontAirShip);

		lstProducts = (ListView)findViewById(R.id.lstProducts);
				
		// menu buttons
		btnHome    	= (Button)findViewById(R.id.btnHome);
		btnHome.setTypeface(fontRobotoBold);
		
		btnAccount  = (Button)findViewById(R.id.btnAccount); 
		btnAccount.setTypeface(fontRobotoBold);
		
		btnShop     = (Button)findViewById(R.id.btnShop);		
		btnShop.setTypeface(fontRobotoBold);
				
		btnStats  = (Button)findViewById(R.id.btnStats); 
		btnStats.setTypeface(fontRobotoBold);

		// Loading is asynchronous, so the list stays empty until the query callback sets an
		// adapter.
		updateProductsList();
	}

	
	/**
	 * Each call creates a new dialog and a new IabHelper and stores them in the fields, so the
	 * callbacks and onDestroy act on the latest ones. Rotation stays locked until a result
	 * callback turns it back on, which stops a configuration change from recreating the activity
	 * while the async work runs.
	 */
	private void updateProductsList()	
	{
		
		// disable rotation
		CommonUtils.disableRotation(this);
		
		// show progress dialog
		progressDialog = new Dialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progressdialog_generic);
		progressDialog.show();		
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);
	
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				Log.d(TAG, "Setup finished.");
				// On a setup failure nothing is queried, so the list keeps its earlier adapter, or
				// stays empty on the first load.
				if (!result.isSuccess()) 
				{
					// Oh noes, there was a problem.
					Log.e(TAG, "Setup finished with errors");
					progressDialog.dismiss();
					// report error
					Toast.makeText(ProductsActivity.this, R.string.iab_error_1, Toast.LENGTH_LONG).show();
					// enable autorotation
					CommonUtils.enableRotation(ProductsActivity.this);	
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try 
				{
					// Only reached after a successful setup; anything the call throws right away
					// is handled by the catch below, which ends the load the same way a failure
					// does.
					mHelper.queryInventoryAsync(true, skusList, null, mQueryFinishedListener);
				} 
				catch (Exception e)
				{
					progressDialog.dismiss();
					// report error
					Toast.makeText(ProductsActivity.this, R.string.iab_error_1, Toast.LENGTH_LONG).show();
					// enable autorotation
					CommonUtils.enableRotation(ProductsActivity.this);
				}
			}
			
		});
	}


	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		// Runs once for each inventory query, on both success and failure.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			Log.d(TAG, "SQuerying inventory finished.");

			if (result.isFailure()) 
			{
				progressDialog.dismiss();
				// report error
				Toast.makeText(ProductsActivity.this, R.string.iab_error_100, Toast.LENGTH_LONG).show();
				// enable autorotation
				CommonUtils.enableRotation(ProductsActivity.this);
				return;
			}
			
			// update products list
			productsList = new ArrayList<InAppProduct>();
			// Each row gets its own clock reading, so the stored check times may differ by a few
			// milliseconds.
			productsList.add(new InAppProduct(inventory.getSkuDetails("geolocation"), inventory.getPurchase("geolocation"), System.currentTimeMillis()));
			productsList.add(new InAppProduct(inventory.getSkuDetails("profiles"), inventory.getPurchase("profiles"), System.currentTimeMillis()));
			productsList.add(new InAppProduct(inventory.getSkuDetails("wifi"), inventory.getPurchase("wifi"), System.currentTimeMillis()));
			productsList.add(new InAppProduct(inventory.getSkuDetails("advertising"), inventory.getPurchase("advertising"), System.currentTimeMillis()));
			
			// update vending data source
			VendingDataSource vds = new VendingDataSource(ProductsActivity.this);
			// Rows whose details came back null are skipped, so a SKU the store did not return
			// keeps its stored record unchanged.
			for (int i=0; i<productsList.size(); i++)
			{
				if (productsList.get(i).getDetails() != null)
				{
					// Checking exists first picks update or insert, so each SKU keeps a single
					// record.
					if (vds.exists(productsList.get(i).getDetails().getSku()))
					{
						vds.updateSKU(productsList.get(i).getDetails().getSku(), productsList.get(i).isBought(), productsList.get(i).getLastCheck());
					}
					else
					{
						vds.insertSKU(productsList.get(i).getDetails().getSku(), productsList.get(i).isBought(), productsList.get(i).getLastCheck());
					}
				}
			}
			// Closed only after every row has been written.
			vds.getDbHelper().close();
							
			// update product list adapter
	    	ProductListAdapter ladaptAdapter = new ProductListAdapter(ProductsActivity.this, R.layout.layout_stats_item, productsList);
	    	lstProducts.setAdapter(ladaptAdapter);
			
			// The dialog is dismissed and rotation is restored only after the list is bound.
			progressDialog.dismiss();
			// enable autorotation
			CommonUtils.enableRotation(ProductsActivity.this);	
		}
		
	};

	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			// The only view handled here is the cart image, which carries its SKU as its tag.
			case R.id.imgShoppingCart:
				try
				{
					// disable autorotation
					CommonUtils.disableRotation(this);
					// update SKU to buy
					String payload = "";
					// A tag that is not a String throws ClassCastException, which lands in the
					// catch and shows the purchase-error toast.
					SKU_TO_BUY = (String) v.getTag();
					// launch purchase flow
					mHelper.launchPurchaseFlow(this, SKU_TO_BUY, RC_REQUEST, mPurchaseFinishedListener, payload);
				}
				catch (Exception e)
				{
					Toast.makeText(this, R.string.iab_error_purchase, Toast.LENGTH_LONG).show();
				}
				break;
		}
		
	}
	


	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            // Ends the flow started in onClick; the call chain goes through onActivityResult and
            // mHelper.handleActivityResult.
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // The progress dialog was already dismissed when the query finished, so the failure
            // paths below only give feedback and restore rotation.
            if (result.isFailure()) 
            {
                // report error to the user about what type of purchase has occurred
                // -1005 is CANCELED PURCHASE, 7 is ITEM ALREADY OWNED
                if (result.getResponse() == -1005)
                {
                	Toast.makeText(ProductsActivity.this, R.string.iab_error_1005, Toast.LENGTH_LONG).show();
                }
                else if (result.getResponse() == 7)
                {	
                	Toast.makeText(ProductsActivity.this, R.string.iab_error_7, Toast.LENGTH_LONG).show();
                }
                else
                {
                	Toast.makeText(ProductsActivity.this, R.string.iab_error_purchase, Toast.LENGTH_LONG).show();	
                }
                // enable autorotation
                CommonUtils.enableRotation(ProductsActivity.this);
                if (result.getResponse() == 7)
                {
                	// since item already owned, reload inventory to update database
                	updateProductsList();
                }
                return;
            }

            // verifyDeveloperPayload returns true for every purchase, so this branch is not taken
            // here.
            if (!verifyDeveloperPayload(purchase)) 
            {
                // enable autorotation
                CommonUtils.enableRotation(ProductsActivity.this);
                return;
            }

            Log.d(TAG, "Purchase successful.");
            // Failures have already returned above, so this block always runs at this point.
            if (result.isSuccess()) 
            {
                // here update inventory..
    			VendingDataSource vds = new VendingDataSource(ProductsActivity.this);
    			// The SKU is marked bought before the reload, so the record stays set even if the
    			// inventory query that follows fails.
    			vds.insertOrUpdateSKU(purchase.getSku(), true, System.currentTimeMillis());
    			vds.getDbHelper().close();
    		}
            
            // The reload shows the new state and turns rotation back on when its query ends.
            updateProductsList();
        }
    };
    
    
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
        }
    };


	@Override
	public void onDestroy() 
	{
		// Errors from dispose are caught and logged so the rest of the teardown still runs.
		super.onDestroy();
		
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) 
		{
			try
			{
				mHelper.dispose();
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception while destroying helper.");
			}			
		}
		mHelper = null;

		// A load that is still running leaves the dialog open; dismissing it here keeps the window
		// from outliving the activity.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) 
    {
        // in this activity no payload is used
        return true;
    }
    
    /**
     * IabHelper only learns the purchase outcome through this forward; RC_REQUEST is the code
     * passed to launchPurchaseFlow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
        {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else 
        {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
    
	public void onClickPrevAlarm (View v)	{	}
	public void onClickNextAlarm(View v)	{	}

	/**
	 * Marks Shop as the selected, non-clickable tab because this activity is the shop.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		// no help
		btnHelp.setVisibility(View.GONE);
		btnConfigure.setVisibility(View.GONE);
				
        btnShop.setBackgroundResource(R.drawable.btn_selected);
        btnShop.setTextColor(getResources().getColor(R.color.white));
        btnShop.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_shop_sel, 0, 0);
		btnShop.setClickable(false);		
	}
	
	public void onClickConfigure (View v)	
	{
	}

	public void onClickNotification (View v)	
	{
		// An ALARM_ID of -1 is passed instead of a real alarm id.
		Intent i = new Intent(this, NotificationLogActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("ALARM_ID", -1);		
		startActivity(i);
	}
	
	public void onClickHelp (View v)	
	{
		showHelpPopup(true);
	}
	
	/**
	 * Picks the home screen by whether "profiles" was bought. If it was, MainProfilesActivity
	 * opens; if not, MainActivty opens with the first stored alarm's id, or 1 when no alarms
	 * exist. For example, stored alarms with ids 4 and 9 send ALARM_ID 4.
	 */
	public void onClickHome (View v)	
	{
		// have user bought profiles?
		DatabaseHelper dbHelp = new DatabaseHelper(this);
		VendingDataSource vds = new VendingDataSource(dbHelp);
		boolean hasProfiles = vds.hasBought("profiles");
		
		Intent i;
		if (hasProfiles)
		{
			i = new Intent(ProductsActivity.this, MainProfilesActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
		}
		else
		{
			i = new Intent(ProductsActivity.this, MainActivty.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    		AlarmMessageDataSource alarmDs = new AlarmMessageDataSource(dbHelp);
    		List<AlarmMessage> alarms = alarmDs.getAllMessages();
    		if ((alarms!=null) && (alarms.size()>0))
    		{
                // Only the first message returned is used; its id is narrowed to int.
                i.putExtra("ALARM_ID", (int)alarms.get(0).getAlarmId());    		    		
    		}
    		else
    		{
                i.putExtra("ALARM_ID", 1);    		    		    			
    		}
		}
		
		// Closed once both data sources have finished their reads, and before the next screen
		// starts.
		dbHelp.close();
		
		startActivity(i);
	}

	public void onClickAccount (View v)	
	{
        // start tabhost activty
        Intent i = new Intent(this, AccountTabHostActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("FirstTab", "email");		
        startActivity(i);		
	}
	
	public void onClickShop (View v)	
	{
		// With CLEAR_TOP the shop is restarted; the Shop button is made non-clickable in onResume.
		Intent i = new Intent(this, ProductsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(i);
	}
	
	public void onClickStats (View v)	
	{
		Intent i = new Intent(this, StatsMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(i);
	}
	
	
	// this method redirects user to the correct shop app in case it is not via GooglePlay
	private void redirectToAlternativeShopping()
	{
		// check if shop is not via GooglePlay
		if (!getResources().getString(R.string.config_shopping_type).equals("GP"))
		{
	        // Only the value "SA" assigns an intent here.
	        Intent i = null;
	        // SAMSUNG Apps
	        if (getResources().getString(R.string.config_shopping_type).equals("SA"))
	        {
		        i = new Intent(this, ProductsSamsungActivity.class);
	        }
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(i);
			// finish removes this activity from the back stack; onCreate still goes on running
			// after this method returns.
			finish();						
		} 	
	}
	
	/**
	 * Does nothing while a popup is already showing. It shows when forceShow is set or when the
	 * first-run flag is still true, and then clears the flag so the automatic show happens only
	 * once.
	 */
	private void showHelpPopup(boolean forceShow)
	{
		if ((popupWindow == null) || ((popupWindow != null) && !popupWindow.isShowing()))
		{
			// getPreferences keeps its values in a file private to this activity.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			boolean firstRun = prefs.getBoolean("FIRST_RUN_HELP_SHOP", true);
			
			if(firstRun || forceShow)
			{
				// instantiate the popup.xml layout file   				
				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);   				   				   				   				
				View popupView = layoutInflater.inflate(R.layout.popup_help, null, false);   				
	 			
				popupWindow = new PopupWindow( popupView, LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT, true);   				   				   				   				
				// dismiss the popup when touched outside
				popupWindow.setOutsideTouchable(true);
				// A background drawable is needed for outside touches to dismiss the popup on
				// older Android versions.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
				Typeface fontHandsen 	= CommonValues.GetFontHandsean(this);
				
				TextView tvTitle = (TextView)popupView.findViewById(R.id.lblPostHelpTitle);
				tvTitle.setTypeface(fontHandsen);
				tvTitle.setTextColor(getResources().getColor(R.color.main_color));
				
				TextView tvLine1 = (TextView)popupView.findViewById(R.id.lblPostHelp1);
				tvLine1.setTypeface(fontHandsen);
				
				// Posting defers the show until the main layout has been laid out and attached to
				// a window, since showing without a window token throws.
				this.findViewById(R.id.mainLayout).post(new Runnable() 
				{
					public void run() 
					{
						popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);						
					}
				});   				   				

				SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("FIRST_RUN_HELP_SHOP", false);
                // commit writes the flag synchronously, before the popup is shown.
                editor.commit();				
			}			
		}
	}		
}
