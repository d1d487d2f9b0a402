/*
 * Binds a list of data sources to rows that show the name, status text, connection name, a
 * coloured enabled or disabled label and the source's icon. The list is held by reference, and
 * recycled row views are refilled on every call, so the rows follow the list's current contents.
 */
package com.seltefen.instruments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltefen.stnmea.sources.DataSource;
import com.seltefen.stwingpsmarinelibrary.R;

import java.util.ArrayList;

public class InstrumentListAdapter extends BaseAdapter {

    /**
     * Static, so every adapter instance shares it and the most recent constructor call sets it.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<DataSource> instruments;
    private Activity activity;

    public InstrumentListAdapter(Activity activity, ArrayList<DataSource> instruments) {
        this.activity = activity;
        this.instruments = instruments;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
       return instruments.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, the same value as getItemId, rather than the data source.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        // A recycled row is reused as is, and only an empty slot inflates a new one; every field
        // below is overwritten either way.
        if(vi == null) {
            vi = inflater.inflate(R.layout.instrument_list_row, null);
        }
        TextView name = (TextView)vi.findViewById(R.id.instrument_name);
        TextView description = (TextView)vi.findViewById(R.id.instrument_description);
        TextView connectionAddress = (TextView)vi.findViewById(R.id.instrument_connection_address);
        TextView enabled = (TextView)vi.findViewById(R.id.instrument_enabled);
        ImageView icon = (ImageView)vi.findViewById(R.id.instrument_list_image);

        DataSource inst = instruments.get(i);

        name.setText(inst.getName());

        description.setText(inst.getStatus());

        connectionAddress.setText(inst.getConnectionName());

        // Enabled sources get green text with the enabled string, disabled ones red text with the
        // disabled string.
        if(inst.isEnabled()) {
            enabled.setTextColor(activity.getResources().getColor(R.color.green));
            enabled.setText(activity.getResources().getString(R.string.tv_enabled));
        } else {
            enabled.setTextColor(activity.getResources().getColor(R.color.red));
            enabled.setText(activity.getResources().getString(R.string.tv_disabled));
        }

        icon.setImageBitmap(inst.getIcon());
        return vi;
    }
}
