/*
 * Email address entry that pairs the address with a contacts type code and custom label, and turns
 * the type into readable text using string resources from the Context given to the constructor.
 */
package it.renratix.lastmessage.model;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;

import it.renratix.lastmessage.R;

public class ContactEmail {
	
	Context ctx;
	
	public ContactEmail(Context ctx){
		this.ctx = ctx;
	}
	
	String email;
	int systemType;
	String systemLabel;
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getSystemType() {
		return systemType;
	}
	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}
	public String getSystemLabel() {
		return systemLabel;
	}
	public void setSystemLabel(String systemLabel) {
		this.systemLabel = systemLabel;
	}
	
	/**
	 * Home, work, other and mobile map to fixed resource strings. TYPE_CUSTOM and any unlisted
	 * code return systemLabel, which may be null if it was never set.
	 */
	public String getTypeName(){
		  String typeName = ""; 
		  switch(systemType) {
	            case Email.TYPE_CUSTOM: {
	            	typeName = systemLabel;
	                break;
	            }
	            case Email.TYPE_HOME: {
	            	typeName = ctx.getString(R.string.contact_type_home);
	                break;
	            }
	            case Email.TYPE_WORK: {
	            	typeName = ctx.getString(R.string.contact_type_work);
	                break;
	            }
	            case Email.TYPE_OTHER: {
	            	typeName = ctx.getString(R.string.contact_type_other);
	                break;
	            }
	            case Email.TYPE_MOBILE: {
	            	typeName = ctx.getString(R.string.contact_type_mobile);
	            	break;
	            }
	            // The plain numeric cases select the resource strings shown. Code 7 gives the same
	            // text as TYPE_OTHER.
	            case 5: {
	            	typeName = ctx.getString(R.string.contact_type_home_fax);
	            	break;
	            }
	            case 6: {
	            	typeName = ctx.getString(R.string.contact_type_pager);
	            	break;
	            }
	            case 7: {
	            	typeName = ctx.getString(R.string.contact_type_other);
	            	break;
	            }
	            case 12: {
	            	typeName = ctx.getString(R.string.contact_type_main);
	            	break;
	            }
	            default: {
	            	typeName = systemLabel;
	                break;
	            }
		  }
		  return typeName;
	}
		
}
