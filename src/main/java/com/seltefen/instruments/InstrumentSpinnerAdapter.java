/*
 * Supplies connections to the connection spinner and draws each dropdown row with the connection's
 * icon and name.
 */
package com.seltefen.instruments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltefen.connection.Connection;
import com.seltefen.stwingpsmarinelibrary.R;

import java.util.ArrayList;

/**
 * Only the dropdown rows are customised; the closed spinner uses ArrayAdapter's default view,
 * built from the layout id passed in, which shows the item's toString.
 */
public class InstrumentSpinnerAdapter extends ArrayAdapter<Connection>{
    private Activity activity;
    ArrayList<Connection> connections;

    public InstrumentSpinnerAdapter(Activity context, int textViewResourceId, ArrayList<Connection> connections) {
        super(context, textViewResourceId, connections);
        this.activity = context;
        // This is the same list object the superclass holds, so the positions used here match the
        // ones the spinner reports.
        this.connections = connections;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // The row is inflated against the parent but not attached to it, as AdapterView
            // requires; recycled rows skip this step.
            convertView = activity.getLayoutInflater().inflate(R.layout.connections_spinner_row, parent, false);
        }

        Connection c = connections.get(position);

        ImageView profileImage = (ImageView) convertView.findViewById(R.id.profile);
        profileImage.setImageResource(c.getIcon());

        TextView spinnerText = (TextView) convertView.findViewById(R.id.spinnerText);
        spinnerText.setText(c.getName());
        return convertView;
    }
}
