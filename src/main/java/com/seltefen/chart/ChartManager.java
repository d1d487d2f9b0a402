/*
 * Keeps a process-wide list of chart nodes read from chart files in the chart directory. It loads
 * and refreshes that list on background tasks and derives several things from it: parent and child
 * overlap links between charts, per-layer summary states, a coverage region and product flags.
 * startLoad compares each file with the node already listed, keeps exact matches by marking them,
 * drops unmarked nodes and queues new or changed files for LoadChartsTask. That task reads the
 * files, restores each chart's active and shown state from the dkw2charts table, then recomputes
 * overlaps, states, region and flags in that order, reporting progress to the handler. The loading
 * and loadState fields are shared between the starters and the task callbacks.
 */
package com.seltefen.chart;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.ActivationManager.ActivationCode;
import com.seltefen.util.CartesianPoint;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.Line2D;
import com.seltefen.util.MediaFile;
import com.seltefen.util.ResultCode;
import com.seltefen.util.Resources2;
import com.seltefen.util.Vec2;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.doc.values.IntValue;
import com.seltefen.waterway.RegionFlags;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

/**
 * Singleton reached through getInstance or initialize; its state is the chart list plus the values
 * derived from it.
 */
public class ChartManager {

    // Data
    private ArrayList<ChartNode> charts = new ArrayList<ChartNode>();
    /**
     * Holds bounding boxes in E6 degree units; it is rebuilt by updateRegion and queried by
     * containsPoint.
     */
    private Region region = new Region();
    /**
     * One entry per distinct combination of layer id, quality bit and file name, rebuilt by
     * rebuildChartStates after each load.
     */
    private ArrayList<ChartState> chartStates = new ArrayList<ChartState>();
    /**
     * Bitwise OR of RegionFlags.findFlags over every stored activation code, plus the running
     * product's own code when an app context exists.
     */
    private int flags;

    // UI
    private ActivationManager store = ActivationManager.getInstance();
    /**
     * When non-null, collectVisibleCharts considers only this node and skips sorting and child
     * disabling.
     */
    private ChartNode selectedChart = null;

    // Helpers
    private ChartFileReader loader = new ChartFileReader();
    /**
     * The most recent load task; refreshCharts reads its pending items and their result codes
     * after it has run.
     */
    private LoadChartsTask loadTask = null;
    /**
     * Only reported by isWriteOnLoad; startLoad hands its own parameter of the same name to the
     * task, not this field.
     */
    private boolean writeOnLoad = false;
    /**
     * Set when a load or overlap update starts and cleared in the task's onPostExecute, or
     * directly in startLoad when nothing changed; startLoad returns at once while it is set.
     */
    private boolean loading = false;
    /**
     * Values 2 and 3 are written from doInBackground on the worker thread, and the value is reset
     * to 1 in onPostExecute.
     */
    private int loadState = 1; //1 = idle or starting, 2 = charts read, 3 = updating overlaps



    /**
     * Created lazily by getInstance or initialize, both synchronized on the class.
     */
    private static ChartManager instance;

