/*
 * Shows one waypoint, found by the GUID in the fragment arguments, with its symbol name, name,
 * subname, remark and formatted position. When an own position is supplied, it also shows distance
 * and bearing to the waypoint. The Edit menu item swaps the text views for edit fields; OK parses
 * them, writes them into the waypoint, saves it through WaypointManager and switches back. The
 * editing flag and field texts go through onSaveInstanceState, onCreateView puts them back and
 * onResume re-enters edit mode. The navigate item detaches the waypoint in place, or attaches it
 * and finishes the activity with a result.
 */
package com.seltefen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.CoordinateFormat;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.UnitConverter.Unit;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.Waypoint2;
import org.osmdroid.util.GeoPoint;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

public class WptInfoFragment extends androidx.fragment.app.Fragment {

    private Button okButton;

    private TextView valueTypeView;
    private EditText nameEdit;
    private TextView nameView;
    private EditText subNameEdit;
    private TextView subNameView;
    private TextView lightCharView;
    private EditText latEdit;
    private TextView latView;
    private EditText lonEdit;
    private TextView lonView;
    private TextView dtgView;
    private TextView ctsView;

    private double ownLat;
    private double ownLon;
    private CoordinateFormat.FormatStyle posFormat;
    private Unit distLarge;
    private Unit distSmall;

    private Waypoint2 wpt;
    private boolean editing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is created and every view field stays null.
        if (container == null) {
            return null;
        }

        // Inflate the layout into the framelayout
        View v = inflater.inflate(ResourceIds.LayoutResources.activity_wpts_dual, container, false);
        // Starts in read mode; the saved-state branch below may set this back to true.
        editing = false;

        okButton = v.findViewById(ResourceIds.Ids.buttonWptInfoOK);

        valueTypeView = v.findViewById(ResourceIds.Ids.textViewWptValueType);
        nameEdit = v.findViewById(ResourceIds.Ids.editTextWptName);
        nameView = v.findViewById(ResourceIds.Ids.textViewWptName);
        subNameEdit = v.findViewById(ResourceIds.Ids.editTextWptSubName);
        subNameView = v.findViewById(ResourceIds.Ids.textViewWptSubName);
        lightCharView = v.findViewById(ResourceIds.Ids.textViewWptValueLightChar);

        latEdit = v.findViewById(ResourceIds.Ids.editTextWptValuePositionLat);
        latView = v.findViewById(ResourceIds.Ids.textViewWptValuePositionLat);
        lonEdit = v.findViewById(ResourceIds.Ids.editTextWptValuePositionLong);
        lonView = v.findViewById(ResourceIds.Ids.textViewWptValuePositionLong);
        dtgView = v.findViewById(ResourceIds.Ids.textViewWptValueDTG);
        ctsView = v.findViewById(ResourceIds.Ids.textViewWptValueCTS);

