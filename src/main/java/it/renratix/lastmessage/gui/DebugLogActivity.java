/*
 * Shows every stored debug log entry as plain text, one line each with time, level and message
 * separated by tabs, loaded once in onCreate. The delete button clears the stored logs and the
 * view; the copy button puts the displayed text on the clipboard.
 */
package it.renratix.lastmessage.gui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.renratix.lastmessage.R;
import it.renratix.lastmessage.datasource.DebugDataSource;
import it.renratix.lastmessage.model.Log;

import java.util.List;

public class DebugLogActivity extends Activity implements View.OnClickListener {
	
	Button btnDelete;
	Button btnCopy;
	TextView txtLog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_log);
		
		this.btnDelete=(Button) findViewById(R.id.btnDelete);
		this.btnDelete.setOnClickListener(this);
		
		this.btnCopy=(Button) findViewById(R.id.btnCopy);
		this.btnCopy.setOnClickListener(this);
		
		this.txtLog=(TextView) findViewById(R.id.txtLog);
		
		this.txtLog.setText(loadLogs());
	}

	public void onClick(View view){
		switch (view.getId()) {
		case R.id.btnDelete:
			DebugDataSource dds=new DebugDataSource(this);
			dds.deleteLogs();
			dds.getDbHelper().close();
			
			// Clears the view to match the emptied table instead of reloading it.
			txtLog.setText("");			
			break;
			
        case R.id.btnCopy:
		    // Uses the text-only clipboard API from android.text.
		    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		    clipboard.setText(txtLog.getText());
		        
		default:
			break;
		}
	}
	
	
	/**
	 * Concatenates entries in the order getAllLog returns them; an empty list yields an empty
	 * string.
	 */
	private String loadLogs(){
		String s="";
		DebugDataSource dds=new DebugDataSource(this);
		List<Log> logs=dds.getAllLog();
		dds.getDbHelper().close();
		
		for (Log l:logs){
			s=s+l.getTime()+"\t"+l.getLevel()+"\t"+l.getText()+"\n";
		}
		
		return s;
	}
	
}
