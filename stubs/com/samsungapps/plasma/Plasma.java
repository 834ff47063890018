// Stand-in for Samsung Apps in-app purchase library (com.samsungapps.plasma), which is not
// available as a class-path jar. It answers "unpaid": the item list holds the app's four
// products, none of them is purchased, and every purchase is refused with an error code
// (neither 0 = ok nor 100 = cancelled). Answers reach the listener later, on the main thread.
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import it.renratix.lastmessage.utils.CommonValues;

import java.util.ArrayList;

public class Plasma {

	public static final int STATUS_CODE_SUCCESS = 0;
	// codice d'errore del sostituto: acquisto non disponibile
	public static final int STATUS_CODE_PURCHASE_UNAVAILABLE = 1;

	private static final String[] ITEM_IDS = { CommonValues.SKU_GEOLOCATION, CommonValues.SKU_PROFILES,
			CommonValues.SKU_WIFI, CommonValues.SKU_ADVERTISING };
	private static final String[] ITEM_NAMES = { "Geolocation", "Profiles", "Wifi", "Advertising" };

	private PlasmaListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Plasma(String itemGroupId, Activity activity) {
		Log.d("LastMessageService", "Plasma stand-in: item group " + itemGroupId);
	}

	public void setPlasmaListener(PlasmaListener listener) {
		this.listener = listener;
	}

	public void setDeveloperFlag(int flag) {
		Log.d("LastMessageService", "Plasma stand-in: developer flag " + flag);
	}

	// start ed end partono da 1, estremi compresi
	public boolean requestItemInformationList(final int transactionId, int start, int end) {
		Log.d("LastMessageService", "Plasma stand-in: item list " + start + "-" + end);
		final ArrayList<ItemInformation> items = new ArrayList<ItemInformation>();
		for (int i = Math.max(start, 1); i <= Math.min(end, ITEM_IDS.length); i++) {
			items.add(new ItemInformation(ITEM_IDS[i - 1], ITEM_NAMES[i - 1], "-",
					"Samsung Apps stand-in: not for sale"));
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onItemInformationListReceived(transactionId, STATUS_CODE_SUCCESS, items);
			}
		});
		return true;
	}

	// nessun articolo acquistato
	public boolean requestPurchasedItemInformationList(final int transactionId, int start, int end) {
		Log.d("LastMessageService", "Plasma stand-in: purchased list " + start + "-" + end);
		handler.post(new Runnable() {
			public void run() {
				listener.onPurchasedItemInformationListReceived(transactionId, STATUS_CODE_SUCCESS,
						new ArrayList<PurchasedItemInformation>());
			}
		});
		return true;
	}

	// ogni acquisto viene rifiutato
	public boolean requestPurchaseItem(final int transactionId, String itemId) {
		Log.d("LastMessageService", "Plasma stand-in: purchase of " + itemId + " refused");
		handler.post(new Runnable() {
			public void run() {
				listener.onPurchaseItemFinished(transactionId, STATUS_CODE_PURCHASE_UNAVAILABLE, null);
			}
		});
		return true;
	}
}
