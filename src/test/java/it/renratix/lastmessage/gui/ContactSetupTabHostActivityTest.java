package it.renratix.lastmessage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSetupTabHostActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void explore() {
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Intent i = new Intent(ctx, ContactSetupTabHostActivity.class);
		i.putExtra("ALARM_ID", 1);
		ContactSetupTabHostActivity a = Robolectric.buildActivity(ContactSetupTabHostActivity.class, i).setup().get();
		TabHost th = a.getTabHost();
		System.out.println("TABS " + th.getTabWidget().getTabCount() + " cur " + th.getCurrentTabTag() + " view " + th.getCurrentView());
		System.out.println("ACT " + a.getLocalActivityManager().getActivity("SMS"));
		org.robolectric.shadows.ShadowTabHost sth = shadowOf(th);
		for (String t : new String[] {"SMS","Email","Twitter"}) {
			Intent ti = shadowOf(sth.getSpecByTag(t)).getContentAsIntent();
			System.out.println("INTENT " + t + " " + ti + " " + ti.getIntExtra("ALARM_ID", -5));
			android.view.Window w = a.getLocalActivityManager().startActivity(t, ti);
			System.out.println("WIN " + w + " act " + a.getLocalActivityManager().getActivity(t) + " parent " + a.getLocalActivityManager().getActivity(t).getParent());
		}
		th.setCurrentTabByTag("Twitter");
		System.out.println("ACT " + a.getLocalActivityManager().getActivity("Twitter") + " cur " + th.getCurrentView());
	}
}
