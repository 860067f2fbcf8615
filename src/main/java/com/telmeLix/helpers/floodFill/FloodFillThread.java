package com.telmeLix.helpers.floodFill;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;

import com.telmeLix.helpers.collage.CollageHelper;

/**
 * Fills at once the collage cell around point: the 4-connected transparent, unchecked pixels of CollageHelper.pixels.
 * Marks them checked, counts them in aliasCounter and paints them fillColor into bitmap (transparent elsewhere).
 * The caller passes null, null, Color.BLACK and true for dialog, handler, targetColor and now, which it leaves unused.
 */
public class FloodFillThread {

	public int aliasCounter;
	private final int[] pixels, stack;
	private final int fillColor;
	private int top;

	/**
	 * point must lie inside bitmap, and pixels must hold w * h entries, since all of them are
	 * written back to bitmap.
	 */
	public FloodFillThread(ProgressDialog dialog, Handler handler, Bitmap bitmap, Point point, int targetColor,
			int fillColor, int[] pixels, boolean now) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		this.pixels = pixels;
		this.fillColor = fillColor;
		// A pixel is marked checked as it is pushed, so each is pushed at most once.
		stack = new int[w * h];
		visit(point.y * w + point.x);
		while (top > 0) {
			int i = stack[--top], x = i % w;
			// These guards keep neighbours on the same row and inside the image.
			if (x > 0)
				visit(i - 1);
			if (x < w - 1)
				visit(i + 1);
			if (i >= w)
				visit(i - w);
			if (i < w * (h - 1))
				visit(i + w);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	private void visit(int i) {
		// Only pixels that are transparent in the mask and not yet in a cell are taken. This is
		// also what stops the fill.
		if (CollageHelper.pixelsChecked[i] || (CollageHelper.pixels[i] >>> 24) != 0)
			return;
		CollageHelper.pixelsChecked[i] = true;
		pixels[i] = fillColor;
		aliasCounter++;
		stack[top++] = i;
	}
}
