package it.renratix.lastmessage.vending;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the Google Play in-app billing helper (the Play Store billing service is not
 * available here). It answers "unpaid": setup succeeds, an inventory query lists the asked SKUs
 * with no purchase, every purchase flow fails with "billing unavailable", and no activity result
 * is handled. Answers reach the listeners later, on the main thread.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	boolean mDebugLog = false;
	Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	// dettagli per gli SKU richiesti, nessun acquisto
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		if (querySkuDetails) {
			addDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
			addDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	private void addDetails(Inventory inv, String itemType, List<String> skus) {
		if (skus == null) return;
		for (String sku : skus) {
			String title = sku.substring(0, 1).toUpperCase() + sku.substring(1);
			inv.addSkuDetails(new SkuDetails(itemType, sku, title, "Google Play stand-in: not for sale", "-"));
		}
	}

	// ogni acquisto fallisce
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Purchase of " + sku + " refused (stand-in).");
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"Billing unavailable: " + sku), null);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		logDebug("Disposing.");
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d("LastMessageService", "IabHelper: " + msg);
	}
}
