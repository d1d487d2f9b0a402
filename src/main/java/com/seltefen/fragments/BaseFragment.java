/*
 * Builds a settings page and keeps it in step with the stored settings. onCreateView inflates the
 * general settings layout. Each onResume copies every value from AppSettings into private fields,
 * then finds each control in that layout, fills it and attaches a listener. Most listeners copy
 * the new value into its field and call saveSettings, which writes the whole field set to the
 * SharedPreferences editor and commits it. Follow mode, shipping class, the alarms and the tile
 * cache skip the fields and write straight to AppSettings or ChartStorage. Distances are held in
 * metres and speeds in metres per second, and are converted to and from the chosen unit only at
 * the text fields.
 */
package com.seltefen.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartStorage;
import com.seltefen.settings.AppSettings;
import com.seltefen.util.CoordinateFormat;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.DisplayUtils;
import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.StringIds;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.waterway.RegionFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose fields are a flat copy of the stored settings, plus the controls found in
 * onResume so that listeners and updateDistanceFields can reach them later. The two interval
 * fields are held in seconds and go back to milliseconds on save.
 */
public class BaseFragment extends androidx.fragment.app.Fragment {

    /**
     * True selects nautical miles and knots for display, false selects kilometres and km/h. It
     * changes only how distances and speeds are shown and which unit codes saveSettings writes.
     * The stored distance and speed fields stay in metres and m/s either way.
     */
    private boolean unitsNautical;
    private CoordinateFormat.FormatStyle positionFormat;
    /**
     * Held in metres. It is shown and typed in nautical miles or kilometres, depending on
     * unitsNautical.
     */
    private float circleDistance;
    /**
     * Parsed from its field as a whole number, with no range check.
     */
    private int circleCount;
    /**
     * Shown on the seek bar as a whole percentage, so the bar can only set hundredths: 0.35 sits
     * at position 35.
     */
    private float lightenFactor; // A factor between 0 and 1
    /**
     * AppSettings holds this in milliseconds. onResume divides by 1000 and saveSettings multiplies
     * back, so a stored 5500 is saved again as 5000 after any later save.
     */
    private int trackInterval; // Track interval in seconds
    private boolean showTrackNames; // Show or hide the track names
    private boolean fullscreen;
    private boolean showLabelBackground;
    private boolean showUserWptNames;
    private boolean showWptSubNames;
    private boolean aisFilterOwnShip;
    private boolean aisFilterMovingShips;
    private boolean aisFilterMovingShipsLabel;
    private boolean aisFilterNames;
    private boolean aisFilterSpeed;
    private boolean aisShipsOnScale;
    private boolean aisShowPredictedTrack;
    /**
     * Held in metres, like circleDistance, and converted through the same unit choice when shown
     * or typed.
     */
    private float aisFilterDistance;
    private boolean aisFilterDistanceOn;
    /**
     * Written exactly as typed. The watcher keeps the old value when the text does not parse.
     */
    private int aisTimeOut;
    private boolean aisCpaAlarm;
    private int aisCpaCritical;
    private int aisTCpaCritical;
    private boolean aisShowVrel;
    private String ownShipName;
    private int ownShipMmsi;
    /**
     * The ship dimension fields are read from AppSettings inside try blocks. A ClassCastException
     * gives each one a fixed fallback instead of stopping the reload. The watchers accept a comma
     * as decimal separator.
     */
    private float ownShipDepth;
    private float ownShipHeight;
    private float ownShipWidth;
    private float ownShipLength;
    private float ownShipGpsPositionX;
    private float ownShipGpsPositionY;
    private float ownShipMinDepthTolerance;
    /**
     * Held in m/s. It is shown in knots or km/h with one decimal.
     */
    private float ownShipCruisingSpeed;
    private boolean routeShowNameLabel;
    private boolean routeShowDistances;
    private boolean routeShowTimings;
    private boolean routeAutoSwitchPoints;
    private boolean loadWwNetwork;
    private boolean showWwNetwork;
    private boolean showWwSectionKms;
    private boolean showWwStructures;
    private boolean showWwStructureLabels;
    private boolean showWwStructureNameLabels;
    /**
     * Starts as RegionFlags.ALL. updateWwNetworkControls either loads it from AppSettings or
     * forces it back to ALL on inland-only builds.
     */
    private int wwNetworkWaterbodyMask = RegionFlags.ALL;
    private boolean showNewsAtStart;

    /**
     * Both flags are loaded in onResume and saved through saveSettings like the other boolean
     * fields.
     */
    private boolean preventSleep;
    private boolean soundAlarm;

    /**
     * Views and their watchers are kept in fields so the units listener and updateDistanceFields
     * can refill them. Each watcher is also recorded by watch so the next onResume can detach it.
     */
    private EditText circleDistanceView;
    private TextWatcher circleDistanceWatcher;
    private EditText circleCountView;
    private TextWatcher circleCountWatcher;
    private EditText trackIntervalView;
    private TextWatcher trackIntervalWatcher;

    private EditText shipNameView;
    private EditText shipMmsiView;
    private EditText shipDepthView;
    private EditText shipHeightView;
    private EditText shipMinDepthToleranceView;
    private EditText shipWidthView;
    private EditText shipLengthView;
    private EditText gpsPositionXView;
    private EditText gpsPositionYView;
    private EditText cruiseSpeedView;
    private EditText aisTimeOutView;
    private EditText aisTcpaView;
    private EditText aisMaxRangeView;
    private EditText aisCpaCircleView;
    private CheckBox trackNamesBox;
    private CheckBox labelBackgroundBox;
    private CheckBox fullscreenBox;
    private CheckBox userWptNamesBox;
    private CheckBox wptSubNamesBox;
    private CheckBox aisShowMmsiBox;
    private CheckBox aisShowNotMovingBox;
    private CheckBox aisShowLabelsNotMovingBox;
    private CheckBox aisShowNameLabelsBox;
    private CheckBox aisShowSpeedLabelsBox;
    private CheckBox aisShowSizeBox;
    private CheckBox aisCpaAlarmBox;
    private CheckBox aisShowVrelBox;
    private CheckBox routeShowNameLabelBox;
    private CheckBox routeShowDistancesBox;
    private CheckBox routeShowTimingsBox;
    private CheckBox routeAutoSwitchBox;
    private CheckBox loadWwNetworkBox;
    private CheckBox showWwNetworkBox;
    private CheckBox showWwSectionKmsBox;
    private CheckBox showWwStructuresBox;
    private CheckBox showWwStructureLabelsBox;
    private CheckBox showWwStructureNameLabelsBox;
    private CheckBox inlandBeBox;
    private CheckBox inlandDeBox;
    private CheckBox inlandFrBox;
    private CheckBox inlandNlBox;
    private CheckBox showNewsAtStartBox;

    /**
     * Held in seconds and kept between 1 and 10 by its watcher. It is written to the preferences
     * in milliseconds.
     */
    private int screenUpdateInterval;
    private EditText screenUpdateIntervalView;

    /**
     * Parallel lists filled by watch. Index i of addedWatchers is the watcher attached to index i
     * of watchedViews, which is how onResume removes each pair.
     */
    private final List<EditText> watchedViews = new ArrayList<>();
    private final List<TextWatcher> addedWatchers = new ArrayList<>();

    /**
     * Every text watcher in this class goes through here, so the next onResume can find and detach
     * it. A watcher attached directly with addTextChangedListener would escape that cleanup.
     */
    private void watch(EditText view, TextWatcher watcher) {
        view.addTextChangedListener(watcher);
        watchedViews.add(view);
        addedWatchers.add(watcher);
    }

