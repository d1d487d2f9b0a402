/*
 * Draws wind vectors from the layer's grid onto the map canvas. refresh compares spacing with
 * scaleX to choose a path. One path samples grid points through selectIndices and draws each as a
 * ticked shaft with drawArrow. The other builds a denser grid over the visible area by linear
 * interpolation and draws centred arrows, with optional speed labels, through drawBarb. Both paths
 * store longitude, latitude and wind components as integers times 1e6, and they share one length
 * factor.
 */
package com.seltefen.weather;

import android.graphics.Paint;
import android.graphics.Point;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.stwingpsmarinelibrary.MeteoTidesActivity;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;

public class WindArrowLayer extends MeteoLayer {

	private double scaleX2, scaleY2;
	private Point p;
	/**
	 * Converted to pixels as spacing in the constructor. spacing sets the pixel length of the
	 * longest drawn vector, and spacing divided by scaleX picks the drawing path.
	 */
	private int cellSize = 35;
	private int spacing;
	private final int gridDensity = 8;
	/**
	 * The minimum number of interpolated steps that must span the view both east-west and
	 * north-south before refresh stops halving the density factor.
	 */
	private float minSpacing = 3;
	private int color = 0xFF6969FF;
	boolean selected = false;
	int highlightColor = 0xFF505050;
	private float scale = 1;
	private boolean showArrows;
	private boolean showLabels;
	
	/**
	 * A mutable point that the drawing methods scale, rotate and translate in place; each
	 * consecutive pair in a list forms one line segment.
	 */
	class ArrowPoint
	{
		float x, y;
		
		public ArrowPoint(float x, float y)
		{
			this.x = x;
			this.y = y;
		}
	};
	
	public WindArrowLayer(MeteoOverlay parentOverlay, String layerName, MeteoTidesSource s)
	{
		super(parentOverlay, layerName, s);
		// The layer counts as selected when the preference keyed by windStrengthKey(layerId) is
		// true. It then draws in highlightColor, and its scale is copied into the layer found
		// under that key, which must be a WindSpeedLayer or the cast throws. settings.visible
		// switches arrows and settings.enabled switches labels.
		selected = parentOverlay.preferences.getBoolean(String.valueOf(MeteoTidesActivity.windStrengthKey(this.layerId)), false);
		if (selected)
			color = highlightColor;
		else
			color = settings.iconIndex;
		p = new Point();
		showArrows = settings.visible;
		showLabels = settings.enabled;
		scale = settings.scaleFactor;
		if (selected)
		{
			MeteoLayer l = findLayer(MeteoTidesActivity.windStrengthKey(this.layerId));
			if (l != null)
				((WindSpeedLayer)l).scale = this.scale;
		}
		spacing = parentOverlay.drawer.dpToPx(cellSize);
	}
	