        // Button click actions
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                saveEdits();
            }
        });

        // Retrieve waypoint manager
        WaypointManager manager = WaypointManager.getInstance();

        // Retrieve bundle and get parameters
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The defaults are format code 0, own position 10.0 (the unknown marker checked
            // below), and km and m for the units.
            posFormat = CoordinateFormat.FormatStyle.fromCode(arguments.getInt("PosFormat", 0));
            ownLat = arguments.getDouble("LocLat", 10.0);
            ownLon = arguments.getDouble("LocLon", 10.0);
            distLarge = Unit.fromCode(arguments.getInt("UnitDistLarge", Unit.KM.getCode()));
            distSmall = Unit.fromCode(arguments.getInt("UnitDistSmall", Unit.M.getCode()));

            String guid = arguments.getString("WptGUID");
            // The arguments must carry a WptGUID; UUID.fromString throws on a null or malformed
            // string.
            UUID wptID = UUID.fromString(guid);
            // If no waypoint has this id, wpt is null and none of the fields below are filled.
            wpt = manager.findWaypoint(wptID);

            if (wpt != null) {
                // Latitude is limited to ±90 with N/S, and longitude is wrapped into ±180 with
                // E/W. The number of decimals comes from the table indexed by the format code.
                String coordLat = CoordinateFormat.formatAngle(wpt.getLatitude(), CoordinateFormat.decimalPlaces[posFormat.getCode()], 'N', 'S', posFormat, CoordinateFormat.WrapMode.AWMLIMIT90);
                String coordLon = CoordinateFormat.formatAngle(wpt.getLongitude(), CoordinateFormat.decimalPlaces[posFormat.getCode()], 'E', 'W', posFormat, CoordinateFormat.WrapMode.AWMWRAP180);
                String dtgText = "";
                String ctsText = "";

                // Positions are in radians; the points take micro-degrees
                GeoPoint wptPoint = new GeoPoint((int) (wpt.getLatitude() * 57.29577951308232 * 1e6), (int) (wpt.getLongitude() * 57.29577951308232 * 1e6));
                // 57.29577951308232 is 180/π. For example, 0.5 rad becomes 28.64788975654116°, and
                // after the int cast truncates, 28647889 micro-degrees. ownPoint is built even for
                // the 10.0 marker but is only used inside the check below.
                GeoPoint ownPoint = new GeoPoint((int) (ownLat * 57.29577951308232 * 1e6), (int) (ownLon * 57.29577951308232 * 1e6));
                // 10.0 marks an unknown own position
                if ((ownLat != 10.0) && (ownLon != 10.0)) {
                    // The distance is handed to UnitConverter.format with the chosen large and
                    // small units. The bearing gets one decimal in the default locale, so 45.25
                    // shows as "45.3°".
                    dtgText = UnitConverter.format(ownPoint.distanceTo(wptPoint), distLarge, distSmall);
                    ctsText = String.format(Locale.getDefault(), "%.1f", ownPoint.bearingTo(wptPoint)) + "°";

                    LinearLayout llCTS = v.findViewById(ResourceIds.Ids.llWptInfoCTS);
                    llCTS.setVisibility(View.VISIBLE);
                    LinearLayout llDTG = v.findViewById(ResourceIds.Ids.llWptInfoDTG);
                    llDTG.setVisibility(View.VISIBLE);
                    ctsView.setText(ctsText);
                    dtgView.setText(dtgText);
                } else {
                    LinearLayout llCTS = v.findViewById(ResourceIds.Ids.llWptInfoCTS);
                    llCTS.setVisibility(View.GONE);
                    LinearLayout llDTG = v.findViewById(ResourceIds.Ids.llWptInfoDTG);
                    llDTG.setVisibility(View.GONE);
                }

                // Fill fields
                latView.setText(coordLat);
                lonView.setText(coordLon);

                LinearLayout llLightChar = (LinearLayout) v.findViewById(ResourceIds.Ids.llWptInfoLightChar);
                // The row is hidden only for a null remark; an empty remark still shows an empty
                // row.
                if (wpt.getRemark() != null) {
                    llLightChar.setVisibility(View.VISIBLE);
                    lightCharView.setText(wpt.getRemark());
                } else {
                    llLightChar.setVisibility(View.GONE);
                }

                // Start in read mode: names appear as text views, not edit fields.
                nameEdit.setVisibility(View.GONE);
                subNameEdit.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                subNameView.setVisibility(View.VISIBLE);

                valueTypeView.setText(wpt.getSymbol().getName());

                String waypointName = wpt.getName();
                // The placeholder text is for display only; the waypoint keeps its empty name.
                if (wpt.getName().length() == 0) {
                    waypointName = getActivity().getResources().getString(ResourceIds.StringIds.text_no_name);
                }
                nameView.setText(waypointName);
                subNameView.setText(wpt.getSubname());
            }
        }

        // Check for the previous state and state of fragment
        if (savedInstanceState != null) {
            // Only the texts are restored here. The visibility switch happens in onResume through
            // enterEditMode(false), which leaves these texts as they are.
            editing = savedInstanceState.getBoolean("WptEdit", false);

            if (editing) {
                String waypointName = savedInstanceState.getString("WptName");
                if (waypointName != null) {
                    nameEdit.setText(waypointName);
                }
                waypointName = savedInstanceState.getString("WptSubName");
                if (waypointName != null) {
                    subNameEdit.setText(waypointName);
                }
                String coordLat = savedInstanceState.getString("WptPosLat");
                if (coordLat != null) {
                    latEdit.setText(coordLat);
                }
                String coordLon = savedInstanceState.getString("WptPosLong");
                if (coordLon != null) {
                    lonEdit.setText(coordLon);
                }
            }
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(ResourceIds.IdResources.wpts, menu);

        MenuItem menuItem = menu.findItem(ResourceIds.Ids.menu_wpts_edit);
        // Editing needs a waypoint that is active, not attached and not already being edited.
        // onPrepareOptionsMenu repeats the same rules, so keep both in sync.
        menuItem.setEnabled((wpt != null) && wpt.isActive() && !wpt.isAttached() && !editing);

        // Navigation is blocked while editing. Its title reads "stop" when the waypoint is
        // attached and "start" otherwise.
        menuItem = menu.findItem(ResourceIds.Ids.menu_wpts_navto);
        menuItem.setEnabled(!editing);

        Resources resource = getResources();
        if ((wpt != null) && (wpt.isAttached())) {
            menuItem.setTitle(resource.getString(ResourceIds.StringIds.action_wptmanager_wptnavstop));
        } else {
            menuItem.setTitle(resource.getString(ResourceIds.StringIds.action_wptmanager_wptnav));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes up to the parent activity in the same task.
            androidx.core.app.NavUtils.navigateUpFromSameTask(getActivity());
            return true;
        }
        if (item.getItemId() == ResourceIds.Ids.menu_wpts_edit) {
            // true copies the waypoint's current values into the edit fields.
            enterEditMode(true);
            return true;
        }
        if (item.getItemId() == ResourceIds.Ids.menu_wpts_navto) {
            toggleNavigation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(ResourceIds.Ids.menu_wpts_edit);
        // invalidateOptionsMenu calls from enterEditMode, saveEdits and toggleNavigation land
        // here, so the enabled states and the navigate title follow editing and attachment.
        menuItem.setEnabled((wpt != null) && wpt.isActive() && !wpt.isAttached() && !editing);

        Resources resource = getResources();

        menuItem = menu.findItem(ResourceIds.Ids.menu_wpts_navto);
        menuItem.setEnabled(!editing);

        if ((wpt != null) && (wpt.isAttached())) {
            menuItem.setTitle(resource.getString(ResourceIds.StringIds.action_wptmanager_wptnavstop));
        } else {
            menuItem.setTitle(resource.getString(ResourceIds.StringIds.action_wptmanager_wptnav));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // editing is true here only when onCreateView restored it from saved state. Passing false
        // keeps the restored texts instead of reloading them from the waypoint.
        if (editing) {
            enterEditMode(false);
        }
    }

    public void toggleNavigation() {
        if (wpt != null) {
            // Detaching keeps this screen open; attaching returns RESULT_OK with result 2 and the
            // waypoint, as the waypoint manager does, so the main screen starts navigating to it.
            if (wpt.isAttached()) {
                wpt.setAttached(false);
                // The menu is refreshed so the navigate title switches back and the edit item can
                // become enabled again.
                androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
            } else {
                wpt.setAttached(true);
                Intent intent = new Intent();
                intent.putExtra("WptManagerResult", 2);
                intent.putExtra("WptManagerWpt", wpt.getGuid().toString());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The flag is always stored, but the texts only while editing, which matches the restore
        // branch in onCreateView.
        savedInstanceState.putBoolean("WptEdit", editing);

        if (editing) {
            savedInstanceState.putString("WptName", nameEdit.getText().toString());
            savedInstanceState.putString("WptSubName", subNameEdit.getText().toString());
            savedInstanceState.putString("WptPosLat", latEdit.getText().toString());
            savedInstanceState.putString("WptPosLong", lonEdit.getText().toString());
        }
    }

    /**
     * changeState is true from the menu, which fills the fields from the waypoint and the
     * displayed coordinate text. It is false from onResume, which keeps whatever the fields
     * already hold. The menu is invalidated so the edit and navigate items turn disabled.
     */
    private void enterEditMode(boolean changeState) {
        editing = true;
        androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());

        nameEdit.setVisibility(View.VISIBLE);
        subNameEdit.setVisibility(View.VISIBLE);
        latEdit.setVisibility(View.VISIBLE);
        lonEdit.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.GONE);
        subNameView.setVisibility(View.GONE);
        latView.setVisibility(View.GONE);
        lonView.setVisibility(View.GONE);
        LinearLayout buttons = getView().findViewById(ResourceIds.Ids.llWptInfoButtonOK);
        buttons.setVisibility(View.VISIBLE);

        if (changeState) {
            // wpt is non-null here because the edit item is enabled only when wpt is set.
            nameEdit.setText(wpt.getName());
            subNameEdit.setText(wpt.getSubname());
            latEdit.setText(latView.getText());
            lonEdit.setText(lonView.getText());
        }
    }

    /**
     * Names are applied first, then each coordinate on its own, then the waypoint is saved, and
     * last the views are redrawn from the stored values.
     */
    private void saveEdits() {
        editing = false;
        androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());

        wpt.setName(nameEdit.getText().toString());
        wpt.setSubname(subNameEdit.getText().toString());

        nameView.setText(wpt.getName());
        subNameView.setText(wpt.getSubname());

        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        // Check if latitude needs update
        String coordLat = latEdit.getText().toString();
        // Both ',' and '.' become the locale's separator, so "54.5" and "54,5" parse the same. In
        // a locale with ',' as separator, "54.5" turns into "54,5".
        coordLat = coordLat.replace(',', separator).replace('.', separator);
        DoubleValue value = new DoubleValue();
        // A latitude that fails to parse leaves the old one in place. Each axis is handled on its
        // own, so a bad longitude does not discard a good latitude.
        if (CoordinateFormat.parseAngle(value, coordLat, 'N', 'S', CoordinateFormat.WrapMode.AWMLIMIT90)) {
            wpt.setPosition(value.getValue(), wpt.getLongitude());
        }

        // Check if longitude needs update
        String coordLon = lonEdit.getText().toString();
        coordLon = coordLon.replace(',', separator).replace('.', separator);
        value = new DoubleValue();
        if (CoordinateFormat.parseAngle(value, coordLon, 'E', 'W', CoordinateFormat.WrapMode.AWMWRAP180)) {
            wpt.setPosition(wpt.getLatitude(), value.getValue());
        }
        // The save runs even when neither coordinate parsed, because the names may have changed.
        WaypointManager.getInstance().saveWaypoint(wpt);

        // The views are refilled from the waypoint, not from the typed text, so rejected input
        // shows the previous coordinate again.
        coordLat = CoordinateFormat.formatAngle(wpt.getLatitude(), CoordinateFormat.decimalPlaces[posFormat.getCode()], 'N', 'S', posFormat, CoordinateFormat.WrapMode.AWMLIMIT90);
        coordLon = CoordinateFormat.formatAngle(wpt.getLongitude(), CoordinateFormat.decimalPlaces[posFormat.getCode()], 'E', 'W', posFormat, CoordinateFormat.WrapMode.AWMWRAP180);
        latView.setText(coordLat);
        lonView.setText(coordLon);


        // Back to read mode, undoing each visibility change made by enterEditMode.
        nameEdit.setVisibility(View.GONE);
        subNameEdit.setVisibility(View.GONE);
        latEdit.setVisibility(View.GONE);
        lonEdit.setVisibility(View.GONE);
        nameView.setVisibility(View.VISIBLE);
        subNameView.setVisibility(View.VISIBLE);
        latView.setVisibility(View.VISIBLE);
        lonView.setVisibility(View.VISIBLE);
        LinearLayout buttons = getView().findViewById(ResourceIds.Ids.llWptInfoButtonOK);
        buttons.setVisibility(View.GONE);
    }
}
