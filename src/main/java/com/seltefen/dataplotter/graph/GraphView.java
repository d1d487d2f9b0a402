/*
 * Draws a vertical, scrollable time axis whose visible window is viewportStart plus rangeMillis,
 * with time running up or down depending on directionDownwards. Each onDraw draws a midline and a
 * "now" line, then the tick-mark bitmap from renderTimeline, which is re-rendered only when the
 * pixel-aligned start time changes or the bitmap was cleared. Touch drags are turned into pixel
 * offsets, and scrollByPixels converts those into time shifts through setViewportStart, which
 * clamps the window to the data range and reports the new center to MainActivity. After a drag,
 * onDraw keeps decaying scrollOffset as a fling, or, when scrollSpeed is nonzero, moves the center
 * forward every frame. The same offset also sets how strongly a copy of the bitmap is blurred.
 */
package com.seltefen.dataplotter.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GraphView extends View {
    /**
     * Sizes in dp; the constructor converts marginDp and offsetDp to pixels and uses
     * defaultWidthDp as the layout width.
     */
    public static int defaultWidthDp = 70;
    public static int marginDp = 9;
    public static int offsetDp = 1;

    /**
     * Static and set by every constructor, so the static dpToPx helpers return 0 until some
     * GraphView has been created.
     */
    private static double density;
    private final long maxRangeMillis = 31536000000L * 10;
    private final long minRangeMillis = 10000L;
    /**
     * Shared by onDraw and renderTimeline; renderTimeline changes its colour, size, alignment and
     * stroke, so onDraw sets the values it needs before each line it draws.
     */
    protected final Paint paint;
    protected AxisStyle graphViewStyle;
    public int scrollSpeed;
    protected boolean enabled = true;
    public int viewHeight;
    public int headerHeight;
    protected int graphWidth;
    private boolean scrollable = true;
    private boolean touchDisabled = false;
    private boolean scalable = true;
    private ScaleGestureDetector scaleHandler;
    private MainActivity mainActivity;
    /**
     * Pixel offset of the last drag step; onDraw decays it during a fling, and drawContent uses
     * its size to choose the blur strength.
     */
    private double scrollOffset;
    private boolean flinging;
    private boolean dragging;
    private float touchStartY;
    /**
     * Visible window: start time and span in milliseconds. Most viewport methods do nothing or
     * fall back to data bounds while rangeMillis is 0.
     */
    private long viewportStart, rangeMillis;
    private long lastFrameNanos;
    private int marginPx;
    private int offsetPx;
    private boolean directionDownwards = false;
    private Bitmap currentBitmap = null;
    private Bitmap spareBitmap = null;
    private boolean useCache;
    private long bitmapOffset;
    /**
     * Extra rows above and below each rendered bitmap; drawContent zeroes it before rendering, so
     * the 10dp set in the constructor does not apply.
     */
    private int bitmapPadding;
    private long bitmapStartMillis = 0;
    private Bitmap cachedBitmap = null;
    private long cacheStartMillis = 0;
    private long cacheEndMillis = 0;
    private double lastDelta = 0;

    private double minY;
    private double maxY;
    private long minTime;
    private long maxTime;

    private final Paint axisPaint;

    /**
     * Set by jumpTo and cleared at the end of onDraw, so the first frame after a jump measures no
     * elapsed time and does not scroll.
     */
    private boolean jumped;

    /**
     * Aligned start and span of the last frame; drawContent compares them to decide whether to
     * re-render.
     */
    private long lastLeft = 0;
    private long lastSpan = 0;
    /**
     * One candidate tick spacing: intervalMillis is only used to pick a spec, while calendarField
     * and step are what the Calendar is advanced by.
     */
    private class TickSpec {
        long intervalMillis;
        int calendarField;
        int step;
        TickSpec(long intervalMillis, int calendarField, int step) {
            this.intervalMillis = intervalMillis;
            this.calendarField = calendarField;
            this.step = step;
        }
    }

    public GraphView(MainActivity context) {
        super(context);
        DisplayUtils.printCallerName();
        mainActivity = context;
        // Density comes from the display this view is attached to and is written into the shared
        // static field.
        density = getResources().getDisplayMetrics().density;
        graphViewStyle = new AxisStyle();
        graphViewStyle.applyThemeTextColor(context);
        paint = new Paint();
        marginPx = GraphView.dpToPx(marginDp);
        offsetPx = GraphView.dpToPx(offsetDp);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(GraphView.dpToPx(defaultWidthDp), RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        axisPaint = new Paint();
        axisPaint.setColor(Color.rgb(20, 40, 60));
        axisPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        axisPaint.setAlpha(128);

        long time = getCurrentTimeMillis();
        mainActivity.setTime(time);

        // Overwritten with 0 in drawContent before any bitmap is rendered.
        bitmapPadding = DisplayUtils.dpToPx(10);
    }

    public static double dpToPxDouble(double dp) {
        return (dp * density);
    }

    public static int dpToPx(float dp) {
        // Truncates toward zero; for example 9dp at density 2.75 gives 24px.
        return (int) (dp * density);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        paint.setAntiAlias(true);
        viewHeight = getHeight();
        paint.setStrokeWidth(0);
        int width = getWidth();

        // These return the viewport while rangeMillis is nonzero, otherwise the data bounds.
        long endTime = getEndTime(false);
        long startTime = getStartTime(false);

        // The drawn bitmap starts at marginPx + offsetPx, so one margin on each side is left free.
        graphWidth = width - marginPx * 2;

        headerHeight = dpToPx(100);
        drawContent(canvas, viewHeight, graphWidth, startTime, endTime);

        long now = System.nanoTime();

        long deltaNanos;
        // A jump resets the frame delta to 0 so the time spent before the jump is not turned into
        // scroll.
        if (!jumped) {
            deltaNanos = now - lastFrameNanos;
        } else {
            deltaNanos = 0;
        }
        lastFrameNanos = now;

        // Fling mode: scrollOffset shrinks toward zero at 50dp per second and the rest is applied
        // as a scroll each frame. At density 2 and 60 fps it loses about 1.7px per frame.
        if (scrollSpeed == 0) {

            double deltaSeconds = deltaNanos / 1e9;

            final double pixelsPerSecond = dpToPxDouble(50);
            double pixelsToScroll = pixelsPerSecond * deltaSeconds;

            // Offsets of one pixel or less end the fling, so a tiny leftover offset does not keep
            // scrolling.
            if (Math.abs(scrollOffset) <= 1) {
                flinging = false;
            }

            if (flinging) {
                if (scrollOffset > 0) {
                    scrollOffset = Math.max(0, scrollOffset - pixelsToScroll);
                } else {
                    scrollOffset = Math.min(0, scrollOffset + pixelsToScroll);
                }
                scrollByPixels((int) scrollOffset);
            }
        } else {

            // Auto-scroll mode: the value named pixelsPerSecond is milliseconds per second, 5% of
            // the window per speed unit. Speed 1 with a one-hour window gives 180000 ms/s, so a 16
            // ms frame moves the center by 2880 ms.
            double timeWindow = (double) (endTime - startTime);
            double pixelsPerSecond = scrollSpeed * 0.05 * timeWindow;
            int offsetMillis = (int) (pixelsPerSecond * (deltaNanos / 1e9));

            // Turns the time step into pixels for the blur: 2880 ms of a 3600000 ms window on a
            // 1000px view is about 0.8px, far below the blur threshold.
            scrollOffset = ((double) offsetMillis / (double) timeWindow) * (double) viewHeight;

            long centerMillis = getCurrentTimeMillis();
            // centerOn goes through jumpTo, which sets jumped; the check just below clears it
            // again within the same frame.
            centerOn(centerMillis + offsetMillis, true);

        }

        if (jumped) {
            jumped = false;
        }

    }

    private void scrollByPixels(float v) {
        DisplayUtils.printCallerName();
        // When time runs upward, the sign is flipped so dragging moves content with the finger.
        if (!directionDownwards) {
            v = -v;
        }

        // rangeMillis / viewHeight is whole milliseconds per pixel, using the height from the last
        // onDraw. With 3600000 ms over 1200px that is 3000 ms/px, so a 10px drag moves the start
        // by 30000 ms before clamping.
        long millis = (long) (v * (rangeMillis / viewHeight));
        setViewportStart(viewportStart - millis, true);
        refresh();
    }

    public long getCurrentTimeMillis() {
        // The center of the window is what MainActivity is given as the current time.
        return viewportStart + rangeMillis / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DisplayUtils.printCallerName();
        // Touch is handled here only when scrolling is allowed and touch is not disabled;
        // otherwise the default View handling runs.
        if (isScrollable() && !isTouchDisabled()) {

            // Any touch stops an ongoing fling or auto-scroll and switches MainActivity out of
            // real-time mode before the gesture is read.
            resetScroll();

            boolean handled = false;

            // While the scale detector reports a gesture in progress, the drag code is skipped and
            // drag state is reset.
            if (scalable && scaleHandler != null) {
                scaleHandler.onTouchEvent(event);
                handled = scaleHandler.isInProgress();
            }

            if (!handled) {

                // DOWN
                if ((event.getAction() & MotionEvent.ACTION_DOWN) == 0 && (event.getAction() & MotionEvent.ACTION_MOVE) == 0) {
                    // ACTION_DOWN is zero, so this test passes whenever the MOVE bit is clear. An
                    // UP event passes it too, but the UP block right after clears dragging again.
                    dragging = true;
                    handled = true;
                }

                // UP
                if ((event.getAction() & MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP) {
                    dragging = false;
                    touchStartY = 0;
                    // Lifting the finger starts a fling, which onDraw decays from the last drag
                    // delta in scrollOffset.
                    flinging = true;
                    handled = true;
                }

                // MOVE
                if ((event.getAction() & MotionEvent.ACTION_MOVE) == MotionEvent.ACTION_MOVE) {
                    if (dragging) {
                        // A touchStartY of 0 means no earlier sample, so the first MOVE only
                        // records the position.
                        if (touchStartY != 0) {
                            float deltaY = event.getY() - touchStartY;
                            // Kept in scrollOffset so a following UP can fling with this last
                            // delta.
                            scrollOffset = deltaY;
                            scrollByPixels((float) scrollOffset);
                        }
                        touchStartY = event.getY();
                        handled = true;
                    }
                }
            } else {
                dragging = false;
                touchStartY = 0;

            }

            return handled;

        }
        return super.onTouchEvent(event);
    }

    private void resetScroll() {
        // A new touch cancels the remaining fling distance.
        if (flinging) {
            scrollOffset = 0;
        }
        if (scrollSpeed > 0) {
            mainActivity.resetTimeOffset();
            scrollOffset = 0;
            invalidate();
        }
        mainActivity.disableRealTime();
    }


    /**
     * Draws into the view canvas the midline, the current-time line and the tick bitmap, whose
     * content is positioned by startTime and endTime over height rows.
     */
    protected void drawContent(Canvas canvas, int height, int width, long startTime, long endTime) {
        long timeRangeMillis = endTime - startTime;
        // Milliseconds per pixel row, rounded down. With 3600000 ms over 1200 rows this is 3000.
        long intervalMillis = timeRangeMillis / height;
        // Snaps the start down to a whole row, so the bitmap changes only in pixel steps: 10001234
        // becomes 9999000 with 3000 ms rows.
        startTime -= startTime % intervalMillis;

        long endTimeAligned = intervalMillis * height;

        // Midline
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(dpToPx(2));
        // Vertical center of the plot area.
        int y1 = (height + 1) / 2;
        int plot_left = marginPx + offsetPx;

        canvas.drawLine(plot_left, y1, plot_left + width, y1, paint);

        // Now Line
        paint.setColor(0x880000FF); // Semi-transparent blue
        paint.setStrokeWidth(dpToPx(2));

        Calendar calendarNow = Calendar.getInstance();
        long millisNow = calendarNow.getTimeInMillis();
        // Wall-clock time, truncated to the whole second, mapped in proportion to its position in
        // the window; flipped below when time runs upward.
        int yPosNowLinePx = (int) (height * ((double) (millisNow - (millisNow % 1000) - startTime) / timeRangeMillis));
        if (!directionDownwards) {
            yPosNowLinePx = height - yPosNowLinePx;
        }

        // Drawn before the tick bitmap; the bitmap's transparent background leaves this line
        // visible.
        canvas.drawLine(plot_left, yPosNowLinePx, plot_left + width, yPosNowLinePx, paint);

        useCache = false;

        // Re-renders when the pixel-aligned start moved since the previous frame or the bitmap
        // was discarded. bitmapPadding is zeroed first, so the bitmap is exactly height rows.
        if (!useCache) {
            bitmapPadding = 0;
            if (startTime != lastLeft || currentBitmap == null) {
                currentBitmap = renderTimeline(height, width, startTime, timeRangeMillis);
            }
        } else {
            bitmapOffset = intervalMillis * bitmapPadding;
            if (timeRangeMillis != lastSpan || lastLeft == 0) {   // total time (zoom out or in)
                currentBitmap = renderTimeline(height, width, startTime, timeRangeMillis);
            } else {
                long timeOffset = startTime - lastLeft;
                if (timeOffset != 0 && currentBitmap != null) {

                    if (spareBitmap == null) {
                        spareBitmap = Bitmap.createBitmap(width, height + bitmapPadding * 2, Bitmap.Config.ARGB_8888);
                    } else {
                        spareBitmap.eraseColor(Color.TRANSPARENT); // Clear previous content
                    }

                    final int offsetY = (int) (timeOffset / intervalMillis);

                    int[] pixels = new int[width * (height + bitmapPadding * 2 - offsetY)];

                    int srcStart = Math.max(0, offsetY * -1);
                    int bottom = Math.min(height + bitmapPadding * 2, height + bitmapPadding * 2 - offsetY);

                    currentBitmap.getPixels(pixels, 0, width, 0, srcStart, width, bottom - srcStart);

                    int destStart = Math.max(0, offsetY);
                    int destLimit = Math.min(height + bitmapPadding * 2, height + bitmapPadding * 2 + offsetY);

                    spareBitmap.setPixels(pixels, 0, width, 0, destStart, width, destLimit - destStart);
                    Canvas tempCanvas = new Canvas(spareBitmap);

                    // now set the new area based on the positive difference of the intervalMillis.
                    if (timeOffset > 0) { // Future offset
                        long time = startTime + endTimeAligned - timeOffset;
                        int newAreaHeight = offsetY;
                        long timeSpan = timeOffset;

                        Bitmap newArea = renderTimeline(newAreaHeight, width, time, timeSpan);
                        tempCanvas.drawBitmap(newArea, 0, 0, null);
                    } else {

                        int y_offset = -offsetY;
                        long time = startTime - ((long) -timeOffset);
                        int newAreaHeight = -offsetY;
                        long timeSpan = ((long) -timeOffset);

                        Bitmap newArea = renderTimeline(newAreaHeight, width, time, timeSpan);
                        tempCanvas.drawBitmap(newArea, 0, height - y_offset, null);
                    }

                    Bitmap tempBitmap = currentBitmap;
                    currentBitmap = spareBitmap;
                    spareBitmap = tempBitmap;
                } else {
                    currentBitmap = renderTimeline(height, width, startTime, timeRangeMillis);
                }
            }
        }

        // Stored after every frame so the next frame can detect a moved start.
        lastLeft = startTime;
        lastSpan = timeRangeMillis;

        Bitmap bitmapToDraw = currentBitmap;

        final double blurFactor = 0.06;
        final double blurPixelOffset = 3;
        // No blur until |scrollOffset| passes 50px (50 × 0.06 = 3). An offset of 100px gives 6 − 3
        // = 3dp of blur radius.
        double offset = Math.abs(scrollOffset * blurFactor);
        double blurAmount = offset - blurPixelOffset;

        if (blurAmount > 0) {

            try {
                // blurBitmap writes into its argument, so a copy is blurred and currentBitmap
                // stays unblurred.
                Bitmap bitmap_original = currentBitmap.copy(currentBitmap.getConfig(), true);

                bitmapToDraw = blurBitmap(bitmap_original, (int) (DisplayUtils.dpToPx(blurAmount)));
            } catch (OutOfMemoryError e) {
                // If memory runs out, the unblurred bitmap is drawn instead.
                DisplayUtils.showOutOfMemory(getContext(), e);
            }
        }
        canvas.drawBitmap(bitmapToDraw, plot_left, 0, null);


    }


    /**
     * Builds a transparent bitmap with tick marks and labels for the given window: it picks a tick
     * spacing, aligns the first tick with Calendar arithmetic, collects major ticks and minor
     * divider ticks, and then draws them. It also records startTime in bitmapStartMillis.
     */
    protected Bitmap renderTimeline(int height, int width, long startTime, long timeRangeMillis) {

        bitmapStartMillis = startTime;
        Bitmap bitmap;
        try {
            // The bitmap is width × (height + 2·bitmapPadding); sizes Bitmap.createBitmap rejects,
            // such as zero, and out-of-memory both lead to a 1×1 empty bitmap.
            bitmap = Bitmap.createBitmap(width, height + bitmapPadding * 2, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            DisplayUtils.showOutOfMemory(getContext(), oom);
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            Log.e("GraphView", e.toString());
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(bitmap);
        // Fields from coarse to fine. HOUR is absent, so hourly spacings are expressed as MINUTE
        // steps of 60, 180, 360 and 720.
        int[] units = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.MINUTE, Calendar.SECOND};

        // Ordered by increasing interval; the loop below takes the first one wider than the label
        // spacing.
        final TickSpec[] specs = new TickSpec[]{
                new TickSpec(1000, Calendar.SECOND, 1),
                new TickSpec(1000 * 5, Calendar.SECOND, 5),
                new TickSpec(1000 * 10, Calendar.SECOND, 10),
                new TickSpec(1000 * 60 * 1, Calendar.MINUTE, 1),
                new TickSpec(1000 * 60 * 5, Calendar.MINUTE, 5),
                new TickSpec(1000 * 60 * 10, Calendar.MINUTE, 10),
                new TickSpec(1000 * 60 * 30, Calendar.MINUTE, 30),
                new TickSpec(1000 * 60 * 60, Calendar.MINUTE, 60),
                new TickSpec(1000 * 60 * 60 * 3, Calendar.MINUTE, 180),
                new TickSpec(1000 * 60 * 60 * 6, Calendar.MINUTE, 360),
                new TickSpec(1000 * 60 * 60 * 12, Calendar.MINUTE, 720),
                new TickSpec(1000 * 60 * 60 * 24, Calendar.DAY_OF_MONTH, 1),
                new TickSpec(1000 * 60 * 60 * 48, Calendar.DAY_OF_MONTH, 2),
                new TickSpec(1000 * 60 * 60 * 24 * 7, Calendar.DAY_OF_MONTH, 7),
                new TickSpec(1000L * 60 * 60 * 24 * 30, Calendar.MONTH, 1),
                new TickSpec(1000L * 60 * 60 * 24 * 30 * 3, Calendar.MONTH, 3),
                new TickSpec(1000L * 60 * 60 * 24 * 365, Calendar.YEAR, 1),
                new TickSpec(1000L * 60 * 60 * 24 * 365 * 10, Calendar.YEAR, 10)
        };


        // Calculate the minimal tickspec to separate our labels
        int halfLabelSize = dpToPx(20);
        // Converts 20dp of label spacing into milliseconds. At density 2 that is 40px, and 40 ×
        // 3000 ms/px = 120000 ms, so the first wider spec is 5 minutes, about 100px apart.
        long targetTimeMillis = (long) ((double) halfLabelSize * (timeRangeMillis / height));

        // If no spec is wide enough, the 10-year spec already chosen here stays.
        int tickSpecIndex = specs.length - 1;
        TickSpec tickSpec = specs[tickSpecIndex];

        for (int i = 0; i < specs.length; i++) {
            if (specs[i].intervalMillis > targetTimeMillis) {
                tickSpec = specs[i];
                tickSpecIndex = i;
                break;
            }
        }

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(startTime);

        // TimePoint where first tick is rendered
        Calendar startOfTicks = Calendar.getInstance();
        // clear() zeroes every field, including HOUR_OF_DAY, so setting only the coarser fields
        // truncates to the start of that unit.
        startOfTicks.clear();
        startOfTicks.set(Calendar.YEAR,
                currentTime.get(Calendar.YEAR));

        int currentUnitIndex = units[units.length - 1];

        // Copies each coarser field from the start time and resets the finer ones (day to 1,
        // others to 0) until reaching the spec's field. For MINUTE this gives midnight of the
        // start day. Then it adds whole units rounded down to the step: 14:37:20 is 877 minutes,
        // so with a step of 5 the first aligned tick is 14:35.
        for (int i = 0; i < units.length; i++) {
            if (units[i] == tickSpec.calendarField) {
                // Index in units of the spec's field. It is always set here, because every spec
                // field appears in units.
                currentUnitIndex = i;
                long startMillis = currentTime.getTimeInMillis();
                long currentMillis = startOfTicks.getTimeInMillis();
                long totalUnitCount = (startMillis - currentMillis) / getUnitMillis(tickSpec.calendarField);
                long stepsToFirstTick = totalUnitCount - totalUnitCount % tickSpec.step; // skip first n intervals to approach start of the screen more nicely
                startOfTicks.add(units[i], (int) stepsToFirstTick);

                break;
            } else {
                startOfTicks.set(units[i], currentTime.get(units[i]));
                for (int j = i + 1; j < units.length; j++) {
                    if (units[j] == Calendar.DAY_OF_MONTH) {
                        startOfTicks.set(units[j], 1);
                    } else {
                        startOfTicks.set(units[j], 0);
                    }

                }
            }
        }

        ArrayList<TickMark> ticks = new ArrayList<TickMark>();

        // Minor dividers use the next finer spec; the finest spec (1 second) has none.
        int subLinesAtIndex = tickSpecIndex;
        boolean showSubLines = subLinesAtIndex > 0;

        // Each pass moves one step forward, so the first major tick is one step after the aligned
        // start, at or after startTime. Dividers between the two ticks are added even for the
        // interval that ends past the window, before the loop exits.
        while (true) {
            Calendar previousTime = (Calendar) startOfTicks.clone();
            startOfTicks.add(tickSpec.calendarField, tickSpec.step);

            if (showSubLines) {
                Calendar copy = (Calendar) previousTime.clone();
                copy.add(specs[subLinesAtIndex - 1].calendarField, specs[subLinesAtIndex - 1].step);
                while (copy.before(startOfTicks)) {

                    TickMark subTick = new TickMark();
                    subTick.isDivider = true;

                    subTick.time = (Calendar) copy.clone();
                    ticks.add(subTick);
                    copy.add(specs[subLinesAtIndex - 1].calendarField, specs[subLinesAtIndex - 1].step);
                }
            }

            if (startOfTicks.getTimeInMillis() > startTime + timeRangeMillis) {
                break;
            } else {
                TickMark newTick = new TickMark();

                newTick.time = (Calendar) startOfTicks.clone();

                // A major tick is highlighted when the next coarser field's value grew since the
                // previous tick. For example, with 5-minute ticks the step from 23:55 to 00:00
                // advances the day, so that tick is labelled with the date.
                if (currentUnitIndex >= 1 && startOfTicks.get(units[currentUnitIndex - 1]) > previousTime.get(units[currentUnitIndex - 1])) {
                    newTick.highlighted = true;
                }

                ticks.add(newTick);
            }
        }

        // LABEL DISPLAY

        halfLabelSize = dpToPx(20);
        // Dividers are half as long as the longest major tick line.
        int dividerLength = halfLabelSize / 2;

        // Rendering labels
        paint.setStrokeWidth(dpToPx(1));
        for (int i = 0; i < ticks.size(); i++) {
            TickMark tick = ticks.get(i);

            paint.setColor(Color.DKGRAY);

            // Proportional row within the window, flipped when time runs upward; bitmapPadding
            // shifts every row into the padded bitmap.
            int y_offset = (int) (height * ((double) (tick.time.getTimeInMillis() - startTime) / timeRangeMillis));
            if (!directionDownwards) {
                y_offset = height - y_offset;
            }
            paint.setColor(this.graphViewStyle.getTextColor());

            if (tick.isDivider) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(0, bitmapPadding + y_offset, dividerLength, bitmapPadding + y_offset, paint);
                canvas.drawLine(0 + width - dividerLength, bitmapPadding + y_offset, 0 + width, bitmapPadding + y_offset, paint);
            } else {

                paint.setTextAlign(Paint.Align.CENTER);
                // render normal calendar time values
                int unit;
                if (!tick.highlighted) {
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(dpToPx(12));
                    unit = units[currentUnitIndex];
                } else {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(dpToPx(15));
                    // Highlighted ticks are labelled in the coarser unit; currentUnitIndex is at
                    // least 1 here, because highlighting requires it.
                    unit = units[currentUnitIndex - 1];
                }

                String value = tick.formatLabel(unit);

                Rect textBounds = new Rect();
                paint.getTextBounds(value, 0, value.length(), textBounds);

                // Day labels take two lines around the tick: the weekday above and the date below.
                if (unit == Calendar.DAY_OF_MONTH) {

                    SimpleDateFormat timeFormat = new SimpleDateFormat("EEE");

                    String timeString = timeFormat.format(tick.time.getTime());

                    canvas.drawText(timeString, width / 2, (y_offset - (textBounds.height() * 2 + 2) / 2) + textBounds.height() + bitmapPadding, paint);
                    canvas.drawText(value, width / 2, ((y_offset + (textBounds.height() * 2 + 2) / 2)) + bitmapPadding, paint);
                } else {
                    canvas.drawText(value, width / 2, y_offset + (textBounds.height() / 2) + bitmapPadding, paint);
                }

                paint.setColor(Color.DKGRAY);
                // Tick lines come in from both edges and stop 3dp short of the centered text,
                // never longer than halfLabelSize.
                int halfLineWidth = Math.min(halfLabelSize, ((width - textBounds.width()) / 2) - dpToPx(3));
                canvas.drawLine(0, bitmapPadding + y_offset, halfLineWidth, bitmapPadding + y_offset, paint);
                canvas.drawLine(0 + width, bitmapPadding + y_offset, 0 + width - halfLineWidth, bitmapPadding + y_offset, paint);
            }

        }

        return bitmap;
    }

    /**
     * With overscroll the data bound minTime is returned; setViewportStart uses it as the upper
     * limit of the window.
     */
    protected long getEndTime(boolean overscroll) {
        if (!overscroll && rangeMillis != 0) {
            return viewportStart + rangeMillis;
        } else {
            return minTime;
        }
    }

    protected double getMaxY() {
        return maxY;
    }

    /**
     * With overscroll the data bound maxTime is returned; setViewportStart uses it as the lower
     * limit of the window start.
     */
    protected long getStartTime(boolean overscroll) {
        if (!overscroll && rangeMillis != 0) {
            return viewportStart;
        } else {
            return maxTime;
        }
    }

    protected double getMinY() {
        return minY;
    }

    public boolean isTouchDisabled() {
        return touchDisabled;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setDisableTouch(boolean disableTouch) {
        this.touchDisabled = disableTouch;
    }

    /**
     * Clearing the bitmap makes the next drawContent re-render with the new style.
     */
    public void setGraphViewStyle(AxisStyle styles) {
        this.graphViewStyle = styles;
        currentBitmap = null;
    }

    /**
     * t1 becomes the upper clamp and t2 the lower clamp in setViewportStart, through
     * getEndTime(true) and getStartTime(true).
     */
    public void setDataRange(long t1, long t2) {
        minTime = t1;
        maxTime = t2;
    }

    public synchronized void setScalable(boolean scalable) {
        this.scalable = scalable;
        // The detector is created only once; enabling it also makes the view scrollable. Its
        // listener overrides no callbacks, so here a pinch only marks a gesture in progress, which
        // makes onTouchEvent skip dragging.
        if (scalable && scaleHandler == null) {
            scrollable = true;
            scaleHandler = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            });
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Also redraws the activity's drawer layout on every invalidate.
        mainActivity.drawerLayout.invalidate();
    }

    public void centerOn(long millis, boolean animate) {
        // With no range set yet, a one-day window is used so the centered start can be computed.
        if (this.rangeMillis <= 0) {
            this.rangeMillis = 24 * 60 * 60 * 1000;
        }
        jumpTo(millis - this.rangeMillis / 2, animate);
    }

    public void jumpTo(long millis, boolean animate) {
        // Flags the jump so the next onDraw treats the frame delta as 0.
        jumped = true;
        setViewportStart(millis, animate);
        refresh();
    }

    public void setRangeMillis(long millis) {
        this.rangeMillis = millis;
    }

    public void setViewportStart(long v, boolean animate) {
        // Ignored while rangeMillis is 0; set the range, or call centerOn, first.
        if (this.rangeMillis != 0) {
            this.viewportStart = v;

            long newVal = getStartTime(true);
            long maxVal = getEndTime(true);
            // Clamps the window between maxTime (lowest start) and minTime (highest end); the
            // lower limit is checked first, so it wins if the window does not fit.
            if (this.viewportStart < (newVal)) {

                this.viewportStart = newVal;
            } else if (this.viewportStart + this.rangeMillis > maxVal) {
                this.viewportStart = maxVal - this.rangeMillis;
            }
            // Reports the clamped center to the activity, passing the animate flag on.
            mainActivity.setTimeAndRefresh(getCurrentTimeMillis(), animate);
        }
    }

    public long[] getViewPort() {
        return new long[]{viewportStart, rangeMillis};
    }

    public long[] getViewRangeMins() {
        // Whole minutes since the epoch, rounded toward zero, for the start and the end of the
        // window.
        long minSec = (viewportStart) / 60000;
        long maxSec = (viewportStart + rangeMillis) / 60000;
        return new long[]{minSec, maxSec};
    }

    public int getGraphWidth() {
        // Returns 1 until onDraw has stored a nonzero width, so callers that divide by it never
        // divide by zero.
        return graphWidth == 0 ? 1 : graphWidth;
    }

    public void refresh() {
        invalidate();
    }

    public void setDirectionDownWards(boolean value) {
        directionDownwards = value;
        // The direction changes where every tick is placed, so the bitmap is discarded and rebuilt
        // on the next draw.
        currentBitmap = null;
        invalidate();
    }

    // Stack blur applied along the vertical axis only
    public Bitmap blurBitmap(Bitmap bmp, int radius) {
        // A radius below 1 returns the input unchanged. Otherwise the pixels of bmp are rewritten
        // in place, so it must be mutable; drawContent passes a mutable copy.
        if (radius < 1) {
            return bmp;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int wh = w * h;

        int[] pix = new int[wh];
        bmp.getPixels(pix, 0, w, 0, 0, w, h);

        int hm = h - 1;
        // Window of 2r+1 rows. The weights rise 1..r+1 and fall back, so they add up to (r+1)²:
        // for r = 2 the weights 1,2,3,2,1 sum to 9.
        int div = radius + radius + 1;

        int[] a = new int[wh];
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int asum, rsum, gsum, bsum, x, y, i, p, yp, yi;
        int[] vmin = new int[Math.max(w, h)];

        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // Lookup table that divides a weighted channel sum by (r+1)². The largest sum is
        // 255·divsum, which stays inside the table.
        int[] t = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            t[i] = (i / divsum);
        }

        int[][] stack = new int[div][4];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int aoutsum, routsum, goutsum, boutsum;
        int ainsum, rinsum, ginsum, binsum;

        // Splits each ARGB pixel into separate channel arrays.
        for (i = 0; i < wh; i++) {
            p = pix[i];
            a[i] = (p & 0xff000000) >>> 24;
            r[i] = (p & 0xff0000) >> 16;
            g[i] = (p & 0xff00) >> 8;
            b[i] = p & 0xff;
        }

        for (x = 0; x < w; x++) {
            asum = rsum = gsum = bsum = aoutsum = routsum = goutsum = boutsum = ainsum = rinsum = ginsum = binsum = 0;
            // Starts the column with rows from −r to r, using row 0 in place of rows above the
            // top; the in and out sums hold the lower and upper halves of the window.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                sir = stack[i + radius];

                sir[3] = a[yi];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r1 - Math.abs(i);

                asum += a[yi] * rbs;
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    ainsum += sir[3];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    aoutsum += sir[3];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                if (i < hm) {
                    yp += w;
                }
            }
            stackpointer = radius;
            yi = x;

            for (y = 0; y < h; y++) {

                // Writes the blurred pixel for this row from the current weighted sums.
                pix[yi] = (t[asum] << 24) | (t[rsum] << 16) | (t[gsum] << 8) | t[bsum];

                asum -= aoutsum;
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                aoutsum -= sir[3];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    // Index of the row entering the window, capped at the last row. It is computed
                    // once, for column 0, and reused by every column.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[3] = a[p];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                ainsum += sir[3];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                asum += ainsum;
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // Moves the ring buffer forward one row; the entry at the new pointer moves from
                // the incoming half to the outgoing half.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                aoutsum += sir[3];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                ainsum -= sir[3];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }
        bmp.setPixels(pix, 0, w, 0, 0, w, h);
        return bmp;
    }

    /**
     * Fixed unit lengths: a month is 30 days and a year 365 days, so the first-tick count in
     * renderTimeline is only an estimate for those fields. Fields not listed give 0.
     */
    private long getUnitMillis(int calendarField) {
        switch (calendarField) {
            case Calendar.YEAR: {
                long microsInAYear = 31536000000L; // approx (non leap year)
                return microsInAYear;
            }
            case Calendar.MONTH: {
                return 30L * 24 * 60 * 60 * 1000L; // approx
            }
            case Calendar.DAY_OF_MONTH: {
                return 24 * 60 * 60 * 1000;
            }
            case Calendar.MINUTE: {
                return 60 * 1000;
            }
            case Calendar.SECOND: {
                return 1000;
            }
        }
        return 0;
    }

    /**
     * One tick position. Dividers draw only short edge lines; highlighted ticks get a larger black
     * label in the coarser unit.
     */
    class TickMark {
        boolean highlighted = false;
        boolean isDivider = false;
        Calendar time;

        /**
         * Formats the tick time for the given field, for example "7s" for seconds or "14:35" for
         * minutes; any field not listed gives "Error".
         */
        String formatLabel(int unit) {
            switch (unit) {
                case Calendar.SECOND: {
                    SimpleDateFormat minFormat = new SimpleDateFormat("s");
                    return minFormat.format(time.getTime()) + "s";
                }
                case Calendar.MINUTE: {
                    SimpleDateFormat minFormat = new SimpleDateFormat("HH:mm");
                    return minFormat.format(time.getTime());
                }
                case Calendar.DAY_OF_MONTH: {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d-M");
                    return dateFormat.format(time.getTime());
                }
                case Calendar.MONTH: {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM");
                    return dateFormat.format(time.getTime());
                }
                case Calendar.YEAR: {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
                    return dateFormat.format(time.getTime());
                }
            }
            return "Error";
        }
    }

}