	@Override
	public boolean refresh()
	{
		DisplayUtils.printCallerName();
		boolean ok = super.refresh();
		// Nothing is drawn, and false is returned, when the base refresh fails or
		// interpolationFraction is -1.
		if (ok && grid.interpolationFraction != -1)
		{
			
			scaleX2 = spacing / scaleX;
			scaleY2 = spacing / scaleY;
		
			// number of interpolated points per grid cell in each direction
			int subdivX = 1, subdivY = 1;
			double minLonF = 1, minLatF = 1;
			boolean reduce = false; 
			boolean reduceGrid = scaleX2 < 0.5;
			int gridDensityFactor = gridDensity;
			
			// lower the density until neighbouring points are at least minSpacing apart
			while (reduceGrid && !reduce && gridDensityFactor >= 2)
			{
				// Each pass picks power-of-two subdivisions per grid cell; for example, scaleX
				// 2000, spacing 70 and factor 8 give 2000 / 560 = 3, which log2 turns into 2.
				// minLonF and minLatF, which are grid.minLongitude and grid.maxLongitude divided
				// by these counts, serve as view margins below. Halving the factor raises the
				// subdivisions. The loop ends when at least minSpacing steps fit across both view
				// spans, or when the factor drops below 2.
				subdivX = log2((int)(scaleX / (spacing * gridDensityFactor)));
				subdivY = log2((int)(scaleY / (spacing * gridDensityFactor)));
				minLonF = grid.minLongitude / subdivX;
				minLatF = grid.maxLongitude / subdivY;
				
				float precisionEast = (float) (DisplayUtils.angularDifference(host.drawer.geoBounds.minLon, host.drawer.geoBounds.maxLon) / minLonF);
				float precisionNorth = (float) ((host.drawer.geoBounds.maxLat - host.drawer.geoBounds.minLat) / minLatF);
				if (precisionEast < minSpacing)
				{
					reduce = false;
					gridDensityFactor /= 2;
				}
				else if (precisionNorth < minSpacing)
				{
					reduce = false;
					gridDensityFactor /= 2;
				}
				if (precisionEast >= minSpacing && precisionNorth >= minSpacing)
					reduce = true;
			}
			// The path depends on the factor the loop leaves. With factor 8, a scaleX2 of 0.035 is
			// below 0.0625 and takes the interpolated path, while 0.1 takes the sampled path. When
			// reduceGrid started false it stays false, because 0.5 / 8 is below any such scaleX2.
			reduceGrid = scaleX2 < 0.5 / gridDensityFactor;
			
			// These arrays stay empty when no grid row or column lies near the view, so the
			// drawing loops do nothing.
			int[] x = new int[0];
			int[] y = new int[0];
			int[] u = new int[0];
			int[] v = new int[0];
			boolean[] valid = new boolean[0];
System.out.println("from layerWind: " + reduceGrid);
			if (!reduceGrid)
			{
				// The scale of 1e6 matches the integer microdegree GeoPoint constructor used when
				// drawing. Invalid indices are marked false and skipped.
				int[] validIndices = selectIndices(scaleX2, scaleY2);
			    x = new int[validIndices.length];
			    y = new int[validIndices.length];
			    u = new int[validIndices.length];
			    v = new int[validIndices.length];
				valid = new boolean[validIndices.length];
				for (int i = 0; i < validIndices.length; ++i)
				{
					int index = validIndices[i];
					if (grid.isIndexValid(index))
					{
						x[i] = (int) (1e6 * grid.longitudes[index  % grid.gridWidth]);
						y[i] = (int) (1e6 * grid.latitudes[index / grid.gridWidth]);
						u[i] = (int) (1e6f * grid.getInterpolatedValue(MeteoTidesSource.DataType.WindXComp, index) * scale);
						v[i] = (int) (1e6f * grid.getInterpolatedValue(MeteoTidesSource.DataType.WindYComp, index) * scale);
						valid[i] = true;
					}
					else
					{
						valid[i] = false;
					}
				}
			}
			else
			{
				// Finds the first and last column and row whose coordinate lies within the view
				// widened by grid.minLongitude for columns and by grid.maxLongitude for rows. A
				// start value still at -1 means nothing matched.
				int startCol = -1, endCol = 0;
				int startRow = -1, endRow = 0;
				for (int col = 0; col < grid.gridWidth; ++col)
					if ((grid.longitudes[col] + grid.minLongitude >= host.drawer.geoBounds.minLon &&
							grid.longitudes[col] - grid.minLongitude <= host.drawer.geoBounds.maxLon))
					{
						if (startCol == -1)
							startCol = col;
						endCol = col;
					}
				for (int row = 0; row < grid.gridHeight; ++row)
					if (grid.latitudes[row] + grid.maxLongitude >= host.drawer.geoBounds.minLat &&
							grid.latitudes[row] - grid.maxLongitude <= host.drawer.geoBounds.maxLat)
					{
						if (startRow == -1)
							startRow = row;
						endRow = row;
					}
        		
				if (startRow != -1 && startCol != -1)
				{
	        		// Every source point is kept, with subdivisions minus one points inserted
	        		// between neighbours. For example, columns 4 to 7 with subdivX 2 give
	        		// widthReduced 3 and widthOut 7, and the source columns land at 0, 2, 4 and 6.
	        		int widthReduced = endCol - startCol;  
	        		int heightReduced = endRow - startRow; 
	        		int widthOut = widthReduced * subdivX + 1;
	        		int heightOut = heightReduced * subdivY + 1;
					x = new int[widthOut * heightOut];
					y = new int[widthOut * heightOut];
					u = new int[widthOut * heightOut];
					v = new int[widthOut * heightOut];
					valid = new boolean[widthOut * heightOut];
					// copy the grid points
		        	for (int vn = 0; vn < heightReduced + 1; ++vn)
					{
						for (int hn = 0; hn < widthReduced + 1; ++hn)
						{
							int targetIndex = vn * subdivY * widthOut + hn * subdivX;
							int sourceIndex = startRow + vn;
							sourceIndex = sourceIndex * grid.gridWidth + hn + startCol;
							if (grid.isIndexValid(sourceIndex))
							{
								x[targetIndex] = (int) (1e6 * grid.longitudes[hn + startCol]);
								y[targetIndex] = (int) (1e6 * grid.latitudes[vn + startRow]);
								u[targetIndex] = (int) (scale * grid.getInterpolatedValue(MeteoTidesSource.DataType.WindXComp, sourceIndex) * 1e6f);
								v[targetIndex] = (int) (scale * grid.getInterpolatedValue(MeteoTidesSource.DataType.WindYComp, sourceIndex) * 1e6f);
								valid[targetIndex] = grid.longitudes[hn + startCol] + minLonF >= host.drawer.geoBounds.minLon &&
										grid.longitudes[hn + startCol] - minLonF <= host.drawer.geoBounds.maxLon &&
										grid.latitudes[vn + startRow] + minLatF >= host.drawer.geoBounds.minLat &&
										grid.latitudes[vn + startRow] - minLatF <= host.drawer.geoBounds.maxLat;
							}
							else
								valid[targetIndex] = false;
						}
					}
		        	// interpolate along the grid rows
		        	for (int vn = 0; vn < heightReduced + 1; ++vn)
					{
						for (int hn = 0; hn < widthReduced; ++hn)
						{
							for (int hm = 1; hm < subdivX; ++hm)
							{
								int targetIndex = vn * subdivY * widthOut + hn * subdivX + hm, sourceIndex = vn * subdivY * widthOut + hn * subdivX; 
								double usePrevCol = grid.longitudes[hn + startCol];
								double fraction = (double) hm / subdivX;
								double nextCol = usePrevCol + (grid.longitudes[hn + startCol + 1] - grid.longitudes[hn + startCol]) * fraction; 
								x[targetIndex] = (int) (nextCol * 1e6);
								y[targetIndex] = (int) (1e6 * grid.latitudes[vn + startRow]);
								if (x[targetIndex] / 1e6 + minLonF >= host.drawer.geoBounds.minLon
										&& x[targetIndex] / 1e6 - minLonF <= host.drawer.geoBounds.maxLon)
								{
									u[targetIndex] = (int) (u[sourceIndex] + (u[vn * subdivY * widthOut + (1 + hn) * subdivX] - (double) u[sourceIndex]) * fraction);
									v[targetIndex] = (int) (v[sourceIndex] + (v[vn * subdivY * widthOut + (1 + hn) * subdivX] - (double) v[sourceIndex]) * fraction);
								}
								valid[targetIndex] = x[targetIndex] / 1e6 + minLonF >= host.drawer.geoBounds.minLon 
										&& x[targetIndex] / 1e6 - minLonF <= host.drawer.geoBounds.maxLon 
										&& grid.latitudes[vn + startRow] + minLatF >= host.drawer.geoBounds.minLat 
										&& grid.latitudes[vn + startRow] - minLatF <= host.drawer.geoBounds.maxLat
										&& grid.isIndexValid((vn + startRow) * grid.gridWidth + hn + startCol)
										&& grid.isIndexValid((vn + startRow) * grid.gridWidth + hn + startCol + 1);
							}
						}
					}
					// interpolate between the rows
					for (int vn = 0; vn < heightReduced; ++vn)
					{
						for (int hn = 0; hn < widthReduced + 1; ++hn)
						{
							for (int vm = 1; vm < subdivY; ++vm)
							{
								for (int hm = 0; hm < (hn < widthReduced ? subdivX : 1); ++hm)
								{
									int targetIndex = vn * subdivY * widthOut + hn * subdivX + hm + vm * widthOut,
											sourceIndex = vn * subdivY * widthOut + hn * subdivX + hm; 
									int nextCol = x[targetIndex] = x[sourceIndex];
									int nextRow = y[targetIndex] = (int) ((grid.latitudes[vn + startRow] + (double) vm / subdivY * (grid.latitudes[vn + startRow + 1] - grid.latitudes[vn + startRow])) * 1e6); 
									valid[targetIndex] = 
											nextCol / 1e6 + minLonF >= host.drawer.geoBounds.minLon &&
											nextCol / 1e6 - minLonF <= host.drawer.geoBounds.maxLon &&
											nextRow / 1e6 + minLatF >= host.drawer.geoBounds.minLat &&
											nextRow / 1e6 - minLatF <= host.drawer.geoBounds.maxLat &&
											grid.isIndexValid((vn + startRow) * grid.gridWidth + hn + startCol) &&
											grid.isIndexValid((vn + startRow + 1) * grid.gridWidth + hn + startCol) &&
											(hm == 0 || grid.isIndexValid((vn + startRow) * grid.gridWidth + hn + startCol + 1)
													&& grid.isIndexValid((vn + startRow + 1) * grid.gridWidth + hn + startCol + 1));
									if (valid[targetIndex])
									{
										u[targetIndex] = (int) (u[sourceIndex] + (u[(vn + 1) * subdivY * widthOut + hn * subdivX + hm] - (double) u[sourceIndex]) * vm / subdivY);
										v[targetIndex] = (int) (v[sourceIndex] + (v[(vn + 1) * subdivY * widthOut + hn * subdivX + hm] - (double) v[sourceIndex]) * vm / subdivY);
									}
								}
							}
						}
					}
				}
			}
		
			// fac = spacing / max makes the strongest valid vector spacing pixels long. With no
			// valid points, max stays 0 and fac is infinite, but nothing is drawn.
			float max = 0;
			for (int i = 0; i < valid.length; ++i)
				if (valid[i])
				{
					float len = (float) Math.sqrt(Math.pow(u[i] / 1e6, 2) + Math.pow(v[i] / 1e6, 2)) * 1.94384f;
					if (len > max)
						max = len;
				}
			double fac = spacing / max;
			// Only the first fac computed while lastZoom is -1 is stored.
			if (host.lastZoom == -1)
				host.lastZoom = fac;
			// Sampled points get ticked shafts only when arrows are on, and they never get labels.
			// drawBarb applies both switches itself.
			if (!reduceGrid)
			{
				if (showArrows)
				{
				    for (int i = 0; i < valid.length; ++i)
				    {
				    	if (valid[i])
				    	{
							p = host.drawer.toScreen(new org.osmdroid.util.GeoPoint(y[i], x[i]));
							drawArrow(u[i] / 1e6, v[i] / 1e6, p.x, p.y, fac);
				    	}
				    }
				}
			}
			else
			{
				for (int i = 0; i < valid.length; ++i)
				    if (valid[i])
				    {
						p = host.drawer.toScreen(new org.osmdroid.util.GeoPoint(y[i], x[i]));
						drawBarb(u[i] / 1e6, v[i] / 1e6, p.x, p.y, fac);
				    }
			}
			
			
		}
		else ok = false;
		return ok;		
	}
	
