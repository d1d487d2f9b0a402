/*
 * Shows one waypoint, looked up in the WaypointManager singleton by the UUID in the launching
 * intent, and lets the user edit its name, subname and position or start and stop navigation to
 * it. onCreate reads display settings and the current location from intent extras and fills the
 * read-only views. enterEditMode swaps those views for edit fields, and saveWaypoint parses the
 * fields back, stores the waypoint and swaps the views back. The editing flag set by those two
 * methods is read by the menu callbacks, and each switch invalidates the menu so they rerun.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;

import com.seltefen.util.CoordinateFormat;
import com.seltefen.util.UnitConverter;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.Waypoint2;

import org.osmdroid.util.GeoPoint;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

public class WptsActivity extends Activity {

    private EditText nameEdit;
    private EditText subNameEdit;
    private EditText latEdit;
    private EditText lonEdit;

    private TextView nameText;
    private TextView subNameText;
    private TextView typeText;
    private TextView ctsText;
    private TextView dtgText;
    private TextView lightCharText;
    private TextView latText;
    private TextView lonText;
    private Button okButton;

    /**
     * Null when the manager has no waypoint for the UUID; onCreate then leaves the views unfilled
     * and the menus keep editing disabled.
     */
    private Waypoint2 wpt;

    /**
     * Its code also indexes CoordinateFormat.decimalPlaces, so the style and the number of
     * decimals stay matched.
     */
    private CoordinateFormat.FormatStyle posFormat;
    private UnitConverter.Unit distLarge;
    private UnitConverter.Unit distSmall;

    /**
     * Current location in radians as passed by the caller; 10.0 is the getDoubleExtra default and
     * is tested later to detect that no location was supplied.
     */
    private double locLat;
    private double locLon;

    /**
     * True from enterEditMode until saveWaypoint; while set, the edit and navigate menu items are
     * disabled.
     */
    private boolean editing;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is handled. When its result carries WptManagerResult 1, that value
        // and the returned WptManagerWpt string are passed on to this activity's own caller and
        // the activity closes. A null intent or any other value leaves it open.
        if (requestCode == 3) {
            if (data != null) {
                int retVal = data.getIntExtra("WptManagerResult", 0);
                if (retVal == 1) {
                    Intent result = new Intent();
                    result.putExtra("WptManagerResult", 1);
                    result.putExtra("WptManagerWpt", data.getStringExtra("WptManagerWpt"));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wpts);

        Resources res = getResources();
        editing = false;
        okButton = (Button)findViewById(R.id.buttonWptInfoOK);

        typeText = (TextView)findViewById(R.id.textViewWptValueType);
        nameEdit = (EditText)findViewById(R.id.editTextWptName);
        nameText = (TextView)findViewById(R.id.textViewWptName);
        subNameEdit = (EditText)findViewById(R.id.editTextWptSubName);
        subNameText = (TextView)findViewById(R.id.textViewWptSubName);
        lightCharText = (TextView)findViewById(R.id.textViewWptValueLightChar);
        latEdit = (EditText)findViewById(R.id.editTextWptValuePositionLat);
        latText = (TextView)findViewById(R.id.textViewWptValuePositionLat);
        lonEdit = (EditText)findViewById(R.id.editTextWptValuePositionLong);
        lonText = (TextView)findViewById(R.id.textViewWptValuePositionLong);
        dtgText = (TextView)findViewById(R.id.textViewWptValueDTG);
        ctsText = (TextView)findViewById(R.id.textViewWptValueCTS);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWaypoint();
            }
        });

        WaypointManager mgr = WaypointManager.getInstance();
        Intent intent = this.getIntent();


        posFormat = CoordinateFormat.FormatStyle.fromCode(intent.getIntExtra("PosFormat", 0));
        locLat = intent.getDoubleExtra("LocLat", 10.0);
        locLon = intent.getDoubleExtra("LocLon", 10.0);

        distLarge = UnitConverter.Unit.fromCode(intent.getIntExtra("UnitDistLarge", UnitConverter.Unit.KM.getCode()));
        distSmall = UnitConverter.Unit.fromCode(intent.getIntExtra("UnitDistSmall", UnitConverter.Unit.M.getCode()));

        wpt = mgr.findWaypoint(UUID.fromString(intent.getStringExtra("WptGUID")));

        if (wpt != null) {

            // Latitude uses N/S with the 90-degree limit mode, longitude E/W with the 180-degree
            // wrap mode; saveWaypoint formats and parses with the same pairs so the values
            // round-trip.
            String latTxt = CoordinateFormat.formatAngle(wpt.getLatitude(), CoordinateFormat.decimalPlaces[posFormat.getCode()], 'N', 'S', posFormat, CoordinateFormat.WrapMode.AWMLIMIT90);
            String lonTxt = CoordinateFormat.formatAngle(wpt.getLongitude(), CoordinateFormat.decimalPlaces[posFormat.getCode()], 'E', 'W', posFormat, CoordinateFormat.WrapMode.AWMWRAP180);

            // positions are in radians, points take micro-degrees
            GeoPoint wptPos = new GeoPoint((int)(wpt.getLatitude() * (180 / Math.PI) * 1E6), (int)(wpt.getLongitude() * (180 / Math.PI) * 1E6));
            // Radians times 180/π times 1E6, truncated by the int cast: 0.5 rad is 28.6479° and
            // becomes 28647889 micro-degrees.
            GeoPoint locPos = new GeoPoint((int)(locLat * (180 / Math.PI) * 1E6), (int)(locLon * (180 / Math.PI) * 1E6));

            // Equality with the extra default means the location was not passed (or was exactly
            // 10.0), so the course and distance rows are hidden rather than computed from a false
            // origin.
            if ((locLat == 10.0) || (locLon == 10.0)) {
                // location is the default, do not know where we are
                findViewById(R.id.llWptInfoCTS).setVisibility(View.GONE);
                findViewById(R.id.llWptInfoDTG).setVisibility(View.GONE);
            }
            else {
                // Range and bearing run from the current location to the waypoint. The range is
                // formatted with the large and small units, and the bearing gets one decimal and a
                // degree sign in the device locale, so 123.46 shows as 123.5°.
                double rng = locPos.distanceTo(wptPos);
                double bng;
                bng = locPos.bearingTo(wptPos);
                String ctsTxt = String.format(Locale.getDefault(), "%.1f", bng) + "\u00b0";
                String dtgTxt = UnitConverter.format(rng, distLarge, distSmall);
                findViewById(R.id.llWptInfoCTS).setVisibility(View.VISIBLE);
                findViewById(R.id.llWptInfoDTG).setVisibility(View.VISIBLE);
                ctsText.setText(ctsTxt);
                dtgText.setText(dtgTxt);
            }

            latText.setText(latTxt);
            lonText.setText(lonTxt);
            View v = findViewById(R.id.llWptInfoLightChar);
            // The light characteristic row appears only when the waypoint has a remark.
            if (wpt.getRemark() != null) {
                v.setVisibility(View.VISIBLE);
                lightCharText.setText(wpt.getRemark());
            }
            else  {
                v.setVisibility(View.GONE);
            }
            nameEdit.setVisibility(View.GONE);
            subNameEdit.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            subNameText.setVisibility(View.VISIBLE);


            typeText.setText(wpt.getSymbol().getName());

            String name = wpt.getName();
            // The placeholder is for display only; the waypoint keeps its empty name.
            if (wpt.getName().length() == 0) {
                name = res.getString(R.string.text_no_name);
            }
            nameText.setText(name);
            subNameText.setText(wpt.getSubname());

        }
    }

    /* ----------------------------------------------------------
     * onCreateOptionsMenu()
     * ---------------------------------------------------------- */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.wpts, menu);
        // Editing is allowed only for an existing, active waypoint that is not attached for
        // navigation and not already being edited. onPrepareOptionsMenu repeats these rules and
        // must stay in step with them.
        menu.findItem(R.id.menu_wpts_edit).setEnabled(wpt != null && wpt.isActive() && !wpt.isAttached() && !editing);

        MenuItem item = menu.findItem(R.id.menu_wpts_navto);
        item.setEnabled(!editing);
        Resources res = getResources();
        // While the waypoint is attached, the navigate item doubles as a stop item.
        if (wpt != null && wpt.isAttached()) {
            item.setTitle(res.getString(R.string.action_wptmanager_wptnavstop));
        }
        else {
            item.setTitle(res.getString(R.string.action_wptmanager_wptnav));
        }
        return true;
    }

    /* ----------------------------------------------------------
     * onOptionsItemSelected()
     * ---------------------------------------------------------- */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        else if (item.getItemId() == R.id.menu_wpts_edit) {
            enterEditMode();
            return true;
        }
        else if (item.getItemId() == R.id.menu_wpts_navto) {
            toggleNavigation();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the enabled states and the title follow
        // changes to editing and to the attached flag.
        menu.findItem(R.id.menu_wpts_edit).setEnabled(wpt != null && wpt.isActive() && !wpt.isAttached() && !editing);
        Resources res = getResources();
        MenuItem item = menu.findItem(R.id.menu_wpts_navto);
        item.setEnabled(!editing);

        if (wpt != null && wpt.isAttached()) {
            item.setTitle(res.getString(R.string.action_wptmanager_wptnavstop));
        }
        else {
            item.setTitle(res.getString(R.string.action_wptmanager_wptnav));
        }
        return true;
    }

    private void enterEditMode() {
        editing = true;
        // The menu is rebuilt with editing true, which disables both items until saveWaypoint
        // clears the flag.
        ActivityCompat.invalidateOptionsMenu(this);
        nameEdit.setVisibility(View.VISIBLE);
        subNameEdit.setVisibility(View.VISIBLE);
        latEdit.setVisibility(View.VISIBLE);
        lonEdit.setVisibility(View.VISIBLE);

        nameText.setVisibility(View.GONE);
        subNameText.setVisibility(View.GONE);
        latText.setVisibility(View.GONE);
        lonText.setVisibility(View.GONE);

        findViewById(R.id.llWptInfoButtonOK).setVisibility(View.VISIBLE);
        nameEdit.setText(wpt.getName());
        subNameEdit.setText(wpt.getSubname());
        // The edit fields start from the displayed, already formatted coordinates, so the user
        // edits in the same posFormat that saveWaypoint parses back.
        latEdit.setText(latText.getText());
        lonEdit.setText(lonText.getText());
    }

    /* ----------------------------------------------------------------
     * toggleNavigation()
     * ---------------------------------------------------------------- */
    public void toggleNavigation() {
        if (this.wpt != null) {
            // Detaching only refreshes the menu title and keeps the activity open. Attaching
            // returns RESULT_OK with an empty intent, without the WptManagerResult extra, and
            // closes the activity.
            if (wpt.isAttached()) {
                wpt.setAttached(false);
                ActivityCompat.invalidateOptionsMenu(this);
            }
            else {
                wpt.setAttached(true);
                Intent result = new Intent();
                this.setResult(RESULT_OK, result);
                this.finish();
            }
        }

    }

    private void saveWaypoint() {
        // Leaving edit mode first re-enables the menu items; name and subname are then stored as
        // typed, even when empty.
        editing = false;
        ActivityCompat.invalidateOptionsMenu(this);

        wpt.setName(nameEdit.getText().toString());
        wpt.setSubname(subNameEdit.getText().toString());

        nameText.setText(wpt.getName());
        subNameText.setText(wpt.getSubname());

        // Both ',' and '.' become the locale's decimal separator, so either may be typed: with ','
        // as separator, "54.5" becomes "54,5" before parsing.
        char decimalChar = DecimalFormatSymbols.getInstance().getDecimalSeparator();

        String strPos = latEdit.getText().toString().replace(',', decimalChar).replace('.', decimalChar);
        DoubleValue posVal = new DoubleValue();
        // A coordinate that fails to parse keeps its old value while the other may still change.
        // Latitude is stored first and the longitude step reads it back through getLatitude, so
        // both edits survive.
        if (CoordinateFormat.parseAngle(posVal, strPos, 'N', 'S', CoordinateFormat.WrapMode.AWMLIMIT90)) {
            wpt.setPosition(posVal.getValue(), wpt.getLongitude());
        }

        strPos = lonEdit.getText().toString().replace(',', decimalChar).replace('.', decimalChar);
        posVal = new DoubleValue();
        if (CoordinateFormat.parseAngle(posVal, strPos, 'E', 'W', CoordinateFormat.WrapMode.AWMWRAP180)) {
            wpt.setPosition(wpt.getLatitude(), posVal.getValue());
        }
        // The text views are rebuilt from the stored values after saving, so they show what was
        // actually parsed rather than the raw input.
        WaypointManager.getInstance().saveWaypoint(wpt);

        String latTxt = CoordinateFormat.formatAngle(wpt.getLatitude(), CoordinateFormat.decimalPlaces[posFormat.getCode()], 'N','S', posFormat, CoordinateFormat.WrapMode.AWMLIMIT90);
        String lonTxt = CoordinateFormat.formatAngle(wpt.getLongitude(), CoordinateFormat.decimalPlaces[posFormat.getCode()], 'E', 'W', posFormat, CoordinateFormat.WrapMode.AWMWRAP180);

        latText.setText(latTxt);
        lonText.setText(lonTxt);

        nameEdit.setVisibility(View.GONE);
        subNameEdit.setVisibility(View.GONE);
        latEdit.setVisibility(View.GONE);
        lonEdit.setVisibility(View.GONE);

        nameText.setVisibility(View.VISIBLE);
        subNameText.setVisibility(View.VISIBLE);
        latText.setVisibility(View.VISIBLE);
        lonText.setVisibility(View.VISIBLE);

        findViewById(R.id.llWptInfoButtonOK).setVisibility(View.GONE);
    }
}
