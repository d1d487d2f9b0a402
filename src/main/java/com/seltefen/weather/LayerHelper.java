/*
 * Resolves map-layer labels to the data source and layer class behind them, then builds sources,
 * layers and dialog option bundles from those labels. A label is either a toggle button id written
 * in decimal or a "<source>-<class name>" string. findToggleId tells the two forms apart, and the
 * getHandlerClassName and getSourceNameForLayer pair split a label into the class to draw with and
 * the source name to load from. createSource, createLayer, getSourceTitle and buildLayerArguments
 * act on those two strings, so all of them must agree on the DataSource constant names. Every
 * member is static, and the only shared data are the id and source tables at the top.
 */
package com.seltefen.weather;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.R;

public class LayerHelper {

    /**
     * Constant names double as the source names carried in layer labels and compared by
     * createSource, getSourceTitle and buildLayerArguments through name(), so renaming a constant
     * changes those strings and stops them matching labels built from the old name.
     */
    public static enum DataSource {
        ugrib, noaa, yrno_ne, yrno_ce, knmi, bsh_bs, bsh_gbi, bsh_ns, bsh_gba, bsh_exp_gb, bsh_exp_wb, nltides_levels, nltides_currents, kustfijn, kustfijn_astro, imported, harmonie, noaawaves,
        rwswaves_ns, rwswaves_ym, rwswaves_mm, rwswaves_gem, rwswaves_kvm, rwswaves_zm
    }

    /**
     * Only ids listed here are recognized by findToggleId; a toggle missing from this array has
     * its decimal label treated as the "<source>-<class>" form by getHandlerClassName. A new
     * toggle also needs a branch in getHandlerClassName and in getSourceForToggleId, or it
     * resolves to "" and null.
     */
    public static final int[] toggleButtonIds = {R.id.toggleButton_ugrib_windstrength, R.id.toggleButton_noaa_windstrength, R.id.toggleButton_yrno_ne_windstrength, R.id.toggleButton_yrno_ce_windstrength,
            R.id.toggleButton_ugrib_precip, R.id.toggleButton_noaa_precip, R.id.toggleButton_yrno_ne_precip, R.id.toggleButton_yrno_ce_precip,
            R.id.toggleButton_noaa_temp, R.id.toggleButton_yrno_ne_temp, R.id.toggleButton_yrno_ce_temp,
            R.id.toggleButton_ugrib_wind, R.id.toggleButton_ugrib_press,
            R.id.toggleButton_noaa_wind, R.id.toggleButton_noaa_press,
            R.id.toggleButton_yrno_ne_wind, R.id.toggleButton_yrno_ne_press,
            R.id.toggleButton_yrno_ce_wind, R.id.toggleButton_yrno_ce_press,
            R.id.toggleButton_bsh_baltic_sea, R.id.toggleButton_bsh_german_bight, R.id.toggleButton_bsh_north_sea, R.id.toggleButton_bsh_german_baltic,
            R.id.toggleButton_nltides_levels, R.id.toggleButton_nltides_currents,
            R.id.toggleButton_rws_kustfijn_currents, R.id.toggleButton_rws_kustfijn_levels, R.id.toggleButton_rws_kustfijn_depths,
            R.id.toggleButton_harmonie_wind, R.id.toggleButton_harmonie_press, R.id.toggleButton_harmonie_precip, R.id.toggleButton_harmonie_temp,
            R.id.toggleButton_noaawaves_waves,
            R.id.toggleButton_rws_waves_north_sea,
            R.id.toggleButton_rws_waves_ijsselmeer, R.id.toggleButton_rws_waves_markermeer, R.id.toggleButton_rws_waves_gooi_eem_meer, R.id.toggleButton_rws_waves_ketel_vosse_meer, R.id.toggleButton_rws_waves_zwartemeer
    };

    /**
     * Holds seven of the DataSource constants; the array is public and not final, so other code
     * can reassign it.
     */
    public static DataSource[] sources = {
            DataSource.ugrib, DataSource.noaa, DataSource.yrno_ne, DataSource.yrno_ce, DataSource.kustfijn, DataSource.harmonie, DataSource.noaawaves
    };


    public static int[] sourceMenuIds = {R.id.MT_ugrib_from};

    public static int defaultLimit = 12;

