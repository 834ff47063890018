package it.renratix.lastmessage.vending;

/**
 * Details of an in-app product as the shop lists it. The fields are set by the billing helper
 * or by a subclass (SkuDetailsSamsung).
 */
public class SkuDetails {

	String mItemType;
	String mSku;
	String mType;
	String mPrice;
	String mTitle;
	String mDescription;

	public SkuDetails() {
	}

	public SkuDetails(String itemType, String sku, String title, String description, String price) {
		mItemType = itemType;
		mSku = sku;
		mType = itemType;
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
