package it.renratix.lastmessage.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the contacts chooser: one text row per contact, showing its normalized name.
 */
public class ContactAdapter extends ArrayAdapter<Contact>{

	private int resource;
	
	public ContactAdapter(Context context, int textViewResourceId, List<Contact> items) {
		super(context, textViewResourceId, items);
		this.resource = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(resource, parent, false);
		}
		
		Contact c = getItem(position);
		if (c != null) {
			// simple_list_item_1: the row itself is the TextView
			TextView txtName = (TextView) v;
			txtName.setText(c.getNormalizedName());
		}
		
		return v;
	}
}
