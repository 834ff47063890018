/*
 * Draws a full-screen line chart of the stored temperature readings, labelling each x position
 * with the matching timestamp string, with the same navigation buttons below. onCreate reads all
 * temperatures and timestamps from StatsTempDataSource and closes its database helper. It stops
 * early when either list is null or empty. Otherwise it builds a series, scans the values for a
 * minimum and maximum to fix the y range, and styles the XYPlot with the two inner Format classes.
 * onResume hides the configure and help buttons, and the click handlers start other activities
 * with FLAG_ACTIVITY_CLEAR_TOP, the home handler querying the database first.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.androidplot.Plot;
import com.androidplot.xy.XYSeries;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.androidplot.ui.YLayoutStyle;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.StatsTempDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.utils.CommonValues;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.List;

/**
 * A plot of the stored temperature values.
 */
public class PlotTemperatureActivity extends Activity {

	private XYPlot mySimpleXYPlot;
	ImageButton btnNotification,btnHelp,btnConfigure;
	Button btnAccount, btnHome, btnShop, btnStats;
	/**
	 * Prints y tick values rounded to whole degrees with a degree sign and C, so 21.4 becomes
	 * "21°C" and 21.5 becomes "22°C".
	 */
	private class GraphYLabelFormat extends Format {

		private static final long serialVersionUID = 1L;

		@Override
		public StringBuffer format(Object object, StringBuffer buffer,
				FieldPosition field) {
			int parsedInt = Math.round(Float.parseFloat(object.toString()));
			buffer.append(String.valueOf(parsedInt) + "\u00B0"+"C");
			return buffer;
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return string;
		}

	}
	/**
	 * Turns domain positions into timestamp labels by list index, so label i has to describe value
	 * i of the series.
	 */
	private class GraphXLabelFormat extends Format {

		List<String> labels;
		private static final long serialVersionUID = 1L;
		
		public GraphXLabelFormat(List<String> labels)
		{
			this.labels=labels;
		}

