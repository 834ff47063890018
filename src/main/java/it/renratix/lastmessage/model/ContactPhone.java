/*
 * Holds one phone number of a contact together with its ContactsContract phone type code and
 * custom label, and turns that type into display text. The stored Context is used only to look up
 * the localized type names in the app resources.
 */
package it.renratix.lastmessage.model;

import android.content.Context;
import android.provider.ContactsContract;

import it.renratix.lastmessage.R;

public class ContactPhone {
	String number;
	int systemType;
	String systemLabel;

	/**
	 * Must be non-null before getTypeName is called for any standard type, because those branches
	 * resolve their text through it.
	 */
	Context ctx;
		
	public ContactPhone(Context ctx){
		this.ctx = ctx;
	}
	
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	
	public int getSystemType(){
		return systemType;
	}
	
	public void setSystemType(int systemType){
		this.systemType = systemType;
	}
	
	public String getSystemLabel() {
		return systemLabel;
	}

	public void setSystemLabel(String systemLabel) {
		this.systemLabel = systemLabel;
	}
	
	/**
	 * Standard codes map to resource strings; for example, TYPE_MOBILE returns the
	 * contact_type_mobile text. TYPE_CUSTOM returns the stored label as it is, which stays null if
	 * setSystemLabel was never called.
	 */
	public String getTypeName(){
		switch(systemType){
		case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
			return systemLabel;
		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
			return ctx.getString(R.string.contact_type_home);
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
			return ctx.getString(R.string.contact_type_home_fax);
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			return ctx.getString(R.string.contact_type_mobile);
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
			return ctx.getString(R.string.contact_type_work);
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
			return ctx.getString(R.string.contact_type_work_fax);
		case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
			return ctx.getString(R.string.contact_type_pager);
		case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
			return ctx.getString(R.string.contact_type_main);
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
			return ctx.getString(R.string.contact_type_other);
		}
		
		// Type codes not listed above, such as TYPE_ASSISTANT, also fall back to the raw label
		// instead of a localized name.
		return systemLabel;
	}
}
