/*
 * Shows paired and newly discovered Bluetooth devices in a single-choice list and stores the one
 * the user picks as the GPS connection. onCreate builds the list and calls initBluetooth. That
 * either asks the system to enable Bluetooth, with the answer arriving in onActivityResult, or
 * goes straight to onBluetoothReady, which binds StService, lists bonded devices, registers the
 * receiver and starts discovery. Once the service is bound it restarts its connections and the
 * device it already uses is checked. A BtLogTask then attaches an NMEA listener whose sentences
 * are prepended to the info label. Picking a row runs connectToDevice, which saves the choice
 * through ConnectionManager and InstrumentStore before restarting the service's connections.
 */
package com.seltefen.connection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltefen.bluetooth.DeviceListAdapter;
import com.seltefen.instruments.InstrumentStore;
import com.seltefen.services.StService;
import com.seltefen.stnmea.sources.Type1Source;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;

import java.util.ArrayList;
import java.util.Set;

/**
 * Connection settings activity.
 * Lets the user select 1 bluetooth device to connect to
 *
 */

public class AddBtConnectionActivity2 extends Activity {

		/**
		 * Default adapter, set in initBluetooth; it stays null on hardware without Bluetooth, and
		 * then onBluetoothReady is never reached.
		 */
		private BluetoothAdapter bluetoothAdapter;
	