    /**
     * A layer label is either a toggle id as a decimal string or "<source>-<handler class name>".
     * For example, "track-com.seltefen.weather.WindArrowLayer" yields
     * "com.seltefen.weather.WindArrowLayer". Returns "" for a label with neither form and for a
     * toggle id with no branch below.
     */
    public static String getHandlerClassName(String layerLabel) {
        // Toggle labels are checked first, so a decimal label in toggleButtonIds never reaches the
        // dash split.
        int id = findToggleId(layerLabel);
        // 0 is the not-found result of findToggleId, so any other label, including a decimal id
        // absent from toggleButtonIds, takes the dash branch.
        if (id == 0) {
            // The split is at the last dash, so dashes inside the source part are kept with it:
            // "my-file-com.x.Layer" gives "com.x.Layer", matching the "my-file" that
            // getSourceNameForLayer returns for the same label.
            int pos = layerLabel.lastIndexOf('-');
            if (pos != -1)
                return layerLabel.substring(pos + 1);
        } else if (id == R.id.toggleButton_ugrib_wind)
            return WindArrowLayer.class.getName();
        else if (id == R.id.toggleButton_ugrib_precip)
            return PrecipitationLayer.class.getName();
        else if (id == R.id.toggleButton_ugrib_press)
            return IsolineOverlay.class.getName();
        else if (id == R.id.toggleButton_ugrib_windstrength)
            return WindSpeedLayer.class.getName();
        else if (id == R.id.toggleButton_noaa_wind)
            return WindArrowLayer.class.getName();
        else if (id == R.id.toggleButton_noaa_precip)
            return PrecipitationLayer.class.getName();
        else if (id == R.id.toggleButton_noaa_press)
            return IsolineOverlay.class.getName();
        else if (id == R.id.toggleButton_noaa_temp)
            return TemperatureLayer.class.getName();
        else if (id == R.id.toggleButton_noaa_windstrength)
            return WindSpeedLayer.class.getName();
        else if (id == R.id.toggleButton_yrno_ne_wind)
            return WindArrowLayer.class.getName();
        else if (id == R.id.toggleButton_yrno_ne_precip)
            return PrecipitationLayer.class.getName();
        else if (id == R.id.toggleButton_yrno_ne_press)
            return IsolineOverlay.class.getName();
        else if (id == R.id.toggleButton_yrno_ne_temp)
            return TemperatureLayer.class.getName();
        else if (id == R.id.toggleButton_yrno_ne_windstrength)
            return WindSpeedLayer.class.getName();
        else if (id == R.id.toggleButton_yrno_ce_wind)
            return WindArrowLayer.class.getName();
        else if (id == R.id.toggleButton_yrno_ce_precip)
            return PrecipitationLayer.class.getName();
        else if (id == R.id.toggleButton_yrno_ce_press)
            return IsolineOverlay.class.getName();
        else if (id == R.id.toggleButton_yrno_ce_temp)
            return TemperatureLayer.class.getName();
        else if (id == R.id.toggleButton_yrno_ce_windstrength)
            return WindSpeedLayer.class.getName();
        else if (id == R.id.toggleButton_bsh_baltic_sea || id == R.id.toggleButton_bsh_german_bight || id == R.id.toggleButton_bsh_north_sea || id == R.id.toggleButton_bsh_german_baltic)
            return LayerGridPoints.class.getName();
        else if (id == R.id.toggleButton_nltides_levels)
            return TidesLayer.class.getName();
        else if (id == R.id.toggleButton_nltides_currents)
            return StationPointsLayer.class.getName();
        else if (id == R.id.toggleButton_rws_kustfijn_currents)
            return LayerCurrentsCurvedGrid.class.getName();
        else if (id == R.id.toggleButton_rws_kustfijn_levels)
            return LevelsCurvedGridLayer.class.getName();
        else if (id == R.id.toggleButton_rws_kustfijn_depths)
            return DepthsCurvedGridLayer.class.getName();
        else if (id == R.id.toggleButton_harmonie_wind)
            return WindArrowLayer.class.getName();
        else if (id == R.id.toggleButton_harmonie_precip)
            return PrecipitationLayer.class.getName();
        else if (id == R.id.toggleButton_harmonie_press)
            return IsolineOverlay.class.getName();
        else if (id == R.id.toggleButton_harmonie_temp)
            return TemperatureLayer.class.getName();
        else if (id == R.id.toggleButton_noaawaves_waves)
            return WaveArrowLayer.class.getName();
        else if (id==R.id.toggleButton_rws_waves_north_sea || id==R.id.toggleButton_rws_waves_ijsselmeer ||
                id==R.id.toggleButton_rws_waves_markermeer || id==R.id.toggleButton_rws_waves_gooi_eem_meer ||
                id==R.id.toggleButton_rws_waves_ketel_vosse_meer || id==R.id.toggleButton_rws_waves_zwartemeer )
            return WaveArrowLayer.class.getName();
        return "";
    }

