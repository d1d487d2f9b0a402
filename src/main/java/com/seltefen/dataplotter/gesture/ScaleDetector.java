package com.seltefen.dataplotter.gesture;

import android.annotation.SuppressLint;
import android.view.ScaleGestureDetector;

/**
 * Subclass of <code>ScaleGestureDetector</code> with a protected constructor
 * that passes no context and no listener.
 *
 */
@SuppressLint("NewApi")
public class ScaleDetector extends ScaleGestureDetector {

	/**
	 * Only subclasses can construct this; no context or listener is ever passed to the framework
	 * detector.
	 */
	protected ScaleDetector () {
		super (null,null);
	}

};	// class ScaleDetector
