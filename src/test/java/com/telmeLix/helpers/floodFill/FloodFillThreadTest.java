/*
 * Copies a white mask with three transparent rectangles into CollageHelper's shared pixels and
 * pixelsChecked arrays, then starts a FloodFillThread from each transparent pixel not yet checked.
 * The expected counts hold only if each fill marks its whole region in pixelsChecked before the
 * loop goes on.
 */
package com.telmeLix.helpers.floodFill;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.telmeLix.helpers.collage.CollageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodFillThreadTest {

	@Test
	public void eachTransparentCellIsFilledOnce() {
		int w = 20, h = 8;
		Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mask.eraseColor(Color.WHITE);
		// Columns 1–5, 7–12 and 14–18 over rows 1–6 give 5×6=30, 6×6=36 and 5×6=30 pixels. White
		// columns 0, 6, 13 and 19 and rows 0 and 7 keep them apart.
		for (int[] cell : new int[][] {{1, 6}, {7, 13}, {14, 19}})
			for (int x = cell[0]; x < cell[1]; x++)
				for (int y = 1; y < h - 1; y++)
					mask.setPixel(x, y, Color.TRANSPARENT);
		CollageHelper.pixels = new int[w * h];
		mask.getPixels(CollageHelper.pixels, 0, w, 0, 0, w, h);
		CollageHelper.pixelsChecked = new boolean[w * h];

		List<Integer> counts = new ArrayList<>();
		Bitmap first = null;
		for (int i = 0; i < w * h; i++) {
			if (CollageHelper.pixels[i] >>> 24 != 0 || CollageHelper.pixelsChecked[i])
				continue;
			Bitmap flood = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			FloodFillThread fill = new FloodFillThread(null, null, flood, new Point(i % w, i / w), Color.BLACK, Color.RED, new int[w * h], true);
			counts.add(fill.aliasCounter);
			if (first == null)
				first = flood;
		}
		assertEquals(Arrays.asList(30, 36, 30), counts);
		// (3, 3) lies in the first cell and turns red; (0, 0) is wall and (9, 3) is in the second
		// cell, so both stay transparent in the first flood bitmap.
		assertEquals(Color.RED, first.getPixel(3, 3));
		assertEquals(0, Color.alpha(first.getPixel(0, 0)));
		assertEquals(0, Color.alpha(first.getPixel(9, 3)));
	}
}
