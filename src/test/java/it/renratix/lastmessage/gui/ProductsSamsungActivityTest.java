/*
 * Runs ProductsActivityTest's shared shop checks against ProductsSamsungActivity, opening the shop
 * and draining the main looper first so its list is filled.
 */
package it.renratix.lastmessage.gui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import it.renratix.lastmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Samsung shop against the Plasma stand-in, which answers "unpaid".
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsSamsungActivityTest {

	private ListView openShop() {
		ProductsSamsungActivity a = Robolectric.buildActivity(ProductsSamsungActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.lstProducts);
	}

	@Test
	public void listsTheFourProductsNoneBought() {
		ProductsActivityTest.assertListsTheFourProductsNoneBought(openShop().getAdapter());
	}

	@Test
	public void purchaseIsRefusedAndNothingBought() {
		// Row 1 rather than 0 exercises a different row's cart from the one the other shop's test
		// taps.
		ProductsActivityTest.assertPurchaseIsRefused(openShop(), 1);
	}
}
