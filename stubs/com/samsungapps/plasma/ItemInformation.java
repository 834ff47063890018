// Stand-in for Samsung Apps in-app purchase library (com.samsungapps.plasma), which is not
// available as a class-path jar: one item of the shop's list.
package com.samsungapps.plasma;

public class ItemInformation {

	private String itemId;
	private String itemName;
	private String itemPriceString;
	private String itemDescription;

	ItemInformation(String itemId, String itemName, String itemPriceString, String itemDescription) {
		this.itemId = itemId;
		this.itemName = itemName;
		this.itemPriceString = itemPriceString;
		this.itemDescription = itemDescription;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemPriceString() {
		return itemPriceString;
	}

	public String getItemDescription() {
		return itemDescription;
	}
}
