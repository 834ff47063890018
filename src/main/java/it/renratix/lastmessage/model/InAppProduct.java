/*
 * Pairs a store product's details with whether it counts as bought and the time of its last check.
 * The Purchase-based constructor derives the bought flag from the purchase state.
 */
package it.renratix.lastmessage.model;

import it.renratix.lastmessage.vending.Purchase;
import it.renratix.lastmessage.vending.SkuDetails;

public class InAppProduct{
	public InAppProduct(SkuDetails details,boolean bought,long last_check){
		this.details=details;
		this.bought=bought;
		this.lastCheck=last_check;
	}
	
	public InAppProduct(SkuDetails details,Purchase purchase,long last_check){
		this.details=details;
		this.lastCheck=last_check;
		if(purchase!=null){
			// purchase state 0 means purchased
			if(purchase.getPurchaseState()==0){
				this.bought=true;
			}
			else{
				this.bought=false;
			}
		}
		else{
			this.bought=false;
		}
	}
	
	public SkuDetails getDetails() {
		return details;
	}
	public void setDetails(SkuDetails details) {
		this.details = details;
	}
	public boolean isBought() {
		return bought;
	}
	public void setBought(boolean bought) {
		this.bought = bought;
	}
	public long getLastCheck() {
		return lastCheck;
	}

	public void setLastCheck(long lastCheck) {
		this.lastCheck = lastCheck;
	}

	private SkuDetails details;
	private boolean bought;
	private long lastCheck;
}
