/*
 * Reads a binary file of curvilinear grids that carry time-stepped variables (VELU and VELV
 * current components, SEP, waterDepth) and answers point queries by blending in time and then
 * across the four corners of the grid cell that holds the position. createSource registers a
 * single instance in the overlay's pending list. If the file is absent it asks GribDownloader for
 * it; otherwise load parses it on a background thread and then initialises the time range and
 * requests a redraw. selectTimeframe must run before any value getter, because they all read the
 * timeIndex and timeFraction it sets. Spatial lookups go through Grid.interpolateWeights, which
 * uses a cell index read from or written to kustfijn_index.res, a point-in-quad test and an
 * inverse bilinear solve.
 */
package com.seltefen.weather;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.map.overlay.OverlayRenderer;
import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;
import com.seltefen.util.DisplayUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A MeteoTidesSource for the kustfijn grid file. The parsed file in gridData and the time position
 * in timeIndex and timeFraction are shared by every query method.
 */
public class KustfijnSource extends MeteoTidesSource {

    /**
     * Stays null until loadGrid succeeds. Both the background task in load and computeExtent
     * replace it with a freshly parsed file.
     */
    public GridFile gridData;

    /**
     * Set only by updateOverlayFlags. It is true when a currents layer is present together with a
     * levels or depths layer.
     */
    public boolean hasWeatherOverlay = false;

    /**
     * Position between subgrid timeIndex and timeIndex + 1, in the range [0, 1). It is NaN until
     * selectTimeframe first finds a bracketing pair, and it keeps its old value when a later call
     * finds none.
     */
    public double timeFraction = Double.NaN;

    /**
     * -1 means no pair of subgrids brackets the last requested time. The value getters then return
     * null or NaN instead of reading subgrids.
     */
    public int timeIndex = -1;

    public KustfijnSource() {
        dataSource = LayerHelper.DataSource.kustfijn;
    }

    /**
     * If a KustfijnSource is already pending, that instance is returned and this one is not added,
     * so the overlay holds at most one. The activity field of this object is still set before that
     * check.
     */
    @Override
    public MeteoTidesSource createSource(MeteoOverlay activity) {
        DisplayUtils.printCallerName();
        this.activity = activity;

        for (MeteoTidesSource mts : activity.pendingItems) {
            if (mts instanceof KustfijnSource) {
                return mts;
            }
        }

        dataSource = LayerHelper.DataSource.kustfijn;
        activity.pendingItems.add(this);
        version = 4;

        // This is the same file that load and computeExtent read through loadGrid with subDir
        // "/seltefen/weather/".
        String path = DisplayUtils.getExternalFilesDir() + "/" + "seltefen" + "/" + "weather" + "/" + "kustfijn.sbf";
        if (!(new File(path)).exists()) {
            refresh(this);
        } else {
            load();
        }

        return this;
    }

    /**
     * The map view is handed to GribDownloader; when the drawer has no map view, no request is
     * made and nothing else happens.
     */
    @Override
    public void refresh(MeteoTidesSource mts) {
        if (activity.drawer.mapView != null) {
            new GribDownloader().updateWindGribForView(mts, activity.drawer.mapView);
        }
    }

