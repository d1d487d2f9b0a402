/*
 * Keeps a list of chart tiles covering the map view and draws each tile as a warped bitmap quad,
 * reloading the list when the map's orientation, zoom or bounds change, on a scroll of more than
 * 20 pixels, or while the calibration is marked invalid. loadTiles starts a TileLoaderTask, which
 * fits a GeodeticCalibration from the view's bounding-box corners to the screen corners, adding a
 * second calibration shifted by a full turn when the view crosses the antimeridian. The task then
 * asks the ChartManager for visible charts and builds TileGroups of tile keys and screen quads.
 * computeTiles publishes a new tileGroups list and draw reads that list under a lock. The task
 * runs on the thread-pool executor unless the zoom level changed or the scroll jumped sides, in
 * which case it runs on the calling thread.
 */
package com.seltefen.map.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartNode;
import com.seltefen.chart.ChartStorage;
import com.seltefen.chart.GeoDistance;
import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.chart.PageLocation;
import com.seltefen.chart.Polygon;
import com.seltefen.chart.RecordIndex;
import com.seltefen.chart.TileFootprint;
import com.seltefen.chart.TileLevels;
import com.seltefen.chart.Projection;
import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;
import com.seltefen.tiles.ChartTileKey;
import com.seltefen.tiles.ChartTileProvider;
import com.seltefen.map.view.MapView;
import com.seltefen.util.CartesianPoint;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.Line2D;
import com.seltefen.util.R;
import com.seltefen.util.RenderState;
import com.seltefen.util.ScreenRect;
import com.seltefen.util.Vec2;

import java.util.ArrayList;

public class TileLoadingOverlay extends TileOverlay implements MapEventListener
{

	/**
	 * Latest loader task; loadTiles cancels it if it is still running before starting a new one,
	 * and getLoadingTile reads its calibration.
	 */
	private TileLoaderTask tileTask;
	/**
	 * Replaced as a whole by computeTiles; draw locks on whichever list instance is current while
	 * counting and drawing.
	 */
	private ArrayList<TileGroup> tileGroups = new ArrayList<>();
	/**
	 * Zoom level and horizontal scroll seen by the last loadTiles call, compared there to choose a
	 * synchronous or background load.
	 */
	private int scrollX, zoomLevel;
	
	/**
	 * Stays true until a load succeeds; while it is true and charts are not loading, each draw
	 * pass starts another load.
	 */
	private boolean calInvalid;
	private ChartManager chartManager;

	private boolean showPaths;
	private Paint linePaint;
	/**
	 * Set by onTilesLoaded and cleared after each draw and by every event, so it forces the
	 * provider online for one frame only.
	 */
	private boolean needsRedraw;
	/**
	 * Scroll position at the last scroll-triggered reload; it only moves when a reload happens, so
	 * small scrolls add up.
	 */
	private int lastX, lastY;
	/**
	 * Bounds at the last loadTiles call; isSameBounds compares against it.
	 */
	private org.osmdroid.util.BoundingBoxE6 boundingBox;
	/**
	 * Static, so it is shared by all instances; onScroll sets it from System.nanoTime.
	 */
	private static long lastScrollTime;
	private Paint textPaint, backgroundPaint;
	private String loadingText, loadingOrderText, loadingVisText, noChartsEnabledText, noChartsMgrText, cacheTooSmallText;
	/**
	 * Incremented by every loadTiles call and passed to the new task as its id.
	 */
	private int taskCounter;
	
