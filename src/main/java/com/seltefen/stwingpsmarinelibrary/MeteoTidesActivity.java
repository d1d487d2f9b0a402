/*
 * Builds and runs the screen where forecast and tide map layers are switched on, styled and
 * downloaded, keeping every choice in a private SharedPreferences file. onCreate restores the
 * built-in layer toggles, scans the imported-forecast folder to add a group of toggles per usable
 * file, and fills the date labels. Checking a built-in layer checks its source's data age and map
 * coverage and may offer a download through GribDownloader, whose observer refreshes the map layer
 * and labels or reports failure. Long clicks and the settings button open dialogs that read and
 * write this activity's state through the load/save methods. Nothing is persisted until
 * onBackPressed writes the toggles, layer settings and general values in one commit.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;
import com.seltefen.weather.ConnectionObserver;
import com.seltefen.weather.DepthsCurvedGridLayer;
import com.seltefen.weather.GribDownloader;
import com.seltefen.weather.ImportedForecast;
import com.seltefen.weather.IsolineOverlay;
import com.seltefen.weather.LayerCurrentsCurvedGrid;
import com.seltefen.weather.LayerGridPoints;
import com.seltefen.weather.LayerHelper;
import com.seltefen.weather.LayerSettings;
import com.seltefen.weather.LayerSettingsDialog;
import com.seltefen.weather.LevelsCurvedGridLayer;
import com.seltefen.weather.MeteoTidesSettingsDialog;
import com.seltefen.weather.MeteoTidesSource;
import com.seltefen.weather.PrecipitationLayer;
import com.seltefen.weather.RwsWavesForecast;
import com.seltefen.weather.TemperatureLayer;
import com.seltefen.weather.UpdateDialog;
import com.seltefen.weather.WaveArrowLayer;
import com.seltefen.weather.WindArrowLayer;
import com.seltefen.weather.WindSpeedLayer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Activity behind the meteo/tides manager; all state lives in the maps and fields below and is
 * written back to prefs only when leaving by back.
 */
public class MeteoTidesActivity extends FragmentActivity {

    /**
     * Private preference file "Seltefen.Navigation.MeteoTides", holding toggle states, per-layer
     * settings strings, the data ranges per source and the cached parameter ids of imported files.
     */
    private SharedPreferences prefs;
    /**
     * Keyed by the toggle's resource id as a decimal string for built-in layers, or by
     * "fileName-handlerClassName" for imported layers; the same keys are used in layerSettings.
     */
    HashMap<String, ToggleButton> toggleButtons = new HashMap<>();
    /**
     * Per-layer style, created in onCreate from the stored settings string and replaced as a whole
     * by saveLayerSettings.
     */
    HashMap<String, LayerSettings> layerSettings = new HashMap<>();
    private String currentsScale;
    private int currentsScaleSpinnerPos;
    private int numberDensityPos;
    private String tideScale;
    /**
     * Set by the long click that opens a layer settings dialog, so that saveLayerSettings can
     * recolor that same button; it is null until a long click has happened.
     */
    private ToggleButton selectedButton;
    /**
     * Maps each imported file name to its inflated menu item, so updateLabel can find that item's
     * date label.
     */
    private HashMap<String, View> importedViews = new HashMap<>();
    /**
     * Keys of the imported toggles in the order they were created; onBackPressed saves them and
     * joins them into settingsLabelString.
     */
    private ArrayList<String> importedKeys = new ArrayList<>();

