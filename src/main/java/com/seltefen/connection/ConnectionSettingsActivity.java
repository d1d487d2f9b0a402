/*
 * Lists the saved connections and lets the user add, edit or remove them. The list is rebuilt in
 * onResume, so changes made in the add or edit screens show on return. Tapping or long-pressing a
 * row opens the same dialog. Its edit button opens the Bluetooth or network screen with the
 * connection's values as extras, and its remove button deletes the connection through
 * ConnectionManager and the adapter. Access to the TCP screen and whether TCP rows are shown both
 * depend on a stored activation value.
 */
package com.seltefen.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.IntegerResources;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.StringIds;

import java.util.ArrayList;

public class ConnectionSettingsActivity extends Activity {

	private ListView connectionList;
	private ConnectionListAdapter adapter;
	private ConnectionManager connectionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_connection_settings);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Manager and adapter are recreated on each resume from the stored connections.
		connectionManager = ConnectionManager.create(this);
		adapter = new ConnectionListAdapter(this, LayoutResources.connection_list_row, loadConnections());
		connectionList = (ListView) findViewById(Ids.connectionList);
		connectionList.setAdapter(adapter);
		connectionList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showConnectionMenu((Connection) adapter.getItem(position));
			}
			
		});
		connectionList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long press leads to the same menu as a tap; returning true consumes the press,
				// so no tap follows.
				showConnectionMenu((Connection) adapter.getItem(position));
				return true;
			}
		});
	}

	public void onAddBtConnectionButtonClick(View v){
		Intent i = new Intent(this, AddBtConnectionActivity2.class);
		startActivity(i);
	}
	public void onAddTcpConnectionButtonClick(View v){
		//PURCHASE LOGIC
		ActivationManager am = ActivationManager.getInstance();
		// The stored value is looked up by package name, device id and app id; only the four
		// values below open the TCP screen.
		int activation = am.getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(IntegerResources.appid));
		
		if(activation == 69632 || 
			activation == 102402 || 
			activation == 69633 ||
			activation == 102403){
			
			Intent i = new Intent(this, AddTcpConnectionActivity.class);
			startActivity(i);
			
		} else {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(StringIds.action_marineonly_msg)).setTitle(getResources().getString(StringIds.action_marineonly_title));
			builder.setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//DO NOTHING
				}
			});
			
			// Skipped while the activity is finishing, when a dialog can no longer be attached to
			// it.
			if (!this.isFinishing()){
				builder.show();
			}
			
		}	
	}
	protected void showConnectionMenu(final Connection connection){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(getResources().getString(StringIds.settings_connection) + ": " + connection.getName()).setTitle(getResources().getString(StringIds.settings_connection_change));
		
		builder.setInverseBackgroundForced(false);
		
		// if bluetooth, tcp or udp connection, an edit button is added to the alertbox.
		if(connection.getType() == 1 || connection.getType() == 2 || connection.getType() == 4){
			builder.setNegativeButton(StringIds.tv_edit, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openConnectionEditor(connection);
				}
			});
		}
		
		builder.setPositiveButton(StringIds.tv_cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Remove sits on the neutral button and deletes at once, with no further confirmation.
		builder.setNeutralButton(StringIds.tv_remove, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeConnection(connection);
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void openConnectionEditor(Connection connection) {
		// Type 1 opens the Bluetooth screen. Types 2 and 4 open the network form with host, port
		// and type, so it starts filled in with the TCP or UDP button set.
		if(connection.getType() == 1){
			BluetoothConnection c = (BluetoothConnection) connection;
			Intent i = new Intent(this, AddBtConnectionActivity2.class);
			i.putExtra("ConnectionEditMode", true);
			i.putExtra("ConnectionEditName", c.getName());
			i.putExtra("ConnectionEditEnabled", c.getEnabled());
			startActivity(i);
		} else if (connection.getType() == 2 || connection.getType() == 4){
			NetworkConnection c = (NetworkConnection) connection;
			Intent i = new Intent(this, AddTcpConnectionActivity.class);
			i.putExtra("ConnectionEditMode", true);
			i.putExtra("ConnectionEditName", c.getName());
			i.putExtra("ConnectionEditIp", c.getHost());
			i.putExtra("ConnectionEditPort", c.getPort());
			i.putExtra("ConnectionEditEnabled", c.getEnabled());
			i.putExtra("ConnectionEditType", c.getType());
			startActivity(i);
		}
	}

 	private ArrayList<Connection> loadConnections(){
 		// Copied into a new ArrayList, so removing rows below leaves the manager's own list
 		// unchanged.
 		ArrayList<Connection> list = new ArrayList<Connection>(connectionManager.getConnections());
 		// The first two stored connections are always left out of the list; there must be at least
 		// two, or subList throws.
 		list.subList(0, 2).clear();
  		// CHECK IF THE APP IS ACTIVATED
	
	 	ActivationManager am = ActivationManager.getInstance();
		int activation = am.getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(IntegerResources.appid));
 		
		
 		// Unless one of the four activation values is stored, TCP rows (type 2) are removed; UDP
 		// rows stay.
 		if(activation != 69632 && 
 			activation != 102402 && 
 			activation != 69633 &&
 			activation != 102403){
 			
 			//REMOVE TCP CONNECTIONS
 			
 			for(int i=0;i<list.size();){
 				Connection c = list.get(i);
 				if(c.getType() == 2){
 					list.remove(i);
 				} else {
 					// The index only advances when nothing was removed, because a removal shifts
 					// the next row into slot i. For example, with types [2, 2, 4], i stays 0 for
 					// two removals and then the 4 is kept.
 					i++;
 				}
 			}
 			
 		}
		return list;
	}
 	
 	private void removeConnection(Connection connection){
 		// Deleted from storage first, then from the adapter, which also updates the list it was
 		// built on, so the row disappears without a reload.
 		connectionManager.removeConnection(connection);
 		adapter.remove(connection);
 		adapter.notifyDataSetChanged();
 		Toast.makeText(getApplicationContext(), getResources().getString(StringIds.settings_connection_removed) + ": " + connection.getName(), Toast.LENGTH_LONG).show();
 	}
 	
}
