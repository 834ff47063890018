package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * STAND-IN for the device's contacts provider (authority "com.android.contacts",
 * ContactsContract.AUTHORITY), which Robolectric does not have. Tests and runs register it with
 * Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
 *
 * It keeps the rows inserted into it in an in-memory SQLite database and answers only the queries
 * ExternalContactDataSource makes:
 * - Contacts.CONTENT_URI: _id, display_name, has_phone_number;
 * - Phone.CONTENT_URI and Email.CONTENT_URI: data rows (contact_id, data1 = number/address,
 *   data2 = type, data3 = label) joined with the contact's display_name.
 * Rows go in with insert(Contacts.CONTENT_URI, {display_name}) and then
 * insert(Phone.CONTENT_URI or Email.CONTENT_URI, {contact_id, data1, data2, data3}).
 * Update and delete are not supported.
 */
public class ContactsProviderStandIn extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int PHONES = 2;
	private static final int EMAILS = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, has_phone_number INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT d.*, c.display_name FROM data d JOIN contacts c ON c._id = d.contact_id WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("CREATE VIEW emails AS SELECT d.*, c.display_name FROM data d JOIN contacts c ON c._id = d.contact_id WHERE d.mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		table(uri); // rejects other uris
		int match = MATCHER.match(uri);
		if (match == CONTACTS)
			return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, db.insert("contacts", null, values));

		ContentValues row = new ContentValues(values);
		row.put("mimetype", match == PHONES ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE);
		long id = db.insert("data", null, row);
		if (match == PHONES) {
			ContentValues flag = new ContentValues();
			flag.put("has_phone_number", 1);
			db.update("contacts", flag, "_id = ?", new String[] { values.getAsString("contact_id") });
		}
		return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
	}

	private String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return "contacts";
		case PHONES:
			return "phones";
		case EMAILS:
			return "emails";
		}
		throw new IllegalArgumentException("Unsupported uri " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