    private boolean kustfijnVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored activation value only picks the layout: the two constants compared below
        // select activity_meteo_tides_manager, and any other value selects the marine layout.
        int flags = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(ResourceIds.IntegerResources.appid));
        if (flags != 69633 && flags != 102403) {
            setContentView(ResourceIds.LayoutResources.activity_meteo_tides_manager_marine);
        } else {
            int id = ResourceIds.LayoutResources.activity_meteo_tides_manager;
            setContentView(id);
        }

        prefs = getSharedPreferences("Seltefen.Navigation.MeteoTides", MODE_PRIVATE);
        int pos = ActivationManager.getInstance().indexOfCode(65682, 0);
        // The Kustfijn table is shown only when indexOfCode returns a non-negative index. The
        // table may be absent from the chosen layout, hence the null check below.
        if (pos>=0) {
            this.kustfijnVisible =true;
        }
        View kustfijn = findViewById(ResourceIds.Ids.TableLayoutRWSKustfijn);
        if (kustfijn!=null)
        kustfijn.setVisibility(this.kustfijnVisible?View.VISIBLE:View.GONE);

        // General settings fall back to these defaults on first run and are saved again in
        // onBackPressed.
        currentsScale = prefs.getString("currentsScale", "35");
        currentsScaleSpinnerPos = prefs.getInt("currentsScaleSpinnerPos", 1);
        numberDensityPos = prefs.getInt("numberDensityPos", 0);
        tideScale = prefs.getString("tideScale", "25");
        // Each built-in toggle missing from the chosen layout is logged and skipped, so it gets no
        // map entry and later loops skip it through the null checks.
        for (int id : LayerHelper.toggleButtonIds) {
            ToggleButton button = findViewById(id);
            if (button == null) {
                Log.e("meteolog", "MeteoTidesActivity.onCreate(): findViewById(id) == null, for id: " + id);
            } else {
                toggleButtons.put("" + id, button);
                // The stored check state is applied before the change listener is attached, so
                // restoring a checked layer does not pop up the download dialog.
                button.setChecked(prefs.getBoolean("" + id, false));

                String str = prefs.getString("settings-" + id, "");
                // An empty stored string gives the LayerSettings parser nothing to read, so the
                // layer starts with that class's defaults.
                layerSettings.put(String.valueOf(id), new LayerSettings(LayerHelper.getHandlerClassName("" + id), str));
                button.setOnLongClickListener(new ToggleLongClickListener("" + id));
                int idx = layerSettings.get("" + id).iconIndex;
                // An iconIndex of -1 means no color was chosen, and the button is tinted with the
                // fixed default value instead.
                tintButton(button, idx == -1 ? -6970946 : idx);
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // The loop variable is copied into a field by the instance initializer so each
                    // anonymous listener keeps the id of its own button.
                    private int toggleId;

                    {
                        this.toggleId = id;
                    }

                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Only a change to checked acts; unchecking, including the
                        // setChecked(false) from disableIfNoData, does nothing, so the dialog flow
                        // cannot loop.
                        if (b) {
                            String handlerClassName = LayerHelper.getHandlerClassName("" + toggleId);
                            // check for layers data currency using the configured data source for actions
                            if (handlerClassName.equals(WindArrowLayer.class.getName())
                                    || handlerClassName.equals(PrecipitationLayer.class.getName())
                                    || handlerClassName.equals(IsolineOverlay.class.getName())
                                    || handlerClassName.equals(TemperatureLayer.class.getName())
                                    || handlerClassName.equals(LayerGridPoints.class.getName())
                                    || handlerClassName.equals(LayerCurrentsCurvedGrid.class.getName())
                                    || handlerClassName.equals(LevelsCurvedGridLayer.class.getName())
                                    || handlerClassName.equals(DepthsCurvedGridLayer.class.getName())
                                    || handlerClassName.equals(WaveArrowLayer.class.getName())) {
                                // Only the listed handler classes lead to a data check, so toggles
                                // such as the wind strength layer never open the download dialog.
                                LayerHelper.DataSource source = LayerHelper.getSourceForToggleId(toggleId);
                                Log.d("meteolog", "MeteoTidesActivity open updateMapview dialog");
                                showUpdateDialog(source, isStillValid(source), isInMapView(source));
                            }
                        }
                    }
                });
            }
        }

        // The folder is created when missing, so the listing below normally returns an empty array
        // instead of null on first run.
        File fdir = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/weather/imported/");
        if (!fdir.exists()) {
            fdir.mkdirs();
        }

        // insert a menu entry for each successfully recognized imported forecast file
        ArrayList<String> ok = new ArrayList<>();
        String[] fnames = fdir.list();
        LinearLayout parentgroup = (LinearLayout) findViewById(ResourceIds.Ids.MeteoTidesMainList);
        if (fnames != null) {
            for (String fn : fnames) {
                String filePath = DisplayUtils.getExternalFilesDir() + "/seltefen/weather/imported/" + fn;
                if (!(new File(filePath).isFile()))	// don't inspect subdirectories
                    continue;
                ImportedForecast tf = new ImportedForecast(fn);
                // The stored file length is a cache check: when it matches the file on disk, the
                // parameter ids stored for that file are reused instead of opening and parsing the
                // forecast.
                long flen = prefs.getLong("importedFile_" + fn, -1);
                int[] pids;
                if (flen != -1 && flen == new File(filePath).length()) {
                    String pidstr = prefs.getString("importedFile_" + fn + "_paramIDs", "");
                    // Ids are stored joined by ';'; an empty piece becomes -1, which has no type
                    // below and is skipped. For "33;;61" the ids are 33, -1, 61.
                    String[] pidss = pidstr.split(";");
                    pids = new int[pidss.length];
                    for (int i = 0; i < pids.length; ++ i)
                        pids[i] = (pidss[i].length() > 0) ? Integer.valueOf(pidss[i]): -1;
                }
                else {
                    // Without a matching cache the file is parsed, and its paramIds list gives the
                    // ids; a file yielding none gets no menu entry.
                    tf.updateViews();
                    pids = new int[tf.paramIds.size()];
                    for (int i = 0; i < pids.length; ++ i)
                        pids[i] = tf.paramIds.get(i);
                }

                if (pids.length != 0) { // only add to menu when there is valid data
                    ok.add(fn);
                    // One menu item is inflated per file; all its toggles start hidden and only
                    // those whose data type appears are made visible.
                    View itemView = getLayoutInflater().inflate(ResourceIds.LayoutResources.meteo_tides_imported_item, null);
                    TextView group_label = (TextView) itemView.findViewById(ResourceIds.Ids.MeteoTidesSource);
                    group_label.setText(fn);

                    // create a toggle button for each data entry in the meteo file
                    for (int pid : pids) { // For each found forecast item, add one checkable item with longclickable icon for manual adjustment
                        // Ids with no entry in typeByCode are skipped, as are types with no layer
                        // in the switch below.
                        MeteoTidesSource.DataType type = tf.typeByCode.get(pid);
                        new ToggleButton(this);
                        if (type == null)
                            continue;
                        ToggleButton toggle;
                        String className;
                        switch (type) {
                            case WindXComp:
                                className = WindArrowLayer.class.getName();
                                toggle = itemView.findViewById(ResourceIds.Ids.toggleButton_wind);
                                toggle.setVisibility(View.VISIBLE);
                                break;
                            case Precipitation:
                                className = PrecipitationLayer.class.getName();
                                toggle = itemView.findViewById(ResourceIds.Ids.toggleButton_precip);
                                toggle.setVisibility(View.VISIBLE);
                                break;
                            case Pressure:
                                className = IsolineOverlay.class.getName();
                                toggle = itemView.findViewById(ResourceIds.Ids.toggleButton_press);
                                toggle.setVisibility(View.VISIBLE);
                                break;
                            case Temperature:
                                className = TemperatureLayer.class.getName();
                                toggle = itemView.findViewById(ResourceIds.Ids.toggleButton_temp);
                                toggle.setVisibility(View.VISIBLE);
                                break;
                            case CurrentU:
                                className = LayerGridPoints.class.getName();
                                toggle = itemView.findViewById(ResourceIds.Ids.toggleButton_currents);
                                toggle.setVisibility(View.VISIBLE);
                                break;
                            case WavesHeightXComp:
                                className = WaveArrowLayer.class.getName();
                                toggle = itemView.findViewById(ResourceIds.Ids.toggleButton_waves);
                                toggle.setVisibility(View.VISIBLE);
                                break;
                            default:
                                // no layer for this data type (e.g. cloud cover)
                                continue;
                        }
                        // Class names contain no '-', so onBackPressed can split this key at the
                        // last '-' even when the file name itself contains dashes, e.g.
                        // "my-file.grb-com.seltefen.weather.WindArrowLayer".
                        String key = fn + "-" + className;
                        // As with the built-in toggles, the saved state is set before the listener
                        // is attached.
                        toggle.setChecked(prefs.getBoolean(key, false));
                        String str = prefs.getString("settings-" + key, "");
                        layerSettings.put(key, new LayerSettings(className, str));
                        toggle.setOnLongClickListener(new ToggleLongClickListener(key));
                        int idx = layerSettings.get(key).iconIndex;
                        if (idx == -1)
                            idx = -6970946;
                        tintButton(toggle, idx);
                        class ImportedToggleListener implements CompoundButton.OnCheckedChangeListener {
                            private String key;
                            private String sourceName;
                            private String typeName;

                            ImportedToggleListener(String key, String sourceName, String typeName) {
                                this.key = key;
                                this.sourceName = sourceName;
                                this.typeName = typeName;
                            }

                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            }
                        }
                        toggle.setOnCheckedChangeListener(new ImportedToggleListener(key, fn, className));

                        // If one file has two ids that map to the same layer type, the same key is
                        // added twice here and its settings entry is simply overwritten.
                        importedKeys.add(key);
                        toggleButtons.put(key, toggle);
                    }
                    parentgroup.addView(itemView);
                    importedViews.put(fn, itemView);
                }
            }
        }
        // Run last so that labels are filled for both the built-in sources and the imported items
        // added above.
        refreshLabels();
    }


    /**
     * When the data is both current and covers the map view no dialog is shown; otherwise the user
     * is asked whether to download, and every way out except yes may uncheck the layers of a
     * source that has no data.
     */
    public void showUpdateDialog(final LayerHelper.DataSource source, boolean timely, boolean inside) {
        if (timely && inside) {
            disableIfNoData(source);
            return;
        }

        Log.d("meteolog", "MeteoTidesActivity updateMapview dialog");

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The title joins the localized source name with the ask-for-download text.
        alert.setTitle(LayerHelper.getSourceTitle(getResources(), source.name()) +" "+getResources().getString(ResourceIds.StringIds.meteotides_title_ask_for_download));

        String message = "";
        long time = prefs.getLong("dateFrom_" + source.name(), -1);
        // A missing start time (-1) gives only the not-present line; any stored time, even 0,
        // gives an up-to-date/out-of-date word followed by an in-range/out-of-range word.
        if (time < 0) {
            message += getResources().getString(ResourceIds.StringIds.meteotides_data_not_present) +"\n";
        } else {
            message += (timely ? getResources().getString(ResourceIds.StringIds.meteotides_data_up_to_date)
                    : getResources().getString(ResourceIds.StringIds.meteotides_data_out_of_date)) + " ";
            message += (inside ? getResources().getString(ResourceIds.StringIds.meteotides_data_in_range)
                    : getResources().getString(ResourceIds.StringIds.meteotides_data_out_of_range)) + "\n";
        }
        alert.setMessage(message + getResources().getString(ResourceIds.StringIds.meteotides_ask_for_download));
        alert.setPositiveButton(getResources().getString(ResourceIds.StringIds.button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The yes button starts the download; the observer built in downloadSource decides
                // what happens to the layers afterwards.
                requestDownload(source);
                Log.d("meteolog", "MeteoTidesActivity positive button click");
            }
        });

