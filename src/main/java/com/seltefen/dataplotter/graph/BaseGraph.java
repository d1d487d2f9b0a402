package com.seltefen.dataplotter.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import com.seltefen.dataplotter.DataPlotterFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A graph of one or more series over a time axis in milliseconds. The base draws the title, the
 * value axis on the left, the time axis at the bottom and the centre cursor line; subclasses draw
 * the series in draw(). All graphs of a DataPlotterFragment are panned together through the
 * fragment; a tap moves the cursor, which sits in the middle of the view, to the tapped time.
 */
public abstract class BaseGraph extends View {

    private static float density = Resources.getSystem().getDisplayMetrics().density;

    private static final long minRangeMillis = 10 * 60 * 1000L;
    private static final long maxRangeMillis = 31L * 24 * 60 * 60 * 1000L;

    protected final Paint paint = new Paint();
    protected boolean showCursor;
    public int seriesIndex;
    public boolean noData;

    private final DataPlotterFragment parent;
    private final DataPlotterFragment.GraphPanner panner;
    private final String title;
    private final AxisStyle axisStyle;
    final ArrayList<Series> series = new ArrayList<>();

    private long minXValue, maxXValue;
    private long viewStart, viewRange;
    private boolean scalable;

    private ScaleGestureDetector scaleDetector;
    private float touchStartX, lastTouchX;
    private boolean dragging;

    /**
     * Public so the DataPoint list of a Series can hold it.
     */
    public static class Point2 implements DataPoint {
        private final long x;
        private final double y;

        public Point2(long x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public long getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }
    }

    /**
     * The time bar: no title, only the time axis and the cursor.
     */
    public BaseGraph(Context context, DataPlotterFragment parent) {
        this(context, null, 0, parent, null);
    }

