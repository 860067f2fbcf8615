/*
 * Each decode reads the image twice. A bounds-only pass fills outWidth and outHeight, sample picks
 * a power-of-two inSampleSize and switches bounds mode off, then a second pass decodes the pixels.
 * The Uri and path overloads share decode through a Source that reopens the stream for each pass,
 * because a stream that has been read cannot be read again.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes images sampled down to about the requested size (at least reqWidth x reqHeight); null on failure. */
public class ImageHelper {

	private interface Source {
		InputStream open() throws IOException;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass returns no bitmap; it only fills the size fields of options.
		BitmapFactory.decodeResource(res, resId, options);
		sample(options, reqWidth, reqHeight);
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** A Uri without scheme (a plain path) or with "file" is read as a file, others through the ContentResolver. */
	public static Bitmap decodeSampledBitmapFromResource(Uri uri, Context context, int reqWidth, int reqHeight) {
		String scheme = uri.getScheme();
		// A Uri with no scheme has its whole string used as the file path.
		if (scheme == null)
			return decodeSampledBitmapFromResource(uri.toString(), reqWidth, reqHeight);
		if (scheme.equals("file"))
			return decodeSampledBitmapFromResource(uri.getPath(), reqWidth, reqHeight);
		return decode(() -> context.getContentResolver().openInputStream(uri), reqWidth, reqHeight);
	}

	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		return decode(() -> new FileInputStream(path), reqWidth, reqHeight);
	}

	private static Bitmap decode(Source source, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A failure to open or read in either pass is caught below and turns into null.
			try (InputStream in = source.open()) {
				BitmapFactory.decodeStream(in, null, options);
			}
			sample(options, reqWidth, reqHeight);
			try (InputStream in = source.open()) {
				return BitmapFactory.decodeStream(in, null, options);
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void sample(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Keeps doubling while the image, shrunk one step further, would still cover both
		// requested sides. Example: 4000x3000 asked at 150x150 goes 1, 2, 4, 8, 16 and stops
		// because 4000/32 is 125, giving about 250x187. If the bounds pass failed, outWidth is not
		// positive, so the loop does not run and the factor stays 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		options.inSampleSize = inSampleSize;
		// Must be switched off so that the second pass returns pixels instead of sizes only.
		options.inJustDecodeBounds = false;
	}
}
