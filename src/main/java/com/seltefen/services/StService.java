/*
 * Runs as a long-lived bound Android service that gathers navigation data from the phone's GPS
 * NMEA stream, a Bluetooth link or TCP/UDP sockets, and turns it into shared state. That state is
 * a GpsFix, an own-ship AisTarget, a list of AIS targets and many preformatted display strings,
 * which bound clients read through getters. Every incoming line, whatever its source, goes through
 * parseNmeaSentence, which updates the state and pings the UI through the handler from
 * setUiHandler using integer message codes. Device sensors feed a smoothed compass heading, and a
 * paired wearable receives course, speed and waypoint data through the Wearable Data API. Alarms
 * for no GPS, waypoint approach and depth appear as dialogs, sounds, in-app messages or
 * notifications. Clients must bind, then call setUiHandler, setStatusListener and setUnits before
 * data arrives, because the parsing and formatting paths call these directly.
 */
package com.seltefen.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.seltefen.bluetooth.ConnectThread;
import com.seltefen.connection.BluetoothConnection;
import com.seltefen.connection.Connection;
import com.seltefen.connection.ConnectionManager;
import com.seltefen.connection.NetworkConnection;
import com.seltefen.connection.TcpConnection;
import com.seltefen.connection.UdpConnection;
import com.seltefen.map.overlay.CompassOverlay;
import com.seltefen.instruments.InstrumentStore;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.settings.AppSettings;
import com.seltefen.stnmea.AisFragment;
import com.seltefen.stnmea.AisMessage;
import com.seltefen.stnmea.AisTarget;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.stnmea.GprmcSentence;
import com.seltefen.stnmea.HeadingSentence;
import com.seltefen.stnmea.MeasurementSentence;
import com.seltefen.stnmea.NmeaSentence;
import com.seltefen.stnmea.NmeaUtil;
import com.seltefen.stnmea.SartDialog;
import com.seltefen.stnmea.TrackStyle;
import com.seltefen.stnmea.TrackedTargetSentence;
import com.seltefen.stnmea.VariationSentence;
import com.seltefen.stnmea.VectorSentence;
import com.seltefen.stnmea.sources.Type1Source;
import com.seltefen.stnmea.sources.Type2Source;
import com.seltefen.stnmea.sources.Type8Source;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.NoGpsDialog;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.track.NavTrack;
import com.seltefen.util.CoordinateFormat;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.UnitConverter.FormattedValue;
import com.seltefen.util.UnitConverter.Unit;
import com.seltefen.waypoint.RouteNavigator;
import com.seltefen.waypoint.Waypoint;
import com.seltefen.waypoint.Waypoint2;
import com.seltefen.waypoint.WaypointManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Implements the sensor, location, Google API connection and wearable data callbacks itself, so
 * `this` is the listener registered with each of those APIs.
 */
