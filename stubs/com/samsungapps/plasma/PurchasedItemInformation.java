// Stand-in for Samsung Apps in-app purchase library (com.samsungapps.plasma), which is not
// available as a class-path jar: an item the user owns (the stand-in never reports one).
package com.samsungapps.plasma;

public class PurchasedItemInformation {

	private String itemId;

	PurchasedItemInformation(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}
}