	/**
	 * Reads the message strings once and sets calInvalid, so the first non-shadow draw starts a
	 * load.
	 */
	public TileLoadingOverlay(ChartTileProvider tileProvider, Context context, ChartManager chartManager)
	{
		super(tileProvider, new org.osmdroid.DefaultResourceProxyImpl(context));
		
		loadingText = context.getResources().getString(R.string.action_chartsloading);
		loadingOrderText = context.getResources().getString(R.string.action_chartsloadingorder);
		loadingVisText = context.getResources().getString(R.string.action_chartsloadingvis);

		noChartsEnabledText = context.getResources().getString(R.string.action_nochartsenabled);
		noChartsMgrText = context.getResources().getString(R.string.action_nochartsmgr);
		cacheTooSmallText = context.getResources().getString(R.string.action_chartscachetosmall);
		
		this.calInvalid = true;
		this.chartManager = chartManager;
		this.needsRedraw = false;
		this.taskCounter = 0;

		this.showPaths = false;
		
		linePaint = new Paint();
		linePaint.setColor(Color.rgb(186, 0, 0));
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth((float)DisplayUtils.dpToPx(1.5));
		linePaint.setStrokeJoin(Join.ROUND);
		linePaint.setStrokeCap(Cap.ROUND);
		
		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(DisplayUtils.applyDimension(context, 2, 19));
		textPaint.setTextAlign(Align.CENTER);

		backgroundPaint = new Paint();
		// Alpha 220 of 255 gives a mostly opaque white box behind the loading message.
		backgroundPaint.setColor(Color.argb(220, 255, 255, 255));
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Style.FILL);
	}

	/**
	 * Null until the first loadTiles call has created a task.
	 */
	public GeodeticCalibration getLoadingTile()
	{
		return this.tileTask != null ? this.tileTask.getTileMap() : null;
	}

	/**
	 * The next draw pass then reloads tiles, provided charts are not still loading.
	 */
	public void clearLoadingTile()
	{
		this.calInvalid = true;
		this.needsRedraw = false;
	}

	@Override
	public boolean onOrientation(OrientationEvent event)
	{
		// Iterates a copy of the chart list. Marking each chart dirty makes computeTiles recompute
		// its screen outline.
		for (ChartNode curChart : new ArrayList<ChartNode>(this.chartManager.getCharts()))
			curChart.markDirty();
		
		this.needsRedraw = false;
		this.loadTiles(event.getSource(), true, true, "onOrientation");
		return true;
	}

	@Override
	public boolean onScroll(ScrollEvent event)
	{
		// Either axis must move by more than 20. For example, scrolling x from 0 to 15 keeps lastX
		// at 0, so a later move to 25 triggers the reload.
		if (Math.abs(event.getX() - this.lastX) > 20 || Math.abs(event.getY() - this.lastY) > 20)
		{
			this.needsRedraw = false;
			this.loadTiles(event.getSource(), false, true, "onScroll");

			this.lastX = event.getX();
			this.lastY = event.getY();
		}

		lastScrollTime = System.nanoTime();
		
		return true;
	}

	@Override
	public boolean onZoom(ZoomEvent event)
	{
		// Zoom changes every outline's screen pixels, so all charts are marked dirty before the
		// reload.
		for (ChartNode curChart : new ArrayList<ChartNode>(this.chartManager.getCharts()))
			curChart.markDirty();
		
		this.needsRedraw = false;
		this.loadTiles(event.getSource(), true, true, "onZoom");
		return true;
	}

	/**
	 * Only stores the flag; draw picks it up on its next pass.
	 */
	public void setShowPaths(boolean showPaths)
	{
		if (this.showPaths != showPaths)
		{
			this.showPaths = showPaths;
		}
	}

	/**
	 * Capacity of the tile cache in 256 x 256 tiles.
	 */
	public void setMaxCacheSize(int tiles)
	{
		((ChartTileProvider)this.tileProvider).ensureCapacity(tiles);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadTiles(MapView mapView, boolean useCache, boolean checkBounds, String caller)
	{
		// Skips the load when the E6 bounds match the last load; draw passes false here so an
		// invalid calibration always reloads.
		if (checkBounds && this.isSameBounds(mapView))
			return;
		
		this.boundingBox = mapView.getBoundingBox();

		// A cancelled task returns false at its next isCancelled check and never assigns
		// tileGroups.
		if (this.tileTask != null && !this.tileTask.isCancelled() && this.tileTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			this.tileTask.cancel(true);
		}

		this.taskCounter++;
		// Width and height go in as tileX and tileY; a zero value makes computeTiles clear the
		// groups.
		this.tileTask = new TileLoaderTask(mapView, mapView.getProjection(), mapView.getWidth(), mapView.getHeight(), useCache, this.taskCounter);

		boolean isSameTiles = true;
		int curZoomLevel = mapView.getZoomLevel();
		
		if (this.zoomLevel != curZoomLevel)
		{
			this.zoomLevel = curZoomLevel;
			isSameTiles = false;
		}

		// Treats the scroll sign flipping as a jump when the previous scroll was over a quarter of
		// the map. For example, map size 1024, old scrollX 300 and new scrollX -10 gives 300 >
		// 256, so the load runs synchronously.
		if ((this.scrollX > 0) != (mapView.getScrollX() > 0) && Math.abs(scrollX) > mapView.getMapSize() / 4)
			isSameTiles = false;

		this.scrollX = mapView.getScrollX();

		// executeOnExecutor exists from API 11 (HONEYCOMB). Older versions use execute.
		if (isSameTiles)
		{
			if(Build.VERSION.SDK_INT < 11)
				this.tileTask.execute();
			else
				this.tileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
			this.tileTask.onTilesLoaded(this.tileTask.computeTiles((Void[])null));
	}

	@Override
	protected void draw(Canvas c, MapView mapView, boolean shadow)
	{
		super.draw(c, mapView, shadow);
		
		// Nothing is drawn in the shadow pass.
		if (shadow)
			return;

		if (this.calInvalid && !this.chartManager.isLoading())
			this.loadTiles(mapView, true, false, "draw (mCalInvalid = true)");
		
		// Counts tiles for which isPending returns false; a group that throws NullPointerException
		// is logged and left out of the count.
		int numInvalidTiles = 0;
		
		synchronized (this.tileGroups)
		{
			TileGroup curGroup;
			ArrayList<TileGroup> tileDraw = this.tileGroups;
			
			for (int i = tileDraw.size() - 1; i >= 0; i--)
			{
				try
				{
					curGroup = tileDraw.get(i);
					for (int j = curGroup.count - 1; j >= 0; j--)
					{
						if (!((ChartTileProvider)this.tileProvider).isPending(curGroup.tiles[j]))
							numInvalidTiles++;
					}
				}
				catch (NullPointerException e)
				{
					Log.e("devlog", e.toString());
					e.printStackTrace();
				}
			}

			((ChartTileProvider)this.tileProvider).setOnline(numInvalidTiles < ((ChartTileProvider)this.tileProvider).getCapacity() || this.needsRedraw);

			// computeTiles adds groups while walking visibleCharts backwards, so drawing the list
			// backwards restores visibleCharts order and later charts paint over earlier ones.
			for (int i = tileDraw.size() - 1; i >= 0; i--)
			{
				curGroup = tileDraw.get(i);
				for (int j = curGroup.count - 1; j >= 0; j--)
				{
					if (!((ChartTileProvider)this.tileProvider).isPending(curGroup.tiles[j]))
					{
						org.osmdroid.tileprovider.ExpirableBitmapDrawable curTile = (org.osmdroid.tileprovider.ExpirableBitmapDrawable)this.tileProvider.getMapTile(curGroup.tiles[j]);
						
						// Tiles the provider cannot return yet are skipped this frame.
						if (curTile != null)
							this.drawTile(c, curTile, curGroup.quads[j]);
					}
				}
			} 
		}
		
		// Cleared here so the online override from a finished load applies to one frame only.
		this.needsRedraw = false;

		if (this.showPaths)
		{
			float[] values;
			ArrayList<ChartNode> charts = this.chartManager.getCharts();

			for (int i = 0; i < charts.size(); i++)
			{
				if (charts.get(i).isDisplayed() && charts.get(i).getValues() != null)
				{
					// Values hold screen x,y pairs produced by computeTiles from the chart's
					// border points.
					values = charts.get(i).getValues();

					// Draw the outline segment by segment, then close it back to the first point.
					int j;
					// For eight values (four points), j takes 0, 2 and 4, then stops at 6 because
					// 6 < 5 is false. The closing line then runs from point (6,7) back to (0,1).
					for (j = 0; j < values.length - 3; j += 2)
					{
						c.drawLine(values[j], values[j + 1], values[j + 2], values[j + 3], this.linePaint);
					}

					c.drawLine(values[j], values[j + 1], values[0], values[1], this.linePaint);
				}
			}
		}

		Rect viewport = mapView.getProjection().getScreenRect();
		c.save();
		// Rotates the canvas against the map orientation around the viewport centre, so the
		// messages are drawn upright.
		c.rotate(-mapView.getMapOrientation(), viewport.exactCenterX(), viewport.exactCenterY());

		// Reset on every pass because the cache warning below changes the alignment and size.
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(DisplayUtils.applyDimension(mapView.getContext(), 2, 19));

		if (this.chartManager.isLoading())
		{
			String loadingText = "";
			// States 1 to 3 select a message; any other state draws an empty string over a
			// background box.
			switch (this.chartManager.getLoadState())
			{
				case 1:
					loadingText = this.loadingText + "...";
					break;
				case 2:
					loadingText = this.loadingVisText;
					break;
				case 3:
					loadingText = this.loadingOrderText;
					break;
			}

			// Pads the box by 15 pixels in each direction around the text. It is raised by 7.5
			// because drawText places its baseline at the centre.
			float halfWidth = (textPaint.measureText(loadingText) + 15) / 2f;
			float halfHeight = (textPaint.getTextSize() + 15) / 2f;
			
			c.drawRect(new RectF(viewport.exactCenterX() - halfWidth, viewport.exactCenterY() - halfHeight - 7.5f, viewport.exactCenterX() + halfWidth,
					viewport.exactCenterY() + halfHeight - 7.5f), backgroundPaint);
			c.drawText(loadingText, viewport.exactCenterX(), viewport.exactCenterY(), textPaint);
		}
		else if (this.chartManager.getActiveChartCount() == 0 &&
					!(ChartStorage.getInstance().isUseOsm() || ChartStorage.getInstance().isUseNoaa()))
		{
			// Draws the two lines just above and below the centre.
			c.drawText(noChartsEnabledText, viewport.exactCenterX(), viewport.exactCenterY() - textPaint.getTextSize() - 5, textPaint);
			c.drawText(noChartsMgrText, viewport.exactCenterX(), viewport.exactCenterY() + 5, textPaint);
		}
		
		// Restored first so the cache warning is drawn in unrotated screen coordinates at the
		// bottom-left corner.
		c.restore();
		
		if (numInvalidTiles > ((ChartTileProvider)this.tileProvider).getCapacity())
		{
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setTextSize(DisplayUtils.applyDimension(mapView.getContext(), 2, 12));
			c.drawText(cacheTooSmallText, viewport.left + 5, viewport.bottom - 5, textPaint);
		}
	}

	protected void drawTile(Canvas c, org.osmdroid.tileprovider.ExpirableBitmapDrawable curTile, MeshQuad quad)
	{
		// A 1 by 1 mesh has four vertices in row order (top-left, top-right, bottom-left,
		// bottom-right), which is the order computeTiles fills MeshQuad.
		c.drawBitmapMesh(curTile.getBitmap(), 1, 1, quad.vertices, 0, null, 0, null);
	}

	/**
	 * Computes the tile groups for one view state. It runs either in the background or directly
	 * from loadTiles, and reports success through onTilesLoaded.
	 */
	private class TileLoaderTask extends AsyncTask<Void, Void, Boolean>
	{
		private MapView mapView;
		/**
		 * tileMap maps the view to screen pixels. tileMapWrap is the same mapping shifted by -2π
		 * and is set only when the view crosses the antimeridian.
		 */
		private GeodeticCalibration tileMap = new GeodeticCalibration(), tileMapWrap = null;
		private Projection viewport = new Projection();
		/**
		 * Scratch objects reused for every outline point and tile to avoid allocations in the
		 * loops.
		 */
		private Point tmpPoint = new Point(0, 0);
		private org.osmdroid.util.GeoPoint tmpGeoPoint = new org.osmdroid.util.GeoPoint(0, 0);
		private Line2D tmpBounds = new Line2D();
		private boolean useCache;
		/**
		 * Hold the view's pixel width and height as passed by loadTiles.
		 */
		private int tileX, tileY;
		private int tileCount;
		private int taskId;

		public TileLoaderTask(MapView mapView, MapView.Projection pj, int nbTilesX, int nbTilesY, boolean useCache, int taskId)
		{
			this.tileX = nbTilesX;
			this.tileY = nbTilesY;
			this.taskId = taskId;
			this.mapView = mapView;
			this.useCache = useCache;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return this.computeTiles(params);
		}

		protected Boolean computeTiles(Void... params)
		{
			// Zero size means no tiles; returning false leaves calInvalid set, so drawing retries
			// the load.
			if (this.tileX == 0 || this.tileY == 0)
			{
				TileLoadingOverlay.this.tileGroups = new ArrayList<TileGroup>();

				return false;
			}

			Rect rect = this.mapView.getScreenRect((Rect)null);
			
			// Screen corners at pixel centres (top-left, top-right, bottom-right). For a 480x800
			// rect, refB is (479.5, -0.5) and refC is (479.5, 799.5).
			Vec2 refA = Vec2.of(-0.5, -0.5);
			Vec2 refB = Vec2.of(rect.right - rect.left - 0.5, -0.5);
			Vec2 refC = Vec2.of(rect.right - rect.left - 0.5, rect.bottom - rect.top - 0.5);
			
			Log.d("Tiles", "doInBackground (" + TileLoadingOverlay.this.taskCounter + "): Viewport: (Left: " + rect.left + ", Top: " + rect.top + ")");

			org.osmdroid.util.BoundingBoxE6 bbox = this.mapView.getBoundingBox();
			
			// Converts E6 microdegrees to radians.
			double mapLeft = Math.toRadians(bbox.getLonWestE6() / 1000000.0);
			double mapRight = Math.toRadians(bbox.getLonEastE6() / 1000000.0);
			// When the east edge is west of the west edge, the box crosses ±180°. For example,
			// west 170° and east -170° becomes east 190°.
			if (mapRight < mapLeft)
				mapRight += (2 * Math.PI);
				
			// mapBottom receives the north latitude and mapTop the south one, so boundsTL is the
			// north-west corner.
			double mapBottom = Math.toRadians(bbox.getLatNorthE6() / 1000000.0);
			double mapTop = Math.toRadians(bbox.getLatSouthE6() / 1000000.0);
			
			LatLong boundsTL = LatLong.of(mapBottom, mapLeft);
			LatLong boundsTR = LatLong.of(mapBottom, mapRight);
			LatLong boundsBL = LatLong.of(mapTop, mapLeft);
			LatLong boundsBR = LatLong.of(mapTop, mapRight);

			Vec2 src0 = tileMap.projectLatLon(boundsTL, viewport);
			Vec2 src1 = tileMap.projectLatLon(boundsTR, viewport);
			Vec2 src2 = tileMap.projectLatLon(boundsBR, viewport);

			try
			{
				// On failure the task returns false, leaving calInvalid set for a retry.
				tileMap.calibrateThreePoint(refA, refB, refC, src0, src1, src2, rect.right - rect.left, rect.bottom - rect.top, viewport);
			}
			catch (Exception e)
			{
				return false;
			}

			LatLong centerPos = new LatLong(0.5 * (mapBottom + mapTop), 0.5 * (mapLeft + mapRight));
			Vec2 localPos = tileMap.centerPoint();
			double heightAboveGround = tileMap.maxGeoSpan(localPos);

			tileMapWrap = null;
			
			// The view crosses the antimeridian: calibrate a second map shifted by one full turn.
			if (mapRight > Math.PI)
			{
				tileMapWrap = new GeodeticCalibration();
				
				LatLong boundsWrapTL = LatLong.of(mapBottom, mapLeft - (2 * Math.PI));
				LatLong boundsWrapTR = LatLong.of(mapBottom, mapRight - (2 * Math.PI));
				LatLong boundsWrapBR = LatLong.of(mapTop, mapRight - (2 * Math.PI));

				Vec2 wrappedTL = tileMapWrap.projectLatLon(boundsWrapTL, viewport);
				Vec2 wrappedTR = tileMapWrap.projectLatLon(boundsWrapTR, viewport);
				Vec2 wrappedBR = tileMapWrap.projectLatLon(boundsWrapBR, viewport);
				
				try
				{
					tileMapWrap.calibrateThreePoint(refA, refB, refC, wrappedTL, wrappedTR, wrappedBR, rect.right - rect.left, rect.bottom - rect.top, viewport);
				}
				catch (Exception e)
				{
					tileMapWrap = null;
					return false;
				}
			}

			CartesianPoint centerCartesian = CartesianPoint.fromLatLong(centerPos);
			double boundsTLAngle = GeoDistance.angularDistance(centerPos, boundsTL);
			double boundsTRAngle = GeoDistance.angularDistance(centerPos, boundsTR);
			double boundsBRAngle = GeoDistance.angularDistance(centerPos, boundsBR);
			double boundsBLAngle = GeoDistance.angularDistance(centerPos, boundsBL);

			// The largest centre-to-corner angle is the radius used to search for visible charts.
			double maxBoundsOffset = Math.max(Math.max(boundsTLAngle, boundsTRAngle), Math.max(boundsBRAngle, boundsBLAngle));
			
			if (this.isCancelled())
				return false;
		
			ArrayList<ChartNode> visibleCharts = new ArrayList<ChartNode>();
			TileLoadingOverlay.this.chartManager.collectVisibleCharts(centerCartesian, maxBoundsOffset, heightAboveGround, tileMap, tileMapWrap, visibleCharts);

			if (this.isCancelled())
				return false;

			TileFootprint footprint;
			GeodeticCalibration tileMapLayer;
			ChartNode curChart;
			PageLocation entry = new PageLocation();
			MeshQuad curMesh;
			Polygon basePoly;
			
			MapView.Projection projection = this.mapView.getProjection();
			
			ArrayList<TileGroup> newTileGroups = new ArrayList<TileGroup>();
			TileGroup newGroup;

			int numTiles = 0, numTileIndex;
			boolean loadOverlay;

			for (int q = visibleCharts.size() - 1; q >= 0; q--)
			{
				curChart = visibleCharts.get(q);
				footprint = curChart.getOwner();
				tileMapLayer = footprint.getMesh();

				// Outlines are rebuilt when missing or marked dirty by zoom or orientation. Layer
				// border pixels go to lat/lon, then to degrees E6 (57.2957… is 180/π), then to
				// MapView pixels. An existing array is reused.
				if (curChart.getValues() == null || curChart.isDirty())
				{
					basePoly = curChart.getOwner().getLayer().getBorderPoints();
					float[] resampled = curChart.getValues() == null ? new float[basePoly.getPointCount() * 2] : curChart.getValues();

					for (int i = 0; i < basePoly.getPointCount(); i++)
					{
						LatLong sample = tileMapLayer.pixelToLatLon(basePoly.getPoint(i));
						
						this.tmpGeoPoint.setCoordsE6((int)(57.295779513082320876 * sample.latitude * 1000000.0),
													(int)(57.295779513082320876 * sample.longitude * 1000000.0));
						this.tmpPoint = projection.toPixels(this.tmpGeoPoint, this.tmpPoint);
						
						resampled[2 * i] = this.tmpPoint.x;
						resampled[2 * i + 1] = this.tmpPoint.y;
					}
					
					curChart.setValues(resampled);
				}
				
				// Disabled charts keep an outline but get no tiles.
				if (!curChart.isEnabled())
					continue;
				
				loadOverlay = curChart.getParentCount() > 0;

				TileLevels layerLevels = footprint.getLayer().getTileGrid();
				RecordIndex ti = footprint.getLayer().getPageTable();

				int zoomLevel = footprint.zoomLevelFor(curChart.getScale());

				ArrayList<GeodeticCalibration> invPJs = new ArrayList<GeodeticCalibration>();
				ArrayList<ScreenRect> bounds = new ArrayList<ScreenRect>();
				ArrayList<RenderState[]> layerPolys = new ArrayList<RenderState[]>();

				// Maps the screen corners into layer pixels, giving a bounding rect and a polygon
				// for the intersection test, once per calibration.
				RenderState[] refPoly = new RenderState[4];
				bounds.add(this.computeBounds(this.tileMap, tileMapLayer, refPoly));
				invPJs.add(this.tileMap);
				layerPolys.add(refPoly);

				if (tileMapWrap != null)
				{
					refPoly = new RenderState[4];
					bounds.add(this.computeBounds(tileMapWrap, tileMapLayer, refPoly));
					invPJs.add(tileMapWrap);
					layerPolys.add(refPoly);
				}

				for (int x = 0; x < invPJs.size(); x++)
				{
					GeodeticCalibration pj = invPJs.get(x);
					ScreenRect layerRect = bounds.get(x);
					RenderState[] polygon = layerPolys.get(x);

					double inset = 0.5;

					// A tile covers 256 << zoomLevel layer pixels. For example, at zoomLevel 2 the
					// size is 1024, so a left bound of 3000 gives column (int)(3000.5 / 1024) = 2.
					int tilesize = (1 << zoomLevel) * 256;

					int l0 = Math.max(0, (int)((layerRect.left + inset) / tilesize));
					int l1 = Math.min(layerLevels.getColumns(zoomLevel) - 1, (int)((layerRect.right + inset) / tilesize));
					int t0 = Math.max(0, (int)((layerRect.top + inset) / tilesize));
					int t1 = Math.min(layerLevels.getRows(zoomLevel) - 1, (int)((layerRect.bottom + inset) / tilesize));

					// Zero when either clamped range is empty; that calibration then adds no
					// group.
					int indicesCount = (Math.max(0, l1 - l0 + 1) * Math.max(0, t1 - t0 + 1));
					if (indicesCount == 0)
						continue;

					int indexEntry;
					RectF[] insets = new RectF[indicesCount];
					MeshQuad[] tileMesh = new MeshQuad[indicesCount];
					ChartTileKey[] tiles = new ChartTileKey[indicesCount];

					numTileIndex = 0;

					for (int tY = t1; tY >= t0; tY--)
					{
						for (int tX = l1; tX != l0 - 1; tX--)
						{
							// Tile rectangle in layer pixels, clipped to the layer size and
							// shifted by -0.5 for pixel centres. For example, at zoomLevel 0, tX =
							// 3 gives x1 = 767.5.
							this.tmpBounds.x1 = tX * 256 * (1 << zoomLevel) - 0.5;
							this.tmpBounds.y1 = tY * 256 * (1 << zoomLevel) - 0.5;
							this.tmpBounds.x2 = Math.min((tX + 1) * 256 * (1 << zoomLevel), footprint.getLayer().getWidth()) - 0.5;
							this.tmpBounds.y2 = Math.min((tY + 1) * 256 * (1 << zoomLevel), footprint.getLayer().getHeight()) - 0.5;

							// Only tiles touching the screen polygon are kept.
							if (GeometryUtils.rectIntersectsPolygon(this.tmpBounds, 4, polygon))
							{
								// Converts the tile's four corners from layer pixels to screen
								// pixels through this calibration, then offsets them by the screen
								// rect origin.
								Vec2 tmp_tl = tileMapLayer.convertPixel(pj, this.tmpBounds.v1());
								Vec2 tmp_tr = tileMapLayer.convertPixel(pj, Vec2.of(this.tmpBounds.x2, this.tmpBounds.y1));
								Vec2 tmp_br = tileMapLayer.convertPixel(pj, this.tmpBounds.v2());
								Vec2 tmp_bl = tileMapLayer.convertPixel(pj, Vec2.of(this.tmpBounds.x1, this.tmpBounds.y2));

								curMesh = new MeshQuad();
								curMesh.vertices[0] = (float)(rect.left + tmp_tl.x);
								curMesh.vertices[1] = (float)(rect.top + tmp_tl.y);
								curMesh.vertices[2] = (float)(rect.left + tmp_tr.x);
								curMesh.vertices[3] = (float)(rect.top + tmp_tr.y);
								curMesh.vertices[4] = (float)(rect.left + tmp_bl.x);
								curMesh.vertices[5] = (float)(rect.top + tmp_bl.y);
								curMesh.vertices[6] = (float)(rect.left + tmp_br.x);
								curMesh.vertices[7] = (float)(rect.top + tmp_br.y);
								
								// Look for an enabled parent chart whose footprint covers this tile.
								if (loadOverlay)
								{
									for (int k = 0; k < curChart.getParentCount(); k++)
									{
										if (!curChart.getParent(k).isEnabled())
											continue;

										int parIndex = visibleCharts.indexOf(curChart.getParent(k));
										if (parIndex > -1 && parIndex > q)
										{
											if (TileLoadingOverlay.this.chartManager.isWithinBounds(tmpBounds, tileMapLayer, curChart.getParent(k).getOwner()))
												break;
										}
									}
								}

								if (tX > layerLevels.getColumns(zoomLevel) - 1)
									indexEntry = (tY * layerLevels.getColumns(zoomLevel) + (tX - layerLevels.getColumns(zoomLevel))) + layerLevels.getOffset(zoomLevel);
								else
									indexEntry = (tY * layerLevels.getColumns(zoomLevel) + tX) + layerLevels.getOffset(zoomLevel);

								// Indexes past the page table drop the tile, so the arrays can end
								// in nulls and count holds only the filled slots.
								if (indexEntry >= ti.size())
									continue;
								ti.readEntry(indexEntry, entry);

								tileMesh[numTileIndex] = curMesh;
								// The key carries the page's file offset, length and size, the
								// chart's tile flags (0 when it has none), and a flag that is
								// false only for the selected chart's footprint.
								tiles[numTileIndex] = new ChartTileKey(footprint.getLayer().getSource(), entry.fileOffset, entry.length,
															entry.width, entry.height,
															curChart.hasTileFlags() ? curChart.getTileFlags() : 0,
															TileLoadingOverlay.this.chartManager.getSelectedChart() == null ||
																	footprint != TileLoadingOverlay.this.chartManager.getSelectedChart().getOwner()
															);
								numTileIndex++;
							}

							if (tX - 1 < 0 && l0 != 0)
								tX = layerLevels.getColumns(zoomLevel);
						}
					}
					
					numTiles += numTileIndex;
					
					if (numTileIndex > 0)
					{
						newGroup = new TileGroup();
						newGroup.owner = curChart;
						newGroup.count = numTileIndex;
						newGroup.quads = tileMesh;
						newGroup.tiles = tiles;
						newTileGroups.add(newGroup);
					}

					if (this.isCancelled())
						return false;
				}
			}

			if (this.isCancelled())
				return false;
			
			this.tileCount = numTiles;
			
			// Assigned only after the last cancellation check, so a cancelled task never replaces
			// the groups.
			TileLoadingOverlay.this.tileGroups = newTileGroups;
			
			return true;
		}

		public GeodeticCalibration getTileMap()
		{
			return this.tileMap;
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onCancelled(Boolean result)
		{
			this.onLoadCancelled(result);
		}
		
		/**
		 * On success it clears calInvalid, sets needsRedraw and invalidates the view for a new
		 * draw pass. A false result changes nothing.
		 */
		protected void onTilesLoaded(Boolean loaded)
		{
			if (loaded)
			{
				TileLoadingOverlay.this.calInvalid = false;
				TileLoadingOverlay.this.needsRedraw = true;
				this.mapView.invalidate();
			}
		}

		protected void onLoadCancelled(Boolean result)
		{
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			this.onTilesLoaded(result);
		}

		/**
		 * Maps cal1's four pixel corners into cal2's pixel space, storing them in srcPoly. It
		 * returns their bounding rect, with left and right swapped when the top-left corner lands
		 * to the right of the top-right one.
		 */
		private ScreenRect computeBounds(GeodeticCalibration cal1, GeodeticCalibration cal2, RenderState[] srcPoly)
		{
			for (int i = 0; i < 4; i++)
				srcPoly[i] = new RenderState();
			
			srcPoly[0].anchor = cal1.convertPixel(cal2, Vec2.of(-0.5, -0.5));
			srcPoly[1].anchor = cal1.convertPixel(cal2, Vec2.of(cal1.getWidth() - 0.5, -0.5));
			srcPoly[2].anchor = cal1.convertPixel(cal2, Vec2.of(cal1.getWidth() - 0.5, cal1.getHeight() - 0.5));
			srcPoly[3].anchor = cal1.convertPixel(cal2, Vec2.of(-0.5, cal1.getHeight() - 0.5));

			// Fills in the edge data that rectIntersectsPolygon uses for the tile test.
			GeometryUtils.computeEdges(srcPoly, 4);

			ScreenRect bounds = new ScreenRect();
			bounds.init(srcPoly[0].anchor);
			bounds.extend(srcPoly[0].anchor);

			for (int i = 1; i <= 3; i++)
			{
				if (srcPoly[i].anchor.x < bounds.left)
					bounds.left = srcPoly[i].anchor.x;
				if (srcPoly[i].anchor.x > bounds.right)
					bounds.right = srcPoly[i].anchor.x;
				if (srcPoly[i].anchor.y < bounds.top)
					bounds.top = srcPoly[i].anchor.y;
				if (srcPoly[i].anchor.y > bounds.bottom)
					bounds.bottom = srcPoly[i].anchor.y;
			}

			if (srcPoly[0].anchor.x > srcPoly[1].anchor.x)
			{
				double tmp = bounds.left;
				bounds.left = bounds.right;
				bounds.right = tmp;
			}

			return bounds;
		}
	}

	/**
	 * Tiles of one chart under one calibration; the arrays are sized for every candidate, but only
	 * the first count entries are filled.
	 */
	private class TileGroup
	{
		ChartNode owner;
		int count;
		MeshQuad[] quads;
		ChartTileKey[] tiles;
	}
	
	private class MeshQuad
	{
		/**
		 * Four x,y screen vertices in top-left, top-right, bottom-left, bottom-right order.
		 */
		float[] vertices;

		public MeshQuad()
		{
			this.vertices = new float[8];
		}
	}

	/**
	 * Compares all four E6 edges exactly. With no stored box it returns false, so the first load
	 * always runs.
	 */
	private boolean isSameBounds(MapView mapView)
	{
		if (this.boundingBox == null)
			return false;
		
		org.osmdroid.util.BoundingBoxE6 curBox = mapView.getBoundingBox();
		
		if (this.boundingBox.getLatNorthE6() != curBox.getLatNorthE6())
			return false;
		if (this.boundingBox.getLatSouthE6() != curBox.getLatSouthE6())
			return false;
		
		if (this.boundingBox.getLonEastE6() != curBox.getLonEastE6())
			return false;
		if (this.boundingBox.getLonWestE6() != curBox.getLonWestE6())
			return false;
		
		return true;
	}
}
