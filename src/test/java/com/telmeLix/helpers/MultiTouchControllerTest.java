/*
 * Drives MultiTouchController with one-finger and two-finger touch sequences and checks the
 * position, scale and angle it writes back into a single round object. The Canvas below answers
 * the controller: it is grabbed when a touch falls within 60 pixels of its centre, reports its
 * state in getPositionAndScale and takes the new state in setPositionAndScale.
 */
package com.telmeLix.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.telmeLix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiTouchControllerTest {

	/** One object at (x, y) that scales as a whole and rotates, like the work area in its default mode. */
	static class Canvas implements MultiTouchController.MultiTouchObjectCanvas<Canvas> {
		float x = 100, y = 100, scale = 1, angle;

		public Canvas getDraggableObjectAtPoint(MultiTouchController.PointInfo p) {
			// (100, 100) is at distance 0 and (50, 100) at distance 50, both under 60, so each
			// test's first finger grabs the object.
			return Math.hypot(p.getX() - x, p.getY() - y) < 60 ? this : null;
		}

		public void getPositionAndScale(Canvas o, MultiTouchController.PositionAndScale out) {
			out.set(x, y, true, scale, false, scale, scale, true, angle);
		}

		public boolean setPositionAndScale(Canvas o, MultiTouchController.PositionAndScale p, MultiTouchController.PointInfo t) {
			x = p.getXOff();
			y = p.getYOff();
			scale = p.getScale();
			angle = p.getAngle();
			return true;
		}

		public void selectObject(Canvas o, MultiTouchController.PointInfo t) {
		}

		public void nothingSelected() {
		}
	}

	private final Canvas canvas = new Canvas();
	private final MultiTouchController<Canvas> controller = new MultiTouchController<>(canvas);

	private boolean touch(int action, float... xy) {
		return controller.onTouchEvent(TestSupport.event(action, xy));
	}

	@Test
	public void oneFingerDragsTheObject() {
		assertTrue(touch(MotionEvent.ACTION_DOWN, 100, 100));
		touch(MotionEvent.ACTION_MOVE, 130, 90);
		touch(MotionEvent.ACTION_UP, 130, 90);
		// Moving the finger 30 right and 10 up from the grab point moves the object by the same
		// amount, from (100, 100) to (130, 90).
		assertEquals(130, canvas.x, 0.01);
		assertEquals(90, canvas.y, 0.01);
		assertEquals(1, canvas.scale, 0.01);
	}

	@Test
	public void twoFingersScaleAndRotateTheObject() {
		touch(MotionEvent.ACTION_DOWN, 50, 100);
		// Pointer index 1 goes in the action's index bits, so the second finger, at (150, 100), is
		// reported as going down; the two fingers are 100 apart on a horizontal line.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 150, 100);
		// The spacing grows from 100 to 200 and the line turns from horizontal to vertical, hence
		// scale 2 and angle π/2, while the midpoint stays at (100, 100).
		touch(MotionEvent.ACTION_MOVE, 100, 0, 100, 200);
		assertEquals(2, canvas.scale, 0.01);
		assertEquals(Math.PI / 2, canvas.angle, 0.01);
		assertEquals(100, canvas.x, 0.01);
		assertEquals(100, canvas.y, 0.01);
	}
}
