/*
 * Fills a RelativeLayout with masked tiles, each showing its own copy of one bitmap. A numeric
 * layout id selects the arrangement: strips, grids, or smaller shapes stacked over a full-size
 * tile, with neighbouring tiles given flip modes. setViewByMirrorType saves where the first old
 * tile's photo sat, tears the old tiles down and builds the new ones. Each new tile takes its
 * starting position from the per-layout arrays and its shape from the mask MirrorMasks made last.
 * The touch listener clamps every event point into the holder's bounds and sends that same point
 * to every tile, so all tiles move together. The arrays are created lazily by setViewByMirrorType
 * and cleared by onStop, so getMirror depends on that call having run since the last onStop.
 */
package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;

public class MirrorsController {

	/**
	 * Mode codes stored on each tile by getMirror; how a tile draws each mode is decided by
	 * MaskableFrameLayout. In the mirrored layouts below, tiles next to each other across differ
	 * by FLIP_Y and tiles next to each other down differ by FLIP_X, so a tile diagonal to a
	 * NO_FLIP tile carries FLIP_X_Y.
	 */
	final static public int NO_FLIP = 1;
	final static public int FLIP_X = 2;
	final static public int FLIP_Y = 3;
	final static public int FLIP_X_Y = 4;
	/**
	 * Static, so every instance shares it; it is true only while setViewByMirrorType is swapping
	 * tiles and is set back to false at that method's normal end.
	 */
	public static boolean CHANGE_IN_PROGRESS = false;
	/**
	 * Last touch point after clamping. The listener writes it and the three fan-out methods read
	 * it, so they always see the point left by the most recent event.
	 */
	float x, y;
	Context mContext;
	/**
	 * Holds the mask bitmap that getMirror wraps for each new tile; every make call replaces it,
	 * so a tile gets whichever mask was made last before its getMirror call.
	 */
	MirrorMasks mirrorMasks = new MirrorMasks();
	/**
	 * Saved photo position per layout, indexed by layout id minus one. The array is sized from the
	 * numOfMirrors string resource on first use and starts zero-filled, so a layout that was never
	 * left before starts at 0,0.
	 */
	float[] lastMirrorX;
	float[] lastMirrorY;

	public MirrorsController(Context context) {
		mContext = context;
	}

	/**
	 * Attach this to the mirror holder: the casts below need the touched view to be a
	 * RelativeLayout whose children are all MaskableFrameLayouts.
	 */
	public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			// clamp the touch point to the bounds of the touched layout
			x = event.getX() < 0 ? 0 : event.getX() > view.getWidth() ? view.getWidth() : event.getX();
			// With a holder 600 high, a drag to y = -20 gives 0 and y = 650 gives 600, so tiles
			// never receive a point outside the layout.
			y = event.getY() < 0 ? 0 : event.getY() > view.getHeight() ? view.getHeight() : event.getY();

			// getActionMasked strips the pointer index, so a second finger's pointer-down and
			// pointer-up events fall through the switch without reaching the tiles. x and y have
			// still been updated from the first pointer.
			int action = event.getActionMasked();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				setToAllChildrensFirstTouch((RelativeLayout) view);
				break;

			case MotionEvent.ACTION_MOVE:
				setToAllChildrensCurrentTouch((RelativeLayout) view);
				break;

