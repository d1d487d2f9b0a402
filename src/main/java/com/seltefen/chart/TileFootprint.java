/*
 * Builds a geodetic mesh from a chart reader's calibration data. It also stores a summary of the
 * chart's extent: its center as lat/long and unit vector, four corner positions, the largest
 * center-to-corner distance and a span value. The constructor runs initGeometry, which leaves mesh
 * null when the chart kind is not 2 or 3 or when three-point calibration throws. The other methods
 * use the mesh to test overlap with a target mesh's pixel area and measure pixel size there, to
 * pick a tile level for a resolution, and to test whether a location lies on the chart or inside
 * its border polygon.
 */
package com.seltefen.chart;

import com.seltefen.util.CartesianPoint;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.Line2D;
import com.seltefen.util.RenderState;
import com.seltefen.util.Vec2;
import com.seltefen.doc.values.DoubleValue;

/**
 * Geometric footprint of a chart layer, expressed in a way that is easy to
 * manipulate for geometric computations.
 */
public class TileFootprint {

	private GeodeticCalibration mesh;
	private CartesianPoint centerVector;
	private LatLong centerLatLon;
	private double spread;
	private Dkw2Reader layer;
	private LatLong[] corners;
	private double maxCornerDistance;

	public TileFootprint(Dkw2Reader root) {
		super();
		this.mesh = null;
		this.centerVector = null;
		this.centerLatLon = null;
		this.spread = 0;
		this.layer = root;
		this.corners = new LatLong[4];
		this.maxCornerDistance = 0.0;
		initGeometry();
	}

	public GeodeticCalibration getMesh() {
		return mesh;
	}

	public CartesianPoint getCenterVector() {
		return centerVector;
	}

	public LatLong getCenterLatLon() {
		return centerLatLon;
	}

	public double getSpread() {
		return this.spread;
	}

	public LatLong getCorner(int cornerIndex) {
		return corners[cornerIndex];
	}

	public Dkw2Reader getLayer() {
		return layer;
	}

	/**
	 * Returns floor(log2(1/(0.95·resolution))), capped at layer.getTileSize() − 1; the 5% cut
	 * leans toward a finer level. Example: 0.3 becomes 0.285, 1/0.285 ≈ 3.51, log2 ≈ 1.81, so
	 * level 1. Reduced values of 1 or more give 0.
	 */
	public int zoomLevelFor(double resolution) {
		resolution *= 0.95;
		int tileScale = 0;
		if (resolution < 1.0) {
			tileScale = (int) Math.floor(Math.log(1.0 / resolution)
					/ Math.log(2.0));
			tileScale = Math.min(tileScale, layer.getTileSize() - 1);
		}
		return tileScale;
	}

	public double getMaxCornerDistance() {
		return maxCornerDistance;
	}

	public boolean fitsRegion(CartesianPoint centerPoint, double screenPixelMeters, GeodeticCalibration altMesh, GeodeticCalibration poMesh, DoubleValue res) {
		// Corners at −0.5 and size − 0.5 make the quad enclose the outer edges of the border
		// pixels, not their centers.
		Vec2 o = Vec2.of(-0.5, -0.5);
		Vec2 x = Vec2.of(mesh.getWidth() - 0.5, -0.5);
		Vec2 xy = Vec2.of(mesh.getWidth() - 0.5, mesh.getHeight() - 0.5);
		Vec2 y = Vec2.of(-0.5, mesh.getHeight() - 0.5);
		RenderState[] polygonA = new RenderState[4];
		for (int i = 0; i < 4; ++i) {
			polygonA[i] = new RenderState();
		}
		polygonA[0].anchor = mesh.convertPixel(altMesh, o);
		polygonA[1].anchor = mesh.convertPixel(altMesh, x);
		polygonA[2].anchor = mesh.convertPixel(altMesh, xy);
		polygonA[3].anchor = mesh.convertPixel(altMesh, y);
		GeometryUtils.computeEdges(polygonA, 4);
		// >>EXTREME CASE OPTIMIZATION<<: skip this chart when its tiny pixels
		// fit between the atlas pixels
		double o_x = GeometryUtils.distance(polygonA[0].anchor,polygonA[1].anchor);
		double x_xy = GeometryUtils.distance(polygonA[1].anchor,polygonA[2].anchor);
		double xy_y = GeometryUtils.distance(polygonA[2].anchor,polygonA[3].anchor);
		double y_o = GeometryUtils.distance(polygonA[3].anchor,polygonA[0].anchor);
		// Returns false when, in either direction, both opposite edges are under half a target
		// pixel long, e.g. 0.3 and 0.4. The chart then collapses between target pixels, and res is
		// left unchanged.
		if (Math.max(o_x, xy_y) < 0.5 || Math.max(x_xy, y_o) < 0.5)
			return false;

		Line2D clippingRect = new Line2D();
		clippingRect.x1 = -0.5;
		clippingRect.y1 = -0.5;
		clippingRect.x2 = altMesh.getWidth() - 0.5;
		clippingRect.y2 = altMesh.getHeight() - 0.5;
		// The clip rectangle is the target's whole pixel area, with the same half-pixel
		// convention.
		boolean fits = GeometryUtils.rectIntersectsPolygon(clippingRect, 4, polygonA);
		// With a second mesh, the same corners are mapped again, and the chart fits if it overlaps
		// either area. The edge lengths, and so res, still come from the altMesh mapping.
		if (poMesh != null) {
			polygonA[0].anchor = mesh.convertPixel(poMesh, o);
			polygonA[1].anchor = mesh.convertPixel(poMesh, x);
			polygonA[2].anchor = mesh.convertPixel(poMesh, xy);
			polygonA[3].anchor = mesh.convertPixel(poMesh, y);
			GeometryUtils.computeEdges(polygonA, 4);
			boolean fitsB = GeometryUtils.rectIntersectsPolygon(clippingRect, 4, polygonA);
			fits |= fitsB;
		}
		if (!fits) {
			return false;
		}

		// largest size of one chart pixel in target pixels along the edges
		double pw = o_x / mesh.getWidth();

		// Each edge is divided by the chart pixel count along it. Example: a 1000-pixel-wide chart
		// whose top edge spans 250 target pixels gives 0.25.
		pw = Math.max(x_xy / mesh.getHeight(), pw);
		pw = Math.max(xy_y / mesh.getWidth(), pw);
		pw = Math.max(y_o / mesh.getHeight(), pw);
		res.setValue(pw);
		return true;
	}