	/**
	 * Draws a shaft speed * fac pixels long from (x, y), with ticks at its far end and a 2 dp dot
	 * at (x, y).
	 */
	void drawArrow(double u, double v, int x, int y, double fac)
	{
		double speed = Math.sqrt(Math.pow(u, 2) + Math.pow(v, 2)) * 1.94384;
		// Shape coordinates run from 0 to 100 along the shaft. For example, speed 12 gives (2.5 +
		// 12) / 5 = 2, which is one full tick at the end. Speed 17 gives 3, which adds a half tick
		// 15 units lower. A lone tick is a half tick at 85, and a speed below 2.5 draws no tick.
		int barbs = (int) ((2.5 + speed) / 5);
		ArrayList<ArrowPoint> arrow = new ArrayList();
		arrow.add(new ArrowPoint(0, 0));
		arrow.add(new ArrowPoint(0, 100));
		if (barbs == 1)
		{
			arrow.add(new ArrowPoint(0, 85));
			arrow.add(new ArrowPoint(25, 85 + (int)(15 * 0.5)));
		}
		else
		{
			for (int i = 0; i < barbs / 2; ++i)
			{
				arrow.add(new ArrowPoint(0, 100 - i * 15));
				arrow.add(new ArrowPoint(50, 100 - i * 15 + 15));
			}
			if (barbs % 2 == 1)
			{
				arrow.add(new ArrowPoint(0, 100 - (barbs / 2) * 15));
				arrow.add(new ArrowPoint(25, 100 - (barbs / 2) * 15 + (int)(15 * 0.5)));
			}
		}
		for (ArrowPoint a : arrow)
		{
			a.x = (float) (a.x / 100.0 * speed * fac);
			a.y = (float) (a.y / 100.0 * speed * fac);
		}
		// Adding pi/2 to the vector angle turns the +y shape so it points opposite (u, v). Each
		// point is rotated by its polar angle and length, then y is flipped into screen
		// coordinates and the shape is moved to (x, y).
		double theta = Math.atan2(v, u);
		theta += Math.PI;
		theta -= Math.PI / 2.0;
		for (ArrowPoint a : arrow)
		{
			double originalAngle = Math.atan2((double) a.y, (double) a.x);
			double len = Math.sqrt(a.x * a.x + a.y * a.y); 
			a.x = (float) (Math.cos(theta + originalAngle) * len);
			a.y = (float) (Math.sin(theta + originalAngle) * len);							
		}
		for (ArrowPoint a : arrow)
		{
			a.x += x;
			a.y = y - a.y;
		}
		
		org.osmdroid.views.safecanvas.SafePaint p = new org.osmdroid.views.safecanvas.SafePaint();
		p.setColor(color);
		p.setStrokeWidth(host.drawer.dpToPx(1.5f));
		p.setStrokeCap(Paint.Cap.ROUND);
		if (selected)
			p.setColor(highlightColor);
		p.setAntiAlias(true);
		// The list always has an even size, because points are added in pairs.
		for (int i = 0; i < arrow.size(); i += 2)
			host.drawer.canvas.drawLine(arrow.get(i).x, arrow.get(i).y, arrow.get(i + 1).x, arrow.get(i + 1).y, p);
		host.drawer.canvas.drawCircle(x, y, host.drawer.dpToPx(2), p); 
	}
	
