/*
 * Shows a full-screen step chart of the battery health code saved in the default shared
 * preferences, with a row of navigation buttons below it. onCreate reads the stored code once,
 * turns it into a fixed percentage and builds a four-point series. It then styles the androidplot
 * XYPlot, using the two inner Format classes to print percentage range labels and blank domain
 * labels. onResume hides the help and configure buttons, and each public click handler takes a
 * View and starts another activity with FLAG_ACTIVITY_CLEAR_TOP. The home handler queries the
 * database first to choose where to go.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepFormatter;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.androidplot.ui.YLayoutStyle;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.database.DatabaseHelper;
import it.renratix.lastmessage.datasource.AlarmMessageDataSource;
import it.renratix.lastmessage.datasource.VendingDataSource;
import it.renratix.lastmessage.model.AlarmMessage;
import it.renratix.lastmessage.utils.CommonValues;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.List;

/**
 * A step plot of the stored battery health as a percentage.
 */
public class PlotHealthActivity  extends Activity {

	/**
	 * Chart view looked up in onCreate; every series and style call there goes through this
	 * reference.
	 */
	private XYPlot mySimpleXYPlot;
	ImageButton btnNotification,btnHelp, btnConfigure;
	Button btnAccount, btnHome, btnShop, btnStats;
	
	
	/**
	 * Prints range (y axis) tick values as whole percentages: the value's string form is parsed as
	 * a float and rounded, so a tick of 75.0 prints "75%" and 62.5 prints "63%".
	 */
	private class GraphYLabelFormat extends Format {

		private static final long serialVersionUID = 1L;

		@Override
		public StringBuffer format(Object object, StringBuffer buffer,
				FieldPosition field) {
			int parsedInt = Math.round(Float.parseFloat(object.toString()));
			buffer.append(String.valueOf(parsedInt) + "%");
		
			return buffer;
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			// Only display formatting is needed, so parsing hands the input string back unchanged.
			return string;
		}

	}
	/**
	 * Domain formatter that appends an empty string for every tick, so the x axis shows no labels
	 * for the four series positions.
	 */
	private class GraphXLabelFormat extends Format {

		List<String> labels;
		private static final long serialVersionUID = 1L;
		
		@Override
		public StringBuffer format(Object object, StringBuffer buffer,
				FieldPosition field) {
			buffer.append("");

			return buffer;
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return "";
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // requestWindowFeature has to run before setContentView, or Android throws; together with
	    // the fullscreen flag it removes the title bar and status bar.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	       
		setContentView(R.layout.activity_plot_health);
		
		// The bold font is applied to the four text buttons only; the image buttons are kept just
		// so onResume can hide two of them.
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
		
		// Arguments are left, top, right and bottom, so only a 10 unit top inset and a right inset
		// taken from resources keep the grid off the edges.
		mySimpleXYPlot.setGridPadding(0, 10,getResources().getDimension(R.dimen.plotGridMarginRight),0);
		
		// map the stored battery health code to a percentage
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to 0 when the key was never written; 0 matches none of the cases below, so
		// the bar is drawn at 0.
		int healthID=sp.getInt("BATTERY_HEALTH",0);
		Number graphValue=0;
		
		// Good maps to 100, overheat to 75, over voltage to 50 and dead to 25; any other code
		// stays 0. For example, a stored overheat code draws a 75% bar.
		switch(healthID)
		{
		case BatteryManager.BATTERY_HEALTH_GOOD: graphValue=100;break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT: graphValue=75;break;
		case BatteryManager.BATTERY_HEALTH_DEAD: graphValue=25;break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:	graphValue=50;break;
		default: break;
		}
		
		// With Y_VALS_ONLY the array index becomes x, giving points (0,0), (1,v), (2,0), (3,0);
		// the step formatter holds each y until the next x, so one block of height v spans x=1 to
		// x=2 with zero on either side.
		Number[] series1Numbers = {
									0, graphValue, 0,				
									0}; 
		
		XYSeries series1 = new SimpleXYSeries(
			    Arrays.asList(series1Numbers), // array of values from above
			    SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
			    "Series1");                 

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		Paint lineFill = new Paint();
		lineFill.setAlpha(255);
		// Gradient coordinates run from 0 to the screen height in pixels, with green at the top,
		// yellow at 40% and red at the bottom, so the colour at a bar's top edge moves toward red
		// as the value falls.
		Shader shader = new LinearGradient(0, 0, 0, displaymetrics.heightPixels, new int[]{Color.GREEN, Color.YELLOW, Color.RED}, new float[]{0, 0.4f,1}, Shader.TileMode.MIRROR);
		lineFill.setShader(shader);
		
		// Dark grey outline one pixel wide, no vertex dots, and the gradient paint as the area
		// fill.
		StepFormatter series1Format=new StepFormatter(Color.DKGRAY, null);
		series1Format.getLinePaint().setStrokeWidth(1);
		series1Format.setFillPaint(lineFill);
		series1Format.setVertexPaint(null);
		
		mySimpleXYPlot.getGraphWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.RELATIVE_TO_CENTER, AnchorPosition.LEFT_MIDDLE);

