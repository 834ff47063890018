/*
 * Opens ProductsActivity, the in-app shop, and checks that it lists the four products unbought. It
 * also checks that a purchase attempt ends in an error toast with nothing recorded as bought. The
 * two static checks take a list or adapter instead of an activity, so ProductsSamsungActivityTest
 * runs the same assertions on its own shop. Both checks read the vending table through a fresh
 * VendingDataSource and close its helper.
 */
package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.InAppProduct;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Google Play shop against the billing stand-in (IabHelper), which answers "unpaid".
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {

	/**
	 * These are the four product ids both shops must list; comparing them as a set ignores order.
	 */
	static final Set<String> SKUS = new HashSet<String>(Arrays.asList("geolocation", "profiles", "wifi", "advertising"));

	private ListView openShop() {
		ProductsActivity a = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		// Draining the main looper lets the work the shop posted during setup fill the list before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.lstProducts);
	}

	@Test
	public void listsTheFourProductsNoneBought() {
		assertListsTheFourProductsNoneBought(openShop().getAdapter());
	}

	@Test
	public void purchaseIsRefusedAndNothingBought() {
		assertPurchaseIsRefused(openShop(), 0);
	}

	/** Both shops list the same four products, none bought, each also stored in the vending table. */
	static void assertListsTheFourProductsNoneBought(ListAdapter adapter) {
		// A count of 4 together with a matching set of 4 ids rules out a duplicated product.
		assertEquals(4, adapter.getCount());
		Set<String> listed = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			InAppProduct p = (InAppProduct) adapter.getItem(i);
			listed.add(p.getDetails().getSku());
			assertFalse(p.isBought());
		}
		assertEquals(SKUS, listed);

		VendingDataSource vds = new VendingDataSource(RuntimeEnvironment.getApplication());
		for (String sku : SKUS) {
			assertTrue(vds.exists(sku));
			assertFalse(vds.hasBought(sku));
		}
		vds.getDbHelper().close();
	}

	/** A tap on the cart of row position: the stand-in answers unpaid, so nothing is bought. */
	static void assertPurchaseIsRefused(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		View cart = row.findViewById(R.id.imgShoppingCart);
		// The cart view carries its product id as its tag; it is read before the click so the
		// check afterwards targets that product.
		String sku = (String) cart.getTag();
		cart.performClick();
		// Draining the looper lets the purchase result and its toast arrive before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx.getString(R.string.iab_error_purchase), ShadowToast.getTextOfLatestToast());
		VendingDataSource vds = new VendingDataSource(ctx);
		assertFalse(vds.hasBought(sku));
		vds.getDbHelper().close();
	}
}