public class StService extends Service implements
        SensorEventListener, LocationListener,
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.wearable.DataApi.DataListener {

    /**
     * Track that receives a copy of each valid GPRMC fix; while it is null, position logging and
     * the low-battery saves are skipped.
     */
    private NavTrack logger = null;
    /**
     * Loop flag of the no-GPS alarm thread; clearing it ends the thread after its current
     * one-second sleep.
     */
    protected boolean alarmActive;

    /**
     * Only one alarm thread runs at a time; startAlarm reuses it while it is alive.
     */
    private Thread alarmThread;

    // True heading
    private float headingTrue;
    private String headingText;
    // Difference between course over ground and heading
    private String headingOffsetText;
    // Compass point of the heading
    private String headingCompassPoint;


    /**
     * Depth below the surface from the last DBT or DPT sentence: the raw reading plus the surface
     * offset.
     */
    private float depthTotal;
    private String depthWhole;
    private String depthFraction;

    /**
     * Orders AIS targets by range from own ship; it is built in onCreate because it reads ownShip.
     */
    private Comparator<AisTarget> distanceComparator;

    private float batteryLevel;
    public String lastMessage;
    /**
     * Settings store opened in onCreate; alarm, unit, offset and format options are read from it.
     */
    private SharedPreferences preferences;
    /**
     * Created in onStartCommand; network threads post their 'Connection lost' toasts through it.
     */
    private Handler mainHandler;

    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;
    private BroadcastReceiver gpsAlarmReceiver;
    /**
     * Registered in startConnections and unregistered in onDestroy; it passes every battery
     * broadcast to onBatteryChanged.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(context, intent);
        }
    };

    private BluetoothDevice bluetoothDevice;

    // Unit of travel
    private Unit distanceUnit;

    /**
     * Depth from the previous sentence, saved before each update so checkDepthAlarm can detect a
     * downward crossing of the threshold.
     */
    private float previousDepth;
    /**
     * Subtracted from the raw reading to give depth below keel; the surface offset is added to
     * give total depth.
     */
    private float sounderKeelOffset;
    private float sounderSurfaceOffset;
    private float depthBelowKeel;

    private ConnectThread bluetoothThread;

    private NotificationManager notificationManager;

    /**
     * LED indicator that blinks green or red for each GPRMC sentence; parseNmeaSentence calls it
     * directly.
     */
    private MainActivity.LedIndicator statusListener;

    /**
     * Shared holder whose nav field setPosition keeps pointing at the current GpsFix, so the
     * compass overlay reads the same object.
     */
    public CompassOverlay.NavHolder stnmeaState = new CompassOverlay.NavHolder();

    // Event interface: class can implement this to get nmea strings
    public interface NmeaListener {
        /**
         * Receives each raw line from Bluetooth and network sources, plus the status strings
         * 'Connecting', 'Time out exception' and 'IOException' from network tasks. It runs on the
         * network thread for TCP/UDP and on the handler's thread for Bluetooth.
         */
        void onNmeaReceived2(String msg, Connection con);
    }

    // List of all nmea listeners
    private final ArrayList<NmeaListener> nmeaListeners =
            new ArrayList<NmeaListener>();

    // handler to send messages to UI thread
    private Handler uiHandler = null;

    // binder given to clients
    private final IBinder binder = new LocalBinder();

    // handle nmea messages from network devices (e.g. AIS)
    private ArrayList<TcpConnectionTask> tcpConnections;

    /**
     * Shared by all network tasks: set while one is opening or reading its connection, cleared
     * when a task ends.
     */
    private boolean connecting = false;

    /**
     * Visible in-app alarm texts; showAlarmMessage adds entries and removes each one again after
     * 20 seconds.
     */
    private ArrayList<AlarmMessage> alarmMessages = new ArrayList<>();

    /**
     * Class to give to clients
     */
    public class LocalBinder extends Binder {
        /**
         * Lets a bound client in the same process call the service's public methods directly.
         */
        public StService getService() {
            // Return this instance of StService so clients can call public methods
            return StService.this;
        }
    }

    // output from a GPS (not from other ships/beacons etc.)
    private GpsFix position = null;
    /**
     * Starts at -1, holds the time of the first network line, then becomes -2 and stays there once
     * more than 10 seconds have passed. It is updated only while the location service setting is
     * off.
     */
    private long gpsFixTime = -1;

    // whatever GPS says.
    private float courseOverGround = -1.0f;

    private float speedLimit = 0;
    /**
     * Set as the accuracy of the last known position in onCreate.
     */
    private float dampingSpeed = 1000f;
    /**
     * Passed as the first argument of every AisTarget.computeCpa call in
     * updateInstrumentPositions.
     */
    private float dampingDistance = 600f;
    private float speedThreshold = 0;

    /**
     * Flag copied onto the last known position in onCreate.
     */
    private boolean trackCourse = true;

    //true means the filter is on
    private boolean gpsFilter = false;

    /**
     * Seconds counted by the alarm thread. A valid GPRMC fix resets it to 0, so the no-GPS alarm
     * fires only after that many seconds pass without a fix.
     */
    private int alarmCounter = 0;

    // Number of satellites in view
    private int satellitesInView = 0;

    private double distanceAccumulator = 0;
    /**
     * Display strings start as placeholders and are rewritten by applyGpsData on each valid GPRMC
     * fix.
     */
    private String courseDegrees = "0\u00b0";
    private String compassPoint = "N";
    private String speedWhole = "-"; // integer part (e.g. '35' for speed of 35.8)
    private String speedFraction = ".-"; // fractional part (e.g. '.8' for speed of 35.8)
    private String speedUnitLabel = "";


    private String latitudeText = "";
    private String longitudeText = "";
    /**
     * Fix mode from GP GSA sentences; getFixAndSatellites joins it with the satellite count, e.g.
     * '3/9'.
     */
    private String fixQuality = "0";
    private String gpsDate = "";
    private String utcTime = "";

    // Timer for TCP connection
    private Timer refreshTimer;

    private boolean compassRegistered;
    private SensorManager sensorManager;

    /**
     * A compass is possible with a rotation-vector sensor alone, or with both an accelerometer and
     * a magnetometer.
     */
    public boolean hasCompassSensors() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        return hasRotationSensor()
                || ((sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0)
                && (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0));
    }

    private boolean hasRotationSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR).size() > 0;
    }

    /**
     * This method binds compass to onSensorChanged
     *
     * @param isActive true if active, false if not.
     */
    public void setCompassActive(boolean isActive) {
        compassRegistered = isActive;
        if (isActive) {
            Log.d("COMPASS", "Registering Compass");
            sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            // The rotation-vector sensor is preferred because it gives a full orientation by
            // itself. The fallback needs accelerometer and magnetometer readings, which
            // onSensorChanged combines once both have arrived.
            if (hasRotationSensor()) {
                sensorManager.registerListener(this, sensorManager
                                .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
            } else {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_UI);
            }
        } else {
            // One unregister call removes every sensor registered above for this listener.
            sensorManager.unregisterListener(this);
        }
    }

    // sensors
    private float[] accelerometerValues;
    private float[] magnetometerValues;
    /**
     * Last rotation matrix remapped to the screen rotation by the rotation-vector path, as a
     * row-major 3x3 array.
     */
    float[] rotationMatrix = new float[9];

    /**
     * Orientation angles in radians, as returned by SensorManager.getOrientation.
     */
    private float azimuth = 0; // north
    private float pitch = 0;
    private float roll = 0;

    /**
     * Scratch point that fillWaypointPosition overwrites with the active waypoint before each
     * distance or bearing calculation.
     */
    private org.osmdroid.util.GeoPoint waypoint = new org.osmdroid.util.GeoPoint(0, 0); // Waypoint (in microdegrees)

    /**
     * Passes the point to the UI thread as message code 60 and drops null points; setUiHandler
     * must have been called first.
     */
    public void sendPosition(org.osmdroid.util.GeoPoint point) {
        if (point != null) {
            Message msg = Message.obtain();
            msg.what = 60;
            msg.obj = point;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Starts a background thread that shows the no-GPS dialog when the
     * counter reaches the given number of seconds.
     */
    public void startAlarm(final int time) {
        Log.d("ALARM", "Starting alarm counter");
        int sleepTime = 1000;
        alarmActive = true;
        // Resetting the counter also restarts the countdown of a thread that is already running.
        alarmCounter = 0;

        //don't enter if it is already running
        if (alarmThread == null || (alarmThread != null && !alarmThread.isAlive())) {
            // A new thread starts only when none exists or the previous one has ended; otherwise
            // the live thread just picks up the reset counter and flag.
            alarmThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Each pass sleeps one second and counts it. With time 10, the tenth pass
                    // without a reset reaches the limit.
                    while (alarmActive) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        alarmCounter++;
                        Log.d("ALARM", "Alarm counter: " + alarmCounter);
                        if (alarmCounter >= time) {
                            // With the sound alarm setting on, the loop stops and the dialog
                            // opens. With it off, the thread just ends and no dialog appears.
                            if (preferences.getBoolean("soundAlarm", false) == true) {
                                stopAlarm();
                                showNoGpsDialog(time);
                            } else {
                                alarmActive = false;
                            }
                            alarmCounter = 0;
                        }
                    }
                }
            });
            alarmThread.start();
        }
    }

    /**
     * Stops running background thread.
     */
    public void stopAlarm() {
        alarmCounter = 0;
        alarmActive = false;
    }

    /**
     * Show activity with dialog to turn on GPS
     *
     * @param alarmTime
     */
    protected void showNoGpsDialog(int alarmTime) {
        // FLAG_ACTIVITY_NEW_TASK is required because a service context, not an activity, starts
        // this activity.
        Intent i = new Intent(this, NoGpsDialog.class);

        i.putExtra("NOGPSTIME", alarmTime);
        // Tells the dialog whether MainActivity was in the foreground when the alarm fired.
        i.putExtra("MainactivityInForeground", MainActivity.active);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * @param tobeLogged track that receives the positions
     */
    public void setLogger(NavTrack tobeLogged) {
        this.logger = tobeLogged;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    // Track update interval (in milliseconds)
    private long trackIntervalMs;

    /**
     * While false, logPosition returns at once and no points are added.
     */
    private boolean trackingEnabled = true;
    private long lastTrackTime = 0;

    // Distance unit
    private String distanceUnitName;
    /**
     * Seconds to the active waypoint at the current speed. 0 means there is no estimate, and the
     * ETA getters then return placeholders.
     */
    private int timeToWaypointSeconds = 0;
    /**
     * Set when an AIS target is added or updated; cleared when a client fetches the list through
     * getAisTargets.
     */
    private boolean dirty = false;
    private String etaValue = "-";
    private String etaSecondaryValue = "";
    private String etaUnit = "";
    private String etaSecondaryUnit = "";

    /**
     * Connection type of the GPS source chosen in startConnections; stays -1 until an enabled one
     * is found.
     */
    private int gpsConnectionType = -1;
    private ArrayList<GpsFix> positionHistory = new ArrayList<>();

    //low battery issues
    private Boolean lowBattery = false;
    /**
     * Time of the last low-battery track save. logPosition and onBatteryChanged share it, so both
     * keep the same five-minute spacing.
     */
    private long lastBatteryAlert = 0;
    // Rate-limit track saves to every 5 minutes when battery is low.
    private long batteryAlertIntervalMs = 300000;



    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TCPService", "Creating service");

        //Create variables
        preferences = getSharedPreferences("Seltefen.DKW1800.Settings", 0);

        // Read once here; the network tasks use it to decide whether the gpsFixTime timer runs.
        locationServiceEnabled = preferences.getBoolean("locServ", true);
        // The settings screen stores the position format as the FormatStyle code under
        // "positionFormat"; decimal degrees (AFDEG) is shown as "DD".
        positionFormat = preferences.getInt("positionFormat", CoordinateFormat.FormatStyle.AFDEGMIN.getCode())
                == CoordinateFormat.FormatStyle.AFDEG.getCode() ? "DD" : "DMS";
        // Minimum milliseconds between track points, 2000 when nothing is stored; setTrackInterval
        // can change it later.
        trackIntervalMs = preferences.getInt("trackInterval", 2000);
        gpsFilter = preferences.getBoolean("gpsFilter", false);
        Log.d("pieter", "StService oncreate: gpsFilter " + String.valueOf(gpsFilter));

        //set units
        boolean distanceNautical = preferences.getBoolean("unitsNautical",
                true);
        if (distanceNautical)
            distanceUnitName = "nmile";
        else
            distanceUnitName = "km";
        // Offsets as stored by the settings; setSounderOffsets replaces them at run time.
        sounderKeelOffset = preferences.getFloat("SOUNDER_OFFSET_KEEL", 0);
        sounderSurfaceOffset = preferences.getFloat("SOUNDER_OFFSET_SURFACE", 0);

        //Initialize variables
        tcpConnections = new ArrayList<TcpConnectionTask>();
        // A CopyOnWriteArrayList lets clients iterate the targets while network threads append to
        // it.
        aisTargets = new CopyOnWriteArrayList<AisTarget>();
        targetBuffer = new ArrayList<AisTarget>();
        pendingMessages = new ArrayList<AisMessage>();
        // Own ship must exist before the last known position is copied into it below.
        ownShip = new AisTarget(1);

        // Get location manager
        locationManager = (LocationManager) this.getSystemService(
                Context.LOCATION_SERVICE);

        //Set position to last known position
        setPosition(GpsFix.fromLocation(org.osmdroid.util.LocationUtils.getLastKnownLocation(locationManager)));
        // When no position is available, own ship has no coordinates until the first valid GPRMC
        // fix.
        if (position != null) {
            position.setFlagged(trackCourse);
            position.setAccuracy(dampingSpeed);
            ownShip.setLatitude(position.getLatitude());
            ownShip.setLongitude(position.getLongitude());
        }

        distanceComparator = new Comparator<AisTarget>() {

            @Override
            public int compare(AisTarget arg0, AisTarget arg1) {
                return compareDistance(arg0, arg1);
            }

            // SART targets sort first; targets without a valid position sort last
            public int compareDistance(AisTarget arg0, AisTarget arg1) {
                // -1 is kept for SART targets, so they sort ahead of every real range, which is
                // never negative.
                double arg0Value = -1;
                double arg1Value = -1;

                // Without a valid own position, every target gets infinity and they all compare
                // equal, SART targets included.
                if (ownShip.isValidPosition()) {
                    if (!arg0.isSart()) {
                        if (arg0.isValidPosition()) {
                            arg0Value = arg0.computeRangeTo(ownShip);
                        } else {
                            Log.d("COMPARE", "Pos NOT Okay.");
                            // Targets without a valid position get infinity and sort last. For
                            // example, ranges 1200 and 300 make Double.compare positive, so the
                            // 300 target comes first.
                            arg0Value = Double.POSITIVE_INFINITY;
                        }
                    }
                    if (!arg1.isSart()) {
                        if (arg1.isValidPosition()) {
                            arg1Value = arg1.computeRangeTo(ownShip);
                        } else {
                            Log.d("COMPARE", "Pos NOT Okay.");
                            arg1Value = Double.POSITIVE_INFINITY;
                        }
                    }
                } else {
                    arg0Value = Double.POSITIVE_INFINITY;
                    arg1Value = Double.POSITIVE_INFINITY;
                }
                return Double.compare(arg0Value, arg1Value);
            }
        };


        //set up googleApi
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this).build();

        // When an 'actionGpsAlarm' broadcast carries a true extra and the sound alarm setting is
        // on, this restarts the ten-second no-GPS countdown.
        gpsAlarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("actionGpsAlarm")) {
                    boolean extra = intent.getBooleanExtra("actionGpsAlarmExtra", false);
                    if (extra) {
                        if (preferences.getBoolean("soundAlarm", false) == true) {
                            startAlarm(10);
                        }
                    }
                }
            }
        };
        registerReceiver(gpsAlarmReceiver, new IntentFilter("actionGpsAlarm"));


        // The countdown starts at creation, so the dialog appears if no valid fix arrives within
        // ten seconds.
        if (preferences.getBoolean("soundAlarm", false) == true) {
            startAlarm(10);
        } else {
            stopAlarm();
        }

        //compass
        applyDeclination = preferences.getBoolean("COMPASS_APPLY_DECLINATION", true);
        // Both ring buffers start at zero. Zero pairs add nothing to the sums in onSensorChanged,
        // so the first reading alone already gives its own angle.
        compassSines = new float[SENSOR_BUFFER_SIZE];
        Arrays.fill(compassSines, 0);
        compassCosines = new float[SENSOR_BUFFER_SIZE];
        Arrays.fill(compassCosines, 0);
    }

    /**
     * Puts the service in the foreground with a low-importance notification. Its channel id is the
     * package name, and on Android O and later the channel is created before use.
     */
    private void startForegroundNotification() {

        CharSequence text = getText(ResourceIds.StringIds.remote_service_started);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(getPackageName(), getPackageName(),
                            NotificationManager.IMPORTANCE_LOW));
        }

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, getPackageName())
                .setContentTitle(text);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getPackageName());
        }
        builder.setSmallIcon(ResourceIds.Drawable2.ic_notification);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tapping the notification opens MainActivity the way the launcher does, reusing the
        // existing task.
        final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // The notification id is the same value as the string resource id used for the title.
        startForeground(ResourceIds.StringIds.remote_service_started, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // new Handler() binds to the thread running onStartCommand, which is the main thread, so
        // runnables posted from network threads run there.
        mainHandler = new Handler();
        // onConnected adds the wearable data listener once this asynchronous connect succeeds.
        googleApiClient.connect();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A failure to go foreground is only logged; the service keeps running in the background.
        try {
            startForegroundNotification();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return Service.START_STICKY;
    }

    /**
     * Unregisters receivers and listeners. Also cancels all timers and threads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(gpsAlarmReceiver);

        // Removes the data listener before disconnecting, which reverses the order used in
        // onConnected.
        Wearable.DataApi.removeListener(googleApiClient, this);
        googleApiClient.disconnect();

        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        // Unregistering throws if startConnections never registered the receiver; that case is
        // ignored.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {  // in the off chance that no receiver was registered
        }
        // Clearing running makes each network task stop after its current read. The list is
        // cleared under the same lock that registerTcpConnection and reconnectTcpConnections use.
        try {
            if (refreshTimer != null)
                refreshTimer.cancel();
            synchronized (this) {
                for (TcpConnectionTask client : tcpConnections)
                    client.running = false;
                tcpConnections.clear();
            }
        } catch (Exception ex) {
        }
        try {
            bluetoothThread.cancel();
            Log.d("BT", "Canceling Bluetooth in Bluetooth Service");
        } catch (Exception ex) {
        }
        stopAlarm();
        try {
            stopGpsListening();
            Log.d("LS", "Stopping Location Service");
        } catch (Exception ex) {

        }
        // Saves the track so that positions logged since the last save are kept.
        if (hasLogger()) {
            logger.save();
        }

        // Turns the status LED off so a bound UI does not show a stale state.
        if (statusListener != null)
            statusListener.setLed(MainActivity.LedColor.off);
    }


    public void closeBluetoothThread() {
        if (bluetoothThread == null)
            return;
        try {
            bluetoothThread.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Bound clients get the LocalBinder and call the service directly; this works only inside the
     * same process.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    // Registers the wearable data listener once the client is connected
    @Override
    public void onConnected(Bundle arg0) {

        // Registers only after the client has connected; onDestroy removes the listener.
        Wearable.DataApi.addListener(googleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult arg0) {
    }


    /**
     * Reads the values sent by the wearable device.
     */
    private float[] wearOrientation;
    private Asset screenAsset;
    private Bitmap screenBitmap;
    private int wearPage = -1;

    @Override
    public void onDataChanged(com.google.android.gms.wearable.DataEventBuffer dataEvents) {

        for (Iterator iterator = dataEvents.iterator(); iterator.hasNext(); ) {
            DataEvent event = (DataEvent) iterator.next();
            // Per the DataEvent constants, type 1 is a changed item and type 2 a deleted one.
            if (event.getType() == 1) { // changed item
                DataItem item = event.getDataItem();

                // '/values' is the same path that sendWearData writes to, so both directions share
                // one data item path.
                if (item.getUri().getPath().compareTo("/values") == 0) {
                    DataMap map = DataMapItem.fromDataItem(item).getDataMap();

                    // Orientation floats from the wearable are stored and the UI is pinged with
                    // message code 81; clients read them through getWearOrientation.
                    if (map.containsKey("wearValueOrientation")) {
                        float[] mapFloats = map.getFloatArray("wearValueOrientation");
                        if (mapFloats != null) {
                            wearOrientation = mapFloats;
                            Message msg = Message.obtain();
                            msg.what = 81;
                            uiHandler.sendMessage(msg);
                        }
                    }
                    if (map.containsKey("wearValuePage")) {
                        wearPage = map.getInt("wearValuePage");
                        Log.d("DATACHANGED", "CurrentWearPage changed to: " + wearPage);
                        // Converts a screenshot at once. parseNmeaSentence then refreshes it at
                        // most once a second for as long as the page stays at 7.
                        if (wearPage == 7) { // centre screen page
                            sendScreenshotAsset();

                        }
                    }
                }
            } else if (event.getType() == 2) {
                // deleted items are ignored
            }
        }

    }

    public int getWearPage() {
        return wearPage;
    }


    /**
     * Time of the last screenshot refresh, used to space refreshes at least one second apart.
     */
    private long lastWearUpdate = 0;

    /**
     * Called by MainActivity on every position update; checks the approach alarm against the
     * navigator's next point.
     */
    public void setNavigator(RouteNavigator routeNavigator) {
        // Only runs the approach alarm check; no navigator reference is kept.
        checkNavigationAlarm(routeNavigator);
    }

    /**
     * A shared flag in WaypointManager latches the alarm. It sounds once when the boat first comes
     * inside the radius and re-arms only when the boat leaves it, the target disappears or the
     * setting is turned off. For example, with radius 50, a distance of 48 alarms, 45 stays silent
     * and 60 re-arms it.
     */
    public void checkNavigationAlarm(RouteNavigator routeNavigator) {
        if (routeNavigator == null) {
            return;

        }
        if (preferences.getBoolean("navigationWaypointAlarmOn", false)) { // check if notifications are turned on for next waypoint
            // A current route point takes priority; the standalone last waypoint is checked only
            // when there is no route point.
            Waypoint nextPoint = routeNavigator.getCurrentPoint();
            if (nextPoint != null) {
                //Check for a route
                if (nextPoint != null) {
                    org.osmdroid.util.GeoPoint waypoint = new org.osmdroid.util.GeoPoint(0, 0);
                    nextPoint.writeTo(waypoint);
                    // Without a stored alarm distance, 50 m applies, as the settings show.
                    if (position.distanceTo(waypoint) < preferences.getInt("navigationWaypointAlarmDistanceM", 50)) {
                        //We are in distance to sound an alarm

                        if (!WaypointManager.navigating) {

                            alertWaypoint(nextPoint); //sound that Alarm
                        }
                        WaypointManager.navigating = true;
                    } else {
                        WaypointManager.resetNavigationFlag();
                    }
                }

            } else { //check for waypoint
                // Same distance test as above, but against the WaypointManager's last waypoint and
                // with the waypoint wording in the message.
                Waypoint2 nextPoint2 = WaypointManager.getInstance().getLastWaypoint();
                if (nextPoint2 != null) {
                    org.osmdroid.util.GeoPoint waypoint = new org.osmdroid.util.GeoPoint(0, 0);
                    nextPoint2.exportMicrodegrees(waypoint);
                    if (position.distanceTo(waypoint) < preferences.getInt("navigationWaypointAlarmDistanceM", 50)) {
                        //We are in distance to sound an alarm

                        if (!WaypointManager.navigating) {
                            alertWaypointRoute(nextPoint2); //sound that Alarm
                        }
                        WaypointManager.navigating = true;
                    } else {
                        WaypointManager.resetNavigationFlag();
                    }
                } else {
                    WaypointManager.resetNavigationFlag();
                }

            }

        } else if (WaypointManager.navigating) {
            // Turning the alarm setting off also clears the latch, so the alarm can sound again
            // after it is switched back on.
            WaypointManager.resetNavigationFlag();
        }

    }

    /**
     * In-app alarm text with a nanoTime id, which lets the UI dismiss a specific message through
     * removeAlarmMessage.
     */
    public class AlarmMessage {
        public String text;
        public long id;
    }

    /**
     * Returns the live list, not a copy; the removal timer in showAlarmMessage changes it on the
     * UI handler's thread.
     */
    public ArrayList<AlarmMessage> getAlarmMessages() {
        return alarmMessages;
    }

    /**
     * Removes entries by id; ids come from System.nanoTime, so one call normally matches a single
     * message.
     */
    public void removeAlarmMessage(long id) {
        for (int i = 0; i < alarmMessages.size(); i++) {
            if (alarmMessages.get(i).id == id) {
                alarmMessages.remove(i);
            }
        }
    }


    /**
     * Append current position to track
     *
     * @param track
     * @param position
     */
    protected void logPosition(NavTrack track, GpsFix position) {
        // check to see if the tracking is disabled
        if (!trackingEnabled) {
            return;
        }

        //check to see if enough time has elapsed to record an entry
        if (System.currentTimeMillis() - lastTrackTime > trackIntervalMs) {
            // A position without a time gets the current time
            if (position.getTime() <= 0) {
                // A position with no time of its own gets the current time, so every stored track
                // point has a timestamp.
                position.setTime(System.currentTimeMillis());
            }
            track.addPoint(position);

            // With low battery, the track is also saved, but at most once per
            // batteryAlertIntervalMs.
            if (lowBattery) {
                if ((System.currentTimeMillis() - lastBatteryAlert) > batteryAlertIntervalMs) {
                    track.save();
                    lastBatteryAlert = System.currentTimeMillis();
                }
            }
            lastTrackTime = System.currentTimeMillis();
        }
    }

    // Fields for the wind display
    private String courseText;
    private String bearingText;
    private String speedText;
    private String speedKnotsText;
    private String windCompassPoint;
    /**
     * Low-pass filtered speed in the display unit. applyGpsData updates it on valid fixes, and
     * invalid fixes decay it.
     */
    private float smoothedSpeed = 0;

    /**
     * Connection record of the internal GPS, set by startGpsListening; onNmeaSentence drops
     * sentences until it exists.
     */
    private Connection gpsConnection;
    private org.osmdroid.LocationListenerProxy gpsReader;

    /**
     * -1 until a VHW sentence arrives, then the water speed in km/h.
     */
    private float vhwSpeed = -1;
    private long vhwTime = 0;

    private TrackStyle cpaStyle;

    /**
     * Entry point for the platform NMEA listeners; their lines are parsed as coming from the
     * internal GPS connection.
     */
    public void onNmeaSentence(String nmeaText, long time) {
        if (gpsConnection != null)
            parseNmeaSentence(gpsConnection, time, nmeaText);

    }

    private boolean rmcValid = false;

    /**
     * Dispatches one line by its first character: '$' sentences update position, depth, heading,
     * wind and water speed, and '!' sentences carry AIS fragments. Each sentence type is accepted
     * only when the connection lists the matching device number, so sentences from a source not
     * configured for them are ignored.
     */
    public void parseNmeaSentence(Connection conn, long time, String msgText) {
        // While the wearable shows page 7, the screenshot is refreshed with the incoming data, but
        // at most once a second.
        if (System.currentTimeMillis() - lastWearUpdate > 1000 && wearPage == 7) {
            Log.d("WEAR", "Creating Asset for Wear.");
            sendScreenshotAsset();
            lastWearUpdate = System.currentTimeMillis();
        }

        if (msgText.startsWith("$")) {
            NmeaSentence sentence = new NmeaSentence(time, msgText);
            MainActivity.LedColor result = MainActivity.LedColor.green;

            String deviceText = "";
            // The device list text is built only for the wind log line below.
            for (Integer d : conn.getDevices()) {
                deviceText += Integer.toString(d) + "\n";
            }

            if (sentence.getSentenceType().equals("MWV")) {
                Log.d("WIND", "NMEA Type: " + sentence.getSentenceType() + "\nConn: " + conn.getName() + "\nInstruments: " + deviceText + "\nDevice Flags: " + conn.getDeviceMask());
            }
            if (sentence.getSentenceType().equals("GPRMC")) {
                if (!conn.getDevices().contains(1)) {
                    Log.e("pieter", "StService: wel GPRMC, maar !(conn.getDevices().contains(StNmeaDevice.NMEA_GPS))");
                }

            }


            // Only GPRMC from a connection listing device 1 updates the position. The first one
            // creates the GpsFix through setPosition, and later ones update it in place using the
            // filter setting.
            if (sentence.getSentenceType().equals("GPRMC") && conn.getDevices().contains(1)) {

                GprmcSentence gps = sentence.getRmc();
                sendWearData(gps);
                if (position == null) {
                    setPosition(GpsFix.fromSentence(gps));
                } else {
                    position.updateFromGprmc(gps, gpsFilter);
                }

                String status = gps.getStatus();
                // Status 'A' is a valid fix; only then are the track, display strings, ETA, own
                // ship and CPA values updated.
                if (status.equals("A")) {
                    result = MainActivity.LedColor.green;
                    statusListener.blink(result);
                    if (hasLogger()) {
                        logPosition(logger, position.copy());
                    }

                    applyGpsData(gps);
                    alarmCounter = 0; //stopped alarm, can reset alarmcounter
                    timeToWaypointSeconds = 0;
                    // Seconds to the waypoint are distance divided by speed, e.g. 1800 at 5 per
                    // second gives 360. applyGpsData repeats this through updateTimeToWaypoint.
                    if (position.getSpeed() > 0) {
                        if (fillWaypointPosition(waypoint)) {
                            double distance = position.distanceTo(waypoint);
                            timeToWaypointSeconds = (int) Math.round(distance / position.getSpeed());

                        }
                    }

                    ownShip.setLatitude(position.getLatitude());
                    ownShip.setLongitude(position.getLongitude());

                    // Message code 2 tells the UI that a new valid fix has been applied.
                    Message msg = Message.obtain();
                    msg.what = 2;
                    uiHandler.sendMessage(msg);

                    // Recomputes the CPA of every AIS target from the new own position, course and
                    // speed.
                    updateInstrumentPositions();
                    courseOverGround = gps.getCourse();
                    rmcValid = true;
                } else {
                    // On an invalid fix, the LED blinks red and the average speed drops to 45
                    // percent (times 0.9, then halved), e.g. 4.0 becomes 1.8.
                    result = MainActivity.LedColor.red;
                    statusListener.blink(result);
                    smoothedSpeed = (float) (smoothedSpeed * 0.9) / 2;
                }


            } else if (sentence.getSentenceType().equals("GPGSV") && conn.getDevices().contains(1)) {
                // Satellite count from GSV, shown by getFixAndSatellites.
                satellitesInView = sentence.getGsv().getSatelliteCount();
            } else if (sentence.getSentenceType().equals("GSA") && sentence.getTalkerId().equals("GP") && conn.getDevices().contains(1)) {
                // Only the GP talker's GSA sets the fix mode; GSA from other talkers is ignored.
                fixQuality = Integer.toString(sentence.getGsa().getFixMode());

            } else if (sentence.getSentenceType().equals("BWC") && conn.getDevices().contains(64)) {
                // BWC sentences are not handled
            } else if (sentence.getSentenceType().equals("DBT") && conn.getDevices().contains(32)) { //Depth below transducer
                // Uses the second value of the DBT sentence. A reading of 10.0 with keel offset
                // 1.5 and surface offset 0.5 gives 8.5 below keel and 10.5 total.
                MeasurementSentence meas = sentence.getDbt();
                // The old depth must be saved before it is overwritten so that checkDepthAlarm can
                // see the crossing.
                previousDepth = depthTotal;
                depthBelowKeel = meas.getSecondValue() - sounderKeelOffset;
                depthTotal = depthBelowKeel + sounderKeelOffset + sounderSurfaceOffset;
                updateDepthStrings();

                // The depth alarm runs only when it is enabled in the app settings.
                if (AppSettings.getInstance().isDepthAlarmOn()) {
                    checkDepthAlarm(depthTotal);
                }
            } else if (sentence.getSentenceType().equals("DPT") && conn.getDevices().contains(32)) { //Depth
                // DPT uses its first value, with the same offset handling as DBT above.
                VectorSentence meas = sentence.getDpt();
                previousDepth = depthTotal;
                depthBelowKeel = meas.getFirstValue() - sounderKeelOffset;
                depthTotal = depthBelowKeel + sounderKeelOffset + sounderSurfaceOffset;

                updateDepthStrings();
                if (AppSettings.getInstance().isDepthAlarmOn()) {
                    checkDepthAlarm(depthTotal);
                }
            } else if (sentence.getSentenceType().equals("HDG") && conn.getDevices().contains(4)) {
                VariationSentence comp = sentence.getHdg();
                // The sentence's final value becomes the heading in degrees. Without a position,
                // no declination is added and the bearing is not stored.
                headingTrue = comp.getFinalValue();
                if (position != null) {
                    if (comp.isZero() && applyDeclination) {   // Magnetic value without correction
                        headingTrue += position.getMagneticDeclination();
                    }
                    position.setBearing(headingTrue);
                }

                Log.d("HDG", "TRUE HEADING: " + headingTrue);
                updateHeadingStrings();
            } else if (sentence.getSentenceType().equals("HDT") && conn.getDevices().contains(4)) {
                HeadingSentence comp = sentence.getHdt();
                // HDT adds declination only when the sentence is not marked true and declination
                // applying is on.
                headingTrue = comp.getValue();
                if (position != null) {
                    if (!comp.isTrue() && applyDeclination) {   // Magnetic value without correction
                        headingTrue += position.getMagneticDeclination();
                    }
                    position.setBearing(headingTrue);
                }

                updateHeadingStrings();
            } else if (sentence.getSentenceType().equals("MWV") && conn.getDevices().contains(8)) {
                // Only valid ('A') relative ('R') wind readings are used; they are stored on the
                // position and turned into display strings.
                TrackedTargetSentence wind = sentence.getMwv();
                if (wind.getStatus().equals("A")) {
                    if (wind.getReferenceType().equals("R")) {

                        if (position != null) {
                            position.setRelative(wind);
                        }
                        Log.d("StService", "Setting MWV strings");
                        updateMotionStrings();
                    }
                }
            } else if (sentence.getSentenceType().equals("VHW") && conn.getDevices().contains(16)) {
                // Stores the water speed with its arrival time; getStatusColor greys the display
                // once this time is older than staleTimeoutMs.
                vhwSpeed = sentence.getVhw().getSpeedKmh();
                vhwTime = System.currentTimeMillis();

            }
        }
        // ais
        if (msgText.startsWith("!")) {
            // AIS lines are stamped with the current time, not the time passed in.
            NmeaSentence sentence = new NmeaSentence(System.currentTimeMillis(), msgText);
            if (sentence.getSentenceType().equals("AIVDM") && conn.getDevices().contains(2)) {
                AisFragment vdm = sentence.getVdm();
                handleAisFragment(vdm);
            }
        }
    }

    /**
     * Number of azimuth readings averaged for the smoothed compass heading.
     */
    private static final int SENSOR_BUFFER_SIZE = 15;
    private float[] compassSines;// circular buffer of azimuth sines (compassCosines holds the cosines)
    private float[] compassCosines;
    /**
     * Receives the angles from the second remap in onSensorChanged; the first set goes into a
     * local array of the same name.
     */
    private float[] orientationAngles = new float[3];
    private int compassIndex = 0;

    private float lastRawHeading = 0;
    private float minHeading = Float.MAX_VALUE;

    /**
     * Circular mean of the buffered azimuths in radians, or the raw rotation-vector azimuth when
     * that sensor is used.
     */
    private float smoothedHeading = 0;
    private boolean applyDeclination = true;

    /**
     * Returns the smoothed compass heading in radians. The position's declination is in degrees,
     * so it is converted before being added: 0.5 rad with 2 degrees gives about 0.535 rad. A NaN
     * declination is skipped.
     */
    public float getTrueHeading() {
        float calculatedHeading;

        calculatedHeading = smoothedHeading;

        if (applyDeclination) {  // Magnetic heading needs declination applied
            if (position != null && !Float.isNaN(position.getMagneticDeclination())) {
                calculatedHeading += Math.toRadians(position.getMagneticDeclination());
            }
        }

        return calculatedHeading;
    }

    public float[] getWearOrientation() {
        return wearOrientation;
    }

    /**
     * Only prepares the asset. It is attached to the next sendWearData request and then cleared,
     * so each screenshot is sent once.
     */
    private void sendScreenshotAsset() {
        if (screenBitmap != null)
            screenAsset = bitmapToAsset(screenBitmap);
    }

    public void setWearScreenshot(Bitmap bitmap) {
        this.screenBitmap = bitmap;
    }

    /**
     * PNG is lossless, so the quality argument has no effect; the bytes are wrapped as a Wearable
     * Asset.
     */
    private static Asset bitmapToAsset(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Sends course and speed from the GPRMC sentence plus distance and course to the waypoint as
     * one '/values' data item. Both waypoint values are -1 when there is no position or no
     * waypoint.
     */
    private void sendWearData(GprmcSentence gps) {
        int cog = Math.round(gps.getCourse());
        float sog = gps.getSpeed();
        float dtg = position != null && fillWaypointPosition(waypoint) ? (float) position.distanceTo(waypoint) : -1;
        int cts = position != null && fillWaypointPosition(waypoint) ? (int) Math.round(position.angleTo(waypoint)) : -1;

        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/values");
        putDataMapRequest.getDataMap().putInt("wearValueCog", cog);
        putDataMapRequest.getDataMap().putFloat("wearValueSog", sog);
        putDataMapRequest.getDataMap().putFloat("wearValueDtg", dtg);
        putDataMapRequest.getDataMap().putInt("wearValueCts", cts);
        // The screenshot is attached only once and then dropped, so later requests carry no asset
        // until a new one is prepared.
        if (screenAsset != null) {

            putDataMapRequest.getDataMap().putAsset("screenCenter", screenAsset);
            screenAsset = null;
        }

        com.google.android.gms.wearable.PutDataRequest putDataReq = putDataMapRequest.asPutDataRequest();
        Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
    }

    private boolean hasLogger() {
        return logger != null;
    }

    /**
     * The battery fraction is level over scale, e.g. 4 of 100 gives 0.04, which is below the 5
     * percent limit. If both extras are missing, -1 over -1 gives 1.0 and the battery counts as
     * normal.
     */
    public void onBatteryChanged(Context context, Intent intent) {
        float level = (float) intent.getIntExtra("level", -1) / intent.getIntExtra("scale", -1);
        if (level < 0.05) {
            lowBattery = true;
            // The toast appears only when the fraction changes, not on every repeated broadcast.
            if (batteryLevel != level) {
                batteryLevel = level;
                Toast.makeText(context, "Battery below " + (int) (level * 100.0F) + "%", Toast.LENGTH_LONG).show();
            }
            // Saves the track at most once per batteryAlertIntervalMs, counted from the previous
            // low-battery save.
            if (logger != null && System.currentTimeMillis() - lastBatteryAlert > batteryAlertIntervalMs) {
                logger.save();
                lastBatteryAlert = System.currentTimeMillis();
            }
        } else {
            lowBattery = false;
        }
    }


    private OnNmeaMessageListener nmeaMessageListener;

    private GpsStatus.NmeaListener legacyNmeaListener;
    private Method removeNmeaMethod;
    private Method addNmeaMethod;

    /**
     * Subscribes to the platform NMEA stream and to GPS location updates. It returns true only
     * when the device has a GPS provider and updates were requested.
     */
    public boolean startGpsListening() {
        boolean started = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Removing the old listener first means repeated calls never leave two listeners
            // feeding the same sentences.
            if (nmeaMessageListener != null)
                locationManager.removeNmeaListener(nmeaMessageListener);
            nmeaMessageListener = new OnNmeaMessageListener() {

                @Override
                public void onNmeaMessage(String message, long timestamp) {
                    onNmeaSentence(message, timestamp);

                }
            };
            locationManager.addNmeaListener(nmeaMessageListener);
        } else {
            // The GpsStatus.NmeaListener variants are called through reflection
            try {
                // The Method objects are looked up once and cached for later calls and for
                // stopGpsListening.
                if (removeNmeaMethod == null)
                    removeNmeaMethod = LocationManager.class.getMethod("removeNmeaListener", GpsStatus.NmeaListener.class);
                if (legacyNmeaListener != null) {
                    removeNmeaMethod.invoke(locationManager, legacyNmeaListener);
                }
                legacyNmeaListener = new GpsStatus.NmeaListener() {

                    @Override
                    public void onNmeaReceived(long timestamp, String message) {
                        StService.this.onNmeaSentence(message, timestamp);
                    }
                };

                if (addNmeaMethod == null)
                    addNmeaMethod = LocationManager.class.getMethod("addNmeaListener", GpsStatus.NmeaListener.class);
                addNmeaMethod.invoke(locationManager, legacyNmeaListener);
            } catch (Exception e) {
                e.printStackTrace();
                // On any reflection failure the listener is dropped, so stopGpsListening will not
                // try to remove it.
                legacyNmeaListener = null;
            }
        }

        PackageManager packageManager = this.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
                && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            // Asks for updates with no minimum time and a 1 m minimum distance. onLocationChanged
            // is empty, so positions come only from the NMEA listener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1, this);
            // Device 1 is added so that parseNmeaSentence accepts GPRMC, GSV and GSA lines from
            // this connection.
            gpsConnection = ConnectionManager.create(this).findConnection("Internal GPS");
            gpsConnection.addDevice(1);
            started = true;
        }
        return started;
    }

    /**
     * Stops listening to the internal GPS
     */
    public void stopGpsListening() {
        // Stops the optional reader and both NMEA listener variants, then location updates; it can
        // be called repeatedly.
        if (gpsReader != null)
            gpsReader.stopListening();
        gpsReader = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && nmeaMessageListener != null) {
            locationManager.removeNmeaListener(nmeaMessageListener);
            nmeaMessageListener = null;
        }
        if (legacyNmeaListener != null && removeNmeaMethod != null) {
            try {
                removeNmeaMethod.invoke(locationManager, legacyNmeaListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            legacyNmeaListener = null;
        }
        // Ends the location subscription made in startGpsListening.
        locationManager.removeUpdates(this);
    }


    /**
     * Creates a thread to connect to a Bluetooth interface.
     *
     * @param conn
     */
    public void connectBluetooth(final BluetoothConnection conn) {
        // Resolves the device by its stored address. The handler below is created on the calling
        // thread, which must therefore have a Looper.
        bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(conn.getDeviceAddress());

        // Handler that processes the received lines on the main thread
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message code 1 carries a received line. It is parsed with time 0 and then passed
                // to the NMEA listeners.
                if (msg.what == 1) {
                    String msgText = (String) msg.obj;
                    parseNmeaSentence(conn, 0, msgText);
                    notifyNmeaListeners(msgText, conn);
                }
                super.handleMessage(msg);
            }
        };
        Log.d("BT", "Starting ConnectThread");
        bluetoothThread = new ConnectThread(bluetoothDevice, BluetoothAdapter.getDefaultAdapter(), handler);
        bluetoothThread.start();
    }

    private boolean locationServiceEnabled = false;

    /**
     * Updates the position, course and speed strings.
     *
     * @param gps
     */
    private void applyGpsData(GprmcSentence gps) {
        // Latitude, longitude and course are held in radians, as the degree conversions below
        // show. Formatting runs only when both the sentence and a position exist, but the ETA is
        // refreshed either way.
        if (gps != null && position != null) {
            courseOverGround = gps.getCourse();

            String northSouth;
            String eastWest;
            if (position.getLatitude() >= 0)
                northSouth = "N";
            else
                northSouth = "S";
            if (position.getLongitude() >= 0)
                eastWest = "E";
            else
                eastWest = "W";

            // Any format other than 'DD' uses NmeaUtil's degree-minute formatting.
            if (!positionFormat.equals("DD")) {
                latitudeText = NmeaUtil.formatCoordinate(position.getLatitude(), 5, -1);
                longitudeText = NmeaUtil.formatCoordinate(position.getLongitude(), 5, -1);
            } else {
                double latitude = Math.toDegrees(position.getLatitude());
                double longitude = Math.toDegrees(position.getLongitude());
                // Replacing commas keeps a dot separator under locales that format decimals with a
                // comma.
                latitudeText = String.format("%.4f", latitude)
                        .replace(",", ".");
                longitudeText = String.format("%.4f", longitude)
                        .replace(",", ".");
            }

            latitudeText += " " + northSouth;
            longitudeText += " " + eastWest;
            // Converts the course from radians to degrees; the rounded value becomes
            // courseDegrees.
            double courseDouble = position.getCourse() * 180.0F / Math.PI;
            int course = (int) courseDouble;
            courseDegrees = Integer.toString((int) Math.round(courseDouble))
                    + "\u00b0";
            // update compass axis
            String[] compassAxis = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE",
                    "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW",
                    "N"};
            // The integer course is divided by 11 and then by 2. Course 100 gives 9, then 4, which
            // is 'E'; course 359 gives 32, then 16, the trailing 'N'.
            int i = Math.round(course / 11 / 2);
            compassPoint = compassAxis[i];
            // Converts the speed from metres per second to the unit set by setUnits. The low-pass
            // step below keeps 99 percent of the old average, so 5.00 and a new 6.0 give 5.01.
            double speedDouble = UnitConverter.convert(
                    position.getSpeed(), Unit.MPS, speedUnit);
            speedUnitLabel = UnitConverter.unitSymbol(speedUnit);
            // lowpass filter for the average speed display
            smoothedSpeed = (float) ((smoothedSpeed * 0.99) + 0.01
                    * speedDouble);
            // Rounds to one decimal, then formats with Locale.US so a '.' is always there to split
            // on: 35.84 becomes 35.8, giving '35' and '.8'.
            double newVal = ((double) Math
                    .round(speedDouble * 10.0))
                    / 10.0;
            String tempstring = String.format(Locale.US, "%.1f", newVal);
            speedWhole = tempstring.substring(0, tempstring.indexOf("."));
            speedFraction = tempstring.substring(tempstring.indexOf("."));

            gpsDate = gps.getDateString();
            utcTime = gps.getTimeString();
        }
        updateTimeToWaypoint();
    }

    public void updateTimeToWaypoint() {
        // The estimate is rebuilt from scratch, so a missing waypoint or a stopped boat clears it.
        timeToWaypointSeconds = 0;
        if (position != null && position.getSpeed() > 0) {
            if (fillWaypointPosition(waypoint)) {
                double distance = position.distanceTo(waypoint);
                timeToWaypointSeconds = (int) Math
                        .round(distance / position.getSpeed());
            }
        }
        // zero means there is no valid ETA
        if (timeToWaypointSeconds == 0) {
            etaValue = "-";
            etaUnit = "";
            etaSecondaryValue = "";
            etaSecondaryUnit = "";
            return;
        }

        //calculate seconds, minutes, hours and days respectively
        int seconds = timeToWaypointSeconds % 60;
        // Splits the seconds into units; 93784 s gives 4 s, 3 min, 2 h and 1 day, which displays
        // as '1 d 2 h'.
        int remainder = (timeToWaypointSeconds - seconds) / 60;
        int minutes = remainder % 60;
        remainder = (remainder - minutes) / 60;
        int hours = remainder % 24;
        int days = (remainder - hours) / 24;
        // Shows only the two largest units: days with hours, hours with minutes, or minutes with
        // seconds.
        if (days >= 1) {
            etaValue = Integer.toString(days);
            etaUnit = "d";
            etaSecondaryValue = Integer.toString(hours);
            etaSecondaryUnit = "h";
        } else if (hours >= 1) {
            etaValue = Integer.toString(hours);
            etaUnit = "h";
            etaSecondaryValue = Integer.toString(minutes);
            etaSecondaryUnit = "m";
        } else {
            etaValue = Integer.toString(minutes);
            etaUnit = "m";
            etaSecondaryValue = Integer.toString(seconds);
            etaSecondaryUnit = "s";
        }
    }

    /**
     * Sets the wind angle, wind speed and wind compass point strings.
     */
    private void updateMotionStrings() {
        // 57.2957... is 180/π, so angles in radians become degrees. Speeds are converted from
        // metres per second to the unit set by setUnits.
        if (position != null) {
            bearingText = String.format("%.0f", position.getTargetBearing() * 57.29577951308232) + "\u00b0";
            speedKnotsText = String.format("%.1f", UnitConverter.convert(position.getRange(), Unit.MPS, speedUnit));
            float windAngle = (float) (GeometryUtils.positiveAngle(position.getReverseAngle()) * 57.29577951308232);
            courseText = String.format("%.0f", windAngle) + "\u00b0";
            speedText = String.format("%.1f", UnitConverter.convert(position.getDistance(), Unit.MPS, speedUnit));
            windCompassPoint = DisplayUtils.getCompassDirection(windAngle);
        }
    }

    private void updateHeadingStrings() {
        // The heading here is in degrees, unlike the compass heading from getTrueHeading.
        headingText = String.format("%.0f", headingTrue) + "\u00b0";

        // Course over ground minus heading, e.g. course 100 and heading 90 give '10°SB'.
        double offset = ((courseOverGround - headingTrue));
        headingOffsetText = String.format("%.0f", offset) + "\u00b0SB";
        headingCompassPoint = DisplayUtils.getCompassDirection(headingTrue);
    }

    private void updateDepthStrings() {
        // One decimal is formatted and the last two characters are split off: 12.34 gives '12.3',
        // so the whole part is '12' and the fraction '.3'.
        String depthStr = String.format("%.1f", depthTotal);

        int a = depthStr.length();
        depthWhole = depthStr.substring(0, a - 2);
        depthFraction = depthStr.substring(a - 2);
    }

    public GpsFix getPosition() {
        return position;
    }


    /**
     * Event interface: call this to add an event listener that will receive
     * NMEA messages
     *
     * @param listener
     */
    public void addNmeaListener(NmeaListener listener) {
        nmeaListeners.add(listener);
    }

    /**
     * Remove nmea listener
     *
     * @param listener
     */
    public void removeNmeaListener(NmeaListener listener) {
        nmeaListeners.remove(listener);
    }

    /**
     * Iterating from the back means a listener that removes itself during its callback does not
     * cause the next one to be skipped.
     */
    private void notifyNmeaListeners(String msg, Connection conn) {
        // Notify listeners from back to front
        for (int i = nmeaListeners.size() - 1; i >= 0; i--) {
            nmeaListeners.get(i).onNmeaReceived2(msg, conn);
        }
    }

    /**
     * Closes Bluetooth and the internal GPS, then reopens every configured source.
     * startConnections also prunes and keeps the network tasks.
     */
    public void restartConnections() {
        closeBluetoothThread();
        try {
            stopGpsListening();
        } catch (Exception ex) {
        }
        startConnections();
    }

    /**
     * Opens the connections of the configured GPS, AIS and wind meter instruments.
     */
    public synchronized void startConnections() {
        // Registering for the sticky battery broadcast returns the current status, so the
        // low-battery state is known at once.
        Intent batteryStatus = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            onBatteryChanged(this, batteryStatus);
        }
        if (statusListener != null) {
            // The LED stays off until data from the new connections makes it blink.
            statusListener.setLed(MainActivity.LedColor.off);
        }
        ConnectionManager connectionManager = ConnectionManager.create(this);
        ArrayList<Connection> activeConnections = new ArrayList<>();
        Type1Source gpsInstrument = (Type1Source) InstrumentStore.open(this).findByName("GPS");
        if (gpsInstrument != null) {
            Connection conn = connectionManager.findConnection(gpsInstrument.getConnection().getName());
            if (gpsInstrument.isEnabled() && conn != null && conn.getEnabled()) {
                // Type 0 uses the internal GPS, 1 Bluetooth, 2 TCP and 4 UDP, matching the casts
                // below.
                if (conn.getType() == 0) {
                    startGpsListening();
                } else if (conn.getType() == 1) {
                    connectBluetooth((BluetoothConnection) conn);
                } else if (conn.getType() == 2) {
                    TcpConnection tcpConnection = (TcpConnection) conn;
                    // Network connections are collected here so that the pruning below keeps their
                    // tasks.
                    activeConnections.add(tcpConnection);
                    registerTcpConnection(tcpConnection);
                } else if (conn.getType() == 4) {
                    UdpConnection udpConnection = (UdpConnection) conn;
                    activeConnections.add(udpConnection);
                    registerTcpConnection(udpConnection);
                }
                gpsConnectionType = conn.getType();
            }
        }
        // The AIS and wind meter connections depend on the activation result
        int activationState = ActivationManager.getInstance()
                .getStoredInt(getPackageName(), DeviceId.getDeviceId2(this),
                        getResources().getInteger(ResourceIds.IntegerResources.appid));
        // AIS connections start only for the four activation values tested here; the wind meter
        // below starts only for two of them.
        if (activationState == 69632 || activationState == 102402 || activationState == 69633 || activationState == 102403) {
            Type2Source aisInstrument = (Type2Source) InstrumentStore.open(this).findByName("AIS");
            if (aisInstrument != null) {
                Connection conn = connectionManager.findConnection(aisInstrument.getConnection().getName());
                if (aisInstrument.isEnabled() && conn != null && conn.getEnabled()) {
                    if (conn.getType() == 2) {
                        TcpConnection tcpConnection = (TcpConnection) conn;
                        Log.d("StService", "Connecting to AIS through TCP");
                        activeConnections.add(tcpConnection);
                        registerTcpConnection(tcpConnection);
                    } else if (conn.getType() == 4) {
                        UdpConnection udpConnection = (UdpConnection) conn;
                        Log.d("StService", "Connecting to AIS through UDP");
                        activeConnections.add(udpConnection);
                        registerTcpConnection(udpConnection);
                    }
                }
            }
        }
        if (activationState == 69633 || activationState == 102403) {
            Type8Source windInstrument = (Type8Source) InstrumentStore.open(this).findByName("WINDMETER");
            if (windInstrument != null) {
                Connection conn = connectionManager.findConnection(windInstrument.getConnection().getName());
                if (windInstrument.isEnabled() && conn != null && conn.getEnabled()) {
                    if (conn.getType() == 2) {
                        TcpConnection tcpConnection = (TcpConnection) conn;
                        Log.d("StService", "Connecting to Windmeter through TCP");
                        activeConnections.add(tcpConnection);
                        registerTcpConnection(tcpConnection);
                    } else if (conn.getType() == 4) {
                        UdpConnection udpConnection = (UdpConnection) conn;
                        Log.d("StService", "Connecting to Windmeter through UDP");
                        activeConnections.add(udpConnection);
                        registerTcpConnection(udpConnection);
                    }
                }
            }
        }
        // stop network connections that are no longer configured
        int i = 0;
        // Removing a task shifts later tasks down, so the index advances only when a task is kept.
        while (i < tcpConnections.size()) {
            TcpConnectionTask task = tcpConnections.get(i);
            if (!activeConnections.contains(task.connection)) {
                task.running = false;
                tcpConnections.remove(task);
                continue;
            }
            i++;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // A fresh timer replaces any earlier one; it first checks after 5 seconds and then every 5
        // seconds restarts stopped tasks.
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                reconnectTcpConnections();
            }
        }, 5000, 5000);
    }

    /**
     * Reuses an existing task when type and port match, and for TCP the host as well. It then
     * resets that task's failure count, swaps in the new connection object and returns false.
     * Otherwise, for ports above 0, a new task thread starts and true is returned.
     */
    public synchronized boolean registerTcpConnection(NetworkConnection conn) {
        // AddTcpConnectionActivity passes null when the form was refused (empty name): nothing starts.
        if (conn == null) {
            return false;
        }
        for (TcpConnectionTask item : tcpConnections) {
            // UDP tasks match on port alone, so two UDP sources on the same port share one task.
            if (conn.getType() == item.connection.getType() && conn.getPort() == item.port) { // check for a tcp/udp connection on the same port
                if (conn.getType() == 2 && conn.getHost().equals(item.sourceName)) { // same host for tcp
                    item.failureCount = 0; //reset failure counter and assign new connection just in case
                    item.connection = conn;
                    return false;
                }
                if (conn.getType() == 4) { // udp
                    item.failureCount = 0; //reset failure counter and assign new connection just in case
                    item.connection = conn;
                    return false;
                }
            }
        }
        // A connection was not found, so create a new one
        if (conn.getPort() > 0) {
            // The thread starts before the task is added; both happen under this method's lock, as
            // does the timer's scan.
            Log.d("TCP", "creating new connectSocket");
            TcpConnectionTask connectSocket = new TcpConnectionTask(conn);
            Log.d("TCP", "creating new Thread");
            new Thread(connectSocket).start();
            Log.d("TCP", "Thread created");
            tcpConnections.add(connectSocket);
            return true;
        }
        return false;
    }

    /**
     * Restarts stopped network connections that have not failed too often.
     */
    public synchronized void reconnectTcpConnections() {
        // Retries up to five times when starting threads runs out of memory; a normal pass ends
        // the loop at once.
        int attempts = 5;
        while (attempts > 0) {
            try {
                for (TcpConnectionTask task : tcpConnections) {
                    // Tasks that have failed more than five times in a row stay stopped until
                    // registerTcpConnection resets their count.
                    if (!task.running && task.failureCount <= 5) {
                        new Thread(task).start();
                    }
                }
                attempts = 0;
            } catch (OutOfMemoryError e) {
                DisplayUtils.showOutOfMemory(StService.this, e);
                attempts--;
            }
        }
    }

    /**
     * A single TCP or UDP connection, some of the properties are stored redundantly with the connection object.
     */
    class TcpConnectionTask implements Runnable {

        /**
         * Set by run, cleared by run on exit or by other code to stop the read loop; the reconnect
         * timer restarts tasks that are not running.
         */
        public boolean running;
        /**
         * Counts attempts since the last received line, e.g. six failed opens in a row give 6, and
         * the timer then stops retrying.
         */
        public int failureCount = 0;

        /**
         * Matches '$' or '!' followed by five word characters and a comma, e.g. '$GPRMC,' or
         * '!AIVDM,'.
         */
        final String prefixRegex = "[\\$!]\\w{5},";
        /**
         * A zero-width lookahead, so splitting cuts before each sentence start and keeps the
         * prefix: '$GPRMC,a$GPGSV,b' yields '$GPRMC,a' and '$GPGSV,b'.
         */
        final String splitRegex = "(?=(" + prefixRegex + "))";
        /**
         * A whole line made of one prefixed sentence, used below to accept a line that did not
         * split.
         */
        final String sentenceRegex = "(" + prefixRegex + ".*)";

        Pattern splitPattern;
        Pattern sentencePattern;

        /**
         * Host for TCP and empty for UDP; registerTcpConnection compares it to detect duplicates.
         */
        public final String sourceName;
        public final int port;
        private NetworkConnection connection;

        public TcpConnectionTask(NetworkConnection conn) {
            splitPattern = Pattern.compile(splitRegex);
            sentencePattern = Pattern.compile(sentenceRegex);

            if (conn.getType() == 2) // TCP
                sourceName = ((TcpConnection) conn).getHost();
            else // UDP
                sourceName = "";
            port = conn.getPort();

            connection = conn;
        }

        @Override
        public void run() {
            running = true;
            // Counted before connecting, so a failed open leaves the count raised for the
            // reconnect check.
            failureCount++; // reset as soon as a line is received
            try {
                Log.d("TCP Client", "Connecting...");
                connecting = true;

                notifyNmeaListeners("Connecting", connection);

                // Sets a 20000 ms limit on the connection before it is opened; timeouts are
                // reported to listeners below as 'Time out exception'.
                connection.setTimeout(20000);

                NetworkConnection.ReaderSession session = (NetworkConnection.ReaderSession)
                                                             connection.open(StService.this);
                try {
                    // The loop ends when readLine returns null at the end of the stream or when
                    // another thread clears running.
                    while (running) {
                        lastMessage = session.readLine();
                        if (lastMessage == null)
                            break;
                        failureCount = 0; // if we get a line, everything is ok
                        Log.d("StService", "Received from type " + connection.getType() + ": " + lastMessage);
                        if (lastMessage != null) {
                            // Start timer if we are not receiving from using internal gps.
                            if (!locationServiceEnabled) {
                                // Starts the clock at the first line and marks it as -2 once more
                                // than 10 seconds have passed since then.
                                if (gpsFixTime == -1) {
                                    gpsFixTime = System.currentTimeMillis();
                                } else if (gpsFixTime != -2) {
                                    if (System.currentTimeMillis() - gpsFixTime > 10000) {
                                        gpsFixTime = -2;
                                    }
                                }
                            }
                            String msgText = lastMessage;
                            // Listeners get the whole raw line before it is split into sentences.
                            notifyNmeaListeners(msgText, connection);
                            String[] lines = null;
                            try {
                                lines = msgText.split(splitRegex);
                            } catch (Exception ex) {
                                Log.e("TCP", "Split, msgText: " + msgText, ex);
                            }

                            // Lines are parsed only when the split yields several pieces or one
                            // piece that is a whole sentence. A leading fragment without '$' or
                            // '!' is skipped by the check below.
                            if (lines != null && ((lines.length > 1) || ((lines.length == 1) && sentencePattern.matcher(lines[0].trim()).matches()))) {
                                for (int i = 0; i < lines.length; i++) {
                                    if (lines[i].startsWith("!") || lines[i].startsWith("$")) {
                                        try {
                                            // Errors are caught per sentence, so one bad sentence
                                            // does not end the connection.
                                            parseNmeaSentence(connection, 0, lines[i].trim());
                                        } catch (Exception ex) {
                                            Log.e("TCP", "onNmeaReceived error, msgText: " + lines[i], ex);
                                        }

                                    }
                                }
                            }
                        }
                    }
                    Log.e("RESPONSE FROM SERVER", "S: Received Message: '"
                            + lastMessage + "'");
                } catch (final Exception e) {

                    Log.e("TCP", "S: Error", e);
                    e.getMessage();
                    // The toast appears only while the task still should run, not when it was
                    // stopped on purpose.
                    if (running)
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Connection lost.\nTry to reconnect", Toast.LENGTH_LONG).show();

                            }
                        });
                    connecting = false;
                } finally {
                    // the connection cannot be reused after it is closed
                    connection.close();
                    connecting = false;
                    // Releases the reader session after the connection is closed, on both the
                    // normal and the error path.
                    session.release();
                }
            } catch (Exception e) {

                // This outer catch covers failures to open the connection; listeners learn whether
                // it was a timeout.
                Log.e("TCP", "C: Error", e);
                if (e instanceof SocketTimeoutException)
                    notifyNmeaListeners("Time out exception", connection);
                else
                    notifyNmeaListeners("IOException", connection);

                connecting = false;
            }
            // Marks the task stopped so that the reconnect timer may start it again.
            running = false;

        }


    }

    public String getCourseDegrees() {
        return courseDegrees;
    }

    public String getCompassPoint() {
        return compassPoint;
    }

    public String getSpeedWhole() {
        return speedWhole;
    }

    public String getSpeedFraction() {
        return speedFraction;
    }

    public String getSpeedUnitLabel() {
        return speedUnitLabel;
    }

    /**
     * Joins the fix mode and the satellite count with a slash.
     */
    public String getFixAndSatellites() {
        return fixQuality + "/" + String.valueOf(satellitesInView);
    }

    public String getGpsDate() {
        return gpsDate;
    }

    public String getUtcTime() {
        return utcTime;
    }

    /**
     * Commas are replaced with dots for locales that format decimals with a comma.
     */
    public String getAverageSpeedText() {
        return String.format("%.1f", smoothedSpeed).replace(",", ".");
    }

    public String getVelocityUnit() {
        return speedUnitLabel;
    }

    private CopyOnWriteArrayList<AisTarget> aisTargets;

    /**
     * Fetching the list clears the dirty flag; the returned list is the live one.
     */
    public CopyOnWriteArrayList<AisTarget> getAisTargets() {
        dirty = false;
        return aisTargets;
    }

    /**
     * Writes the WaypointManager's last waypoint into geo. When it returns false, geo is left as
     * it was.
     */
    public boolean fillWaypointPosition(org.osmdroid.util.GeoPoint geo) {
        WaypointManager wpMgr = WaypointManager.getInstance();
        if ((wpMgr != null) && (wpMgr.getLastWaypoint() != null)) {
            wpMgr.getLastWaypoint().exportMicrodegrees(geo);
            return true;
        } else
            return false;
    }

    private AisTarget ownShip;

    private ArrayList<AisTarget> targetBuffer;
    private ArrayList<AisMessage> pendingMessages;
    /**
     * Sixty seconds without a VHW sentence makes getStatusColor return grey.
     */
    private static long staleTimeoutMs = 60000;

    /**
     * Collects the incoming fragments and passes complete messages on to handleNmeaSentence.
     *
     * @param fragment
     * @return false if a multi-part fragment does not belong to a pending message
     */
    private boolean handleAisFragment(AisFragment fragment) {
        // Fragment numbers above 1 continue a pending message that has the same sequence id.
        if (fragment.getFragmentNumber() > 1) {
            // Multi-part message
            boolean found = false;
            for (int i = 0; !found && i < pendingMessages.size(); i++) {
                if (fragment.getSequenceId() == pendingMessages.get(i)
                        .getSequenceId()) {
                    // A failed append drops the pending message, and a completing fragment gets
                    // the message handled and removed; the search stops either way.
                    if (!pendingMessages.get(i).appendFragment(fragment)) {
                        // Something went wrong
                        pendingMessages.remove(i);
                    } else if (pendingMessages.get(i).isComplete()) {

                        // Message is complete
                        handleNmeaSentence(pendingMessages.get(i));
                        pendingMessages.remove(i);
                    }

                    found = true;
                }
            }

            // A later fragment with no pending message, e.g. when its first part was missed, is
            // dropped.
            if (!found) {
                return false;
            }
        } else {
            // Single-fragment message
            AisMessage msg = new AisMessage(fragment);
            // A one-part message is handled at once. A first part of several waits in
            // pendingMessages until later fragments complete it.
            if (msg.isComplete()) {
                handleNmeaSentence(msg);
            } else {
                pendingMessages.add(msg);
            }
        }

        return true;
    }

    /**
     * Updates the matching active target with the received AisMessage or registers a new one.
     *
     * @param msg
     */
    private boolean handleNmeaSentence(AisMessage msg) {
        boolean modified = false;
        boolean registered = false;

        // Message type 14 opens the SART dialog with its safety text before the target list is
        // updated.
        if (msg.getMessageType() == 14) {
            showSartDialog(msg.getMmsi(), msg.getSafetyText());
        }

        if (aisTargets.size() > 0) {
            boolean found = false;
            // Targets are matched by MMSI; the first match is updated in place.
            for (int i = 0; !found && i < aisTargets.size(); i++) {
                if (msg.getMmsi() == aisTargets.get(i).getMmsi()) {
                    aisTargets.get(i).updateFrom(msg);
                    modified = true;
                    found = true;
                }
            }

            if (!found) {
                registered = registerInstrument(msg);
            }
        } else {
            registered = registerInstrument(msg);
        }

        // Either outcome marks the list dirty for the next getAisTargets call.
        if (registered || modified) {
            dirty = true;
        }

        return registered || modified;
    }

    /**
     * Returns true whenever a target was created, even when it lacked a valid position and was not
     * added.
     */
    private boolean registerInstrument(AisMessage msg) {
        AisTarget activeInstrument = msg.createTarget();
        if (activeInstrument != null) {
            // Only add entries with position
            if (activeInstrument.isValidPosition())
                aisTargets.add(activeInstrument);

            return true;
        }
        return false;
    }

    /**
     * If position is set: update the CPA of all targets
     */
    private void updateInstrumentPositions() {
        // Uses the current position, course and speed with the configured style for every target.
        if (position != null) {
            for (AisTarget item : aisTargets) {
                item.computeCpa(dampingDistance, position.getLatitude(), position.getLongitude(),
                        position.getCourse(), position.getSpeed(), cpaStyle);
            }
        }
    }

    /**
     * Opens the dialog as a new task because it is started from the service context.
     */
    public void showSartDialog(int mmsi, String safetyText) {
        Intent intent = new Intent(this, SartDialog.class);
        intent.putExtra("MMSI", mmsi);
        intent.putExtra("TEXT", safetyText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * Returns '0°' when there is no waypoint or no position.
     */
    public String getCourseToWaypoint() {
        int course;
        if (fillWaypointPosition(waypoint) && position != null) {
            course = (int) Math.round(position.angleTo(waypoint));
        } else {
            course = 0;
        }
        return Integer.toString(course) + "\u00b0";
    }

    /**
     * Returns a formatted zero when there is no waypoint or no position.
     */
    public FormattedValue getDistanceToWaypoint() {
        double distance;
        if (fillWaypointPosition(waypoint) && position != null) {
            distance = position.distanceTo(waypoint);
        } else {
            distance = 0.0;
        }
        return UnitConverter.formatScaled(distance, distanceUnit, depthUnit);
    }

    public String getEtaValue() {
        return etaValue;
    }

    public String getEtaUnit() {
        return etaUnit;
    }

    public String getEtaSecondaryValue() {
        return etaSecondaryValue;
    }

    public String getEtaSecondaryUnit() {
        return etaSecondaryUnit;
    }

    public String getEtaClock() {
        if (timeToWaypointSeconds == 0) {
            return "-";
        }
        // The multiplication is done in long, so large second counts do not overflow int. For
        // example, 360 s at 10:00:00 shows '10:06:00' in device-local time.
        long targetTime = System.currentTimeMillis() + timeToWaypointSeconds * 1000L;
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(new Date(targetTime));
    }

    /**
     * Returns an empty string when there is no estimate; otherwise it gives the arrival day and
     * month with a leading comma.
     */
    public String getEtaDate() {
        if (timeToWaypointSeconds == 0) {
            return "";
        }
        long targetTime = System.currentTimeMillis() + timeToWaypointSeconds * 1000L;

        DateFormat formatter = new SimpleDateFormat(", dd MMM");
        return formatter.format(new Date(targetTime));

    }

    /**
     * Returns the wind angle text built by updateMotionStrings; it is null until a valid MWV
     * sentence arrives.
     */
    public String getWindDirection() {
        return courseText;
    }

    public String getBearingText() {
        return bearingText;
    }

    public String getSpeedOverGroundText() {
        return speedText;
    }

    public String getSpeedText() {
        return speedKnotsText;
    }

    public String getSpeedUnitName() {
        return UnitConverter.unitSymbol(speedUnit);
    }

    public String getWindCompassPoint() {
        return windCompassPoint;
    }

    public String getHeadingDegreesText() {
        return headingText;
    }

    public String getHeadingOffsetText() {
        return headingOffsetText;
    }

    public String getHeadingCompassPoint() {
        return headingCompassPoint;
    }

    public String getDepthWhole() {
        return depthWhole;
    }

    public String getDepthFraction() {
        return depthFraction;
    }

    /**
     * Must be called before data arrives, because speed, distance and depth formatting all use
     * these units.
     */
    public void setUnits(Unit units, Unit depthUnits, Unit velocityUnits) {
        distanceUnit = units;
        depthUnit = depthUnits;
        speedUnit = velocityUnits;
    }

    public AisTarget getOwnShip() {
        return ownShip;
    }

    public void setTrackInterval(int trackInterval) {
        trackIntervalMs = trackInterval;
    }

    private Unit speedUnit;


    public float getCourseOverGround() {
        return courseOverGround;
    }

    public void setGpsFilter(boolean filter) {
        this.gpsFilter = filter;
    }

    public void setStatusListener(MainActivity.LedIndicator statusListener) {
        this.statusListener = statusListener;
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Truncates the converted speed, e.g. 12.37 gives '12'.
     */
    public String getVhwSpeedWhole() {
        if (vhwSpeed == -1)
            return "-";
        double speed = UnitConverter.convert(vhwSpeed, Unit.KMPH, speedUnit);
        return String.format("%d", (int) speed);

    }

    /**
     * Takes the first decimal by truncation, e.g. 12.37 gives '3'.
     */
    public String getVhwSpeedFraction() {
        if (vhwSpeed == -1)
            return "-";
        double speed = UnitConverter.convert(vhwSpeed, Unit.KMPH, speedUnit);
        return String.format("%d", (int) ((speed - ((int) speed)) * 10));

    }

    public String getSpeedUnitNameAlt() {
        return UnitConverter.unitSymbol(speedUnit);
    }

    // Grey when the water speed data has gone stale
    public int getStatusColor() {
        // vhwTime 0 means no VHW has arrived yet, and the colour stays black.
        if ((vhwTime != 0) && (System.currentTimeMillis() - vhwTime) >= staleTimeoutMs)
            return Color.DKGRAY;
        else
            return Color.BLACK;
    }

    public void setCpaStyle(TrackStyle cpaStyle) {
        this.cpaStyle = cpaStyle;
    }

    /**
     * Works along two paths. Rotation-vector events give the orientation directly. Accelerometer
     * and magnetometer events are cached and, once both exist, combined into a rotation matrix and
     * averaged over the ring buffer. Both paths remap the axes to the display rotation and ping
     * the UI with message code 80.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] R = new float[9];
        float[] orientationAngles = new float[3];
        float[] adjustedMatrix = new float[9];
        float[] postrotateMatrix = new float[9];
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {

            // Only the first three rotation-vector components are passed on.
            SensorManager.getRotationMatrixFromVector(R, new float[]{event.values[0], event.values[1], event.values[2]});
            int deviceOrientation = 0;
            int from = 0, to = 0;

            deviceOrientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().
                    getRotation();
            // Maps the sensor axes to screen axes for each display rotation, e.g. ROTATION_90 uses
            // Y and minus X.
            switch (deviceOrientation) {
                case Surface.ROTATION_0:
                    from = SensorManager.AXIS_X;
                    to = SensorManager.AXIS_Y;
                    break;
                case Surface.ROTATION_90:
                    from = SensorManager.AXIS_Y;
                    to = SensorManager.AXIS_MINUS_X;
                    break;
                case Surface.ROTATION_180:
                    from = SensorManager.AXIS_MINUS_X;
                    to = SensorManager.AXIS_MINUS_Y;
                    break;
                case Surface.ROTATION_270:
                    from = SensorManager.AXIS_MINUS_Y;
                    to = SensorManager.AXIS_X;
                    break;
            }
            SensorManager.remapCoordinateSystem(R, from, to, adjustedMatrix);
            SensorManager.getOrientation(adjustedMatrix, orientationAngles);

            float smoothedHeading = orientationAngles[0];
            this.smoothedHeading = orientationAngles[0];
            this.azimuth = orientationAngles[0];
            this.pitch = orientationAngles[1];
            this.roll = orientationAngles[2];


            // A second remap puts Z in place of Y, giving angles for a device held upright; these
            // go into the orientationAngles field.
            SensorManager.remapCoordinateSystem(adjustedMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, postrotateMatrix);
            SensorManager.getOrientation(postrotateMatrix, this.orientationAngles);

            // Keeps the screen-remapped matrix for clients that read rotationMatrix.
            rotationMatrix = adjustedMatrix;

            Message msg2 = Message.obtain();
            msg2.what = 80;
            uiHandler.sendMessage(msg2);
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Cloned because the framework may reuse the event's values array for later events.
            accelerometerValues = event.values.clone();

        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = event.values.clone();

        }

        // Nothing is computed until both sensors have reported at least once.
        if (accelerometerValues != null && magnetometerValues != null) {
            boolean success = SensorManager.getRotationMatrix(R, null,
                    accelerometerValues, magnetometerValues);

            if (success) {
                int deviceOrientation = 0;
                deviceOrientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().
                        getRotation();
                int from = 0, to = 0;
                switch (deviceOrientation) {
                    case Surface.ROTATION_0:
                        from = SensorManager.AXIS_X;
                        to = SensorManager.AXIS_Y;
                        break;
                    case Surface.ROTATION_90:
                        from = SensorManager.AXIS_Y;
                        to = SensorManager.AXIS_MINUS_X;
                        break;
                    case Surface.ROTATION_180:
                        from = SensorManager.AXIS_MINUS_X;
                        to = SensorManager.AXIS_MINUS_Y;
                        break;
                    case Surface.ROTATION_270:
                        from = SensorManager.AXIS_MINUS_Y;
                        to = SensorManager.AXIS_X;
                        break;
                }
                // remap the rotation matrix to the screen orientation
                SensorManager.remapCoordinateSystem(R, from, to, adjustedMatrix);

                SensorManager.getOrientation(adjustedMatrix, orientationAngles);
            }
            azimuth = orientationAngles[0];
            pitch = orientationAngles[1];
            roll = orientationAngles[2];

            // moving average of the azimuth over a circular buffer
            compassSines[compassIndex] = (float) Math.sin(azimuth);
            compassCosines[compassIndex] = (float) Math.cos(azimuth);
            int nextIndex = compassIndex + 1;
            if (nextIndex == SENSOR_BUFFER_SIZE) nextIndex = 0;
            float sinSum = 0;
            float cosSum = 0;
            for (int k = 0; k < SENSOR_BUFFER_SIZE; k++) {
                sinSum += compassSines[k];
                cosSum += compassCosines[k];
            }
            // Averaging sines and cosines avoids the jump at ±π: readings of 179° and -179°
            // average to 180°, not 0°.
            smoothedHeading = (float) Math.atan2(sinSum, cosSum);
            compassIndex = nextIndex;
            lastRawHeading = azimuth;

            Message msg2 = Message.obtain();
            msg2.what = 80;
            uiHandler.sendMessage(msg2);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Location fixes are ignored here; the position comes from the NMEA stream.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Always set the position through this method so that stnmeaState.nav refers to the same
     * object.
     */
    public void setPosition(GpsFix position) {
        this.position = position;
        stnmeaState.nav = this.position;
    }

    /**
     * Builds a message from the formatted alarm distance, its unit symbol, a resource text and the
     * point's label.
     */
    private void alertWaypoint(Waypoint nextPoint) {
        FormattedValue fmt = UnitConverter.formatScaled((double) preferences.getInt("navigationWaypointAlarmDistanceM", 0),
                distanceUnit, depthUnit);
        String msg = fmt.text + UnitConverter.unitSymbol(fmt.unit) + " "
                + getResources().getString(ResourceIds.StringIds.alarm_route_point_routepoint_3) + " "
                + nextPoint.getLabel(true);
        raiseNavigationAlarm(msg);
    }

    private void alertWaypointRoute(Waypoint2 nextPoint) {
        FormattedValue fmt = UnitConverter.formatScaled((double) preferences.getInt("navigationWaypointAlarmDistanceM", 0),
                distanceUnit, depthUnit);
        String msg = fmt.text + UnitConverter.unitSymbol(fmt.unit) + " "
                + getResources().getString(ResourceIds.StringIds.alarm_route_point_waypoint_3) + " "
                + nextPoint.getName();
        raiseNavigationAlarm(msg);
    }

    /**
     * Raises a visual message, an alarm ringtone and, when MainActivity is not active, a system
     * notification; the first two are on by default.
     */
    private void raiseNavigationAlarm(String msg) {
        if (preferences.getBoolean("navigationWaypointAlarmVisual", true)) {
            showAlarmMessage(msg);
        }

        if (preferences.getBoolean("navigationWaypointAlarmSound", true)) {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            // Playing on the alarm stream uses the alarm volume instead of the notification
            // volume.
            r.setStreamType(AudioManager.STREAM_ALARM);
            r.play();

        }
        // Outside the app, the alarm is also shown as a system notification.
        if (!MainActivity.active) {
            StService.showNotification(this, msg);

        }

    }

    /**
     * Adds an alarm text to alarmMessages, pings the UI with message code 100 and removes the text
     * again 20 seconds later.
     */
    private void showAlarmMessage(final String text) {
        final AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.text = text;
        // nanoTime gives a distinct id so that one message can be removed on its own.
        alarmMessage.id = System.nanoTime();

        alarmMessages.add(alarmMessage);
        Message msg2 = Message.obtain();
        msg2.what = 100;
        uiHandler.sendMessage(msg2);

        // remove the message again after 20 seconds
        final Timer timer = new Timer();
        // A one-shot timer; it cancels itself after running to end its thread.
        timer.schedule(new TimerTask() {


            @Override
            public void run() {
                timer.cancel();
                // The removal is posted to the UI handler so the list changes on that handler's
                // thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        alarmMessages.remove(alarmMessage);
                    }
                });
                Message msg2 = Message.obtain();
                msg2.what = 100;
                uiHandler.sendMessage(msg2);

            }
        }, 20000);
    }

    /**
     * Static so that other code can raise the same notification with any context.
     */
    public static void showNotification(Context context, String msg) {
        // On Android O and later, the channel named after the package must exist before
        // notifications can be posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(context.getPackageName(), context.getPackageName(),
                            NotificationManager.IMPORTANCE_LOW));
        }

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context)
                .setSmallIcon(ResourceIds.Drawable2.check_incomplete)
                .setContentTitle((CharSequence) msg)
                .setContentText(context.getResources().getText(ResourceIds.StringIds.remote_service_started))
                .setPriority(2)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setDefaults(1)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(context.getPackageName());
        }

        // Creates an Intent for the Activity
        Intent notifyIntent =
                new Intent(context, MainActivity.class);
        // Tapping the notification brings an existing MainActivity to the front instead of
        // starting a new one.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Builds the back stack from MainActivity's declared parent so that Back behaves as if the
        // app had been opened normally.
        androidx.core.app.TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent clickPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(clickPendingIntent);

        // The fixed id 1 means each new alarm notification replaces the previous one.
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(1, builder.build());
    }

    private void checkDepthAlarm(float depth) {
        // The alarm fires only when the depth crosses the threshold going down. With 3, a change
        // from 3.2 to 2.9 alarms, but a following 2.8 does not. With no stored threshold, the
        // default is the smallest positive float.
        float alarmDepth = preferences.getFloat("ALARM_DEPTH_THRESHOLD_M", Float.MIN_VALUE);
        // Alarm only when the depth drops below the threshold
        if ((previousDepth > alarmDepth) && (depth <= alarmDepth)) {
            String msg = getResources().getString(ResourceIds.StringIds.alarm_depth) + " " + alarmDepth;
            if (preferences.getBoolean("ALARM_DEPTH_VISUAL_ENABLED", true)) {
                showAlarmMessage(msg);
            }
            if (preferences.getBoolean("ALARM_DEPTH_SOUND_ENABLED", true)) {
                DisplayUtils.playBeep(this);

            }
            if (!MainActivity.active) {
                StService.showNotification(this, msg);

            }
        }
    }

    public void setApplyDeclination(boolean applyDeclination) {
        this.applyDeclination = applyDeclination;

    }

    /**
     * The first argument is the surface offset and the second the keel offset, the reverse of the
     * field order.
     */
    public void setSounderOffsets(float sounderSurface, float sounderKeel) {
        this.sounderKeelOffset = sounderKeel;
        this.sounderSurfaceOffset = sounderSurface;

    }

    /**
     * 'DD' means decimal degrees and anything else 'DMS'; the value is set once in onCreate.
     */
    private String positionFormat;
    private Unit depthUnit;

}
