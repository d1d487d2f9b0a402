package com.seltefen.stais;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltefen.services.StService;
import com.seltefen.stnmea.AisTarget;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.UnitConverter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * List of AIS targets from StService, refiltered and resorted by range every refresh period. A tap
 * opens the details window. A long press registers the target's position and closes the list.
 */
public class TargetListActivity extends Activity {

    // Reference to this activity.
    public TargetListActivity activity;

	private StService service;
	private Boolean serviceBound = false;
	private boolean initialized = false;

    private ListView listView;
    private ArrayList<AisTarget> targets;
    private AisTargetListAdapter adapter;
    private Timer refreshTimer;
    private int refreshPeriodMillis = 1000;
    private Handler refreshHandler;

    private TextView objectCountView;
    private AisTarget ownShip;

    private Comparator<AisTarget> distanceComparator;

    private SharedPreferences settings;
    protected int aisTimeoutMillis;
    private UnitConverter.Unit largeDistanceUnit;
    private UnitConverter.Unit smallDistanceUnit;
    private UnitConverter.Unit speedUnit;

	/**
	 * Defines callbacks for service binding, passed to bindService().
     * Provides access to the StService object.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className,
                                       IBinder localBinder) {
	        // We've bound to the service, cast the IBinder and get the service instance
            StService.LocalBinder binder = (StService.LocalBinder) localBinder;
            service = binder.getService();
            // Now that we are connected to the service, we can start a timer
            // to refresh the displayed ships
            startRefreshTimer(refreshPeriodMillis);
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName arg0) {
            service = null;
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this; // Assign a reference to ourselves.

        setContentView(ResourceIds.LayoutResources.activity_target_list);
        settings = getSharedPreferences("Seltefen.DKW1800.Settings", Context.MODE_PRIVATE);

        // Remember the time after which an AIS target should be considered "lost"
        this.aisTimeoutMillis = settings.getInt("aisTimeOut", 6)*60000;
        largeDistanceUnit = UnitConverter.Unit.fromCode(settings.getInt("unitDistanceLarge", UnitConverter.Unit.NMILE.getCode()));
        smallDistanceUnit = UnitConverter.Unit.fromCode(settings.getInt("unitDistanceSmall", UnitConverter.Unit.M.getCode()));
        speedUnit = UnitConverter.Unit.fromCode(settings.getInt("unitSpeed", UnitConverter.Unit.KNOT.getCode()));

        // Initialize the text field for the ship count.
        objectCountView = (TextView) this.findViewById(ResourceIds.Ids.aisInfoObjectsValue);

        // prepare the listview and adapter
        listView = (ListView) this.findViewById(ResourceIds.Ids.listView1);
        targets      = new ArrayList<>();
        // The adapter is backed by targets itself, so clearing and refilling that list changes
        // what the adapter shows.
        adapter  = new AisTargetListAdapter(this, ResourceIds.LayoutResources.ais_listview_item_row, targets, largeDistanceUnit, smallDistanceUnit, speedUnit);

        // Sorts targets by range to own ship; SART targets come first.
        distanceComparator = new Comparator<AisTarget>() {
            @Override
            public int compare(AisTarget lhs, AisTarget rhs) {
                return compareByDistance(lhs, rhs);
            }

            public int compareByDistance(AisTarget lhs, AisTarget rhs) {
                double rng1 = Double.POSITIVE_INFINITY;
                double rng2 = Double.POSITIVE_INFINITY;
                if (ownShip.isValidPosition()) {
                    if (!lhs.isSart()) {
                        if (lhs.isValidPosition()) {
                            rng1 = lhs.computeRangeTo(ownShip);
                        } else {
                            Log.d("COMPARE", "Pos NOT Okay.");
                        }
                    } else
                        rng1 = -1;
                    if (!rhs.isSart()) {
                        if (rhs.isValidPosition()) {
                            rng2 = rhs.computeRangeTo(ownShip);
                        } else {
                            Log.d("COMPARE", "Pos NOT Okay.");
                        }
                    } else
                        rng2 = -1;
                }
                return Double.compare(rng1,rng2);
            }
        };

        // targets is still empty here, so the comparator is not called while ownShip is still
        // null.
        adapter.sort(distanceComparator);          // Sort the ships by distance to own ship.
        listView.setAdapter(adapter);

        Log.d("NMEA","onCreate()");
        // Set the on-item-click listener for the list view.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes targets directly because it is the adapter's backing list.
                openTargetDetails(targets.get(position));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (serviceBound) {
                    AisTarget target = targets.get(position);
                    org.osmdroid.util.GeoPoint targetPos = new org.osmdroid.util.GeoPoint(target.getLatitudeRad() * 180.0 / Math.PI, target.getLongitudeRad() * 180.0 / Math.PI);
                    service.sendPosition(targetPos);
                    finish();
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        // Set the handler that can modify ui elements from the timertask.
        refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Process incoming messages here
                if (msg.what == 1) {
                    Log.d("COMPARE","Creating new Targetlist");
                    // ownShip is refreshed before sorting because the comparator measures ranges
                    // against it.
                    ownShip = service.getOwnShip();
                    targets.clear();
                    long currentTime = System.currentTimeMillis();
                    for (AisTarget target : service.getAisTargets()) {
                        // Targets not updated within aisTimeoutMillis are left out of the list.
                        if (currentTime - target.getLastUpdateTime() < aisTimeoutMillis) {
                            // When configured, filter ships that are outside of the configured range.
                            boolean filterDistance = settings.getBoolean("aisfilterDistanceOn",false);
                            // 57.29577951308232 is 180/π, converting radians to degrees. This
                            // check is skipped when the filter is off or own position is unknown.
                            // The "aisFilterDistance" default of Float.MAX_VALUE keeps every
                            // target.
                            if (!filterDistance || (service.getPosition() == null) || !(new org.osmdroid.util.GeoPoint(target.getLatitudeRad() * 57.29577951308232, target.getLongitudeRad() * 57.29577951308232).distanceTo(service.getPosition().getGeoPoint())> settings.getFloat("aisFilterDistance",Float.MAX_VALUE)))
                            // When configured, filter ships that are (nearly) stationary.
                            if (!settings.getBoolean("aisFilterMovingShips",false) || !(target.getSpeedOverGround() < 0.25722f)) {
                                targets.add(target);
                            }
                        }
                    }
                    // Sorted after refilling and before notifying, so the list never draws in
                    // unsorted order.
                    adapter.sort(distanceComparator);
                    objectCountView.setText(Integer.toString(targets.size()));
                    adapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };

    }

    protected void openTargetDetails(AisTarget ship){
        Intent intent = new Intent(this, AisFullInfoActivity.class);
        intent.putExtra("AisFullInfoExtra", ship.getMmsi());
        // The layout resource id doubles as the request code. onActivityResult matches on the same
        // value.
        startActivityForResult(intent, ResourceIds.LayoutResources.activity_aisfullinfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the list as well when the details window reports its target button was used.
        // Results without extras are ignored.
        if (data != null && data.getExtras() != null)
            if (requestCode == ResourceIds.LayoutResources.activity_aisfullinfo) {
                if (data.getExtras().getBoolean("target button clicked", false))
                    finish();
            }
    }

    /**
     * When the activity re-opens, make sure to rebind with the
     * service.
     */
    @Override
    public void onResume() {
        // Bind to the service

        super.onResume();
        bindToService();

    }

