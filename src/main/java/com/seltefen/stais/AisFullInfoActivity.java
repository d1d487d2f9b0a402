/*
 * Shows a floating detail window for one AIS target, chosen by the MMSI passed in the
 * "AisFullInfoExtra" intent extra. onResume binds to StService without creating it; once
 * connected, the target with that MMSI is looked up in the service's target list and a one-second
 * Timer starts. Each tick posts message 1 to a Handler on the UI thread, which copies the target's
 * fields into the views, converting distance and speed to units read from shared preferences and
 * angles from radians to degrees. onStop cancels the timer, unbinds and clears the target's
 * assigned flag.
 */
package com.seltefen.stais;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltefen.services.StService;
import com.seltefen.stnmea.AisTarget;
import com.seltefen.stnmea.NmeaUtil;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.UnitConverter;

import java.util.Timer;
import java.util.TimerTask;

public class AisFullInfoActivity extends Activity {

    /**
     * Read only in onCreate to pick the display units, so unit changes made while this window is
     * open are not picked up.
     */
    private SharedPreferences settings;

    // View item references
    private TextView mmsiView;
    private TextView nameView;
    private TextView classView;
    private TextView registrationView;
    private TextView destinationView;
    private TextView dimensionsView;
    private TextView cpaView;
    private TextView tcpaView;
    private TextView bearingView;
    private TextView rangeView;
    private TextView positionView;
    private TextView deviceView;
    private TextView sogView;
    private TextView headingView;
    private TextView courseView;
    private TextView rateOfTurnView;
    private TextView imoView;
    private TextView typeView;
    private TextView maxDraughtView;
    private TextView etaView;
    private TextView cargoView;
    private TextView statusView;
    private TextView vendorView;
    private TextView timeUpdatedView;
    private ImageView flagView;

    private UnitConverter.Unit speedUnit;
    private UnitConverter.Unit distanceUnit;

    // AIS target
    private AisTarget target;
    /**
     * Holds -1 when the extra is absent; the lookup then matches a target only if one reports that
     * MMSI, and otherwise target stays null and nothing refreshes.
     */
    private int targetMmsi;

    // Parent service/activity
    protected StService service;
    /** Flag indicating whether we have called bind on the service. */
    private boolean bound;

