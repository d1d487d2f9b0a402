/*
 * Draws velocity vectors as arrows on the host overlay's canvas, with optional speed labels. The
 * Arrow fields speed and direction are read as the rightward and upward components in m/s.
 * drawArrows turns them into a magnitude in knots, scales that to a pixel length, rotates an
 * upward arrow into the flow direction and labels it as filterMode and visibleFlags allow.
 */
package com.seltefen.weather;

import android.graphics.Paint;
import android.graphics.Point;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class ArrowLayer extends MeteoLayer {
	public class Arrow{
		public double speed;
		public double direction;
		public org.osmdroid.util.GeoPoint origin;
		public int index;
		public Point position;
		public Boolean hidden = false;
	}
	protected int filterMode=-1;//0 labels every arrow, 1 only arrows with a set visible flag, other values no labels
	/**
	 * Indexed like the list passed to drawArrows and read only in filterMode 1, where an index
	 * past its end gets no label.
	 */
	protected ArrayList<Boolean> visibleFlags = null;

	public ArrowLayer(MeteoOverlay host,String path, MeteoTidesSource gribsource){
		super(host, path, gribsource);
	}
	
	public void drawArrows(ArrayList<Arrow> arrowList,int color,boolean drawLines,boolean drawValues){

		// Scale is pixels per knot. It is the host's value, times ten at spinner position 1, or
		// else the stored preference. A missing or unparsable preference stays negative and falls
		// back to 35 dp.
		double scale=-1;
		if (host.currentsScale!=-1){
			scale=host.currentsScale;
			if (host.preferences.getInt("currentsScaleSpinnerPos", -1)==1){ //large
				scale *=10;
			}
		} else {
			try {
				scale=Double.parseDouble(host.preferences.getString("currentsScale", "-2"));
			} catch (Exception e) {}	
		}
		if (scale<0){
			System.err.println("Scale for currents should be set, but isn't. default used");
			scale=host.drawer.dpToPx(35);
		}

		// Both values are already pixels; only the user's text scale is applied.
		scale=DisplayUtils.scale((float)scale);
		int fontSize = (int)DisplayUtils.scale((float)DisplayUtils.dpToPx(LayerHelper.defaultLimit));

		Paint p=host.drawer.paint;
		p.setTextSize(fontSize);
		p.setTextAlign(Paint.Align.CENTER);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(host.drawer.dpToPx(2));
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setColor(color);
		p.setAntiAlias(true);
		
		double speed;
		double angle;
		for (int i=0;i<arrowList.size();i++){

			Arrow arrow = arrowList.get(i);
			double u = arrow.speed*1.94384; //m/s to knots
			double v = arrow.direction*1.94384;
			speed = (float) Math.sqrt(Math.pow(u, 2)+Math.pow(v, 2));
			// Example: u = 1 m/s and v = 0 give about 1.944 knots, so a scale of 35 px yields
			// int(68.03) = 68 px.
			int length = (int)(speed*scale);
			
			if (drawLines){
			// Points are used in pairs as line segments: the shaft, then two head strokes that run
			// from the tip 15% of the length back and 10% out to each side.
			ArrayList<Point> pointList = new ArrayList<Point>();
				pointList.add(new Point(0,-length/2));
				pointList.add(new Point(0,length/2));
				
				pointList.add(new Point(0,length/2));
				pointList.add(new Point((int)(0-0.1*length),(int)(0.15*length*-1+length/2)));
				pointList.add(new Point(0,length/2));
				pointList.add(new Point((int)(0+0.1*length),(int)(0.15*length*-1+length/2)));

				// the arrow is drawn pointing north, rotate it into the flow direction
				angle= Math.atan2(v, u)-Math.PI/2;
				for (Point point:pointList){
					// Each point is rotated about the arrow centre through polar form. For u = 0
					// and v = 1 the angle is zero, and the y flip below makes the arrow point up
					// on screen.
					double inputAngle = Math.atan2(point.y, point.x);
					double inputLength = Math.sqrt(point.x*point.x +point.y*point.y);
					
					inputAngle = inputAngle+angle;
					point.x = (int) (inputLength* Math.cos(inputAngle));
					point.y = (int) (inputLength* Math.sin(inputAngle));
				}
				for (Point point:pointList){ //flip y and move to the arrow position
					point.x+=arrow.position.x;
					point.y*=-1;
					point.y+=arrow.position.y;
				}
				for (int indexi=0;indexi<pointList.size();indexi+=2){
					host.drawer.canvas.drawLine(pointList.get(indexi).x,pointList.get(indexi).y,pointList.get(indexi+1).x,pointList.get(indexi+1).y,p);
				}
			}
			if (length!=0 && (drawValues && !arrow.hidden)){
				// Mode 0 labels every arrow, mode 1 only arrows with a true flag at the same
				// index, and any other mode none. continue skips just the label, because the lines
				// are already drawn.
				switch (filterMode){
				case 0:
					break;
				case 1:
					if (!(i < visibleFlags.size() && visibleFlags.get(i)==true))
						continue;
					break;
				default:
					continue;
				}
				p.setStyle(Paint.Style.FILL);
				DecimalFormat df = new DecimalFormat("########0.0");
				String label=df.format(speed);
				
				// The label, with one decimal, sits one font height above the arrow centre.
				host.drawer.rotateCanvas(arrow.position.x, arrow.position.y);
				host.drawer.canvas.drawText(label,arrow.position.x, arrow.position.y-fontSize,p);
				host.drawer.restoreCanvas();
			}
		}
		
	}

}
