/*
 * Adapter for the alarm setup list, where each row shows a title and summary, a checkbox for items
 * of type 1, or a delete button for the item typed DELETE_PROFILE_BOOKMARK_ID. Item 0 acts as a
 * master switch: when its value is "1", rows 1 and 2 are greyed in getView and disabled by
 * isEnabled. Checkbox state comes from the value being the string "1".
 */
package it.renratix.lastmessage.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.ArrayList;
import java.util.List;

public class AlarmSetupAdapter extends ArrayAdapter<AlarmSetupItem>{

    private ArrayList<AlarmSetupItem> objects;
    private Context context;
    /**
     * Every view returned by getView is appended once; a recycled view is not added again.
     */
    private ArrayList<View> mChildren;

    public AlarmSetupAdapter(Context context, int textViewResourceId, List<AlarmSetupItem> objects) {
            super(context, textViewResourceId, objects);
            this.objects = new ArrayList<AlarmSetupItem>(objects);
            this.context = context;
            this.mChildren = new ArrayList<View>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi =
                    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.layout_alarm_setup_item, null);
            }
            AlarmSetupItem i = objects.get(position);
            if (i != null) {
                TextView lblLine1 = (TextView) v.findViewById(R.id.lblLine1);
                TextView lblLine2 = (TextView) v.findViewById(R.id.lblLine2);
                CheckBox chkValue = (CheckBox) v.findViewById(R.id.chkValue);
                Button btnDeleteProfile = (Button) v.findViewById(R.id.btnDeleteProfile);
                
                if(lblLine1 != null)
                {
                    lblLine1.setText(i.getTitle());
                    lblLine1.setTypeface(CommonValues.GetFontDin(context));
                    // Colours are reset on every draw, so a recycled row that was greyed for
                    // position 1 or 2 returns to black and the main colour elsewhere.
                    lblLine1.setTextColor(context.getResources().getColor(R.color.black));
                }
                
                if(lblLine2 != null)
                {
                    lblLine2.setText(i.getSummary());
                    lblLine2.setTypeface(CommonValues.GetFontDin(context));
                    lblLine2.setTextColor(context.getResources().getColor(R.color.main_color));
                }
                
                // The delete row hides the labels and checkbox. The type check below then keeps
                // the checkbox hidden unless the type is 1.
                if(i.getType() == CommonValues.DELETE_PROFILE_BOOKMARK_ID) {
                	lblLine1.setVisibility(View.GONE);                	
            		lblLine2.setVisibility(View.GONE);
            		chkValue.setVisibility(View.GONE);
            		btnDeleteProfile.setVisibility(View.VISIBLE);
            		btnDeleteProfile.setTypeface(CommonValues.GetFontDin(context));
            	}
            	else
            	{
            		lblLine1.setVisibility(View.VISIBLE);                	
            		lblLine2.setVisibility(View.VISIBLE);
            		chkValue.setVisibility(View.VISIBLE);
            		btnDeleteProfile.setVisibility(View.GONE);
            	}
                
                // Only type 1 rows show a checkbox, checked when the value is exactly "1". Any
                // other value, such as "0" or "true", leaves it unchecked.
                if(i.getType() == 1 || chkValue == null) {
                	chkValue.setVisibility(View.VISIBLE);
                	chkValue.setChecked(i.getRealValue().equals("1"));
                }else{
                	chkValue.setVisibility(View.GONE);
                }
                
                // Greying follows the same rule as isEnabled, so the disabled rows also look
                // disabled.
                if((position == 1 || position == 2) && objects.get(0).getRealValue().equals("1")){
                	lblLine1.setTextColor(context.getResources().getColor(R.color.grey));
                	lblLine2.setTextColor(context.getResources().getColor(R.color.grey));
                }
            }
            
            if (!mChildren.contains(v))
            	mChildren.add(v);
            
            return v;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
    	// Example: item 0 has value "1", so isEnabled(1) and isEnabled(2) return false, while
    	// isEnabled(0) and isEnabled(3) return true. With any other value in item 0, every row is
    	// enabled.
    	if(!objects.get(0).getRealValue().equals("1") || (position != 1 && position != 2)) {
    		return true;
    	}
    	return false;
    }
    
}
