/*
 * Binds a contact's phone numbers to list rows. Each row shows the number and its localized type
 * name from ContactPhone.getTypeName in the app's custom font.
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

public class PhoneDetailAdapter extends ArrayAdapter<ContactPhone>{

	private ArrayList<ContactPhone> objects;
	private Context context;
	
	public PhoneDetailAdapter(Context context, int textViewResourceId,List<ContactPhone> items) {
		super(context, textViewResourceId, items);
		// getView indexes into this private copy, so later add or remove calls on the adapter do
		// not change what rows display.
		this.objects = new ArrayList<ContactPhone>(items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are reused; a row is inflated only when the list view has none to give.
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.layout_number_item, null);
		}
		
		// Position is assumed to be within the copied list. A shorter copy than the parent's count
		// would throw here.
		ContactPhone i = objects.get(position);
		if (i != null) {
		        TextView txtNumer = (TextView) v.findViewById(R.id.txtNumber);
		        if (txtNumer != null) {
		        	txtNumer.setText(i.getNumber());
		        	txtNumer.setTypeface(CommonValues.GetFontDin(context));
		        }
		        
		        TextView txtType = (TextView) v.findViewById(R.id.txtType);
		        if (txtType != null) {
		        	txtType.setText(i.getTypeName());
		        	txtType.setTypeface(CommonValues.GetFontDin(context));
		        }
		}
		
		return v;
	}
}
