/*
 * Hosts the main chart screen of a marine navigation app: a map view with chart tiles and overlays
 * for AIS targets, waterway sections, waypoints, routes, tracks and weather, plus a HUD showing
 * position, course, speed and route figures, a side drawer and a time bar. A background StService
 * supplies fixes, headings, alarms and track logging. The activity starts that service in onCreate
 * and binds to it on resume, and a Timer posts message 3 to the shared mainHandler so the HUD and
 * overlays refresh at the configured interval. Events from the service, the overlays and chart
 * loading arrive as numbered messages on that Handler, and MessageHandler handles them on the main
 * thread. Child screens report back through onActivityResult by request code, and chart jumps they
 * ask for are held in pendingChart until the next applySettings; recording state, map centre,
 * follow mode and visible tracks are saved in onPause and restored in onCreate.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.seltefen.chart.BitmapPool;
import com.seltefen.chart.ChartDatabaseHelper;
import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartNode;
import com.seltefen.chart.ChartStorage;
import com.seltefen.chart.TileFootprint;
import com.seltefen.connection.Connection;
import com.seltefen.connection.ConnectionManager;
import com.seltefen.dataplotter.graph.GraphView;
import com.seltefen.fragments.RoutePointsFragment;
import com.seltefen.instruments.Instrument;
import com.seltefen.instruments.InstrumentStore;
import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;
import com.seltefen.tiles.ChartTileProvider;
import com.seltefen.map.view.MapView;
import com.seltefen.map.overlay.AisTargetLayer;
import com.seltefen.map.overlay.CompassOverlay;
import com.seltefen.map.overlay.CompassView;
import com.seltefen.map.overlay.LabelManager;
import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.map.overlay.NetworkOverlay;
import com.seltefen.map.overlay.ProjectionLayer;
import com.seltefen.map.overlay.RouteOverlay;
import com.seltefen.map.view.overlay.ScaleBarView;
import com.seltefen.map.overlay.TileLoadingOverlay;
import com.seltefen.map.overlay.TrackOverlay;
import com.seltefen.map.overlay.WaypointOverlay;
import com.seltefen.newscenter.NewsFetcher;
import com.seltefen.newscenter.StNewsCenterActivity;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.route.NodeLabel;
import com.seltefen.services.StService;
import com.seltefen.settings.AppSettings;
import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.stads.SeltefenAdvertisements;
import com.seltefen.stais.AisFullInfoActivity;
import com.seltefen.stais.TargetCache;
import com.seltefen.stais.TargetListActivity;
import com.seltefen.stnmea.AisTarget;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.stnmea.SatellitesSentence;
import com.seltefen.stnmea.TrackStyle;
import com.seltefen.stnmea.sources.DataSource;
import com.seltefen.stnmea.sources.Type16Source;
import com.seltefen.stnmea.sources.Type1Source;
import com.seltefen.stnmea.sources.Type2Source;
import com.seltefen.stnmea.sources.Type32Source;
import com.seltefen.stnmea.sources.Type4Source;
import com.seltefen.stnmea.sources.Type8Source;
import com.seltefen.track.NavTrack;
import com.seltefen.util.CoordinateFormat;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.Vec2;
import com.seltefen.doc.values.FloatValue;
import com.seltefen.doc.values.IntValue;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.RegionFlags;
import com.seltefen.waterway.WaterwayNetwork;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.RouteNavigator;
import com.seltefen.waypoint.Waypoint;
import com.seltefen.waypoint.Waypoint2;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.weather.LayerHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainActivity extends androidx.fragment.app.FragmentActivity {

    /**
     * Static, so it survives the activity being recreated inside the same process; it is true only
     * until the end of the first onCreate. On that first start a restored recording is saved and
     * restarted as a new track, and the ImportActivity component is enabled or disabled.
     */
    private static boolean firstStart = true;
    /**
     * True until the end of the first onResume. applySettings clears the startup real-time flag
     * and may open the news center while it is set, and updateFollowMode turns GPS follow off
     * while it is set, so each process starts unfollowed.
     */
    private static boolean firstResume = true;
    /**
     * Static so a recording keeps its points across activity recreation; it is null whenever
     * recordState is stopped and stopTracking has run, and it is handed to the service as its
     * logger while recording.
     */
    private static NavTrack currentTrack;
    /**
     * True between onResume and onPause; other classes can read it to know whether this screen is
     * in the foreground.
     */
    public static boolean active;
    /**
     * Created in onCreate with MessageHandler as callback, so every message is handled on the main
     * thread. exitApp sets it to null, after which the static toast helpers and RefreshTask can no
     * longer post through it.
     */
    public static Handler mainHandler;
    /**
     * Set in onCreate and cleared by exitApp; the static toast helpers use it as the Context for
     * Toast.makeText.
     */
    public static MainActivity instance;
    /**
     * startService posts its start step here, and bindServiceLater relies on that post running
     * before a pending bind is executed.
     */
    public static Handler uiHandler = new Handler();

    protected String sogText;
    public TextView dateTimeView;
    protected CoordinateFormat.FormatStyle coordinateFormat;
    public DrawerLayout drawerLayout;
    public boolean chartNorthUp;
    private ChartDatabaseHelper chartStore;
    private org.osmdroid.ResourceProxy resourceProxy;
    private TileLoadingOverlay chartLayer;
    private ChartTileProvider tileProvider;
    /**
     * Per-app heap limit in bytes, from ActivityManager.getMemoryClass; the tile cache size is
     * derived from it in initCharts and again after settings return.
     */
    private int memoryBudget;
    private MapView mapView;
    /**
     * Fan-out listener given to the MapView; each overlay that must react to scroll and zoom is
     * added to it, so forgetting addListener leaves that overlay stale after map moves.
     */
    private CompositeListener mapListenerHub;
    private ScaleBarView scaleBar;
    private TextView cogView;
    private TextView sogView;
    private LinearLayout hudInfoLayout2;
    private ImageButton centerButton;
    private AnimationSet hideAnimation;
    private TrackStyle aisTrackStyle;
    /**
     * Created in onCreate after the layout exists; the service reports connection status to it
     * through setStatusListener once bound.
     */
    private MainActivity.LedIndicator ledButton;
    /**
     * Kept so that a fullscreen change in settings can relaunch this activity with the same
     * intent, because the theme can only be chosen before super.onCreate.
     */
    private Intent launchIntent;
    /**
     * Refreshed in onCreate and each onResume; several features (route tap handling, AIS overlay
     * creation, ImportActivity) are gated on it being one of four specific ids.
     */
    private int appId;
    private Timer hudTimer;
    private RelativeLayout mapUi;
    /**
     * Interval the refresh timer currently runs at, in ms; onActivityResult compares the settings
     * value with it to decide whether to reschedule.
     */
    private int refreshIntervalMs;
    private Button stopEditButton;
    private AisTargetLayer aisOverlay;
    private RouteOverlay routeOverlay;
    private WaypointOverlay waypointOverlay;
    private TrackOverlay trackOverlay;
    private NetworkOverlay sectionOverlay;
    private WaypointManager navigation;
    private Timer refreshTimer;
    private TextView ctsView;
    private TextView dtgView;
    private View firstDivider;
    private View secondDivider;
    private RelativeLayout wpLayout;
    private RelativeLayout wpLayout2;
    private TextView ttgView;
    private TextView etaView;
    private MeteoOverlay meteoTidesOverlay;
    /**
     * Chart last opened from the chart manager or reported by message 11; passed back to the chart
     * manager so it can preselect it, null when none.
     */
    private UUID chartGuid;
    /**
     * True while the position text shows a highlighted waypoint instead of the own position;
     * updateHud skips writing the position while it is set.
     */
    private boolean wptInfoShown;
    private TextView positionView;
    private ScrollView leftDrawer;
    private AnimationSet showAnimation;
    protected CompassOverlay mapFollowController;
    protected UnitConverter.Unit depthUnit;
    protected UnitConverter.Unit distanceUnitLarge;
    protected UnitConverter.Unit distanceUnitSmall;
    protected UnitConverter.Unit speedUnit;
    protected SatellitesSentence satellites;
    protected String satelliteCountText;
    protected String latText;
    protected String lonText;
    protected String cogText;
    /**
     * Reused by message 3 to hold the map view's screen rectangle, so no Rect is allocated on
     * every refresh.
     */
    private Rect mapRect = new Rect();
    public StService stService = null;
    /**
     * True from startService until its posted Runnable has run; while it is set, bindServiceLater
     * only stores the bind instead of running it.
     */
    private boolean serviceStarting = false;
    /**
     * Bind request waiting for the service start step; the start Runnable runs it, and the bind
     * Runnable clears it after calling bindService.
     */
    private Runnable pendingBind = null;

    /**
     * Connection callback for StService; on connect it pushes units, intervals, filters and the
     * handler into the service, starts its connections, and only then builds navigation, compass
     * and HUD state that depend on the service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only works because StService hands out its local binder, i.e. the service
            // runs in this process.
            stService = ((StService.LocalBinder) service).getService();
            stService.setStatusListener(ledButton);
            stService.setUnits(distanceUnitLarge, distanceUnitSmall, speedUnit);
            int screenUpdateIntervalMs = AppSettings.getInstance().getScreenUpdateInterval();
            // Never lower the interval below 1s.
            int interval = screenUpdateIntervalMs < 1000 ? 1000 : screenUpdateIntervalMs;
            // Starts or restarts the refresh timer; with a 500 ms setting the timer runs at 1000
            // ms because of the clamp above.
            restartTimer(interval);
            stService.setTrackInterval(AppSettings.getInstance().getTrackInterval());
            stService.setGpsFilter(AppSettings.getInstance().isGpsFilter());
            stService.setCpaStyle(aisTrackStyle);
            stService.setUiHandler(mainHandler);
            try {
                // This applies the nmea settings
                stService.startConnections();
            } catch (NullPointerException npe) {
                // When starting the connections fails, the rest of this method is skipped, so
                // navigation, compass and the HUD waypoint panels stay uninitialised for this
                // connection.
                npe.printStackTrace();
                showLongToast("Error creating connection. If the problem stays, could you contact Harbourline Customer Service?");
                return;
            }

            // A recording restored in onCreate started before the service existed, so the track is
            // attached as logger here; otherwise fixes received after binding would not be logged.
            if (recordState == TrackState.recording) {
                stService.setLogger(currentTrack);
            }
            // initNavigation runs on every (re)connection and adds a new follow controller to the
            // map each time the service connects.
            initNavigation();
            GpsFix pos = stService.getPosition();

            // The compass view is only built when the device has the sensors; otherwise
            // compassOverlay stays null and message 80 skips it.
            if (stService.hasCompassSensors()) {
                stService.setCompassActive(true);
                initCompass();
            }

            // Seeds navigation and overlays with the service's last fix so distances and bearings
            // are available before the next position message arrives.
            if (pos != null) {
                navigation.setGpsFix(pos);
                waypointOverlay.setLocation(pos);
                if (routeOverlay != null) {
                    routeOverlay.setLocationSource(pos);
                }
            }

            // Restores the waypoint panel for a go-to waypoint that was active before the activity
            // was recreated.
            if (navigation.getLastWaypoint() != null) {
                updateNavInfo(navigation.getLastWaypoint());
            }

            // Likewise restores the route panel when a route is being navigated.
            if (navigation.getNavigation() != null) {
                updateRouteInfo(navigation.getNavigation().getRoute());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Code that uses the service checks stService for null; serviceBound stays true here
            // because it only tracks whether bindService was called.
            stService = null;
        }
    };

    /**
     * Set as soon as bindService is called, before the connection arrives; RefreshTask only posts
     * refresh messages while it is true.
     */
    public boolean serviceBound = false;
    /**
     * Time bar graph created in initTimeSlider; its current time is saved in onPause and restored
     * through setTime in applySettings.
     */
    private GraphView timePlotter = null;
    /**
     * Last fix read from the service by messages 2 and 3; null until the first fix, which also
     * marks "PosValid" false in the intents sent to child screens.
     */
    public GpsFix currentPosition = null;
    /**
     * Chart to zoom to at the next applySettings; results arrive before onResume, so the zoom is
     * deferred until the map is active again. Both fields are cleared together after use.
     */
    public ChartNode pendingChart = null;
    public org.osmdroid.util.GeoPoint pendingChartCenter = null;
    /**
     * Persisted as its ordinal in onPause and read back in onCreate, so the enum order must not
     * change without migrating the stored value.
     */
    private TrackState recordState = TrackState.stopped;
    public float orientation = 0.0F;
    private CompassView compassOverlay = null;
    /**
     * Time of the last map capture sent to the wearable; message 3 sends at most one capture per
     * 1000 ms.
     */
    private long lastWearSentMs = 0L;
    private long lastEventMs = -1L;
    private boolean hudAutoHide = false;
    /**
     * Views added here by initLayout (date/time text and centre button).
     */
    final ArrayList<View> hudViews = new ArrayList<View>();
    /**
     * Last orientation mode applied; updateFollowMode compares the setting against it to detect a
     * change and restart following.
     */
    private CompassOverlay.OrientationMode followMode = CompassOverlay.OrientationMode.CHART_UP;
    private boolean isDkwNederland = false;
    private boolean pendingReset = false;

    /**
     * Handles the result of each child screen by request code. chartChanged defaults to true and
     * is cleared only for a chart-manager reload, which skips the save and group refresh below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean chartChanged = true;

        // Request 1 is the chart manager. chartGuid is cleared first and only set again when a
        // chart is actually chosen.
        if (requestCode == 1) {
            chartGuid = null;
            if (resultCode == RESULT_OK) {
                // Action 1 shows a chosen chart; action 2 reinitialises the chart manager for
                // another product and module.
                int actionTaken = data.getIntExtra("chartManagerResult", 0);
                if (actionTaken == 1) {
                    // Following is stopped so the zoom to the chosen chart is not immediately
                    // overridden by the next fix.
                    stopFollow(centerButton);
                    UUID uuid = UUID.fromString(data.getStringExtra("chartManagerChart"));
                    ChartNode chart = ChartManager.getInstance().findChartByGuid(uuid);
                    if (chart != null) {
                        chartGuid = uuid;
                        LatLong center = chart.getOwner().getCenterLatLon();
                        pendingChart = chart;
                        // Chart centres are stored in radians while osmdroid GeoPoints take
                        // degrees, hence toDegrees for both axes.
                        pendingChartCenter = new org.osmdroid.util.GeoPoint(Math.toDegrees(center.latitude), Math.toDegrees(center.longitude));
                        chartNorthUp = chart.isNorthUp();
                    }
                } else if (actionTaken == 2) {
                    int pid = getResources().getInteger(R.integer.pid);
                    int module = getResources().getInteger(R.integer.module);
                    // The first ";"-separated entry holds "pid_module"; for "12_3;20_1" this gives
                    // pidToShow 12 and modToShow 3. Without data both are 0.
                    String rawData = data.getStringExtra("chartManagerData");
                    int pidToShow;
                    int modToShow;
                    if (rawData != null) {
                        String[] pids = rawData.split(";")[0].split("_");
                        pidToShow = Integer.valueOf(pids[0]);
                        modToShow = Integer.valueOf(pids[1]);
                    } else {
                        pidToShow = 0;
                        modToShow = 0;
                    }
                    ChartManager.initialize(chartStore, mainHandler, pid, module, pidToShow, modToShow, true);
                    // The chart set is being reinitialised, so saving and refreshing the waypoint
                    // groups is skipped for this result.
                    chartChanged = false;
                }
            }

            if (chartLayer != null) {
                // When the manager flagged write-on-load, the region and overlap data are
                // recomputed once and the flag is cleared so it does not repeat.
                if (chartChanged && ChartManager.getInstance().isWriteOnLoad()) {
                    ChartManager.getInstance().updateRegion();
                    ChartManager.getInstance().startOverlapUpdate(mainHandler);
                    ChartManager.getInstance().setWriteOnLoadFlag(false);
                }
                // Clears the tile the chart layer was loading so the next draw requests tiles for
                // the new chart state.
                chartLayer.clearLoadingTile();
            }

            if (chartChanged) {
                WaypointManager.getInstance().refreshDatabaseGroups();
                ChartManager.getInstance().startSave(chartStore);
            }

            // Redraws even when nothing changed, since the chart manager may have changed chart
            // visibility.
            mapView.invalidate();
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                int actionMenuChoice = data.getIntExtra("ItemClickedId", -1);
                String guidString = data.getStringExtra("ItemGUID");
                UUID itemGuid = guidString != null && guidString.length() > 0 ? UUID.fromString(guidString) : null;
                double lat = data.getDoubleExtra("PosLat", 0.0);
                double lon = data.getDoubleExtra("PosLon", 0.0);
                int rpIndex = data.getIntExtra("RPIndex", -1);
                String section = data.getStringExtra("SectionGUID");
                handleMapMenuAction(actionMenuChoice, itemGuid, rpIndex, lat, lon,
                        section != null && section.length() > 0 ? UUID.fromString(section) : null,
                        data.getDoubleExtra("SectionPos", 0.0));
            }
        } else if (requestCode == 2) {
            WaterwayNetwork network = WaterwayNetwork.getInstance();

            // The network is only loaded here when it was not available at startup and the user activated it in the settings.
            boolean loadSetting = AppSettings.getInstance().isLoadWwNetwork();

            // Getting the flags from ChartManager here means the waterway network is only loaded
            // when at least one chart region flag is present.
            if (network == null && ChartManager.getInstance().getFlags() > 0) {
                if (loadSetting) {
                    WaterwayNetwork.createOrGet(ActivationManager.getInstance().getNetworkPath(this, true), mainHandler);
                    sectionOverlay.setDrawSections(true);
                }
            } else if (network != null) {
                // Turning the setting off while the network is still loading cancels the load, so
                // it is not finished for nothing.
                if (!loadSetting && network.isLoading()) {
                    network.cancelLoading();
                }
                sectionOverlay.setDrawSections(loadSetting);
            }

            if (aisTrackStyle != null) {
                applyCpaSettings();
            }

            if (chartLayer != null) {
                // Cache size in tiles: with a 128 MB budget (134217728 bytes) and a 0.5 share,
                // 134217728 × 0.5 / 262144 gives 256.
                int maxTileCacheSize = (int) (memoryBudget * ChartStorage.getInstance().getTileCachePercentage() / 262144.0F);
                chartLayer.setMaxCacheSize(maxTileCacheSize);
                chartLayer.setShowPaths(AppSettings.getInstance().isShowChartBorders());
            }

            coordinateFormat = AppSettings.getInstance().getPositionFormat();

            if (aisOverlay != null) {
                applyAisSettings();
            }

            boolean applyDeclination = AppSettings.getInstance().isCompassApplyDeclination();
            if (stService != null) {
                stService.setTrackInterval(AppSettings.getInstance().getTrackInterval());
                stService.setGpsFilter(AppSettings.getInstance().isGpsFilter());
                // Sounder offsets and GPS filter only take effect after the connections are
                // restarted, which is why restartConnections follows these setters.
                stService.setSounderOffsets(AppSettings.getInstance().getSounderOffsetSurface(), AppSettings.getInstance().getSounderOffsetKeel());
                stService.restartConnections();
                stService.setApplyDeclination(applyDeclination);
            }

            if (routeOverlay != null) {
                routeOverlay.setLabelVisibility(AppSettings.getInstance().isRouteShowNameLabel(),
                        AppSettings.getInstance().isRouteShowDistances(), AppSettings.getInstance().isRouteShowTimings());
                waypointOverlay.setShowLabels(AppSettings.getInstance().isShowNavigationLabels());
            }

            // When the AIS instrument is disabled, its track style is hidden so CPA lines and
            // predictions disappear.
            Instrument aisInstrument = InstrumentStore.open(this).findByName("AIS");
            if (aisInstrument != null && !aisInstrument.isEnabled()) {
                aisTrackStyle.setVisible(false);
            }

            // Passing false here, unlike the true passed in initOverlays.
            navigation.setZoomScale(AppSettings.getInstance().getOwnShipCruisingSpeed(), false);

            // Vessel dimensions feed both the follow controller and route planning, so they are
            // reapplied when either exists.
            if (mapFollowController != null || routeOverlay != null) {
                applyVesselSettings();
                if (mapFollowController != null) {
                    mapFollowController.setShowVariation(applyDeclination);
                }
            }

            applyUnitSettings();

            // A fullscreen change needs a different theme, which onCreate can only set before
            // super.onCreate, so the activity relaunches itself with its original intent.
            if (AppSettings.getInstance().isFullscreenChanged()) {
                AppSettings.getInstance().setFullscreenChanged(false);
                startActivity(launchIntent);
                finish();
            }

            if (data != null && data.getBooleanExtra("SettingsResultNewscenter", false)) {
                openNewsCenter(true, true, 0);
            }

            // Broadcasts the alarm setting to whoever listens for actionGpsAlarm.
            if (AppSettings.getInstance().isSoundAlarm()) {
                Intent intent = new Intent();
                intent.setAction("actionGpsAlarm");
                intent.putExtra("actionGpsAlarmExtra", true);
                sendBroadcast(intent);
            }

            // Only reschedules when the value changed, since restartTimer cancels and recreates
            // the Timer and fires a refresh immediately.
            int newRefreshInterval = AppSettings.getInstance().getScreenUpdateInterval();
            if (newRefreshInterval != refreshIntervalMs) {
                // Never lower the interval below 1s.
                restartTimer(newRefreshInterval < 1000 ? 1000 : newRefreshInterval);
            }

            updateFollowMode();

            // Settings can also return a chart-manager action 2 with the same "pid_module" data,
            // handled exactly as in request 1.
            if (data != null && data.getIntExtra("chartManagerResult", 0) == 2) {
                int pid = getResources().getInteger(R.integer.pid);
                int module = getResources().getInteger(R.integer.module);
                String rawData = data.getStringExtra("chartManagerData");
                int pidToShow;
                int modToShow;
                if (rawData != null) {
                    String[] pids = rawData.split(";")[0].split("_");
                    pidToShow = Integer.valueOf(pids[0]);
                    modToShow = Integer.valueOf(pids[1]);
                } else {
                    pidToShow = 0;
                    modToShow = 0;
                }
                ChartManager.initialize(chartStore, mainHandler, pid, module, pidToShow, modToShow, true);
            }

            // The keep-screen-on flag is added or cleared to match the setting, so turning it off
            // takes effect without a restart.
            if (AppSettings.getInstance().isPreventSleep()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (requestCode == 10) {
            if (stService != null) {
                updateRouteInfo(routeOverlay.getActiveRoute());
            }

            if (resultCode == RESULT_OK) {
                int rteManagerResult = data.getIntExtra("RteManagerResult", 0);

                // Result 1 opens a route for editing: waypoint editing is disabled, the route
                // becomes the active route and following stops so the map stays on it.
                if (rteManagerResult == 1) {
                    UUID routeGuid = UUID.fromString(data.getStringExtra("RteManagerRoute"));
                    Route route = navigation.findRoute(routeGuid);
                    waypointOverlay.setEnabled(false);
                    waypointOverlay.setEditMode(false, null);
                    routeOverlay.setActiveRoute(route, null);
                    stopFollow(centerButton);
                    showEditButton(true);
                    // Returning here skips the shared cleanup below, which would otherwise clear
                    // the active route that was just set.
                    return;
                }
                // Results 2 and 3 show a route. The chart is looked up and the view is centred at
                // point wpIdx.
                if (rteManagerResult == 2 || rteManagerResult == 3) {
                    UUID routeGuid = UUID.fromString(data.getStringExtra("RteManagerRoute"));
                    int wpIdx = data.getIntExtra("RteManagerRoutePoint", 0);
                    Route route = navigation.findRoute(routeGuid);

                    // Show route if hidden
                    if (!routeOverlay.isVisible()) {
                        AppSettings.getInstance().setShowRoute(true);
                    }

                    // Centres on the chart nearest to point wpIdx when one exists (deferred to
                    // applySettings); otherwise the map is centred directly.
                    ChartNode chart = ChartManager.getInstance().findNearestChart(route.getWaypoint(wpIdx).getPosition());
                    org.osmdroid.util.GeoPoint showPos = new org.osmdroid.util.GeoPoint(0, 0);
                    // Copies the route point's position into the GeoPoint, the position later used
                    // as the map centre.
                    route.getWaypoint(wpIdx).writeTo(showPos);
                    if (chart != null) {
                        pendingChart = chart;
                        pendingChartCenter = showPos;
                        chartNorthUp = false;
                    } else {
                        mapView.getController().setCenter(showPos);
                        updateFollowMode();
                    }

                    if (chartLayer != null) {
                        chartLayer.clearLoadingTile();
                    }
                    mapView.invalidate();
                }
            }
            // After any route-manager result the dirty flag is cleared and the edit button and
            // waypoint layer follow whether a route is still active.
            navigation.setDirty(false);
            if (navigation.findActiveRoute() == null) {
                stopEditButton.setVisibility(View.GONE);
                waypointOverlay.setEnabled(true);
                routeOverlay.setActiveRoute(null, null);
            } else {
                waypointOverlay.setEnabled(false);
            }
            mapView.invalidate();
        } else if (requestCode == 3 || requestCode == 4) {
            if (navigation.isTracking()) {
                showEditButton(false);
                waypointOverlay.setEnabled(true);
                waypointOverlay.setEditMode(true, null);
            } else {
                stopEditButton.setVisibility(View.GONE);
                waypointOverlay.setEditMode(false, null);
            }
            if (resultCode == RESULT_OK) {
                int wptManagerResult = data.getIntExtra("WptManagerResult", 0);

                // Result 1 shows a waypoint: the same deferred-chart or direct-centre logic as for
                // routes, using the waypoint's radian coordinates.
                if (wptManagerResult == 1) {
                    stopFollow(centerButton);
                    UUID wptGuid = UUID.fromString(data.getStringExtra("WptManagerWpt"));
                    Waypoint2 wpt = navigation.findWaypoint(wptGuid);
                    if (wpt != null) {
                        if (!waypointOverlay.isVisible()) {
                            AppSettings.getInstance().setShowWaypoints(true);
                        }
                        ChartNode chart = ChartManager.getInstance().findNearestChart(new LatLong(wpt.getLatitude(), wpt.getLongitude()));

                        if (chart != null) {
                            pendingChart = chart;
                            pendingChartCenter = new org.osmdroid.util.GeoPoint(Math.toDegrees(wpt.getLatitude()), Math.toDegrees(wpt.getLongitude()));
                            chartNorthUp = false;
                        } else {
                            mapView.getController().setCenter(new org.osmdroid.util.GeoPoint(Math.toDegrees(wpt.getLatitude()), Math.toDegrees(wpt.getLongitude())));
                            updateFollowMode();
                        }
                        if (chartLayer != null) {
                            chartLayer.clearLoadingTile();
                        }
                        mapView.invalidate();
                    }
                } else if (wptManagerResult == 2) {
                    Waypoint2 wpt = navigation.findWaypoint(UUID.fromString(data.getStringExtra("WptManagerWpt")));
                    if (wpt != null) {
                        activateWaypoint(wpt);
                    }
                }

                // Reloads the waypoint layer because the manager may have added, renamed or
                // deleted waypoints.
                waypointOverlay.reload(this);
            }
        } else if (requestCode == 8) {
            final SharedPreferences prefs = getSharedPreferences("Seltefen.Navigation.MeteoTides", Context.MODE_PRIVATE);
            if (MeteoTidesActivity.noLayersEnabled(prefs) && AppSettings.getInstance().isShowMeteoTides()) {
                AppSettings.getInstance().setShowMeteoTides(false);
            }
        } else if (requestCode == 14) {
            finishActivity(14);
            if (resultCode == RESULT_OK) {
                int upgradeResult = data.getIntExtra("IABResult", 0);
                if (upgradeResult == 1) {
                    // The app has been upgraded, restart it.
                    Context context = getBaseContext();
                    Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    startActivity(mStartActivity);
                    finish();
                } else if (upgradeResult == 2) {
                    int pid = getResources().getInteger(R.integer.pid);
                    int module = getResources().getInteger(R.integer.module);
                    String rawData = data.getStringExtra("chartManagerData");
                    int pidToShow;
                    int modToShow;
                    if (rawData != null) {
                        String[] pids = rawData.split(";")[0].split("_");
                        pidToShow = Integer.valueOf(pids[0]);
                        modToShow = Integer.valueOf(pids[1]);
                    } else {
                        pidToShow = 0;
                        modToShow = 0;
                    }
                    ChartManager.initialize(chartStore, mainHandler, pid, module, pidToShow, modToShow, true);
                }
            }
        } else if (requestCode == 11) {
            // TrackManagerActivity.checkedNames lists the files chosen to be visible.
            if (TrackManagerActivity.checkedNames.size() > 0) {
                showTracks();
            }

            if (trackOverlay != null) {
                // Already loaded tracks that are still checked are reused; every name matched is
                // removed from tracksVisible so only files not yet loaded remain.
                ArrayList<NavTrack> unloadedTracks = new ArrayList<NavTrack>(trackOverlay.getTrackList());
                ArrayList<String> tracksVisible = new ArrayList<String>(TrackManagerActivity.checkedNames);
                ArrayList<NavTrack> tracks = new ArrayList<NavTrack>();

                for (NavTrack unloadedTrack : unloadedTracks) {
                    if (tracksVisible.contains(unloadedTrack.getFileName())) {
                        tracks.add(unloadedTrack);
                        tracksVisible.remove(unloadedTrack.getFileName());
                    }
                }

                // For checked files a.trk and b.trk with a.trk already loaded, only b.trk is read
                // from disk. The file of the track being recorded is skipped, since it is drawn
                // from currentTrack.
                for (String trackFile : tracksVisible) {
                    if (currentTrack != null && (currentTrack == null || currentTrack.getFileName().equals(trackFile))) {
                        continue;
                    }
                    NavTrack track = NavTrack.load(trackFile);
                    if (track != null) {
                        tracks.add(track);
                    }
                }

                // Replaces the overlay's list, which also drops tracks that were unchecked.
                trackOverlay.setTrackList(tracks);
                trackOverlay.redraw();

                // show selected track
                if (TrackManagerActivity.resultTrackName != null) {
                    if (currentTrack != null && currentTrack.getFileName().equals(TrackManagerActivity.resultTrackName) && currentTrack.size() > 0) {
                        zoomToPosition(currentTrack.pointAt(0));
                    } else {
                        for (NavTrack track : trackOverlay.getTrackList()) {
                            if (track.getFileName().equals(TrackManagerActivity.resultTrackName)) {
                                zoomToPosition(track.pointAt(0));
                                break;
                            }
                        }
                    }
                    // Cleared so a later result from the track manager does not zoom again.
                    TrackManagerActivity.resultTrackName = null;
                }
            }
        }
    }

    /**
     * Copies every AIS display and filter setting into the AIS layer; it is called when the layer
     * is created and again after settings return.
     */
    private void applyAisSettings() {
        // CPA, TCPA and the collision alarm reach the layer through its TrackStyle (applyCpaSettings).
        aisOverlay.setShowLabels(AppSettings.getInstance().isAisFilterNames());
        aisOverlay.setShowPredicted(AppSettings.getInstance().isAisShowPredictedTrack());
        aisOverlay.setShowVectors(AppSettings.getInstance().isAisShowVrel());
        aisOverlay.setLimitToRange(AppSettings.getInstance().isAisFilterDistanceOn());
        aisOverlay.setMaxRange(AppSettings.getInstance().getAisFilterDistance());
        aisOverlay.setMaxAgeMinutes(AppSettings.getInstance().getAisTimeOut());
        aisOverlay.setMinSpeed(AppSettings.getInstance().getAisSpeedFilter());
        aisOverlay.setFilterBySpeed(AppSettings.getInstance().isAisFilterMovingShips());
    }

    /**
     * Order matters: settings are loaded before the theme is chosen, the theme before
     * super.onCreate, mainHandler before any component that is given it, charts (which create
     * mapView) before the layout adds mapView, and the layout before overlays that use
     * findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        launchIntent = getIntent();

        if (!AppSettings.getInstance().isInitialized()) {
            AppSettings.getInstance().initialize(getApplicationContext());
        }

        // Only set the translucent theme when the device runs KitKat or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppSettings.getInstance().isFullscreen()) {
            setTheme(R.style.AppThemeTranslucentFitWindowFalse);
        }

        super.onCreate(savedInstanceState);

        resourceProxy = new org.osmdroid.DefaultResourceProxyImpl(getApplicationContext());
        // mainHandler must exist before initCharts, ChartManager and the waterway network receive
        // it.
        mainHandler = new Handler(new MessageHandler());

        coordinateFormat = AppSettings.getInstance().getPositionFormat();

        // Loading the active packages should be done first: setupInstruments reads the tier.
        ActivationManager.getInstance().init(this);

        applyUnitSettings();
        setupInstruments();
        initCharts();

        // The waterway network is static, so it may still exist from an earlier activity; then
        // only its handler is switched to this activity's.
        WaterwayNetwork network = WaterwayNetwork.getInstance();
        if (network == null) {
            Log.d("Main", "WWNetwork = null, loading it again.");
            if (ActivationManager.getInstance().getCodeCount() > 0) {
                ActivationManager.ActivationCode activationCode = new ActivationManager.ActivationCode();
                int regionMask = 0;
                // Region flags of every activation code are ORed; the network is only loaded when
                // that mask is non-zero and the setting allows it.
                for (int i = 0; i < ActivationManager.getInstance().getCodeCount(); i++) {
                    ActivationManager.getInstance().loadActivationCode(i, activationCode);
                    regionMask |= RegionFlags.findFlags(activationCode.productId, activationCode.moduleId);
                }

                if (regionMask > 0 && AppSettings.getInstance().isLoadWwNetwork()) {
                    WaterwayNetwork.createOrGet(ActivationManager.getInstance().getNetworkPath(this, true), mainHandler);
                }
            }
        } else {
            Log.d("Main", "WWNetwork != null, setting main handler.");
            network.setHandler(mainHandler);
        }

        initLayout();
        initOverlays();
        startService();

        if (AppSettings.getInstance().isPreventSleep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        chartGuid = null;

        // The LED is created after the layout so its button can be found; the service connects
        // later and reports to it.
        ledButton = new MainActivity.LedIndicator((ImageButton) findViewById(R.id.hudInfoLayoutLED));
        ledButton.setLed(LedColor.off);

        // Reads the stored ordinal with stopped as default; an out-of-range stored value would
        // throw here.
        recordState = TrackState.values()[AppSettings.getInstance().getTrackingStatus(TrackState.stopped.ordinal())];

        if (recordState != TrackState.stopped) {
            if (currentTrack == null) {
                currentTrack = NavTrack.load(AppSettings.getInstance().getRunningTrackFilename());
            }

            if (currentTrack != null) {
                if (recordState == TrackState.recording) {
                    // On the first start in a process the restored track is saved as finished and
                    // a new one begun, so a recording never continues into a file from an earlier
                    // process; a recreated activity keeps appending to the static currentTrack
                    // instead.
                    if (firstStart) {
                        stopTracking();
                        startRecordingNow();
                    } else {
                        startTracking();
                    }
                }

                // A paused recording is restarted the same way on a first start and then paused
                // again, so it stays paused but in a new track.
                if (recordState == TrackState.pauze) {
                    if (firstStart) {
                        stopTracking();
                        startRecordingNow();
                    }
                    pauseTracking();
                }
            } else {
                // The running track file could not be found, so recording is stopped.
                recordState = TrackState.stopped;
                findViewById(R.id.Mnu_CtrlbtRecord).setEnabled(true);
                findViewById(R.id.Mnu_CtrlbtPause).setEnabled(false);
                findViewById(R.id.Mnu_CtrlbtStop).setEnabled(false);
            }
        } else {
            findViewById(R.id.Mnu_CtrlbtRecord).setEnabled(true);
            findViewById(R.id.Mnu_CtrlbtPause).setEnabled(false);
            findViewById(R.id.Mnu_CtrlbtStop).setEnabled(false);
        }

        // Restores the map centre offset saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mapView.setCenterOffset(Vec2.of(
                    savedInstanceState.getDouble("CenterOffsetX", 0.0),
                    savedInstanceState.getDouble("CenterOffsetY", 0.0)));
        }

        // appId comes from ActivationManager, falling back to the app's built-in id from
        // resources.
        appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        if (firstStart) {
            // The import screen is enabled only for four ids; done once per process because the
            // component state persists.
            if (appId != 69632 && appId != 102402 && appId != 69633 && appId != 102403) {
                getPackageManager().setComponentEnabledSetting(new ComponentName(this, ImportActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } else {
                getPackageManager().setComponentEnabledSetting(new ComponentName(this, ImportActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }

        if (meteoTidesOverlay == null) {
            // Adds the meteo overlay to the map and to the listener hub so it follows scroll and
            // zoom.
            meteoTidesOverlay = MeteoOverlay.getInstance(mapView, resourceProxy,
                    getSharedPreferences("Seltefen.Navigation.MeteoTides", Context.MODE_PRIVATE));
            mapView.getOverlays().add(meteoTidesOverlay);
            mapListenerHub.addListener(meteoTidesOverlay);
        } else {
            // update the mapView, in case the mapView changed.
            meteoTidesOverlay.attach(mapView);
        }

        firstStart = false;
    }

    /**
     * Each resume binds to the service again and reapplies all settings, because child screens may
     * have changed them.
     */
    @Override
    public void onResume() {
        super.onResume();
        active = true;

        // Close drawer, if open
        drawerLayout.closeDrawer(leftDrawer);

        // A failure to bind is only logged; the screen still works without a service, with
        // position features left idle.
        try {
            bindServiceLater();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read again because an upgrade can change the stored id while this activity is paused.
        appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        applySettings();

        firstResume = false;
    }

    /**
     * Pushes every display setting into views and overlays. It runs on each resume and on message
     * 90, so every step here must be safe to repeat.
     */
    public void applySettings() {
        if (firstResume) {
            AppSettings.getInstance().setStartupRealtime(false);
        }

        mapView.dimScreen = AppSettings.getInstance().isShowOnChartDimscreen();
        mapView.lightenFactor = AppSettings.getInstance().getLightenFactor();

        // A chart jump requested by a child screen is applied here, once the map is active again,
        // and then cleared.
        if (pendingChart != null && pendingChartCenter != null) {
            zoomToChart(pendingChart, pendingChartCenter, chartNorthUp);
            pendingChart = null;
            pendingChartCenter = null;
        }

        if (mapFollowController != null) {
            mapFollowController.setShowRings(AppSettings.getInstance().isShowDistCircles());
            mapFollowController.setRingStep(AppSettings.getInstance().getCircleDistance());
            mapFollowController.setRingCount(AppSettings.getInstance().getCircleAmount());
            mapFollowController.setShowVector(AppSettings.getInstance().isShowCourseVector());
            if (aisTrackStyle != null) {
                mapFollowController.setBearingLine(aisTrackStyle);
            }
        }

        // Restores route edit mode when a route was left active, disabling waypoint hits so taps
        // go to the route.
        if (routeOverlay != null) {
            routeOverlay.setActiveRoute(navigation.findActiveRoute(), null);
            if (navigation.findActiveRoute() != null) {
                waypointOverlay.setEnabled(false);
                showEditButton(true);
            }
        }
        waypointOverlay.setShowLabels(AppSettings.getInstance().isShowNavigationLabels());

        if (AppSettings.getInstance().isDisplayCog()) {
            cogView.setVisibility(View.VISIBLE);
        } else {
            cogView.setVisibility(View.GONE);
        }

        if (AppSettings.getInstance().isDisplaySog()) {
            sogView.setVisibility(View.VISIBLE);
        } else {
            sogView.setVisibility(View.GONE);
        }

        // The second divider only makes sense next to the position text, so both are shown or
        // hidden together.
        if (AppSettings.getInstance().isDisplayPos()) {
            secondDivider.setVisibility(View.VISIBLE);
            positionView.setVisibility(View.VISIBLE);
        } else {
            secondDivider.setVisibility(View.GONE);
            positionView.setVisibility(View.GONE);
        }

        if (AppSettings.getInstance().isDisplayCogSog()) {
            hudInfoLayout2.setVisibility(View.VISIBLE);
        } else {
            hudInfoLayout2.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the scale bar's space in the layout.
        scaleBar.setVisibility(AppSettings.getInstance().isShowScaleBar() ? View.VISIBLE : View.INVISIBLE);

        if (AppSettings.getInstance().isUnitsNautical()) {
            scaleBar.setNautical();
        } else {
            scaleBar.setMetric();
        }

        wptInfoShown = false;

        if (chartLayer != null) {
            chartLayer.clearLoadingTile();
        }

        if (AppSettings.getInstance().isShowMeteoTides()) {
            meteoTidesOverlay.active = true;
            meteoTidesOverlay.updateSettings(getSharedPreferences("Seltefen.Navigation.MeteoTides", Context.MODE_PRIVATE));
        } else {
            meteoTidesOverlay.active = false;
        }

        // Turning the time bar off also returns to real time, so the chart does not stay at a time
        // the user can no longer see or change.
        if (timePlotter != null) {
            if (AppSettings.getInstance().isShowTimebar()) {
                showTimeControls();
            } else {
                hideTimeControls();

                if (!isRealTime()) {
                    enableRealTime();
                }
            }
        }

        if (routeOverlay != null) {
            routeOverlay.setShowDistances(AppSettings.getInstance().isRouteShowDistances());
            routeOverlay.setLabelVisibility(AppSettings.getInstance().isRouteShowNameLabel(),
                    AppSettings.getInstance().isRouteShowDistances(), AppSettings.getInstance().isRouteShowTimings());
        }

        // The top layer holds the section and waypoint overlays (see initOverlays); toggling it
        // shows or hides the waterway network drawing.
        mapView.getOverlayManager().getTopLayer().setVisible(AppSettings.getInstance().isShowWwNetwork());

        // Labels are cleared so they are rebuilt with the collision setting that follows.
        LabelManager.getInstance().clear();
        LabelManager.getInstance().setCollisionEnabled(AppSettings.getInstance().isShowSmartLabels());

        waypointOverlay.setShowAllLabels(AppSettings.getInstance().isShowAllLabelsDesc());
        waypointOverlay.setShowAllLabels(AppSettings.getInstance().isShowWptNames());
        waypointOverlay.setShowDescriptions(AppSettings.getInstance().isShowWptSubNames());
        waypointOverlay.setShowLabels(AppSettings.getInstance().isShowUserWptNames());
        waypointOverlay.reload(this);

        if (AppSettings.getInstance().isShowTrack()) {
            showTracks();
        } else if (trackOverlay != null) {
            trackOverlay.visible = false;
        }

        if (trackOverlay != null) {
            trackOverlay.setLabelsVisible(AppSettings.getInstance().isShowTrackNames());
        }

        // For the four ids a missing AIS layer is created here; in every other case an existing
        // layer is only made visible.
        if (AppSettings.getInstance().isShowAisTargets()) {
            if (appId != 69632 && appId != 102402 && appId != 69633 && appId != 102403 || aisOverlay != null) {
                if (aisOverlay != null) {
                    aisOverlay.setVisible(true);
                }
            } else {
                createAisOverlay();
            }
        } else if (aisOverlay != null) {
            aisOverlay.setVisible(false);
        }

        if (sectionOverlay != null) {
            sectionOverlay.setDrawSections(AppSettings.getInstance().isLoadWwNetwork());
            sectionOverlay.setDrawKms(AppSettings.getInstance().isShowWwSectionKms());
            sectionOverlay.setDrawStructures(AppSettings.getInstance().isShowWwStructures(), AppSettings.getInstance().isShowWwStructureLabels());
            sectionOverlay.setShowStructureNames(AppSettings.getInstance().isShowWwStructureNameLabels());
            LabelManager.getInstance().setShowNetworkLabels(AppSettings.getInstance().isShowWwLabels());
            sectionOverlay.refresh();
        }

        // Setting VISIBLE is skipped when the button is already shown, avoiding a needless
        // invalidate on each resume.
        if (AppSettings.getInstance().isShowCenterButton()) {
            if (!centerButton.isShown()) {
                centerButton.setVisibility(View.VISIBLE);
                centerButton.invalidate();
            }
        } else {
            centerButton.setVisibility(View.INVISIBLE);
            centerButton.invalidate();
        }

        // With a time bar the saved time bar value is restored; otherwise the current time is
        // used.
        if (timePlotter != null) {
            setTime(AppSettings.getInstance().getTimebarValue());
        } else {
            setTime(Calendar.getInstance().getTimeInMillis());
        }

        chartLayer.setShowPaths(AppSettings.getInstance().isShowChartBorders());

        if (AppSettings.getInstance().isShowCompass()) {
            findViewById(R.id.Compass_hud).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.Compass_hud).setVisibility(View.GONE);
        }

        updateNotifications();

        // All three overlays share the Plus layout as their anchor view.
        RelativeLayout plusLayout = (RelativeLayout) findViewById(R.id.Plus_Layout);
        waypointOverlay.setAnchorView(plusLayout);
        if (sectionOverlay != null) {
            sectionOverlay.setAnchorView(plusLayout);
        }
        if (routeOverlay != null) {
            routeOverlay.setAnchorView(plusLayout);
        }

        // Auto-hide of the HUD is reconfigured on each resume; setMapTouchListener installs or
        // removes the touch hooks.
        hudAutoHide = AppSettings.getInstance().isShowOnChartHideUi();
        setMapTouchListener(hudAutoHide);

        followMode = readFollowMode();
        updateFollowMode();

        // false limits the waterbody mask to regions enabled in settings; message 70 later passes
        // true to use every chart flag.
        updateChartLoad(false);

        mapView.invalidate();

        // News at start is fetched only on the first resume of the process, not on every return to
        // the screen.
        if (firstResume && AppSettings.getInstance().isShowNewsAtStart()) {
            openNewsCenter(false, false, 1);
        }
    }

    /**
     * Chooses the news feed by app id and either opens the news center or just fetches news in the
     * background. Ids without a match, including 899923 and 899924, keep the "-3" feed id.
     */
    private void openNewsCenter(boolean forOpenNewsCenter, boolean refresh, int controlUnreadMessages) {
        String newsGuid = "-3";

        int standardAppId = ActivationManager.getInstance().getStoredInt(getPackageName(),
                DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));

        if (standardAppId == 69633 || standardAppId == 102403) {
            newsGuid = getResources().getString(R.string.guid_marine_plus);
        } else if (standardAppId == 69632 || standardAppId == 102402) {
            newsGuid = getResources().getString(R.string.guid_marine);
        } else if (standardAppId == 899922) {
            newsGuid = getResources().getString(R.string.guid_marine_lite);
        } else if (standardAppId != 899923 && standardAppId != 899924) {
            if (standardAppId == 1966641) {
                newsGuid = getResources().getString(R.string.guid_marine_plus);
            } else if (standardAppId == 19667332) {
                newsGuid = getResources().getString(R.string.guid_dkw_new_zealand);
            } else if (standardAppId == getResources().getInteger(R.integer.DKW_NEDERLAND_BINNEN)) {
                newsGuid = getResources().getString(R.string.guid_dkw_nederland_binnen);
                isDkwNederland = true;
            }
        }

        // A fetcher is created for the chosen feed on every call, even when only the news center
        // is opened.
        NewsFetcher fetcher = NewsFetcher.createInstance(newsGuid, mainHandler);

        // An empty default language falls back to "en".
        String language = Locale.getDefault().getLanguage();
        if (language.equals("")) {
            language = "en";
        }

        if (forOpenNewsCenter) {
            Intent intent = new Intent(this, StNewsCenterActivity.class);
            intent.putExtra("RefreshNews", refresh);
            intent.putExtra("ShowArticles", controlUnreadMessages);
            startActivity(intent);
        } else if (DisplayUtils.isNetworkConnected(this)) {
            fetcher.requestNews(language, false, isDkwNederland);
        }
    }

    /**
     * Turns the track setting on and makes sure the track layer exists and is attached to the
     * current map view.
     */
    public void showTracks() {
        if (!AppSettings.getInstance().isShowTrack()) {
            AppSettings.getInstance().setShowTrack(true);
        }
        if (trackOverlay == null) {
            trackOverlay = TrackOverlay.getInstance(mapView, resourceProxy);
        } else {
            trackOverlay.visible = true;
            trackOverlay.setMapView(mapView);
        }
    }

    /**
     * Always builds a fresh TrackStyle from the CPA settings; the AIS layer itself is only created
     * once per activity.
     */
    public void createAisOverlay() {
        aisTrackStyle = new TrackStyle();
        applyCpaSettings();

        if (aisOverlay == null) {
            aisOverlay = new AisTargetLayer(mapView, resourceProxy, mainHandler, speedUnit, aisTrackStyle);
            applyAisSettings();
        }
    }

    /**
     * Copies the CPA alarm flag, critical CPA and critical TCPA into the style the AIS layer and
     * follow controller draw with.
     */
    private void applyCpaSettings() {
        aisTrackStyle.setShowPrediction(AppSettings.getInstance().getAisCpaAlarm());
        aisTrackStyle.setOffset(AppSettings.getInstance().getAisCpaCritical());
        aisTrackStyle.setPredictionSeconds(AppSettings.getInstance().getAisTCpaCritical());
    }

    /**
     * Saves everything that must survive the activity being killed while in the background: map
     * view, recording state, track file, time bar, routes and visible tracks.
     */
    @Override
    public void onPause() {
        // Tile loading is paused first so no tiles are fetched while the screen is not shown.
        if (tileProvider != null) {
            tileProvider.pause();
        }

        saveMapView();

        super.onPause();

        active = false;

        // Stored as the enum ordinal; onCreate converts it back with TrackState.values().
        AppSettings.getInstance().setTrackingStatus(recordState.ordinal());

        // The running track is saved and its filename stored so onCreate can load it again if the
        // process is restarted.
        if (recordState != TrackState.stopped && currentTrack != null) {
            currentTrack.save();
            AppSettings.getInstance().setRunningTrackFilename(currentTrack.getFileName());
            Log.d("tracklog", "onPause. saved to " + currentTrack.getFileName());
        }

        if (timePlotter != null) {
            AppSettings.getInstance().setTimebarValue(timePlotter.getCurrentTimeMillis());
        }

        // This local shadows the field and reads the WaypointManager singleton directly.
        WaypointManager navigation = WaypointManager.getInstance();
        if (navigation.findActiveRoute() != null) {
            navigation.saveRoutes();
        }
        // Visible tracks are stored as one string with a ";" after each name, e.g. "a.trk;b.trk;";
        // the editor is cleared first so stale keys do not remain.
        if (TrackManagerActivity.checkedNames != null) {
            String savedTracks = "";
            for (String f : TrackManagerActivity.checkedNames) {
                savedTracks = savedTracks + f + ";";
            }

            getSharedPreferences("Seltefen.tracksVisible", Context.MODE_PRIVATE)
                    .edit().clear().putString("trackFilesCSV", savedTracks).commit();
        }
    }

    /**
     * Cancels both timers so no TimerTask posts to a dead activity, unbinds, and stops the service
     * when the activity is finishing.
     */
    @Override
    public void onDestroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (hudTimer != null) {
            hudTimer.cancel();
        }
        try {
            if (serviceBound) {
                unbindServiceIfBound();
            }
        } catch (Exception ig) {
        }

        stopServiceIfFinishing();

        // When finishing, tile, bitmap and AIS caches are dropped and the process exits; any
        // exception in this cleanup is swallowed so super.onDestroy still runs.
        try {
            navigation.close();

            if (isFinishing()) {
                tileProvider.detach();
                tileProvider.clearTileCache();
                BitmapPool.getInstance().clear();
                TargetCache.getInstance().clear();
                System.exit(0);
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Only the centre offset is saved; onCreate reads it back from the same two keys with 0.0 as
     * default.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        final Vec2 offset = mapView.getCenterOffset();
        if (offset != null) {
            outState.putDouble("CenterOffsetX", offset.x);
            outState.putDouble("CenterOffsetY", offset.y);
        }
    }

    /**
     * Reads the unit settings into fields and pushes them into every object that already exists.
     * It also runs in onCreate before the overlays and service exist, hence each null check; depth
     * is always metres.
     */
    private void applyUnitSettings() {
        depthUnit = UnitConverter.Unit.M;
        distanceUnitLarge = AppSettings.getInstance().getUnitDistanceLarge();
        distanceUnitSmall = AppSettings.getInstance().getUnitDistanceSmall();
        speedUnit = AppSettings.getInstance().getUnitSpeed();

        if (aisOverlay != null) {
            aisOverlay.setSpeedUnit(speedUnit);
        }

        if (scaleBar != null) {
            if (AppSettings.getInstance().isUnitsNautical()) {
                scaleBar.setNautical();
            } else {
                scaleBar.setMetric();
            }
        }

        if (routeOverlay != null) {
            routeOverlay.setUnits(distanceUnitLarge, distanceUnitSmall);
        }
        if (waypointOverlay != null) {
            waypointOverlay.setStyles(distanceUnitLarge, distanceUnitSmall);
        }
        if (sectionOverlay != null) {
            sectionOverlay.setSpeedUnit(speedUnit);
        }
        if (stService != null) {
            stService.setUnits(distanceUnitLarge, distanceUnitSmall, speedUnit);
        }
    }

    /**
     * Runs for a map long-press (message 12). It finds what lies under the finger, then opens
     * MapViewLongPressMenu with the hit items; the chosen action returns as request 12.
     */
    private void onMapTap(MotionEvent e) {
        PointF point = new PointF(0.0F, 0.0F);
        float x = e.getX();
        float y = e.getY();
        // The projection converts screen pixels to degrees; they are turned into radians further
        // down.
        org.osmdroid.util.GeoPoint geoPoint = (org.osmdroid.util.GeoPoint) mapView.getProjection().fromPixels(x, y);
        Waypoint selectedWp = null;
        String selectedGuid = null;
        int selectedCpWptIdx = -1;
        String selectedSectionId = null;
        String activeRouteId = null;
        double selectedSectionPos = 0.0;
        int clickType = 0;

        // Route hits are only checked for the four ids that have route features; a running drag
        // must not open the menu.
        if (routeOverlay != null && (appId == 69632 || appId == 102402 || appId == 69633 || appId == 102403)) {
            if (routeOverlay.isDragging()) {
                return;
            }
            // Routepoint click?
            selectedWp = routeOverlay.findTouchedPoint(mapView, x, y, false, point);
            // Search order: route point, then route segment, then the active route point; only a
            // direct point hit records the point index, otherwise it stays -1.
            if (selectedWp == null) {
                selectedWp = routeOverlay.findHitSegmentPoint(mapView, x, y, false);
                if (selectedWp == null) {
                    selectedWp = routeOverlay.findActivePoint(mapView, x, y);
                }
                if (selectedWp != null) {
                    selectedGuid = selectedWp.getRoute().getUuid().toString();
                    clickType = 1;
                }
            } else {
                selectedCpWptIdx = selectedWp.indexInRoute();
                selectedGuid = selectedWp.getRoute().getUuid().toString();
                clickType = 1;
            }

            // Sent so the menu can offer stopping navigation on the route being navigated.
            if (navigation.getNavigation() != null) {
                activeRouteId = navigation.getNavigation().getRoute().getUuid().toString();
            }
        }

        // Waypoints are only checked when no route point was hit, so a route point over a waypoint
        // wins.
        if (selectedWp == null && waypointOverlay != null) {
            if (waypointOverlay.isDragging()) {
                return;
            }

            Waypoint2 wp = waypointOverlay.findWaypointAt(mapView, e.getX(), e.getY(), point);
            if (wp != null) {
                clickType = 2;
                selectedGuid = wp.getGuid().toString();
            }
        }

        // A waterway section hit is collected independently of route and waypoint hits, so one
        // menu can offer both.
        if (WaterwayNetwork.getInstance() != null && sectionOverlay != null) {
            NetworkOverlay.HitResult hit = sectionOverlay.newHitResult();
            if (sectionOverlay.findSection(x, y, hit)) {
                selectedSectionId = hit.section.getUuid().toString();
                selectedSectionPos = hit.position;
            }
        }

        Intent myIntent = new Intent(this, MapViewLongPressMenu.class);
        myIntent.putExtra("LongpressType", clickType);
        myIntent.putExtra("ItemGUID", selectedGuid);
        myIntent.putExtra("RPIndex", selectedCpWptIdx);
        // Dividing by 57.2957… converts degrees to radians, the unit handleMapMenuAction receives.
        myIntent.putExtra("PosLat", geoPoint.getLatitude() / 57.29577951308232);
        myIntent.putExtra("PosLon", geoPoint.getLongitude() / 57.29577951308232);
        myIntent.putExtra("PosValid", currentPosition != null);

        if (selectedSectionId != null) {
            myIntent.putExtra("SectionGUID", selectedSectionId);
            myIntent.putExtra("SectionPos", selectedSectionPos);
        }

        if (activeRouteId != null) {
            myIntent.putExtra("ActiveGUID", activeRouteId);
        }

        SharedPreferences prefs = getSharedPreferences("Seltefen.Navigation.MeteoTides", Context.MODE_PRIVATE);
        boolean weatherAvailable = false;
        // Weather is offered when any enabled layer's stored bounding box contains the tap.
        // Missing bounds read as NaN, which isWithinBounds receives unchanged.
        for (int rb : LayerHelper.toggleButtonIds) {
            if (prefs.getBoolean(String.valueOf(rb), false)) {
                LayerHelper.DataSource ds = LayerHelper.getSourceForToggleId(rb);
                if (DisplayUtils.isWithinBounds(geoPoint,
                        prefs.getFloat("west_" + ds.name(), Float.NaN),
                        prefs.getFloat("north_" + ds.name(), Float.NaN),
                        prefs.getFloat("east_" + ds.name(), Float.NaN),
                        prefs.getFloat("south_" + ds.name(), Float.NaN))) {
                    weatherAvailable = true;
                    break;
                }
            }
        }
        myIntent.putExtra("MeteoAvailable", weatherAvailable);

        startActivityForResult(myIntent, 12);
    }

    /**
     * Handles the choice made in MapViewLongPressMenu (request 12). itemGuid holds a route or
     * waypoint GUID depending on the action, and selectedWpIdx holds a route point index, -1 when
     * none. lat and lon are in radians, as sent by onMapTap. Unknown actions are ignored.
     */
    private void handleMapMenuAction(int actionChoice, UUID itemGuid, int selectedWpIdx, double lat, double lon, UUID section, double position) {
        switch (actionChoice) {
            // Action 0 toggles waypoint edit mode: leaving it when already tracking, otherwise
            // making user waypoints visible and enabling editing.
            case 0:
                if (navigation.isTracking()) {
                    stopEditing();
                    mapView.invalidate();
                    break;
                }

                navigation.getUserGroup().setVisible(true);
                navigation.setTracking(true);
                showEditButton(false);

                if (!waypointOverlay.isVisible()) {
                    AppSettings.getInstance().setShowWaypoints(true);
                }

                waypointOverlay.setEnabled(true);
                waypointOverlay.setEditMode(true, null);
                break;
            // Action 1 creates a route at the tapped spot, linked to the waterway reach found from
            // the section GUID and position when one exists.
            case 1: {
                IntValue sectionIndex = new IntValue();
                WaterwayNetwork ww = WaterwayNetwork.getInstance();
                // which stays null when the network is missing, no section was tapped or the
                // section is not found, and the route is then created without a reach.
                Fairway which = ww != null && section != null && ww.findReachIndex(section, sectionIndex) ? ww.getReach(sectionIndex.getValue()) : null;

                Route rt = navigation.addRouteAt(lat, lon, navigation.getWaterbodyMask(), which, position);
                rt.setClosed(true);
                if (!routeOverlay.isVisible()) {
                    AppSettings.getInstance().setShowRoute(true);
                }
                waypointOverlay.setEnabled(false);
                waypointOverlay.setEditMode(false, null);
                // The new route becomes the active route with its first point selected for
                // editing.
                routeOverlay.setActiveRoute(rt, rt.getWaypoint(0));
                stopFollow(centerButton);
                showEditButton(true);
                mapView.invalidate();
                break;
            }
            // Action 2 creates a waypoint at the tap, makes it the next waypoint, starts
            // navigating to it and opens it in edit mode.
            case 2: {
                if (!waypointOverlay.isVisible()) {
                    AppSettings.getInstance().setShowWaypoints(true);
                }
                Waypoint2 wp = navigation.createWaypoint(lat, lon, false);
                navigation.setNextWaypoint(wp);
                activateWaypoint(wp);
                navigation.getUserGroup().setVisible(true);
                navigation.setTracking(true);
                showEditButton(false);
                waypointOverlay.setEnabled(true);
                waypointOverlay.setEditMode(true, wp);
                mapView.invalidate();
                break;
            }
            // Action 3 starts navigation on a route from the tapped point index; a running
            // navigation is stopped first so only one navigator exists.
            case 3: {
                Route route = navigation.findRoute(itemGuid);
                if (route != null) {
                    if (navigation.getNavigation() != null) {
                        navigation.stopNavigation();
                    }
                    navigation.startNavigation(route.getWaypoint(selectedWpIdx), System.currentTimeMillis());
                    updateRouteInfo(route);
                    mapView.invalidate();
                }
                break;
            }
            // Action 4 opens a route for editing, the same steps as route manager result 1.
            case 4: {
                Route route = navigation.findRoute(itemGuid);
                if (route != null) {
                    route.setClosed(true);
                    waypointOverlay.setEnabled(false);
                    waypointOverlay.setEditMode(false, null);
                    routeOverlay.setActiveRoute(route, null);
                    stopFollow(centerButton);
                    showEditButton(true);
                }
                break;
            }
            // Action 5 toggles navigation on a route: the active route is stopped, any other route
            // is started from its first point, and an unknown GUID stops navigation.
            case 5: {
                Route route = navigation.findRoute(itemGuid);
                if (route != null) {
                    if (route == routeOverlay.getActiveRoute()) {
                        updateRouteInfo(null);
                        navigation.stopNavigation();
                        break;
                    }
                    if (navigation.getNavigation() != null) {
                        navigation.stopNavigation();
                    }
                    navigation.startNavigation(route.getWaypoint(0), System.currentTimeMillis());
                    updateRouteInfo(route);
                    break;
                }
                updateRouteInfo(null);
                if (navigation.getNavigation() != null) {
                    navigation.stopNavigation();
                }
                mapView.invalidate();
                break;
            }
            // Action 6 deletes a route, ending editing for a closed route and navigation when it
            // is the active route, before removing it.
            case 6: {
                Route route = navigation.findRoute(itemGuid);
                if (route != null) {
                    if (route.isClosed()) {
                        stopEditing();
                    }
                    if (route == routeOverlay.getActiveRoute()) {
                        navigation.stopNavigation();
                        updateRouteInfo(null);
                    }
                    navigation.removeRoute(itemGuid);
                    mapView.invalidate();
                }
                break;
            }
            // Action 7 starts a go-to to an existing waypoint, showing waypoints if they were
            // hidden.
            case 7: {
                Waypoint2 wp = navigation.findWaypoint(itemGuid);
                if (wp != null) {
                    if (!waypointOverlay.isVisible()) {
                        AppSettings.getInstance().setShowWaypoints(true);
                    }
                    activateWaypoint(wp);
                    mapView.invalidate();
                }
                break;
            }
            // Action 8 enters waypoint edit mode with the tapped waypoint selected, unless editing
            // is already on.
            case 8: {
                Waypoint2 wpt = navigation.findWaypoint(itemGuid);
                if (!navigation.isTracking()) {
                    navigation.setTracking(true);
                    showEditButton(false);
                    waypointOverlay.setEnabled(true);
                    waypointOverlay.setEditMode(true, wpt);
                }
                break;
            }
            // Action 9 ends the go-to: when the waypoint has a route point, the navigation route
            // is removed and the link cleared; then the tracked waypoint and its panel are
            // cleared.
            case 9: {
                Waypoint2 wp = navigation.findWaypoint(itemGuid);
                if (wp.getRoutePoint() != null) {
                    navigation.stopNavigation();
                    navigation.removeRoute(navigation.getTrackedRoute().getRoute().getUuid());
                    wp.setRoutePoint(null);
                    updateRouteInfo(null);
                }
                navigation.clearTrackWaypoint();
                updateNavInfo(null);
                mapView.invalidate();
                break;
            }
            // Action 10 deletes a waypoint, first clearing every reference to it: the go-to
            // target, its navigation route, the overlay selection and the info text.
            case 10: {
                Waypoint2 wp = navigation.findWaypoint(itemGuid);
                if (wp != null) {
                    if (wp == navigation.getLastWaypoint()) {
                        navigation.clearTrackWaypoint();
                        updateNavInfo(null);
                    }

                    try {
                        if (wp != null && wp.getRoutePoint() != null) {
                            navigation.stopNavigation();
                            navigation.removeRoute(navigation.getTrackedRoute().getRoute().getUuid());
                            wp.setRoutePoint(null);
                            updateRouteInfo(null);
                        }
                    } catch (Exception ee) {
                        Log.e("Harbourline", ee.toString());
                    }

                    if (wp == waypointOverlay.getSelectedWaypoint()) {
                        waypointOverlay.clearSelection();
                    }
                    updateWptInfo(null);
                    navigation.removeWaypoint(itemGuid);
                    waypointOverlay.reload(this);
                    mapView.invalidate();
                }
                break;
            }
            // Action 11 removes one route point. When it is the point being steered to, navigation
            // moves on to the next one, or stops when it is the last: with 5 points, index 4 stops
            // and index 2 steers to index 3.
            case 11: {
                Route route = navigation.findRoute(itemGuid);
                if (route != null) {
                    Waypoint point = route.getWaypoint(selectedWpIdx);
                    RouteNavigator navigator = navigation.getNavigation();
                    if (navigator != null && navigator.getRoute() == route && navigator.getCurrentPoint() == point) {
                        if (selectedWpIdx == route.getWaypointCount() - 1) {
                            navigation.stopNavigation();
                        } else {
                            navigator.setPoint(currentPosition, route.getWaypoint(selectedWpIdx + 1), true);
                        }
                    }

                    // The point is removed after the navigator has been moved off it.
                    route.removeWaypointAt(selectedWpIdx);
                    navigation.saveRoutes();
                    navigation.saveRoutes();

                    // The panel is refreshed for a navigated route and hidden when nothing is
                    // navigated; if another route is navigated it is left as is.
                    if (navigator != null && navigator.getRoute() == route) {
                        updateRouteInfo(route);
                    } else if (navigator == null) {
                        updateRouteInfo(null);
                    }

                    mapView.invalidate();
                }
                break;
            }
            // Action 12 opens a meteogram for the tapped spot in radians.
            case 12: {
                Intent myIntent = new Intent(this, DataPlotterActivity.class);
                currentPosition = stService.getPosition();
                myIntent.putExtra("LocLat", lat);
                myIntent.putExtra("LocLon", lon);
                myIntent.putExtra("isMeteogram", true);
                startActivityForResult(myIntent, 13);
                break;
            }
            // Action 13 opens the route point edit dialog for the chosen point of an existing
            // route.
            case 13:
                if (navigation.findRoute(itemGuid) != null) {
                    RoutePointsFragment.showEditDialog(getSupportFragmentManager(), null, itemGuid, selectedWpIdx);
                }
                break;
            // Action 14 posts message 20, whose handler opens the waypoint info screen for this
            // GUID.
            case 14: {
                Waypoint2 wp = navigation.findWaypoint(itemGuid);
                if (wp != null && mainHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 20;
                    msg.obj = wp.getGuid();
                    mainHandler.sendMessage(msg);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a navigation route to a waypoint and starts following it. Any earlier go-to route is
     * removed first, so at most one exists; when the waterway network is present both ends are
     * snapped to it and the leg is planned along the fairways.
     */
    private void activateWaypoint(Waypoint2 wp) {
        Waypoint prev = navigation.getTrackedRoute();
        WaterwayNetwork.NearestHit hit = null;
        if (prev != null) {
            navigation.stopNavigation();
            navigation.removeRoute(navigation.getTrackedRoute().getRoute().getUuid());
            navigation.setTrackedRoute(null);
        }

        Route route = navigation.createTrackRoute();

        // With a known position the start is snapped to the nearest reach; this start point is
        // inserted into the route only on the snapped-target path below.
        if (WaterwayNetwork.getInstance() != null && currentPosition != null) {
            WaterwayNetwork.NearestHit startHit = WaterwayNetwork.getInstance().findNearest(currentPosition.getPosition());
            route.setStartWaypoint(startHit.reach, startHit.position);
        }

        if (WaterwayNetwork.getInstance() != null) {
            WaterwayNetwork.NearestHit targetHit = WaterwayNetwork.getInstance().findNearest(new LatLong(wp.getLatitude(), wp.getLongitude()));
            // The target is only snapped when its nearest reach is no further than 20; a NaN
            // distance also passes this test.
            if (!(targetHit.distance > 20)) {
                hit = targetHit;
            }
        }

        Waypoint routePoint;
        if (sectionOverlay != null && hit != null) {
            // The snapped start point goes first and the route is planned once before the target
            // is appended on its reach.
            route.getWaypoints().add(0, route.getStartWaypoint());
            navigation.calcRoute(route);
            IntValue sectionIndex = new IntValue();
            WaterwayNetwork.getInstance().findReachIndex(hit.reach.getUuid(), sectionIndex);
            routePoint = route.addWaypoint(wp.getLatitude(), wp.getLongitude(), wp.getName(),
                    WaterwayNetwork.getInstance().getReach(sectionIndex.getValue()), hit.position);
        } else {
            // Without a snap, the route starts at the current position when one is known.
            if (currentPosition != null) {
                route.addWaypoint(currentPosition.getLatitude(), currentPosition.getLongitude(), "");
            }
            routePoint = route.addWaypoint(wp.getLatitude(), wp.getLongitude(), wp.getName());
        }
        // Either route is planned once its target is in place, so its end point is reached.
        navigation.calcRoute(route);

        // Route info is refreshed before navigation starts. The waypoint is linked to its route
        // point after that, because starting navigation clears the tracked route point.
        updateRouteInfo(route);

        // Navigation starts toward point 1, the first point after the start; a route with only the
        // target point has no point 1 and is not navigated.
        Waypoint secondPoint = route.getWaypoint(1);
        if (secondPoint != null) {
            navigation.startNavigation(secondPoint, System.currentTimeMillis());
        }
        wp.setRoutePoint(routePoint);
    }

    /**
     * Sets up the starter instruments.
     * The GPS instrument is created when it does not exist yet; further instruments depend on the active package.
     */
    private void setupInstruments() {
        // Every starter instrument is created with the empty-connection icon.
        int id = R.drawable.ic_connection_empty;

        InstrumentStore store = InstrumentStore.open(this);

        DataSource gpsSrc = new Type1Source("GPS", id);
        boolean found = false;
        for (Instrument instr : store.getInstruments()) {
            if (instr.getName().equals(gpsSrc.getName())) {
                found = true;
                break;
            }
        }
        if (!found) {
            // The GPS instrument is created once, bound to the "Internal GPS" connection and
            // enabled; later starts find it by name and leave it alone.
            ConnectionManager cm = ConnectionManager.create(this);

            Connection conn = cm.findConnection("Internal GPS");
            cm.addConnection(conn);
            conn.setEnabled(true);

            gpsSrc.setConnection(conn);
            gpsSrc.setEnabled(true);
            store.save(gpsSrc);
        }

        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));

        // Two ids get all five extra instruments; two other ids get only AIS and COMPASS and lose
        // the rest; every other id has all five removed, so an instrument store always matches the
        // current tier.
        if (appId != 69633 && appId != 102403) {
            if (appId != 69632 && appId != 102402) {
                store.removeByName("AIS");
                store.removeByName("COMPASS");
                store.removeByName("WINDMETER");
                store.removeByName("LOG");
                store.removeByName("DEPTHMETER");
            } else {
                addInstrument(store, new Type2Source("AIS", id));
                addInstrument(store, new Type4Source("COMPASS", id));
                store.removeByName("WINDMETER");
                store.removeByName("LOG");
                store.removeByName("DEPTHMETER");
            }
        } else {
            addInstrument(store, new Type2Source("AIS", id));
            addInstrument(store, new Type4Source("COMPASS", id));
            addInstrument(store, new Type8Source("WINDMETER", id));
            addInstrument(store, new Type16Source("LOG", id));
            addInstrument(store, new Type32Source("DEPTHMETER", id));
        }
    }

    /** Add instrument if a same named instrument does not exist (yet) */
    private void addInstrument(InstrumentStore store, DataSource instrument) {
        boolean found = false;
        for (Instrument instr : store.getInstruments()) {
            if (instr.getName().equals(instrument.getName())) {
                found = true;
                break;
            }
        }
        if (!found) {
            Log.d("INSTR", "Creating " + instrument.getName());
            instrument.setConnection(ConnectionManager.create(this).findConnection("No connection"));
            store.save(instrument);
        }
    }

    /**
     * Run from onServiceConnected, since the follow controller needs stService.stnmeaState. Follow
     * is restored from the setting, and a running recording is drawn.
     */
    private void initNavigation() {
        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        mapFollowController = new CompassOverlay(this, mapView, stService.stnmeaState, mainHandler, speedUnit);
        // The current-data drawing is only enabled for the four ids.
        mapFollowController.setShowCurrent(appId == 69632 || appId == 102402 || appId == 69633 || appId == 102403);
        mapFollowController.setBearingLine(aisTrackStyle);
        mapFollowController.setRingStep(AppSettings.getInstance().getCircleDistance());
        mapFollowController.setRingCount(AppSettings.getInstance().getCircleAmount());
        mapFollowController.setShowRings(AppSettings.getInstance().isShowDistCircles());
        mapFollowController.setShowVector(AppSettings.getInstance().isShowCourseVector());
        mapFollowController.setShowVariation(AppSettings.getInstance().isCompassApplyDeclination());
        applyVesselSettings();
        // The controller is added to the map on each service connection.
        mapView.getOverlays().add(mapFollowController);
        updateFollowMode();

        // The stored follow setting decides whether following resumes; updateFollowMode above
        // clears it on the first resume of a process.
        if (AppSettings.getInstance().isGpsFollow()) {
            enableFollow(centerButton);
        } else {
            stopFollow(centerButton);
        }

        // A recording that is running gets its track drawn by the controller.
        if (recordState == TrackState.recording) {
            mapFollowController.setTrack(currentTrack);
        }
    }

    /**
     * Opens the AIS target list; other ids ignore the request.
     */
    protected void openAisList() {
        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        if (appId == 69632 || appId == 102402 || appId == 69633 || appId == 102403) {
            startActivity(new Intent(this, TargetListActivity.class));
        }
    }

    /**
     * Builds the chart manager, the tile provider and the MapView itself, with chart tiles as the
     * bottom layer, and restores zoom and centre from settings.
     */
    private void initCharts() {
        int zoomLevel = AppSettings.getInstance().getZoomLevel();

        ChartStorage storage = ChartStorage.initialize(getApplicationContext());
        float storageAllocation = storage.getTileCachePercentage();

        // getMemoryClass is in MB, so 128 becomes 134217728 bytes.
        memoryBudget = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;

        chartStore = new ChartDatabaseHelper(this);

        int pid = getResources().getInteger(R.integer.pid);
        int module = getResources().getInteger(R.integer.module);
        SharedPreferences prefs = getSharedPreferences("Seltefen.Navigation.ChartManager", Context.MODE_PRIVATE);
        int pidToShow = prefs.getInt("CHARTMANAGER_PIDTOSHOW", 0);
        int modToShow = prefs.getInt("CHARTMANAGER_MODTOSHOW", 0);
        // pidToShow and modToShow come from preferences; message 70 removes them once charts have
        // loaded, so they are used only for one start.
        ChartManager manager = ChartManager.initialize(chartStore, mainHandler, pid, module, pidToShow, modToShow, false);
        Date activationDate = manager.getLatestDate();
        // The manager's latest date is stored as the last update time in ms.
        AppSettings.getInstance().setLastUpdate(activationDate.getTime());
        manager.reloadCharts(pid, module);

        mapListenerHub = new CompositeListener();

        // Same formula as after settings return: budget × cache share / 262144, e.g. 64 MB × 0.25
        // gives 64 tiles.
        final int maxTileCacheSize = (int) (memoryBudget * storageAllocation / 262144.0F);

        tileProvider = new ChartTileProvider(new org.osmdroid.tileprovider.util.SimpleRegisterReceiver(getApplicationContext()),
                getApplicationContext(), maxTileCacheSize);
        chartLayer = new TileLoadingOverlay(tileProvider, getBaseContext(), manager);
        chartLayer.setShowPaths(AppSettings.getInstance().isShowChartBorders());

        mapView = new MapView(this, tileProvider.getTileSource(), resourceProxy, tileProvider);
        // The chart layer is the bottom layer, so every other overlay draws above the charts.
        mapView.getOverlayManager().setBottomLayer(chartLayer);
        mapView.setUseDataConnection(true);
        mapView.setMainHandler(mainHandler);
        mapListenerHub.addListener(chartLayer);

        float centerX;
        float centerY;
        // The stored centre is in radians; without a stored value the centre of the lead chart is
        // used, or the fixed default pair when no chart is loaded.
        ChartNode bestChart = manager.findLeadChart();
        if (manager.getChartCount() > 0 && bestChart != null) {
            centerX = AppSettings.getInstance().getCenterX((float) bestChart.getOwner().getCenterLatLon().longitude);
            centerY = AppSettings.getInstance().getCenterY((float) bestChart.getOwner().getCenterLatLon().latitude);
        } else {
            centerX = AppSettings.getInstance().getCenterX(0.097818F);
            centerY = AppSettings.getInstance().getCenterY(0.924468F);
        }

        mapView.setMapListener(mapListenerHub);
        mapView.setClickable(false);
        mapView.setMultiTouchControls(true);
        mapView.getController().setZoom(zoomLevel);
        // centerY is the latitude and centerX the longitude, both converted from radians for the
        // GeoPoint.
        mapView.getController().setCenter(new org.osmdroid.util.GeoPoint(Math.toDegrees(centerY), Math.toDegrees(centerX)));
        mapView.setBackgroundColor(Color.GRAY);
    }

    /**
     * Builds the screen in code: inflates the HUD layout, puts the MapView in its map slot, sets
     * it as content, then wires the drawer, the menu rows allowed for the app id, the time bar,
     * the centre button and the stop-edit button.
     */
    private void initLayout() {
        RelativeLayout finalLayout = new RelativeLayout(this);

        RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams headerParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headerParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the root but not attached, so it can be added to finalLayout explicitly.
        RelativeLayout topBar = (RelativeLayout) inflater.inflate(R.layout.activity_hudinfo, finalLayout, false);
        LinearLayout hudInfoLayout = (LinearLayout) topBar.findViewById(R.id.hudInfoLayout);

        hudInfoLayout2 = (LinearLayout) topBar.findViewById(R.id.hudInfoLayout2);
        hudInfoLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstruments();
            }
        });

        positionView = (TextView) topBar.findViewById(R.id.hudInfoLayoutValuePos);
        cogView = (TextView) topBar.findViewById(R.id.hudInfoLayoutValueCOG);
        sogView = (TextView) topBar.findViewById(R.id.hudInfoLayoutValueSOG);
        ctsView = (TextView) topBar.findViewById(R.id.hudInfoLayoutValueCTS);
        dtgView = (TextView) topBar.findViewById(R.id.hudInfoLayoutValueDTG);
        ttgView = (TextView) topBar.findViewById(R.id.hudInfoLayoutValueTTG);
        etaView = (TextView) topBar.findViewById(R.id.hudInfoLayoutValueETA);

        // Waypoint panels and dividers start hidden; updateNavInfo and updateRouteInfo show them
        // when navigation is active.
        wpLayout = (RelativeLayout) topBar.findViewById(R.id.hudInfoWpLayout);
        wpLayout.setVisibility(View.GONE);

        firstDivider = topBar.findViewById(R.id.uiDivider);
        firstDivider.setVisibility(View.GONE);
        secondDivider = topBar.findViewById(R.id.uiDivider1);
        secondDivider.setVisibility(View.GONE);

        wpLayout2 = (RelativeLayout) topBar.findViewById(R.id.hudInfoWpLayout2);
        wpLayout2.setVisibility(View.GONE);

        topBar.findViewById(R.id.uiDivider2).setVisibility(View.GONE);

        RelativeLayout upperMap = (RelativeLayout) topBar.findViewById(R.id.mapContent);
        upperMap.addView(mapView, mapParams);

        LinearLayout mapContentOverlay = (LinearLayout) topBar.findViewById(R.id.mapContentOverlay);
        // Adds an empty weighted spacer to the map content overlay, which is then hidden further
        // down.
        mapContentOverlay.addView(new LinearLayout(this), new TableLayout.LayoutParams(0, 120, 8.0F));

        finalLayout.addView(topBar);

        dateTimeView = (TextView) topBar.findViewById(R.id.datetime_view);
        hudViews.add(dateTimeView);

        MeteoOverlay.setInfoView((TextView) topBar.findViewById(R.id.hudLoadingStatus));

        // findViewById on the activity only works after setContentView, so all later lookups must
        // stay below this line.
        setContentView(finalLayout);

        findViewById(R.id.Mnu_btMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    drawerLayout.openDrawer(leftDrawer);
                }
            }
        });

        mapContentOverlay.setVisibility(View.INVISIBLE);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (ScrollView) findViewById(R.id.left_drawer);

        // Ids above 999999 hide the upgrade row. One id swaps it for the ads row, and the four
        // route-capable ids get meteo, AIS list, route and MOB rows, with the data row and a
        // different meteo label for two of them.
        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        if (appId > 999999) {
            ((TableRow) leftDrawer.findViewById(R.id.Mnu_rowbtUpgrade)).setVisibility(View.GONE);
        }
        if (appId == 1966641) {
            ((TableRow) leftDrawer.findViewById(R.id.Mnu_rowbtUpgrade)).setVisibility(View.GONE);
            ((TableRow) leftDrawer.findViewById(R.id.Mnu_rowbtStAds)).setVisibility(View.VISIBLE);
        }
        if (appId == 69633 || appId == 102403 || appId == 69632 || appId == 102402) {
            ((TableRow) leftDrawer.findViewById(R.id.Mnu_rowbtMeteo)).setVisibility(View.VISIBLE);
            ((TableRow) leftDrawer.findViewById(R.id.Mnu_rowbtAisList)).setVisibility(View.VISIBLE);
            ((TableRow) leftDrawer.findViewById(R.id.Mnu_rowbtRoute)).setVisibility(View.VISIBLE);
            ((TableRow) leftDrawer.findViewById(R.id.Mnu_rowbtMob)).setVisibility(View.VISIBLE);
            if (appId == 69633 || appId == 102403) {
                ((TableRow) leftDrawer.findViewById(R.id.Mnu_rowbtData)).setVisibility(View.VISIBLE);
                ((Button) leftDrawer.findViewById(R.id.Mnu_btMeteo)).setText(R.string.menu_meteop);
            }
        }

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer cancels any map gesture in progress so the map does not keep
                // panning under it.
                mapView.cancelGestures();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        // The time slider needs the inflated views, so it is set up after setContentView.
        initTimeSlider();

        centerButton = (ImageButton) findViewById(R.id.Mnu_btCenter);
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClick(v);
            }
        });
        hudViews.add(centerButton);

        stopEditButton = (Button) findViewById(R.id.button_stop_edit);
        stopEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopEditing();
            }
        });

        mapView.attachPlusLayout(true, findViewById(R.id.Plus_Layout));
        mapUi = (RelativeLayout) drawerLayout.findViewById(R.id.mapUi);
    }

    /**
     * With auto-hide on, any touch on the drawer layout or the map shows the HUD again and
     * restarts its hide timer; off removes those hooks, cancels the timer and leaves the HUD
     * shown.
     */
    private void setMapTouchListener(boolean status) {
        if (status) {
            drawerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fadeHud(false);
                    // Returning false lets the touch continue to the views below.
                    return false;
                }
            });

            MapView.TouchEventListener eventListener = new MapView.TouchEventListener() {
                @Override
                public void onMapTouched() {
                    fadeHud(false);
                }
            };

            mapView.setOnTouchEventListener(eventListener);
            fadeHud(false);
        } else {
            fadeHud(false);
            if (hudTimer != null) {
                hudTimer.cancel();
            }
            drawerLayout.setOnTouchListener(null);
            mapView.setOnTouchEventListener(null);
        }
    }

    /**
     * Without animation: shows the HUD at full opacity at once and schedules a fade after 5000 ms;
     * each call cancels the previous timer, so touches keep pushing the fade back. With animation:
     * fades the alpha to 0 over 1000 ms.
     */
    private void fadeHud(boolean animation) {
        if (animation) {
            mapUi.animate().alpha(0.0F).setDuration(1000L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The auto-hide flag is checked again at the end, so a HUD whose
                            // auto-hide was switched off during the fade is not hidden.
                            if (hudAutoHide) {
                                mapUi.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            });
        } else {
            if (hudTimer != null) {
                hudTimer.cancel();
            }
            // Any running view or property animation is cancelled and its listener removed, so a
            // fade that ends later cannot hide the freshly shown HUD.
            Animation anim = mapUi.getAnimation();
            if (anim != null) {
                anim.cancel();
                anim.reset();
            }
            mapUi.animate().setListener(null).cancel();
            mapUi.setVisibility(View.VISIBLE);
            mapUi.setAlpha(1.0F);
            hudTimer = new Timer();
            hudTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on a timer thread, so the fade is posted back to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fadeHud(true);
                        }
                    });
                }
            }, 5000L);
        }
    }

    /**
     * Creates the scale bar, the WaypointManager and the overlays in a fixed order; later overlays
     * draw above earlier ones, and each is registered with the listener hub so it follows map
     * moves.
     */
    private void initOverlays() {
        initScaleBar();
        navigation = WaypointManager.initialize(this, mainHandler, WaterwayNetwork.getInstance());
        navigation.setZoomScale(AppSettings.getInstance().getOwnShipCruisingSpeed(), true);

        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        // The AIS layer is created and added only for the four ids.
        if (appId == 69632 || appId == 102402 || appId == 69633 || appId == 102403) {
            createAisOverlay();
            mapView.getOverlays().add(aisOverlay);
            mapListenerHub.addListener(aisOverlay);
        }

        sectionOverlay = new NetworkOverlay(mapView, resourceProxy, getBaseContext(), mainHandler);
        mapView.getOverlays().add(sectionOverlay);
        mapListenerHub.addListener(sectionOverlay);
        LabelManager.getInstance().setMapView(mapView);
        LabelManager.getInstance().setFilter(sectionOverlay);

        waypointOverlay = new WaypointOverlay(mapView, navigation, resourceProxy, distanceUnitLarge, distanceUnitSmall, mainHandler);
        mapView.getOverlays().add(waypointOverlay);
        mapListenerHub.addListener(waypointOverlay);
        // Waypoint and section overlays are each other's listener, and routes snap to sections
        // through setSectionSnapper.
        waypointOverlay.setListener(sectionOverlay);
        sectionOverlay.setListener(waypointOverlay);

        routeOverlay = new RouteOverlay(mapView, navigation, resourceProxy, getApplicationContext(), distanceUnitLarge, distanceUnitSmall, mainHandler);
        routeOverlay.setSectionSnapper(sectionOverlay);
        mapView.getOverlays().add(routeOverlay);
        mapListenerHub.addListener(routeOverlay);

        findViewById(R.id.Plus_Layout).invalidate();

        // The section and waypoint overlays also form the top layer that applySettings toggles
        // with the waterway network setting.
        mapView.getOverlayManager().getTopLayer().setLayers(sectionOverlay, waypointOverlay);
    }

    /**
     * Adds the scale bar to its HUD container and keeps it in step with the map through an
     * invisible map layer.
     */
    private void initScaleBar() {
        scaleBar = new ScaleBarView(getBaseContext());
        ((RelativeLayout) findViewById(R.id.Scalebar_hud)).addView(scaleBar);

        // Keeps the scale bar in sync with the map.
        class ScaleBarUpdater extends ProjectionLayer implements MapEventListener {
            public ScaleBarUpdater(Context context) {
                super(context);
            }

            @Override
            public boolean onScroll(ScrollEvent event) {
                scaleBar.setMapView(mapView);
                scaleBar.invalidate();
                // Returning false leaves the event for the other listeners.
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                scaleBar.invalidate();
                return false;
            }

            @Override
            protected void drawTiles(org.osmdroid.views.safecanvas.ISafeCanvas canvas, MapView map, boolean shadow) {
            }

            @Override
            public boolean onOrientation(OrientationEvent event) {
                return false;
            }
        }
        ScaleBarUpdater mapUpdater = new ScaleBarUpdater(this);
        mapView.getOverlays().add(mapUpdater);
        mapListenerHub.addListener(mapUpdater);
        scaleBar.setMapView(mapView);
        scaleBar.invalidate();
    }

    /**
     * Adds a compass view, starting at the current orientation, to its HUD container; message 80
     * updates it afterwards.
     */
    private void initCompass() {
        compassOverlay = new CompassView(this, orientation);
        ((RelativeLayout) findViewById(R.id.Compass_hud)).addView(compassOverlay);
        compassOverlay.setMapView(mapView);
        compassOverlay.invalidate();
    }

    /**
     * Saves zoom and the view centre in radians. When the box crosses the 180° meridian (west > 0,
     * east < 0) the east edge gets 2π added: west 170° and east -170° become 2.967 and 3.316 rad,
     * giving a centre of 3.1416 rad (180°) instead of 0.
     */
    private void saveMapView() {
        AppSettings.getInstance().setZoomLevel(mapView.getZoomLevel());

        org.osmdroid.util.BoundingBoxE6 boundingBox = mapView.getBoundingBox();

        double left = Math.toRadians(boundingBox.getLonWestE6() / 1E06);
        double top = Math.toRadians(boundingBox.getLatNorthE6() / 1E06);
        double right = Math.toRadians(boundingBox.getLonEastE6() / 1E06);

        if (right < 0.0 && left > 0.0) {
            right = right + Math.PI + Math.PI;
        }

        double bottom = Math.toRadians(boundingBox.getLatSouthE6() / 1E06);

        AppSettings.getInstance().setCenterY((float) ((top + bottom) / 2.0));
        AppSettings.getInstance().setCenterX((float) ((left + right) / 2.0));
    }

    /**
     * Fills the go-to waypoint panel from the service's course, distance and ETA values; null
     * hides the panel.
     */
    private void updateNavInfo(Waypoint2 wpt) {
        if (wpt != null) {
            ctsView.setText(stService.getCourseToWaypoint() + " ");
            UnitConverter.FormattedValue dtg = stService.getDistanceToWaypoint();
            dtgView.setText(dtg.text + " " + UnitConverter.unitSymbol(dtg.unit));
            ttgView.setText(stService.getEtaValue() + stService.getEtaUnit() + " "
                    + stService.getEtaSecondaryValue() + stService.getEtaSecondaryUnit() + " ");
            etaView.setText(stService.getEtaClock() + " " + stService.getEtaDate() + " ");
            wpLayout.setVisibility(View.VISIBLE);
            firstDivider.setVisibility(View.VISIBLE);
        } else {
            wpLayout.setVisibility(View.GONE);
            firstDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the route panel for the active route only, from the navigator and the planned arrival
     * label on the route's last point; any other route, or null, hides it.
     */
    private void updateRouteInfo(Route route) {
        if (route != null && routeOverlay.getActiveRoute() == route) {
            try {
                RouteNavigator rn = navigation.getNavigation();
                int pointCount = route.getWaypointCount();
                boolean hasEndPoint = true;
                // The end point counts as planned only when its label has rank REACHED; otherwise
                // distance, ETA and time to go show dashes.
                NodeLabel endLabel = route.getWaypoint(pointCount - 1).getRouteData();
                if (endLabel == null || endLabel.getRank() != NodeLabel.REACHED) {
                    hasEndPoint = false;
                }

                FloatValue dist = new FloatValue();
                if (rn.fillDistance(dist) && hasEndPoint) {
                    float total = dist.getValue();
                    // Remaining distance is the planned distance at the end point minus the
                    // navigator's distance: 12000 - 4500 leaves 7500, formatted in the large and
                    // small units.
                    float nodeDist = (float) endLabel.getBestIn().getAnchor().distance;
                    dtgView.setText(UnitConverter.format(nodeDist - total, distanceUnitLarge, distanceUnitSmall));
                } else {
                    dtgView.setText("---");
                }

                if (hasEndPoint) {
                    // The ETA uses the default locale with day and month but no year.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss, dd MMM");
                    etaView.setText(sdf.format(new Date(endLabel.getBestIn().getAnchor().time)));
                } else {
                    etaView.setText("--:-- ---");
                }

                if (hasEndPoint) {
                    // Time to go in seconds picks the field selector: 90000 s (over a day) uses
                    // 12, 5400 s uses 6, 900 s uses 3.
                    long tBase = (endLabel.getBestIn().getAnchor().time - System.currentTimeMillis()) / 1000L;
                    if (tBase >= 86400L) {
                        ttgView.setText(DisplayUtils.formatDuration(tBase, (byte) 12, "d", "h", "m", "s", false));
                    } else if (tBase >= 3600L) {
                        ttgView.setText(DisplayUtils.formatDuration(tBase, (byte) 6, "d", "h", "m", "s", false));
                    } else {
                        ttgView.setText(DisplayUtils.formatDuration(tBase, (byte) 3, "d", "h", "m", "s", false));
                    }
                } else {
                    ttgView.setText("---");
                }

                // The same FloatValue is reused for the course; values outside -1000 to 1000 leave
                // the previous course text in place.
                rn.fillCourse(dist);
                if (dist.getValue() > -1000.0F && dist.getValue() < 1000.0F) {
                    ctsView.setText(CoordinateFormat.formatDegrees(dist.getValue(), 0, CoordinateFormat.WrapMode.AWMWRAP360) + "\u00b0");
                }
                wpLayout2.setVisibility(View.VISIBLE);
                wpLayout.setVisibility(View.VISIBLE);
                firstDivider.setVisibility(View.VISIBLE);
            } catch (NullPointerException npe) {
                Log.e("tracklog", npe.toString());
                wpLayout2.setVisibility(View.GONE);
                wpLayout.setVisibility(View.GONE);
                firstDivider.setVisibility(View.GONE);
            }
        } else {
            wpLayout2.setVisibility(View.GONE);
            wpLayout.setVisibility(View.GONE);
            firstDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The current chart GUID lets the chart manager preselect it; the result arrives as request 1.
     */
    private void openChartManager() {
        Intent myIntent = new Intent(this, ChartManagerActivity.class);
        myIntent.putExtra("ChartGUID", chartGuid != null ? chartGuid.toString() : null);
        startActivityForResult(myIntent, 1);
    }

    /**
     * Asks whether to refresh the charts after a load error; no dialog is shown while the activity
     * is finishing.
     */
    private void showChartError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.main_chartloaderror_title));
        builder.setMessage(getResources().getString(R.string.main_chartloaderror_msg));
        builder.setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChartManager.getInstance().refreshCharts();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Marks loaded tracks and the recording track as checked, so the manager opens with the
     * current selection; the result arrives as request 11.
     */
    private void openTrackManager() {
        if (trackOverlay != null) {
            for (NavTrack track : trackOverlay.getTrackList()) {
                if (!TrackManagerActivity.checkedNames.contains(track.getFileName())) {
                    TrackManagerActivity.checkedNames.add(track.getFileName());
                }
            }
        }
        if (currentTrack != null && !TrackManagerActivity.checkedNames.contains(currentTrack.getFileName())) {
            TrackManagerActivity.checkedNames.add(currentTrack.getFileName());
        }
        Intent myIntent = new Intent(this, TrackManagerActivity.class);
        // Child screens receive units and position format as codes and use them to format their
        // lists.
        myIntent.putExtra("PosFormat", coordinateFormat.getCode());
        myIntent.putExtra("UnitDistLarge", distanceUnitLarge.getCode());
        myIntent.putExtra("UnitDistSmall", distanceUnitSmall.getCode());
        myIntent.putExtra("UnitSpeed", speedUnit.getCode());
        startActivityForResult(myIntent, 11);
    }

    private void openInstruments() {
        startActivity(new Intent(this, InstrumentsFragmentActivity.class));
    }

    /**
     * Only the four ids can open the route manager; it gets the active and the navigated route
     * GUIDs, either of which may be null.
     */
    private void openRouteManager() {
        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        if (appId == 69632 || appId == 102402 || appId == 69633 || appId == 102403) {
            Intent myIntent = new Intent(this, RteManagerActivity.class);
            Route currentRoute = navigation.findActiveRoute();
            myIntent.putExtra("RteGUID", currentRoute != null ? currentRoute.getUuid().toString() : null);
            myIntent.putExtra("ActiveGUID", navigation.getNavigation() != null ? navigation.getNavigation().getRoute().getUuid().toString() : null);
            myIntent.putExtra("PosFormat", coordinateFormat.getCode());
            myIntent.putExtra("UnitDistLarge", distanceUnitLarge.getCode());
            myIntent.putExtra("UnitDistSmall", distanceUnitSmall.getCode());
            myIntent.putExtra("PosValid", currentPosition != null);
            startActivityForResult(myIntent, 10);
        }
    }

    /**
     * Result arrives as request 2.
     */
    private void openSettings() {
        startActivityForResult(new Intent(this, SettingsFragmentsAdaptiveActivity.class), 2);
    }

    private void openUpgrade() {
        startActivityForResult(new Intent(this, IabActivity.class), 14);
    }

    private void openAds() {
        startActivityForResult(new Intent(this, SeltefenAdvertisements.class), 15);
    }

    private void openAbout() {
        startActivity(new Intent(this, AboutDialog.class));
    }

    private void openWptManager() {
        Intent myIntent = new Intent(this, WptManagerActivity.class);
        myIntent.putExtra("ShowInfo", false);
        myIntent.putExtra("PosFormat", coordinateFormat.getCode());
        myIntent.putExtra("UnitDistLarge", distanceUnitLarge.getCode());
        myIntent.putExtra("UnitDistSmall", distanceUnitSmall.getCode());
        GpsFix pos = currentPosition;
        if (pos != null) {
            myIntent.putExtra("LocLat", pos.getLatitude());
            myIntent.putExtra("LocLon", pos.getLongitude());
        }
        startActivityForResult(myIntent, 3);
    }

    private void openWptInfo(UUID wptGuid) {
        GpsFix pos = currentPosition;
        Intent myIntent = new Intent(this, WptManagerActivity.class);
        myIntent.putExtra("PosFormat", coordinateFormat.getCode());
        myIntent.putExtra("ShowInfo", true);
        myIntent.putExtra("UnitDistLarge", distanceUnitLarge.getCode());
        myIntent.putExtra("UnitDistSmall", distanceUnitSmall.getCode());
        myIntent.putExtra("WptGUID", wptGuid.toString());
        if (pos != null) {
            myIntent.putExtra("LocLat", pos.getLatitude());
            myIntent.putExtra("LocLon", pos.getLongitude());
        }
        startActivityForResult(myIntent, 3);
    }

    /**
     * The meteo screen gets the visible box in degrees as [west, north, east, south] and the view
     * size as [height, width].
     */
    private void openMeteo() {
        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        if (appId == 69632 || appId == 102402 || appId == 69633 || appId == 102403) {
            Intent myIntent = new Intent(this, MeteoTidesActivity.class);
            org.osmdroid.util.BoundingBoxE6 bbox = mapView.getBoundingBox();
            myIntent.putExtra("mapview_bbox", new double[]{
                    bbox.getLonWestE6() / 1E06,
                    bbox.getLatNorthE6() / 1E06,
                    bbox.getLonEastE6() / 1E06,
                    bbox.getLatSouthE6() / 1E06});
            myIntent.putExtra("mapview_h_w", new int[]{mapView.getHeight(), mapView.getWidth()});
            startActivityForResult(myIntent, 8);
        }
    }

    /**
     * The plotter gets the position in radians, or NaN for both values without a fix.
     */
    private void openDataPlotter() {
        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        if (appId == 69633 || appId == 102403) {
            Intent myIntent = new Intent(this, DataPlotterActivity.class);
            currentPosition = stService.getPosition();
            if (currentPosition != null) {
                myIntent.putExtra("LocLat", currentPosition.getLatitude());
                myIntent.putExtra("LocLon", currentPosition.getLongitude());
            } else {
                myIntent.putExtra("LocLat", Double.NaN);
                myIntent.putExtra("LocLon", Double.NaN);
            }
            myIntent.putExtra("isMeteogram", false);
            startActivityForResult(myIntent, 13);
        }
    }

    /**
     * One button serves both edit modes; routes selects its label.
     */
    private void showEditButton(boolean routes) {
        stopEditButton.setVisibility(View.VISIBLE);
        if (routes) {
            stopEditButton.setText(getResources().getString(R.string.action_main_stopeditrtes));
        } else {
            stopEditButton.setText(getResources().getString(R.string.action_main_stopeditwpts));
        }
    }

    /**
     * Ends whichever edit mode is active; waypoint editing is checked first, so at most one mode
     * is left per call.
     */
    private void stopEditing() {
        WaypointManager navigation = WaypointManager.getInstance();
        if (navigation.isTracking()) {
            navigation.setTracking(false);
            updateWptInfo(null);
            waypointOverlay.setEditMode(false, null);
        } else if (navigation.findActiveRoute() != null) {
            navigation.finishActiveRoute();
            routeOverlay.setActiveRoute(null, null);
            waypointOverlay.setEnabled(true);
        }
        stopEditButton.setVisibility(View.GONE);
        mapView.invalidate();
    }

    /**
     * Has no effect before the time bar exists.
     */
    public void setTime(long time) {
        if (timePlotter != null) {
            timePlotter.centerOn(time, true);
        }
    }

    /**
     * Shows time as "HH:mm:ss" and "d MMM yyyy" on two lines and passes it to the meteo overlay,
     * whose refresh flag decides whether data is reloaded.
     */
    public void setTimeAndRefresh(long time, boolean refresh) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Date date = calendar.getTime();
        dateTimeView.setText(new SimpleDateFormat("HH:mm:ss").format(date) + System.getProperty("line.separator")
                + new SimpleDateFormat("d MMM yyyy").format(date));
        dateTimeView.invalidate();
        if (meteoTidesOverlay != null) {
            meteoTidesOverlay.setTimestamp(time, refresh);
        }
    }

    /**
     * Creates the time bar graph and its controls; the bar container is hidden when the time bar
     * setting is off.
     */
    private void initTimeSlider() {
        DisplayUtils.printCallerName();

        RelativeLayout content = (RelativeLayout) findViewById(R.id.Time_hud_content);

        timePlotter = new GraphView(this);
        // A start above the end gives the graph an empty data range.
        timePlotter.setDataRange(Long.MAX_VALUE, Long.MIN_VALUE);
        timePlotter.setScalable(true);
        content.addView(timePlotter);

        if (!AppSettings.getInstance().isShowTimebar()) {
            findViewById(R.id.Time_hud).setVisibility(View.GONE);
        }

        // This set slides the bar 1.5 of its own width to the right in 70 ms and hides it when
        // done.
        showAnimation = new AnimationSet(true);
        showAnimation.setInterpolator(this, android.R.interpolator.linear);
        Animation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(70L);
        showAnimation.addAnimation(animation);
        Animation rotation = new RotateAnimation(0.0f, 40.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 1.0f);
        rotation.setDuration(300L);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.Time_hud).setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationStart(Animation a) {
            }
        });

        // This set slides it back from 1.5 widths to its place over 150 ms with a decelerating
        // curve.
        hideAnimation = new AnimationSet(true);
        hideAnimation.setInterpolator(this, android.R.interpolator.decelerate_cubic);
        animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(150L);
        hideAnimation.addAnimation(animation);
        rotation = new RotateAnimation(40.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 1.0f);
        rotation.setDuration(300L);

        findViewById(R.id.Time_hud_fwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepTimeForward();
            }
        });

        // Tapping the date/time text opens a picker; the screen orientation is locked meanwhile
        // and unlocked in the fragment's onDismiss.
        findViewById(R.id.datetime_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.applyOrientationLock(MainActivity.this);

                DateTimePickerFragment datePicker = new DateTimePickerFragment();
                datePicker.setPlotter(timePlotter);
                datePicker.show(getFragmentManager(), "datepickertag");
            }
        });
    }

    /**
     * Leaves real time, raises the graph scroll speed by one step per tap, and recentres on the
     * graph's current time.
     */
    protected void stepTimeForward() {
        if (isRealTime()) {
            disableRealTime();
        }

        timePlotter.scrollSpeed++;
        timePlotter.centerOn(timePlotter.getCurrentTimeMillis(), false);
    }

    /**
     * Stops the scrolling started by stepTimeForward.
     */
    public void resetTimeOffset() {
        timePlotter.scrollSpeed = 0;
    }

    private void showTimeControls() {
        findViewById(R.id.datetime_view).setVisibility(View.VISIBLE);
        showTimeHud();
    }

    private void hideTimeControls() {
        findViewById(R.id.datetime_view).setVisibility(View.INVISIBLE);
        hideTimeHud();
    }

    private void hideTimeHud() {
        findViewById(R.id.Time_hud).setVisibility(View.INVISIBLE);
    }

    private void showTimeHud() {
        findViewById(R.id.Time_hud).setVisibility(View.VISIBLE);
    }

    /**
     * Starts the service on the next main-loop turn and then runs any bind that arrived meanwhile;
     * isServiceRunning avoids a second start request.
     */
    private void startService() {
        serviceStarting = true;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isServiceRunning()) {
                    Log.d("MAIN", "Creating TCP Service");
                    Intent intent = new Intent(MainActivity.this, StService.class);
                    Log.d("MAIN", "Starting TCP Service");
                    startService(intent);
                } else {
                    Log.d("MAIN", "TCP Service already running");
                }

                serviceStarting = false;
                if (pendingBind != null) {
                    pendingBind.run();
                }
            }
        });
    }

    /**
     * The bind is always stored first; it runs at once only when no start is pending, otherwise
     * the start Runnable runs it after startService.
     */
    private void bindServiceLater() {
        // Binding waits until the service has been started.
        pendingBind = new Runnable() {
            @Override
            public void run() {
                Log.d("MAIN", "Executing bindService");
                bindService(new Intent(MainActivity.this, StService.class), serviceConnection, BIND_AUTO_CREATE);
                serviceBound = true;
                pendingBind = null;
            }
        };

        if (!serviceStarting) {
            Runnable bind = pendingBind;
            if (bind != null) {
                bind.run();
            }
        }
    }

    /**
     * Guarded by serviceBound, since unbindService throws for a connection that is not bound.
     */
    private void unbindServiceIfBound() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Timer.cancel makes a Timer unusable, so a new Timer is created for every reschedule; the
     * first refresh fires at once.
     */
    private void restartTimer(int interval) {
        refreshIntervalMs = interval;

        if (refreshTimer == null) {
            refreshTimer = new Timer();
            RefreshTask refreshTask = new RefreshTask();
            refreshTimer.scheduleAtFixedRate(refreshTask, 0L, interval);
        } else {
            refreshTimer.cancel();
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new RefreshTask(), 0L, interval);
        }
        Log.d("MAIN", "Timer .. ");
    }

    /**
     * Scans the running services for StService by class name.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only stops the service when the activity is finishing, so a configuration change keeps the
     * service and its connections alive.
     */
    private void stopServiceIfFinishing() {
        if (isFinishing()) {
            try {
                Log.d("MAIN", "Stopping service");
                stopService(new Intent(this, StService.class));
            } catch (Exception ig) {
            }
        }
    }

    /**
     * Writes position, COG and SOG text. The position text gets the HUD width minus 1.2 times each
     * of three button widths: 1080 - 3 × 120 leaves 720 px for 100 px buttons.
     */
    private void updateHud(GpsFix position) {
        final int buttonSize = findViewById(R.id.Mnu_btMenu).getWidth();
        final int chartSize = findViewById(R.id.Mnu_btShowOnChart).getWidth();
        final int centerSize = findViewById(R.id.Mnu_btCenter).getWidth();
        final int hudSize = findViewById(R.id.mapUi).getWidth()
                - ((int) (buttonSize * 1.2) + (int) (chartSize * 1.2) + (int) (centerSize * 1.2));
        positionView.setMaxWidth(hudSize);

        // Skipped while a highlighted waypoint is shown, so the own position does not overwrite
        // it.
        if (!wptInfoShown && position != null) {
            latText = CoordinateFormat.formatAngle(position.getLatitude(),
                    CoordinateFormat.decimalPlaces[coordinateFormat.getCode()], 'N', 'S', coordinateFormat,
                    CoordinateFormat.WrapMode.AWMLIMIT90);
            lonText = CoordinateFormat.formatAngle(position.getLongitude(),
                    CoordinateFormat.decimalPlaces[coordinateFormat.getCode()], 'E', 'W', coordinateFormat,
                    CoordinateFormat.WrapMode.AWMWRAP180);

            // A fix with source "A" is shown in black; any other source gets the no-signal prefix
            // and the error colour.
            if (position.getSource().equals("A")) {
                positionView.setTextColor(getResources().getColor(R.color.black));
                positionView.setText(" " + latText + " " + lonText + " ");
            } else {
                positionView.setTextColor(getResources().getColor(R.color.error));
                positionView.setText(getResources().getString(R.string.tv_nosignal) + " " + latText + " " + lonText + " ");
            }
        }

        cogText = stService.getCourseDegrees();
        sogText = stService.getSpeedWhole() + stService.getSpeedFraction() + " " + stService.getSpeedUnitLabel();

        cogView.setText(cogText + " ");
        sogView.setText(sogText + " ");

        // Without a fix of source "A", COG and SOG show N/A, keeping the last colour.
        if (position != null && position.getSource().equals("A")) {
            cogView.setTextColor(getResources().getColor(R.color.black));
            sogView.setTextColor(getResources().getColor(R.color.black));
        } else {
            cogView.setText(" N/A ");
            sogView.setText(" N/A ");
        }

        if (satellites != null) {
            satelliteCountText = Integer.toString(satellites.getSatelliteCount());
        }

        // Within 50 of a reach, the position text is replaced by the first line of that reach's
        // description.
        if (WaterwayNetwork.getInstance() != null && !WaterwayNetwork.getInstance().isLoading() && position != null) {
            WaterwayNetwork.NearestHit hit = WaterwayNetwork.getInstance().findNearest(position.getPosition());
            if (hit.distance <= 50.0) {
                String[] parts = hit.reach.describe(hit.position, true).split("\\n");
                String currentSection = parts.length > 0 ? parts[0] : "";
                positionView.setText(currentSection);
            }
        }
    }

    /**
     * Copies a width × height area centred on the given point from the view's drawing cache,
     * clamped to the cache. With a 1080 px cache, width 600 and centre 900, x = min(600, 480) =
     * 480. When the area is larger than the cache, x becomes negative and createBitmap throws, so
     * a gray bitmap is returned instead.
     */
    public static Bitmap captureMap(MapView mapView, int xCenter, int yCenter, int width, int height) {
        mapView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = mapView.getDrawingCache();
        int boundedWidth = drawingCache.getWidth();
        int boundedHeight = drawingCache.getHeight();
        int x = Math.min(Math.max(xCenter - width / 2, 0), boundedWidth - width);
        int y = Math.min(Math.max(yCenter - height / 2, 0), boundedHeight - height);
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(drawingCache, x, y, width, height);
        } catch (Exception e) {
            bitmap = Bitmap.createBitmap(width, height, drawingCache.getConfig());
            bitmap.eraseColor(Color.GRAY);
        }

        mapView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * all uses every chart region flag; otherwise the flags are combined with the waterbody mask
     * from settings. The result drives routing and section drawing.
     */
    private void updateChartLoad(boolean all) {
        int chartFlags;

        if (all) {
            chartFlags = ChartManager.getInstance().getFlags();
        } else {
            chartFlags = RegionFlags.commonFlags(AppSettings.getInstance().getWwNetworkWaterbodyMask(),
                    ChartManager.getInstance().getFlags());
        }

        navigation.setWaterbodyMask(chartFlags);
        if (sectionOverlay != null) {
            sectionOverlay.setWaterBodyMask(chartFlags);
        }
    }

    /**
     * Shows a highlighted waypoint's position in the active colour; any other waypoint, or null,
     * returns to the own position from the service.
     */
    private void updateWptInfo(Waypoint2 wpt) {
        if (wpt != null && wpt.isHighlighted()) {
            if (!wptInfoShown) {
                positionView.setTextColor(getResources().getColor(R.color.active));
                wptInfoShown = true;
            }

            latText = CoordinateFormat.formatAngle(wpt.getLatitude(),
                    CoordinateFormat.decimalPlaces[coordinateFormat.getCode()], 'N', 'S', coordinateFormat,
                    CoordinateFormat.WrapMode.AWMLIMIT90);
            lonText = CoordinateFormat.formatAngle(wpt.getLongitude(),
                    CoordinateFormat.decimalPlaces[coordinateFormat.getCode()], 'E', 'W', coordinateFormat,
                    CoordinateFormat.WrapMode.AWMWRAP180);
            positionView.setText(" Wpt: " + latText + " " + lonText + " ");
        } else {
            wptInfoShown = false;
            updateHud(stService.getPosition());
        }
    }

    public void openAisInfo(AisTarget target) {
        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        if (appId == 69632 || appId == 102402 || appId == 69633 || appId == 102403) {
            Intent myIntent = new Intent(this, AisFullInfoActivity.class);
            myIntent.putExtra("AisFullInfoExtra", target.getMmsi());
            startActivity(myIntent);
        }
    }

    /**
     * Posts through mainHandler so it can be called from any thread; does nothing once mainHandler
     * is null after exitApp.
     */
    public static void showLongToast(final String text) {
        try {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.instance, text, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShortToast(final String text) {
        try {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.instance, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called on the UI thread; messages 4 and 5 use it.
     */
    public void showToast(String text, boolean longToast) {
        try {
            Toast.makeText(this, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving; only the positive answer exits.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.main_exit_title));
        builder.setMessage(getResources().getString(R.string.main_exit_msg));
        builder.setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitApp();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Clears instance and mainHandler so static helpers stop posting, then finishes; finish leads
     * to onDestroy, which exits the process.
     */
    private void exitApp() {
        stopServiceIfFinishing();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        instance = null;
        mainHandler = null;
        finish();
    }

    /**
     * Zooms so the chart's centre fills the view. North-up uses half the chart layer size as the
     * half extent; otherwise half the view size, or half the display size when the view has not
     * been laid out (both 0).
     */
    private void zoomToChart(ChartNode chartInfo, org.osmdroid.api.IGeoPoint center, boolean northUp) {
        TileFootprint foot = chartInfo.getOwner();
        double cornerX;
        double cornerY;

        if (northUp) {
            cornerX = foot.getLayer().getWidth() / 2.0;
            cornerY = foot.getLayer().getHeight() / 2.0;
        } else if (mapView.getWidth() == 0 && mapView.getHeight() == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            cornerX = metrics.widthPixels / 2.0;
            cornerY = metrics.heightPixels / 2.0;
        } else {
            cornerX = mapView.getWidth() / 2.0;
            cornerY = mapView.getHeight() / 2.0;
        }

        // The chart's centre pixel: a 1000 × 800 layer gives (499.5, 399.5).
        Vec2 chartCenter = Vec2.of(foot.getLayer().getWidth() / 2.0 - 0.5, foot.getLayer().getHeight() / 2.0 - 0.5);

        Vec2 topLeftVec = Vec2.of(chartCenter.x - cornerX, chartCenter.y - cornerY);
        Vec2 bottomRightVec = Vec2.of(chartCenter.x + cornerX, chartCenter.y + cornerY);
        // The two corners are converted through the chart's mesh to radians, then to degrees for
        // the osmdroid box.
        LatLong topLeftCoord = foot.getMesh().pixelToLatLon(topLeftVec);
        LatLong bottomRightCoord = foot.getMesh().pixelToLatLon(bottomRightVec);

        org.osmdroid.util.BoundingBoxE6 boundingBox = new org.osmdroid.util.BoundingBoxE6(
                topLeftCoord.latitude * 57.29577951308232,
                bottomRightCoord.longitude * 57.29577951308232,
                bottomRightCoord.latitude * 57.29577951308232,
                topLeftCoord.longitude * 57.29577951308232);
        mapView.zoomToBoundingBox(boundingBox, center, !northUp);
    }

    private void openShowOnChart() {
        startActivity(new Intent(this, ShowOnChartDialog.class));
    }

    /**
     * Closes the drawer and opens whatever the button id asks for; the record and pause controls
     * return early and act only when the button is enabled.
     */
    public void onDrawerButtonClick(View source) {
        int id = source.getId();

        // Close drawer
        drawerLayout.closeDrawer(leftDrawer);

        if (id == R.id.Mnu_btShow) {
            openShowOnChart();
        }
        if (id == R.id.Mnu_btInstruments) {
            openInstruments();
        }
        if (id == R.id.Mnu_btMeteo) {
            openMeteo();
        }
        if (id == R.id.Mnu_btData) {
            openDataPlotter();
        }
        if (id == R.id.Mnu_btRoute) {
            openRouteManager();
        }
        if (id == R.id.Mnu_btAisList) {
            openAisList();
        }
        if (id == R.id.Mnu_btTrack) {
            openTrackManager();
        }
        if (id == R.id.Mnu_btChart) {
            openChartManager();
        }
        if (id == R.id.Mnu_btWaypoint) {
            openWptManager();
        }
        if (id == R.id.Mnu_btSettings) {
            openSettings();
        }
        if (id == R.id.Mnu_btUpgrade) {
            openUpgrade();
        }
        if (id == R.id.Mnu_btStAds) {
            openAds();
        }
        if (id == R.id.Mnu_btAbout) {
            openAbout();
        }
        // Man overboard: creates a waypoint at the current fix and shows it in the waypoint panel;
        // nothing happens without a fix.
        if (id == R.id.Mnu_btMob) {
            GpsFix fix = stService.getPosition();
            if (fix != null) {
                updateNavInfo(navigation.createWaypoint(fix.getLatitude(), fix.getLongitude(), true));
            }
        }
        if (id == R.id.Mnu_CtrlbtRecord) {
            if (findViewById(R.id.Mnu_CtrlbtRecord).isEnabled()) {
                toggleRecording();
            }
            return;
        }
        if (id == R.id.Mnu_CtrlbtPause) {
            if (findViewById(R.id.Mnu_CtrlbtPause).isEnabled()) {
                pauseTracking();
            }
            return;
        }
        if (id == R.id.Mnu_CtrlbtStop && findViewById(R.id.Mnu_CtrlbtStop).isEnabled()) {
            stopTracking();
        }
    }

    /**
     * Opens structure info with small-distance and depth unit codes.
     */
    private void openStructureInfo(UUID structureGuid) {
        Intent intent = new Intent(this, StructureInfoActivity.class);
        intent.putExtra("StructureUUID", structureGuid.toString());
        intent.putExtra("UnitDistSmall", distanceUnitSmall.getCode());
        intent.putExtra("UnitDepth", depthUnit.getCode());
        startActivity(intent);
    }

    /**
     * Passes the reach, position and the section's bearing at that position to the section info
     * screen.
     */
    private void openSectionInfo(UUID networkLinkGuid, Bundle data) {
        double position = data.getDouble("SectionPos", 0.0);
        Log.d("SECTION", networkLinkGuid.toString() + " - " + position);
        Intent intent = new Intent(this, SectionInfoActivity.class);
        intent.putExtra("SectionInfoUUID", networkLinkGuid.toString());
        intent.putExtra("SectionInfoPos", position);
        IntValue sectionIndex = new IntValue();
        WaterwayNetwork.getInstance().findReachIndex(networkLinkGuid, sectionIndex);
        Fairway fairway = WaterwayNetwork.getInstance().getReach(sectionIndex.getValue());
        intent.putExtra("SectionInfoAngle", sectionOverlay.getBearing(fairway, position));
        intent.putExtra("SectionInfoUnitDepth", UnitConverter.Unit.M.getCode());
        intent.putExtra("SectionInfoUnitDistanceSmall", distanceUnitSmall.getCode());
        intent.putExtra("SectionInfoUnitSpeed", speedUnit.getCode());
        startActivity(intent);
    }

    /**
     * Toggles following; without a controller yet it starts following.
     */
    private void onFollowClick(View v) {
        if (mapFollowController == null || !mapFollowController.isActive()) {
            startFollow(v);
        } else {
            stopFollow(v);
        }
    }

    /**
     * Turns following off in controller, map, button icon and setting; a null view only skips the
     * icon.
     */
    private void stopFollow(View v) {
        if (mapFollowController != null) {
            mapFollowController.deactivate();
        }

        if (mapView != null) {
            mapView.setFollow(false);
        }

        if (v != null) {
            ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.menu_follow_selector));
        }

        AppSettings.getInstance().setGpsFollow(false);
    }

    /**
     * With a fix: zooms to the nearest chart, in course-up turns the map to the course with the
     * own position moved south of the centre, and animates to the fix; then enables following even
     * without a fix.
     */
    private void startFollow(View v) {
        GpsFix position = stService != null ? stService.getPosition() : null;
        if (position != null) {
            ChartNode chart = ChartManager.getInstance().findNearestChart(position.getPosition());
            if (chart != null) {
                zoomToChart(chart, mapView.getMapCenter(), false);
            }

            if (mapFollowController != null && mapFollowController.getOrientationMode() == CompassOverlay.OrientationMode.COURSE_UP) {
                mapView.getScroller().abortAnimation();
                // The map rotation is reset before the course-up orientation is set.
                mapView.rotateTo(0.0F, false);

                // Set the center offset to south
                mapView.setCenterOffset(new Vec2(0.0, 0.333));

                // The course is in radians; the map turns by the negated degrees so the course
                // points up.
                float mapOrientation = (float) Math.toDegrees(position.getCourse());
                mapView.setMapOrientation(-mapOrientation);
            }

            mapView.getController().animateTo(
                    new org.osmdroid.util.GeoPoint(Math.toDegrees(position.getLatitude()), Math.toDegrees(position.getLongitude())),
                    mapView.getCenterOffset());
        }

        enableFollow(v);
    }

    /**
     * Sets the follow position from the service at once, so the map jumps to the fix without
     * waiting for the next position message.
     */
    private void enableFollow(View v) {
        mapView.setFollow(true);
        if (mapFollowController != null) {
            mapFollowController.activate();
        }
        if (stService != null) {
            mapView.setFollowPos(stService.getPosition());
        }

        ((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.menu_follow_active_selector));
        AppSettings.getInstance().setGpsFollow(true);
    }

    /**
     * Centres on a fix given in radians at zoom level 22, keeping the current centre offset.
     */
    public void zoomToPosition(GpsFix fix) {
        double lat = fix.getLatitude() * 57.29577951308232;
        double lon = fix.getLongitude() * 57.29577951308232;
        org.osmdroid.util.GeoPoint geoPoint = new org.osmdroid.util.GeoPoint(lat, lon);
        geoPoint.setCoordsE6((int) (lat * 1E06), (int) (1E06 * lon));
        Point pixel = new Point();
        microsoft.mappoint.TileSystem.LatLongToPixelXY(lat, lon, 22, pixel);
        int offset = -(microsoft.mappoint.TileSystem.MapSize(22) / 2);
        pixel.offset(offset, offset);
        mapView.getController().setCenter(geoPoint, mapView.getCenterOffset());
        mapView.getController().setZoom(22);
    }

    private void toggleRecording() {
        startRecordingNow();
    }

    /**
     * A new recording moves from recording_started straight to recording.
     */
    private void startRecordingNow() {
        Log.d("tracklog", "MainActivity onRecordPressed");
        startTracking();

        if (recordState == TrackState.recording_started) {
            recordState = TrackState.recording;
        }
    }

    /**
     * From stopped a new track is created; from paused the current track is resumed, or a new one
     * is made if it is lost. The track then goes to the service logger and the follow controller,
     * and the drawer buttons switch to recording.
     */
    private void startTracking() {
        Log.d("tracklog", "MainActivity startTracking");
        int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));
        if (recordState == TrackState.stopped) {
            recordState = TrackState.recording_started;
            // Apps other than the four ids record into one fixed file name and clear the track
            // layer; the four ids get a track with NavTrack's own default name.
            if (appId != 69632 && appId != 102402 && appId != 69633 && appId != 102403) {
                if (trackOverlay == null) {
                    trackOverlay = TrackOverlay.getInstance(mapView, resourceProxy);
                }
                trackOverlay.setTrackList(new ArrayList<NavTrack>());
                mapView.invalidate();
                currentTrack = new NavTrack("WinGPSMLTrackFile.trk");
            } else {
                currentTrack = new NavTrack();
            }
        } else {
            recordState = TrackState.recording;
            if (currentTrack == null) {
                if (appId != 69632 && appId != 102402 && appId != 69633 && appId != 102403) {
                    currentTrack = new NavTrack("WinGPSMLTrackFile.trk");
                } else {
                    currentTrack = new NavTrack();
                }
            }
        }

        if (stService != null) {
            stService.setLogger(currentTrack);
        }
        if (mapFollowController != null) {
            mapFollowController.setTrack(currentTrack);
        }

        // While recording only pause and stop are enabled; onDrawerButtonClick checks these
        // enabled flags.
        findViewById(R.id.Mnu_CtrlbtRecord).setEnabled(false);
        findViewById(R.id.Mnu_CtrlbtPause).setEnabled(true);
        findViewById(R.id.Mnu_CtrlbtStop).setEnabled(true);
        ((TextView) findViewById(R.id.Mnu_btRecord)).setText(R.string.record_track_recording);
        findViewById(R.id.left_drawer).invalidate();
        drawerLayout.invalidate();
    }

    /**
     * Pausing detaches the service logger but keeps currentTrack, so a resume continues the same
     * track.
     */
    private void pauseTracking() {
        Log.d("tracklog", "MainActivity pauzeTracking");
        recordState = TrackState.pauze;

        findViewById(R.id.Mnu_CtrlbtRecord).setEnabled(true);
        findViewById(R.id.Mnu_CtrlbtPause).setEnabled(true);
        findViewById(R.id.Mnu_CtrlbtStop).setEnabled(true);
        ((TextView) findViewById(R.id.Mnu_btRecord)).setText(R.string.record_track_paused);
        findViewById(R.id.left_drawer).invalidate();

        if (stService != null) {
            stService.setLogger(null);
        }
    }

    /**
     * Saves the track and reports the result. The two known error strings from save are replaced
     * by localized texts, an empty string means success, and the saved file is reloaded into the
     * track layer.
     */
    private void stopTracking() {
        Log.d("tracklog", "MainActivity stopTracking");
        recordState = TrackState.stopped;
        findViewById(R.id.Mnu_CtrlbtRecord).setEnabled(true);
        findViewById(R.id.Mnu_CtrlbtPause).setEnabled(false);
        findViewById(R.id.Mnu_CtrlbtStop).setEnabled(false);
        ((TextView) findViewById(R.id.Mnu_btRecord)).setText(R.string.record_track);
        findViewById(R.id.left_drawer).invalidate();

        String error = currentTrack.save();
        if (error.equals("Not enough datapoints.")) {
            error = getResources().getString(R.string.record_track_not_enough_datapoints);
        } else if (error.equals("Error writing file.")) {
            error = getResources().getString(R.string.record_track_error_writing_file);
        }

        if (error.length() == 0) {
            Toast.makeText(this, getString(R.string.record_track_saved1) + " " + getString(R.string.record_track_saved2), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.record_track_saved1) + " " + getString(R.string.record_track_not_saved2) + " " + error, Toast.LENGTH_LONG).show();
        }

        if (stService != null) {
            stService.setLogger(null);
        }

        if (mapFollowController != null) {
            mapFollowController.setTrack(null);
        }

        showTracks();

        // The track is read back from its saved file, so the track layer shows the saved version.
        NavTrack track = NavTrack.load(currentTrack.getFileName());
        if (track != null) {
            trackOverlay.getTrackList().add(track);
            trackOverlay.redraw();
        }
        currentTrack = null;

        mapView.invalidate();
    }

    /**
     * Rebuilds the notification area from a copy of the service's alarm list. Each view is
     * inserted at index 0, so the last message in the list ends up on top; closing one removes it
     * in the service and rebuilds the area.
     */
    private void updateNotifications() {
        if (stService != null) {
            ArrayList<StService.AlarmMessage> alarmMessageList = (ArrayList<StService.AlarmMessage>) stService.getAlarmMessages().clone();
            LinearLayout notificationsArea = (LinearLayout) findViewById(R.id.Notifications_area_hud);
            notificationsArea.removeAllViews();
            for (StService.AlarmMessage alarmMessage : alarmMessageList) {
                FrameLayout message = (FrameLayout) View.inflate(this, R.layout.inscreen_notification, null);
                ((TextView) message.findViewById(R.id.notification_textview)).setText(alarmMessage.text);
                final long alarmId = alarmMessage.id;
                message.findViewById(R.id.closing_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stService.removeAlarmMessage(alarmId);
                        updateNotifications();
                    }
                });
                notificationsArea.addView(message, 0);
            }
        }
    }

    /**
     * Real-time mode lives in AppSettings, so the date picker dialog and this activity share it.
     */
    public boolean isRealTime() {
        return AppSettings.getInstance().isRealtimeMode();
    }

    public void enableRealTime() {
        AppSettings.getInstance().setRealtimeMode(true);
    }

    public void disableRealTime() {
        AppSettings.getInstance().setRealtimeMode(false);
    }

    public void onShowOnChartHUDButtonClick(View v) {
        openShowOnChart();
    }

    /**
     * Applies the follow mode setting to the controller. A change to compass mode turns follow on,
     * course-up sets the south centre offset, and a change while following restarts following so
     * the new orientation takes effect.
     */
    private void updateFollowMode() {
        boolean changed = false;
        if (firstResume) {
            AppSettings.getInstance().setGpsFollow(false);
        }

        CompassOverlay.OrientationMode newMode = readFollowMode();
        if (newMode != followMode) {
            changed = true;
        }

        if (changed && newMode == CompassOverlay.OrientationMode.COMPASS_MODE) {
            AppSettings.getInstance().setGpsFollow(true);
        }

        if (mapFollowController != null) {
            mapFollowController.setOrientationMode(newMode);
        }

        // Course-up mode uses a center offset so the own position is shown below the center.
        if (newMode == CompassOverlay.OrientationMode.COURSE_UP) {
            mapView.setCenterOffset(new Vec2(0.0, 0.333));
        }

        if (AppSettings.getInstance().isGpsFollow() && changed) {
            stopFollow(centerButton);
            startFollow(centerButton);
        }

        followMode = newMode;
    }

    /**
     * Called on message 70 once charts have loaded, since waypoint groups depend on the loaded
     * charts.
     */
    private void notifyChartsLoaded() {
        WaypointManager.getInstance().reloadSettings(this);
        WaypointManager.getInstance().refreshDatabaseGroups();
    }

    /**
     * Reads the vessel size, keeping the defaults 3.6, 10.8, 1.7 and 3.3 when a stored value has
     * the wrong type, and gives it to the follow controller and to route planning.
     */
    private void applyVesselSettings() {
        boolean ownShip = AppSettings.getInstance().isAisFilterOwnShip();

        float width = 3.6F;
        try {
            width = AppSettings.getInstance().getOwnShipWidth();
        } catch (ClassCastException cc) {
        }
        float length = 10.8F;
        try {
            length = AppSettings.getInstance().getOwnShipLength();
        } catch (ClassCastException cc) {
        }
        float draught = 1.7F;
        try {
            draught = AppSettings.getInstance().getOwnShipDepth();
        } catch (ClassCastException cc) {
        }
        float height = 3.3F;
        try {
            height = AppSettings.getInstance().getOwnShipHeight();
        } catch (ClassCastException cc) {
        }

        // Bearing offsets are {0, length, 0, width}.
        float[] shape = new float[4];
        shape[0] = 0.0F;
        shape[1] = length;
        shape[2] = 0.0F;
        shape[3] = width;
        if (mapFollowController != null) {
            mapFollowController.setBearingOffsets(shape);
        }

        // The last argument is true only when the waterway network exists and has finished
        // loading.
        navigation.setRouteParameters(ownShip, draught, height, length, width,
                WaterwayNetwork.getInstance() != null && !WaterwayNetwork.getInstance().isLoading());
    }

    /**
     * The setting stores a switch resource id; an unknown id falls back to chart-up.
     */
    private CompassOverlay.OrientationMode readFollowMode() {
        final int followMode = AppSettings.getInstance().getFollowMode(R.id.switch_followModeChartUp);
        if (followMode == R.id.switch_followModeCourseUp) {
            return CompassOverlay.OrientationMode.COURSE_UP;
        } else if (followMode == R.id.switch_followModeCompass) {
            return CompassOverlay.OrientationMode.COMPASS_MODE;
        } else {
            return CompassOverlay.OrientationMode.CHART_UP;
        }
    }

    /**
     * Stored by ordinal in settings; recording_started is transient and only lasts between
     * startTracking and startRecordingNow.
     */
    public enum TrackState {
        recording_started,
        recording,
        pauze,
        stopped
    }

    /**
     * Drives the status LED button for the service. Updates are posted to the UI thread, so it can
     * be called from any thread.
     */
    public class LedIndicator {
        LedColor state = LedColor.off;
        ImageButton button;

        public LedIndicator(ImageButton imageView) {
            button = imageView;
        }

        /**
         * The state is written at once but drawn on the UI thread, so the drawable reflects the
         * state at posting time.
         */
        public void setLed(LedColor color) {
            state = color;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    button.setImageDrawable(ledDrawable(state));
                    drawerLayout.invalidate();
                }
            });
        }

        /**
         * On a background thread: the colour for 200 ms, off for 200 ms, then back to the colour
         * from before the blink, even when interrupted. Overlapping blinks may restore each
         * other's colour.
         */
        public void blink(final LedColor color) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    LedColor previous = state;
                    try {
                        setLed(color);
                        Thread.sleep(200L, 0);
                        setLed(LedColor.off);
                        Thread.sleep(200L, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        setLed(previous);
                    }
                }
            });
        }

        /**
         * Unknown colours give null, which clears the image.
         */
        private Drawable ledDrawable(LedColor color) {
            switch (color) {
                case green:
                    return getResources().getDrawable(R.drawable.ic_led_green);
                case off:
                    return getResources().getDrawable(R.drawable.ic_led_off);
                case orange:
                    return getResources().getDrawable(R.drawable.ic_led_orange);
                case red:
                    return getResources().getDrawable(R.drawable.ic_led_red);
                default:
                    return null;
            }
        }
    }

    public enum LedColor {
        off,
        green,
        orange,
        red
    }

    /**
     * Runs on the Timer thread and only posts message 3; the refresh work itself happens on the
     * main thread.
     */
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (serviceBound) {
                Message msg = Message.obtain();
                msg.what = 3;
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Handles every numbered message sent to mainHandler by the service, the overlays, the chart
     * manager and this activity. Returning false leaves the message unhandled.
     */
    private class MessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 is a new position: it updates follow, navigation and overlays,
                // refreshes the route or waypoint panel and the HUD. Without a service it is
                // ignored.
                case 2: {
                    if (stService == null) {
                        return false;
                    }

                    currentPosition = stService.getPosition();
                    if (currentPosition != null) {
                        if (mapView != null) {
                            mapView.setFollowPos(currentPosition);
                        }
                        mapView.setRotation(0.0F);

                        if (mapFollowController != null) {
                            mapFollowController.updateCenter();
                        }
                        navigation.setGpsFix(currentPosition);

                        if (waypointOverlay != null) {
                            waypointOverlay.setLocation(currentPosition);
                        }
                        if (routeOverlay != null) {
                            routeOverlay.setLocationSource(currentPosition);
                        }

                        // The service gets the current navigator, or null, with every fix.
                        stService.setNavigator(navigation.getNavigation());
                        Route route = routeOverlay.getActiveRoute();

                        // The route panel is shown only while the navigator has a current point.
                        if (route != null) {
                            if (navigation.getNavigation().getCurrentPoint() != null) {
                                updateRouteInfo(route);
                            } else {
                                updateRouteInfo(null);
                            }
                        } else if (navigation.getLastWaypoint() != null) {
                            updateNavInfo(navigation.getLastWaypoint());
                        } else {
                            updateRouteInfo(null);
                        }

                        updateHud(currentPosition);
                    }
                    return true;
                }
                // Message 3 is the timed refresh: AIS, HUD, route panel, time bar, map redraw and,
                // when due, the wearable map capture.
                case 3: {
                    if (aisOverlay != null && aisOverlay.needsRefresh()) {
                        aisOverlay.refresh();
                    }

                    // Picks up a first fix here when no position message has arrived yet.
                    if (currentPosition == null && stService != null) {
                        currentPosition = stService.getPosition();
                    }

                    if (currentPosition != null) {
                        updateHud(currentPosition);
                    }

                    Route rte = routeOverlay.getActiveRoute();
                    if (rte != null) {
                        navigation.setGpsFix(currentPosition);

                        if (navigation.getNavigation() == null) {
                            updateRouteInfo(null);
                        } else if (navigation.getNavigation().getCurrentPoint() != null) {
                            updateRouteInfo(rte);
                        } else {
                            updateRouteInfo(null);
                        }
                    } else if (navigation.getLastWaypoint() != null) {
                        updateNavInfo(navigation.getLastWaypoint());
                    } else {
                        updateRouteInfo(null);
                    }

                    // In real time the time bar follows the clock; otherwise it is only redrawn
                    // while visible.
                    if (isRealTime()) {
                        timePlotter.centerOn(Calendar.getInstance().getTimeInMillis(), false);
                    } else if (timePlotter.isShown()) {
                        timePlotter.invalidate();
                    }

                    mapView.invalidate();

                    // The map capture is sent at most once per 1000 ms, and only with a known
                    // position and while the wearable shows page 7.
                    if (System.currentTimeMillis() - lastWearSentMs >= 1000L && currentPosition != null
                            && stService != null && stService.getWearPage() == 7) {
                        // The wearable has no map of its own; it receives a capture of the map view.
                        Log.d("WEAR", "Creating Bitmap for Wear!");
                        // The capture is centred on the follow controller's screen centre relative
                        // to the map view; without a controller the centre is (0,0).
                        int xCenter = 0;
                        int yCenter;

                        if (mapFollowController != null) {
                            mapView.getScreenRect(mapRect);
                            xCenter = mapFollowController.getScreenCenter().x - mapRect.left;
                            yCenter = mapFollowController.getScreenCenter().y - mapRect.top;
                        } else {
                            yCenter = 0;
                        }

                        // The capture is square and never narrower than 200 dp or than the map
                        // view's shorter side. Without a follow controller it is anchored at the
                        // top-left corner.
                        final int imageWidth = Math.max(DisplayUtils.dpToPx(200), Math.min(mapView.getWidth(), mapView.getHeight()));
                        // The capture is square: on a 1080 × 1920 view it is 1080 px, and never
                        // less than 200 dp.
                        Bitmap bm = MainActivity.captureMap(mapView, xCenter, yCenter, imageWidth, imageWidth);
                        Log.d("WEAR", "Bitmap created. Sending to StService.");
                        if (bm != null) {
                            stService.setWearScreenshot(bm);
                        }
                        lastWearSentMs = System.currentTimeMillis();
                    }
                    return true;
                }
                // Messages 4 and 5 show the toast text from the bundle, long and short; empty text
                // is ignored.
                case 4: {
                    String text = msg.getData().getString("Msg_Toast_Text", "");
                    if (text.length() > 0) {
                        showToast(text, true);
                    }
                    return true;
                }
                case 5: {
                    String text = msg.getData().getString("Msg_Toast_Text", "");
                    if (text.length() > 0) {
                        showToast(text, false);
                    }
                    return true;
                }
                // Message 10: the user moved the map while following, so following ends.
                case 10:
                    stopFollow(centerButton);
                    return true;
                // Message 11 reports the chart now shown, or null; the centre button is shown as
                // not following and chartGuid is updated.
                case 11: {
                    if (centerButton != null) {
                        centerButton.setImageDrawable(getResources().getDrawable(R.drawable.menu_follow_selector));
                    }
                    ChartNode chartInfo = (ChartNode) msg.obj;
                    chartGuid = chartInfo != null ? chartInfo.getOwner().getLayer().getInfo().getUuid() : null;
                    return true;
                }
                // Message 12 carries the MotionEvent of a long-press.
                case 12:
                    onMapTap((MotionEvent) msg.obj);
                    return true;
                case 20:
                    openWptInfo((UUID) msg.obj);
                    return true;
                // Message 21 sets the go-to waypoint panel; null also hides the route panel.
                case 21: {
                    Waypoint2 wpt = (Waypoint2) msg.obj;
                    updateNavInfo(wpt);
                    if (wpt == null) {
                        updateRouteInfo(null);
                    }
                    return true;
                }
                // Message 22 shows or clears a highlighted waypoint.
                case 22:
                    updateWptInfo((Waypoint2) msg.obj);
                    return true;
                case 30:
                    waypointOverlay.reload(MainActivity.this);
                    return true;
                case 50:
                    openAisInfo((AisTarget) msg.obj);
                    return true;
                // Message 60 centres the map on a given point and stops following so the next fix
                // does not move it back.
                case 60:
                    stopFollow(centerButton);
                    if (mapView != null) {
                        mapView.getController().setCenter((org.osmdroid.util.GeoPoint) msg.obj);
                    }
                    return true;
                // Message 70 reports chart loading. arg1 9999 means loading finished: waypoint
                // groups are reloaded and every chart flag is used. arg2 1 asks about a load
                // error, and obj "pid_module" names a chart to zoom to.
                case 70: {
                    if (msg.arg1 == 9999) {
                        notifyChartsLoaded();
                        updateChartLoad(true);
                        Log.d("MAIN", "Charts loaded - Save visible true");
                    }

                    if (msg.arg2 == 1) {
                        showChartError();
                    }

                    if (msg.obj != null) {
                        String[] regionData = ((String) msg.obj).split("_");
                        ChartNode chart = ChartManager.getInstance().findActiveChart(
                                Integer.valueOf(regionData[0]).intValue(), Integer.valueOf(regionData[1]).intValue());
                        if (chart != null) {
                            LatLong latLong = chart.getOwner().getCenterLatLon();
                            org.osmdroid.util.GeoPoint geoPoint = new org.osmdroid.util.GeoPoint(Math.toDegrees(latLong.latitude), Math.toDegrees(latLong.longitude));
                            zoomToChart(chart, geoPoint, false);
                        }
                    }

                    // The one-time product and module to show are removed so the next start does
                    // not zoom again.
                    getSharedPreferences("Seltefen.Navigation.ChartManager", Context.MODE_PRIVATE).edit()
                            .remove("CHARTMANAGER_PIDTOSHOW").remove("CHARTMANAGER_MODTOSHOW").commit();

                    chartLayer.clearLoadingTile();
                    waypointOverlay.reload(MainActivity.this);
                    mapView.invalidate();
                    Log.d("MAIN", "Charts loaded... end.");
                    return true;
                }
                case 71:
                    mapView.invalidate();
                    return true;
                // Message 80 is a new heading: it turns the compass view and, while following in a
                // rotating mode, animates the map heading.
                case 80: {
                    orientation = stService.getTrueHeading();
                    if (compassOverlay != null) {
                        compassOverlay.setOrientation(orientation);
                        compassOverlay.invalidate();
                        drawerLayout.invalidate();
                    }

                    if (mapFollowController != null) {
                        mapFollowController.setTargetHeading(orientation);
                        if (mapFollowController.isRotating() && mapView.getFollow()) {
                            mapFollowController.animateHeading();
                        }
                    }
                    return true;
                }
                // Message 81 feeds the wear orientation as heading data.
                case 81:
                    if (mapFollowController != null) {
                        mapFollowController.setHeadingData(stService.getWearOrientation());
                    }
                    return true;
                // Message 90 reapplies all settings, the same as a resume.
                case 90:
                    applySettings();
                    return true;
                case 100:
                    updateNotifications();
                    return true;
                // Message 110: the waterway data changed, so sections and navigation are reloaded,
                // the dirty flag is cleared and autosave is enabled.
                case 110:
                    if (sectionOverlay != null) {
                        sectionOverlay.refresh();
                    }
                    navigation.reload();
                    navigation.setDirty(false);
                    WaypointManager.getInstance().setAutoSave(true);
                    return true;
                case 120:
                    openStructureInfo((UUID) msg.obj);
                    return true;
                case 121:
                    openSectionInfo((UUID) msg.obj, msg.getData());
                    return true;
                // Message 130 saves the routes.
                case 130:
                    navigation.saveRoutes();
                    return true;
                // Message 131 reports a changed route; only the navigated route updates the
                // navigator and the panel.
                case 131: {
                    Route rte = (Route) msg.obj;
                    if (navigation.getNavigation() != null && navigation.getNavigation().getRoute() == rte) {
                        navigation.getNavigation().update(currentPosition);
                        updateRouteInfo(rte);
                    }
                    return true;
                }
                // Message 140 opens the news center when articles exist, otherwise it shows a
                // toast.
                case 140:
                    if (NewsFetcher.getInstance().getArticleCount() > 0) {
                        openNewsCenter(true, false, 1);
                    } else {
                        MainActivity.showLongToast(getResources().getString(R.string.NoMessagesInNewsCenter));
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Date and time dialog for the time bar. The real-time checkbox writes the setting directly,
     * and OK recentres the plotter on the picked minute.
     */
    public static class DateTimePickerFragment extends DialogFragment {
        GraphView plotter;

        /**
         * Must be set before the dialog is created, since onCreateDialog reads the plotter's time.
         */
        public void setPlotter(GraphView plotter) {
            this.plotter = plotter;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);
            final CheckBox realtimeToggle = (CheckBox) root.findViewById(R.id.realtime_toggle);
            final DatePicker datePicker = (DatePicker) root.findViewById(R.id.datetimepicker_datePicker);
            final TimePicker timePicker = (TimePicker) root.findViewById(R.id.datetimepicker_timePicker);
            // The dialog opens in the current mode; OK applies the picked time when real time is
            // off at that moment.
            final boolean isRealTime = AppSettings.getInstance().isRealtimeMode();

            realtimeToggle.setChecked(isRealTime);
            datePicker.setEnabled(!isRealTime);
            timePicker.setEnabled(!isRealTime);

            // Checking the box shows the current time and locks the pickers; unchecking unlocks
            // them. Either way the setting changes at once, even when the dialog is cancelled.
            realtimeToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        Calendar now = Calendar.getInstance();
                        datePicker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
                        datePicker.setEnabled(false);
                        timePicker.setEnabled(false);
                        AppSettings.getInstance().setRealtimeMode(true);
                    } else {
                        datePicker.setEnabled(true);
                        timePicker.setEnabled(true);
                        AppSettings.getInstance().setRealtimeMode(false);
                    }
                }
            });

            // The pickers start at the plotter's current time, down to the minute, in 24-hour
            // view.
            timePicker.setIs24HourView(true);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(plotter.getCurrentTimeMillis());
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            return new AlertDialog.Builder(getActivity())
                    .setView(root)
                    .setTitle(getResources().getString(R.string.datepicker_title))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!realtimeToggle.isChecked()) {
                                Calendar date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                        timePicker.getCurrentHour().intValue(), timePicker.getCurrentMinute().intValue());
                                if (plotter != null) {
                                    plotter.centerOn(date.getTimeInMillis(), true);
                                }
                            }
                        }
                    }).create();
        }

        /**
         * Releases the orientation lock set when the dialog was opened, however the dialog closes.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            DisplayUtils.unlockOrientation(getActivity());
            super.onDismiss(dialog);
        }
    }
}
