/*
 * Lists the waypoints of one route, found by the RteGUID argument, with index, name, position, leg
 * and total distance and course, and offers menu actions on one selected point. onActivityCreated
 * reads the arguments, finds the route through the WaypointManager singleton and wires a
 * RoutePointAdapter to the list; selectedPoint, shared by the click handlers, the options menu and
 * state saving, decides which actions are enabled. Editing goes through EditRoutePointDialog,
 * which reports back via onActivityResult with request code 1 and result 1 so the list redraws and
 * routes are saved. The service bound in onResume and released in onStop supplies the GPS fix used
 * when navigation is redirected.
 */
package com.seltefen.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.services.StService;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.IdResources;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.StringIds;
import com.seltefen.util.CoordinateFormat;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.UnitConverter;
import com.seltefen.doc.values.FloatValue;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.RouteNavigator;
import com.seltefen.waypoint.Waypoint;
import com.seltefen.waypoint.WaypointManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class RoutePointsFragment extends androidx.fragment.app.Fragment {
    private RoutePointAdapter adapter;
    private ListView listView;
    /**
     * Set by the connection callback once bound and cleared on disconnect; it is null until then,
     * so goToRoutePoint passes a null fix in that window.
     */
    private StService service;
    /**
     * Non-null while a bind is outstanding; onResume uses it to avoid binding twice and onStop
     * clears it after unbinding.
     */
    private ServiceConnection serviceConnection;

    private Route route;
    /**
     * The checked point, or null when none; every point action in the menu is enabled only while
     * it is set.
     */
    private Waypoint selectedPoint;
    private boolean twoPane = false;
    /**
     * These formatting values come from the fragment arguments and control how the adapter renders
     * positions and distances.
     */
    private CoordinateFormat.FormatStyle posFormat;
    private UnitConverter.Unit unitLarge;
    private UnitConverter.Unit unitSmall;
    /**
     * When false the goto action stays disabled and its menu id is ignored in
     * onOptionsItemSelected.
     */
    private boolean posValid;

    public RoutePointsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.fragment_rteinfo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Resources res = getActivity().getResources();
        getActionBar().setTitle(res.getString(StringIds.title_activity_rte_points));

        twoPane = (getActivity().findViewById(Ids.fragments_RteInfo) != null);

        listView = getView().findViewById(Ids.lvRtePoints);
        listView.setEmptyView(getView().findViewById(Ids.empty));
        listView.setCacheColorHint(Color.TRANSPARENT);
        WaypointManager wpManager = WaypointManager.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments fall back to format code 0, a valid position, and kilometres and
            // metres as the large and small distance units.
            posFormat = CoordinateFormat.FormatStyle.fromCode(args.getInt("PosFormat", 0));
            posValid = args.getBoolean("PosValid", true);
            unitLarge = UnitConverter.Unit.fromCode(args.getInt("UnitDistLarge", UnitConverter.Unit.KM.getCode()));
            unitSmall = UnitConverter.Unit.fromCode(args.getInt("UnitDistSmall", UnitConverter.Unit.M.getCode()));

            // UUID.fromString needs a well-formed id here; when no route matches, no adapter or
            // listeners are installed.
            String rteGUID = args.getString("RteGUID");
            route = wpManager.findRoute(UUID.fromString(rteGUID));
            if (route != null) {
                // The adapter is backed by the route's own waypoint list, so changes made through
                // the route appear after notifyDataSetChanged.
                adapter = new RoutePointAdapter(getActivity(), LayoutResources.rtemanager_item, route.getWaypoints());
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                        // Storing the point and invalidating the options menu makes
                        // onPrepareOptionsMenu run again and enable the point actions.
                        selectedPoint = (Waypoint) av.getItemAtPosition(position);
                        ((ListView) av).setItemChecked(position, true);
                        androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
                    }
                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
                        // A long press opens the edit dialog for the pressed row directly, without
                        // changing the selection.
                        Waypoint wp = (Waypoint) listView.getItemAtPosition(position);
                        editRoutePoint(wp.getRoute().getUuid(), wp.indexInRoute());
                        return true;
                    }
                });

            }
        }
        RouteNavigator navigator = WaypointManager.getInstance().getNavigation();
        if (savedInstanceState != null) {
            // A restored -1, the default when onSaveInstanceState stored nothing, means no
            // selection; otherwise the point at that index is checked again and scrolled to 20
            // pixels below the list top.
            int pos = savedInstanceState.getInt("SelectedRP", (int) -1);
            selectedPoint = (pos == -1) ? null : route.getWaypoint(pos);

            int position = adapter.getPosition(selectedPoint);
            listView.setItemChecked(position, true);
            listView.setSelectionFromTop(position, 20);
        } else if (navigator != null) {
            if(navigator.getRoute() == route) {
                selectedPoint = navigator.getCurrentPoint();
                int position = adapter.getPosition(selectedPoint);
                listView.setItemChecked(position, true);
                listView.setSelectionFromTop(position, 20);
            }
        }
        TextView label = getView().findViewById(Ids.tvRtePointsRouteName);
        label.setText("Route: "+ route.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment at
        // all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one showEditDialog sets on the target fragment and result 1 is
        // what the dialog's OK button sends, so only a confirmed edit redraws rows and saves the
        // routes.
        if (requestCode == 1) {
            if (resultCode == 1) {
                RoutePointAdapter adapt = (RoutePointAdapter) listView.getAdapter();
                adapt.notifyDataSetChanged();
                WaypointManager.getInstance().saveRoutes();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run several times while still bound; a non-null connection marks an
        // existing bind, and onStop resets it.
        if (serviceConnection != null) {
            return;
        }
        // start and bind StService
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder binder) {
                service = ((StService.LocalBinder) binder)
                        .getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

        };
        // BIND_AUTO_CREATE starts the service if it is not running; service stays null until
        // onServiceConnected arrives later.
        getActivity().bindService(new Intent(getActivity(), StService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reapplies the enable rules each time the menu is prepared, so invalidateOptionsMenu
        // after a selection change updates them.
        MenuItem gotoItem = menu.findItem(Ids.menu_rteptmanager_goto);
        gotoItem.setEnabled(selectedPoint != null && posValid);

        MenuItem settingsItem = menu.findItem(Ids.menu_rteptmanager_ptproperties);
        settingsItem.setEnabled(selectedPoint != null);
        MenuItem findItem = menu.findItem(Ids.menu_rteptmanager_find);
        findItem.setEnabled(selectedPoint != null);

        MenuItem deleteItem = menu.findItem(Ids.menu_rteptmanager_delete);
        deleteItem.setEnabled(selectedPoint != null);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(IdResources.rtept_manager, menu);
        // Initial state follows the same rules as onPrepareOptionsMenu: goto needs a selection and
        // a valid position, the other point actions only a selection.
        MenuItem gotoItem = menu.findItem(Ids.menu_rteptmanager_goto);
        gotoItem.setEnabled(selectedPoint != null && posValid);
        MenuItem settingsItem = menu.findItem(Ids.menu_rteptmanager_ptproperties);
        settingsItem.setEnabled(selectedPoint != null);
        MenuItem findItem = menu.findItem(Ids.menu_rteptmanager_find);
        findItem.setEnabled(selectedPoint != null);

        MenuItem deleteItem = menu.findItem(Ids.menu_rteptmanager_delete);
        deleteItem.setEnabled(selectedPoint != null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Home navigates up to the parent activity within the same task.
        if (id == android.R.id.home) {
            androidx.core.app.NavUtils.navigateUpFromSameTask(getActivity());
            return true;
        }
        // Point actions are checked only while a point is selected; anything unhandled, including
        // goto when posValid is false, falls through to the superclass.
        if (selectedPoint != null) {
            if (id == Ids.menu_rteptmanager_ptproperties) {
                editRoutePoint(selectedPoint.getRoute().getUuid(), selectedPoint.indexInRoute());
                return true;
            }
            if (posValid) {
                if (id == Ids.menu_rteptmanager_goto) {
                    goToRoutePoint(selectedPoint);
                    return true;
                }
            }
            if (id == Ids.menu_rteptmanager_find) {
                returnRoutePoint(selectedPoint);
                return true;
            }
            if (id == Ids.menu_rteptmanager_delete) {
                removeRoutePoint(selectedPoint.getRoute().getUuid(), selectedPoint.indexInRoute());
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is stored; onActivityCreated maps it back to a waypoint of the same
        // route.
        if (selectedPoint != null) {
            outState.putInt("SelectedRP", selectedPoint.indexInRoute());
        }
    }

    @Override
    public void onStop() {
        // Unbinding here pairs with the bind in onResume().
        getActivity().unbindService(serviceConnection);
        // Clearing it lets the next onResume bind again.
        serviceConnection = null;
        super.onStop();
    }
    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    /**
     * Looks the route up again by id and unchecks the row before removing, since ListView keeps
     * checks by position and the next item would move into it; then deletes, saves, clears the
     * selection and redraws.
     */
    private void removeRoutePoint(UUID rteGUID, int index) {

        if (rteGUID != null) {
            WaypointManager wpManager = WaypointManager.getInstance();
            Route route = wpManager.findRoute(rteGUID);
            if (route != null) {
                int position = adapter.getPosition(selectedPoint);
                listView.setItemChecked(position, false);
                route.removeWaypointAt(index);
                WaypointManager.getInstance().saveRoutes();
                selectedPoint = null;
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void editRoutePoint(UUID rteGUID, int index) {
        // Passing this fragment as target makes the dialog report back through onActivityResult.
        showEditDialog(getFragmentManager(), this, rteGUID, index);

    }

    /**
     * Static so other screens can open the same dialog; with a null frag no target is set and the
     * dialog saves routes itself on OK. Nothing is shown when rteGUID is null or the index yields
     * no waypoint.
     */
    public static void showEditDialog(androidx.fragment.app.FragmentManager fm, androidx.fragment.app.Fragment frag,
                                      UUID rteGUID, int index) {
        if (rteGUID != null) {
            WaypointManager wpManager = WaypointManager.getInstance();
            Route route = wpManager.findRoute(rteGUID);
            Waypoint wp = route.getWaypoint(index);
            if (wp != null) {
                EditRoutePointDialog dlgFrag = new EditRoutePointDialog();
                Bundle args = new Bundle();
                args.putString("RteGUID", rteGUID.toString());
                args.putInt("RPIndex", index);
                dlgFrag.setArguments(args);
                if (frag != null) {
                    dlgFrag.setTargetFragment(frag, 1);
                }
                dlgFrag.show(fm, "editRpParams");
            }
        }
    }

    /**
     * Hands the point back to the calling activity: the route is made visible if hidden, and the
     * result carries code 3 with the route id and point index before the activity finishes.
     */
    private void returnRoutePoint(Waypoint wp) {
        if (wp != null) {
            WaypointManager wpManager = WaypointManager.getInstance();
            Route route = wpManager.findRoute(wp.getRoute().getUuid());
            if (!route.isVisible())
                route.setVisible(true);
            Intent intent = new Intent();
            intent.putExtra("RteManagerResult", 3);
            intent.putExtra("RteManagerRoute", route.getUuid().toString());
            intent.putExtra("RteManagerRoutePoint", wp.indexInRoute());

            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Navigation on a different route, compared by UUID, is stopped and restarted at this point;
     * on the same route only the target changes, using the current fix, which is null while the
     * service is unbound. The activity closes in every case.
     */
    private void goToRoutePoint(Waypoint wp) {
        WaypointManager wpManager = WaypointManager.getInstance();
        GpsFix gpsFix = service != null ? service.getPosition() : null;

        if (wpManager.getNavigation() != null) {
            if (wpManager.getNavigation().getRoute().getUuid().compareTo(wp.getRoute().getUuid()) != 0) {
                //destination of other route: stop navigation first
                wpManager.stopNavigation();
                wpManager.startNavigation(wp, System.currentTimeMillis());
            } else {
                wpManager.getNavigation().setPoint(gpsFix, wp, true);
            }
        } else {
            wpManager.startNavigation(wp, System.currentTimeMillis());
        }


        getActivity().finish();

    }

    /**
     * Caches a row's text views in the row tag so recycled rows skip the findViewById lookups.
     */
    private class RoutePointViewHolder {
        TextView index;
        TextView name;
        TextView position;
        TextView distance;
        TextView distanceTotal;
        TextView cts;
    }

    private class RoutePointAdapter extends ArrayAdapter<Waypoint> {
        /**
         * Read once when the adapter is built; getView and computeBearing use this reference
         * rather than asking the manager again.
         */
        RouteNavigator navState = WaypointManager.getInstance().getNavigation();

        public RoutePointAdapter(Context context, int textViewResourceId, ArrayList<Waypoint> items) {
            super(context, textViewResourceId, items);
        }
        /**
         * Returns -1 when the point has no route data or incoming edge. Without switchSign it is
         * the anchor distance of the point's own incoming edge; with switchSign the next point's
         * anchor distance is subtracted, so 12.5 and 8.0 give a leg of 4.5.
         */
        private double getLegDistance(Waypoint point, boolean switchSign) {
            double legDist = -1;

            // The point before this one in the route is its next link.
            if (point.getRouteData() != null && point.getRouteData().getBestIn() != null) {
                legDist = point.getRouteData().getBestIn().getAnchor().distance;
                if (switchSign && point.getNext() != null && point.getNext().getRouteData() != null
                        && point.getNext().getRouteData().getBestIn() != null) {
                    legDist -= point.getNext().getRouteData().getBestIn().getAnchor().distance;
                }
            }

            return legDist;
        }
        /**
         * Writes a course into bearing and returns whether it is valid; a point without route data
         * or an outgoing edge gets none.
         */
        private boolean computeBearing(Waypoint wp, FloatValue bearing) {
            boolean valid = false;
            if (wp.getRouteData() != null && wp.getRouteData().getToEdge() != null) {
                //compute bearing
                if (navState != null && wp == navState.getNextPoint())
                {
                    //use next and current gps position
                     valid = navState.fillHeading(bearing);
                }
                else
                {
                    // The course of the incoming leg, known when the point has one before it.
                    if (wp.getNext() != null) {
                        // positiveAngle keeps the leg bearing non-negative before it is stored as
                        // a float.
                        bearing.setValue((float)GeometryUtils.positiveAngle(wp.getLegBearing()));
                        valid = true;
                    }
                }
            }
            return valid;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            RoutePointViewHolder holder = null;

            // A row is inflated only when no recycled view is supplied; otherwise its holder is
            // read back from the tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(LayoutResources.rtepoint_item, null);
                holder = new RoutePointViewHolder();
                holder.index = (TextView) v.findViewById(Ids.rtePointIndex);
                holder.name = (TextView) v.findViewById(Ids.rtePointName);
                holder.position = (TextView) v.findViewById(Ids.rtePointPos);
                holder.distance = (TextView) v.findViewById(Ids.rtePointDistance);
                holder.distanceTotal = (TextView) v.findViewById(Ids.rtePointDistanceTotal);
                holder.cts = (TextView) v.findViewById(Ids.rtePointCTS);
                v.setTag(holder);
            } else {
                holder = (RoutePointViewHolder) v.getTag();
            }
            Waypoint o = getItem(position);

            // -1 is the colour int for opaque white; only the navigator's current point on the
            // same route is drawn green.
            int color = -1;
            if (navState != null) {
                if (navState.getRoute() == o.getRoute() && o == navState.getCurrentPoint()) {
                    color = Color.GREEN;
                }
            }
            holder.index.setTextColor(color);
            holder.name.setTextColor(color);
            // The row layout may lack the position view, so each use of holder.position is
            // guarded.
            if (holder.position != null) {
                holder.position.setTextColor(color);
            }
            holder.distance.setTextColor(color);
            holder.distanceTotal.setTextColor(color);
            holder.cts.setTextColor(color);

            Resources resources = getActivity().getResources();
            //position, name, distance, bearing
            String sIndex =String.valueOf(o.indexInRoute() + 1);

            String sName=null;
            // An empty label falls back to the profile description, or to greyed no-name text that
            // is light green on the current point. A label with a profile gets the description in
            // parentheses, so Harbour with profile text Anchor shows as Harbour (Anchor).
            if (o.getLabel(false).isEmpty()) {
                if (o.getProfile() != null) {
                    sName = o.getProfile().describe(o.getProfileParam(), false);
                } else {
                    int textColor =
                            (color == Color.GREEN) ? Color.rgb(0xAA, 0xFF, 0xAA)
                                    : Color.rgb(0x66, 0x66, 0x66);
                    holder.name.setTextColor(textColor);
                    sName = resources.getString(StringIds.text_no_name);
                }
            } else {
                sName = o.getLabel(false);
                if (o.getProfile() != null) {
                    sName += " (" + o.getProfile().describe(o.getProfileParam(), false) + ")";
                }
            }

            // Shown numbering starts at 1, so the point at index 0 is labelled 1.
            holder.index.setText(sIndex);
            holder.name.setText(sName);

            if (holder.position != null) {
                LatLong pos = o.getPosition();
                // The number of decimals is looked up by the format's code in decimalPlaces;
                // latitude takes N/S letters and longitude E/W.
                String lat = CoordinateFormat.formatAngle(pos.latitude, CoordinateFormat.decimalPlaces[posFormat.getCode()], 'N', 'S',
                        posFormat, CoordinateFormat.WrapMode.AWMLIMIT90);
                String lon = CoordinateFormat.formatAngle(pos.longitude, CoordinateFormat.decimalPlaces[posFormat.getCode()], 'E', 'W',
                        posFormat, CoordinateFormat.WrapMode.AWMWRAP180);
                holder.position.setText(lat + " / " + lon);
            }

            //calculate theoretical CTS
            FloatValue fv = new FloatValue();
            boolean headingValid = computeBearing(o, fv);
            String sCTS="---";
            // The bearing is in radians; 1.5708 times 57.29578 prints as 90 followed by the degree
            // sign.
            if (headingValid) {
                // radians to degrees
                sCTS = String.format(Locale.getDefault(), "%.0f", fv.getValue() * 57.29578F)+  "\u00B0";
            }
            //calculate leg distance
            double legDist = getLegDistance(o, true);
            String sLegDist;
            // The -1 sentinel from getLegDistance shows as three dashes; otherwise the distance is
            // formatted with the large and small units from the arguments.
            if (legDist>-1) {
                sLegDist = UnitConverter.format(legDist, unitLarge, unitSmall);
            } else {
                sLegDist="---";
            }
            double totDist = getLegDistance(o, false);
            String sTotDist;
            if (totDist>-1) {
                sTotDist = UnitConverter.format(totDist, unitLarge, unitSmall);
            } else {
                sTotDist="---";
            }
            //write values to views
            holder.distance.setText(sLegDist);
            holder.distanceTotal.setText(sTotDist);
            holder.cts.setText(sCTS);
            // Each child is made non-clickable and non-focusable so taps and long presses reach
            // the list's item listeners instead of the text views.
            holder.index.setClickable(false);
            holder.index.setFocusable(false);
            holder.name.setClickable(false);
            holder.name.setFocusable(false);
            holder.distance.setClickable(false);
            holder.distance.setFocusable(false);
            holder.distanceTotal.setClickable(false);
            holder.distanceTotal.setFocusable(false);
            holder.cts.setClickable(false);
            holder.cts.setFocusable(false);
            if (holder.position != null) {
                holder.position.setClickable(false);
                holder.position.setFocusable(false);
            }

            return v;
        }

    }

    /**
     * Being a public static class lets the fragment manager instantiate it on its own when
     * restoring state; it reads the route id and point index from its arguments.
     */
    public static class EditRoutePointDialog extends androidx.fragment.app.DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String sRouteID = getArguments().getString("RteGUID");
            int index = getArguments().getInt("RPIndex");
            Route rte = null;
            if (sRouteID != null) {
                WaypointManager wpManager = WaypointManager.getInstance();
                rte = wpManager.findRoute(UUID.fromString(sRouteID));
            }
            Waypoint wp = rte.getWaypoint(index);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialog = inflater.inflate(
                    LayoutResources.dialog_edit_rteptparams, null);
            final EditText name = dialog
                    .findViewById(Ids.editTextRtePtName);
            // A missing waypoint leaves the name field empty, and OK then changes no label but
            // still reports or saves.
            if (wp != null) {
                name.setText(wp.getLabel(false));
            }
            final Waypoint waypoint = wp;
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setView(dialog)
                    .setTitle(
                            getResources().getString(StringIds.dialog_rtept_title))
                    .setPositiveButton(StringIds.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    if (waypoint != null) {
                                        waypoint.setLabel(name.getText().toString());
                                    }
                                    // With a target fragment, result 1 is sent to it so it redraws
                                    // and saves; otherwise the routes are saved here.
                                    if (getTargetFragment() != null) {
                                        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, null);
                                    } else {
                                        WaypointManager.getInstance().saveRoutes();
                                    }

                                }
                            })
                    .setNegativeButton(StringIds.cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog; the waypoint keeps its label.
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).create();
            return alertDialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

    }
}
