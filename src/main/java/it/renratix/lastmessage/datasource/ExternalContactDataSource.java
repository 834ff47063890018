/*
 * Loads contacts from the Android contacts provider through the context's ContentResolver, and
 * friends from a TwitterConnector, turning each row or user into a Contact. The three list methods
 * fill a Contact with an id and a display name and sort the result with Contact's own ordering.
 * Only the two address-book lists drop entries whose isCorrupted() is true. The per-contact
 * methods take a contactId from those lists and query that contact's phone or e-mail rows. The
 * context is the only state held, and every cursor is closed after its loop.
 */
package it.renratix.lastmessage.datasource;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import it.renratix.lastmessage.logic.TwitterConnector;
import it.renratix.lastmessage.model.Contact;
import it.renratix.lastmessage.model.ContactEmail;
import it.renratix.lastmessage.model.ContactPhone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's address book (ContactsContract) and the user's Twitter friends. The contact
 * lists are ArrayLists sorted by normalized name, without contacts that have no name at all.
 */
public class ExternalContactDataSource {
	
	/**
	 * Source of the ContentResolver for every query; it is also passed to each ContactPhone and
	 * ContactEmail that is built.
	 */
	private Context context;

	public ExternalContactDataSource(Context context) {
		Log.d("LastMessageService", "ExternalContactDataSource open");
		this.context = context;
	}
	
	/**
	 * The activity is not needed: every query goes through the context's ContentResolver.
	 */
	public ExternalContactDataSource(Context context, Activity activity) {
		this(context);
	}
	
	/**
	 * Contacts that have at least one phone number.
	 */
	public List<Contact> getAllContactsWithPhoneNumber() {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		ContentResolver cr = context.getContentResolver();
		
		// The selection keeps only contacts whose HAS_PHONE_NUMBER is "1". The columns are read by
		// position, 0 for the id and 1 for the name. No sort order is asked for, because the list
		// is sorted below.
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?", new String[] { "1" }, null);
		// ContentResolver.query can return null; the method then returns an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contact c = new Contact();
				c.setContactId(cursor.getString(0));
				c.setDisplayName(cursor.getString(1));
				if (!c.isCorrupted())
					contacts.add(c);
			}
			cursor.close();
		}
		
		Collections.sort(contacts);
		return contacts;
	}
	
	/**
	 * Contacts that have at least one e-mail address: one entry per contact, even with more
	 * addresses.
	 */
	public List<Contact> getAllContactsWithEmail() {
		// The Email table has one row per address, so a contact with two addresses comes back
		// twice. Keying on contact id keeps a single entry: for id "7" with two addresses, only
		// the first row's Contact is stored.
		Map<String, Contact> found = new LinkedHashMap<String, Contact>();
		ContentResolver cr = context.getContentResolver();
		
		// No selection, so every e-mail row of every contact is read; DISPLAY_NAME is available
		// here because the data rows carry the contact's name.
		Cursor cursor = cr.query(Email.CONTENT_URI,
				new String[] { Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contact c = new Contact();
				c.setContactId(cursor.getString(0));
				c.setDisplayName(cursor.getString(1));
				if (!c.isCorrupted() && !found.containsKey(c.getContactId()))
					found.put(c.getContactId(), c);
			}
			cursor.close();
		}
		
		// LinkedHashMap.values() keeps the order of the first rows seen, but the sort below
		// replaces that order.
		ArrayList<Contact> contacts = new ArrayList<Contact>(found.values());
		Collections.sort(contacts);
		return contacts;
	}
	
	/**
	 * The user's Twitter friends: contactId is the user id (what sendDirectMessage takes), the
	 * display name is the user's name.
	 */
	public List<Contact> getAllTwitterContacts(TwitterConnector tw) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		
		// No isCorrupted() check here, so every friend is added.
		for (twitter4j.User user : tw.getFriends()) {
			Contact c = new Contact();
			// The numeric user id becomes a string so that it fits contactId.
			c.setContactId(String.valueOf(user.getId()));
			c.setDisplayName(user.getName());
			contacts.add(c);
		}
		
		Collections.sort(contacts);
		return contacts;
	}
	
	public List<ContactPhone> getContactPhoneNumbers(String contactId) {
		List<ContactPhone> numbers = new ArrayList<ContactPhone>();
		ContentResolver cr = context.getContentResolver();
		
		// One row per number of the contact. TYPE is read as an int, and LABEL holds the text of a
		// custom type.
		Cursor cursor = cr.query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL },
				Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactPhone p = new ContactPhone(context);
				p.setNumber(cursor.getString(0));
				p.setSystemType(cursor.getInt(1));
				p.setSystemLabel(cursor.getString(2));
				numbers.add(p);
			}
			cursor.close();
		}
		
		// Empty when the contact has no numbers or the cursor was null.
		return numbers;
	}
	
	public List<ContactEmail> getContactEmailAddresses(String contactId) {
		List<ContactEmail> addresses = new ArrayList<ContactEmail>();
		ContentResolver cr = context.getContentResolver();
		
		// Same shape as the phone query: ADDRESS, TYPE and LABEL at positions 0, 1 and 2, filtered
		// by CONTACT_ID.
		Cursor cursor = cr.query(Email.CONTENT_URI,
				new String[] { Email.ADDRESS, Email.TYPE, Email.LABEL },
				Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactEmail e = new ContactEmail(context);
				e.setEmail(cursor.getString(0));
				e.setSystemType(cursor.getInt(1));
				e.setSystemLabel(cursor.getString(2));
				addresses.add(e);
			}
			cursor.close();
		}
		
		return addresses;
	}
}
