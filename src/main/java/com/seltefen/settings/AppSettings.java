/*
 * Keeps the app's saved user settings in one process-wide instance backed by a private
 * SharedPreferences file. Callers get the instance through getInstance and must call initialize
 * with a Context before any read sees stored data. Until then each getter returns a literal
 * fallback, each setter does nothing and getEditor throws. After that, each getter reads one key
 * with a default, which comes from a literal, from an app resource or, for several chart layers,
 * from an app id looked up through ActivationManager. Each setter writes one key and commits at
 * once. initialize also counts runs, and two folder-check gates use that count so each fires at
 * most once.
 */
package com.seltefen.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.util.CoordinateFormat;
import com.seltefen.util.Resources2;
import com.seltefen.util.UnitConverter;
import com.seltefen.waterway.RegionFlags;

import java.util.Calendar;

/**
 * Keys are string literals written inline, so renaming one leaves values saved under the old name
 * unread, and a key that other code also writes, such as displayCogSog, must keep its exact
 * spelling.
 */
public class AppSettings {

    /**
     * Created on the first getInstance call and never reset, so one object and its preferences
     * serve the whole process.
     */
    private static AppSettings instance;

    /**
     * Set by initialize and used for resource defaults and activation lookups; it stays null
     * before that, which is why every getter that touches it checks initialized first.
     */
    private Context             context;
    /**
     * Stays null until initialize; every read or write of it is preceded by the initialized check.
     */
    private SharedPreferences   preferences = null;
    /**
     * Set to true only in initialize and never cleared; the getters and setters check it before
     * touching preferences or context.
     */
    private boolean             initialized = false;