    /**
     * name is a DataSource constant name, such as the one getSourceNameForLayer returns; a new
     * source object is built on every call and nothing is cached here.
     */
    public static MeteoTidesSource createSource(String name) {
        // A null name skips every branch and gives null at the end.
        if (name != null) {
            // Most names map to their own class; the yrno, bsh and rwswaves names pass a name, a
            // number or the constant itself to a shared class.
            if (name.equals(DataSource.ugrib.name()))
                return new UgribSource();
            else if (name.equals(DataSource.noaa.name()))
                return new NoaaForecast();
            else if (name.equals(DataSource.yrno_ne.name()))
                return new YrnoSource("yrno_ne");
            else if (name.equals(DataSource.yrno_ce.name()))
                return new YrnoSource("yrno_ce");
            else if (name.equals(DataSource.bsh_ns.name()))
                return new BshForecast(38);
            else if (name.equals(DataSource.bsh_gbi.name()))
                return new BshForecast(39);
            else if (name.equals(DataSource.bsh_bs.name()))
                return new BshForecast(43);
            else if (name.equals(DataSource.bsh_gba.name()))
                return new BshForecast(44);
            else if (name.equals(DataSource.nltides_levels.name()))
                return new NlTidesLoaderForecast();
            else if (name.equals(DataSource.nltides_currents.name()))
                return new NlTidesForecast();
            else if (name.equals(DataSource.kustfijn.name()))
                return new KustfijnSource();
            else if (name.equals(DataSource.harmonie.name()))
                return new HarmonieForecast();
            else if (name.equals(DataSource.noaawaves.name()))
                return new NoaaWavesForecast();
            else if (name.equals(DataSource.rwswaves_ns.name()))
                return new RwsWavesForecast(DataSource.rwswaves_ns);
            else if (name.equals(DataSource.rwswaves_ym.name()))
                return new RwsWavesForecast(DataSource.rwswaves_ym);
            else if (name.equals(DataSource.rwswaves_mm.name()))
                return new RwsWavesForecast(DataSource.rwswaves_mm);
            else if (name.equals(DataSource.rwswaves_gem.name()))
                return new RwsWavesForecast(DataSource.rwswaves_gem);
            else if (name.equals(DataSource.rwswaves_kvm.name()))
                return new RwsWavesForecast(DataSource.rwswaves_kvm);
            else if (name.equals(DataSource.rwswaves_zm.name()))
                return new RwsWavesForecast(DataSource.rwswaves_zm);

            // Any other non-null name lands here, including the constants knmi, bsh_exp_gb,
            // bsh_exp_wb, kustfijn_astro and imported, and any free text such as a label prefix;
            // each becomes an ImportedForecast carrying that name.
            return new ImportedForecast(name);

        }
        return null;
    }

    public static void refreshSource(String sourceName) {
        // The two nltides sources return before any source object is built, so updateViews is
        // never run for them from here.
        if (sourceName.equals(DataSource.nltides_levels.name()))
            return;
        if (sourceName.equals(DataSource.nltides_currents.name()))
            return;

        // A fresh object from createSource is used, so an unknown name is refreshed as an
        // ImportedForecast.
        MeteoTidesSource source = createSource(sourceName);
        source.updateViews();
    }

    public static int findToggleId(String layerLabel) {
        int found = 0;
        for (int id : toggleButtonIds) {
            // Matching is on the exact decimal string of the id, so a label such as "012" or "+12"
            // does not match id 12.
            if (layerLabel.equals(id + "")) {
                found = id;
                break;
            }
        }
        // Stays 0 when no id matches, which getHandlerClassName reads as "not a toggle label".
        return found;
    }

    public static String getSourceNameForLayer(String layerLabel) {

        try {
            // Any text that parses as an int takes this path; the "<source>-<class>" form throws
            // and falls to the catch.
            int id = Integer.parseInt(layerLabel);

            DataSource source = getSourceForToggleId(id);
            // The result is an enum constant name, the same string createSource and getSourceTitle
            // accept.
            return source.name();

        } catch (NumberFormatException nfe) {
            // find keyword in label
            int pos = layerLabel.lastIndexOf('-');
            // This is the text before the last dash, so "track-com.seltefen.weather.WindArrowLayer"
            // gives "track".
            return pos > -1 ? layerLabel.substring(0, pos) : "";
        }
    }