			case MotionEvent.ACTION_UP:
				onTouchUp((RelativeLayout) view);
				break;
			}

			// Returning true consumes ACTION_DOWN, which is what makes Android deliver the later
			// MOVE and UP events of the gesture to this listener; CANCEL and any other action are
			// consumed with no tile update.
			return true;
		}
	};

	/**
	 * Recursively frees a view tree before it is discarded: tiles clear their own layout, image
	 * views have their bitmap recycled, backgrounds drop their callback, and view groups are
	 * emptied.
	 */
	protected void unbindDrawables(View view) {
		if (view instanceof MaskableFrameLayout) {
			((MaskableFrameLayout) view).clearLayout();
		}
		if (view instanceof ImageView) {
			// The BitmapDrawable cast comes before the null test, so an ImageView reaching here
			// must hold a BitmapDrawable or no drawable at all; a null drawable simply skips the
			// recycle.
			if (((BitmapDrawable) ((ImageView) view).getDrawable()) != null) {
				((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().recycle();
			}
		}
		// Clearing the callback stops the background drawable from holding a reference back to
		// this view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are unbound before removeAllViews runs, because after removal getChildCount
			// is zero and this loop would reach nothing.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children are unbound but left attached.
			if (!(view instanceof AdapterView))
				((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Replaces the tiles in mirrorHolder with layout number mirrorID, sized to the given frame.
	 * TelmeLix.PREVIOUS_MIRROR must name the layout being left. TelmeLix.CURRENT_MIRROR must
	 * already name the new layout, since getMirror reads the new tiles' starting position from
	 * that slot.
	 */
	public void setViewByMirrorType(RelativeLayout mirrorHolder, int mirrorID, Bitmap bitmap, int frameAndPhotoLayoutWidth,
			int frameAndPhotoLayoutHeight) {

		// Both arrays are created together, so testing one covers both; after onStop they are null
		// again and come back zero-filled.
		if (lastMirrorX == null) {
			lastMirrorX = new float[Integer.valueOf(mContext.getString(R.string.numOfMirrors))];
			lastMirrorY = new float[Integer.valueOf(mContext.getString(R.string.numOfMirrors))];
		}

		CHANGE_IN_PROGRESS = true;

		try {
			// Saves the first old tile's position as the position of the layout being left; one
			// tile can stand for all of them because every tile receives the same touches. On a
			// first call the holder may have no child, or PREVIOUS_MIRROR may fall outside the
			// array; the exception is printed and nothing is saved.
			lastMirrorX[TelmeLix.PREVIOUS_MIRROR - 1] = ((MaskableFrameLayout) mirrorHolder.getChildAt(0)).currentPositionX;
			lastMirrorY[TelmeLix.PREVIOUS_MIRROR - 1] = ((MaskableFrameLayout) mirrorHolder.getChildAt(0)).currentPositionY;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must follow the save above, since it removes the tile the position was read from; it
		// also recycles the old tiles' image bitmaps.
		unbindDrawables(mirrorHolder);

		// A zero or negative size adds no tiles and leaves the holder empty, and so does an id
		// with no case such as 0 or anything above 28; PREVIOUS_MIRROR is updated below either
		// way.
		if (frameAndPhotoLayoutWidth > 0 && frameAndPhotoLayoutHeight > 0) {
			// each mirror type builds its mask and adds the mirrored tiles at their offsets
			switch (mirrorID) {
			// Two half-width columns: with width 1000 and height 800 both tiles are 500 by 800, at
			// left margins 0 and 500.
			case 1:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight);

				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth / 2), 0, 0, 0 }, bitmap, FLIP_Y));

				break;

			case 2:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 2, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 2, new int[] { 0,
						frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, FLIP_X));

				break;

			// Integer division: with width 1000 the three columns are 333 wide at 0, 333 and 666,
			// so the last one ends at pixel 998 and pixel 999 is left uncovered.
			case 3:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth / 3), 0, 0, 0 }, bitmap, FLIP_Y));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth * 2 / 3), 0, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 4:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 },
						bitmap, FLIP_Y));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth / 3), 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth * 2 / 3), 0, 0, 0 }, bitmap, FLIP_Y));

				break;

			case 5:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3);

				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						(frameAndPhotoLayoutHeight / 3), 0, 0 }, bitmap, FLIP_X));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						(frameAndPhotoLayoutHeight * 2 / 3), 0, 0 }, bitmap, NO_FLIP));

				break;

			case 6:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3, new int[] { 0, 0, 0, 0 },
						bitmap, FLIP_X));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						(frameAndPhotoLayoutHeight / 3), 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						(frameAndPhotoLayoutHeight * 2 / 3), 0, 0 }, bitmap, FLIP_X));

				break;

			case 7:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				// The second column is one pixel wider than the rest; with width 1000 it covers
				// pixels 250 through 500, including the first pixel of the third column, which
				// starts at 500.
				mirrorHolder
						.addView(getMirror(frameAndPhotoLayoutWidth / 4 + 1, frameAndPhotoLayoutHeight,
								new int[] { (frameAndPhotoLayoutWidth / 4), 0, 0, 0 }, bitmap, FLIP_Y));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth / 2), 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth * 3 / 4), 0, 0, 0 }, bitmap, FLIP_Y));

				break;

			case 8:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 },
						bitmap, FLIP_Y));
				mirrorHolder
						.addView(getMirror(frameAndPhotoLayoutWidth / 4 + 1, frameAndPhotoLayoutHeight,
								new int[] { (frameAndPhotoLayoutWidth / 4), 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth / 2), 0, 0, 0 }, bitmap, FLIP_Y));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth * 3 / 4), 0, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 9:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0, 0, 0, 0 },
						bitmap, FLIP_X));
				// Rows get the same one-pixel extra height on the second strip that the
				// four-column layouts give their second column.
				mirrorHolder
						.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4 + 1, new int[] { 0,
								(frameAndPhotoLayoutHeight / 4), 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0,
						(frameAndPhotoLayoutHeight / 2), 0, 0 }, bitmap, FLIP_X));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0,
						(frameAndPhotoLayoutHeight * 3 / 4), 0, 0 }, bitmap, NO_FLIP));

				break;

			case 10:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder
						.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4 + 1, new int[] { 0,
								(frameAndPhotoLayoutHeight / 4), 0, 0 }, bitmap, FLIP_X));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0,
						(frameAndPhotoLayoutHeight / 2), 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0,
						(frameAndPhotoLayoutHeight * 3 / 4), 0, 0 }, bitmap, FLIP_X));

				break;

			case 11:

				// Two-by-two grid: with width 1000 and height 800 the tiles are 500 by 400 at
				// (0,0), (500,0), (0,400) and (500,400).
				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { 0, 0, 0,
						0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] {
						frameAndPhotoLayoutWidth / 2, 0, 0, 0 }, bitmap, FLIP_Y));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { 0,
						frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, FLIP_X));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] {
						frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, FLIP_X_Y));

				break;

			case 12:

				// Three-by-three grid: with height 900 the rows are 300 tall at 0, 300 and 600.
				// The middle row alternates NO_FLIP and FLIP_Y, and the outer rows carry the same
				// pattern with FLIP_X added.
				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] { 0, 0, 0,
						0 }, bitmap, FLIP_X));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth / 3, 0, 0, 0 }, bitmap, FLIP_X_Y));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth * 2 / 3, 0, 0, 0 }, bitmap, FLIP_X));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						frameAndPhotoLayoutHeight / 3, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, 0, 0 }, bitmap, FLIP_Y));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth * 2 / 3, frameAndPhotoLayoutHeight / 3, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						frameAndPhotoLayoutHeight * 2 / 3, 0, 0 }, bitmap, FLIP_X));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight * 2 / 3, 0, 0 }, bitmap, FLIP_X_Y));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth * 2 / 3, frameAndPhotoLayoutHeight * 2 / 3, 0, 0 }, bitmap, FLIP_X));

				break;

			case 13:

				// The mask changes partway through this case. The first tile takes the full-size
				// rectangle; the two quarter tiles added after it take the smaller rectangle and
				// draw above it, at bottom-left and top-right.
				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { 0, frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { frameAndPhotoLayoutWidth / 2, 0, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 14:

				// Same stacking as the case above, but the quarter tiles sit at top-left and
				// bottom-right.
				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 15:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				// Quarter tiles at bottom-left and top-right get a circle mask made at quarter
				// size, drawn over the full rectangle tile.
				mirrorMasks.makeCircle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { 0, frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { frameAndPhotoLayoutWidth / 2, 0, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 17:

				// The full tile takes the full-size triangle mask. Two half-width tiles follow
				// with the two right-angle triangle masks, and the right half is set to FLIP_Y.
				mirrorMasks.makeTriangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorMasks.makeAntiLeftSideRightAngleTriangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorMasks.makeAntiRightSideRightAngleTriangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight, new int[] { frameAndPhotoLayoutWidth / 2, 0, 0, 0 }, bitmap, FLIP_Y
						));
				
				break;

			case 18:

				// Same structure as case 17, using the complementary set of triangle masks.
				mirrorMasks.makeAntiTriangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorMasks.makeLeftSideRightAngleTriangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorMasks.makeRightSideRightAngleTriangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight, new int[] { frameAndPhotoLayoutWidth / 2, 0, 0, 0 }, bitmap, FLIP_Y
						));
				
				break;

			case 19:

				// Cases 19 through 26 repeat the grids of the mirrored cases above with every tile
				// NO_FLIP, so the copies repeat side by side instead of mirroring.
				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight);

				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth / 2), 0, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 20:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 2, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 2, new int[] { 0,
						frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 21:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth / 3), 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth * 2 / 3), 0, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 22:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						(frameAndPhotoLayoutHeight / 3), 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						(frameAndPhotoLayoutHeight * 2 / 3), 0, 0 }, bitmap, NO_FLIP));

				break;

			case 23:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				// Like case 7, the second column is one pixel wider than the others.
				mirrorHolder
						.addView(getMirror(frameAndPhotoLayoutWidth / 4 + 1, frameAndPhotoLayoutHeight,
								new int[] { (frameAndPhotoLayoutWidth / 4), 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth / 2), 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight, new int[] {
						(frameAndPhotoLayoutWidth * 3 / 4), 0, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 24:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0, 0, 0, 0 },
						bitmap, NO_FLIP));
				mirrorHolder
						.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0,
								(frameAndPhotoLayoutHeight / 4), 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0,
						(frameAndPhotoLayoutHeight / 2), 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight / 4, new int[] { 0,
						(frameAndPhotoLayoutHeight * 3 / 4), 0, 0 }, bitmap, NO_FLIP));

				break;

			case 25:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { 0, 0, 0,
						0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] {
						frameAndPhotoLayoutWidth / 2, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { 0,
						frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] {
						frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 26:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] { 0, 0, 0,
						0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth / 3, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth * 2 / 3, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						frameAndPhotoLayoutHeight / 3, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth * 2 / 3, frameAndPhotoLayoutHeight / 3, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] { 0,
						frameAndPhotoLayoutHeight * 2 / 3, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight * 2 / 3, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 3, frameAndPhotoLayoutHeight / 3, new int[] {
						frameAndPhotoLayoutWidth * 2 / 3, frameAndPhotoLayoutHeight * 2 / 3, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 27:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				// A half-size circle tile with quarter margins: with width 1000 and height 800 it
				// is 500 by 400 at (250,200), centred over the full tile.
				mirrorMasks.makeCircle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight / 4, 0, 0 }, bitmap, NO_FLIP));
				
				break;

			// The switch matches by value, so placing case 16 after case 27 changes nothing; its
			// two circle tiles sit at top-left and bottom-right over the full tile.
			case 16:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorMasks.makeCircle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, 0, 0 }, bitmap, NO_FLIP));

				break;

			case 28:

				mirrorMasks.makeRectangle(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth, frameAndPhotoLayoutHeight, new int[] { 0, 0, 0, 0 }, bitmap, NO_FLIP));
				// Same as case 27, but the centred half-size tile has a triangle mask.
				mirrorMasks.makeTriangle(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2);
				mirrorHolder.addView(getMirror(frameAndPhotoLayoutWidth / 2, frameAndPhotoLayoutHeight / 2, new int[] { frameAndPhotoLayoutWidth / 4, frameAndPhotoLayoutHeight / 4, 0, 0 }, bitmap, NO_FLIP));
				
				break;
			}
		}
		// Recorded after building, so the next call saves positions into this layout's slot.
		TelmeLix.PREVIOUS_MIRROR = mirrorID;

		CHANGE_IN_PROGRESS = false;

	}

	/**
	 * Builds one tile: a MaskableFrameLayout of the given size, placed by margins in left, top,
	 * right, bottom order, with a full-size ImageView child. It gets the flip mode and its own
	 * copy of the bitmap. The lastMirror arrays must exist, and CURRENT_MIRROR must lie between 1
	 * and the array length, or the reads below throw.
	 */
	public MaskableFrameLayout getMirror(int widthOfNewFrame, int heightOfNewFrame, int[] margins, Bitmap bitmap, int mode) {

		MaskableFrameLayout maskableFrameLayout = new MaskableFrameLayout(mContext);
		// Wraps the current mask bitmap in a new drawable, so the tiles made between two make
		// calls share one mask bitmap.
		maskableFrameLayout.setMask(new BitmapDrawable(mContext.getResources(), mirrorMasks.mask));
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(widthOfNewFrame, heightOfNewFrame);
		relParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
		maskableFrameLayout.setLayoutParams(relParams);
		ImageView im = new ImageView(mContext);
		im.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		maskableFrameLayout.addView(im);
		maskableFrameLayout.mode = mode;

		if (bitmap != null) {
			// copy with the mutable flag set gives each tile its own bitmap, so drawing into one
			// tile changes neither the caller's bitmap nor any sibling. A null bitmap leaves the
			// tile's field untouched.
			maskableFrameLayout.bitmap = bitmap.copy(bitmap.getConfig(), true);
		}

		// Every tile of a layout starts from the same saved position, which keeps the copies
		// aligned with each other.
		maskableFrameLayout.currentPositionX = lastMirrorX[TelmeLix.CURRENT_MIRROR - 1];
		maskableFrameLayout.currentPositionY = lastMirrorY[TelmeLix.CURRENT_MIRROR - 1];

		return maskableFrameLayout;
	}

	/**
	 * Asks each tile to re-layout and redraw its photo; the loop's x is a local index that hides
	 * the touch field, which is left unchanged.
	 */
	public void refreshAll(RelativeLayout frameAndPhoto) {
		for (int x = 0; x < frameAndPhoto.getChildCount(); x++) {
			((MaskableFrameLayout) frameAndPhoto.getChildAt(x)).requestLayout();
			((MaskableFrameLayout) frameAndPhoto.getChildAt(x)).drawPhoto();
		}
	}

	/**
	 * Runs on ACTION_DOWN and gives every tile the same clamped start point for the drag.
	 */
	public void setToAllChildrensFirstTouch(RelativeLayout mirrorHolder) {

		for (int i = 0; i < mirrorHolder.getChildCount(); i++) {
			((MaskableFrameLayout) mirrorHolder.getChildAt(i)).firstTouchX = x;
			((MaskableFrameLayout) mirrorHolder.getChildAt(i)).firstTouchY = y;
		}
	}

	/**
	 * On each ACTION_MOVE every tile gets the same current point, redraws its photo, and is
	 * invalidated so Android schedules a repaint.
	 */
	public void setToAllChildrensCurrentTouch(RelativeLayout mirrorHolder) {

		for (int i = 0; i < mirrorHolder.getChildCount(); i++) {
			((MaskableFrameLayout) mirrorHolder.getChildAt(i)).x = x;
			((MaskableFrameLayout) mirrorHolder.getChildAt(i)).y = y;
			((MaskableFrameLayout) mirrorHolder.getChildAt(i)).drawPhoto();
			((MaskableFrameLayout) mirrorHolder.getChildAt(i)).invalidate();
		}
	}

	/**
	 * Hands the final clamped point to each tile's own onTouchUp.
	 */
	public void onTouchUp(RelativeLayout mirrorHolder) {

		for (int i = 0; i < mirrorHolder.getChildCount(); i++) {
			((MaskableFrameLayout) mirrorHolder.getChildAt(i)).onTouchUp(x, y);
		}
	}

	/**
	 * Releases the mask state and drops the saved positions. The next setViewByMirrorType
	 * reallocates zero-filled arrays, so every layout starts again from 0,0, and getMirror must
	 * not run before that call.
	 */
	public void onStop() {
		
		if(mirrorMasks != null) mirrorMasks.onStop();
		
		lastMirrorX = null;
		lastMirrorY = null;
	}

}