    private AppSettings() {}
    /**
     * synchronized so two threads calling this for the first time cannot each create an instance;
     * the private constructor leaves this as the only way to get one.
     */
    public static synchronized AppSettings getInstance() {
        if(instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public boolean getAisCpaAlarm() {
        // Before initialize the literal after the check is returned; afterwards the same literal
        // is the default for an unset key, and most getters below follow this pattern.
        if(!initialized)    return true;
        return preferences.getBoolean("aisCpaAlarm", true);
    }

    public int getAisCpaCritical() {
        if(!initialized)    return 1000;
        return preferences.getInt("aisCpaCritical", 1000);
    }

    public int getAisTCpaCritical() {
        if(!initialized)    return 6;
        return preferences.getInt("aisTCpaCritical", 6);
    }

    public boolean isAisFilterDistanceOn() {
        if(!initialized)    return false;
        return preferences.getBoolean("aisfilterDistanceOn", false);
    }

    public float getAisFilterDistance() {
        // Before initialize the fallback is the literal 10 times 1852, which is 18520; once
        // initialized the default comes from a string resource instead, so the two need not match.
        if(!initialized)    return 10f * 1852;
        // Float.valueOf throws NumberFormatException if the resource text is not a number, and
        // this parse runs on every call, even when the key is stored, because the default is
        // evaluated before getFloat.
        float defDistance =
                Float.valueOf(context.getString(Resources2.Strings.Ais_DefaultFilterDistance)).floatValue();
        return preferences.getFloat("aisFilterDistance", defDistance);
    }

    public boolean isAisFilterMovingShips() {
        if(!initialized)    return false;
        return preferences.getBoolean("aisFilterMovingShips", false);
    }

    public boolean isAisFilterMovingShipsLabel() {
        if(!initialized)    return true;
        return preferences.getBoolean("aisFilterMovingShipsLabel", true);
    }

    public boolean isAisFilterNames() {
        if(!initialized)    return true;
        return preferences.getBoolean("aisFilterNames", true);
    }

    public boolean isAisFilterSpeed() {
        if(!initialized)    return true;
        return preferences.getBoolean("aisFilterSpeed", true);
    }

    public boolean isAisFilterOwnShip() {
        if(!initialized)    return true;
        return preferences.getBoolean("aisFilterOwnShip", true);
    }

    public boolean isAisShipsOnScale() {
        if(!initialized)    return true;
        return preferences.getBoolean("aisShipsOnScale", true);
    }

    public int getAisTimeOut() {
        if(!initialized)    return 6;
        return preferences.getInt("aisTimeOut", 6);
    }

    /**
     * The settings screen has no control for the AIS speed filter; it reads its key with a
     * default that leaves the layer unfiltered.
     */
    public float getAisSpeedFilter() {
        if(!initialized)    return 0f;
        return preferences.getFloat("aisSpeedFilter", 0f);
    }

    public boolean isAisShowPredictedTrack() {
        if(!initialized)    return true;
        return preferences.getBoolean("aisShowPredictedTrack", true);
    }

    public boolean isAisShowVrel() {
        if(!initialized)    return true;
        return preferences.getBoolean("aisShowVrel", true);
    }

    public boolean isDepthAlarmOn() {
        // The depth alarm is off by default while its sound and visual outputs default to on, so
        // turning on only ALARM_DEPTH_ON gives both outputs.
        if (!initialized)   return false;
        return preferences.getBoolean("ALARM_DEPTH_ON", false);
    }

    public boolean isDepthAlarmSoundEnabled() {
        if (!initialized)   return true;
        return preferences.getBoolean("ALARM_DEPTH_SOUND_ENABLED", true);
    }

    public float getDepthAlarmThreshold() {
        if (!initialized)   return 2f;
        return preferences.getFloat("ALARM_DEPTH_THRESHOLD_M", 2f);
    }

    public boolean isDepthAlarmVisualEnabled() {
        if (!initialized)   return true;
        return preferences.getBoolean("ALARM_DEPTH_VISUAL_ENABLED", true);
    }

    public int getWaypointAlarmDistance() {
        // The waypoint alarm uses the same pattern: distance 50, switched off, with sound and
        // visual on.
        if (!initialized)   return 50;
        return preferences.getInt("navigationWaypointAlarmDistanceM", 50);
    }

    /* Alarm configuration */
    public boolean isWaypointAlarmOn() {
        if (!initialized)   return false;
        return preferences.getBoolean("navigationWaypointAlarmOn", false);
    }

    public boolean isWaypointAlarmSound() {
        if(!initialized)    return true;
        return preferences.getBoolean("navigationWaypointAlarmSound", true);
    }

    public boolean isWaypointAlarmVisual() {
        if(!initialized)    return true;
        return preferences.getBoolean("navigationWaypointAlarmVisual", true);
    }

    public boolean isRouteSwitchAlarmOn() {
        if (!initialized)   return false;
        return preferences.getBoolean("ALARM_ROUTESWITCH_ON", false);
    }

    public boolean isRouteSwitchAlarmSound() {
        if(!initialized)    return true;
        return preferences.getBoolean("ALARM_ROUTESWITCH_SOUND_ENABLED", true);
    }

    public boolean isRouteSwitchAlarmVisual() {
        if(!initialized)    return true;
        return preferences.getBoolean("ALARM_ROUTESWITCH_VISUAL_ENABLED", true);
    }

    public float getCircleDistance() {
        // Same rule as getAisFilterDistance: literal 1852 before initialize, parsed string
        // resource afterwards.
        if(!initialized)    return 1852;

        float defDistance =
                Float.valueOf(context.getString(Resources2.Strings.DefaultCircleDistance)).floatValue();
        return preferences.getFloat("circleDistance", defDistance);
    }

    public int getCircleAmount() {
        if(!initialized)    return 5;
        // The integer resource is read on every call and used only when numberOfCircles has not
        // been stored.
        int defNumber = context.getResources().getInteger(Resources2.Integers.DefaultCircleAmount);
        return preferences.getInt("numberOfCircles", defNumber);
    }

    public boolean isCompassApplyDeclination() {
        if(!initialized)    return true;
        return preferences.getBoolean("COMPASS_APPLY_DECLINATION", true);
    }

    /**
     * COG and SOG share the one "instrument info" switch, which ShowOnChartDialog stores as
     * displayCogSog.
     */
    public boolean isDisplayCog() {
        if(!initialized)    return true;
        return preferences.getBoolean("displayCogSog", true);
    }

    public boolean isDisplayCogSog() {
        // Reads the same displayCogSog key as isDisplayCog and isDisplaySog, so the three always
        // return the same value.
        if(!initialized)    return true;
        return preferences.getBoolean("displayCogSog", true);
    }

    public boolean isDisplayPos() {
        if(!initialized)    return true;
        return preferences.getBoolean("displayPos", true);
    }

    public boolean isDisplaySog() {
        if(!initialized)    return true;
        // Also reads displayCogSog, so there is no separate stored SOG switch.
        return preferences.getBoolean("displayCogSog", true);
    }

    public SharedPreferences.Editor getEditor() {
        // Unlike the getters this throws instead of falling back; the caller owns the returned
        // Editor, and nothing is saved until it calls commit or apply on it.
        if(!initialized)    throw new RuntimeException("StSettingsInterface not initialized.");
        return preferences.edit();
    }

    public boolean isFullscreen() {
        if(!initialized)    return true;
        return preferences.getBoolean("fullscreen", true);

    }

    public boolean isFullscreenChanged() {
        if(!initialized)    return false;
        // Only whether the key exists matters: setFullscreenChanged stores 1 or removes the key,
        // so the stored int is never read.
        return preferences.contains("fullscreenChanged");
    }

    public boolean isSoundAlarm() {
        if(!initialized)    return false;
        return preferences.getBoolean("soundAlarm", false);
    }

    public boolean isGpsFilter() {
        if(!initialized)    return false;
        return preferences.getBoolean("gpsFilter", false);
    }

    public boolean isGpsFollow() {
        if(!initialized)    return false;
        return preferences.getBoolean("gpsFollow", false);
    }

    public int getFollowMode(int defValue) {
        // The caller's default is used both before initialize and when FOLLOW_MODE has not been
        // stored; getCenterX, getCenterY and getTrackingStatus work the same way.
        if(!initialized)    return defValue;
        return preferences.getInt("FOLLOW_MODE", defValue);
    }

    public long getLastUpdate() {
        if(!initialized)    return 0;
        return preferences.getLong("lastUpdate", 0);
    }

    public float getLightenFactor() {
        if(!initialized)    return 0.5f;
        return preferences.getFloat("lightenFactor", 0.5f);
    }

    public boolean isLoadWwNetwork() {
        if(!initialized)    return true;
        // The boolean resource supplies the default only after initialize; before it the answer is
        // always true.
        boolean defLoadNetwork = context.getResources().getBoolean(Resources2.Arrays2.LoadNetwork);
        return preferences.getBoolean("loadWWNetwork", defLoadNetwork);
    }

    public float getCenterX(float defValue) {
        if(!initialized)    return defValue;
        return preferences.getFloat("centerX", defValue);
    }

    public float getCenterY(float defValue) {
        if(!initialized)    return defValue;
        return preferences.getFloat("centerY", defValue);
    }

    public int getZoomLevel() {
        // Zoom level and map center are saved by setZoomLevel, setCenterX and setCenterY, so a
        // restart can restore the last view.
        if(!initialized)    return 12;
        return preferences.getInt("zoomLevel", 12);
    }

    public float getOwnShipCruisingSpeed() {
        if(!initialized)    return 3f;
        return preferences.getFloat("ownShipCruisingSpeed", 3f);
    }

    public float getOwnShipGpsPositionX() {
        if(!initialized)    return 5.4f;
        return preferences.getFloat("ownShipGpsPositionX", 5.4f);
    }

    public float getOwnShipGpsPositionY() {
        if(!initialized)    return 0f;
        return preferences.getFloat("ownShipGpsPositionY", 0f);
    }

    public boolean isOwnShipClassTwo() {
        if(!initialized)    return false;
        // setOwnShipClassTwo stores 2 for true and 1 for false; an unset key reads as 1, and any
        // value other than 2 gives false.
        return preferences.getInt("ownShipShippingClass", 1) == 2;
    }

    public float getOwnShipMinDepthTolerance() {
        if(!initialized)    return 0.2f;
        return preferences.getFloat("ownShipMinDepthTolerance", 0.2f);
    }

    public float getOwnShipDepth() {
        if(!initialized)    return 1.7f;
        // Draught, height, length and width all parse their default from a string resource when
        // the key is unset; each has its own literal fallback before initialize.
        float defValue = Float.valueOf(context.getString(Resources2.Strings.DefaultOwnShipDraught)).floatValue();
        return preferences.getFloat("ownShipDepth", defValue);
    }

    public float getOwnShipHeight() {
        if(!initialized)    return 3.3f;
        float defValue = Float.valueOf(context.getString(Resources2.Strings.DefaultOwnShipHeight)).floatValue();
        return preferences.getFloat("ownShipHeight", defValue);
    }

    public float getOwnShipLength() {
        if(!initialized)    return 10.8f;
        float defValue = Float.valueOf(context.getString(Resources2.Strings.DefaultOwnShipLength)).floatValue();
        return preferences.getFloat("ownShipLength", defValue);
    }

    public int getOwnShipMmsi() {
        if(!initialized)    return 0;
        return preferences.getInt("ownShipMmsi", 0);
    }

    public String getOwnShipName() {
        if(!initialized)    return "My Ship";
        return preferences.getString("ownShipName", "My Ship");
    }

    public float getOwnShipWidth() {
        if(!initialized)    return 3.6f;
        float defValue = Float.valueOf(context.getString(Resources2.Strings.DefaultOwnShipWidth)).floatValue();
        return preferences.getFloat("ownShipWidth", defValue);
    }

    public CoordinateFormat.FormatStyle getPositionFormat() {
        // The format is stored as its int code through getCode and turned back into a FormatStyle
        // by fromCode.
        CoordinateFormat.FormatStyle defValue = CoordinateFormat.FormatStyle.AFDEGMIN;
        if(!initialized)    return defValue;
        return CoordinateFormat.FormatStyle.fromCode(preferences.getInt("positionFormat", defValue.getCode()));
    }

    public boolean isPreventSleep() {
        if(!initialized)    return true;
        return preferences.getBoolean("preventSleep", true);
    }

    /**
     * A fixed constant that is never stored and needs no initialize, so it returns the same value
     * at any time.
     */
    public float getSpeedFactor() { return 0.25722F; }

    public boolean isRealtimeMode() {
        if(!initialized)    return true;
        return preferences.getBoolean("REALTIME_MODE", true);
    }

    public boolean isRouteAutoSwitchPoints() {
        if(!initialized)    return true;
        return preferences.getBoolean("routeAutoSwitchPoints", true);
    }

    public boolean isRouteShowDistances() {
        if(!initialized)    return true;
        return preferences.getBoolean("routeShowDistances", true);
    }

    public boolean isRouteShowNameLabel() {
        if(!initialized)    return true;
        return preferences.getBoolean("routeShowNameLabel", true);
    }

    public boolean isRouteShowTimings() {
        if(!initialized)    return false;
        return preferences.getBoolean("routeShowTimings", false);
    }

    public String getRunningTrackFilename() {
        if(!initialized)    return "";
        // The key contains spaces and must be spelled exactly; an empty string means no name has
        // been stored.
        return preferences.getString("running track filename", "");
    }

    public int getScreenUpdateInterval() {
        if(!initialized)    return 1000;
        // The update interval default comes from an integer resource; before initialize it is
        // 1000.
        int interval = context.getResources().getInteger(Resources2.Integers.ScreenUpdate_DefaultInterval);
        return preferences.getInt("screenupdateInterval", interval);
    }

    /**
     * Base url (scheme, host and port) that replaces the host of the app's servers; null when unset.
     */
    public String getServerBaseUrl() {
        if(!initialized)    return null;
        // setServerBaseUrl(null) removes the key, because a null putString in SharedPreferences
        // acts as remove, so this then returns null again.
        return preferences.getString("server_base_url", null);
    }

    public boolean isShowAisTargets() {
        if(!initialized)    return false;

        // The default depends on an int that ActivationManager returns for this package name and
        // device id, with the resource app id also passed in; this lookup runs on every call, even
        // when showAisTargets is already stored.
        int appId = ActivationManager.getInstance().
                getStoredInt(context.getPackageName(),
                        DeviceId.getDeviceId2(context),
                        context.getResources().getInteger(Resources2.Integers.appid));
        // A stored value always wins; otherwise the layer is on only for the four listed ids.
        // Example: 69632 with the key unset gives true, while any unlisted id gives false.
        return preferences.getBoolean("showAisTargets", appId == 69632 || 
				appId == 102402 || appId == 69633 || 
				appId == 102403);
    }

    public boolean isShowAllLabelsDesc() {
        if(!initialized)    return false;
        return preferences.getBoolean("showAllLabelsDesc", false);
    }

    public boolean isShowCenterButton() {
        if(!initialized)    return true;
        return preferences.getBoolean("showCenterButton", true);
    }

    public boolean isShowChartBorders() {
        if(!initialized)    return true;
        return preferences.getBoolean("showChartBorders", true);
    }

    public boolean isShowCompass() {
        if(!initialized)    return false;
        // Same activation lookup as isShowAisTargets, so the compass defaults to on for the same
        // four ids.
        int appId = ActivationManager.getInstance().
                getStoredInt(context.getPackageName(), DeviceId.getDeviceId2(context),
                        context.getResources().getInteger(Resources2.Integers.appid));
        return preferences.getBoolean("showCompass", appId == 69632 || 
				appId == 102402 || appId == 69633 || 
				appId == 102403);
    }

    public boolean isShowCourseVector() {
        if(!initialized)    return true;
        return preferences.getBoolean("showCourseVector", true);
    }

    public boolean isShowDepthLabel() {
        if(!initialized)    return true;
        return preferences.getBoolean("showDepthLabel", true);
    }

    public boolean isShowDistCircles() {
        if(!initialized)    return true;
        return preferences.getBoolean("showDistCircles", true);
    }

    public boolean isShowLabelBackground() {
        if(!initialized)    return true;
        return preferences.getBoolean("showLabelBackground", true);
    }

    public boolean isShowOnChartDimscreen() {
        if(!initialized)    return false;
        return preferences.getBoolean("showOnChartDimscreen", false);
    }

    public boolean isShowOnChartHideUi() {
        if(!initialized)    return false;
        return preferences.getBoolean("SHOWONCHART_HIDE_UI", false);
    }

    public boolean isShowMeteoTides() {
        if(!initialized)    return false;
        // TODO: Is this too slow, or depends only of the activation and the settings?
        int appId = ActivationManager.getInstance().
                getStoredInt(context.getPackageName(), DeviceId.getDeviceId2(context),
                        context.getResources().getInteger(Resources2.Integers.appid));
        // Same four-id default; after setShowMeteoTides stores an explicit value, the app id no
        // longer affects the result.
        return preferences.getBoolean("showMeteoTides", appId == 69632 || 
				appId == 102402 || appId == 69633 || 
				appId == 102403);
    }

    public boolean isShowNavigationLabels() {
        if(!initialized)    return true;
        return preferences.getBoolean("showNavigationLabels", true);
    }

    public boolean isShowNewsAtStart() {
        if(!initialized)    return true;
        return preferences.getBoolean("showNewsAtStart", true);
    }

    public boolean isShowRoute() {
        if(!initialized)    return false;
        int appId = ActivationManager.getInstance().
                getStoredInt(context.getPackageName(), DeviceId.getDeviceId2(context),
                        context.getResources().getInteger(Resources2.Integers.appid));
        // Same four-id default for the route layer, replaced once setShowRoute has stored a value.
        return preferences.getBoolean("showRoute", appId == 69632 || 
				appId == 102402 || appId == 69633 || 
				appId == 102403);
    }

    public boolean isShowScaleBar() {
        if(!initialized)    return true;
        return preferences.getBoolean("showScaleBar", true);
    }

    public boolean isShowSmartLabels() {
        if(!initialized)    return true;
        return preferences.getBoolean("showSmartLabels", true);
    }

    public boolean isShowSmartLabelsOr(boolean def) {
        if(!initialized)    return def;
        // Reads the same showSmartLabels key as isShowSmartLabels but lets the caller choose the
        // default, both before initialize and when the key is unset.
        return preferences.getBoolean("showSmartLabels", def);
    }

    public boolean isShowTimebar() {
        if(!initialized)    return false;

        // TODO: Is this too slow, or depends only of the activation and the settings?
        int appId = ActivationManager.getInstance().
                getStoredInt(context.getPackageName(), DeviceId.getDeviceId2(context),
                        context.getResources().getInteger(Resources2.Integers.appid));
        // The timebar defaults to off whenever showTimebar has not been stored.
        return preferences.getBoolean("showTimebar", false);
	}

    public boolean isShowTrack() {
        if(!initialized)    return true;
        return preferences.getBoolean("showTrack", true);
    }

    public boolean isShowTrackNames() {
        if(!initialized)    return true;
        return preferences.getBoolean("showTrackNames", true);
    }

    public boolean isShowUserWptNames() {
        if(!initialized)    return true;
        return preferences.getBoolean("showUserWptNames", true);
    }

    public boolean isShowWaypoints() {
        if(!initialized)    return true;
        return preferences.getBoolean("showWaypoints", true);
    }

    public boolean isShowWptNames() {
        if(!initialized)    return false;
        return preferences.getBoolean("showWptNames", false);
    }

    public boolean isShowWptSubNames() {
        if(!initialized)    return true;
        return preferences.getBoolean("showWptSubNames", true);
    }

    public boolean isShowWindVector() {
        if(!initialized)    return false;
        int appId = ActivationManager.getInstance().
                getStoredInt(context.getPackageName(), DeviceId.getDeviceId2(context),
                        context.getResources().getInteger(Resources2.Integers.appid));
        // Only two of the four ids that switch on the other layers switch this one on by default.
        // Example: 69632 gives true for the compass but false here.
        return preferences.getBoolean("showWindVector", appId == 69633 || 
				appId == 102403);
    }

    public boolean isShowWwLabels() {
        if(!initialized)    return true;
        return preferences.getBoolean("showWWLabels", true);
    }

    public boolean isShowWwNetwork() {
        if(!initialized)    return true;
        return preferences.getBoolean("showWWNetwork", true);
    }

    public boolean isShowWwSectionKms() {
        if(!initialized)    return true;
        return preferences.getBoolean("showWWSectionKms", true);
    }

    public boolean isShowWwStructures() {
        if(!initialized)    return true;
        return preferences.getBoolean("showWWStructures", true);
    }

    public boolean isShowWwStructureLabels() {
        if(!initialized)    return false;
        return preferences.getBoolean("showWWStructureLabels", false);
    }

    public boolean isShowWwStructureNameLabels() {
        if(!initialized)    return true;
        return preferences.getBoolean("showWWStructureNameLabels", true);
    }

    public float getSounderOffsetKeel() {
        if(!initialized)    return 0f;

        // Both sounder offsets are 0 before initialize and come from string resources afterwards,
        // with the same NumberFormatException rule as the other parsed defaults.
        float def = Float.valueOf(context.getString(Resources2.Strings.Sounder_DefaultOffsetKeel)).floatValue();
        return preferences.getFloat("SOUNDER_OFFSET_KEEL", def);
    }

    public float getSounderOffsetSurface() {
        if(!initialized)    return 0f;

        float def = Float.valueOf(context.getString(Resources2.Strings.Sounder_DefaultOffsetSurface)).floatValue();
        return preferences.getFloat("SOUNDER_OFFSET_SURFACE", def);
    }

    public long getTimebarValue() {
        // The current time is read before the check and used both as the fallback and as the
        // default, so while TIMEBAR_VALUE is unset, each call returns a later value.
        long tMilliseconds = Calendar.getInstance().getTimeInMillis();
        if(!initialized)    return tMilliseconds;
        return preferences.getLong("TIMEBAR_VALUE", tMilliseconds);
    }

    public int getTrackInterval() {
        if(!initialized)    return 2000;

        // The default comes from an integer resource; before initialize the interval is 2000.
        int trackInterval = preferences.getInt("trackInterval",
                context.getResources().getInteger(Resources2.Integers.Track_DefaultInterval));
        // Intervals above 10 minutes are reset to the default and stored.
        if ( trackInterval > 600000 ) {
            trackInterval = context.getResources().getInteger( Resources2.Integers.Track_DefaultInterval );
            // This getter writes: it commits the reset so later reads return the stored default
            // directly. Example: a stored 900000 becomes the resource default and is saved, while
            // zero or negative values are returned unchanged.
            preferences.edit().putInt("trackInterval", trackInterval ).commit();
        }
        return trackInterval;
    }

    public int getTrackingStatus(int defValue) {
        if(!initialized)    return defValue;
        return preferences.getInt("tracking_status", defValue);
    }

    public int getWwNetworkWaterbodyMask() {
        // A bitmask of RegionFlags; when nothing is stored, RegionFlags.ALL is used.
        if(!initialized)    return RegionFlags.ALL;
        return preferences.getInt("wwNetworkWaterbodyMask", RegionFlags.ALL);
    }

    public UnitConverter.Unit getUnitDistanceLarge() {
        UnitConverter.Unit unit = UnitConverter.Unit.NMILE;
        if(!initialized)    return unit;
        // Units are stored as int codes via getCode and mapped back with fromCode; the
        // large-distance default is NMILE, the small one M and speed KNOT.
        return UnitConverter.Unit.fromCode(
                preferences.getInt("unitDistanceLarge", unit.getCode()));
    }

    public UnitConverter.Unit getUnitDistanceSmall() {
        UnitConverter.Unit unit = UnitConverter.Unit.M;
        if(!initialized)    return unit;
        return UnitConverter.Unit.fromCode(
                preferences.getInt("unitDistanceSmall", unit.getCode()));
    }

    public boolean isUnitsNautical() {
        if(!initialized)    return true;
        // This default comes from a boolean resource after initialize; before it the answer is
        // always true.
        boolean def = context.getResources().getBoolean(Resources2.Arrays2.UnitsNautical);
        return preferences.getBoolean("unitsNautical", def);
    }

    public UnitConverter.Unit getUnitSpeed() {
        UnitConverter.Unit unit = UnitConverter.Unit.KNOT;
        if(!initialized)    return unit;
        return UnitConverter.Unit.fromCode(
                preferences.getInt("unitSpeed", unit.getCode()));
    }

    /**
     * context and preferences are assigned before initialized is set, so any getter that sees
     * initialized as true finds preferences already set on the same thread. Calling this again
     * replaces both. The Context is kept for resource and activation lookups. Callers initialize
     * once per process, so each call counts one run in RUN_COUNT (read by getRunCount).
     */
    public void initialize(Context context) {
        this.context = context;
        // Opened in private mode under a fixed name, so every call reads and writes the same file.
        preferences = context.getSharedPreferences("Seltefen.DKW1800.Settings", Context.MODE_PRIVATE);
        initialized = true;
        // getRunCount runs after initialized is true, so it reads the stored count instead of
        // Integer.MAX_VALUE. Example: the first run stores 1 and the next stores 2. commit blocks
        // until the write finishes.
        preferences.edit().putInt("RUN_COUNT", getRunCount() + 1).commit();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setDepthAlarmOn(boolean value) {
        if ( !initialized )     return;
        // Each setter does nothing before initialize, and commit writes at once with its boolean
        // result ignored.
        preferences.edit().putBoolean("ALARM_DEPTH_ON", value ).commit();
    }

    public void setDepthAlarmSoundEnabled(boolean value) {
        if ( !initialized )     return;
        preferences.edit().putBoolean("ALARM_DEPTH_SOUND_ENABLED", value ).commit();
    }

    public void setDepthAlarmThreshold( float value ) {
        if ( !initialized )     return;
        // m
        preferences.edit().putFloat("ALARM_DEPTH_THRESHOLD_M", value ).commit();
    }

    public void setDepthAlarmVisualEnabled(boolean value) {
        if(!initialized)    return;
        preferences.edit().putBoolean("ALARM_DEPTH_VISUAL_ENABLED", value).commit();
    }

    public void setWaypointAlarmDistance(int distance) {
        if(!initialized)    return;
        preferences.edit().putInt("navigationWaypointAlarmDistanceM", distance).commit();
    }

    public void setWaypointAlarmOn(boolean on) {
        if(!initialized)    return;
        preferences.edit().putBoolean("navigationWaypointAlarmOn", on).commit();
    }

    public void setWaypointAlarmSound(boolean sound) {
        if(!initialized)    return;
        preferences.edit().putBoolean("navigationWaypointAlarmSound", sound).commit();
    }

    public void setWaypointAlarmVisual(boolean visual) {
        if(!initialized)    return;
        preferences.edit().putBoolean("navigationWaypointAlarmVisual", visual).commit();
    }

    public void setRouteSwitchAlarmOn(boolean value) {
        if ( !initialized )     return;
        preferences.edit().putBoolean("ALARM_ROUTESWITCH_ON", value).commit();
    }

    public void setRouteSwitchAlarmSound(boolean value) {
        if ( !initialized )     return;
        preferences.edit().putBoolean("ALARM_ROUTESWITCH_SOUND_ENABLED", value).commit();
    }

    public void setRouteSwitchAlarmVisual(boolean value) {
        if ( !initialized )     return;
        preferences.edit().putBoolean("ALARM_ROUTESWITCH_VISUAL_ENABLED", value).commit();
    }

    public void setFullscreenChanged(boolean changed) {
        if(!initialized)    return;
        if(changed) {
            // Only whether the key exists is read by isFullscreenChanged, so false removes it
            // instead of storing 0.
            preferences.edit().putInt("fullscreenChanged", 1).commit();
        } else {
            preferences.edit().remove("fullscreenChanged").commit();
        }
    }

    public void setGpsFollow(boolean gpsFollow) {
        if(!initialized)    return;
        preferences.edit().putBoolean("gpsFollow", gpsFollow).commit();
    }

    public void setFollowMode(int followMode) {
        if(!initialized)    return;
        preferences.edit().putInt("FOLLOW_MODE", followMode).commit();
    }

    public void setLastUpdate(long timeMilliseconds) {
        if(!initialized)    return;
        preferences.edit().putLong("lastUpdate", timeMilliseconds).commit();
    }

    public void setLoadWwNetworkOk(boolean load) {
        if(!initialized)    return;
        preferences.edit().putBoolean("loadWWNetworkOk", load).commit();
    }

    public void setCenterX(float value) {
        if(!initialized)    return;
        preferences.edit().putFloat("centerX", value).commit();
    }

    public void setCenterY(float value) {
        if(!initialized)    return;
        preferences.edit().putFloat("centerY", value).commit();
    }

    public void setZoomLevel(int value) {
        if(!initialized)    return;
        preferences.edit().putInt("zoomLevel", value).commit();
    }

    public void setOwnShipClassTwo(boolean value) {
        if(!initialized)    return;
        // Matches isOwnShipClassTwo: 2 for class two, 1 otherwise.
        preferences.edit().putInt("ownShipShippingClass", value ? 2 : 1).commit();
    }

    public void setRealtimeMode(boolean value) {
        if ( !initialized )     return;
        preferences.edit().putBoolean("REALTIME_MODE", value).commit();
    }

    public void setStartupRealtime(boolean value) {
        if ( !initialized )     return;
        preferences.edit().putBoolean("startupRealtime", value).commit();
    }

    public void setRunningTrackFilename(String filename) {
        // A null filename is ignored, so this cannot clear the stored name;
        // getRunningTrackFilename returns an empty string only while the key is unset.
        if(!initialized || filename == null)    return;
        preferences.edit().putString("running track filename", filename).commit();
    }

    public void setServerBaseUrl(String url) {
        if(!initialized)    return;
        // Passing null removes server_base_url, so getServerBaseUrl goes back to returning null.
        preferences.edit().putString("server_base_url", url).commit();
    }

    public void setShowMeteoTides(boolean on) {
        if(!initialized)    return;
        preferences.edit().putBoolean("showMeteoTides", on).commit();
    }

    public void setShowOnChartDimscreen(boolean on) {
        if(!initialized)    return;
        preferences.edit().putBoolean("showOnChartDimscreen", on).commit();
    }

    public void setShowRoute(boolean on) {
        if(!initialized)    return;
        preferences.edit().putBoolean("showRoute", on).commit();
    }

    public void setShowTrack(boolean on) {
        if(!initialized)    return;
        preferences.edit().putBoolean("showTrack", on).commit();
    }

    public void setShowWaypoints(boolean on) {
        if(!initialized)    return;
        preferences.edit().putBoolean("showWaypoints", on).commit();
    }

    public void setTimebarValue(long value) {
        if(!initialized)    return;
        preferences.edit().putLong("TIMEBAR_VALUE", value).commit();
    }

    public void setTrackingStatus(int value) {
        if(!initialized)    return;
        preferences.edit().putInt("tracking_status", value).commit();
    }

    public int getRunCount() {
        // Integer.MAX_VALUE before initialize; both folder gates return false before they read
        // this, so that value never reaches their run-count test.
        if ( !initialized )     return Integer.MAX_VALUE;
        return preferences.getInt( "RUN_COUNT", 0 );
    }

    /**
     * One-shot gate for the Seltefen folder check. Run count 0 or 1 clears the flag and returns
     * false, so a fresh install never runs the check. At run count 2 or more with the flag still
     * unset, it returns true once and clears the flag. Every later call returns false.
     */
    public boolean shouldCheckSeltefenFolder(){
        if ( !initialized )         return false;
        if ( getRunCount() <= 1 ){
            // Don't check the folder and disable for the next runs.
            preferences.edit().putBoolean( "FIRST_RUN_TARGET_API30_CHECK_SELTEFEN_FOLDER", false ).commit();
            return false;
        } else {
            // Run the check only once.
            if ( preferences.getBoolean( "FIRST_RUN_TARGET_API30_CHECK_SELTEFEN_FOLDER", true )) {
                // The flag is cleared before returning true, so the folder check does not run
                // again later, even if that run of it fails.
                preferences.edit().putBoolean( "FIRST_RUN_TARGET_API30_CHECK_SELTEFEN_FOLDER", false).commit();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same one-shot rule as shouldCheckSeltefenFolder, with its own flag key, so each check fires
     * independently. Example: run count 3 with both flags unset makes each method return true
     * once.
     */
    public boolean shouldCheckDkwFolder(){
        if ( !initialized )         return false;
        if ( getRunCount() <= 1 ){
            // Don't check the folder and disable for the next runs.
            preferences.edit().putBoolean( "FIRST_RUN_TARGET_API30_CHECK_DKW_FOLDER", false ).commit();
            return false;
        } else {
            // Run the check only once.
            if ( preferences.getBoolean( "FIRST_RUN_TARGET_API30_CHECK_DKW_FOLDER", true )) {
                // Cleared before returning true, as in shouldCheckSeltefenFolder; this flag is
                // separate from that one.
                preferences.edit().putBoolean( "FIRST_RUN_TARGET_API30_CHECK_DKW_FOLDER", false).commit();
                return true;
            } else {
                return false;
            }
        }
    }
}
