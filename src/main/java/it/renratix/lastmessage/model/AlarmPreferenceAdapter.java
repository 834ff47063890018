/*
 * Adapter for the profile list, where each row is either a named profile with an on/off toggle or,
 * for the item whose id equals ADD_PROFILE_BOOKMARK_ID, an add button. Both branches set the
 * visibility of every widget, so a recycled row never keeps pieces from its earlier use.
 * hasProfiles decides whether the toggle and button respond to clicks.
 */
package it.renratix.lastmessage.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.ArrayList;
import java.util.List;

public class AlarmPreferenceAdapter extends ArrayAdapter<AlarmPreference>{

    private ArrayList<AlarmPreference> objects;
    private Context ctx;
    private boolean hasProfiles;

    public AlarmPreferenceAdapter(Context context, int textViewResourceId, List<AlarmPreference> objects, boolean hasProfiles) {
            super(context, textViewResourceId, objects);
            this.objects = new ArrayList<AlarmPreference>(objects);
            this.ctx = context;
            this.hasProfiles = hasProfiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi =
                    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.layout_profile_item, null);
            }
            AlarmPreference i = objects.get(position);
            if (i != null) {
            	TextView txtName = (TextView) v.findViewById(R.id.txtProfileName);
	            ToggleButton toggleActive = (ToggleButton) v.findViewById(R.id.toggleActive);
	            // Clickability is applied to every row before the branch, so when hasProfiles is
	            // false neither the toggle nor the add button take clicks.
	            toggleActive.setClickable(this.hasProfiles);
	            Button btnAddProfile = (Button) v.findViewById(R.id.btnAddProfile);
	            btnAddProfile.setClickable(this.hasProfiles);
	            
            	// An item whose id matches the bookmark id is treated as the add-profile row and
            	// not as a real profile.
            	if(i.getId()!=CommonValues.ADD_PROFILE_BOOKMARK_ID){            		

            		txtName.setVisibility(View.VISIBLE);
            		toggleActive.setVisibility(View.VISIBLE);
            		txtName.setText(i.getName());
            		txtName.setTypeface(CommonValues.GetFontDin(ctx));
            		
            		toggleActive.setChecked((i.getActive()==1)?true:false);
            		// The tag holds the boxed long profile id, so a handler on the toggle can tell
            		// which profile it belongs to without knowing the row position.
            		toggleActive.setTag(i.getId());
            		
            		//hide button
            		btnAddProfile.setVisibility(View.GONE);         		
            	}else{
            		//hide texview and toggle, show button
            		txtName.setVisibility(View.GONE);
            		toggleActive.setVisibility(View.GONE);
            		btnAddProfile.setVisibility(View.VISIBLE);
            		btnAddProfile.setTypeface(CommonValues.GetFontDin(ctx));
            	}
            }
            return v;
    }
}
