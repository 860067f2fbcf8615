/*
 * Gesture listener that consumes every double tap, leaving other gestures at their default
 * behaviour.
 */
package com.telmeLix.customComponents;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }
}
