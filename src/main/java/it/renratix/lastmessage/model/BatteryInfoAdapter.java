/*
 * Adapter that renders a list of key/text pairs as two-line rows, with the key on the first line
 * and the text on the second, both in the DIN font. It has no per-row state, so recycled views
 * just have both labels overwritten.
 */
package it.renratix.lastmessage.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.ArrayList;
import java.util.List;

public class BatteryInfoAdapter extends ArrayAdapter<KeyValuePair>{

    private ArrayList<KeyValuePair> objects;
    private Context context;


    public BatteryInfoAdapter(Context context, int textViewResourceId, List<KeyValuePair> objects) {
            super(context, textViewResourceId, objects);
            // A shallow copy: positions given to getView index this copy, not the list held by
            // ArrayAdapter.
            this.objects = new ArrayList<KeyValuePair>(objects);
            this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi =
                    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.layout_stats_item, null);
            }
            KeyValuePair i = objects.get(position);
            if (i != null) {
                TextView lblLine1 = (TextView) v.findViewById(R.id.lblLine1);
                // Missing labels are skipped rather than failing, so a layout lacking either id
                // still renders the other line.
                if(lblLine1 != null)
                {
                    lblLine1.setText(i.getKey());
                    lblLine1.setTypeface(CommonValues.GetFontDin(context));
                }
                
                TextView lblLine2 = (TextView) v.findViewById(R.id.lblLine2);                
                if(lblLine2 != null)
                {
                    lblLine2.setText(i.getText());
                    lblLine2.setTypeface(CommonValues.GetFontDin(context));
                }
            }

            return v;

    }
}