    public static DataSource getSourceForToggleId(int id) {
        final DataSource result;
        // Every toggle of one weather model maps to that model's single source, while each bsh and
        // rws waves toggle maps to its own constant; the kustfijn currents, levels and depths
        // toggles all share kustfijn.
        if (id == R.id.toggleButton_ugrib_wind ||
                id == R.id.toggleButton_ugrib_precip ||
                id == R.id.toggleButton_ugrib_press ||
                id == R.id.toggleButton_ugrib_windstrength)
            result = DataSource.ugrib;
        else if (id == R.id.toggleButton_noaa_wind ||
                id == R.id.toggleButton_noaa_precip ||
                id == R.id.toggleButton_noaa_press ||
                id == R.id.toggleButton_noaa_windstrength ||
                id == R.id.toggleButton_noaa_temp)
            result = DataSource.noaa;
        else if (id == R.id.toggleButton_yrno_ne_wind ||
                id == R.id.toggleButton_yrno_ne_precip ||
                id == R.id.toggleButton_yrno_ne_press ||
                id == R.id.toggleButton_yrno_ne_temp ||
                id == R.id.toggleButton_yrno_ne_windstrength)
            result = DataSource.yrno_ne;
        else if (id == R.id.toggleButton_yrno_ce_wind ||
                id == R.id.toggleButton_yrno_ce_precip ||
                id == R.id.toggleButton_yrno_ce_press ||
                id == R.id.toggleButton_yrno_ce_temp ||
                id == R.id.toggleButton_yrno_ce_windstrength)
            result = DataSource.yrno_ce;
        else if (id == R.id.toggleButton_bsh_baltic_sea)
            result = DataSource.bsh_bs;
        else if (id == R.id.toggleButton_bsh_german_bight)
            result = DataSource.bsh_gbi;
        else if (id == R.id.toggleButton_bsh_north_sea)
            result = DataSource.bsh_ns;
        else if (id == R.id.toggleButton_bsh_german_baltic)
            result = DataSource.bsh_gba;
        else if (id == R.id.toggleButton_nltides_levels)
            result = DataSource.nltides_levels;
        else if (id == R.id.toggleButton_nltides_currents)
            result = DataSource.nltides_currents;
        else if (id == R.id.toggleButton_rws_kustfijn_currents ||
                id == R.id.toggleButton_rws_kustfijn_levels ||
                id == R.id.toggleButton_rws_kustfijn_depths)
            result = DataSource.kustfijn;
        else if (id == R.id.toggleButton_harmonie_wind ||
                id == R.id.toggleButton_harmonie_precip ||
                id == R.id.toggleButton_harmonie_press ||
                id == R.id.toggleButton_harmonie_temp)
            result = DataSource.harmonie;
        else if (id == R.id.toggleButton_noaawaves_waves)
            result = DataSource.noaawaves;
        else if (id==R.id.toggleButton_rws_waves_north_sea)
            result = DataSource.rwswaves_ns;
        else if (id==R.id.toggleButton_rws_waves_ijsselmeer)
            result = DataSource.rwswaves_ym;
        else if (id==R.id.toggleButton_rws_waves_markermeer)
            result = DataSource.rwswaves_mm;
        else if (id==R.id.toggleButton_rws_waves_gooi_eem_meer)
            result = DataSource.rwswaves_gem;
        else if (id==R.id.toggleButton_rws_waves_ketel_vosse_meer)
            result = DataSource.rwswaves_kvm;
        else if (id==R.id.toggleButton_rws_waves_zwartemeer)
            result = DataSource.rwswaves_zm;
        else {
            // Unmatched ids are logged, and the caller receives null.
            Log.e("LayerHelper", "getSourceEById returning null with id: " + id);
            result = null;
        }

        return result;
    }

