/*
 * Lists the stored data sources and opens the detail editor for the one tapped. The list is
 * rebuilt from preferences in each onResume, so changes saved by the editor show on return, and
 * the click handler indexes the same list the adapter displays.
 */
package com.seltefen.instruments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltefen.stnmea.sources.DataSource;
import com.seltefen.stwingpsmarinelibrary.R;

import java.util.ArrayList;

public class InstrumentSettingsActivity extends Activity {
    private ArrayList<DataSource> instruments;
    private InstrumentListAdapter adapter;
    private ListView instrumentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instrument_settings);

        instrumentList = (ListView)findViewById(R.id.instrumentList);
        instruments = new ArrayList<DataSource>();
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_connection_empty);

    }

    @Override
    public void onResume() {
        super.onResume();
        // loadInstruments clears and refills the same list object before a new adapter wraps it.
        loadInstruments();
        adapter = new InstrumentListAdapter(this, instruments);
        instrumentList.setAdapter(adapter);
        instrumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openInstrument(instruments.get(position));
            }
        });
    }

    private void loadInstruments() {
        // A new store reads the preferences afresh each time this runs.
        InstrumentStore store = new InstrumentStore(this);
        instruments.clear();
        // Only instruments of type 0 are NMEA data sources
        for (Instrument i : store.getInstruments()) {
            if (i.getType() == 0) {
                // The cast holds because the store builds only DataSource objects for type 0
                // entries.
                instruments.add((DataSource) i);
            }
        }
    }

    public void openInstrument(DataSource instr) {
        Intent intent = new Intent(this, FullInstrumentActivity.class);
        intent.putExtra("NAME", instr.getName());
        intent.putExtra("DESCRIPTION", instr.getStatus());
        // An empty name stands for no connection, and the editor saves nothing on back while its
        // connection name stays empty.
        intent.putExtra("CONNECTION_NAME", instr.getConnection() != null ? instr.getConnection().getName() : "");
        intent.putExtra("ENABLED", instr.isEnabled());



        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            data.getStringExtra("NAME");
            data.getStringExtra("CONNECTION_NAME");
        }
    }
}
