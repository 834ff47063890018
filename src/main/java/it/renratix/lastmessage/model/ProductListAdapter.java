/*
 * Shows in-app products as rows with the title, description and price, plus a cart button for
 * items not yet bought. The hosting context must be a View.OnClickListener. Each cart button
 * carries its SKU in its tag and sends clicks to that listener, which starts the purchase.
 */
package it.renratix.lastmessage.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.gui.ProductsActivity;
import it.renratix.lastmessage.utils.CommonValues;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter<InAppProduct>{

	/**
	 * The caller's list itself, not a copy, so changes made through the adapter's add or remove
	 * are seen by getView.
	 */
	private List<InAppProduct> objects;
	private Context context;
	
	/**
	 * The context cast to a listener; shared by every cart button.
	 */
	View.OnClickListener activity; //item click handling
	
	public ProductListAdapter(Context context, int textViewResourceId,List<InAppProduct> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.objects = items;
		
		// The context must be a View.OnClickListener (ProductsActivity or ProductsSamsungActivity).
		activity = (View.OnClickListener)context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.layout_product_item, null);
		}
		InAppProduct p = objects.get(position);
		
		if (p != null && p.getDetails()!=null) {
			TextView lblLine1 = (TextView) v.findViewById(R.id.lblLine1);
	        if (lblLine1 != null) {
	        	String productTitle=p.getDetails().getTitle();
	        	// The store's trailing parenthesized suffix is dropped. For "Profiles (My App)",
	        	// lastIndexOf(" (") is 8, so the title becomes "Profiles". The > 0 test leaves a
	        	// title that starts with " (" unchanged.
	        	if(productTitle.lastIndexOf(" (")>0){
	        		productTitle=productTitle.substring(0,productTitle.lastIndexOf(" ("));
	        	}
	        	
	        	lblLine1.setText(productTitle);
	        	lblLine1.setTypeface(CommonValues.GetFontDin(context));
	        }
	        
	        TextView lblLine2 = (TextView) v.findViewById(R.id.lblLine2);
	        if (lblLine2 != null) {
	        	lblLine2.setText(p.getDetails().getDescription());
	        	lblLine2.setTypeface(CommonValues.GetFontDin(context));
	        }
	        
	        TextView lblPrice = (TextView) v.findViewById(R.id.lblPrice);
	        if (lblPrice != null) {
	        	lblPrice.setText(p.getDetails().getPrice());
	        	lblPrice.setTypeface(CommonValues.GetFontDin(context));
	        }
	        
	        ImageButton imgCart=(ImageButton)v.findViewById(R.id.imgShoppingCart);
	        if(imgCart!=null){
		        if(!p.isBought()){
		        	// The SKU in the tag is how the single shared listener tells which product was
		        	// tapped.
		        	imgCart.setTag(p.getDetails().getSku());
		        	imgCart.setOnClickListener(activity);
		        	imgCart.setVisibility(View.VISIBLE);
		        	
		        	lblPrice.setVisibility(View.VISIBLE);
		        }
		        else{
		        	// INVISIBLE rather than GONE keeps the button's space, so bought and unbought
		        	// rows line up.
		        	imgCart.setVisibility(View.INVISIBLE);
		        	
		        	lblPrice.setVisibility(View.INVISIBLE);
		        }
	        }
		}
		
		return v;
	}
	
}