    public static String getSourceTitle(Resources r, String sourceName) {
        // Stays null when sourceName matches no constant, which selects the early return below.
        DataSource source = null;
        // The loop runs over every constant without breaking; names are unique, so at most one
        // matches.
        for (DataSource s : DataSource.values())
            if (s.name().equals(sourceName))
                source = s;
        // A name that is no constant, such as an imported source's name, is shown as its own
        // title.
        if (source == null)
            return sourceName;

        final int resId;
        switch (source) {
            case ugrib:
                resId = R.string.title_ugrib;
                break;
            case noaa:
                resId = R.string.title_noaa;
                break;
            case yrno_ne:
                resId = R.string.title_yrno_ne;
                break;
            case yrno_ce:
                resId = R.string.title_yrno_ce;
                break;
            // The four bsh regions share one title, so the title alone does not tell them apart.
            case bsh_bs:
            case bsh_gba:
            case bsh_gbi:
            case bsh_ns:
                resId = R.string.title_bsh;
                break;
            // The bsh_exp constants get a title here, though createSource has no branch for them.
            case bsh_exp_gb:
            case bsh_exp_wb:
                resId = R.string.title_bsh_exp;
                break;
            // Levels and currents from nltides share one title.
            case nltides_levels:
            case nltides_currents:
                resId = R.string.title_nltides;
                break;
            case kustfijn:
                resId = R.string.title_rws_kustfijn;
                break;
            case kustfijn_astro:
                resId = R.string.title_rws_kustfijn_astro;
                break;
            case harmonie:
                resId = R.string.title_harmonie;
                break;
            // Wave forecasts from noaawaves reuse the noaa title.
            case noaawaves:
                resId = R.string.title_noaa;
                break;
            // All six rws waves areas share one title.
            case rwswaves_ns:
            case rwswaves_ym:
            case rwswaves_mm:
            case rwswaves_gem:
            case rwswaves_kvm:
            case rwswaves_zm:
                resId = R.string.title_rws_waves;
                break;
            // Reached by knmi and imported, which get an empty title rather than their name.
            default:
                return "";
        }
        // resId is set on every path that reaches here, since default returns first.
        final String result = r.getString(resId);
        return result;
    }

    public static MeteoLayer createLayer(MeteoOverlay parent, String name, MeteoTidesSource source) {
        MeteoLayer result;

        // name must be a full layer label, not a class name: the ugrib wind toggle id as a decimal
        // string gives WindArrowLayer, as does "track-com.seltefen.weather.WindArrowLayer".
        String className = getHandlerClassName(name);
        // Every handler class gets the same three arguments, with the label passed on as the
        // layer's name.
        if (className.equals(WindArrowLayer.class.getName()))
            result = new WindArrowLayer(parent, name, source);

        else if (className.equals(PrecipitationLayer.class.getName()))
            result = new PrecipitationLayer(parent, name, source);

        else if (className.equals(IsolineOverlay.class.getName()))
            result = new IsolineOverlay(parent, name, source);

        else if (className.equals(TemperatureLayer.class.getName()))
            result = new TemperatureLayer(parent, name, source);

        else if (className.equals(WindSpeedLayer.class.getName()))
            result = new WindSpeedLayer(parent, name, source);

        else if (className.equals(LayerGridPoints.class.getName()))
            result = new LayerGridPoints(parent, name, source);

        else if (className.equals(StationPointsLayer.class.getName()))
            result = new StationPointsLayer(parent, name, source);

        else if (className.equals(TidesLayer.class.getName()))
            result = new TidesLayer(parent, name, source);

        else if (className.equals(LayerCurrentsCurvedGrid.class.getName()))
            result = new LayerCurrentsCurvedGrid(parent, name, source);

        else if (className.equals(LevelsCurvedGridLayer.class.getName()))
            result = new LevelsCurvedGridLayer(parent, name, source);

        else if (className.equals(DepthsCurvedGridLayer.class.getName()))
            result = new DepthsCurvedGridLayer(parent, name, source);

        else if (className.equals(WaveArrowLayer.class.getName()))
            result = new WaveArrowLayer(parent, name, source);

        else
            result = null;

        // null when the class name matches none of the branches, including the "" returned for an
        // unresolved label, so callers must handle a missing layer.
        return result;
    }