		@Override
		public StringBuffer format(Object object, StringBuffer buffer,
				FieldPosition field) {
			// The x tick is rounded and used as an index, so 2.0 prints labels.get(2); an index
			// outside the list makes List.get throw IndexOutOfBoundsException.
			int parsedInt = Math.round(Float.parseFloat(object.toString()));
			String labelString=labels.get(parsedInt);
			
			buffer.append(labelString);
			return buffer;
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			// Reverse lookup from label text to index, returning -1 when the text is not in the
			// list.
			return labels.indexOf(string);
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	       
		setContentView(R.layout.activity_plot_temperature);
		
		Typeface fontRobotoBold=CommonValues.GetFontRobotoBold(this);
		
		this.btnConfigure=(ImageButton)this.findViewById(R.id.btnConfigure);
		this.btnNotification=(ImageButton)this.findViewById(R.id.btnNotification);
		this.btnHelp=(ImageButton)this.findViewById(R.id.btnHelp);
		
		this.btnHome=(Button)findViewById(R.id.btnHome);
		this.btnHome.setTypeface(fontRobotoBold);
		this.btnAccount=(Button)findViewById(R.id.btnAccount);
		this.btnAccount.setTypeface(fontRobotoBold);
		this.btnShop=(Button)this.findViewById(R.id.btnShop);
		this.btnShop.setTypeface(fontRobotoBold);
		this.btnStats=(Button)this.findViewById(R.id.btnStats);
		this.btnStats.setTypeface(fontRobotoBold);
		
		
		// initialize our XYPlot reference:
		mySimpleXYPlot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
		mySimpleXYPlot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
		mySimpleXYPlot.setPlotMargins(0, 0, 0, 0);
		mySimpleXYPlot.setPlotPadding(0, 0, 0, 0);
		mySimpleXYPlot.setGridPadding(0, 10,getResources().getDimension(R.dimen.plotGridMarginRight),0);
		
		// Values and timestamps come from two separate calls on the same source and are paired by
		// position in GraphXLabelFormat.
		StatsTempDataSource tempDs=new StatsTempDataSource(this);
		Number[] values=tempDs.getAllTemperaturesNumbers();
		List<String> labels=tempDs.getAllTS();
		// The helper is closed straight after both reads, because nothing later in this method
		// queries it.
		tempDs.getDbHelper().close();
		
		// With no data the method returns before any series, range or label format is set, so the
		// chart keeps only the border, margin and padding settings above.
		if(values==null || values.length==0 || labels==null || labels.size()==0)
			return;
		
		XYSeries series1 = new SimpleXYSeries(
			    Arrays.asList(values), // array of values from above
			    SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
			    "Series1");   
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		Paint lineFill = new Paint();
		lineFill.setAlpha(170);
		// A two-colour gradient from white at the top to red at the bottom, spanning the screen
		// height in pixels; the alpha of 170 out of 255 makes the fill partly see-through.
		Shader shader = new LinearGradient(0, 0, 0, displaymetrics.heightPixels, Color.WHITE, Color.RED, Shader.TileMode.MIRROR);
		lineFill.setShader(shader);
		
		// Dark red line with null vertex, fill and point label arguments; the fill is then
		// replaced by the gradient paint.
		LineAndPointFormatter series1Format = new LineAndPointFormatter(Color.rgb(200,0, 0), null, null, null);
		series1Format.setFillPaint(lineFill);
		
		mySimpleXYPlot.getGraphWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.RELATIVE_TO_CENTER, AnchorPosition.LEFT_MIDDLE);
		// find the lowest and highest temperature to fit the range
		Number lowBound=100, highBound=0;
				for(int i=0;i<values.length;i++)
				{
					if(values[i].doubleValue()<lowBound.doubleValue())
						lowBound=values[i];
					if(values[i].doubleValue()>highBound.doubleValue())
						highBound=values[i];
				}
		// add a new series' to the xyplot:
		mySimpleXYPlot.addSeries(series1, series1Format);
		// intValue truncates before a 2 degree margin is added on each side: a low of 21.6 and a
		// high of 25.3 give a fixed range of 19 to 27.
		mySimpleXYPlot.setRangeBoundaries(lowBound.intValue()-2, highBound.intValue()+2, BoundaryMode.FIXED);
		// A tick every degree, with a label shown only every few ticks.
		mySimpleXYPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 1);
		mySimpleXYPlot.setTicksPerRangeLabel(3);
		mySimpleXYPlot.setBackgroundColor(Color.WHITE);
		// Turns off androidplot's layout markup overlay.
		mySimpleXYPlot.setMarkupEnabled(false);
		mySimpleXYPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
		mySimpleXYPlot.getGraphWidget().getBackgroundPaint().setColor(Color.WHITE);
		mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.DKGRAY);
		
		
		mySimpleXYPlot.getGraphWidget().setRangeValueFormat(new GraphYLabelFormat());
		mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getDimension(R.dimen.plotLabelSize));
		mySimpleXYPlot.getGraphWidget().setRangeLabelVerticalOffset(-getResources().getDimension(R.dimen.plotLabelSize)/2);
		mySimpleXYPlot.getGraphWidget().setRangeLabelWidth(getResources().getDimension(R.dimen.plotYLabelContainerWidth));
		
		mySimpleXYPlot.getGraphWidget().setTicksPerRangeLabel(2);
		mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.DKGRAY);
        mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimension(R.dimen.plotLabelSize));
        mySimpleXYPlot.getGraphWidget().setDomainLabelWidth(getResources().getDimension(R.dimen.plotXLabelContainerHeight));
      
        // Removing these widgets leaves only the graph widget, which the FILL SizeMetrics below
        // then stretches over the whole plot.
        mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getLegendWidget());
		mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getDomainLabelWidget());
		mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getRangeLabelWidget());
		mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getTitleWidget());

		SizeMetrics sm=new SizeMetrics(0,SizeLayoutType.FILL,0,SizeLayoutType.FILL);

		mySimpleXYPlot.getGraphWidget().setSize(sm);
		 
        // Passes the timestamp list so that x ticks print timestamps instead of numbers.
        mySimpleXYPlot.getGraphWidget().setDomainValueFormat(new GraphXLabelFormat(labels));
	}

	
	public void onResume()
	{
		super.onResume();
	
		// Runs on each return to the foreground and relies on onCreate having looked both buttons
		// up.
		this.btnConfigure.setVisibility(View.GONE);
		this.btnHelp.setVisibility(View.GONE);
		
	}
	public void onClickNotification(View v)
	{
		Intent i=new Intent(this,NotificationLogActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The notification log is opened with -1 as its ALARM_ID extra.
		i.putExtra("ALARM_ID", -1);
		startActivity(i);
	}
	/**
	 * Opens the profiles main screen when "profiles" is recorded as bought. Otherwise it opens
	 * MainActivty with the first listed alarm's id as ALARM_ID, or 1 when there are no alarms.
	 */
	public void onClickHome(View v)
	{
		DatabaseHelper dbHelp=new DatabaseHelper(this);
		Intent i;
		boolean hasProfiles=new VendingDataSource(dbHelp).hasBought("profiles");
		if(hasProfiles)
		{
			i=new Intent(this,MainProfilesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else
		{
			i=new Intent(this,MainActivty.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AlarmMessageDataSource alarmDs=new AlarmMessageDataSource(dbHelp);
			List<AlarmMessage> alarms=alarmDs.getAllMessages();
			if(alarms==null || alarms.size()<=0)
				i.putExtra("ALARM_ID",1);
			else
				i.putExtra("ALARM_ID",(int)alarms.get(0).getAlarmId());
		}
		// Closed only after both data sources have read through the shared helper, and before the
		// next activity starts.
		dbHelp.close();
		startActivity(i);
	}
	public void onClickAccount(View v)
	{
		Intent i=new Intent(this,AccountTabHostActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Tells the account screen to open on its "email" tab.
		i.putExtra("FirstTab","email");
		startActivity(i);
	}
	public void onClickShop(View v)
	{
		Intent i=new Intent(this,ProductsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	public void onClickStats(View v)
	{
		Intent i=new Intent(this,StatsMainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
}
