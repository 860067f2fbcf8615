package com.telmeLix.helpers;

/** The controller of the face screens; they read the per-axis scales. */
public class MultiTouchControllerForFace<T> extends MultiTouchController<T> {

	/**
	 * Adds no behaviour; the base controller already tracks per-axis scales.
	 */
	public MultiTouchControllerForFace(MultiTouchObjectCanvas<T> canvas) {
		super(canvas);
	}
}