    public static Bundle buildLayerArguments(Resources resources, String parentLabel, String moreTitle) {

        // Only options set to true are stored; a key left out reads as false through
        // Bundle.getBoolean's default.
        Bundle extras = new Bundle();

        String name = parentLabel;
        // For a toggle label this is its DataSource name; for the dash form it is the text before
        // the last dash, which may be no source name at all.
        String keyword = getSourceNameForLayer(name);
        extras.putString("layerLabel", name);
        // The title joins the source title and the full handler class name, e.g. "<ugrib title> -
        // com.seltefen.weather.WindArrowLayer".
        extras.putString("title", getSourceTitle(resources, keyword) + " - " + getHandlerClassName(name));

        // The handler class picks which options the layer dialog offers; a label that resolves to
        // "" matches no branch and gets no flags.
        String hc = getHandlerClassName(name);
        // Wind arrows get the fullest set, including level and levelFactor.
        if (hc.equals(WindArrowLayer.class.getName())) {
            extras.putBoolean("showIntensity", true);
            extras.putBoolean("showSymbols", true);
            extras.putBoolean("showNumbers", true);
            extras.putBoolean("color", true);
            extras.putBoolean("level", true);
            extras.putBoolean("levelFactor", true);
            extras.putBoolean("updateButton", true);
        } else if (hc.equals(PrecipitationLayer.class.getName())) {
            extras.putBoolean("level", true);
            extras.putBoolean("updateButton", true);
        } else if (hc.equals(IsolineOverlay.class.getName())) {
            extras.putBoolean("color", true);
            extras.putBoolean("level", true);
            extras.putBoolean("updateButton", true);
        } else if (hc.equals(TemperatureLayer.class.getName())) {
            extras.putBoolean("showNumbers", true);
            extras.putBoolean("updateButton", true);
        } else if (hc.equals(WindSpeedLayer.class.getName())) {
            // wind speed layers get no extra options
        } else if (hc.equals(LayerGridPoints.class.getName())) {
            extras.putBoolean("showIntensity", true);
            extras.putBoolean("showSymbols", true);
            extras.putBoolean("showNumbers", true);
            extras.putBoolean("color", true);
            extras.putBoolean("updateButton", true);
        } else if (hc.equals(TidesLayer.class.getName())) {
            extras.putBoolean("color", true);
        } else if (hc.equals(StationPointsLayer.class.getName())) {
            extras.putBoolean("showNumbers", true);
            extras.putBoolean("color", true);
        } else if (hc.equals(LayerCurrentsCurvedGrid.class.getName())) {
            extras.putBoolean("showNumbers", true);
            extras.putBoolean("color", true);
            extras.putBoolean("updateButton", true);
        } else if (hc.equals(LevelsCurvedGridLayer.class.getName())) {
            extras.putBoolean("showNumbers", true);
            extras.putBoolean("color", true);
            extras.putBoolean("updateButton", true);
        } else if (hc.equals(DepthsCurvedGridLayer.class.getName())) {
            extras.putBoolean("showNumbers", true);
            extras.putBoolean("color", true);
            extras.putBoolean("updateButton", true);
        } else if (hc.equals(WaveArrowLayer.class.getName())) {
            extras.putBoolean("color", true);
            extras.putBoolean("showSymbols", true);
            extras.putBoolean("showNumbers", true);
            extras.putBoolean("updateButton", true);
        }

        // find source of the ID and disable update if not existing
        boolean disableUpdate = true;
        // This check must follow the per-class block so it can overwrite an updateButton set to
        // true there; e.g. "track-com.seltefen.weather.WindArrowLayer" keeps its other wind
        // options but ends with updateButton false, since "track" is no constant.
        for (DataSource s : DataSource.values())
            if (s.name().equals(keyword))
                disableUpdate = false;
        // A keyword equal to any constant, even "imported" or "knmi", leaves the per-class value
        // in place.
        if (disableUpdate)
            extras.putBoolean("updateButton", false);

        return extras;
    }

    public static int getSourceMenuId(DataSource source) {
        // A switch on an enum reads the value's ordinal, so a null source throws before any case
        // is tried.
        switch (source) {
            case ugrib:
                return R.id.MT_ugrib_from;
            case noaa:
                return R.id.MT_noaa_from;
            case yrno_ne:
                return R.id.MT_yrno_ne_from;
            case yrno_ce:
                return R.id.MT_yrno_ce_from;
            case nltides_levels:
            case nltides_currents:
                // Both nltides sources share one menu item.
                return R.id.MT_nltides_from;
            case kustfijn:
                return R.id.MT_rws_kustfijn_from;
            case harmonie:
                return R.id.MT_harmonie_from;
            case noaawaves:
                return R.id.MT_noaawaves_from;
        }
        // -1 for every constant without a case, such as the bsh and rwswaves sources, knmi and
        // imported.
        return -1;
    }


}
