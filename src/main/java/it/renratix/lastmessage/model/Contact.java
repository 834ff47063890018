/*
 * Contact record whose ordering and display rely on a normalised name: family name then first
 * name, falling back to the display name and then the id. Getters for the three name fields return
 * an empty string instead of null.
 */
package it.renratix.lastmessage.model;

public class Contact implements Comparable<Contact>{
	
	String contactId;
	String firstName;
	String familyName;
	String displayName;
	
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getFirstName() {
		return (firstName==null)?"":firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getFamilyName() {
		return (familyName==null)?"":familyName;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public String getDisplayName() {
		return (displayName==null)?"":displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	

	/**
	 * Orders by getNormalizedName using String.compareTo, which is case-sensitive, so uppercase
	 * initials sort before lowercase ones.
	 */
	public int compareTo(Contact another) {
		String thisDisplayName = this.getNormalizedName();
		String otherDisplayName = another.getNormalizedName();
		return thisDisplayName.compareTo(otherDisplayName);
	}
	
	/**
	 * Example: family "X" and first "Y" give "X Y". Only first "Y" gives "Y". Blank names fall
	 * back to the display name, and if that is blank too, to the contact id.
	 */
	public String getNormalizedName(){
		String retValue = "";
		
		if(this.getFamilyName()!=null && !this.getFamilyName().trim().equals(""))
			retValue = this.getFamilyName(); 
		
		if(this.getFirstName()!=null && !this.getFirstName().trim().equals("")){
			if(!retValue.trim().equals("")) 
				retValue = retValue + " ";
			retValue = retValue + this.getFirstName();
		}
		if(retValue.trim().equals("") && this.displayName!=null){
			retValue = this.displayName;
		}
		
		if(retValue.trim().equals("")){
			retValue = this.contactId;
		}

		return retValue;
	}
	
	  @Override  
	    public boolean equals(Object other) {  
	        boolean retVal = false;  
	  
	        // Two contacts are equal only when both are exactly Contact and their ids match,
	        // whatever their names.
	        if (other.getClass() ==  this.getClass()){  
	            Contact otherContact = (Contact) other;  
	            retVal = otherContact.getContactId().equals(this.getContactId());  
	        }  
	  
	        return retVal;  
	    }
	  
	  /**
	   * Whitespace-only names count as blank, so a contact with names of spaces only is treated as
	   * corrupted.
	   */
	  public boolean isCorrupted(){
		  return ((this.getFamilyName()==null || this.getFamilyName().trim().equals("")) && 
				  (this.getFirstName()==null || this.getFirstName().trim().equals("")) &&
				  (this.getDisplayName()==null || this.getDisplayName().trim().equals("")));
	  }
	
}
