/*
 * Writes two rows into the debug table, opens DebugLogActivity and checks that it shows them as
 * tab-separated lines, newest first. The same test then checks that copy puts the shown text on
 * the clipboard and that delete empties both the view and the table.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.DebugDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugLogActivityTest {

	@Test
	public void showsTheRowsCopiesAndDeletesThem() {
		Context ctx = RuntimeEnvironment.getApplication();
		// writeLog only writes with debugging on, so the rows go straight into the table
		DatabaseHelper db = new DatabaseHelper(ctx);
		long now = System.currentTimeMillis();
		// The first value of each row is how many milliseconds before now it is stamped, so sms
		// failed is the newer row.
		for (String[] row : new String[][] { { "1000", "D", "service started" }, { "0", "E", "sms failed" } }) {
			ContentValues values = new ContentValues();
			values.put("ts", now - Long.parseLong(row[0]));
			values.put("leve", row[1]);
			values.put("name", row[2]);
			db.insert("debug", null, values);
		}
		db.close();

		DebugLogActivity a = Robolectric.buildActivity(DebugLogActivity.class).setup().get();
		String text = ((TextView) a.findViewById(R.id.txtLog)).getText().toString();
		String[] lines = text.split("\n");
		assertEquals(2, lines.length);
		// Each line ends with the level and the text after tabs, and the newer E row comes first.
		assertTrue(lines[0], lines[0].endsWith("\tE\tsms failed"));
		assertTrue(lines[1], lines[1].endsWith("\tD\tservice started"));

		a.findViewById(R.id.btnCopy).performClick();
		ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the shown text, unchanged, as the first item of the primary clip.
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		a.findViewById(R.id.btnDelete).performClick();
		// Delete clears the text view and removes the stored rows as well.
		assertEquals("", ((TextView) a.findViewById(R.id.txtLog)).getText().toString());
		DebugDataSource dds = new DebugDataSource(ctx);
		assertEquals(0, dds.getAllLog().size());
		dds.getDbHelper().close();
	}
}
