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

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		ListAdapter adapter = openShop().getAdapter();
		assertEquals(4, adapter.getCount());
		Set<String> listed = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			InAppProduct p = (InAppProduct) adapter.getItem(i);
			listed.add(p.getDetails().getSku());
			assertFalse(p.isBought());
		}
		assertEquals(ProductsActivityTest.SKUS, listed);

		VendingDataSource vds = new VendingDataSource(RuntimeEnvironment.getApplication());
		for (String sku : ProductsActivityTest.SKUS) {
			assertTrue(vds.exists(sku));
			assertFalse(vds.hasBought(sku));
		}
		vds.getDbHelper().close();
	}

	@Test
	public void purchaseIsRefusedAndNothingBought() {
		ListView list = openShop();
		View row = list.getAdapter().getView(1, null, list);
		View cart = row.findViewById(R.id.imgShoppingCart);
		String sku = (String) cart.getTag();
		cart.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx.getString(R.string.iab_error_purchase), ShadowToast.getTextOfLatestToast());
		VendingDataSource vds = new VendingDataSource(ctx);
		assertFalse(vds.hasBought(sku));
		vds.getDbHelper().close();
	}
}
