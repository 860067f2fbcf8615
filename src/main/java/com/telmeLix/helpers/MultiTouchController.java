/*
 * onTouchEvent turns each MotionEvent into a PointInfo, picks the object under the touch through
 * the canvas on touch-down, and on each move writes a new PositionAndScale back to the canvas. The
 * transform is always relative: anchor records the object's state and the touch whenever the set
 * of fingers changes, and move applies the change of the touch since then to those recorded
 * values. Only the first two active pointers count.
 */
package com.telmeLix.helpers;

import android.view.MotionEvent;

/** Drags an object with one finger; with two it also scales (whole or per axis) and rotates it (radians). */
public class MultiTouchController<T> {

	/**
	 * Floor in pixels for spans and axis offsets, so fingers that nearly touch cannot give huge or
	 * zero ratios.
	 */
	private static final float MIN_SPAN = 30;

	private final MultiTouchObjectCanvas<T> canvas;
	private T selected;
	private final PointInfo point = new PointInfo(), anchor = new PointInfo();
	private final PositionAndScale start = new PositionAndScale(), current = new PositionAndScale();

	public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
		this.canvas = canvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// On ACTION_POINTER_UP the lifting pointer is still in the event, so it is skipped. If
		// index 0 lifts, pointer 1 becomes first; second is the next index that is not lifting.
		// Example: with three pointers and index 1 lifting, first is 0 and second is 2.
		int up = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		int first = up == 0 ? 1 : 0, second = -1;
		for (int i = first + 1; i < event.getPointerCount() && second < 0; i++)
			if (i != up)
				second = i;
		point.read(event, first, second);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The object is chosen once per gesture; fingers added later move the same object.
			selected = canvas.getDraggableObjectAtPoint(point);
			if (selected == null) {
				canvas.nothingSelected();
			} else {
				canvas.selectObject(selected, point);
				anchor();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Anchoring again when a finger joins or leaves stops the object from jumping as the
			// midpoint and span change all at once.
			if (selected != null)
				anchor();
			break;
		case MotionEvent.ACTION_MOVE:
			if (selected != null)
				move();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (selected != null) {
				selected = null;
				// Passing null tells the canvas that the gesture has ended.
				canvas.selectObject(null, point);
			}
			break;
		}
		return true;
	}

	private void anchor() {
		canvas.getPositionAndScale(selected, start);
		anchor.set(point);
	}

	private void move() {
		float scale = start.scale, scaleX = start.scaleX, scaleY = start.scaleY, angle = start.angle;
		// Scale and rotation need two fingers both now and when anchored; otherwise the object is
		// only moved, starting from the anchored values.
		if (point.multi && anchor.multi) {
			if (start.updateScale)
				scale *= Math.max(point.span, MIN_SPAN) / Math.max(anchor.span, MIN_SPAN);
			if (start.updateScaleXY) {
				// Per-axis scales use the absolute finger offset on each axis, with the same
				// floor, so crossing fingers cannot flip the sign.
				scaleX *= Math.max(Math.abs(point.dx), MIN_SPAN) / Math.max(Math.abs(anchor.dx), MIN_SPAN);
				scaleY *= Math.max(Math.abs(point.dy), MIN_SPAN) / Math.max(Math.abs(anchor.dy), MIN_SPAN);
			}
			if (start.updateAngle)
				angle += point.angle - anchor.angle;
		}
		// The flags from start are passed on unchanged, so the canvas keeps deciding which values
		// may change.
		current.set(start.xOff + point.x - anchor.x, start.yOff + point.y - anchor.y, start.updateScale, scale,
				start.updateScaleXY, scaleX, scaleY, start.updateAngle, angle);
		canvas.setPositionAndScale(selected, current, point);
	}

	/** The touch: one finger, or the midpoint, spread and angle of two. */
	public static class PointInfo {
		private float x, y, dx, dy, span, angle;
		private boolean multi;

		void read(MotionEvent event, int first, int second) {
			multi = second >= 0;
			x = event.getX(first);
			y = event.getY(first);
			// Cleared first so that a single-finger reading never carries spread or angle from an
			// earlier two-finger event.
			dx = dy = span = angle = 0;
			if (multi) {
				dx = event.getX(second) - x;
				dy = event.getY(second) - y;
				x += dx / 2;
				y += dy / 2;
				span = (float) Math.hypot(dx, dy);
				angle = (float) Math.atan2(dy, dx);
			}
		}

		public void set(PointInfo other) {
			x = other.x;
			y = other.y;
			dx = other.dx;
			dy = other.dy;
			span = other.span;
			angle = other.angle;
			multi = other.multi;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	/** An object's centre, scale (whole and per axis) and angle in radians; the flags say which the canvas lets change. */
	public static class PositionAndScale {
		private float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
				float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}

	public interface MultiTouchObjectCanvas<T> {
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/** obj is null when the last finger lifts. */
		void selectObject(T obj, PointInfo touchPoint);

		/** A touch-down found no object. */
		void nothingSelected();
	}
}