    /**
     * Flags are computed before any chart is loaded, so at first they reflect only the stored
     * codes and the running product.
     */
    private ChartManager() {
        updateFlags();

        String extStorageState = Environment.getExternalStorageState();
        if (!extStorageState.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
    }

    /**
     * Synchronized so that two threads asking at once cannot create two managers.
     */
    public static synchronized ChartManager getInstance() {
        if (ChartManager.instance == null) {
            ChartManager.instance = new ChartManager();
        }

        return ChartManager.instance;
    }

    /**
     * Creates the manager if needed and starts a load. A call made while a load is running returns
     * the instance without starting another, because startLoad returns early while loading is set.
     * Passing elim -1 with trim 999 loads the charts of every stored code.
     */
    public static synchronized ChartManager initialize(ChartDatabaseHelper dbh, Handler handler,
            int elim, int trim, int selectedElim, int selectedTrim, boolean writeOnLoad) {
        if (ChartManager.instance == null)
            ChartManager.instance = new ChartManager();

        instance.startLoad(dbh, handler, elim, trim, selectedElim, selectedTrim, writeOnLoad);

        return ChartManager.instance;
    }

    /**
     * The axis order must match updateRegion, which stores getLongitudeE6() as x and getLatitudeE6() as y.
     */
    public boolean containsPoint(GeoPoint gp) { return region.contains(gp.getLongitudeE6(), gp.getLatitudeE6()); }

    /**
     * Maps the four corners of the rectangle spanned by rLine2 from pCal's pixel space into the
     * tile's mesh. Each corner must lie inside the tile's border polygon. The two endpoints give
     * two corners and the mixed pairs (x2, y1) and (x1, y2) give the other two; the first corner
     * outside makes the result false.
     */
    public boolean isWithinBounds(Line2D rLine2, GeodeticCalibration pCal, TileFootprint pTileFP) {

        Polygon p = pTileFP.getLayer().getBorderPoints();
        GeodeticCalibration c = pTileFP.getMesh();

        Vec2 pTest = pCal.convertPixel(c, rLine2.v1());
        if(!p.containsPoint(pTest)) return false;

        pTest = pCal.convertPixel(c, rLine2.v2());
        if(!p.containsPoint(pTest)) return false;

        pTest = pCal.convertPixel(c, Vec2.of(rLine2.x2, rLine2.y1));
        if(!p.containsPoint(pTest)) return false;

        pTest = pCal.convertPixel(c, Vec2.of(rLine2.x1, rLine2.y2));
        if(!p.containsPoint(pTest)) return false;

        return true;
    }

    /**
     * removeNames starts as every registered column name. Each listed collection file that exists
     * on disk is struck from it, and what remains is unregistered at the end. Example: columns
     * a.collection and b.collection, with only a.collection listed and present, leaves
     * b.collection to be removed. Files that are not yet registered are loaded, registered, and
     * then used to set chart selection.
     */
    public void reloadCharts(final int elim, final int trim) {

        ChartStorage chartstr = ChartStorage.getInstance();
        MediaFile chartdir = chartstr.getChartDir();
        ArrayList<String> removeNames = new ArrayList<String>();
        chartstr.copyChartColumnNames(removeNames);

        ArrayList<ActivationCode> codes = new ArrayList<ActivationCode>();
        // The pair -1 and 999 selects all stored activation codes; any other pair builds a single
        // code from the arguments.
        if (elim == -1 && trim == 999) {
            int numCodes = store.getCodeCount();
            for (int i = 0; i < numCodes; i++) {
                ActivationCode code = new ActivationCode();
                store.loadActivationCode(i, code);
                codes.add(code);
            }
        } else {
            ActivationCode mycode = new ActivationCode();
            mycode.moduleId = trim;
            mycode.productId = elim;
            codes.add(mycode);
        }

        for (int i = 0; i < codes.size(); i++) {
            ActivationCode mycode = codes.get(i);
            int numFiles = store.getFileCount(mycode.productId, mycode.moduleId);
            for (int k = 0; k < numFiles; k++) {
                String filename = store.getFileName(mycode.productId, mycode.moduleId, k);
                // Takes the text after the last dot. For a name without a dot, lastIndexOf gives
                // -1, so the whole name is compared.
                String ext = filename.substring(filename.lastIndexOf(".") + 1);
                if (ext.equalsIgnoreCase("collection")) {
                    MediaFile chartfile = new MediaFile(chartdir, filename);
                    if (chartfile.exists2()) {
                        // The name is struck before the registration check, so an already
                        // registered file is kept even though it is not reloaded.
                        removeNames.remove(filename);
                        if (!chartstr.hasChartColumn(filename)) {
                            ResultCode status = new ResultCode();
                            if (loader.load(chartfile, mycode.productId, mycode.moduleId, status)) {
                                chartstr.addChartColumn(filename);

                                //setup chart selection
                                ArrayList<UUID> chartvector = loader.getUuids(mycode.productId, mycode.moduleId);
                                // Selection changes only when the loader returns a uuid list for
                                // this product and module.
                                if (chartvector != null)
                                    updateSelection(mycode.productId, mycode.moduleId, chartvector);
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < removeNames.size(); i++) {
            chartstr.removeChartColumn(removeNames.get(i));
        }
    }

    /**
     * Starts from zero on each call, so flags of codes that are no longer stored drop out. One
     * ActivationCode object is reused for every index.
     */
    public void updateFlags() {
        flags = 0;
        ActivationCode mycode = new ActivationCode();
        for(int i=0; i< store.getCodeCount(); i++){
            store.loadActivationCode(i, mycode);
            flags |= RegionFlags.findFlags(mycode.productId, mycode.moduleId);
        }

        //also include the flags of the running product itself
        if (DisplayUtils.appContext != null) {
            int elim = DisplayUtils.appContext.getResources().getInteger(Resources2.Integers.pid);
            int trim = DisplayUtils.appContext.getResources().getInteger(Resources2.Integers.module);
            flags |= RegionFlags.findFlags(elim, trim);
        }
    }


    //public function overloads
    //-------------------------------
    public void selectChart(UUID chartUuid) {

        // Locks the list so that selection does not interleave with the load task replacing or
        // appending nodes.
        synchronized (charts) {

            // Null clears the selection and un-collapses every node.
            if (chartUuid == null) {
                //de-select everything
                for (ChartNode node : charts) {
                    node.setCollapsed(false);
                }
                selectedChart = null;
                return;
            }

            // An unknown uuid leaves both the current selection and the collapsed flags unchanged.
            ChartNode node = findChartByGuid(chartUuid);
            if (node != null) {
                node.setCollapsed(true);
                selectedChart = node;
            }
        }
    }

    public void setWriteOnLoadFlag(boolean flag) {
        writeOnLoad = flag;
    }

    /**
     * Linear search on each node's layer uuid; it returns the first match or null, and it takes no
     * lock.
     */
    public ChartNode findChartByGuid(UUID chartUuid) {
        ChartNode retNode = null;

        for (int i = 0; i < charts.size(); i++) {
            ChartNode node = charts.get(i);
            if (node.getOwner().getLayer().getInfo().getUuid().equals(chartUuid)) {
                retNode = node;
                break;
            }
        }

        return retNode;
    }

    /**
     * Matches the layer's source file with equals. The index is written only on a match, so on
     * failure it keeps whatever value it held before.
     */
    public boolean findChartIndex(MediaFile dkwfile, IntValue index) {

        boolean success = false;
        for (int i = 0; i < charts.size(); i++) {
            ChartNode node = charts.get(i);
            if (node.getOwner().getLayer().getSource().equals(dkwfile)) {
                success = true;
                index.setValue(i);
                break;
            }
        }

        return success;
    }

    /**
     * Returns the largest georeference start date. With no charts it returns new Date(0), the
     * epoch.
     */
    public Date getLatestDate() {
        long lastdate = 0L;
        for (int i = 0; i < charts.size(); i++) {
            ChartNode node = charts.get(i);
            long time = node.getOwner().getLayer().getGeoref().getStartDate().getTime();
            if (time > lastdate) {
                lastdate = time;
            }
        }

        return new Date(lastdate);
    }

    /**
     * Rebuilds the dependency links for each pair of displayed charts (j before i in list order).
     * If one footprint lies inside the other, the covering node gets the other as a child. If a
     * border point of either footprint falls inside the other, the two become each other's
     * parents. The pair pass runs i down to 1, so the node at index 0 is reached only as the inner
     * partner.
     */
    public void updateOverlaps() {

        //empty all luts first
        for (int i = charts.size() - 1; i >= 0; i--) {
            ChartNode node = charts.get(i);
            node.clearChildren();
            node.clearParents();
        }

        //generate the dependencies
        for (int i = charts.size() - 1; i >= 1; i--) {
            ChartNode node = charts.get(i);
            node.setVisible(false);
            node.setChecked(false);
            if (node.isDisplayed()) {
                for (int j = i - 1; j >= 0; j--) {
                    ChartNode node2 = charts.get(j);
                    if (!node2.isDisplayed())
                        continue;

                    if (!node.isVisible() || !node2.isVisible()) {
                        if (isCoveredBy(node.getOwner(), node2.getOwner())) {
                            node2.addChild(node);
                        }
                        else if (isCoveredBy(node2.getOwner(), node.getOwner())) {
                            node.addChild(node2);
                        }
                    }
                    if (!node.isChecked() || !node2.isChecked()) {
                        // Both directions are tested because intersects only checks the first
                        // tile's border points against the second's outline.
                        if (intersects(node.getOwner(), node2.getOwner()) || intersects(node2.getOwner(), node.getOwner())) {
                            node.addParent(node2);
                            node2.addParent(node);
                        }
                    }
                }
                node.setVisible(true);
                node.setChecked(true);
            }
        }

    }

    /**
     * Each displayed chart adds the bounding box of its four corners, with getLongitudeE6() as x and getLatitudeE6() as y.
     * The region is therefore a union of axis-aligned boxes, not the exact outlines.
     */
    public void updateRegion() {
        // Emptied first so that charts no longer displayed do not stay in the region.
        region.setEmpty();

        for (int i = 0; i < charts.size(); i++) {
            if (charts.get(i).isDisplayed()) {

                // The first corner seeds a zero-size rect that the other three widen; top takes
                // the smaller latitude and bottom the larger. Example: corners spanning longitudes
                // 7000000 to 7200000 and latitudes 53000000 to 53100000 give left 7000000, right
                // 7200000, top 53000000, bottom 53100000.
                GeoPoint i_ll2 = DisplayUtils.toLatLng(charts.get(i).getOwner().getCorner(0), null);
                Rect r = new Rect(i_ll2.getLongitudeE6(), i_ll2.getLatitudeE6(), i_ll2.getLongitudeE6(), i_ll2.getLatitudeE6());

                for (int k = 1; k < 4; k++) {
                    i_ll2 = DisplayUtils.toLatLng(charts.get(i).getOwner().getCorner(k), null);
                    if (i_ll2.getLongitudeE6() < r.left)   r.left   = i_ll2.getLongitudeE6();
                    if (i_ll2.getLongitudeE6() > r.right)  r.right  = i_ll2.getLongitudeE6();
                    if (i_ll2.getLatitudeE6() < r.top)    r.top    = i_ll2.getLatitudeE6();
                    if (i_ll2.getLatitudeE6() > r.bottom) r.bottom = i_ll2.getLatitudeE6();
                }
                region.op(r, Region.Op.UNION);
            }
        }
    }

    /**
     * Fills rCharts with the charts that fit the current view. fitsRegion writes the chart's scale
     * into rScale, which is reused for each node and copied onto the node only when it fits.
     */
    public void collectVisibleCharts(CartesianPoint position, double scale, double zoom, GeodeticCalibration shipcal, GeodeticCalibration screencal, ArrayList<ChartNode> rCharts) {

        rCharts.clear();

        DoubleValue rScale = new DoubleValue();
        ChartNode pOwner;
        // With a selection, only that node can be returned. It is enabled but neither sorted nor
        // allowed to disable its children.
        if (selectedChart != null) {
            pOwner = selectedChart;
            if (pOwner.getOwner().fitsRegion(position, scale, shipcal, screencal, rScale)) {
                pOwner.setScale(rScale.getValue());
                pOwner.setEnabled(true);
                rCharts.add(selectedChart);
            }

        } else {
            for (int i = 0; i < charts.size(); i++) {
                pOwner = charts.get(i);
                if (!pOwner.isDisplayed()) continue;

                if (pOwner.getOwner().fitsRegion(position, scale, shipcal, screencal, rScale)) {
                    pOwner.setScale(rScale.getValue());
                    rCharts.add(pOwner);
                }
            }

            // Ordering comes from ChartDistanceComparator. After sorting, each chart is enabled
            // and its children disabled in list order. A child that appears later in the list is
            // re-enabled when its turn comes, so the disable sticks only for children placed
            // earlier or not in the list.
            Collections.sort(rCharts, new ChartDistanceComparator(zoom));

            for (int i = 0; i < rCharts.size(); i++) {
                pOwner = rCharts.get(i);
                pOwner.setEnabled(true);
                for (int j = pOwner.getChildCount() - 1; j >= 0; j--) {
                    pOwner.getChild(j).setEnabled(false);
                }
            }
        }
    }


    //gets
    //-------------------------------
    public boolean isLoading() { return loading; }

    public int getFlags() { return flags; }

    public int getLoadState() { return loadState; }

    public int getChartCount() { return charts.size(); }

    public ChartNode getSelectedChart() { return selectedChart; }

    /**
     * Returns the first node in list order that is both shown and displayed, or null.
     */
    public ChartNode findLeadChart() {
        ChartNode leadChart = null;
        synchronized (charts) {
            for (ChartNode node : charts) {
                if (node.isShown() && node.isDisplayed())
                {
                    leadChart = node;
                    break;
                }
            }
        }
        return leadChart;
    }

    /**
     * Counts nodes whose isDisplayed is true, under the list's lock.
     */
    public int getActiveChartCount() {
        int count = 0;
        synchronized (charts) {
            for (ChartNode node : charts) {
                if (node.isDisplayed())
                    count++;
            }
        }

        return count;
    }

    /**
     * Returns the live list itself. The manager's own readers take its lock because the load task
     * may replace or append entries.
     */
    public ArrayList<ChartNode> getCharts() { return charts; }

    public ArrayList<ChartState> getChartStates() {
        return chartStates;
    }

    /**
     * A state matches when its layer id equals pid and its bit is set in module. Example: bit 2
     * gives qm 4, so module 6 matches and module 3 does not. The first match in list order is
     * returned.
     */
    public ChartState findChartState(long pid, int module) {
        int qm;

        for (ChartState state : chartStates) {
            qm = 1 << state.bit;
            if ((state.layerId == pid) && ((qm & module) == qm))
                return state;
        }

        return null;
    }

    /**
     * Same layer and bit test as findChartState, applied to the node's info with getFileSize as
     * the layer and getQuality as the bit, and also requiring the node to be displayed.
     */
    public ChartNode findActiveChart(long pid, int module) {

        int qm;
        synchronized (charts) {
            for (ChartNode node : charts) {

                ChartInfo pInfo = node.getOwner().getLayer().getInfo();
                qm = 1 << pInfo.getQuality();
                if ((pInfo.getFileSize() == pid) &&
                        ((qm & module) == qm) &&
                        (node.isDisplayed())) {
                    return node;
                }
            }
        }
        return null;
    }

    public boolean isWriteOnLoad() { return writeOnLoad; }

    /**
     * Saves on the thread pool executor from API 11 on; before that, plain execute is used.
     */
    @TargetApi(11)
    public void startSave(ChartDatabaseHelper dbh) {

        SaveChartsTask task = new SaveChartsTask(dbh);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            task.execute();
        else
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * loading and loadState are set before the task starts, so callers see the update as in
     * progress at once; OverlapUpdateTask's onPostExecute clears both.
     */
    @TargetApi(11)
    public void startOverlapUpdate(Handler handler) {
        loading = true;
        loadState = 3;
        OverlapUpdateTask task = new OverlapUpdateTask(handler);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            task.execute();
        else
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing until a load task exists and has recorded a read failure. Then it deletes each
     * pending file whose result code is neither 0 nor 0x10000.
     */
    public void refreshCharts() {
        if (loadTask != null) {
            if (loadTask.changed) {
                for (int i = 0; i < loadTask.pending.size(); i++) {
                    ChartLoadItem item = loadTask.pending.get(i);
                    if (item.result.getCode() != 0 && item.result.getCode() != 0x10000) {
                        item.chartFile.delete2();
                    }
                }
            }
        }
    }

    /**
     * Among displayed charts containing the location, picks the one with the smallest spread. The
     * strict comparison keeps the earlier node on ties. The second argument passed to
     * containsLocation is true for nodes that are not expanded.
     */
    public ChartNode findNearestChart(LatLong latLong) {
        double ZOffset;
        ChartNode result=null;
        ChartNode pSrcNode;

        double MinZ = 3.4E38;
        for (int n = 0; n < charts.size(); n++) {
            pSrcNode = charts.get(n);
            if (!pSrcNode.isDisplayed()) continue;

            if (pSrcNode.getOwner().containsLocation(latLong, !pSrcNode.isExpanded())) {
                ZOffset = pSrcNode.getOwner().getSpread();
                // The null check makes the first hit win regardless of the 3.4E38 starting value.
                if ((result == null) || (ZOffset < MinZ)) {
                    MinZ = ZOffset;
                    result = pSrcNode;
                }
            }
        }
        return result;
    }


    //behavior methods
    //-------------------------------
    private boolean isCoveredBy(TileFootprint pTile1, TileFootprint pTile2) {

        // Cheap rejections come first. tile1 is not covered when its max corner distance exceeds
        // tile2's, or when the centers lie farther apart than the two distances summed. Example:
        // distances 5 and 8 with centers 14 apart gives false. Only after these checks is each
        // border point of tile1 mapped into tile2's pixel space and required to lie inside tile2's
        // border.
        if (pTile1.getMaxCornerDistance() > pTile2.getMaxCornerDistance()) return false;

        double ZOffset = GeoDistance.distance(pTile1.getCenterVector(), pTile2.getCenterVector());
        if (ZOffset > pTile1.getMaxCornerDistance() + pTile2.getMaxCornerDistance()) return false;

        Polygon p1 = pTile1.getLayer().getBorderPoints();
        Polygon p2 = pTile2.getLayer().getBorderPoints();
        GeodeticCalibration cal1 = pTile1.getMesh();
        GeodeticCalibration cal2 = pTile2.getMesh();

        Vec2 LPP;
        for (int i = p1.getPointCount() - 1; i >= 0; i--) {

            LPP = cal1.convertPixel(cal2, p1.getPoint(i));
            if (!p2.containsPoint(LPP)) return false;
        }

        return true;
    }

    /**
     * True as soon as one border point of tile1, mapped into tile2's pixel space, lies inside
     * tile2's border. A polygon without points gives false.
     */
    private boolean intersects(TileFootprint pTile1, TileFootprint pTile2) {

        Polygon p1 = pTile1.getLayer().getBorderPoints();
        Polygon p2 = pTile2.getLayer().getBorderPoints();
        GeodeticCalibration cal1 = pTile1.getMesh();
        GeodeticCalibration cal2 = pTile2.getMesh();

        Vec2 LPP;
        for (int i = p1.getPointCount() - 1; i >= 0; i--) {

            LPP = cal1.convertPixel(cal2, p1.getPoint(i));
            if (p2.containsPoint(LPP)) return true;
        }

        return false;
    }

    /**
     * Runs on the calling thread up to the point where the task starts; it does the file
     * comparison and pruning here and leaves only the reading to LoadChartsTask.
     */
    @TargetApi(11)
    private void startLoad(ChartDatabaseHelper dbh, Handler handler,
                          int elim, int trim, int selectedElim, int selectedTrim, boolean writeOnLoad) {

        if (loading) return;

        loading = true;
        loadState = 1;

        ChartStorage chartstr = ChartStorage.getInstance();
        MediaFile chartdir = chartstr.getChartDir();
        boolean changed = false;

        // Without the chart directory, every existing node is dropped.
        if (!chartdir.exists2() && charts.size() > 0) {
            charts.clear();
        }

        // All nodes are unmarked; only nodes whose files are found unchanged below are marked
        // again.
        synchronized (charts) {
            for (int i = 0; i < charts.size(); i++) {
                ChartNode node = charts.get(i);
                node.setMarked(false);
            }
        }

        ArrayList<ActivationCode> codes = new ArrayList<ActivationCode>();
        if (elim == -1 && trim == 999) {
            int numCodes = store.getCodeCount();
            for (int i = 0; i < numCodes; i++) {
                ActivationCode code = new ActivationCode();
                store.loadActivationCode(i, code);
                codes.add(code);
            }
        } else {
            ActivationCode mycode = new ActivationCode();
            mycode.moduleId = trim;
            mycode.productId = elim;
            codes.add(mycode);
        }

        // Codes whose files fail verifyFiles are removed. i advances only when a code is kept,
        // because remove shifts later entries down.
        for (int i = 0; i < codes.size(); ) {
            ActivationCode mycode = codes.get(i);
            if (!store.verifyFiles(mycode.productId, mycode.moduleId)) {
                codes.remove(i);
            } else {
                i++;
            }
        }

        IntValue index;
        ArrayList<ChartLoadItem> entries = new ArrayList<ChartLoadItem>();

        for (int i = 0; i < codes.size(); i++) {
            ActivationCode mycode = codes.get(i);
            int numfiles = store.getFileCount(mycode.productId, mycode.moduleId);
            index = new IntValue();
            for (int k = 0; k < numfiles; k++) {
                String filename = store.getFileName(mycode.productId, mycode.moduleId, k);
                String ext = filename.substring(filename.lastIndexOf(".") + 1);
                if (ext.equalsIgnoreCase("dkw2")) {
                    MediaFile dkw = new MediaFile(chartdir, filename);

                    boolean found = false;

                    if (dkw.exists2()) {
                        //charts already in the list get replaced when reloaded
                        boolean known = findChartIndex(dkw, index);
                        // A node counts as unchanged only when both its file length and its
                        // modification time equal those recorded in its layer.
                        if (known) {
                            ChartNode node = charts.get(index.getValue());
                            if (dkw.length2() == node.getOwner().getLayer().getFileLength()) {
                                if (dkw.lastModified() == node.getOwner().getLayer().getFileModified()) {
                                    //chart file fits exact prior chart file
                                    found = true;
                                    node.setMarked(true);
                                }
                            }

                        }

                        if (found) {
                            continue; //next chart
                        }

                        //chart file either added or updated
                        changed = true;
                        // A known file that changed keeps its node unmarked, so that node is
                        // removed by the pruning loop below before the task runs.
                        entries.add(new ChartLoadItem(dkw, known, false));
                    }
                }
            }
        }

        IntValue rInt;

        //check if user chart directory exists
        if (elim == -1 && trim == 999) {
            // The User subdirectory is scanned only in all-codes mode, and its files are queued
            // with userScope set.
            MediaFile userDir = new MediaFile(chartstr.getChartDir(), "User");
            if (userDir.exists2()) {
                //user directory exists - dkw files may be located there
                MediaFile[] existSdCardChartsAry = userDir.listFiles2();
                rInt = new IntValue();

                if (existSdCardChartsAry != null) {
                    for (MediaFile file : existSdCardChartsAry) {
                    	String filename = file.getName();

                        String ext = filename.substring(filename.lastIndexOf(".") + 1);
                        if (ext.equalsIgnoreCase("dkw2")) {

                        	boolean found = false;
                            // Same exact-match test as above, applied to user files.
                            boolean known = findChartIndex(file, rInt);
                            if (known) {
                                ChartNode node = charts.get(rInt.getValue());
                                if (file.length2() == node.getOwner().getLayer().getFileLength())
                                    if (file.lastModified() == node.getOwner().getLayer().getFileModified()) {
                                        //chart file fits exact prior chart file
                                        found = true;
                                        node.setMarked(true);
                                    }
                            }
                            if (found)
                                continue; //next chart

                            //chart file either added or updated
                            changed = true;
                            entries.add(new ChartLoadItem(file, known, true));
                        }
                    }
                }
            }
        }

        //charts that were not found again are removed from the list
        for (int i = 0; i < charts.size(); ) {
            // Nodes still unmarked here are those whose files vanished or changed. The index stays
            // put after a removal because later entries shift down.
            ChartNode node = charts.get(i);

            if (!node.isMarked()) {
                changed = true;
                charts.remove(i);
                continue; //don't increment yet
            }
            i++;
        }

        //start load or yield
        if (changed) {
            // The serial executor lets loads run one at a time. When nothing changed, no task
            // runs, so loading is cleared directly below.
            loadTask = new LoadChartsTask(dbh, handler, entries, elim, trim, writeOnLoad);
            if (selectedElim != 0) {
                loadTask.setSelection(selectedElim, selectedTrim);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                loadTask.execute();
            else
                loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            loading = false;
        }
    }

    /**
     * Only nodes whose layer equals elim and whose quality bit is set in trim are touched. Each
     * becomes active exactly when its uuid is in the list; all other nodes keep their state.
     */
    private void updateSelection(int elim, int trim, ArrayList<UUID> chartuuids) {

        ChartNode pos = null;

        for (int i = 0; i < charts.size(); i++) {
            pos = charts.get(i);
            ChartInfo info = pos.getOwner().getLayer().getInfo();
            int qm = 1 << info.getQuality();
            if ((info.getFileSize() == (long) elim) && ((qm & trim) == qm))
                pos.setActive(chartuuids.contains(info.getUuid()));
        }

    }

    /**
     * Groups nodes by layer id, quality bit and file name. count tallies the nodes in each group
     * and viewerCount tallies the active ones. Each node takes its group's index as depth and its
     * flag as pinned. moduleInViewer and the flag come from the first node of the group.
     */
    private void rebuildChartStates() {
        ChartNode n;

        // Cleared because the counts are rebuilt from scratch on each call.
        chartStates.clear();


        synchronized (charts) {

            boolean found;
            for (int i = 0; i < charts.size(); i++) {
                n = charts.get(i);
                ChartInfo info = n.getOwner().getLayer().getInfo();
                found = false;
                for (int m = 0; m < chartStates.size(); m++) {
                    ChartState state = chartStates.get(m);
                    if ((state.layerId == info.getFileSize()) && (state.bit == info.getQuality()) && (state.name.equals(info.getFileName()))) {
                        found = true;
                        state.count++;
                        if (n.isActive()) {
                            state.viewerCount++;
                        }
                        n.setDepth(state.index);
                        n.setPinned(state.flag);
                        break;
                    }
                }

                if (!found) {
                    ChartState newstate = new ChartState();
                    newstate.count = 1;
                    newstate.viewerCount = 0;
                    if (n.isActive()) {
                        newstate.viewerCount = 1;
                    }
                    newstate.layerId = info.getFileSize();
                    newstate.bit = info.getQuality();
                    newstate.module = info.getFileHash();
                    newstate.name = info.getFileName();
                    newstate.moduleInViewer = n.isShown();
                    newstate.index = -1;

                    // For the first list of layer ids, the flag depends on the file path being one
                    // of four listed codes. For the second list it is set outright. Any other id
                    // gets false.
                    if (newstate.layerId == 0x30034 || newstate.layerId == 0x30041 ||
                            newstate.layerId == 0x30049 || newstate.layerId == 0x30052 ||
                            newstate.layerId == 0x30058 || newstate.layerId == 0x3005E ||
                            newstate.layerId == 0x30064 || newstate.layerId == 0x3006A ||
                            newstate.layerId == 0x30091 ) {
                        if (info.getFilePath().equals("BE") || info.getFilePath().equals("NF")
                                || info.getFilePath().equals("NWD") || info.getFilePath().equals("ZWD")) {
                            newstate.flag = true;
                        } else
                            newstate.flag = false;
                    } else if (newstate.layerId == 0x3002B || newstate.layerId == 0x30031 ||
                            newstate.layerId == 0x30033 || newstate.layerId == 0x30043 ||
                            newstate.layerId == 0x30046 || newstate.layerId == 0x3004C ||
                            newstate.layerId == 0x30055 || newstate.layerId == 0x3005B ||
                            newstate.layerId == 0x30061 || newstate.layerId == 0x30067 ||
                            newstate.layerId == 0x3006D || newstate.layerId == 0x30094) {
                        newstate.flag = true;
                    } else
                        newstate.flag = false;

                    n.setDepth(newstate.index);
                    n.setPinned(newstate.flag);

                    chartStates.add(newstate);
                }
            }
        }
    }

    /**
     * Filled only by rebuildChartStates. index starts at -1 there, and that is the value given to
     * the nodes as depth.
     */
    public class ChartState {
        public int index;
        public int count;
        public int viewerCount;
        public String name;
        public String module;
        public long layerId;
        public int bit;
        public boolean flag;
        public boolean moduleInViewer;
    }

    /**
     * result starts at code 0 and takes the reader's code when reading fails; refreshCharts
     * inspects it afterwards.
     */
    private class ChartLoadItem {
        MediaFile chartFile;
        boolean addNew;
        boolean userScope;
        ResultCode result;

        public ChartLoadItem(MediaFile chartFile, boolean addNew, boolean userScope) {
            this.chartFile = chartFile;
            this.addNew    = addNew;
            this.userScope = userScope;
            this.result    = new ResultCode(0);
        }
    }

    /**
     * Orders charts by how well their spread fits the zoom, best first.
     */
    private class ChartDistanceComparator implements Comparator<Object> {

        private double scale;

        public ChartDistanceComparator(double zoom) {
            this.scale = zoom;
        }

        public int compare(Object obj1, Object obj2) {
            return compareCharts((ChartNode) obj1, (ChartNode) obj2);
        }

        /**
         * Scores each chart as spread / zoom, and a score below 1 becomes 0.5 / score, so small
         * charts also score high. Example at zoom 100: spread 200 scores 2.0, spread 100 scores
         * 1.0, spread 25 scores 0.25 and then 2.0. Higher scores sort first. Ties go to the larger
         * spread, then to the title in ascending order, then to the larger hashCode. The same tile
         * object compares equal.
         */
        public int compareCharts(ChartNode node1, ChartNode node2) {

            TileFootprint tile1 = node1.getOwner();
            TileFootprint tile2 = node2.getOwner();

            if (tile1 == tile2) {
                return 0;
            }

            double sprd1 = tile1.getSpread();
            double sprd2 = tile2.getSpread();

            double sf1 = sprd1 / this.scale;
            if (sf1 < 1) {
                sf1 = (0.5 / sf1);
            }
            double sf2 = sprd2 / this.scale;
            if (sf2 < 1) {
                sf2 = (0.5 / sf2);
            }
            if (sf1 < sf2) {
                return 1;
            }
            if (sf1 > sf2) {
                return -1;
            }
            if (sprd1 < sprd2) {
                return 1;
            }
            if (sprd1 > sprd2) {
                return -1;
            }

            // compareTo gives ascending title order; hash codes only break ties between equal
            // titles.
            int compare = tile1.getLayer().getInfo().getTitle().compareTo(tile2.getLayer().getInfo().getTitle());
            if (compare == 0) {
                if (tile1.hashCode() > tile2.hashCode()) {
                    return -1;
                } else if (tile1.hashCode() < tile2.hashCode()) {
                    return 1;
                } else {
                    return 0;
                }
            }
            return compare;
        }
    }



    //loader for charts (asynchronous task)
    //------------------------------------------------------------------
    private class LoadChartsTask extends AsyncTask<Void,Void,Boolean> {
        /**
         * Files queued by startLoad; each item's result is filled in here when reading fails.
         */
        private ArrayList<ChartLoadItem> pending;

        /**
         * Passed to reloadCharts at the end when writeOnLoad is set.
         */
        private int targetLayer;
        private int targetMask;
        /**
         * A nonzero selectedLayer forces matching charts to be active and shown, and is echoed in
         * the final message.
         */
        private int selectedLayer;
        private int selectedMask;

        private ChartDatabaseHelper dbHelper;
        private boolean writeOnLoad;
        private Handler handler;
        /**
         * Set only when a file fails to read; it is sent as arg2 and gates refreshCharts.
         */
        private boolean changed;

        public LoadChartsTask(ChartDatabaseHelper dbh, Handler handler, ArrayList<ChartLoadItem> pending,
                int targetLayer, int targetMask, boolean writeOnLoad) {

            this.dbHelper = dbh;
            this.changed = false;
            this.handler = handler;
            this.targetLayer = targetLayer;
            this.targetMask  = targetMask;
            this.selectedLayer = 0;
            this.selectedMask = 0;
            this.pending = pending;
            this.writeOnLoad = writeOnLoad;
        }

        /**
         * Called by startLoad only when the selected layer is nonzero.
         */
        void setSelection(int eliminate, int trim) {
            selectedLayer = eliminate;
            selectedMask = trim;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // The current active and shown state is rewritten to the table before loading, so the
            // restore below reads back what was just saved for charts already listed.
            if (writeOnLoad) {
                //clear registry
                db.delete("dkw2charts", null, null);

                for (int i = 0; i < charts.size(); i++) {
                    ChartNode node = charts.get(i);
                    ContentValues newentry = new ContentValues();
                    newentry.put("chartguid", node.getOwner().getLayer().getInfo().getUuid().toString());
                    newentry.put("inviewer",  node.isActive()  ? 1 : 0);
                    newentry.put("moduleinviewer", node.isShown() ? 1 : 0);
                    db.insert("dkw2charts", null, newentry);
                }
            }

            ResultCode result = new ResultCode();
            IntValue rInt = new IntValue();
            for (int i = 0; i < pending.size(); i++) {
                ChartLoadItem cLI = pending.get(i);
                // One ResultCode is shared by all readers. A nonzero code is copied to the item
                // and the file is skipped.
                Dkw2Reader reader = new Dkw2Reader(cLI.chartFile, null, 0, result);

                if (result.getCode() != 0) {
                    cLI.result.setCode(result.getCode());
                    changed = true;
                    continue;
                }

                // A file from the user directory is added only when its getFileSize value lacks
                // the 0x10000 bit; files from the store are added regardless.
                if ((!cLI.userScope) || ((reader.getInfo().getFileSize() & 0x10000) != 0x10000)) {
                    TileFootprint footprint = new TileFootprint(reader);
                    ChartNode cn = new ChartNode(footprint);
                    cn.setMarked(true);
                    // A known file replaces its old node at the same index, and anything else is
                    // appended. addNew carries the known value given in startLoad.
                    // The list is read under its lock on the main thread while this task runs.
                    synchronized (charts) {
                        if (cLI.addNew && findChartIndex(cLI.chartFile, rInt)) {
                            charts.set(rInt.getValue(), cn);
                        } else {
                            charts.add(cn);
                        }
                    }
                }
            }

            // The first progress message (what 71) goes out once all files are read, with
            // loadState 2.
            if (handler != null) {
                Message msg = Message.obtain();
                loadState = 2;
                msg.what = 71;
                handler.sendMessage(msg);
            }

            String[] columns = {
                    "inviewer",
                    "moduleinviewer",
            };

            // Each node's state is restored from its row in the table. Zero rows, several rows, or
            // a failed query leave found false, and the node becomes active and shown. If exactly
            // one row is found but reading it throws, the node keeps its current state.
            for (int i = 0; i < charts.size(); i++) {
                ChartNode node = charts.get(i);
                boolean found = false;
                String uuidstr = node.getOwner().getLayer().getInfo().getUuid().toString();
                Cursor c = null;
                try {
                    c = db.query("dkw2charts", columns, "chartguid = '"+uuidstr+"'", null, null, null, null);

                    if (c.getCount() == 1) {
                        found = true;
                        // The selected mask must equal 1 << quality exactly. Unlike the bit tests
                        // elsewhere, this one is an equality: mask 4 matches quality 2 only, and
                        // mask 6 matches nothing.
                        try {
                            // the selected product/module always gets shown
                            if (selectedLayer == node.getOwner().getLayer().getInfo().getFileSize() && selectedMask == 1 << node.getOwner().getLayer().getInfo().getQuality()) {
                                node.setActive(true);
                                node.setShown(true);
                            }
                            else {
                                c.moveToFirst();
                                node.setActive(c.getInt(0) == 1);
                                node.setShown(c.getInt(1) == 1);
                            }
                        } catch (Exception e) { } //do nothing
                    }
                } catch (Exception e) {
                    //registry not readable: chart gets the default state below
                } finally {
                    if (c != null) c.close();
                }

                if (!found) {
                    node.setActive(true);
                    node.setShown(true);
                }
            }
            // The helper is closed before the recomputation, which does not use the database.
            dbHelper.close();

            // The second progress message (what 71) goes out with loadState 3 before the derived
            // data is rebuilt.
            if (handler != null) {
                Message msg = Message.obtain();
                loadState = 3;
                msg.what = 71;
                handler.sendMessage(msg);
            }

            // rebuildChartStates reads the active and shown values restored above. reloadCharts
            // runs last and only when writeOnLoad is set.
            updateOverlaps();
            rebuildChartStates();
            updateRegion();
            updateFlags();
            if (writeOnLoad) reloadCharts(targetLayer, targetMask);
            return true;
        }

        /**
         * Runs on the main thread after doInBackground. The final message uses what 70, arg2 1
         * when a file failed to read, and obj "layer_mask" for a selection, e.g. layer 12 with
         * mask 4 gives "12_4".
         */
        @Override
        protected void onPostExecute(Boolean result) {

            loading = false;
            loadState = 1;

            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 70;
                if (selectedLayer != 0) msg.obj = String.valueOf(selectedLayer) + "_" + String.valueOf(selectedMask);
                // arg1 is left at its default when writeOnLoad is false.
                if (writeOnLoad) msg.arg1 = 9999;
                msg.arg2 = changed ? 1 : 0;
                handler.sendMessage(msg);
            }
        }

    };

    /**
     * Replaces the table contents with one row per chart, holding its uuid, active and shown
     * values.
     */
    private class SaveChartsTask extends AsyncTask<Void,Void,Boolean> {

        private ChartDatabaseHelper dbHelper;

        public SaveChartsTask(ChartDatabaseHelper dbh) {

            this.dbHelper = dbh;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("dkw2charts", null, null);
            for (int i = 0; i < charts.size(); i++) {
                try {
                    // isOpen is checked and IllegalStateException caught for each row, so a failed
                    // insert skips that row and the loop continues.
                    if(db.isOpen() == true) {
                        ChartNode node = charts.get(i);
                        ContentValues newentry = new ContentValues();
                        newentry.put("chartguid", node.getOwner().getLayer().getInfo().getUuid().toString());
                        newentry.put("inviewer",  node.isActive()  ? 1 : 0 );
                        newentry.put("moduleinviewer", node.isShown() ? 1 : 0 );
                        db.insert("dkw2charts", null, newentry);
                    }
                } catch (IllegalStateException e) {
                    Log.e("jdoe", "Still IllegalStateException in StDKW2ChartManager.java, despite \"DB.isOpen()\" check");
                    e.printStackTrace();
                }
            }
            dbHelper.close();

            return true;
        }

    };

    /**
     * Recomputes only the overlap links in the background. Completion is signalled with what 70
     * and arg1 0, without a selection string.
     */
    private class OverlapUpdateTask extends AsyncTask<Void,Void,Boolean> {

        private Handler handler;

        public OverlapUpdateTask(Handler handler) {

            this.handler = handler;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            updateOverlaps();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Resets the state that startOverlapUpdate set before the task started.
            loading = false;
            loadState = 1;

            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 70;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }

    };

}