	/**
	 * Draws a centred arrow with a head along (u, v) and, when labels are on, the truncated speed
	 * as text one text height above (x, y).
	 */
	void drawBarb(double u, double v, int x, int y, double fac)
	{
		org.osmdroid.views.safecanvas.SafePaint p = new org.osmdroid.views.safecanvas.SafePaint();
		p.setAntiAlias(true);
		p.setStrokeCap(Paint.Cap.ROUND);
		double speed = Math.sqrt(Math.pow(u, 2) + Math.pow(v, 2)) * 1.94384;
		if (showArrows)
		{
			ArrayList<ArrowPoint> arrow = new ArrayList();
			arrow.add(new ArrowPoint(0, 0));
			arrow.add(new ArrowPoint(0, 100));
			arrow.add(new ArrowPoint(0, 100));
			arrow.add(new ArrowPoint(-15, 100 - 20));
			arrow.add(new ArrowPoint(0, 100));
			arrow.add(new ArrowPoint(15, 100 - 20));
			// The 50-unit shift centres the shaft on (x, y). Subtracting pi/2 alone makes the head
			// point along (u, v), where drawArrow points its shaft the opposite way.
			for (ArrowPoint a : arrow)
				a.y -= 50;
			for (ArrowPoint a : arrow)
			{
				a.x = (float) (a.x / 100.0 * speed * fac);
				a.y = (float) (a.y / 100.0 * speed * fac);
			}
			double theta = Math.atan2(v, u);
			theta -= Math.PI / 2.0;
			for (ArrowPoint a : arrow)
			{
				double originalAngle = Math.atan2((double) a.y, (double) a.x);
				double len = Math.sqrt(a.x * a.x + a.y * a.y); 
				a.x = (float) (Math.cos(theta + originalAngle) * len);
				a.y = (float) (Math.sin(theta + originalAngle) * len);							
			}
			for (ArrowPoint a : arrow)
			{
				a.x += x;
				a.y = y - a.y;
			}
			
			p.setColor(color);
			p.setStrokeWidth(host.drawer.dpToPx(1.5f));
			if (selected)
				p.setColor(highlightColor);
			for (int i = 0; i < arrow.size(); i += 2)
				host.drawer.canvas.drawLine(arrow.get(i).x, arrow.get(i).y, arrow.get(i + 1).x, arrow.get(i + 1).y, p);
		}
		if (showLabels)
		{
			p.setStrokeWidth(host.drawer.dpToPx(0.5f));
			p.setTextSize(DisplayUtils.scale((float) host.drawer.dpToPx(LayerHelper.defaultLimit)));
			p.setTextAlign(Paint.Align.CENTER);
			p.setColor(color);
			// rotateCanvas and restoreCanvas must stay paired around the text.
			host.drawer.rotateCanvas((float) x, (float) y);
			host.drawer.canvas.drawText(String.valueOf((int) speed), x, y - p.getTextSize(), p);
			host.drawer.restoreCanvas();
		}
	
	}

	// rounds a positive count down to a power of two; returns 1 below 2
	int log2(int i)
	{
		// Counts halvings: 3 gives 2, 5 gives 4 and 8 gives 8, while 0 and 1 give 1.
		int r = 0;
		i /= 2;
		while (i != 0)
		{
			++r;	
			i /= 2;
		}
		return (int) Math.pow(2, r);
	}
	
}
