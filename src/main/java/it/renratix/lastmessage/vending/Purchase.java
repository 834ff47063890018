package it.renratix.lastmessage.vending;

/**
 * A purchase of an in-app product. Purchase state 0 means purchased.
 */
public class Purchase {

	String mSku;
	int mPurchaseState;

	public Purchase(String sku, int purchaseState) {
		mSku = sku;
		mPurchaseState = purchaseState;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	@Override
	public String toString() {
		return "Purchase:" + mSku + " state " + mPurchaseState;
	}
}
