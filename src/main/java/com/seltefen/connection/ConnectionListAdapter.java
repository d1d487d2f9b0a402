/*
 * Fills each list row for a Connection with its name, details, status text, icon and an enabled or
 * disabled label in green or red.
 */
package com.seltefen.connection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltefen.util.Resources2.Colors;
import com.seltefen.util.Resources2.Ids;
import com.seltefen.util.Resources2.Layouts;
import com.seltefen.util.Resources2.Strings;

import java.util.ArrayList;

public class ConnectionListAdapter extends ArrayAdapter<Connection>{

	/**
	 * Static, so every instance uses the inflater from the most recently constructed adapter.
	 */
	private static LayoutInflater inflater = null;
	
	public ConnectionListAdapter(Context context, int textViewResourceId,
			ArrayList<Connection> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		
		// Recycled rows are reused as they are; every field is overwritten below, so no values
		// from an earlier item remain.
		if (view == null) view = inflater.inflate(Layouts.connection_list_row, null);
		
 		Connection connection = getItem(position);
 		
 		TextView name = (TextView) view.findViewById(Ids.connection_name);
 		TextView address = (TextView) view.findViewById(Ids.connection_address);
 		TextView status = (TextView) view.findViewById(Ids.connection_status);
 		TextView enabled = (TextView) view.findViewById(Ids.connection_enabled);
 		ImageView imageView = (ImageView) view.findViewById(Ids.connection_list_image);
 		
 		
 		name.setText(connection.getName());
 		address.setText(connection.getDetails());
 		status.setText(connection.getStatusText());
 		// Colour and text both come from resources on each call, chosen only by getEnabled.
 		if(connection.getEnabled()){
 			enabled.setTextColor(getContext().getResources().getColor(Colors.green));
 			enabled.setText(getContext().getResources().getString(Strings.tv_enabled));
 			
 		} else {
 			enabled.setTextColor(getContext().getResources().getColor(Colors.red));
 			enabled.setText(getContext().getResources().getString(Strings.tv_disabled));
 		}
 		imageView.setImageResource(connection.getIcon());
 		
		
		return view;
		
	}

}
