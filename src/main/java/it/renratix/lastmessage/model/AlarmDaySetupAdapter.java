/*
 * Adapter that shows one row per weekday item, each with a label and a checkbox, and records the
 * checked state in two places: the items' selected field and a seven-slot boolean array. The array
 * is indexed by list position, so the list is expected to hold at most seven items in day order.
 */
package it.renratix.lastmessage.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.ArrayList;
import java.util.List;

public class AlarmDaySetupAdapter extends ArrayAdapter<AlarmDaySetupItem>{

    /**
     * A shallow copy of the list: the items are the caller's objects, so writes to selected are
     * visible outside this adapter.
     */
    private ArrayList<AlarmDaySetupItem> objects;
    private boolean[] days = new boolean[7];
    private Context context;

    public AlarmDaySetupAdapter(Context context, int textViewResourceId, List<AlarmDaySetupItem> objects) {
            super(context, textViewResourceId, objects);
            this.objects = new ArrayList<AlarmDaySetupItem>(objects);
            this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi =
                    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.layout_day_item, null);
            }
            AlarmDaySetupItem i = objects.get(position);
            if (i != null) {
                TextView lblDay = (TextView) v.findViewById(R.id.lblDay);
                if(lblDay != null)
                {
                    lblDay.setText(i.getName());
                    lblDay.setTypeface(CommonValues.GetFontDin(context));
                }
                
                CheckBox chkValue = (CheckBox) v.findViewById(R.id.chkSelectedDay);
                // The tag carries this row's position into the listener. A recycled view therefore
                // updates the slot of the row it now shows, not the row it was first inflated for.
                chkValue.setTag(position);
                
                chkValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        			
        			@Override
        			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        				int pos = (Integer)buttonView.getTag();
    					days[pos] = isChecked;
    					// The field is written directly, which keeps the item in step with the
    					// array when rows are redrawn.
    					objects.get(pos).selected = isChecked;
        				
        			}
        		});
                // Each time a row is drawn, its slot is reset from the item, which the listener
                // keeps up to date. The listener set above then sees setChecked and writes the
                // same value.
                days[position] = i.isSelected();
                chkValue.setChecked(i.isSelected());
            }

            return v;

    }
    
    /**
     * Returns the live array, not a copy. Rows never drawn stay false.
     */
    public boolean[] getDays(){
    	return days;
    }
}