// Set Negative button
        alert.setNegativeButton(getResources().getString(ResourceIds.StringIds.button_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.d("meteolog", "MeteoTidesActivity negative button click");
                // when cancelled with no data, disable the layer
                disableIfNoData(source);
            }
        });

        // Dismissing by back or by tapping outside is treated like answering no.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("meteolog", "MeteoTidesActivity on cancel");
                // when cancelled with no data, disable the layer
                disableIfNoData(source);
            }
        });
        // If the app is still in the foreground, show an update dialog
        if (!isFinishing())
            alert.show();
    }

    /**
     * Updates the date label of every built-in source and then of every imported file, using the
     * enum name or the file name as the preference key.
     */
    protected void refreshLabels() {
        DisplayUtils.printCallerName();
        for (LayerHelper.DataSource source : LayerHelper.sources) {
            updateLabel(source.name());
        }
        for (String key : importedViews.keySet()) {
            updateLabel(key);
        }
    }

    /**
     * Resolves the key to a label view: an enum name maps to that source's menu view, otherwise
     * the key is taken as an imported file name and its item's MT_from label is used.
     */
    private void updateLabel(String key) {
        String msg = "";
        msg = formatDateRange(key);
        LayerHelper.DataSource source = null;
        View view = null;

        // first, search for a standard download source key, named from the enumeration
        for (LayerHelper.DataSource src: LayerHelper.DataSource.values()) {
            if (src.name().equals(key)) {
                source = src;
                view = findViewById(LayerHelper.getSourceMenuId(src));
                break;
            }
        }

        // if not found, then look for an imported key, named from the file name
        if (source == null) {
            view = importedViews.get(key);
            if (view != null) {
                view = view.findViewById(ResourceIds.Ids.MT_from);
            }
        }

        // A key that matches neither, or whose view is missing from the layout, leaves the screen
        // unchanged.
        if (view == null) {
            return;
        }
        // An empty range text means no data was stored, and the label is hidden instead of showing
        // blank text.
        if (msg.length() > 0) {
            view.setVisibility(View.VISIBLE);
            ((TextView)view).setText(msg);
        }
        else
            view.setVisibility(View.GONE);
        findViewById(android.R.id.content).invalidate();
    }

    /**
     * Builds "from to until. next: nextUpdate" from the stored dateFrom_, dateTo_ and
     * dateNextUpdate_ times of the key, or an empty string when no start time is stored.
     */
    public String formatDateRange(String key) {
        String period = "";
        // The start date uses SimpleDateFormat's locale default pattern, while the end and
        // next-update dates use the short date-time style, so the two parts may be formatted
        // differently.
        SimpleDateFormat format = new SimpleDateFormat();
        long fromTime = prefs.getLong("dateFrom_" + key, -1);
        format.setTimeZone(TimeZone.getDefault());
        String dateFrom = format.format(new Date(fromTime));
        // A missing end or next-update time defaults to 0 and formats as the epoch start; this
        // only shows when a start time exists.
        String dateTo = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(prefs.getLong("dateTo_" + key, 0)));
        String lastUpdate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(prefs.getLong("dateNextUpdate_" + key, 0)));

        String toString = " "+getResources().getString(ResourceIds.StringIds.meteotides_to)+" ";
        String nextString = ". "+getResources().getString(ResourceIds.StringIds.meteotides_next)+": ";
        // Only the -1 default suppresses the text; a start time of 0 still produces a full range
        // string.
        if (fromTime != -1)
            period += dateFrom + toString + dateTo + nextString + lastUpdate;
        return period;
    }

    /**
     * Unchecks every built-in toggle that belongs to the source, but only when no start time was
     * ever stored for it; sources with old data keep their layers on.
     */
    private void disableIfNoData(LayerHelper.DataSource source) {
        if (prefs.getLong("dateFrom_" + source.name(), -1) == -1) {
            for (int id : LayerHelper.toggleButtonIds) {
                // Toggles with no source mapping yield null and are skipped.
                LayerHelper.DataSource item = LayerHelper.getSourceForToggleId(id);
                if (item != null && item.equals(source)) {
                    ToggleButton button = findViewById(id);
                    if (button != null)
                        button.setChecked(false);
                }
            }
        }
    }


    // colors the state drawables of the button background
    private void tintButton(ToggleButton button, int color) {
        // mutate() gives this button its own drawable state, so tinting one toggle does not
        // recolor others built from the same background resource.
        button.getBackground().mutate();
        // The background must be a DrawableContainer whose children at index 0, 2 and 3 are
        // GradientDrawables; those three are tinted and the child at index 1 keeps its color.
        Drawable[] children = ((DrawableContainer.DrawableContainerState) ((DrawableContainer) button.getBackground())
                .getConstantState()).getChildren();
        ((GradientDrawable) children[0]).setColor(color);
        ((GradientDrawable) children[2]).setColor(color);
        ((GradientDrawable) children[3]).setColor(color);
    }

    @Override
    public void onBackPressed() {
        // The preferences are written after the default back handling; the fields and views read
        // here are still in memory at that point.
        super.onBackPressed();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("currentsScale", DisplayUtils.nullToEmpty(currentsScale));
        edit.putInt("currentsScaleSpinnerPos", currentsScaleSpinnerPos);
        edit.putInt("numberDensityPos", numberDensityPos);
        edit.putString("tideScale", DisplayUtils.nullToEmpty(tideScale));
        // Built-in toggles missing from the layout were never put in the map and are skipped.
        for (int id : LayerHelper.toggleButtonIds) {
            if (toggleButtons.get("" + id) == null)
                continue;
            String funclass = LayerHelper.getHandlerClassName("" + id);
            // the wind strength state is stored together with the wind layer
            if (funclass.equals(WindSpeedLayer.class.getName()))
                continue;
            edit.putBoolean(String.valueOf(id), toggleButtons.get("" + id).isChecked());
            edit.putString("settings-" + id, layerSettings.get("" + id).toString());
            if (funclass.equals(WindArrowLayer.class.getName())) {
                // The wind strength preference is true only when the wind layer is checked and its
                // labels are shown; checked with labels hidden stores false.
                edit.putBoolean(windStrengthKey("" + id), toggleButtons.get("" + id).isChecked() && layerSettings.get("" + id).labelsShown);
            }
        }

        // Imported keys are joined with ';' and the trailing separator is dropped, so keys "a" and
        // "b" give "a;b" and no keys give "".
        String keys = "";
        for (String key : importedKeys) {
            keys += key + ";";
            ToggleButton button = toggleButtons.get(key);
            if (button == null)
                continue;
            edit.putBoolean(key, button.isChecked());
            edit.putString("settings-" + key, DisplayUtils.nullToEmpty(layerSettings.get(key).toString()));
            // Splitting at the last '-' leaves the handler class name after it and "fileName-"
            // before it.
            int a = key.lastIndexOf('-') + 1;
            if (key.substring(a).equals(WindArrowLayer.class.getName())) {
                // For imported wind layers, the wind speed key is "fileName-" plus the
                // WindSpeedLayer class name, and it stores labelsShown alone, without the checked
                // state.
                edit.putBoolean(key.substring(0, a) + WindSpeedLayer.class.getName(), layerSettings.get(key).labelsShown);
            }
        }
        edit.putString("settingsLabelString", DisplayUtils.nullToEmpty(keys.length() > 0 ? keys.substring(0, keys.length() - 1) : keys));

        // commit() writes synchronously, so the next screen reads the new values.
        edit.commit();
    }

    /**
     * Maps a wind layer key to the key under which its wind strength flag is stored: a key with no
     * toggle id, as with imported layers, gives "sourceName-WindSpeedLayer", the four listed wind
     * toggles give their strength toggle's id as a string, and any other id gives "".
     */
    public static String windStrengthKey(String id) {
        int a = LayerHelper.findToggleId(id);
        if (a == 0)
            return LayerHelper.getSourceNameForLayer(id) + "-" + WindSpeedLayer.class.getName();
        else if (a == ResourceIds.Ids.toggleButton_ugrib_wind)
            return "" + ResourceIds.Ids.toggleButton_ugrib_windstrength;
        else if (a == ResourceIds.Ids.toggleButton_noaa_wind)
            return "" + ResourceIds.Ids.toggleButton_noaa_windstrength;
        else if (a == ResourceIds.Ids.toggleButton_yrno_ne_wind)
            return "" + ResourceIds.Ids.toggleButton_yrno_ne_windstrength;
        else if (a == ResourceIds.Ids.toggleButton_yrno_ce_wind)
            return "" + ResourceIds.Ids.toggleButton_yrno_ce_windstrength;
        return "";
    }

    /**
     * Opens the per-layer settings dialog for one toggle key and remembers the pressed button for
     * the later recolor.
     */
    public class ToggleLongClickListener implements View.OnLongClickListener {
        String key;

        public ToggleLongClickListener(String key) {
            super();
            this.key = key;
        }

        @Override
        public boolean onLongClick(View view) {
            // The view is cast to ToggleButton, so this listener may only be set on toggles.
            selectedButton = (ToggleButton) view;
            MeteoTidesSettingsDialog dialog = new MeteoTidesSettingsDialog();
            // The dialog's arguments come from the key plus the button's current text, which must
            // be a String for this cast.
            Bundle bnd = LayerHelper.buildLayerArguments(getResources(), key, (String) toggleButtons.get(key).getText());
            dialog.setArguments(bnd);
            dialog.show(getSupportFragmentManager(), "dialogTag");
            // Returning true consumes the long click, so it does not also toggle the button.
            return true;
        }
    }

    /**
     * Copies the stored settings of a layer key into the dialog's widgets; an unknown key leaves
     * the dialog untouched.
     */
    public void loadLayerSettings(String key, View dialog) {
        LayerSettings settings = layerSettings.get(key);
        if (settings == null)
            return;

        Spinner spinner = dialog.findViewById(ResourceIds.Ids.MtSettings_color_spinner);
        // The stored value is a color, so it is turned back into a spinner position through the
        // dialog's color table.
        spinner.setSelection(MeteoTidesSettingsDialog.indexOfColor(settings.iconIndex));

        EditText scaleText = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_scale_value);
        scaleText.setText("" + settings.opacity);

        CheckBox showBox = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_showSymbols_checkBox);
        showBox.setChecked(settings.visible);

        CheckBox enableBox = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_showNumbers_checkBox);
        enableBox.setChecked(settings.enabled);

        CheckBox labelBox = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_showIntensity_checkBox);
        labelBox.setChecked(settings.labelsShown);

        EditText scaleFactorText = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_levelFactor_value);
        scaleFactorText.setText("" + settings.scaleFactor);

        Spinner layerOrder = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_levelOptions_spinner);
        layerOrder.setSelection(settings.order);

    }

    /**
     * Builds a fresh LayerSettings from the dialog, so any field the dialog does not hold takes
     * the constructor default rather than the previous value.
     */
    public void saveLayerSettings(String key, View dialog) {
        LayerSettings settings = new LayerSettings();

        Spinner spinner = dialog.findViewById(ResourceIds.Ids.MtSettings_color_spinner);
        int color = spinner.getSelectedItemPosition();
        // The spinner position indexes MeteoTidesSettingsDialog.colors; a negative position (no
        // selection) keeps the default iconIndex.
        if (color >= 0)
            settings.iconIndex = MeteoTidesSettingsDialog.colors[color];

        EditText scaleText = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_scale_value);
        String scaleString = scaleText.getText().toString();
        // An empty field keeps the default opacity of the new object, not the previously stored
        // value.
        settings.opacity = scaleString.length() > 0 ? Float.parseFloat(scaleString) : settings.opacity;

        CheckBox showBox = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_showSymbols_checkBox);
        settings.visible = showBox.isChecked();

        CheckBox enableBox = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_showNumbers_checkBox);
        settings.enabled = enableBox.isChecked();

        CheckBox labelBox = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_showIntensity_checkBox);
        settings.labelsShown = labelBox.isChecked();

        EditText scaleFactorText = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_levelFactor_value);
        String scaleFactorString = scaleFactorText.getText().toString();
        settings.scaleFactor = scaleFactorString.length() > 0 ? Float.parseFloat(scaleFactorString) : settings.scaleFactor;

        Spinner layerOrder = dialog.findViewById(ResourceIds.Ids.MTSettingsDialog_levelOptions_spinner);
        settings.order = layerOrder.getSelectedItemPosition();

        // Recoloring needs selectedButton, which is set only by a long click, so this must follow
        // ToggleLongClickListener.onLongClick.
        if (color != -1)
            tintButton(selectedButton, MeteoTidesSettingsDialog.colors[color]);

        // The new settings replace the old entry in memory only; they reach prefs in
        // onBackPressed.
        layerSettings.put(key, settings);
    }

    /**
     * Opens the general settings dialog under the tag MTGeneralSettingsTag, with the localized
     * settings text as its title.
     */
    public void onSettingsButtonClick(View v) {
        LayerSettingsDialog dialog = new LayerSettingsDialog();
        Bundle bnd = new Bundle();
        String text = getResources().getString(ResourceIds.StringIds.action_settings);
        bnd.putString("title", text);
        dialog.setArguments(bnd);
        dialog.show(getSupportFragmentManager(), "MTGeneralSettingsTag");
    }

    /**
     * Puts the current general values into the general dialog's widgets, the reverse of
     * saveValuesGeneral.
     */
    public void loadValuesGeneral(View dialog) {
        EditText currentScaleText = dialog.findViewById(ResourceIds.Ids.MTSettings_currentscale_value);
        currentScaleText.setText(currentsScale);

        Spinner spinnerCurrentScale = dialog.findViewById(ResourceIds.Ids.MtSettings_currentsScale_spinner);
        spinnerCurrentScale.setSelection(currentsScaleSpinnerPos);

        Spinner nrDensity = dialog.findViewById(ResourceIds.Ids.MtSettings_numberdensity_spinner);
        nrDensity.setSelection(numberDensityPos);

        EditText tideText = dialog.findViewById(ResourceIds.Ids.MTSettings_tidescale_value);
        tideText.setText(tideScale);

    }

    /**
     * Takes the text fields as typed, without checks, and keeps them in fields until onBackPressed
     * stores them.
     */
    public void saveValuesGeneral(View dialog) {
        EditText currentScaleText = dialog.findViewById(ResourceIds.Ids.MTSettings_currentscale_value);
        currentsScale = currentScaleText.getText().toString();

        Spinner spinnerCurrentScale = dialog.findViewById(ResourceIds.Ids.MtSettings_currentsScale_spinner);
        currentsScaleSpinnerPos = spinnerCurrentScale.getSelectedItemPosition();

        Spinner nrDensity = dialog.findViewById(ResourceIds.Ids.MtSettings_numberdensity_spinner);
        numberDensityPos = nrDensity.getSelectedItemPosition();

        EditText tideText = dialog.findViewById(ResourceIds.Ids.MTSettings_tidescale_value);
        tideScale = tideText.getText().toString();
    }

    /**
     * Stale when no start time is stored, or it is 0 or less. Otherwise the data is valid while
     * now is before the source's alignTime(start).
     */
    private boolean isStillValid(LayerHelper.DataSource source) {
        long time = prefs.getLong("dateFrom_" + source.name(), -1);
        if (time <= 0)
            return false;
        return System.currentTimeMillis() < LayerHelper.createSource(source.name()).alignTime(time);
    }

    /**
     * Compares the map bounding box from the intent extra "mapview_bbox" with the bounds stored
     * for the source. Example: stored west 2, north 55, east 9, south 50 and box {3, 54, 8, 51}
     * give true; missing bounds are NaN, every comparison with NaN is false, so the result is
     * false.
     */
    private boolean isInMapView(LayerHelper.DataSource source) {
        double[] sw_ne = this.getIntent().getExtras().getDoubleArray("mapview_bbox");
        float west = prefs.getFloat("west_" + source.name(), Float.NaN);
        float north = prefs.getFloat("north_" + source.name(), Float.NaN);
        float east = prefs.getFloat("east_" + source.name(), Float.NaN);
        float south = prefs.getFloat("south_" + source.name(), Float.NaN);
        // All four comparisons are strict, so a box edge lying exactly on a stored bound counts as
        // outside.
        boolean inside = sw_ne[0] > west && sw_ne[1] < north
                && sw_ne[2] < east && sw_ne[3] > south;
        return inside;
    }

    public void requestDownload(LayerHelper.DataSource dsource) {
        downloadSource(dsource);
    }

    /**
     * Starts the download for one source through GribDownloader, passing an observer whose attach
     * path refreshes the map layer and labels, and whose detach path reports the failure and
     * unchecks layers that still have no data.
     */
    void downloadSource(final LayerHelper.DataSource source) {
        Log.d("meteolog", "MeteoTidesActivity updateMapview from manager");
        String sourceKey = source.name();
        final MeteoTidesActivity activity = this;
        ConnectionObserver observer = new ConnectionObserver() {
            @Override
            public void attach(UpdateDialog dialog) {
                dismissDialog(dialog);
                // After a successful download the map layer of this source is rebuilt, then the
                // date labels are refreshed from the newly stored times.
                MeteoOverlay.refreshLayer(source);
                refreshLabels();
            }

            @Override
            public void detach(UpdateDialog dialog) {
                System.err.println("Downloading didn't succeed");
                dismissDialog(dialog);
                String msg;
                // The toast text tells a missing network apart from an unavailable update.
                if (!DisplayUtils.isNetworkConnected(activity)) {
                    msg = getResources().getString(ResourceIds.StringIds.no_internet_connection);
                } else
                    msg = getResources().getString(ResourceIds.StringIds.meteotides_updateunavailable);
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                disableIfNoData(source);
            }

            private void dismissDialog(UpdateDialog dialog) {
                // The dialog is dismissed only while it is showing and resumed;
                // dismissAllowingStateLoss avoids the exception that dismiss would throw once
                // state has been saved.
                if (dialog!=null && dialog.getDialog()!=null && dialog.isResumed()) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        };

        // Each source has its own download entry; the four BSH areas share one method and differ
        // only by the numeric code passed, and the six RWS wave areas share one call keyed by
        // their file name. A source not listed starts nothing and the observer is never called.
        switch(source) {
            case ugrib:
                new GribDownloader(this).updateGribForActivity(observer, sourceKey, this);
                break;
            case bsh_ns:
                new GribDownloader(this).getBSHCurrents2(observer, 38, this);
                break;
            case bsh_gbi:
                new GribDownloader(this).getBSHCurrents2(observer, 39, this);
                break;
            case bsh_bs:
                new GribDownloader(this).getBSHCurrents2(observer, 43, this);
                break;
            case bsh_gba:
                new GribDownloader(this).getBSHCurrents2(observer, 44, this);
                break;
            case noaa:
                new GribDownloader(this).getNOAAGribForActivity(observer, this);
                break;
            case yrno_ce:
                new GribDownloader(this).fetchStations(observer, "yrno_ce", this);
                break;
            case yrno_ne:
                new GribDownloader(this).fetchStations(observer, "yrno_ne", this);
                break;
            case kustfijn:
                new GribDownloader(this).showAreaDialog(observer, this);
                break;
            case harmonie:
                new GribDownloader(this).downloadHarmonie(observer, this);
                break;
            case noaawaves:
                new GribDownloader(this).getNOAAWavesForActivity(observer, this);
                break;
            case rwswaves_ns:
            case rwswaves_ym:
            case rwswaves_mm:
            case rwswaves_gem:
            case rwswaves_kvm:
            case rwswaves_zm:
                new GribDownloader(this).downloadKustfijnFile(observer, this, RwsWavesForecast.fileNameFor(source));
                break;
        }
    }

    /**
     * Static check on a preference file: true when no built-in toggle id is stored as checked, and
     * also when there are no ids; imported layer keys are not looked at.
     */
    public static boolean noLayersEnabled(SharedPreferences prefs) {
        for (int id : LayerHelper.toggleButtonIds) {
            if (prefs.getBoolean("" + id, false))
                return false;
        }
        return true;

    }
}