	// Create a BroadcastReceiver for being notified of discovered devices
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // One receiver handles all three registered actions, and each branch uses the device
        // extra. On connect the adapter marks that device's address. Any disconnect clears the
        // marker to an empty address, whichever device dropped.
        public void onReceive(Context context, Intent intent) {
        	Log.d("BT", "Received bt message");
            String action = intent.getAction();

            // When discovery finds a device
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            	Log.d("BT", "BT Device found: " + device.getName());
            	// A device reported again and again during discovery keeps a single row, because
            	// addDevice matches on address.
            	addDevice(device);
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
            	deviceAdapter.setConnectedAddress(device.getAddress());
            	deviceAdapter.notifyDataSetChanged();
            	Log.d("BTCONN", "Connected to: " + device.getAddress());
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
            	deviceAdapter.setConnectedAddress("");
            	deviceAdapter.notifyDataSetChanged();
            	Log.d("BTCONN", device.getAddress() + " got Disconnected.");
            }
            
        }
    };
    
    /**
     * Backing list handed to deviceAdapter in onCreate; rows are added to this same object and the
     * adapter is told to refresh.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	protected StService service;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder can be cast to LocalBinder because the service is bound in-process by
			// bindToService.
			AddBtConnectionActivity2.this.service = ((StService.LocalBinder) service).getService();
			serviceBound = true;
			
			// Makes the service reopen its connections using whatever device was last saved.
			AddBtConnectionActivity2.this.service.restartConnections();
			//if connected, show that in the list
			if(AddBtConnectionActivity2.this.service.getBluetoothDevice() != null){
				selectedDevice = AddBtConnectionActivity2.this.service.getBluetoothDevice();
				deviceAdapter.setConnectedAddress(selectedDevice.getAddress());
				// getConnectedPosition turns the saved address into a row index, so the
				// single-choice list shows the current device checked.
				deviceListView.setItemChecked(deviceAdapter.getConnectedPosition(), true);
			}
			
			// The listener is attached from a background task that checks serviceBound under the
			// activity lock, the same lock unbindFromService holds.
			BtLogTask btLogListener = new BtLogTask();
			btLogListener.execute();
			
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so that later calls guarded by serviceBound do not reach a stale service.
			service = null;
			serviceBound = false;
		}  
	};
	public StService.NmeaListener serviceListener;
	private ListView deviceListView;
	private DeviceListAdapter deviceAdapter;
	private boolean discoveryStarted = false; 
	private BluetoothDevice selectedDevice = null;
	private String selectedAddress = "";
	private TextView infoLabel;
	/**
	 * Becomes true only when the binder arrives, not when bindService is called, so guarded calls
	 * made in between skip the service.
	 */
	private boolean serviceBound = false;
     
        
	/**
	 * Linear scan by address; a bonded device that discovery also reports keeps one row. The
	 * adapter is notified even when nothing was added.
	 */
	protected void addDevice(BluetoothDevice device){
    	boolean contains = false;
		for(BluetoothDevice d : devices){
			if(d.getAddress().equals(device.getAddress())) contains = true;
		}
		if(!contains){
			devices.add(device);
		}
		deviceAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_gpssettings);
        deviceListView = (ListView) findViewById(Ids.btList);
        deviceAdapter = new DeviceListAdapter(this, devices);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setClickable(true);
        deviceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        deviceListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// connectToDevice() sets selectedDevice and saves it before it restarts the
				// connections.
				connectToDevice(position);
				deviceListView.setItemChecked(position, true);
				Log.d("BTCONN", "Selected: " + view.isSelected());
			}
		});
        
        infoLabel = (TextView) findViewById(Ids.InfoLabel51);
        initBluetooth();	
        
    }
    /**
     * Check if there is a bluetooth adapter and make it discovering
     */
	private void initBluetooth() {
		// The flag makes any second call a no-op, even when the first call returned early for lack
		// of an adapter.
		if(!discoveryStarted){
			discoveryStarted = true;
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
			    //TODO: Tell the user!
				Log.d("BT", "Device does not support Bluetooth");
				return;
			}
			if (!bluetoothAdapter.isEnabled()) {
				//ASK THE USER TO ENABLE BLUETOOTH
			    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    
			    // onActivityResult matches request code 1 to go on with setup or to close the
			    // screen.
			    startActivityForResult(enableBtIntent, 1);
			    
			    
			} else {
				onBluetoothReady();
			}
		}
	}

	private void onBluetoothReady() {
		 //bind to the service
        bindToService();
        
		Log.d("BT", "Bluetooth ENABLED");
	    
	    // Bonded devices are listed before discovery starts, so known devices appear at once.
	    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
	    // If there are paired devices
	    if (pairedDevices.size() > 0) {
	        // Loop through paired devices
	        for (BluetoothDevice device : pairedDevices) {
	            addDevice(device);
	        }
	    }
	    
	    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	    IntentFilter btConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
	    IntentFilter btDisconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	    // Register the BroadcastReceiver
	  
	    registerReceiver(receiver, filter); // Don't forget to unregister during onDestroy
	    // The same receiver is registered under three filters; a single unregisterReceiver call
	    // removes all of them.
	    registerReceiver(receiver, btConnectedFilter);
	    registerReceiver(receiver, btDisconnectedFilter);
	    bluetoothAdapter.startDiscovery();
	}
	
	 
	public void connectToDevice(int i){
		// Discovery is cancelled first because an ongoing scan slows Bluetooth connections.
		bluetoothAdapter.cancelDiscovery();
		// The position indexes the same list the adapter shows.
		selectedDevice =  devices.get(i);
        selectedAddress = selectedDevice.getAddress();
        // Saved first, so that the restart below opens the newly selected device.
        saveSelectedDevice();
        Toast.makeText(this, "Connecting to: " + selectedAddress, Toast.LENGTH_LONG).show();	
        // If the binder has not arrived yet, onServiceConnected performs the restart itself and
        // picks up the device saved above.
        if(serviceBound){
			service.restartConnections();
		} 	
	}

    private void bindToService() {
		Intent intent = new Intent(this, StService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Synchronized on the activity, like the block in BtLogTask, so the listener's check-and-add
	 * and this removal do not interleave.
	 */
	private synchronized void unbindFromService() {
		if (serviceBound) {
			service.removeNmeaListener(serviceListener);
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}
    
    /**
     * Does nothing until a device has been picked or reported by the service. Otherwise it
     * registers the Bluetooth GPS connection with that address, fetches it back, stores it again
     * after adding the capability, and points the GPS instrument at it so both stores agree.
     */
    private void saveSelectedDevice() {
    	if(selectedDevice != null){
    		ConnectionManager cnmngr = ConnectionManager.create(this);
    		cnmngr.addBluetoothConnection("Bluetooth GPS", selectedDevice.getAddress());
    		InstrumentStore inmngr = InstrumentStore.open(this);
    		// The cast requires the instrument named GPS to be a Type1Source.
    		Type1Source gps = (Type1Source) inmngr.findByName("GPS");
    		// The connection carries the GPS device bit, without which StService ignores its RMC.
    		Connection btConnection = cnmngr.findConnection("Bluetooth GPS");
    		btConnection.addDevice(gps.getCapability());
    		cnmngr.addConnection(btConnection);
    		gps.setConnection(btConnection);
    		inmngr.save(gps);
    	}
		
	}
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to 
    	
		if (requestCode == 1) {

			// On success the setup runs as if Bluetooth had been on already. The extra restart
			// only happens if the binder is already connected; otherwise onServiceConnected does
			// it.
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "Bluetooth enabled", Toast.LENGTH_LONG).show();
				onBluetoothReady();
				if(serviceBound){
					service.restartConnections();
				}
			}
			else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Bluetooth not enabled", Toast.LENGTH_LONG).show();
				// Without Bluetooth there is nothing to list, so the screen closes.
				finish();
			}
		}
    }
    
    @Override
    public void onBackPressed() {
    	// unregisterReceiver throws if the receiver was never registered, for example when
    	// Bluetooth never became ready. The catch lets the save below still run.
    	try{
    		unregisterReceiver(receiver);
    		unbindFromService();
    	} catch (Exception ex){
    		ex.printStackTrace();
    	}
    	// Saves again on leaving, so a device that was taken from the service on connect is
    	// persisted too.
    	saveSelectedDevice();
    	super.onBackPressed();
    }
    
    @Override
    public void onDestroy(){
    	// Cleanup is repeated here because the activity can end without Back. After onBackPressed
    	// the second unregister throws and is ignored.
    	try{
    		unregisterReceiver(receiver);
    	} catch(Exception e){
    		
    	}
    	try{
    		unbindFromService();
    	}catch (Exception ex){
    		ex.printStackTrace();
    	}
    	super.onDestroy();
    }
    /**
     * doInBackground only installs the listener and returns null. The listener's publishProgress
     * calls run appendLog on the UI thread.
     */
    public class BtLogTask extends AsyncTask<String, String, StService> {

		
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
					// Sentences from every connection are forwarded, not only from the Bluetooth
					// one.
					publishProgress(s);
				}
			};
			synchronized (AddBtConnectionActivity2.this) {
				if (serviceBound) service.addNmeaListener(serviceListener);
			}
		
			return null;
		}
		protected void appendLog(String... args){
			super.onProgressUpdate(args);
			String s = args[0];
			if(s.length() > 0){
				String log = infoLabel.getText().toString();
				log = s + "\n" + log;
				// Newest line on top, then the text is cut to its first 1000 characters. For
				// example, a 40-character sentence added to a 990-character log gives 1031
				// characters, trimmed to 1000, which drops the oldest text.
				if(log.length() > 1000) log = log.substring(0, 1000);
				infoLabel.setText(log);
			}
		}
			
		
	}	

}
