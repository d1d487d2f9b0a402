/*
 * A ScrollView that leaves pinch gestures and mostly horizontal drags to its children and
 * intercepts only drags that are mostly vertical.
 */
package com.seltefen.dataplotter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    private ScaleGestureDetector scaleDetector;
    private float lastY;
    private float lastX;
    private float horizontalMove;
    private float verticalMove;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // The listener is empty because the detector is used only for isInProgress.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {});
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //When scaleDetector is in progress we prevent ScrollView from scrolling.

        scaleDetector.onTouchEvent(ev);
        // Returning false leaves the whole pinch to the child views.
        if (scaleDetector.isInProgress()) return false;

        // Mostly horizontal drags are not intercepted, so only vertical movement scrolls
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                verticalMove = 0;
                horizontalMove = 0;

                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();

                // Absolute steps are summed over the whole drag, e.g. moves of (10,2) then (5,3)
                // give 15 horizontal against 5 vertical, so the drag is not intercepted.
                horizontalMove += Math.abs(x - lastX);
                verticalMove += Math.abs(y - lastY);

                lastY = y;
                lastX = x;

                if (horizontalMove > verticalMove) {
                    return false;
                }
        }

        // Otherwise the ScrollView's own drag detection decides.
        return super.onInterceptTouchEvent(ev);
    }
}