		// add a new series' to the xyplot:
		mySimpleXYPlot.addSeries(series1, series1Format);
		// A fixed range of 0 to 100 with a tick every 25 gives labels 0%, 25%, 50%, 75% and 100%
		// whatever the value, so a 0 reading still shows the full scale.
		mySimpleXYPlot.setRangeBoundaries(0, 100, BoundaryMode.FIXED);
		mySimpleXYPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 25);
		

		mySimpleXYPlot.setBackgroundColor(Color.WHITE);
		mySimpleXYPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
		mySimpleXYPlot.getGraphWidget().getBackgroundPaint().setColor(Color.WHITE);
		mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.DKGRAY);
		
		
		mySimpleXYPlot.getGraphWidget().setRangeValueFormat(new GraphYLabelFormat());
		mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setTextSize(getResources().getDimension(R.dimen.plotLabelSize));
		// Moves each range label by minus half its text size, relative to its grid line.
		mySimpleXYPlot.getGraphWidget().setRangeLabelVerticalOffset(-getResources().getDimension(R.dimen.plotLabelSize)/2);
		mySimpleXYPlot.getGraphWidget().setRangeLabelWidth(getResources().getDimension(R.dimen.plotYLabelContainerWidth));
		mySimpleXYPlot.setTicksPerRangeLabel(1);
		
        mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.DKGRAY);
        
        mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setTextSize(getResources().getDimension(R.dimen.plotLabelSize));
        mySimpleXYPlot.getGraphWidget().setDomainLabelWidth(getResources().getDimension(R.dimen.plotXLabelContainerHeight));
      
      
		
        // Removing the legend, both axis title widgets and the plot title leaves only the graph
        // widget, which the SizeMetrics below then stretches.
        mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getLegendWidget());
		mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getDomainLabelWidget());
		mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getRangeLabelWidget());
		mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getTitleWidget());
		
		// FILL with 0 on both axes makes the graph widget cover the whole plot area with no inset.
		SizeMetrics sm=new SizeMetrics(0,SizeLayoutType.FILL,0,SizeLayoutType.FILL);
		mySimpleXYPlot.getGraphWidget().setSize(sm);
		 
        mySimpleXYPlot.getGraphWidget().setDomainValueFormat(new GraphXLabelFormat());
		
	}
	
	public void onResume()
	{
		super.onResume();
		
		// Runs on each return to the foreground and relies on onCreate having already looked these
		// buttons up.
		this.btnHelp.setVisibility(View.GONE);
		this.btnConfigure.setVisibility(View.GONE);
		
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
	 * Opens the profiles main screen when the "profiles" item is recorded as bought. Otherwise it
	 * opens MainActivty, passing the id of the first alarm in list order as ALARM_ID, or 1 when
	 * the list is null or empty. For example, alarms with ids 4 and 7 give 4.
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
		// Both data sources share this one helper, so it is closed only after both reads are done
		// and before the next screen starts.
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
