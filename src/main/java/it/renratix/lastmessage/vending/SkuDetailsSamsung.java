/*
 * Adapts a Samsung in-app item description to the app's SkuDetails type by copying its id, price,
 * name and description into the inherited fields.
 */
package it.renratix.lastmessage.vending;

import com.samsungapps.plasma.ItemInformation;

public class SkuDetailsSamsung extends SkuDetails{

    /**
     * Both the item type and the type are fixed to "inapp", whatever the item is.
     */
    public SkuDetailsSamsung(ItemInformation itemInfo) {
        mItemType = "inapp";
        mSku = itemInfo.getItemId();
        mType = "inapp";
        mPrice = itemInfo.getItemPriceString();
        mTitle = itemInfo.getItemName();
        mDescription = itemInfo.getItemDescription();
    }
}
