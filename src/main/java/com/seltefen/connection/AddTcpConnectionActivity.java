/*
 * Form for creating or editing a TCP or UDP network connection and watching its raw NMEA output.
 * onCreate fills the fields from defaults, or in edit mode from intent extras, and then binds
 * StService straight away. The connect button runs saveFormInput, which writes the connection
 * through ConnectionManager according to its type. It then either binds or re-registers the
 * connection with the service it already holds. On binding, TcpServiceConnection looks the
 * connection up by name, registers it and starts a TcpLogTask whose listener shows only that
 * connection's sentences.
 */
package com.seltefen.connection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.seltefen.services.StService;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;

public class AddTcpConnectionActivity extends Activity {

	private StService service;
	private StService.NmeaListener serviceListener;
	private ConnectionManager connectionManager;
	private EditText ipInput;
	private EditText portInput;
	private TextView rawOutput;
	private int port;
	private String ipAddress;
	/**
	 * Type codes used here: 2 for TCP, 4 for UDP and 5 for the full connection; the settings
	 * screen passes the same codes as ConnectionEditType.
	 */
	private int connectionType;
	private String connectionName;
	private EditText nameInput;
	private RadioGroup typeGroup;
	private TcpServiceConnection serviceConnection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_tcp_settings);
		serviceConnection = new TcpServiceConnection();
		
		connectionManager = ConnectionManager.create(this);
		nameInput = (EditText) findViewById(Ids.etTCPSettingsName);
		ipInput  = (EditText) findViewById(Ids.etSettingsIP);
		portInput = (EditText) findViewById(Ids.etSettingsPort);
		rawOutput = (TextView) findViewById(Ids.textViewRaw);


		typeGroup = (RadioGroup) findViewById(Ids.radioGroupTCPUDP);

		// Defaults for a new connection; edit mode overwrites them below.
		connectionName = "TCP Connection";
		ipAddress = "192.168.10.1";
		port = 5101;
		connectionType = 2;
		
		Intent intent = getIntent();
		boolean editMode = intent.getBooleanExtra("ConnectionEditMode", false);
		
		if (editMode){
			connectionName = intent.getStringExtra("ConnectionEditName");	
			ipAddress = intent.getStringExtra("ConnectionEditIp");
			// A missing port extra gives 0, and a port of 0 keeps saveFormInput from writing any
			// TCP or UDP connection until a positive port is typed.
			port = intent.getIntExtra("ConnectionEditPort", 0);
			connectionType = intent.getIntExtra("ConnectionEditType", 2);
		}
		// Any type other than 2 checks the UDP button.
		if (connectionType == 2){
			typeGroup.check(Ids.radio_TCP);
		} else {
			typeGroup.check(Ids.radio_UDP);
		}
		
		typeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The name field is swapped only while the stored connectionName is still the
				// other default. connectionName itself is reread from the field in saveFormInput.
				if (checkedId == Ids.radio_TCP) {
					connectionType = 2;
					ipInput.setFocusable(true);
					ipInput.setFocusableInTouchMode(true);
					ipInput.setClickable(true);
					ipInput.setTextColor(Color.WHITE);
					if(connectionName.equals("UDP Connection")) nameInput.setText("TCP Connection");
				} else if (checkedId == Ids.radio_UDP) {
					connectionType = 4;
					if(connectionName.equals("TCP Connection")) nameInput.setText("UDP Connection");
					// UDP takes no host, so the IP field is made inert and greyed out.
					ipInput.setFocusable(false);
					ipInput.setFocusableInTouchMode(false);
					ipInput.setClickable(false);
					ipInput.setTextColor(0x66666666);
				}
			}
		});

		nameInput.setText(connectionName);
		ipInput.setText(ipAddress);
		portInput.setText(Integer.toString(port));
		
		nameInput.requestFocus();
		
		// In edit mode the existing connection is registered and its log starts without pressing
		// connect.
		if(editMode) bindToService();

	}
	
	public void onButtonConnectClick(View view){
		saveFormInput();
		// bound is set when bindService is called, so while the binder is pending, service is
		// still null and another press does nothing.
		if(!bound){
			bindToService();
		} else if (service != null) {
			//reconnect
			Log.d("TCP", "Connecting again..");
			// The lookup uses the name that saveFormInput just stored; the cast requires a network
			// connection under that name.
			NetworkConnection connection = (NetworkConnection) connectionManager.findConnection(connectionName);  
			service.registerTcpConnection(connection);
		}
	}
	
    private void createFullConnection(){
    	// Only the host is checked here; unlike createTcpConnection, the port may be zero.
    	if(ipAddress != null){
    		connectionManager = ConnectionManager.create(this);
    		connectionManager.addConnectionOfType(connectionName, ipAddress, "", port, "", 5);
    	}
    }
    private void createTcpConnection(){
    	
    	if(ipAddress != null && port > 0){
    		connectionManager = ConnectionManager.create(this);
    		connectionManager.addTcpConnection(connectionName, ipAddress,	port);
    	}
    }
    private void createUdpConnection(){
    	// UDP needs only a positive port; no host is stored.
    	if(port > 0){
    		connectionManager = ConnectionManager.create(this);
    		connectionManager.addUdpConnection(connectionName, port);
    	}
    }
    private void saveFormInput(){
    	rawOutput.setText("");
		connectionName = nameInput.getText().toString();
		// Only TCP and full connections keep the typed host; UDP stores an empty one.
		if(connectionType == 2 || connectionType == 5){
			ipAddress = ipInput.getText().toString();
		} else {
			ipAddress = "";
		}
		try {
			// Non-numeric input falls back to 5101 and the field is corrected. A numeric 0 or
			// negative value passes through, and then no connection is written.
			port = Integer.parseInt(portInput.getText().toString());
		} catch (NumberFormatException ex) {
			port = 5101;
			portInput.setText(String.valueOf(port));
		}

		// An empty name writes nothing.
		if (connectionType == 2 && !connectionName.equals("")) {
			createTcpConnection();
		} else if(connectionType == 4 && !connectionName.equals("")) {
			createUdpConnection();
		} else if(connectionType == 5 && !connectionName.equals("")){
			createFullConnection();
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(ipInput.getWindowToken(),0);
    }

    /**
     * True from the moment bindService is called, not when the service connects.
     */
    private Boolean bound = false;

	private void bindToService() {
		Intent intent = new Intent(this, StService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		bound = true;
	}
	/**
	 * Synchronized like the check-and-add in TcpLogTask, so adding the listener and this removal
	 * cannot interleave.
	 */
	private synchronized void unbindFromService() {
        if (bound) {
        	if (service != null) service.removeNmeaListener(serviceListener);
            unbindService(serviceConnection);
            bound = false;
        }
    }
	@Override
	public void onStop(){
		// Unbinding here also ends the log. On return nothing rebinds until connect is pressed,
		// because onCreate only binds in edit mode.
		try{
			unbindFromService();
		} catch (Exception e){
			
		}
	    super.onStop();
	}
	@Override
	public void onBackPressed() {
	    try{
	    	unbindFromService();
	    } catch (Exception ex){
	    	
	    }
	    super.onBackPressed();
	}
	
	public class TcpLogTask extends AsyncTask<String, String, StService> {

		
		@Override
		protected StService doInBackground(String... args) {
			StService s = startListening(args);
			
			return s;
		}
		
		@Override
		protected void onProgressUpdate(String... args){
			appendLog(args);
		}
		protected StService startListening(String... args) {
			serviceListener = new StService.NmeaListener() {
				
				@Override
				public void onNmeaReceived2(String s, Connection connection) {
					// Sentences from connections with a different name are dropped, so only the
					// connection in this form is shown.
					if (connection.getName().equals(connectionName)){
						publishProgress(s);
					}
				}
			};
			synchronized (AddTcpConnectionActivity.this) {
				if (bound) service.addNmeaListener(serviceListener);
			}
		
			return null;
		}
		protected void appendLog(String... args){
			super.onProgressUpdate(args);
			String s = args[0];
			if(!s.equals("")){
				// A sentence of exactly /clear empties the view instead of being shown.
				if(s.equals("/clear")){
					rawOutput.setText("");
				} else {
					String log = rawOutput.getText().toString();
					log = s + "\n" + log;
					// Same cap as the Bluetooth log: newest line first, and only the first 1000
					// characters are kept.
					if(log.length() > 1000) log = log.substring(0, 1000);
					rawOutput.setText(log);
				}
			}
		}
			
		
	}	
	/**
	 * Each bind registers the named connection with the service and starts a new log task.
	 */
	private class TcpServiceConnection implements ServiceConnection{


		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			service = ((StService.LocalBinder) iBinder).getService();
			NetworkConnection connection = (NetworkConnection) connectionManager.findConnection(connectionName);  
			service.registerTcpConnection(connection);
			
			TcpLogTask tcpLogTask = new TcpLogTask();
			tcpLogTask.execute("");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the reference is cleared; bound stays true, so unbindFromService still calls
			// unbindService.
			service = null;
		
	}
	
	}

}