    public AisTarget getOwnShip() {
        return ownShip;
    }

    private void requestListRefresh() {
        Message msg = Message.obtain(); // Creates an new Message instance
        msg.what = 1;
        refreshHandler.sendMessage(msg);
    }

    private void bindToService() {
        Intent intent = new Intent(this, StService.class);
        // BIND_AUTO_CREATE starts StService if needed, unlike the details window, which binds with
        // flag 0.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    private void unbindFromService() {
        if (serviceBound){
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private void startRefreshTimer(int intervalMillis) {
        this.refreshPeriodMillis = intervalMillis;
        // Create the timer
        refreshTimer = new Timer();
        // Schedule the refresh task
        TargetListRefreshTask refreshTask = new TargetListRefreshTask();
        refreshTimer.scheduleAtFixedRate(refreshTask, 0L, intervalMillis);
    }

    /**
     * The refresh task timer triggers. We only send a message, and let the handler take care of it.
     * Only the UI thread can modify the UI.
     */
    class TargetListRefreshTask extends TimerTask {
        public void run() {
            if (serviceBound)
                requestListRefresh();
        }
    }


    @Override
    public void onStop() {
    	super.onStop();
        // The timer is cancelled before unbinding so no refresh is requested after the service
        // link is released.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    	unbindFromService();
    }
}