    /**
     * Shows a loading toast, parses the file off the main thread, then notifies the user and
     * redraws on the main thread.
     */
    @Override
    public void load() {
        DisplayUtils.printCallerName();

        if (MainActivity.instance != null) {
            MainActivity.showShortToast(MainActivity.instance.getString(
                    ResourceIds.StringIds.meteotides_loading) + " " +
                    MainActivity.instance.getString(ResourceIds.StringIds.title_rws_kustfijn) +
                    "...");
        }

        (new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... none) {
                // gridData is written from the pool thread, so readers on the main thread see it
                // only after onPostExecute runs.
                gridData = loadGrid("/seltefen/weather/", "kustfijn.sbf");
                if (gridData != null) {
                    // The returned index is discarded; the effect kept is that kustfijn_index.res
                    // is read or, when missing or unreadable, built and written before the first
                    // interpolation needs it.
                    gridData.grids[0].loadIndex();
                }

                return null;
            }

            // Runs on the main thread even when parsing failed and gridData is null, so the time
            // range is initialised and a redraw is requested either way.
            protected void onPostExecute(Void result) {
                if (MainActivity.instance != null) {
                    MainActivity.showShortToast(MainActivity.instance.getString(
                            ResourceIds.StringIds.meteotides_loaded));
                }

                KustfijnSource.super.initTimeRange();
                activity.drawer.requestRedraw();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * The sentinels -1 and NaN are what get saved when computeExtent finds no file or no
     * variables.
     */
    @Override
    public void updateViews() {
        int[] dateRange = new int[]{-1, -1};
        double[] bounds = new double[]{Double.NaN, Double.NaN, Double.NaN, Double.NaN};

        computeExtent(dateRange, bounds);

        saveDateRange(dateRange[0], dateRange[1]);
        saveBounds(bounds);
    }

    /**
     * Parses the whole file again (replacing gridData) and reports the first and last subgrid
     * times of the first variable in minutes. It also reports the extent of that variable's grid
     * as {min lon, max lat, max lon, min lat}.
     */
    void computeExtent(int[] dateRange, double[] bounds) {
        String path = DisplayUtils.getExternalFilesDir() + "/" + "seltefen" + "/" + "weather" + "/" + "kustfijn.sbf";
        if (!(new File(path)).exists()) {
            return;
        }

        gridData = loadGrid("/seltefen/weather/", "kustfijn.sbf");

        if (gridData != null && gridData.variables.length > 0) {
            GridVariable v = gridData.variables[0];
            Subgrid[] subgrids = v.subgrids;
            if (subgrids.length >= 1) {

                // Might be trouble when subgrids[subgrids.length - 1].timestamp is > Int.MaxValue
                dateRange[0] = (int) (subgrids[0].timestamp / (1000 * 60));
                dateRange[1] = (int) (subgrids[subgrids.length - 1].timestamp / (1000 * 60));
            }

            // The extent is taken from the grid of the first variable only; other grids in the
            // file are not scanned.
            Grid g = gridData.grids[v.gridIndex];
            for (int i = 0; i < g.pointCount; ++i) {
                // The negated tests let the NaN start values be replaced by the first point, since
                // every comparison with NaN is false. From then on, bounds[0] keeps the smallest
                // longitude, bounds[1] the largest latitude, bounds[2] the largest longitude and
                // bounds[3] the smallest latitude.
                if (!(g.lons[i] >= bounds[0])) {
                    bounds[0] = g.lons[i];
                }

                if (!(g.lats[i] <= bounds[1])) {
                    bounds[1] = g.lats[i];
                }

                if (!(g.lons[i] <= bounds[2])) {
                    bounds[2] = g.lons[i];
                }

                if (!(g.lats[i] >= bounds[3])) {
                    bounds[3] = g.lats[i];
                }
            }
        }
    }

    @Override
    public long alignTime(long time) {
        // Adds 12 hours, which is 43,200,000 ms, to the given time.
        return time + 1000 * 60 * 60 * 12;
    }

    @Override
    public boolean hasValidPoint(int t, int point) {
        // Every node counts as valid here; no-data samples surface as NaN from
        // GridVariable.getValueAt instead.
        return true;
    }

    @Override
    public boolean isIndexValid(int index) {
        return true;
    }

    /**
     * Scans linearly for i with t[i] <= time < t[i+1]. With timestamps 0, 3,600,000 and 7,200,000
     * and a time of 5,400,000, it picks i = 1 with fraction (5,400,000 - 3,600,000) / 3,600,000 =
     * 0.5. A time before the first stamp, at or after the last, or a layer with one subgrid leaves
     * timeIndex at -1.
     */
    public void selectTimeframe(GridVariable layer, long time) {
        Subgrid[] subgrids = layer.subgrids;
        Log.d("marlo", "SourceKustFijn " + subgrids[0].timestamp + " " + layer.subgrids[layer.subgrids.length - 1].timestamp
                + " " + time);
        timeIndex = -1;
        for (int i = 0; i < layer.subgrids.length - 1; ++i) {
            if ((time >= layer.subgrids[i].timestamp) && (time < layer.subgrids[i + 1].timestamp)) {
                long timeBefore = layer.subgrids[i].timestamp;
                long timeAfter = layer.subgrids[i + 1].timestamp;
                timeIndex = i;
                timeFraction = (double) (time - timeBefore) / (timeAfter - timeBefore);
                break;
            }
        }
    }

    /**
     * Exact, case-sensitive match on the variable name, first hit wins; returns null when nothing
     * matches. gridData must already be loaded.
     */
    GridVariable findVariable(String name) {
        for (GridVariable v : gridData.variables) {
            if (v.name.equals(name)) {
                return v;
            }
        }

        return null;
    }

    /**
     * Returns the time-blended {u, v} at one grid point. It returns null when either variable is
     * missing, no timeframe is selected, or a VELU sample is no-data.
     */
    public double[] getCurrentVector(int index) {
        GridVariable u = findVariable("VELU");
        GridVariable v = findVariable("VELV");
        if ((u == null) || (v == null)) {
            return null;
        }

        Subgrid[] subgrids = u.subgrids;
        if (!(timeIndex >= 0)) {
            return null;
        }

        float vel1u = u.getValueAt(timeIndex, index);
        float vel2u = u.getValueAt(timeIndex + 1, index);
        if (Float.isNaN(vel1u) || Float.isNaN(vel2u)) {
            return null;
        }

        float vel1v = v.getValueAt(timeIndex, index);
        float vel2v = v.getValueAt(timeIndex + 1, index);
        double[] uv = new double[2];
        // Linear blend in time. With vel1u 0.4, vel2u 0.8 and timeFraction 0.25: 0.4 × 0.75 + 0.8
        // × 0.25 = 0.5.
        uv[0] = vel1u * (1.0D - timeFraction) + vel2u * timeFraction;
        uv[1] = vel1v * (1.0D - timeFraction) + vel2v * timeFraction;

        return uv;
    }

    /**
     * Blends in space the time-blended vectors of the four corner points of the cell holding the
     * position. The result is null outside the grid or when any corner has no vector. Both
     * components use the cell found on the VELU grid.
     */
    public double[] getCurrentAt(double lon, double lat) {
        int[] cell = new int[4];
        double[] fraction = new double[4];

        GridVariable var = findVariable("VELU");

        if (!gridData.grids[var.gridIndex].interpolateWeights(cell, fraction, lon, lat)) {
            return null;
        }

        double[] vel = new double[]{0.0D, 0.0D};

        for (int vi = 0; vi < 4; ++vi) {
            double[] values = getCurrentVector(cell[vi]);
            if (values == null) {
                return null;
            }

            // The weights from interpolateWeights sum to 1, so the result stays a weighted mean;
            // at the cell centre each corner contributes 0.25.
            vel[0] += values[0] * fraction[vi];
            vel[1] += values[1] * fraction[vi];
        }

        return vel;
    }

    /**
     * Same time blend as getCurrentVector, applied to SEP. A no-data sample becomes NaN in
     * getValueAt, and that NaN carries into the result.
     */
    public float getSeparationAtNode(int index) {
        GridVariable sep = findVariable("SEP");

        if (sep == null) {
            return Float.NaN;
        }

        Subgrid[] subgrids = sep.subgrids;
        if (!(timeIndex >= 0)) {
            return Float.NaN;
        }

        float v1 = sep.getValueAt(timeIndex, index);
        float v2 = sep.getValueAt(timeIndex + 1, index);
        return (float) (v1 * (1 - timeFraction) + v2 * timeFraction);
    }

    /**
     * Weighted sum of the four corners' separations. A NaN at any corner makes the whole result
     * NaN.
     */
    public float getSeparationAtPosition(double lon, double lat) {
        int[] cell = new int[4];
        double[] fraction = new double[4];

        GridVariable sep = findVariable("SEP");

        if (!gridData.grids[sep.gridIndex].interpolateWeights(cell, fraction, lon, lat)) {
            return Float.NaN;
        }

        int count = 0;
        float vel = 0.0F;

        for (int vi = 0; vi < 4; ++vi) {
            float value = getSeparationAtNode(cell[vi]);
            ++count;

            vel += value * fraction[vi];
        }

        if (count == 0) {
            return Float.NaN;
        }

        return vel;
    }

    /**
     * Time-blended waterDepth at one grid point. It is NaN when the variable is absent or no
     * timeframe is selected.
     */
    public float getWaterDepthAt(int index) {
        GridVariable depth = findVariable("waterDepth");

        if (depth == null) {
            return Float.NaN;
        }

        if (!(timeIndex >= 0)) {
            return Float.NaN;
        }

        float v1 = depth.getValueAt(timeIndex, index);
        float v2 = depth.getValueAt(timeIndex + 1, index);
        return (float) (v1 * (1 - timeFraction) + v2 * timeFraction);
    }

    /**
     * File layout, read in order: the grid count; for each grid its width, height, point count,
     * then one unsigned grid position per point, all latitudes and all longitudes as doubles; the
     * variable count and each variable's header; the frame count; then per frame a timestamp
     * double followed by every variable's raw values in variable order. Any exception ends the
     * read with null, and the stream is closed in every case.
     */
    public static GridFile loadGrid(String subDir, String name) {
        FileInputStream inputStream = null;

        try {
            Log.d("Marlo", "loadGridInfoByteformat");
            Log.d("Marlo", "loading: " + name);
            File grdFile = new File(DisplayUtils.getExternalFilesDir().getPath() + subDir + name);
            inputStream = new FileInputStream(grdFile);
            FileChannel channel = inputStream.getChannel();

            int gridCount = (int) DisplayUtils.readUnsignedInt(channel);
            if (gridCount > 1000) {
                // More than 1000 grids is treated as an invalid file.
                return null;
            }

            Grid[] grids = new Grid[gridCount];
            for (int gridIndex = 0; gridIndex < gridCount; ++gridIndex) {
                Grid grid = new Grid();

                grid.width = (int) DisplayUtils.readUnsignedInt(channel);
                grid.height = (int) DisplayUtils.readUnsignedInt(channel);
                grid.pointCount = (int) DisplayUtils.readUnsignedInt(channel);
                Log.d("Marlo", "dimensions: " + grid.width + " " + grid.height);
                grid.cellToNode = new int[grid.pointCount];
                // nodeIndexByCell inverts cellToNode: a row-major position i + j × width maps to
                // its point index, and -1 marks positions without a point. A stored position
                // outside width × height throws, and the whole load returns null.
                grid.nodeIndexByCell = new int[grid.width * grid.height];
                Arrays.fill(grid.nodeIndexByCell, -1);
                ByteBuffer buf = DisplayUtils.readLeBuffer(channel, grid.pointCount * 4);
                for (int nodei = 0; nodei < grid.pointCount; ++nodei) {
                    // The mask reads the 32 bits as unsigned before narrowing to int.
                    long nodeUL = buf.getInt() & 0xFFFFFFFFL;
                    grid.cellToNode[nodei] = (int) nodeUL;
                    grid.nodeIndexByCell[(int) nodeUL] = nodei;
                }

                buf = DisplayUtils.readLeBuffer(channel, grid.pointCount * 8);
                grid.lats = new double[grid.pointCount];
                for (int pointi = 0; pointi < grid.pointCount; ++pointi) {
                    grid.lats[pointi] = buf.getDouble();
                }

                buf = DisplayUtils.readLeBuffer(channel, grid.pointCount * 8);
                grid.lons = new double[grid.pointCount];
                for (int pointi = 0; pointi < grid.pointCount; ++pointi) {
                    grid.lons[pointi] = buf.getDouble();
                }

                grids[gridIndex] = grid;
            }

            int variableCount = (int) DisplayUtils.readUnsignedInt(channel);
            GridVariable[] variables = new GridVariable[variableCount];
            for (int variablei = 0; variablei < variableCount; ++variablei) {
                GridVariable variable = new GridVariable();
                variables[variablei] = variable;
                variable.name = DisplayUtils.readString(channel);
                variable.gridIndex = (int) DisplayUtils.readUnsignedInt(channel);
                byte bdata = DisplayUtils.readByte((ReadableByteChannel) channel);

                // A type byte of 1 means one byte per value and 2 means two. Any other value
                // leaves the type name empty, so the variable adds no bytes to a frame and its
                // subgrids stay null.
                String vbitDepth = "";
                if (bdata == 1) {
                    vbitDepth = Byte.class.getName();
                } else if (bdata == 2) {
                    vbitDepth = Short.class.getName();
                }

                variable.typeNameAlt = vbitDepth;
                variable.typeName = variable.typeNameAlt;
                // The Copy fields start with the same offset, scale and no-data values as the
                // working fields.
                variable.offset = variable.offsetCopy = DisplayUtils.readInt(channel);
                variable.scale = variable.scaleCopy = DisplayUtils.readFloat(channel);
                variable.rawNoData = variable.rawNoDataCopy = DisplayUtils.readInt(channel);
            }

            int timeCount = (int) DisplayUtils.readUnsignedInt(channel);
            for (GridVariable variable : variables) {
                variable.subgrids = new Subgrid[timeCount];
            }

            for (int dataframei = 0; dataframei < timeCount; ++dataframei) {
                // The stored double is rounded to a whole number. computeExtent treats it as
                // milliseconds, and selectTimeframe compares it with the caller's time.
                long timestamp = Math.round(DisplayUtils.readDouble(channel) * 1);

                // Sums one frame's size so the frame is read in one buffer. For example, two short
                // variables plus one byte variable on a 1,000-point grid give 2 × 2,000 + 1,000 =
                // 5,000 bytes.
                int expectedReadLen = 0;
                for (GridVariable variable : variables) {
                    int vbytes = 0;
                    if (variable.typeNameAlt.equals(Byte.class.getName())) {
                        vbytes = 1;
                    } else if (variable.typeNameAlt.equals(Short.class.getName())) {
                        vbytes = 2;
                    }

                    Grid grid = grids[variable.gridIndex];
                    expectedReadLen += grid.pointCount * vbytes;
                }

                ByteBuffer framed = DisplayUtils.readLeBuffer(channel, expectedReadLen);
                for (GridVariable variable : variables) {
                    if (variable.typeNameAlt.equals(Byte.class.getName())) {
                        Grid grid = grids[variable.gridIndex];
                        byte[] elements = new byte[grid.pointCount];
                        if (!"".isEmpty() && !"".contains(variable.name))
                            ((Buffer) framed).position(framed.position() + elements.length);
                        else {
                            framed.get(elements);

                            variable.subgrids[dataframei] = new ByteSubgrid(elements.length);
                            ((ByteSubgrid) variable.subgrids[dataframei]).data = elements.clone();
                            variable.subgrids[dataframei].timestamp = timestamp;
                        }
                    } else if (variable.typeNameAlt.equals(Short.class.getName())) {
                        // The short values are read with absolute getShort calls, which leave the
                        // buffer position unchanged, so the position is advanced by pointCount × 2
                        // afterwards. With voffset 1,000 and 500 points, the next variable starts
                        // at 2,000.
                        int voffset = framed.position();
                        int vbytes = 2;
                        if (!"".isEmpty() && !"".contains(variable.name))
                            ;
                        else {
                            ShortSubgrid subgrid_ = new ShortSubgrid(grids[variable.gridIndex].pointCount);
                            for (int itemi = 0; itemi < subgrid_.data.length; ++itemi) {
                                subgrid_.data[itemi] = framed.getShort(voffset + itemi * vbytes);
                            }

                            variable.subgrids[dataframei] = subgrid_;
                            variable.subgrids[dataframei].timestamp = timestamp;
                        }

                        ((Buffer) framed).position(voffset + grids[variable.gridIndex].pointCount * vbytes);
                    }
                }

                Log.d("Marlo", "read timeframe into subgrid with time: " + timestamp);
            }

            GridFile fileInfo = new GridFile();
            fileInfo.grids = grids;
            fileInfo.variables = variables;
            fileInfo.timeCount = timeCount;
            return fileInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works on a clone so the test layer is considered without being added to activity.layers. The
     * flag becomes true when a currents layer is present together with a levels or depths layer.
     */
    public void updateOverlayFlags(MeteoLayer testlayer) {
        ArrayList<MeteoLayer> layers = (ArrayList<MeteoLayer>) activity.layers.clone();
        layers.add(testlayer);

        boolean curr = false;
        boolean level = false;
        boolean depth = false;

        for (MeteoLayer layer : layers) {
            String classname = LayerHelper.getHandlerClassName(layer.layerId);
            if (classname.equals(LayerCurrentsCurvedGrid.class.getName())) {
                curr = true;
            } else if (classname.equals(LevelsCurvedGridLayer.class.getName())) {
                level = true;
            } else if (classname.equals(DepthsCurvedGridLayer.class.getName())) {
                depth = true;
            }
        }

        hasWeatherOverlay = curr && (level || depth);
    }

    /**
     * Result of loadGrid. Each variable points to its grid by position in grids, and every
     * variable has timeCount subgrids.
     */
    static class GridFile {
        public Grid[] grids;
        public GridVariable[] variables;
        public int timeCount;
    }

    /**
     * 2D vector; in Grid, x holds longitude and y latitude.
     */
    static class Vec2 {
        public double x;
        public double y;

        Vec2(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    static class Geometry {
        /**
         * The z component of the 2D cross product; its sign tells which way b turns from a.
         */
        static double cross(Vec2 a, Vec2 b) {
            return a.x * b.y - a.y * b.x;
        }

        static Vec2 subtract(Vec2 a, Vec2 b) {
            return new Vec2(a.x - b.x, a.y - b.y);
        }

        static Vec2 add(Vec2 a, Vec2 b) {
            return new Vec2(a.x + b.x, a.y + b.y);
        }

        // Returns {v, u} of p0 inside the quadrilateral p1..p4, or null if
        // there is no single solution inside the unit square.
        public static double[] inverseBilinear(
                Vec2 p0, Vec2 p1, Vec2 p2, Vec2 p3, Vec2 p4) {
            // Solves e3 = v × e0 + u × e1 + u × v × e2, where e0 runs p1→p2, e1 runs p1→p4 and e2
            // is the bilinear twist term. Crossing both sides with e0 + u × e2 removes v and
            // leaves a × u² + b × u + c = 0. v is then recovered from the x components.
            Vec2 e0 = subtract(p2, p1);
            Vec2 e1 = subtract(p4, p1);
            Vec2 e2 = subtract(add(subtract(p1, p2), p3), p4);
            Vec2 e3 = subtract(p0, p1);

            double a = cross(e2, e1);
            double b = cross(e0, e1) + cross(e3, e2);
            double c = cross(e3, e0);

            double d = (b * b) - (4 * a * c);
            if (d < 0.0) {
                return null;
            }

            d = Math.sqrt(d);

            double u0 = (-b - d) / (2 * a);
            double v0 = (e3.x - u0 * e1.x) / (e0.x + u0 * e2.x);
            // The bounds are strict, so a point exactly on an edge or corner (u or v equal to 0 or
            // 1) is not accepted. When both roots or neither root qualify, null is returned.
            boolean valid0 = (u0 > 0.0) && (u0 < 1.0) && (v0 > 0.0) && (v0 < 1.0);

            double u1 = (-b + d) / (2 * a);
            double v1 = (e3.x - u1 * e1.x) / (e0.x + u1 * e2.x);
            boolean valid1 = (u1 > 0.0) && (u1 < 1.0) && (v1 > 0.0) && (v1 < 1.0);

            double[] uv = null;
            if (valid0 && !valid1) {
                uv = new double[]{v0, u0};
            }

            if (!valid0 && valid1) {
                uv = new double[]{v1, u1};
            }

            return uv;
        }
    }

    /**
     * Decodes raw samples as (raw + offset) × scale. For example, raw 120 with offset -100 and
     * scale 0.01 gives 0.2. The no-data test runs on the raw value, before the offset is applied.
     */
    static class GridVariable {
        public String name;
        public String typeName;
        public String typeNameAlt;
        public int offset;
        public float scale;
        public int rawNoData;
        public Subgrid[] subgrids;
        public int gridIndex;

        public int offsetCopy;
        public float scaleCopy;
        public int rawNoDataCopy;

        public static float NO_DATA = Float.NaN;

        /**
         * timeIndex selects the subgrid, and pointIndex is a point index of the variable's grid,
         * not a grid position.
         */
        public float getValueAt(int timeIndex, int pointIndex) {
            int raw = subgrids[timeIndex].valueAt(pointIndex);
            if (raw == rawNoData) {
                return NO_DATA;
            }

            return (float) (raw + offset) * scale;
        }
    }

    /**
     * One time step of raw values, one per grid point. valueAt widens the stored value to int.
     */
    abstract static class Subgrid {
        public long timestamp;

        abstract int valueAt(int index);
    }

    static class ByteSubgrid extends Subgrid {
        public byte[] data;

        public ByteSubgrid() {
        }

        public ByteSubgrid(int count) {
            data = new byte[count];
        }

        @Override
        public int valueAt(int index) {
            // Java bytes are signed, so a stored 0xC8 comes back as -56 before offset and scale
            // are applied.
            return data[index];
        }
    }

    static class ShortSubgrid extends Subgrid {
        public short[] data;

        public ShortSubgrid() {
        }

        public ShortSubgrid(int count) {
            data = new short[count];
        }

        @Override
        public int valueAt(int index) {
            return data[index];
        }
    }

    /**
     * Holds points in file order. cellToNode maps a point index to its row-major grid position,
     * and nodeIndexByCell maps a position back to a point index. A cell is named by the point
     * index of its lower-left corner.
     */
    public static class Grid {
        public int pointCount;
        public int width;
        public int height;
        public int[] cellToNode;
        public int[] nodeIndexByCell;
        public double[] lats;
        public double[] lons;
        public float[] extraValues;
        public static float minusOneFlag = -1.0F;
        public static float minusTwoFlag = -2.0F;
        /**
         * Filled lazily by interpolateWeights on first use.
         */
        CellIndex index;

        Grid() {
        }

        /**
         * The point is accepted when it lies on the same side of all four edges. Because only
         * agreement between the sides is tested, either winding of the corners works.
         */
        public boolean isPointInCell(int cellUL, double lon, double lat) {
            Vec2[] vs = getCellCorners(null, cellUL);

            Vec2 p = new Vec2(lon, lat);
            boolean s0 = edgeSide(p, vs[0], vs[1]) < 0.0;
            boolean s1 = edgeSide(p, vs[1], vs[2]) < 0.0;
            boolean s2 = edgeSide(p, vs[2], vs[3]) < 0.0;
            boolean s3 = edgeSide(p, vs[3], vs[0]) < 0.0;

            return s0 == s1 && s0 == s2 && s0 == s3;
        }

        // Offsets start at the bottom left and proceed counter-clockwise
        private Vec2[] getCellCorners(int[] cornerCoords, int cellUL) {
            // An array shorter than four is ignored rather than partly filled.
            if ((cornerCoords != null) && (cornerCoords.length < 4)) {
                cornerCoords = null;
            }

            Vec2[] vs = new Vec2[4];
            // Example: with width 10, position 23 gives i = 3 and j = 2, so the corners sit at
            // positions 23, 24, 34 and 33. All four positions must hold points.
            int index = cellToNode[cellUL];
            int i = index % width;
            int j = index / width;

            final int[][] dxy = new int[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}};

            for (int vi = 0; vi < 4; ++vi) {
                int i_ = i + dxy[vi][0];
                int j_ = j + dxy[vi][1];

                int nodeIndex = nodeIndexByCell[i_ + j_ * width];
                if (cornerCoords != null) {
                    cornerCoords[vi] = nodeIndex;
                }

                vs[vi] = new Vec2(lons[nodeIndex], lats[nodeIndex]);
            }

            return vs;
        }

        double edgeSide(Vec2 p, Vec2 a, Vec2 b) {
            // Signed area term for p against line a–b: zero when p is on the line, with opposite
            // signs on the two sides.
            return (p.x - b.x) * (a.y - b.y) - (a.x - b.x) * (p.y - b.y);
        }

        /**
         * Fills neighborIndices with the corner point indices, in the order lower-left, right,
         * upper-right, upper-left, and fills weights with their bilinear weights. It returns false
         * when no candidate cell contains the point, when the inverse solve fails, or when weights
         * has fewer than four slots. In that last case the corner indices have already been
         * written.
         */
        boolean interpolateWeights(int[] neighborIndices, double[] weights, double lon, double lat) {
            Log.d("marlo", "getVal " + lon + " " + lat);
            if (index == null) {
                index = loadIndex();
            }

            ArrayList<Integer> gridCells = index.findCells(lon, lat);
            Log.d("marlo", "getVal cells found: " + gridCells.size());

            int involvedCell = -1;
            // Candidates from the index are only near the point, so each one is confirmed with the
            // exact quad test, and the first match is used.
            for (int cellUL : gridCells) {
                if (!isPointInCell(cellUL, lon, lat)) {
                    continue;
                }

                involvedCell = cellUL;
                break;
            }

            if (involvedCell == -1) {
                return false;
            }

            Vec2[] cellPoints = getCellCorners(neighborIndices, involvedCell);

            Vec2 p = new Vec2(lon, lat);
            double[] uv = Geometry.inverseBilinear(p, cellPoints[0], cellPoints[1], cellPoints[2],
                    cellPoints[3]);
            if (uv == null) {
                return false;
            }

            double u = uv[0];
            double v = uv[1];

            if (weights.length < 4) {
                return false;
            }

            // Example: with u 0.25 and v 0.5, the weights are 0.375, 0.125, 0.125 and 0.375, which
            // sum to 1.
            weights[0] = (1 - u) * (1 - v);
            weights[1] = (1 - v) * u;
            weights[2] = u * v;
            weights[3] = (1 - u) * v;
            Log.d("marlo", "getVal u v values: " + uv[0] + " " + uv[1]);

            return true;
        }

        /**
         * A stored index is reused whenever the file exists and deserialises; nothing compares it
         * with the loaded grid, so deleting the file forces a rebuild. IO and class-loading
         * failures fall through to buildIndex, which overwrites the file.
         */
        private CellIndex loadIndex() {
            File indexFile = new File(
                    DisplayUtils.getExternalFilesDir() + "/" + "seltefen" + "/" + "weather" + "/" + "kustfijn_index.res");
            CellIndex result = null;
            if (indexFile.exists()) {
                Log.d("marlo", "SourceKustFijn trying to load curved grid index file");
                FileInputStream fis = null;
                ObjectInputStream is = null;
                try {
                    fis = new FileInputStream(indexFile);
                    is = new ObjectInputStream(fis);
                    result = (CellIndex) is.readObject();
                    is.close();
                    fis.close();

                    Log.d("marlo", "SourceKustFijn curved grid index file loaded");
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(is);
                    closeQuietly(fis);
                }
            }

            return buildIndex(indexFile);
        }

        /**
         * Rebuilds the position-to-point map from cellToNode and gives it to CellIndex. A failed
         * write is only logged; the new index is still returned for this session.
         */
        private CellIndex buildIndex(File indexFile) {
            Log.d("marlo", "SourceKustFijn creating new curved grid index file");

            int[] nodeIndexByCell = new int[width * height];
            Arrays.fill(nodeIndexByCell, -1);
            for (int cellUL = 0; cellUL < cellToNode.length; ++cellUL) {
                nodeIndexByCell[cellToNode[cellUL]] = cellUL;
            }

            CellIndex newIndex = new CellIndex(lons, lats, cellToNode, nodeIndexByCell, width);

            FileOutputStream fos = null;
            ObjectOutputStream os = null;
            try {
                fos = new FileOutputStream(indexFile);
                os = new ObjectOutputStream(fos);

                os.writeObject(newIndex);
                os.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(os);
                closeQuietly(fos);
            }

            return newIndex;
        }

        private static void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Binary searches the latitude-sorted points for the index range
        // between latFrom and latTo.
        public boolean findCellRange(int[] range, double latFrom, double latTo) {
            // Example: with lats {1, 2, 3, 4, 5}, latFrom 2.5 and latTo 4.5, the first search
            // gives 2 and the second leaves lo at 3, so the range is [2, 3], covering 3 and 4. It
            // returns false when no latitude exceeds latFrom.
            int imin = find(0, pointCount, latFrom);
            if (imin == pointCount) {
                return false;
            }
            range[0] = imin;

            int lo = range[0];
            int hi = pointCount;
            while (hi - lo > 1) {
                int m = (hi - lo) / 2 + lo;
                if (lats[m] >= latTo) {
                    hi = m;
                    if (m == 0) {
                        break;
                    }
                } else {
                    lo = m;
                }
            }
            if (hi == 0) {
                return false;
            }
            range[1] = lo;

            return true;
        }

        /**
         * Returns imax, the first index in (imin, imax] found with a latitude above latMax, or the
         * original imax when there is none. Index imin itself is never tested.
         */
        private int find(int imin, int imax, double latMax) {
            // Binary search
            while (imax - imin > 1) {
                int m = (imax - imin) / 2 + imin;
                if (lats[m] > latMax) {
                    if (m == 0) {
                        return m;
                    } else {
                        imax = m;
                    }
                } else {
                    imin = m;
                }
            }

            return imax;
        }

        /**
         * Walks point indices irow_begin through irow_end inclusive. It keeps points whose column
         * and row are both multiples of densityThresh, which must be at least 1, and whose
         * longitude lies within the view. It returns their grid positions, and writes the lowest
         * kept column and row to xy_offset and the thinned box size to size. An empty result
         * leaves both arrays unchanged.
         */
        public ArrayList<Integer> collectCells(OverlayRenderer mapView,
                                               int densityThresh, int irow_begin, int irow_end,
                                               int[] xy_offset, int[] size) {
            Rect gridRect = new Rect(Integer.MAX_VALUE, 0, 0, Integer.MAX_VALUE);

            ArrayList<Integer> cells = new ArrayList<>();
            boolean empty = true;

            for (int itemk = irow_begin; itemk <= irow_end; ++itemk) {
                if (empty) {
                    empty = false;
                }

                int node_ul = cellToNode[itemk];
                int x = node_ul % width;
                int y = node_ul / width;

                if ((x % densityThresh) != 0 || (y % densityThresh) != 0) {
                    continue;
                }

                // Latitude is not tested here; the row range passed in decides which latitudes are
                // walked.
                double lon = lons[itemk];
                if ((mapView.geoBounds.minLon > mapView.geoBounds.maxLon) &&
                        ((lon < mapView.geoBounds.minLon) && (lon > mapView.geoBounds.maxLon))) {
                    continue;
                }
                if ((mapView.geoBounds.minLon < mapView.geoBounds.maxLon) && (lon < mapView.geoBounds.minLon)) {
                    continue;
                }
                if (lon > mapView.geoBounds.maxLon) {
                    continue;
                }

                // gridRect.bottom collects the smallest row and top the largest, matching how
                // j_from and j_to are read below.
                if (x < gridRect.left) {
                    gridRect.left = x;
                }

                if (x > gridRect.right) {
                    gridRect.right = x;
                }

                if (y < gridRect.bottom) {
                    gridRect.bottom = y;
                }

                if (y > gridRect.top) {
                    gridRect.top = y;
                }

                cells.add(node_ul);
            }

            int i_from = 0, i_to = 0, j_from = 0, j_to = 0;
            if (!empty && !cells.isEmpty()) {
                i_from = gridRect.left;
                j_from = gridRect.bottom;
                i_to = gridRect.right;
                j_to = gridRect.top;
            } else {
                return new ArrayList<>();
            }

            xy_offset[0] = i_from;
            xy_offset[1] = j_from;
            // Counts the thinned columns: with densityThresh 4 and kept columns 8 to 20, (20 - 8 +
            // 4) / 4 = 4, namely 8, 12, 16 and 20.
            int width = (i_to - i_from + densityThresh) / densityThresh;
            int height = (j_to - j_from + densityThresh) / densityThresh;
            int fieldLen = width * height;
            if (fieldLen < 0) {
                return new ArrayList<>();
            }

            float[] values = new float[fieldLen];
            Arrays.fill(values, -8388609.0F);

            size[0] = width;
            size[1] = height;
            return cells;
        }

        /**
         * Estimates the on-screen spacing between a point and its right-hand neighbour. It samples
         * points in the range at strides that halve from the largest power of two below the range
         * size, and stops after 30 distances. With fewer than two distances the result is NaN.
         */
        public double getMeanDensity(OverlayRenderer mapView, int irow_begin, int irow_end) {
            int size = irow_end - irow_begin + 1;
            // For a size of 100, pow2 stops at 64 because 128 is not below 100, so the first pass
            // samples i = 31 and 95, and the next samples 15, 47 and 79.
            int pow2 = 1;
            while (pow2 * 2 < size) {
                pow2 *= 2;
            }
            int separation = pow2;

            int gridOffset = 0;
            boolean criteriumReached = false;
            float sumDistances = 0;
            int nDistances = 0;

            // Samples points at halving separations until 30 distances are collected
            while (separation >= 1 && !criteriumReached) {
                gridOffset = separation / 2;

                int i = gridOffset - 1;
                while (i < size && !criteriumReached) {
                    int i1 = i;
                    int k = i1 + irow_begin;

                    double pointLon = lons[k];
                    if ((mapView.geoBounds.minLon > mapView.geoBounds.maxLon) &&
                            ((pointLon < mapView.geoBounds.minLon) && (pointLon > mapView.geoBounds.maxLon))) {
                        i += separation;
                        continue;
                    }
                    if ((mapView.geoBounds.minLon < mapView.geoBounds.maxLon) && (pointLon < mapView.geoBounds.minLon)) {
                        i += separation;
                        continue;
                    }
                    if (pointLon > mapView.geoBounds.maxLon) {
                        i += separation;
                        continue;
                    }

                    // The next position in the same row. When it is a multiple of width, the point
                    // sits in the last column; for example, with width 10, position 19 gives 20.
                    // In either that case or when nothing is stored there, the point has no
                    // neighbour to measure against.
                    int cellRight = cellToNode[k] + 1;

                    if (cellRight % width == 0 || nodeIndexByCell[cellRight] == -1) {
                        // No data to the right
                        i += separation;
                        continue;
                    }

                    k = nodeIndexByCell[cellRight];

                    if (i < 0) {
                        Log.e("marlo", "Error in SourceKustFijn.getMeanDensity: i < 0");
                    } else {
                        // Both points are projected to screen pixels, so the distance is in pixels
                        // and changes with zoom.
                        Point p1 = mapView.project(new org.osmdroid.util.GeoPoint(lats[i + irow_begin], lons[i + irow_begin]));
                        Point p2 = mapView.project(new org.osmdroid.util.GeoPoint(lats[k], lons[k]));
                        sumDistances += (float) Math.sqrt(Math.pow(p1.x - p2.x, 2.0) + Math.pow(p1.y - p2.y, 2.0));
                        ++nDistances;

                        if (nDistances == 30) {
                            criteriumReached = true;
                        }
                    }

                    i += separation;
                }

                separation /= 2;
            }

            if (nDistances >= 2) {
                return sumDistances / (nDistances - 1);
            } else {
                return Double.NaN;
            }
        }
    }
}
