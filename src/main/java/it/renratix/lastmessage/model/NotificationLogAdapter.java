/*
 * Builds rows for the notification log list. Each row shows an optional profile name, the date and
 * time, a success or failure icon, a channel icon and the contact name. Whether profiles are shown
 * depends on the "profiles" purchase, and the profile names are loaded only then. Both are read
 * once from the database in the constructor.
 */
package it.renratix.lastmessage.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmPreferenceDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class NotificationLogAdapter extends ArrayAdapter<NotificationLog>{

	private ArrayList<NotificationLog> objects;
	/**
	 * Alarm preferences keyed by ID. The map stays null unless the profiles product was bought.
	 */
	private Map<Long, AlarmPreference> map; 
	private boolean hasProfiles=false;
	
	public NotificationLogAdapter(Context context, int textViewResourceId,List<NotificationLog> items) {
		super(context, textViewResourceId, items);
		this.objects = new ArrayList<NotificationLog>(items);
		
		// The purchase flag and the profile map are snapshots taken here. A purchase or profile
		// edit made after the adapter exists is not reflected until a new adapter is built.
		DatabaseHelper dbHelp=new DatabaseHelper(context);
		
		VendingDataSource vds=new VendingDataSource(dbHelp);
		
		hasProfiles=vds.hasBought("profiles");
		
		if(hasProfiles){
			AlarmPreferenceDataSource prefDs=new AlarmPreferenceDataSource(dbHelp);	
			map=prefDs.getAllPreferencesIndexed();
		}
		
		dbHelp.close();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.layout_log_item, null);
		}
		
		NotificationLog l = objects.get(position);
		if (l != null) {
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(l.getTimestamp());
			
			
			 TextView txtProfile = (TextView) v.findViewById(R.id.txtProfile);
	        if (txtProfile != null) {
	        	if(hasProfiles){
	        		txtProfile.setVisibility(View.VISIBLE);
	        		
	        		// The alarm ID is cast to long so that it boxes to a Long matching the map
	        		// keys. An int would box to an Integer, and containsKey would never find it.
	        		if(map!=null && map.containsKey((long)l.getAlarmID())){
		        		String name="["+map.get((long)l.getAlarmID()).getName()+"]";
		        		// Bracketed names longer than 12 characters are cut. "[Weekend]" (9
		        		// characters) stays as it is, while "[Holiday Trip]" (14 characters)
		        		// becomes "[Holiday Tri..." and loses its closing bracket.
		        		if(name.length()>12){
		        			name=name.substring(0, 12);
		        			name+="...";
		        		}
		        		
		        		txtProfile.setText(name);
	        		}
	        		else{
	        			// Logs whose alarm ID is not in the map, such as a deleted profile, show a
	        			// dash.
	        			txtProfile.setText("-");
	        		}
	        	}
	        	else{
	        		txtProfile.setVisibility(View.GONE);
	        	}
	        }
			
			
			TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
	        if (txtTime != null) {
	        	// The date uses the default locale's short format and the time uses its default
	        	// time format, joined by a space.
	        	String dateString=DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime());
	        	String timeString=DateFormat.getTimeInstance().format(calendar.getTime());
	        	txtTime.setText(dateString+" "+timeString);
	        }

	        ImageView imgResult=(ImageView) v.findViewById(R.id.imgResult);
	        if(imgResult!=null){
	        	imgResult.setImageResource(l.isResult()?R.drawable.tick:R.drawable.cross);
	        }
	        
	        ImageView imgType=(ImageView) v.findViewById(R.id.imgType);
	        if(imgType!=null){
	        	// Types other than these three set no image, so the view keeps whatever image it
	        	// already had.
	        	if(l.getType().equals("email")){
	        		imgType.setImageResource(R.drawable.gmail_logo_notification);
	        	}
	        	else if(l.getType().equals("sms")){
	        		imgType.setImageResource(R.drawable.sms_logo_notification);
	        	}
	        	else if(l.getType().equals("twitter")){
	        		imgType.setImageResource(R.drawable.twitter_logo_notification);
	        	}
	        }
	        
	        TextView txtContact = (TextView) v.findViewById(R.id.txtContact);
	        if (txtContact != null) {
	        		txtContact.setText(l.getName());
	        }
		}
		
		return v;
	}
}
