/*
 * Checks that ImageHelper.decodeSampledBitmapFromResource can read a file named by a bare path URI
 * and shrink it. A 400×400 blue PNG is written to the cache directory and decoded with a 100×100
 * target.
 */
package com.telmeLix.helpers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelperTest {

	@Test
	public void schemeLessUriIsDecodedSampledDown() throws Exception {
		Bitmap big = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			big.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Uri.parse of a plain file path gives a URI with no scheme, which is the case this test
		// is named for.
		Bitmap small = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(file.getPath()),
				RuntimeEnvironment.getApplication(), 100, 100);
		assertEquals(100, small.getWidth());
		assertEquals(Color.BLUE, small.getPixel(50, 50));
	}
}
