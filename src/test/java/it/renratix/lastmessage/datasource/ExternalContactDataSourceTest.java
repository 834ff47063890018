/*
 * Checks ExternalContactDataSource against contacts written into ContactsProviderStandIn, which
 * Robolectric registers under the ContactsContract authority before each test. setUp inserts five
 * contacts and keeps their ids as strings, then attaches phone and e-mail rows through CONTACT_ID.
 * Zoe has a home phone, Anna two phones and two addresses, Marco one work address, the nameless
 * contact one phone, and Nobody has nothing. The list queries must return ArrayLists sorted by
 * name that leave out the nameless contact and Nobody. The per-contact queries must return each
 * row with its number or address, its type and its custom label.
 */
package it.renratix.lastmessage.datasource;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import it.renratix.lastmessage.model.Contact;
import it.renratix.lastmessage.model.ContactEmail;
import it.renratix.lastmessage.model.ContactPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ContactsProviderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reads the address book from the contacts provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalContactDataSourceTest {

	private Context ctx;
	private ContentResolver cr;
	private String anna;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Inserts and queries on ContactsContract URIs through this context's resolver then reach
		// ContactsProviderStandIn.
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		cr = ctx.getContentResolver();

		String zoe = contact("Zoe");
		anna = contact("Anna");
		String marco = contact("Marco");
		// This contact gets a phone below, so the phone-list test shows that a contact with a
		// number but no name is left out, not listed by its number.
		String nameless = contact("");
		contact("Nobody"); // neither phone nor e-mail

		phone(zoe, "111", Phone.TYPE_HOME, null);
		phone(anna, "222", Phone.TYPE_MOBILE, null);
		phone(anna, "333", Phone.TYPE_CUSTOM, "Barca");
		phone(nameless, "999", Phone.TYPE_HOME, null);
		email(anna, "anna@home.it", Email.TYPE_HOME, null);
		email(anna, "anna@lab.it", Email.TYPE_CUSTOM, "Lab");
		email(marco, "marco@work.it", Email.TYPE_WORK, null);
	}

	private String contact(String name) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// parseId reads the row id from the end of the returned URI. It is kept as a String
		// because the assertions compare it with getContactId().
		return String.valueOf(ContentUris.parseId(cr.insert(ContactsContract.Contacts.CONTENT_URI, v)));
	}

	private void phone(String contactId, String number, int type, String label) {
		ContentValues v = new ContentValues();
		v.put(Phone.CONTACT_ID, contactId);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, type);
		// The label is put even when null. Only the TYPE_CUSTOM rows get one ("Barca", "Lab"), and
		// the test reads it back.
		v.put(Phone.LABEL, label);
		cr.insert(Phone.CONTENT_URI, v);
	}

	private void email(String contactId, String address, int type, String label) {
		ContentValues v = new ContentValues();
		v.put(Email.CONTACT_ID, contactId);
		v.put(Email.ADDRESS, address);
		v.put(Email.TYPE, type);
		v.put(Email.LABEL, label);
		cr.insert(Email.CONTENT_URI, v);
	}

	private static List<String> names(List<Contact> contacts) {
		List<String> result = new ArrayList<String>();
		for (Contact c : contacts)
			result.add(c.getNormalizedName());
		return result;
	}

	@Test
	public void contactListsAreSortedArrayListsWithoutNamelessContacts() {
		ExternalContactDataSource ds = new ExternalContactDataSource(ctx, null);

		List<Contact> withPhone = ds.getAllContactsWithPhoneNumber();
		assertTrue(withPhone instanceof ArrayList);
		// Zoe was inserted before Anna but comes second, so the order comes from sorting by name,
		// not from insertion.
		assertEquals(List.of("Anna", "Zoe"), names(withPhone));
		// The first row's id equals the id returned when Anna was inserted, which ties the sorted
		// row back to the right contact.
		assertEquals(anna, withPhone.get(0).getContactId());

		// Anna has two addresses but is listed once.
		List<Contact> withEmail = ds.getAllContactsWithEmail();
		assertTrue(withEmail instanceof ArrayList);
		// Marco has only an address and Zoe only a phone. Each list therefore depends on which
		// kind of data a contact has.
		assertEquals(List.of("Anna", "Marco"), names(withEmail));
	}

	@Test
	public void numbersAndEmailsOfOneContactWithTypeAndLabel() {
		ExternalContactDataSource ds = new ExternalContactDataSource(ctx);

		List<ContactPhone> numbers = ds.getContactPhoneNumbers(anna);
		assertEquals(2, numbers.size());
		assertEquals("222", numbers.get(0).getNumber());
		// The type comes back as the raw Phone.TYPE constant that was stored.
		assertEquals(Phone.TYPE_MOBILE, numbers.get(0).getSystemType());
		assertEquals("333", numbers.get(1).getNumber());
		assertEquals(Phone.TYPE_CUSTOM, numbers.get(1).getSystemType());
		// A custom-type row carries its free-text label.
		assertEquals("Barca", numbers.get(1).getSystemLabel());

		List<ContactEmail> emails = ds.getContactEmailAddresses(anna);
		assertEquals(2, emails.size());
		assertEquals("anna@home.it", emails.get(0).getEmail());
		assertEquals(Email.TYPE_HOME, emails.get(0).getSystemType());
		assertEquals("anna@lab.it", emails.get(1).getEmail());
		assertEquals("Lab", emails.get(1).getSystemLabel());
	}
}