	/**
	 * With clipping on and a non-empty border polygon, the border alone decides. Otherwise the
	 * pixel must lie in the layer's rectangle: low edges inclusive, high edges exclusive.
	 */
	public boolean containsLocation(LatLong loc, boolean ignoreClipping) {
		Vec2 p = mesh.latLonToPixel(loc);
		if (!ignoreClipping) {
			if (layer.getBorderPoints().getPointCount() > 0) {
				return layer.getBorderPoints().containsPoint(p);
			}
		}
		return p.x >= -0.5 && p.x < layer.getWidth() - 0.5 && p.y >= -0.5 && p.y < layer.getHeight() - 0.5;
	}

	@Override
	public String toString() {
		return layer.toString();
	}

	private void initGeometry() {
		ChartInfo info = layer.getInfo();
		Vec2 bl = info.getOrigin();
		Vec2 tl = info.getNorthWest();
		Vec2 br = info.getSouthEast();
		Vec2 tr = info.getNorthEast();
		Vec2 bb = info.getSouthWest();
		Vec2 tt = info.getCenter();
		int pt = info.getKind();

		mesh = new GeodeticCalibration();
		// Kind 2 uses two-point calibration, and kind 3 uses three-point calibration, which may
		// throw; any other kind leaves no mesh.
		if (pt == 2) {
			mesh.calibrateTwoPoint(bl, tl, tr, bb, layer.getWidth(), layer.getHeight(), layer.getInfo().getRegion());
		} else if (pt == 3) {
			try {
				mesh.calibrateThreePoint(bl, tl, br, tr, bb, tt, layer.getWidth(), layer.getHeight(), layer.getInfo().getRegion());
			} catch (Exception ex) {
				// Center, corners, spread and maxCornerDistance keep their constructor defaults,
				// and getMesh returns null.
				mesh = null;
				return;
			}
		} else {
			mesh = null;
			return;
		}
		Vec2 center = mesh.centerPoint();
		centerLatLon = mesh.pixelToLatLon(center);
		centerVector = CartesianPoint.fromLatLong(centerLatLon);
		double maxDistance = 0;
		Vec2 m0 = mesh.topLeft();
		LatLong geo0 = mesh.pixelToLatLon(m0);
		double d0 = GeoDistance.distance(centerLatLon, geo0);
		maxDistance = Math.max(maxDistance, d0);
		// Corners go clockwise from top-left: 0 top-left, 1 top-right, 2 bottom-right, 3
		// bottom-left, matching getCorner's index.
		corners[0] = geo0;
		Vec2 m1 = mesh.topRight();
		LatLong geo1 = mesh.pixelToLatLon(m1);
		double d1 = GeoDistance.distance(centerLatLon, geo1);
		maxDistance = Math.max(maxDistance, d1);
		corners[1] = geo1;
		Vec2 m2 = mesh.bottomRight();
		LatLong geo2 = mesh.pixelToLatLon(m2);
		double d2 = GeoDistance.distance(centerLatLon, geo2);
		maxDistance = Math.max(maxDistance, d2);
		corners[2] = geo2;
		Vec2 m3 = mesh.bottomLeft();
		LatLong geo3 = mesh.pixelToLatLon(m3);
		double d3 = GeoDistance.distance(centerLatLon, geo3);
		corners[3] = geo3;
		maxDistance = Math.max(maxDistance, d3);
		// The largest GeoDistance from the chart center to any of the four corners.
		this.maxCornerDistance = maxDistance;
		this.spread = mesh.maxGeoSpan(m3);
	}
}
