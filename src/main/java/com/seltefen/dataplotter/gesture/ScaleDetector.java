package com.seltefen.dataplotter.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * Subclass of <code>ScaleGestureDetector</code> with a protected constructor
 * that passes the subclass's context and listener on.
 *
 */
@SuppressLint("NewApi")
public class ScaleDetector extends ScaleGestureDetector {

	/**
	 * Only subclasses can construct this. The framework detector reads its configuration from the
	 * context.
	 */
	protected ScaleDetector (Context context, OnScaleGestureListener listener) {
		super (context,listener);
	}

};	// class ScaleDetector