    /**
     * index is the graph's position in the fragment's list. panner, when given, extends the data
     * when the view is panned past its ends.
     */
    public BaseGraph(Context context, String title, int index, DataPlotterFragment parent, DataPlotterFragment.GraphPanner panner) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        this.parent = parent;
        this.panner = panner;
        this.title = title;
        if (panner != null) {
            panner.setGraph(this);
        }
        axisStyle = new AxisStyle();
        axisStyle.applyThemeTextColor(context);
        paint.setAntiAlias(true);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) dpToPx(title == null ? 40 : 160)));
    }

    public static float dpToPx(float dp) {
        return dp * density;
    }

    public static double dpToPxDouble(double dp) {
        return dp * density;
    }

    public abstract void draw(Canvas canvas, DataPoint[] data, float width, float height, float startY, double minX, double minY,
                              double rangeX, double rangeY, float valueDim, Series.Style style);

    /**
     * Sets the data range; a minimum above the maximum means there is no data yet.
     */
    public void resetXRange(long min, long max) {
        minXValue = min;
        maxXValue = max;
    }

    public void setViewRange(long start, long width) {
        viewStart = start;
        viewRange = width;
    }

    /**
     * When the view passes the ends of the data, the panner first fetches one view width before
     * the data, then fills whatever part of the view is still missing.
     */
    public void setViewStart(long start) {
        viewStart = start;
        if (panner != null && !series.isEmpty()) {
            if (viewStart < minXValue)
                panner.loadOlderData();
            if (viewStart < minXValue || viewStart + viewRange > maxXValue)
                panner.loadNewerData();
        }
    }

    /**
     * Moves the view so that time lies under the cursor in the middle, and shows the cursor.
     */
    public void setCursor(long time) {
        setViewStart(time - viewRange / 2);
        showCursor = true;
    }

    /**
     * Can be called from any thread.
     */
    public void redraw() {
        postInvalidate();
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    /**
     * Width of the plot area in pixels; before layout the display width stands in, so it is never
     * 0.
     */
    public int getGraphWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(1, width - valueAxisWidth() - 1);
    }

    /**
     * Start and end of the view in minutes.
     */
    public long[] getViewRangeMins() {
        return new long[]{viewStart / 60000, (viewStart + viewRange) / 60000};
    }

    public long getMinXValue() {
        return minXValue;
    }

    public long getMaxXValue() {
        return maxXValue;
    }

    public void addSeries(Context context, Series s) {
        synchronized (series) {
            series.add(s);
        }
        s.addRenderer(this);
        includeRange(s);
        postInvalidate();
    }

    public void mergeData(DataPlotterFragment.TimeSeries data) {
        if (series.isEmpty() || data.size() == 0)
            return;
        Series s = series.get(0);
        s.mergeData(data);
        includeRange(s);
        postInvalidate();
    }

    public void prependData(DataPlotterFragment.TimeSeries data) {
        if (series.isEmpty() || data.size() == 0)
            return;
        Series s = series.get(0);
        s.prependData(data);
        includeRange(s);
        postInvalidate();
    }

    private void includeRange(Series s) {
        for (DataPoint p : s.points) {
            minXValue = Math.min(minXValue, p.getX());
            maxXValue = Math.max(maxXValue, p.getX());
        }
    }

    private int valueAxisWidth() {
        return title == null ? 0 : axisStyle.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = axisStyle.getTextSize();
        int valueDim = valueAxisWidth();
        float width = getGraphWidth();
        float startY = title == null ? 0 : textSize * 1.5f;
        float height = getHeight() - startY - textSize * 1.5f;
        if (height <= 0 || viewRange <= 0)
            return;

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(axisStyle.getTextColor());
        paint.setTextAlign(Paint.Align.LEFT);
        if (title != null)
            canvas.drawText(title, valueDim + 1, textSize, paint);

        drawTimeAxis(canvas, valueDim, width, startY + height, textSize);

        boolean drawn = false;
        ArrayList<Series> all;
        synchronized (series) {
            all = new ArrayList<>(series);
        }
        for (Series s : all) {
            DataPoint[] visible = visiblePoints(s);
            if (visible.length == 0)
                continue;
            double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (DataPoint p : visible) {
                minY = Math.min(minY, p.getY());
                maxY = Math.max(maxY, p.getY());
            }
            double margin = maxY > minY ? (maxY - minY) * 0.1 : 1;
            minY -= margin;
            maxY += margin;

            paint.setColor(axisStyle.getTextColor());
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%.1f", maxY), valueDim - 2, startY + textSize, paint);
            canvas.drawText(String.format("%.1f", minY), valueDim - 2, startY + height, paint);
            paint.setTextAlign(Paint.Align.LEFT);

            paint.setStyle(Paint.Style.STROKE);
            draw(canvas, visible, width, height, startY, viewStart, minY, viewRange, maxY - minY, valueDim, s.style);
            drawn = true;
        }

        if (!drawn && noData && title != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axisStyle.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("-", valueDim + width / 2, startY + height / 2, paint);
        }

        if (showCursor && title == null) {
            paint.setColor(Color.BLACK);
            float x = valueDim + 1 + width / 2;
            canvas.drawLine(x, startY, x, startY + height, paint);
        }
    }

    /**
     * The points inside the view plus one neighbour on each side, so lines reach the edges.
     */
    private DataPoint[] visiblePoints(Series s) {
        ArrayList<DataPoint> points = s.points;
        if (points == null)
            return new DataPoint[0];
        ArrayList<DataPoint> result = new ArrayList<>();
        long end = viewStart + viewRange;
        for (int i = 0; i < points.size(); i++) {
            long x = points.get(i).getX();
            boolean inside = x >= viewStart && x <= end;
            boolean before = i + 1 < points.size() && x < viewStart && points.get(i + 1).getX() >= viewStart;
            boolean after = i > 0 && x > end && points.get(i - 1).getX() <= end;
            if (inside || before || after)
                result.add(points.get(i));
        }
        return result.toArray(new DataPoint[0]);
    }

    /**
     * Ticks at whole hours (or days on long ranges) with "HH:mm" labels, "dd-MM" at midnight.
     */
    private void drawTimeAxis(Canvas canvas, int valueDim, float width, float axisY, float textSize) {
        long[] steps = {15 * 60000L, 30 * 60000L, 3600000L, 2 * 3600000L, 3 * 3600000L, 6 * 3600000L, 12 * 3600000L, 86400000L, 2 * 86400000L, 7 * 86400000L};
        long step = steps[steps.length - 1];
        for (long candidate : steps) {
            if (viewRange / candidate <= Math.max(2, width / dpToPx(60))) {
                step = candidate;
                break;
            }
        }
        Calendar tick = Calendar.getInstance();
        tick.setTimeInMillis(viewStart);
        tick.set(Calendar.MINUTE, 0);
        tick.set(Calendar.SECOND, 0);
        tick.set(Calendar.MILLISECOND, 0);
        if (step >= 86400000L)
            tick.set(Calendar.HOUR_OF_DAY, 0);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM");

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axisStyle.getGridColor());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawLine(valueDim + 1, axisY, valueDim + 1 + width, axisY, paint);
        long end = viewStart + viewRange;
        while (tick.getTimeInMillis() <= end) {
            long t = tick.getTimeInMillis();
            if (t >= viewStart) {
                float x = (float) ((t - viewStart) / (double) viewRange * width) + valueDim + 1;
                canvas.drawLine(x, axisY, x, axisY + dpToPx(4), paint);
                boolean midnight = tick.get(Calendar.HOUR_OF_DAY) == 0 && tick.get(Calendar.MINUTE) == 0;
                canvas.drawText((midnight ? dayFormat : timeFormat).format(tick.getTime()), x, axisY + textSize * 1.3f, paint);
            }
            tick.add(Calendar.MINUTE, (int) (step / 60000));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created here, on the UI thread: graphs are built on a background thread, and the
        // detector needs a Looper.
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    long center = viewStart + viewRange / 2;
                    viewRange = Math.max(minRangeMillis, Math.min(maxRangeMillis, (long) (viewRange / detector.getScaleFactor())));
                    viewStart = center - viewRange / 2;
                    invalidate();
                    return true;
                }
            });
        }
        if (scalable) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                dragging = false;
                return true;
            }
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = lastTouchX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - touchStartX) > dpToPx(8)) {
                    dragging = true;
                    // Keeps the scroll view around the graphs from taking the horizontal drag.
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    long shift = (long) ((event.getX() - lastTouchX) / getGraphWidth() * viewRange);
                    lastTouchX = event.getX();
                    parent.setViewStart(viewStart - shift);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float x = event.getX() - valueAxisWidth() - 1;
                    parent.setCursorTime(viewStart + (long) (x / getGraphWidth() * viewRange));
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