    // Refresh handling
    private Timer refreshTimer;
    private Handler refreshHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds.LayoutResources.activity_aisfullinfo);

        // Let touches outside this window reach the windows behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Same preferences file that TargetListActivity reads.
        settings = getSharedPreferences("Seltefen.DKW1800.Settings", Context.MODE_PRIVATE);

        // get the target mmsi from the extras
        targetMmsi = getIntent().getIntExtra("AisFullInfoExtra", -1);

        mmsiView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueMMSI);
        // The MMSI is shown at once; all other fields keep their layout text until the first
        // refresh after the service connects.
        mmsiView.setText(Integer.toString(targetMmsi));

        nameView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueName);

        classView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueClass);

        registrationView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueRegistration);

        flagView = (ImageView) this.findViewById(ResourceIds.Ids.AisFullValueRegistrationFlag);

        destinationView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueDestination);

        dimensionsView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueDimensions);

        cpaView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueCPA);

        tcpaView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueTCPA);

        bearingView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueBRG);

        rangeView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueRNG);

        positionView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValuePosition);

        deviceView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueDevice);

        sogView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueSOG);

        headingView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueHDG);

        courseView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueCOG);

        rateOfTurnView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueROT);

        imoView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueIMO);

        typeView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueType);

        maxDraughtView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueMaxDraught);

        etaView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueETA);

        cargoView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueCargo);

        statusView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueStatus);

        vendorView = (TextView) this.findViewById(ResourceIds.Ids.AisFullValueVendor);

        timeUpdatedView = (TextView) this.findViewById(ResourceIds.Ids.AisFullTimeUpdated);

        // Preferences store unit codes, turned back into Unit values by fromCode; metres is used
        // when no code is stored.
        distanceUnit = UnitConverter.Unit.fromCode(settings.getInt("unitDistanceSmall", UnitConverter.Unit.M.getCode()));

        // Metres per second is used when no speed unit is stored.
        speedUnit = UnitConverter.Unit.fromCode(settings.getInt("unitSpeed", UnitConverter.Unit.MPS.getCode()));

        // Set the handler that can modify ui elements from the timertask.
        refreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Process incoming messages here
                if (msg.what == 1) {
                    // target is null until onServiceConnected finds a matching MMSI, so ticks
                    // before that, or with no match, change nothing.
                    if (target != null) {
                        Log.d("AIS","Refreshing AIS Info.");
                        nameView.setText(target.getShipName());
                        classView.setText(target.getTransponderClass());
                        registrationView.setText(target.getMmsiCountry().getCountry());
                        loadFlagImage();
                        destinationView.setText(target.getDestination());
                        int[] dimensions = target.getDimensions();
                        if (dimensions!=null) {
                            // Length is elements 2 and 3 summed and width elements 0 and 1; for
                            // {10, 5, 40, 20} the text becomes "15m × 60m". A null array leaves
                            // the previous text in place.
                            int length = dimensions[2] + dimensions[3];
                            int width = dimensions[0] + dimensions[1];
                            dimensionsView.setText(Integer.toString(width) + "m \u00D7 " + Integer.toString(length) + "m");
                        }
                        // Range values are taken as metres, converted to the small-distance unit
                        // and printed with no decimals.
                        cpaView.setText(String.format("%.0f", UnitConverter.convert(target.getNearestRange(), UnitConverter.Unit.M,distanceUnit))+" "+ UnitConverter.unitSymbol(distanceUnit));
                        tcpaView.setText(UnitConverter.formatDuration(target.getTimeToCpa()));
                        // Radians to degrees, truncated by the int cast: 1.0 rad gives 57.29… and
                        // shows "57°".
                        int bearingDeg = (int) (target.getBearingOther() * 180.0F / Math.PI);
                        bearingView.setText(Integer.toString(bearingDeg) + "\u00B0");
                        rangeView.setText(String.format("%.0f",UnitConverter.convertValue(target.getRange(), UnitConverter.Unit.M,distanceUnit))+" "+ UnitConverter.unitSymbol(distanceUnit));
                        String coordinates = NmeaUtil.formatCoordinate(target.getLatitudeRad(), 5, 0) + " / " + NmeaUtil.formatCoordinate(target.getLongitudeRad(), 5, 0);
                        positionView.setText(coordinates);
                        sogView.setText(String.format("%.1f",UnitConverter.convert(target.getSpeedOverGround(), UnitConverter.Unit.MPS,speedUnit)) +" "+UnitConverter.unitSymbol(speedUnit));
                        // A negative heading means none is available and is shown as "-"; the IMO
                        // and navigation status below follow the same rule.
                        String hdgText = target.getHeading() >= 0? Integer.toString((int) (target.getHeading() * 180.0F / Math.PI)) + "\u00B0" : "-";
                        headingView.setText(hdgText);
                        courseView.setText(Integer.toString((int)(target.getCourseOverGround() * 180.0F / Math.PI))+"\u00B0");
                        // Printed as returned, with no unit conversion.
                        rateOfTurnView.setText(String.format("%.0f",target.getRateOfTurn())+"\u00B0/min");
                        String imoText = target.getImo() >= 0 ? Integer.toString(target.getImo()) : "-";
                        imoView.setText(imoText);
                        typeView.setText(target.getShipTypeName());
                        // Draught, ETA, ship type code and navigation status are shown as raw
                        // integers, with no lookup into names.
                        maxDraughtView.setText(Integer.toString(target.getDraught()));
                        etaView.setText(Integer.toString(target.getEta()));
                        cargoView.setText(Integer.toString(target.getShipTypeCode()));
                        String statusText = target.getNavStatus() >= 0 ? Integer.toString(target.getNavStatus()) : "-";
                        statusView.setText(statusText);
                        vendorView.setText(target.getVendorId());
                        long timeUpdated = System.currentTimeMillis() - target.getLastUpdateTime();
                        // Seconds since the last update, via long division first: 4500 ms gives 4.
                        timeUpdatedView.setText(Integer.toString(Math.round(timeUpdated/1000L)));
                    }

                }
                super.handleMessage(msg);
            }
        };

        // Starts the flag at false on the launching intent; only onTargetButtonClick sets it true
        // and returns this intent as the result.
        getIntent().putExtra("target button clicked", false);
    }

    /**
     * Acts only once bound and a matching target was found. It passes the position in degrees,
     * then finishes with RESULT_OK so TargetListActivity closes as well.
     */
    public void onTargetButtonClick(View v){
        if (bound && target != null) {
            // Latitude and longitude are held in radians, while the osmdroid GeoPoint takes
            // degrees.
            org.osmdroid.util.GeoPoint targetPos = new org.osmdroid.util.GeoPoint(target.getLatitudeRad() * 180.0 / Math.PI, target.getLongitudeRad() * 180.0 / Math.PI);
            service.sendPosition(targetPos);
            setResult(Activity.RESULT_OK, getIntent().putExtra("target button clicked", true));
            finish();
        }
    }

    /**
     * Looks up a drawable in this package named after the target's flag icon. getIdentifier returns 0
     * when no such drawable exists, and the current flag image is then left unchanged.
     */
    private void loadFlagImage()
    {
        String iconId = target.getMmsiCountry().getFlagIcon();
        String resName = getPackageName() + ":drawable/" + iconId;
        // With a full "package:drawable/name" string, getIdentifier needs null type and package
        // arguments.
        int resourceId = getResources().getIdentifier(resName, null, null);
        if (resourceId > 0) {
            Drawable iconDrawable = getResources().getDrawable(resourceId);
            flagView.setImageDrawable(iconDrawable);
        }
    }

    /**
     * Binding on every resume pairs with the unbind in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Bind to the service
        bindToService();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The decor view only has window layout params once attached, so the window is moved here
        // and not in onCreate.
        setWindowPosition(10,10);
    }

    /**
     * Places the window with its top-left corner at the given pixel offsets. The cast holds
     * because an activity's decor view carries WindowManager.LayoutParams, and updateViewLayout
     * applies the new gravity and offsets.
     */
    private void setWindowPosition(int posX, int posY) {
        View rootView = getWindow().getDecorView();
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        ((WindowManager.LayoutParams) params).gravity = Gravity.LEFT | Gravity.TOP;
        ((WindowManager.LayoutParams) params).x = posX;
        ((WindowManager.LayoutParams) params).y = posY;
        getWindowManager().updateViewLayout(rootView, params);
    }

    /**
     * Starts refreshing the displayed information at a fixed rate.
     *
     * @param intervalMillis refresh period in milliseconds
     */
    private void startRefreshTimer(int intervalMillis) {
        // Instantiate the timer
        refreshTimer = new Timer();
        // Set the quick refresh task
        AisRefreshTask refreshTask = new AisRefreshTask();
        // The first run happens immediately, then every intervalMillis; at a fixed rate, runs
        // delayed by a busy thread are caught up rather than skipped.
        refreshTimer.scheduleAtFixedRate(refreshTask, 0L, intervalMillis);
    }

    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            StService.LocalBinder binder = (StService.LocalBinder) service;
            // The cast holds only because the service runs in this process and returns its
            // LocalBinder.
            AisFullInfoActivity.this.service = binder.getService();

            // Linear search by MMSI in which the first match wins. It runs once per connection, so
            // a target that appears in the service later is not picked up.
            for (AisTarget t : AisFullInfoActivity.this.service.getAisTargets()) {
                if (t.getMmsi() == targetMmsi) {
                    target = t;
                    break;
                }
            }
            // Now that we are connected to the service, we can start a timer
            // to refresh the displayed ship
            startRefreshTimer(1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The timer and the target reference are left as they are, so the handler keeps
            // showing the AisTarget object already held.
            service = null;
        }
    };

    /**
     * Binds the activity to the service, without starting it
     * if it is not running.
     */
    private void bindToService() {
        // Bind to the service
        Intent intent = new Intent(this, StService.class);
        // Flags of 0 omit BIND_AUTO_CREATE, so onServiceConnected fires only while StService is
        // running.
        bindService(intent, serviceConnection, 0);
        // Set as soon as the bind is requested, before any connection, so onTargetButtonClick also
        // checks target.
        bound = true;
    }

    /**
     * Unbinds the activity from the service, if it is bound.
     */
    private void unbindFromService() {
        // The guard keeps a second onStop from calling unbindService on a connection that is no
        // longer bound.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * The refresh task timer triggers. We only send a message, and let the handler take care of it.
     * Only the UI thread can modify the UI.
     */
    class AisRefreshTask extends TimerTask {
        /**
         * Runs on the Timer's background thread, so it only posts a message.
         */
        public void run() {
            if (bound) {
                requestRefresh();
            }
        }
    }

    private void requestRefresh() {
        Message msg = Message.obtain(); // Creates an new Message instance
        // The value 1 is the only one handleMessage acts on.
        msg.what = 1;
        refreshHandler.sendMessage(msg);
    }

    @Override
    public void onStop() {
        // refreshTimer is still null when the service never connected.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        unbindFromService();

        // Clears the assigned flag on the AisTarget object shared with the service when this
        // window stops.
        if(target != null) target.setAssigned(false);

        super.onStop();
    }
}
