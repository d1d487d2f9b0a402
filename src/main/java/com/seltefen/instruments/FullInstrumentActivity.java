/*
 * Edits one data source's settings. It reads the source's name, description and connection name
 * from the launching intent, looks the source up in the instrument store, and fills a name label,
 * an enabled checkbox and a connection spinner. Extra controls appear only for capability 1 (the
 * GPS filter toggle), 4 (the magnetic declination toggle) and 32 (surface and keel sounder
 * offsets), and each of these writes straight to the shared settings file as it changes. The
 * connection choice and the enabled state are held in fields and saved only when back is pressed,
 * which moves the source's capability from its starting connection to the chosen one.
 */
package com.seltefen.instruments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltefen.connection.Connection;
import com.seltefen.connection.ConnectionManager;
import com.seltefen.stnmea.sources.DataSource;
import com.seltefen.stwingpsmarinelibrary.R;

import java.util.ArrayList;

public class FullInstrumentActivity extends Activity{
    private String instrumentName;
    private String description;
    private TextView descriptionView;
    private String connectionName;
    private boolean enabled;
    private TextView nameView;
    private ConnectionManager connectionManager;
    private InstrumentStore store;
    private InstrumentSpinnerAdapter connectionAdapter;
    private ArrayList<Connection> connections;
    /**
     * Set only when the incoming connection name matches a listed connection, and null otherwise;
     * it names the connection the capability is detached from on back-press.
     */
    private String initialConnectionName;
    private CheckBox enabledBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_instrument);

        Intent intent = getIntent();
        instrumentName = intent.getStringExtra("NAME");

        description = intent.getStringExtra("DESCRIPTION");

        connectionName = intent.getStringExtra("CONNECTION_NAME");

        enabled = intent.getBooleanExtra("ENABLED", true);

        store = InstrumentStore.open(this);
        // The stored enabled flag replaces the ENABLED extra read just above, so the checkbox
        // starts from the saved state; findByName returns null for a name the store does not hold.
        enabled = store.findByName(instrumentName).isEnabled();

        nameView = ((TextView) findViewById(R.id.tvInstrFullName));
        descriptionView = ((TextView) findViewById(R.id.tvInstrFullDescription));
        enabledBox = ((CheckBox) findViewById(R.id.cbInstrFullEnabled));

        nameView.setText(instrumentName);
        descriptionView.setText(description);
        enabledBox.setChecked(enabled);

        // Only the field changes here; nothing is written until onBackPressed.
        enabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                enabled = isChecked;
            }
        });

        // Opens a second, separate store just to read the capability, which decides both the
        // connections offered and the extra controls shown.
        int capability = ((DataSource)InstrumentStore.open(this).findByName(instrumentName)).getCapability();

        connectionManager = ConnectionManager.create(this);

        // Connections of type 0 are only offered to instruments with capability 1
        connections = new ArrayList<>();
        // The filtered list keeps the manager's order, and spinner positions index into this list,
        // not the manager's.
        for(Connection c: connectionManager.getConnections()) {
            if (c.getType() == 0) {
                if(capability == 1)
                    connections.add(c);
            } else
                connections.add(c);
        }

        final Spinner spinner = (Spinner)findViewById(R.id.connections_spinner);
        connectionAdapter = new InstrumentSpinnerAdapter(this, R.layout.spinner_item, connections);

        spinner.setAdapter(connectionAdapter);

        // The loop does not stop at a match, so with duplicate names the last matching entry ends
        // up selected.
        for(int i=0; i<connections.size(); i++) {
            if(connections.get(i).getName().equals(connectionName)) {
                initialConnectionName = connectionName;
                spinner.setSelection(i);
            }
        }



        // Registered after the initial setSelection; each selection copies the chosen name into
        // connectionName and re-applies the current enabled value to the checkbox.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the filtered list that was handed to the adapter.
                connectionName = connections.get(position).getName();
                enabledBox.setChecked(enabled);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only capability 32 shows the sounder offset heading and rows.
        setSounderOffsetsVisible(capability == 32);

        if(capability == 1) {
            CheckBox cbGPSFilter = (CheckBox)findViewById(R.id.cbInstrFullGPSFilter);
            cbGPSFilter.setVisibility(View.VISIBLE);
            // Mode 0 is Context.MODE_PRIVATE.
            final SharedPreferences prefs = getSharedPreferences("Seltefen.DKW1800.Settings", 0);
            cbGPSFilter.setChecked(prefs.getBoolean("gpsFilter", false));

            cbGPSFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // commit writes synchronously on each toggle, so the choice is kept even if
                    // the screen closes without the back-press save.
                    prefs.edit().putBoolean("gpsFilter", isChecked).commit();
                }
            });

        } else
            findViewById(R.id.cbInstrFullGPSFilter).setVisibility(View.GONE);

        if(capability == 4) {
            CheckBox cbMagneticDeclination = (CheckBox)findViewById(R.id.cbInstrFullApplyMagneticDeclination);
            findViewById(R.id.viewInstrFullApplyMagneticDeclination).setVisibility(View.VISIBLE);
            final SharedPreferences prefs = getSharedPreferences("Seltefen.DKW1800.Settings", 0);
            // When no value is stored, declination is applied by default, whereas the GPS filter
            // defaults to off.
            cbMagneticDeclination.setChecked(prefs.getBoolean("COMPASS_APPLY_DECLINATION", true));

            cbMagneticDeclination.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    prefs.edit().putBoolean("COMPASS_APPLY_DECLINATION", isChecked).commit();
                }
            });

        } else
            findViewById(R.id.viewInstrFullApplyMagneticDeclination).setVisibility(View.GONE);

        if(capability == 32) {

            final SharedPreferences prefs = getSharedPreferences("Seltefen.DKW1800.Settings", 0);

            EditText etSounderOffsetSurface = (EditText)findViewById(R.id.editTextSounderOffsetSurface);
            // Shows the stored offset, or 0.0 when none is stored, as String.valueOf formats a
            // float.
            etSounderOffsetSurface.setText(String.valueOf(prefs.getFloat("SOUNDER_OFFSET_SURFACE", 0)));
            etSounderOffsetSurface.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Partial input such as an empty field or a lone "-" fails to parse and is
                    // ignored, so the last parsable value stays stored; typing "1.5" saves 1.0
                    // after "1", 1.0 again after "1.", then 1.5.
                    try {
                        float f = Float.parseFloat(s.toString());
                        prefs.edit().putFloat("SOUNDER_OFFSET_SURFACE", f).commit();
                    } catch(Exception e) { }
                }
            });

            EditText etSounderOffsetKeel = (EditText)findViewById(R.id.editTextSounderOffsetKeel);
            etSounderOffsetKeel.setText(String.valueOf(prefs.getFloat("SOUNDER_OFFSET_KEEL", 0)));
            etSounderOffsetKeel.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same rule as the surface offset: only text that parses as a float is saved,
                    // under its own key.
                    try {
                        float f = Float.parseFloat(s.toString());
                        prefs.edit().putFloat("SOUNDER_OFFSET_KEEL", f).commit();
                    } catch(Exception e) { }
                }
            });

        }

    }

    /**
     * Saves the chosen connection and enabled state and returns them as the result, but only when
     * a connection name is set; with an empty name the screen closes without saving or setting a
     * result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();

        if(!connectionName.equals("")) {
            Connection c = connectionManager.findConnection(connectionName);

            // A fresh store, separate from the field, is loaded here, so the save rewrites the
            // instrument list from current preferences.
            InstrumentStore store = InstrumentStore.open(this);

            DataSource instrument = (DataSource)store.findByName(instrumentName);

            // Remove from previous connection
            Connection prev = connectionManager.findConnection(initialConnectionName);
            if(prev != null) {
                // The capability is removed from the starting connection, and that changed
                // connection is handed back through addConnection before the new connection is
                // touched.
                prev.removeDevice(instrument.getCapability());
                connectionManager.addConnection(prev);
            }

            // The chosen connection gains the capability and is stored through addConnection
            // before the instrument is pointed at it.
            c.addDevice(instrument.getCapability());
            Log.d("INSTR", "Settings NmeaDevice in Connection. " + c.getName() + " : " + instrument.getCapability());
            connectionManager.addConnection(c);
            instrument.setConnection(c);
            instrument.setEnabled(enabled);
            // save replaces the entry that has the same name and rewrites the whole instrument
            // file.
            store.save(instrument);

            // The result reuses the launching intent, so DESCRIPTION and any other extras it
            // carried go back as well.
            intent.putExtra("NAME", instrumentName);
            intent.putExtra("CONNECTION_NAME", connectionName);
            intent.putExtra("ENABLED", enabled);
            setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    /**
     * Toggles the heading and both offset rows together; GONE also frees the space they would take
     * in the layout.
     */
    private void setSounderOffsetsVisible(boolean visible) {
        int vs = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.textViewSounderOffsets).setVisibility(vs);
        findViewById(R.id.llSounderOffsetSurface).setVisibility(vs);
        findViewById(R.id.llSounderOffsetKeel).setVisibility(vs);
    }


}
