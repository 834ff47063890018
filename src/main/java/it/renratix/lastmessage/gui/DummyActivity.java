/*
 * Activity with no layout or behaviour beyond the default creation.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
}