    /**
     * Runs each time the page comes to the front. It first detaches the watchers of the previous
     * pass, then loads every setting into the fields, and only then finds each control, fills it
     * and attaches a listener. Controls missing from the layout are skipped wherever their lookup
     * is checked for null. getView() is used throughout without a check, so a view from
     * onCreateView must exist.
     */
    @Override
    public void onResume() {
        // Detaching first matters for two reasons. The setText calls below would otherwise fire
        // the old watchers and save in the middle of the reload. A second resume would also stack
        // another watcher on each field. The lists are then cleared so they hold only this pass's
        // pairs.
        for (int i = 0; i < watchedViews.size(); i++) {
            watchedViews.get(i).removeTextChangedListener(addedWatchers.get(i));
        }
        watchedViews.clear();
        addedWatchers.clear();
        // Values are read afresh from the AppSettings singleton on every resume, so a setting
        // changed elsewhere while the page was hidden shows up here.
        preventSleep = AppSettings.getInstance().isPreventSleep();
        unitsNautical = AppSettings.getInstance().isUnitsNautical();
        positionFormat = AppSettings.getInstance().getPositionFormat();
        circleDistance = AppSettings.getInstance().getCircleDistance();
        circleCount = AppSettings.getInstance().getCircleAmount();
        lightenFactor = AppSettings.getInstance().getLightenFactor();
        // Integer division drops any remainder, for example 5500 ms becomes 5 seconds.
        trackInterval = AppSettings.getInstance().getTrackInterval()/1000;
        showTrackNames = AppSettings.getInstance().isShowTrackNames();
        fullscreen = AppSettings.getInstance().isFullscreen();
        showUserWptNames = AppSettings.getInstance().isShowUserWptNames();
        showWptSubNames = AppSettings.getInstance().isShowWptSubNames();
        showLabelBackground = AppSettings.getInstance().isShowLabelBackground();
        aisFilterOwnShip = AppSettings.getInstance().isAisFilterOwnShip();
        aisFilterMovingShips = AppSettings.getInstance().isAisFilterMovingShips();
        aisFilterMovingShipsLabel = AppSettings.getInstance().isAisFilterMovingShipsLabel();
        aisFilterNames = AppSettings.getInstance().isAisFilterNames();
        aisFilterSpeed = AppSettings.getInstance().isAisFilterSpeed();
        aisShipsOnScale = AppSettings.getInstance().isAisShipsOnScale();
        aisShowPredictedTrack = AppSettings.getInstance().isAisShowPredictedTrack();
        aisFilterDistanceOn = AppSettings.getInstance().isAisFilterDistanceOn();
        aisFilterDistance = AppSettings.getInstance().getAisFilterDistance();
        aisTimeOut = AppSettings.getInstance().getAisTimeOut();
        aisCpaAlarm = AppSettings.getInstance().getAisCpaAlarm();
        aisCpaCritical = AppSettings.getInstance().getAisCpaCritical();
        aisTCpaCritical = AppSettings.getInstance().getAisTCpaCritical();
        aisShowVrel = AppSettings.getInstance().isAisShowVrel();
        ownShipName = AppSettings.getInstance().getOwnShipName();
        ownShipMmsi = AppSettings.getInstance().getOwnShipMmsi();
        // On ClassCastException the literal below is used. It is not written back until the next
        // saveSettings call, which then stores it as a float.
        try {
            ownShipDepth = AppSettings.getInstance().getOwnShipDepth();
        }
        catch (ClassCastException e) {
            ownShipDepth = 1.7f;
        }
        try {
            ownShipHeight = AppSettings.getInstance().getOwnShipHeight();
        }
        catch (ClassCastException e) {
            ownShipHeight = 3.3f;
        }
        try {
            ownShipMinDepthTolerance = AppSettings.getInstance().getOwnShipMinDepthTolerance();
        }
        catch (ClassCastException e) {
            ownShipMinDepthTolerance = 0.2f;
        }
        try {
            ownShipWidth = AppSettings.getInstance().getOwnShipWidth();
        }
        catch (ClassCastException e) {
            ownShipWidth = 3.6f;
        }
        try {
            ownShipLength = AppSettings.getInstance().getOwnShipLength();
        }
        catch (ClassCastException e) {
            ownShipLength = 10.8f;
        }
        try {
            ownShipGpsPositionX = AppSettings.getInstance().getOwnShipGpsPositionX();
        }
        catch (ClassCastException e) {
            ownShipGpsPositionX = 5.4f;
        }
        try {
            ownShipGpsPositionY = AppSettings.getInstance().getOwnShipGpsPositionY();
        }
        catch (ClassCastException e) {
            ownShipGpsPositionY = 0f;
        }
        soundAlarm = AppSettings.getInstance().isSoundAlarm();
        // Held in seconds here, for example 2000 ms becomes 2.
        screenUpdateInterval = AppSettings.getInstance().getScreenUpdateInterval()/1000;
        ownShipCruisingSpeed = AppSettings.getInstance().getOwnShipCruisingSpeed();
        routeShowNameLabel = AppSettings.getInstance().isRouteShowNameLabel();
        routeShowDistances = AppSettings.getInstance().isRouteShowDistances();
        routeShowTimings = AppSettings.getInstance().isRouteShowTimings();
        routeAutoSwitchPoints = AppSettings.getInstance().isRouteAutoSwitchPoints();
        loadWwNetwork = AppSettings.getInstance().isLoadWwNetwork();
        // The five waterway display flags are loaded here as well. updateWwNetworkControls reloads
        // them later in this method.
        loadWwNetworkSettings();
        showNewsAtStart = AppSettings.getInstance().isShowNewsAtStart();

        CheckBox soundAlarmBox = getView().findViewById(Ids.switch_soundalarm);
        if (soundAlarmBox != null) {
            // The box is set from the loaded field before this pass attaches its listener, so the
            // fill does not run through the new listener. Every switch below uses the same
            // fill-then-listen order.
            soundAlarmBox.setChecked(soundAlarm);
            soundAlarmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    soundAlarm = isChecked;
                    saveSettings();
                }
            });
        }
        CheckBox preventSleepBox = getView().findViewById(Ids.switch_preventsleep);
        if (preventSleepBox != null) {
            preventSleepBox.setChecked(preventSleep);
            preventSleepBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    preventSleep = isChecked;
                    saveSettings();
                }
            });
        }
        // check() runs before this pass's listener is set, so the initial selection does not
        // trigger a save through it.
        RadioGroup unitsGroup = getView().findViewById(Ids.radioGroupUnits);
        if (unitsGroup != null) {
            if (unitsNautical){
                unitsGroup.check(Ids.radio_nautical);
            }
            else {
                unitsGroup.check(Ids.radio_inland);
            }
            unitsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The flag changes here and the distance and speed fields are refilled in the
                    // new unit. saveSettings then rewrites the three unit code keys to match.
                    unitsNautical = checkedId == Ids.radio_nautical;
                    // Both distance fields already have their watchers attached. Each setText in
                    // updateDistanceFields re-parses the new text with the new unit flag and
                    // saves, so the metre values come back almost unchanged.
                    updateDistanceFields();
                    if (cruiseSpeedView != null) {
                        // The speed text is rounded to one decimal, and its attached watcher
                        // converts that rounded text back to m/s. Keeping the exact value and
                        // restoring it afterwards stops the rounding from changing the stored
                        // speed. For example, 5 m/s shows as 9.7 knots, which would read back as
                        // about 4.99 m/s.
                        float savedSpeed = ownShipCruisingSpeed;
                        ((TextView) getView().findViewById(Ids.unit_ship_cruisespeed)).setText(UnitConverter.unitSymbol(unitsNautical ? UnitConverter.Unit.KNOT : UnitConverter.Unit.KMPH));
                        cruiseSpeedView.setText(String.format("%.1f", UnitConverter.convert(ownShipCruisingSpeed, UnitConverter.Unit.MPS, unitsNautical ? UnitConverter.Unit.KNOT : UnitConverter.Unit.KMPH)));
                        ownShipCruisingSpeed = savedSpeed;
                    }
                    saveSettings();
                }
            });
            // Position format options
            RadioGroup posFormatGroup = getView().findViewById(Ids.radioGroupPosFormat);
            // Any format other than AFDEGMIN and AFDEG, AFDEGMINSEC included, checks
            // radio_posformat_dms. posFormatGroup has no null check of its own, so a layout with
            // the units group must also contain it.
            switch (positionFormat) {
                case AFDEGMIN:
                    posFormatGroup.check(Ids.radio_posformat_dm);
                    break;
                case AFDEG:
                    posFormatGroup.check(Ids.radio_posformat_d);
                    break;
                case AFDEGMINSEC:
                default:
                    posFormatGroup.check(Ids.radio_posformat_dms);
                    break;
            }
            posFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any checked id other than radio_posformat_dm and radio_posformat_d maps to
                    // AFDEGMINSEC.
                    if (checkedId == Ids.radio_posformat_dm) {
                        positionFormat = CoordinateFormat.FormatStyle.AFDEGMIN;
                    }
                    else if (checkedId == Ids.radio_posformat_d) {
                        positionFormat = CoordinateFormat.FormatStyle.AFDEG;
                    }
                    else {
                        positionFormat = CoordinateFormat.FormatStyle.AFDEGMINSEC;
                    }
                    saveSettings();
                }
            });
        }

        circleDistanceView = getView().findViewById(Ids.EditCircleDistance);
        if (circleDistanceView != null) {
            // The field is filled in the chosen unit before its watcher exists, so this initial
            // text is not parsed back.
            updateDistanceFields();
            circleDistanceWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Text is read in nautical miles or kilometres according to the current
                        // unit flag and stored in metres. For example, typing 2 with kilometres
                        // selected stores 2000.
                        circleDistance = UnitConverter.convert(Float.parseFloat(circleDistanceView.getText().toString()),
                                    unitsNautical?UnitConverter.Unit.NMILE:UnitConverter.Unit.KM,
                                    UnitConverter.Unit.M);
                        saveSettings();
                    }
                    catch (Exception e) {
                        // Empty or unparseable text, such as while the field is being cleared,
                        // shows a short toast and leaves circleDistance at its last valid value.
                        Toast.makeText(getActivity(), StringIds.error_invalid_value, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Registered through watch, so the next onResume removes this watcher before it
            // rewrites the field.
            watch(circleDistanceView, circleDistanceWatcher);
        }
        circleCountView = getView().findViewById(Ids.EditCircleNumber);
        if (circleCountView != null) {
            // A failed integer parse shows a long toast instead of saving. Any whole number,
            // negative or zero, is accepted.
            circleCountView.setText(Integer.toString(circleCount));
            circleCountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        circleCount = Integer.parseInt(circleCountView.getText().toString());
                        saveSettings();
                    }
                    catch (Exception e) {
                        Toast.makeText(getActivity(), StringIds.error_invalid_value, Toast.LENGTH_LONG).show();
                    }
                }
            };
            watch(circleCountView, circleCountWatcher);
        }
        SeekBar bar = getView().findViewById(Ids.seekBarLightScreen);
        if (bar != null) {
            // The bar runs from 0 to 100 and the factor is rounded to the nearest step, so 0.356
            // shows as 36. The comment text receives the percentage as a float.
            bar.setMax(100);
            bar.setProgress(Math.round(100*lightenFactor));
            ((TextView) getView().findViewById(Ids.SettingsCommentLightScreen)).setText(String.format(getResources().getString(StringIds.settings_comment_light_screen), 100*lightenFactor));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 36 gives a factor of 0.36. Every step saves at once, including
                    // steps made while dragging.
                    lightenFactor = (float) (progress/100d);
                    ((TextView) getView().findViewById(Ids.SettingsCommentLightScreen)).setText(String.format(getResources().getString(StringIds.settings_comment_light_screen), (float) progress));
                    saveSettings();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        trackIntervalView = getView().findViewById(Ids.editText_track_interval);
        if (trackIntervalView!= null) {
            // Shown in seconds, the unit the watcher parses and saves in.
            trackIntervalView.setText(Integer.toString(trackInterval));
            trackIntervalWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        trackInterval = Integer.parseInt(trackIntervalView.getText().toString());
                        // Values above 600 seconds are clamped. Writing the clamped text fires
                        // this watcher again, because it is already attached. That inner pass
                        // stores 600 and saves, then this pass saves 600 once more. Typing 900
                        // ends as 600.
                        if (trackInterval>600) {
                            trackInterval = 600;
                            trackIntervalView.setText(Integer.toString(trackInterval));
                        }
                        saveSettings();
                    }
                    catch (Exception e) {
                        Toast.makeText(getActivity(), StringIds.error_invalid_value, Toast.LENGTH_LONG).show();
                    }
                }
            };
            watch(trackIntervalView, trackIntervalWatcher);
        }
        trackNamesBox = getView().findViewById(Ids.switch_tracknames);
        if (trackNamesBox != null) {
            trackNamesBox.setChecked(showTrackNames);
            trackNamesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showTrackNames = isChecked;
                    saveSettings();
                }
            });
        }

        // Hide the full screen option below API level 19
        fullscreenBox = getView().findViewById(Ids.switch_fullscreen);
        // saveSettings compares this flag with the value AppSettings held before the save, and
        // sets the fullscreenChanged marker when they differ.
        if (fullscreenBox != null) {
            fullscreenBox.setChecked(fullscreen);
            fullscreenBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fullscreen = isChecked;
                    saveSettings();
                }
            });
            // Only the surrounding row is hidden. The box above is still filled and wired.
            if (Build.VERSION.SDK_INT < 19)
                getView().findViewById(Ids.SettingFieldFullscreen).setVisibility(View.GONE);
        }
        labelBackgroundBox = getView().findViewById(Ids.switch_labelbackground);
        if (labelBackgroundBox != null) {
            labelBackgroundBox.setChecked(showLabelBackground);
            labelBackgroundBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showLabelBackground = isChecked;
                    saveSettings();
                }
            });
        }
        userWptNamesBox = getView().findViewById(Ids.switch_userwptnames);
        if (userWptNamesBox != null) {
            userWptNamesBox.setChecked(showUserWptNames);
            userWptNamesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showUserWptNames = isChecked;
                    saveSettings();
                }
            });
        }
        wptSubNamesBox = getView().findViewById(Ids.switch_wptsubnames);
        if (wptSubNamesBox != null) {
            wptSubNamesBox.setChecked(showWptSubNames);
            wptSubNamesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showWptSubNames = isChecked;
                    saveSettings();
                }
            });
        }

        // Hide the compass follow mode option if no compass is available
        if (getView().findViewById(Ids.switch_followModeCompass) != null) {
            // The option stays visible only when MainActivity.instance exists, has a stService,
            // and that service reports compass sensors. In every other case it is removed from the
            // layout with GONE.
            if (MainActivity.instance != null && MainActivity.instance.stService != null
                    && getView().findViewById(Ids.switch_followModeCompass) != null
                    && MainActivity.instance.stService.hasCompassSensors()) {
                getView().findViewById(Ids.switch_followModeCompass).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(Ids.switch_followModeCompass).setVisibility(View.GONE);
            }
        }

        RadioGroup followModeGroup = getView().findViewById(Ids.radioGroupFollowMode);
        if (followModeGroup != null) {
            // The stored follow mode is itself a view id and is compared with the button ids. Any
            // other value, including the default 0, checks the chart-up button. The listener
            // writes the checked id straight to AppSettings, without using a field or
            // saveSettings.
            int mode = AppSettings.getInstance().getFollowMode(0);
            if (mode == Ids.switch_followModeCourseUp) {
                followModeGroup.check(Ids.switch_followModeCourseUp);
            } else if (mode == Ids.switch_followModeCompass) {
                followModeGroup.check(Ids.switch_followModeCompass);
            } else {
                followModeGroup.check(Ids.switch_followModeChartUp);
            }
            followModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    AppSettings.getInstance().setFollowMode(i);
                }
            });
        }


        // Each AIS box is bound to a field whose name differs from the box name. This box reads
        // and writes aisFilterOwnShip. The next boxes are bound to aisFilterMovingShips,
        // aisFilterMovingShipsLabel, aisFilterNames, aisFilterSpeed and aisShipsOnScale.
        aisShowMmsiBox = getView().findViewById(Ids.switch_ais_showmmsi);
        if (aisShowMmsiBox != null) {
            aisShowMmsiBox.setChecked(aisFilterOwnShip);
            aisShowMmsiBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisFilterOwnShip = isChecked;
                    saveSettings();
                }
            });
        }
        aisShowNotMovingBox = getView().findViewById(Ids.switch_ais_shownotmoving);
        if (aisShowNotMovingBox != null) {
            aisShowNotMovingBox.setChecked(aisFilterMovingShips);
            aisShowNotMovingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisFilterMovingShips = isChecked;
                    saveSettings();
                }
            });
        }
        aisShowLabelsNotMovingBox = getView().findViewById(Ids.switch_ais_showlabelsnotmoving);
        if (aisShowLabelsNotMovingBox != null) {
            aisShowLabelsNotMovingBox.setChecked(aisFilterMovingShipsLabel);
            aisShowLabelsNotMovingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisFilterMovingShipsLabel = isChecked;
                    saveSettings();
                }
            });
        }
        aisShowNameLabelsBox = getView().findViewById(Ids.switch_ais_shownamelabels);
        if (aisShowNameLabelsBox != null) {
            aisShowNameLabelsBox.setChecked(aisFilterNames);
            aisShowNameLabelsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisFilterNames = isChecked;
                    saveSettings();
                }
            });
        }
        aisShowSpeedLabelsBox = getView().findViewById(Ids.switch_ais_showspeedlabels);
        if (aisShowSpeedLabelsBox != null) {
            aisShowSpeedLabelsBox.setChecked(aisFilterSpeed);
            aisShowSpeedLabelsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisFilterSpeed = isChecked;
                    saveSettings();
                }
            });
        }
        aisShowSizeBox = getView().findViewById(Ids.switch_ais_showsize);
        if (aisShowSizeBox != null) {
            aisShowSizeBox.setChecked(aisShipsOnScale);
            aisShowSizeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisShipsOnScale = isChecked;
                    saveSettings();
                }
            });
        }

        CheckBox aisPredictedTrackBox = getView().findViewById(Ids.switch_ais_predicted_track);
        if (aisPredictedTrackBox != null) {
            aisPredictedTrackBox.setChecked(aisShowPredictedTrack);
            aisPredictedTrackBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisShowPredictedTrack = isChecked;
                    saveSettings();
                }
            });
        }

        // Switches the distance filter on or off. The distance itself comes from the max range
        // field below.
        CheckBox aisFilterRangeBox = getView().findViewById(Ids.switch_ais_filter_range);
        if (aisFilterRangeBox != null) {
            aisFilterRangeBox.setChecked(aisFilterDistanceOn);
            aisFilterRangeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisFilterDistanceOn = isChecked;
                    saveSettings();
                }
            });
        }

        aisMaxRangeView = getView().findViewById(Ids.editText_ais_max_range);
        if (aisMaxRangeView != null) {
            // This second call fills the range field before its watcher is attached. It also
            // rewrites the circle distance field, whose watcher is already attached, so that text
            // is re-parsed and saveSettings runs once here.
            updateDistanceFields();
            watch(aisMaxRangeView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Uses the same unit handling as the circle distance: typed in nautical
                        // miles or kilometres, stored in metres. Unparseable text is dropped
                        // without a message.
                        aisFilterDistance = UnitConverter.convert(Float.parseFloat(aisMaxRangeView.getText().toString()),
                                unitsNautical ? UnitConverter.Unit.NMILE : UnitConverter.Unit.KM,
                                UnitConverter.Unit.M);
                        saveSettings();
                    } catch (Exception e) {
                    }
                }
            });
        }
        aisTimeOutView = getView().findViewById(Ids.editText_ais_timeout);
        if (aisTimeOutView!=null) {
            // The timeout, CPA and TCPA watchers parse the Editable they are given. On a failed
            // parse each one keeps its old value silently.
            aisTimeOutView.setText(Integer.toString(aisTimeOut));
            watch(aisTimeOutView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        aisTimeOut = Integer.parseInt(s.toString());
                        saveSettings();
                    } catch (Exception e) {
                    }
                }
            });
        }
        aisCpaAlarmBox = getView().findViewById(Ids.switch_ais_cpaalarm);
        if (aisCpaAlarmBox != null) {
            aisCpaAlarmBox.setChecked(aisCpaAlarm);
            aisCpaAlarmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisCpaAlarm = isChecked;
                    saveSettings();
                }
            });
        }
        aisCpaCircleView = getView().findViewById(Ids.editText_ais_cpa_circle);
        if (aisCpaCircleView != null) {
            aisCpaCircleView.setText(Integer.toString(aisCpaCritical));
            watch(aisCpaCircleView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        aisCpaCritical = Integer.parseInt(s.toString());
                        saveSettings();
                    } catch (Exception e) {
                    }
                }
            });
        }
        aisTcpaView = getView().findViewById(Ids.editText_ais_tcpa);
        if (aisTcpaView != null) {
            aisTcpaView.setText(Integer.toString(aisTCpaCritical));
            watch(aisTcpaView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        aisTCpaCritical = Integer.parseInt(s.toString());
                        saveSettings();
                    } catch (Exception e) {
                    }
                }
            });
        }

        aisShowVrelBox = getView().findViewById(Ids.switch_ais_showvrel);
        if (aisShowVrelBox!= null) {
            aisShowVrelBox.setChecked(aisShowVrel);
            aisShowVrelBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aisShowVrel = isChecked;
                    saveSettings();
                }
            });
        }

        RadioGroup shippingClassGroup = getView().findViewById(Ids.radioGroupShippingClass);
        if (shippingClassGroup != null) {
            // Shipping class has no field here. It is read and written directly through
            // AppSettings, so saveSettings does not touch it.
            if (AppSettings.getInstance().isOwnShipClassTwo()) {
                shippingClassGroup.check(Ids.radio_shippingclasscommercial);
            }
            else {
                shippingClassGroup.check(Ids.radio_shippingclasspleasure);
            }
            shippingClassGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    boolean commercial = checkedId == Ids.radio_shippingclasscommercial;
                    AppSettings.getInstance().setOwnShipClassTwo(commercial);
                }
            });
        }



        shipNameView = getView().findViewById(Ids.editText_ship_name);
        if (shipNameView!= null) {
            // The name watcher accepts any text, an empty string included, and saves on every
            // keystroke.
            shipNameView.setText(ownShipName);
            watch(shipNameView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        ownShipName = s.toString();
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }
        shipMmsiView = getView().findViewById(Ids.editText_ship_mmsi);
        if (shipMmsiView!= null) {
            // MMSI is held as an int. Text that fails Integer.parseInt, such as an empty field or
            // a number beyond int range, is ignored.
            shipMmsiView.setText(Integer.toString(ownShipMmsi));
            watch(shipMmsiView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        ownShipMmsi = Integer.parseInt(s.toString());
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }
        shipDepthView = getView().findViewById(Ids.editText_ship_depth);
        if (shipDepthView!= null) {
            // String.valueOf writes a float with a point in every locale. The watcher turns a
            // typed comma into a point first, so typing 1,75 stores 1.75.
            shipDepthView.setText(String.valueOf(ownShipDepth));
            watch(shipDepthView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        ownShipDepth = Float.parseFloat(s.toString().replace(',', '.'));
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }
        shipHeightView = getView().findViewById(Ids.editText_ship_height);
        if (shipHeightView!= null) {
            shipHeightView.setText(String.valueOf(ownShipHeight));
            watch(shipHeightView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        ownShipHeight = Float.parseFloat(s.toString().replace(',', '.'));
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }
        shipMinDepthToleranceView = getView().findViewById(Ids.editText_ship_mindepthtolerance);
        if (shipMinDepthToleranceView!= null) {
            shipMinDepthToleranceView.setText(String.valueOf(ownShipMinDepthTolerance));
            watch(shipMinDepthToleranceView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        ownShipMinDepthTolerance = Float.parseFloat(s.toString().replace(',', '.'));
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }
        shipWidthView = getView().findViewById(Ids.editText_ship_width);
        if (shipWidthView!= null) {
            shipWidthView.setText(String.valueOf(ownShipWidth));
            watch(shipWidthView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        ownShipWidth = Float.parseFloat(s.toString().replace(',', '.'));
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }
        shipLengthView = getView().findViewById(Ids.editText_ship_lenght);
        if (shipLengthView!= null) {
            shipLengthView.setText(String.valueOf(ownShipLength));
            watch(shipLengthView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        ownShipLength = Float.parseFloat(s.toString().replace(',', '.'));
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }
        gpsPositionXView = getView().findViewById(Ids.editText_ship_gpspos_x);
        if (gpsPositionXView!= null) {
            gpsPositionXView.setText(String.valueOf(ownShipGpsPositionX));
            watch(gpsPositionXView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        ownShipGpsPositionX = Float.parseFloat(s.toString().replace(',', '.'));
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }
        gpsPositionYView = getView().findViewById(Ids.editText_ship_gpspos_y);
        if (gpsPositionYView!= null) {
            gpsPositionYView.setText(String.valueOf(ownShipGpsPositionY));
            watch(gpsPositionYView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        ownShipGpsPositionY = Float.parseFloat(s.toString().replace(',', '.'));
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }

        cruiseSpeedView = getView().findViewById(Ids.editText_ship_cruisespeed);
        if (cruiseSpeedView != null) {
            ((TextView) getView().findViewById(Ids.unit_ship_cruisespeed)).setText(UnitConverter.unitSymbol(unitsNautical ? UnitConverter.Unit.KNOT : UnitConverter.Unit.KMPH));
            // String.format uses the default locale and may write a comma here. The watcher's
            // comma replacement turns it back into a point before parsing.
            float speed = UnitConverter.convert(ownShipCruisingSpeed, UnitConverter.Unit.MPS, unitsNautical ? UnitConverter.Unit.KNOT : UnitConverter.Unit.KMPH);
            cruiseSpeedView.setText(String.format("%.1f", speed));
            watch(cruiseSpeedView, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        float speed = Float.parseFloat(s.toString().replace(',', '.'));
                        // The typed speed is converted back to m/s using whichever unit flag is
                        // current when the text changes.
                        ownShipCruisingSpeed = UnitConverter.convert(speed , unitsNautical ? UnitConverter.Unit.KNOT : UnitConverter.Unit.KMPH, UnitConverter.Unit.MPS );
                        saveSettings();
                    }
                    catch (Exception e){}
                }
            });
        }

        routeShowNameLabelBox = getView().findViewById(Ids.switch_route_shownamelabel);
        if (routeShowNameLabelBox!= null) {
            routeShowNameLabelBox.setChecked(routeShowNameLabel);
            routeShowNameLabelBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    routeShowNameLabel = isChecked;
                    saveSettings();
                }
            });
        }
        routeShowDistancesBox = getView().findViewById(Ids.switch_route_showdistance);
        if (routeShowDistancesBox!= null) {
            routeShowDistancesBox.setChecked(routeShowDistances);
            routeShowDistancesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    routeShowDistances = isChecked;
                    saveSettings();
                }
            });
        }
        routeShowTimingsBox = getView().findViewById(Ids.switch_route_showpasstime);
        if (routeShowTimingsBox!= null) {
            routeShowTimingsBox.setChecked(routeShowTimings);
            routeShowTimingsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    routeShowTimings = isChecked;
                    saveSettings();
                }
            });
        }

        routeAutoSwitchBox = getView().findViewById(Ids.switch_route_autoswitch);
        if (routeAutoSwitchBox!= null) {
            routeAutoSwitchBox.setChecked(routeAutoSwitchPoints);
            routeAutoSwitchBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    routeAutoSwitchPoints = isChecked;
                    saveSettings();
                }
            });
        }

        // Chart flags are read once for this pass. The listeners fetch them again when they
        // refresh the network controls.
        int mapFlags = ChartManager.getInstance().getFlags();

        loadWwNetworkBox = getView().findViewById(Ids.switch_wwnetwork_loadnetwork);
        if (loadWwNetworkBox != null) {
            // Network loading can be toggled only when the chart flag value is positive, and its
            // title follows the same rule. For zero or a negative value both are disabled, but the
            // box still shows the stored state.
            loadWwNetworkBox.setEnabled(mapFlags > 0);
            getView().findViewById(Ids.SettingsTitleWWNetworkLoadNetwork).setEnabled(mapFlags > 0);
            loadWwNetworkBox.setChecked(loadWwNetwork);
            loadWwNetworkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    loadWwNetwork = isChecked;
                    saveSettings();
                    // saveSettings runs first. The refresh then reloads the five display flags and
                    // recomputes which dependent boxes are enabled under the new loadWwNetwork.
                    updateWwNetworkControls(ChartManager.getInstance().getFlags());
                }
            });
        }
        // Fills the dependent network and region controls once loadWwNetwork has its value for
        // this pass.
        updateWwNetworkControls(mapFlags);

        // Alarm controls
        final CheckBox routeSwitchAlarmBox = getView().findViewById(Ids.switch_alarm_routeswitch);
        if (routeSwitchAlarmBox != null) {
            // Alarm settings have no fields here. Each control reads and writes AppSettings
            // directly and never calls saveSettings. The extra controls row is shown only while
            // its alarm is on, both at fill time and on every change.
            routeSwitchAlarmBox.setChecked(AppSettings.getInstance().isRouteSwitchAlarmOn());
            getView().findViewById(Ids.route_switch_alarm_extra_controls).setVisibility(routeSwitchAlarmBox.isChecked() ? View.VISIBLE : View.GONE);
            routeSwitchAlarmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.getInstance().setRouteSwitchAlarmOn(isChecked);
                    getView().findViewById(Ids.route_switch_alarm_extra_controls).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        }
        final CheckedTextView routeSwitchSoundView = getView().findViewById(Ids.switch_alarm_routeswitch_sound);
        if (routeSwitchSoundView != null) {
            routeSwitchSoundView.setChecked(AppSettings.getInstance().isRouteSwitchAlarmSound());
            routeSwitchSoundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the stored state, inverts it, and writes the result to both
                    // the view and AppSettings. The stored value, not the view, therefore decides
                    // the next state.
                    boolean newState = !AppSettings.getInstance().isRouteSwitchAlarmSound();
                    routeSwitchSoundView.setChecked(newState);
                    AppSettings.getInstance().setRouteSwitchAlarmSound(newState);
                }
            });
        }
        final CheckedTextView routeSwitchVisualView = getView().findViewById(Ids.switch_alarm_routeswitch_visual);
        if (routeSwitchVisualView != null) {
            routeSwitchVisualView.setChecked(AppSettings.getInstance().isRouteSwitchAlarmVisual());
            routeSwitchVisualView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean newState = !AppSettings.getInstance().isRouteSwitchAlarmVisual();
                    routeSwitchVisualView.setChecked(newState);
                    AppSettings.getInstance().setRouteSwitchAlarmVisual(newState);
                }
            });
        }
        final CheckBox routePointAlarmBox = getView().findViewById(Ids.switch_alarm_routepoint);
        if (routePointAlarmBox != null) {
            routePointAlarmBox.setChecked(AppSettings.getInstance().isWaypointAlarmOn());
            getView().findViewById(Ids.rtePoint_alarm_extra_controls).setVisibility(routePointAlarmBox.isChecked() ? View.VISIBLE : View.GONE);
            routePointAlarmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.getInstance().setWaypointAlarmOn(isChecked);
                    getView().findViewById(Ids.rtePoint_alarm_extra_controls).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        }
        final EditText rtePointAlarmText = getView().findViewById(Ids.EditRtePointAlarm);
        if (rtePointAlarmText != null) {
            // The distance is an integer. A failed parse prints the stack trace and leaves the
            // stored distance unchanged.
            rtePointAlarmText.setText(Integer.toString(AppSettings.getInstance().getWaypointAlarmDistance()));
            watch(rtePointAlarmText, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        AppSettings.getInstance().setWaypointAlarmDistance(Integer.parseInt(s.toString()));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        final CheckedTextView rtePointSoundView = getView().findViewById(Ids.switch_alarm_routepoint_sound);
        if (rtePointSoundView != null) {
            rtePointSoundView.setChecked(AppSettings.getInstance().isWaypointAlarmSound());
            rtePointSoundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean newState = !AppSettings.getInstance().isWaypointAlarmSound();
                    rtePointSoundView.setChecked(newState);
                    AppSettings.getInstance().setWaypointAlarmSound(newState);
                }
            });
        }
        final CheckedTextView rtePointVisualView = getView().findViewById(Ids.switch_alarm_routepoint_visual);
        if (rtePointVisualView != null) {
            rtePointVisualView.setChecked(AppSettings.getInstance().isWaypointAlarmVisual());
            rtePointVisualView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean newState = !AppSettings.getInstance().isWaypointAlarmVisual();
                    rtePointVisualView.setChecked(newState);
                    AppSettings.getInstance().setWaypointAlarmVisual(newState);
                }
            });
        }
        final CheckBox depthAlarmBox = getView().findViewById(Ids.switch_alarm_depth);
        if (depthAlarmBox != null) {
            depthAlarmBox.setChecked(AppSettings.getInstance().isDepthAlarmOn());
            getView().findViewById(Ids.depth_alarm_extra_controls).setVisibility(depthAlarmBox.isChecked() ? View.VISIBLE : View.GONE);
            depthAlarmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.getInstance().setDepthAlarmOn(isChecked);
                    getView().findViewById(Ids.depth_alarm_extra_controls).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        }
        final EditText depthThresholdText = getView().findViewById(Ids.EditDepthThreshold);
        if (depthThresholdText != null) {
            // Float.toString always writes a point, and Float.parseFloat reads one back. Text that
            // fails to parse prints a stack trace and is not stored.
            depthThresholdText.setText(Float.toString(AppSettings.getInstance().getDepthAlarmThreshold()));
            watch(depthThresholdText, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        AppSettings.getInstance().setDepthAlarmThreshold(Float.parseFloat(s.toString()));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        final CheckedTextView depthAlarmSoundView = getView().findViewById(Ids.switch_alarm_depth_sound);
        if (depthAlarmSoundView != null) {
            depthAlarmSoundView.setChecked(AppSettings.getInstance().isDepthAlarmSoundEnabled());
            depthAlarmSoundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean newState = !AppSettings.getInstance().isDepthAlarmSoundEnabled();
                    depthAlarmSoundView.setChecked(newState);
                    AppSettings.getInstance().setDepthAlarmSoundEnabled(newState);
                }
            });
        }
        final CheckedTextView depthAlarmVisualView = getView().findViewById(Ids.switch_alarm_depth_visual);
        if (depthAlarmVisualView != null) {
            depthAlarmVisualView.setChecked(AppSettings.getInstance().isDepthAlarmVisualEnabled());
            depthAlarmVisualView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean newState = !AppSettings.getInstance().isDepthAlarmVisualEnabled();
                    depthAlarmVisualView.setChecked(newState);
                    AppSettings.getInstance().setDepthAlarmVisualEnabled(newState);
                }
            });
        }

        // Tile cache size
        final SeekBar tcsBar = getView().findViewById(Ids.seekBartcs);
        if (tcsBar != null) {
            final TextView tcsCommentView = getView().findViewById(Ids.SettingsCommentTilecachesize);
            tcsBar.setMax(100);
            // The bar is filled and wired only when ChartStorage has an instance. Otherwise it
            // keeps its default position and has no listener from this pass.
            if (ChartStorage.getInstance() != null) {
                float count = ChartStorage.getInstance().getTileCachePercentage() * 100;
                // This inverts the listener's mapping. A stored fraction of 0.45 gives a count of
                // 45 and a progress of round(15 / 0.3) = 50.
                tcsBar.setProgress((int) Math.round((count - 30) / 0.3));
                tcsCommentView.setText(String.format(getResources().getString(StringIds.settings_comment_tilecachesize), count));

                tcsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps progress 0 to 100 linearly onto 30% to 60% in steps of 0.3 points.
                        // Progress 0 gives 0.30, 50 gives 0.45 and 100 gives 0.60.
                        float percentage = (float) ((progress * 0.3 + 30) / 100.0);

                        // Written straight to ChartStorage on every step, not through
                        // saveSettings, and the comment text is refreshed with the new percentage.
                        ChartStorage.getInstance().setTileCachePercentage(percentage);

                        ((TextView) getView().findViewById(Ids.SettingsCommentTilecachesize)).setText(
                                String.format(getResources().getString(StringIds.settings_comment_tilecachesize), percentage * 100));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        }

        // UI update interval
        screenUpdateIntervalView = getView().findViewById(Ids.EditScreenUpdateInterval);
        if (screenUpdateIntervalView != null) {
            // Shown in seconds, matching the 1 to 10 range the watcher enforces.
            screenUpdateIntervalView.setText(String.valueOf(screenUpdateInterval));
            watch(screenUpdateIntervalView, new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Integer.valueOf throws on empty or non-numeric text. The catch then
                        // leaves the field and the stored value as they were.
                        int val = Integer.valueOf(s.toString());
                        // Range check
                        if (val < 1 || val > 10) {
                            // out of range
                            if (val < 1) val = 1;
                            if (val > 10) val = 10;
                            // The clamped text fires this watcher again, because it is already
                            // attached. The inner pass stores and saves the in-range value, then
                            // this pass stores and saves it again. Typing 25 ends as 10, and 0
                            // ends as 1.
                            screenUpdateIntervalView.setText(String.valueOf(val));
                        }
                        screenUpdateInterval = val;
                        saveSettings();
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Update the storage location info
        TextView currentTv = getView().findViewById(Ids.SettingsStorageLocation);
        TextView alsoAvailTitleTv = getView().findViewById(Ids.SettingsTitleAlsoAvailable);
        TextView alsoAvailTv = getView().findViewById(Ids.SettingsStorageAlternativeLocation);
        Button moveButton = getView().findViewById(Ids.button_move_charts);
        // The cast requires getActivity() to return a SettingsFragmentsAdaptiveActivity. It runs even when
        // the storage views are absent.
        final SettingsFragmentsAdaptiveActivity activity = (SettingsFragmentsAdaptiveActivity) getActivity();
        // Storage location views are refreshed only when all four are present in this layout. If
        // any one is missing, none of them is touched.
        if ( currentTv != null && alsoAvailTitleTv != null && alsoAvailTv != null && moveButton != null) {
            SettingsFragmentsAdaptiveActivity.updateStorageLocationViews(activity, this);
        }

        // News center at start-up switch
        showNewsAtStartBox = getView().findViewById(Ids.switch_news_shoownewscenter_startup);
        if (showNewsAtStartBox != null) {
            // Filled from the loaded field before its listener is attached, like the other
            // switches.
            showNewsAtStartBox.setChecked(showNewsAtStart);
            showNewsAtStartBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showNewsAtStart = isChecked;
                    saveSettings();
                }
            });
        }

        // The superclass onResume() runs last, after every control has been filled and wired.
        super.onResume();

    }

    /**
     * Asks the host activity to highlight its selected button, then inflates the general settings
     * layout without attaching it. The fragment framework adds the returned view to the container
     * itself. Controls are not looked up here. onResume finds them through getView() each time it
     * runs.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The cast requires getActivity() to return a SettingsFragmentsAdaptiveActivity, otherwise it throws
        // ClassCastException.
        SettingsFragmentsAdaptiveActivity activity = (SettingsFragmentsAdaptiveActivity) getActivity();

        // Runs each time the view is created, before the layout exists.
        activity.highlightSelectedButton();

        // Inflate the general settings view
        return inflater.inflate(LayoutResources.fragment_settings_general, container, false);
    }

    /**
     * Every field is written to the editor on each call, not only the one that changed, and then
     * committed. A field that was not yet loaded from AppSettings would overwrite its stored value
     * with the Java default. That is why onResume() loads all fields before it attaches any listener.
     * commit() writes synchronously on the calling thread, and this method runs on every toggle,
     * every slider step and every keystroke in a watched field.
     */
    private void saveSettings() {
        // Read from AppSettings before anything is put into the editor, so the comparison below
        // sees the value held before this save.
        boolean oldFullScreen = AppSettings.getInstance().isFullscreen();
        // All values go into one editor and are applied together by the single commit at the end.
        SharedPreferences.Editor edit = AppSettings.getInstance().getEditor();

        edit.putBoolean("preventSleep", preventSleep);
        edit.putBoolean("soundAlarm", soundAlarm);
        edit.putBoolean("unitsNautical", unitsNautical);
        // The three unit keys follow unitsNautical: NMILE, M and KNOT for nautical, or KM, M and
        // KMPH otherwise. The small distance unit is metres in both cases.
        if (unitsNautical) {
            edit.putInt("unitDistanceLarge", UnitConverter.Unit.NMILE.getCode());
            edit.putInt("unitDistanceSmall", UnitConverter.Unit.M.getCode());
            edit.putInt("unitSpeed", UnitConverter.Unit.KNOT.getCode());
        }
        else {
            edit.putInt("unitDistanceLarge", UnitConverter.Unit.KM.getCode());
            edit.putInt("unitDistanceSmall", UnitConverter.Unit.M.getCode());
            edit.putInt("unitSpeed", UnitConverter.Unit.KMPH.getCode());
        }
        // Stored as the format's code, not its enum name.
        edit.putInt("positionFormat", positionFormat.getCode());
        // Intervals go back to milliseconds here. A screen interval of 3 s is written as 3000, and
        // a track interval of 600 s as 600000.
        edit.putInt("screenupdateInterval", 1000 * screenUpdateInterval);
        edit.putBoolean("showNewsAtStart", showNewsAtStart);
        edit.putFloat("circleDistance", circleDistance);
        edit.putInt("numberOfCircles", circleCount);
        edit.putFloat("lightenFactor", lightenFactor);
        edit.putInt("trackInterval", 1000*trackInterval);
        edit.putBoolean("showTrackNames", showTrackNames);
        // The marker is set to 1 only when the toggle differs from the earlier value. This method
        // never clears it.
        if (this.fullscreen != oldFullScreen ) {
            edit.putInt("fullscreenChanged", 1);
        }
        edit.putBoolean("fullscreen", fullscreen);
        edit.putBoolean("showLabelBackground", showLabelBackground);
        edit.putBoolean("showUserWptNames", showUserWptNames);
        edit.putBoolean("showWptSubNames", showWptSubNames);

        edit.putBoolean("aisFilterOwnShip", aisFilterOwnShip);
        edit.putBoolean("aisFilterMovingShips", aisFilterMovingShips);
        edit.putBoolean("aisFilterMovingShipsLabel", aisFilterMovingShipsLabel);
        edit.putBoolean("aisFilterNames", aisFilterNames);
        edit.putBoolean("aisFilterSpeed", aisFilterSpeed);
        edit.putBoolean("aisShipsOnScale", aisShipsOnScale);
        edit.putBoolean("aisShowPredictedTrack", aisShowPredictedTrack);
        // Keys are matched as exact, case-sensitive strings. Several differ in case from their
        // field names, such as aisfilterDistanceOn, screenupdateInterval and the WW keys below.
        edit.putBoolean("aisfilterDistanceOn", aisFilterDistanceOn);
        edit.putFloat("aisFilterDistance", aisFilterDistance);
        edit.putInt("aisTimeOut", aisTimeOut);
        edit.putBoolean("aisCpaAlarm", aisCpaAlarm);
        edit.putInt("aisCpaCritical", aisCpaCritical);
        edit.putInt("aisTCpaCritical", aisTCpaCritical);
        edit.putBoolean("aisShowVrel", aisShowVrel);

        edit.putString("ownShipName", ownShipName);
        edit.putInt("ownShipMmsi", ownShipMmsi);
        edit.putFloat("ownShipDepth", ownShipDepth);
        edit.putFloat("ownShipMinDepthTolerance", ownShipMinDepthTolerance);
        edit.putFloat("ownShipHeight", ownShipHeight);
        edit.putFloat("ownShipWidth", ownShipWidth);
        edit.putFloat("ownShipLength", ownShipLength);
        edit.putFloat("ownShipGpsPositionX", ownShipGpsPositionX);
        edit.putFloat("ownShipGpsPositionY", ownShipGpsPositionY);
        edit.putFloat("ownShipCruisingSpeed", ownShipCruisingSpeed);

        edit.putBoolean("routeShowNameLabel", routeShowNameLabel);
        edit.putBoolean("routeShowDistances", routeShowDistances);
        edit.putBoolean("routeShowTimings", routeShowTimings);
        edit.putBoolean("routeAutoSwitchPoints", routeAutoSwitchPoints);

        edit.putBoolean("loadWWNetwork", loadWwNetwork);
        edit.putBoolean("showWWNetwork", showWwNetwork);
        edit.putBoolean("showWWSectionKms", showWwSectionKms);
        edit.putBoolean("showWWStructures", showWwStructures);
        edit.putBoolean("showWWStructureLabels", showWwStructureLabels);
        edit.putBoolean("showWWStructureNameLabels", showWwStructureNameLabels);
        // Region flags are only saved when the build is not inland-only
        if(!DisplayUtils.isInlandOnly(getActivity()))
            edit.putInt("wwNetworkWaterbodyMask", wwNetworkWaterbodyMask);
        // Tile Cache is saved as it changes (from other location)
        edit.commit();
    }

    /**
     * Shows circleDistance and aisFilterDistance, both held in metres, in nautical miles or
     * kilometres, and puts the unit symbol into each field's title. Each field is handled only
     * once onResume has found it. If its watcher is already attached, the setText here fires it,
     * and the watcher re-parses the text with the current unit and saves.
     */
    private void updateDistanceFields() {
        UnitConverter.Unit mainUnit = unitsNautical?UnitConverter.Unit.NMILE:UnitConverter.Unit.KM;
        if (circleDistanceView != null) {
            // Float.toString writes the full float with a point, not a rounded figure, so the
            // watcher's Float.parseFloat reads back what was written.
            circleDistanceView.setText(Float.toString(
                UnitConverter.convert(
                    circleDistance ,
                    UnitConverter.Unit.M,
                    mainUnit)));
            ((TextView) getView().findViewById(Ids.SettingsTitleDisplayInstrumentDistance)).setText(
                String.format(getResources().getString(StringIds.settings_displaycircles_distance), UnitConverter.unitSymbol(mainUnit)));
        }
        if (aisMaxRangeView != null) {
            aisMaxRangeView.setText(Float.toString(
                UnitConverter.convert(
                    aisFilterDistance ,
                    UnitConverter.Unit.M,
                    mainUnit)));
            ((TextView) getView().findViewById(Ids.SettingsTitleAisMaxRange)).setText(
                    String.format(getResources().getString(StringIds.settings_ais_maxrange), UnitConverter.unitSymbol(mainUnit)));
        }
    }

    /**
     * Reloads the five waterway display flags from AppSettings. loadWwNetwork and the region mask
     * are left untouched. It is called from onResume and at the start of every
     * updateWwNetworkControls pass.
     */
    private void loadWwNetworkSettings() {
        showWwNetwork = AppSettings.getInstance().isShowWwNetwork();
        showWwSectionKms = AppSettings.getInstance().isShowWwSectionKms();
        showWwStructures = AppSettings.getInstance().isShowWwStructures();
        showWwStructureLabels = AppSettings.getInstance().isShowWwStructureLabels();
        showWwStructureNameLabels= AppSettings.getInstance().isShowWwStructureNameLabels();
    }

    /**
     * Fills the waterway boxes and enables them in a chain. Every box needs loadWwNetwork, the
     * structure labels box also needs showWwStructures, and the name labels box also needs
     * showWwStructureLabels. mapFlags, the chart flag value, decides which region boxes can be
     * used.
     */
    private void updateWwNetworkControls(int mapFlags) {
        loadWwNetworkSettings();

        // Re-running this method gives each box a new listener that replaces the one from the
        // earlier pass, since a CompoundButton holds a single checked-change listener.
        showWwNetworkBox = getView().findViewById(Ids.switch_wwnetwork_showwwnetwork);
        if (showWwNetworkBox != null) {
            // A disabled box still shows its stored state. Only user input is blocked.
            showWwNetworkBox.setEnabled(loadWwNetwork);
            getView().findViewById(Ids.SettingsTitleWWNetworkShowWWNetwork).setEnabled(loadWwNetwork);
            showWwNetworkBox.setChecked(showWwNetwork);
            showWwNetworkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showWwNetwork = isChecked;
                    saveSettings();
                }
            });
        }

        showWwSectionKmsBox = getView().findViewById(Ids.switch_wwnetwork_showsectionkms);
        if (showWwSectionKmsBox != null) {
            showWwSectionKmsBox.setEnabled(loadWwNetwork);
            getView().findViewById(Ids.SettingsTitleWWNetworkShowSectionKms).setEnabled(loadWwNetwork);
            showWwSectionKmsBox.setChecked(showWwSectionKms);
            showWwSectionKmsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showWwSectionKms = isChecked;
                    saveSettings();
                    // Section kms, structures and structure labels re-run this method after
                    // saving, so the enabled state of the boxes that depend on them is recomputed
                    // at once.
                    updateWwNetworkControls(ChartManager.getInstance().getFlags());
                }
            });
        }

        showWwStructuresBox = getView().findViewById(Ids.switch_wwnetwork_showstructures);
        if (showWwStructuresBox != null) {
            showWwStructuresBox.setEnabled(loadWwNetwork);
            getView().findViewById(Ids.SettingsTitleWWNetworkShowWWStructures).setEnabled(loadWwNetwork);
            showWwStructuresBox.setChecked(showWwStructures);
            showWwStructuresBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showWwStructures = isChecked;
                    saveSettings();
                    updateWwNetworkControls(ChartManager.getInstance().getFlags());
                }
            });
        }

        showWwStructureLabelsBox = getView().findViewById(Ids.switch_wwnetwork_showstructurelabels);
        if (showWwStructureLabelsBox != null) {
            // For example, with loading on and structures off, this box is disabled. The name
            // labels box below is then disabled too, whatever showWwStructureLabels holds.
            showWwStructureLabelsBox.setEnabled(loadWwNetwork && showWwStructures);
            getView().findViewById(Ids.SettingsTitleWWNetworkShowWWStructureLabels).setEnabled(loadWwNetwork && showWwStructures);
            showWwStructureLabelsBox.setChecked(showWwStructureLabels);
            showWwStructureLabelsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showWwStructureLabels = isChecked;
                    saveSettings();
                    updateWwNetworkControls(ChartManager.getInstance().getFlags());
                }
            });
        }

        showWwStructureNameLabelsBox = getView().findViewById(Ids.switch_wwnetwork_showstructurenamelabels);
        if (showWwStructureNameLabelsBox != null) {
            // Needs all three flags. Turning off any one of them disables this box and its title.
            showWwStructureNameLabelsBox.setEnabled(loadWwNetwork && showWwStructures && showWwStructureLabels);
            getView().findViewById(Ids.SettingsTitleWWNetworkShowWWStructureNameLabels).setEnabled(loadWwNetwork && showWwStructures && showWwStructureLabels);
            showWwStructureNameLabelsBox.setChecked(showWwStructureNameLabels);
            showWwStructureNameLabelsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showWwStructureNameLabels = isChecked;
                    saveSettings();
                }
            });
        }

        // Hide the network part options on inland-only builds
        if (DisplayUtils.isInlandOnly(getActivity())) {
            // On these builds the region section is hidden and saveSettings skips writing the
            // mask, so the stored mask keeps whatever was stored before.
            wwNetworkWaterbodyMask = RegionFlags.ALL; // Display all paths on inland-only builds

            if (getView().findViewById(Ids.SettingsLLNetworkParts) != null) {
                getView().findViewById(Ids.SettingsLLNetworkParts).setVisibility(View.GONE);
            }
        }
        else {
            if (getView().findViewById(Ids.SettingsLLNetworkParts) != null) {
                getView().findViewById(Ids.SettingsLLNetworkParts).setVisibility(View.VISIBLE);
            }

            // Reloaded from AppSettings on every pass, replacing the field's current value before
            // the region boxes are filled.
            wwNetworkWaterbodyMask = AppSettings.getInstance().getWwNetworkWaterbodyMask();

            inlandBeBox = getView().findViewById(Ids.switch_wwnetwork_showinlandbe);
            if (inlandBeBox != null) {
                // A region box is usable only when the chart flags contain every bit of that
                // region's flag and network loading is on. Its check mark uses the same full-bit
                // test against the mask.
                if ((mapFlags & RegionFlags.INLAND_BELGIUM_LUXEMBOURG) == RegionFlags.INLAND_BELGIUM_LUXEMBOURG && loadWwNetwork) {
                    inlandBeBox.setEnabled(true);
                    getView().findViewById(Ids.SettingsTitleWWNetworkShowInlandBE).setEnabled(true);
                    inlandBeBox.setChecked((wwNetworkWaterbodyMask & RegionFlags.INLAND_BELGIUM_LUXEMBOURG) == RegionFlags.INLAND_BELGIUM_LUXEMBOURG);
                    inlandBeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Sets or clears only this region's bits and leaves the rest alone.
                            // For example, a mask holding Germany and the Netherlands keeps both
                            // when this box is cleared.
                            wwNetworkWaterbodyMask = isChecked ? wwNetworkWaterbodyMask | RegionFlags.INLAND_BELGIUM_LUXEMBOURG :
                                    wwNetworkWaterbodyMask & ~RegionFlags.INLAND_BELGIUM_LUXEMBOURG;
                            saveSettings();
                        }
                    });
                }
                else {
                    // When disabled, the checked state and any listener from an earlier pass are
                    // left as they were.
                    inlandBeBox.setEnabled(false);
                    getView().findViewById(Ids.SettingsTitleWWNetworkShowInlandBE).setEnabled(false);
                }
            }

            inlandDeBox = getView().findViewById(Ids.switch_wwnetwork_showinlandde);
            if (inlandDeBox != null) {
                // Germany follows the same rule as Belgium-Luxembourg: full-bit match in the chart
                // flags plus network loading. Unchecking it in a mask holding Germany and the
                // Netherlands leaves only the Netherlands bits.
                if ((mapFlags & RegionFlags.INLAND_GERMANY) == RegionFlags.INLAND_GERMANY && loadWwNetwork) {
                    inlandDeBox.setEnabled(true);
                    getView().findViewById(Ids.SettingsTitleWWNetworkShowInlandDE).setEnabled(true);
                    inlandDeBox.setChecked((wwNetworkWaterbodyMask & RegionFlags.INLAND_GERMANY) == RegionFlags.INLAND_GERMANY);
                    inlandDeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            wwNetworkWaterbodyMask =
                                    isChecked ? wwNetworkWaterbodyMask | RegionFlags.INLAND_GERMANY :
                                    wwNetworkWaterbodyMask & ~RegionFlags.INLAND_GERMANY;
                            saveSettings();
                        }
                    });
                }
                else {
                    inlandDeBox.setEnabled(false);
                    getView().findViewById(Ids.SettingsTitleWWNetworkShowInlandDE).setEnabled(false);
                }
            }

            inlandFrBox = getView().findViewById(Ids.switch_wwnetwork_showinlandfr);
            if (inlandFrBox != null) {
                if ((mapFlags & RegionFlags.INLAND_FRANCE) == RegionFlags.INLAND_FRANCE && loadWwNetwork) {
                    inlandFrBox.setEnabled(true);
                    getView().findViewById(Ids.SettingsTitleWWNetworkShowInlandFR).setEnabled(true);
                    inlandFrBox.setChecked((wwNetworkWaterbodyMask & RegionFlags.INLAND_FRANCE) == RegionFlags.INLAND_FRANCE);
                    inlandFrBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            wwNetworkWaterbodyMask =
                                    isChecked ? wwNetworkWaterbodyMask | RegionFlags.INLAND_FRANCE :
                                    wwNetworkWaterbodyMask & ~RegionFlags.INLAND_FRANCE;
                            saveSettings();
                        }
                    });
                }
                else {
                    inlandFrBox.setEnabled(false);
                    getView().findViewById(Ids.SettingsTitleWWNetworkShowInlandFR).setEnabled(false);
                }
            }

            inlandNlBox = getView().findViewById(Ids.switch_wwnetwork_showinlandnl);
            if (inlandNlBox != null) {
                if ((mapFlags & RegionFlags.INLAND_NETHERLANDS) == RegionFlags.INLAND_NETHERLANDS && loadWwNetwork) {
                    inlandNlBox.setEnabled(true);
                    getView().findViewById(Ids.SettingsTitleWWNetworkShowInlandNL).setEnabled(true);
                    inlandNlBox.setChecked((wwNetworkWaterbodyMask & RegionFlags.INLAND_NETHERLANDS) == RegionFlags.INLAND_NETHERLANDS);
                    inlandNlBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            wwNetworkWaterbodyMask =
                                    isChecked ? wwNetworkWaterbodyMask | RegionFlags.INLAND_NETHERLANDS :
                                    wwNetworkWaterbodyMask & ~RegionFlags.INLAND_NETHERLANDS;
                            saveSettings();
                        }
                    });
                }
                else {
                    inlandNlBox.setEnabled(false);
                    getView().findViewById(Ids.SettingsTitleWWNetworkShowInlandNL).setEnabled(false);
                }
            }
        }
    }

}
