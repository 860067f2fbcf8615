/*
 * Reads the orientation tag from the source's EXIF data and redraws the bitmap through a matching
 * rotate or mirror matrix; a null bitmap gives null.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.InputStream;

/** Turns a bitmap upright by the EXIF orientation of its source (a file path or a content Uri string). */
public class ExifUtil {

	public static Bitmap rotateBitmap(Context context, String src, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int orientation;
		// A src that starts with "content:" is opened through the ContentResolver; anything else
		// is taken as a file path.
		try (InputStream in = src.startsWith("content:")
				? context.getContentResolver().openInputStream(Uri.parse(src)) : new FileInputStream(src)) {
			orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			// Any failure to open or parse the source hands back the bitmap unchanged, so the
			// caller still gets an image.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.setScale(1, -1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			// Transpose is a 90 degree turn followed by a mirror on x; transverse below uses -90
			// and the same mirror.
			matrix.setRotate(90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.setRotate(-90);
			matrix.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.setRotate(-90);
			break;
		// Normal, undefined or unknown orientations need no matrix, so no copy is made.
		default:
			return bitmap;
		}
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can hand back the same object when nothing changes, so only a distinct
		// source is recycled; once a new bitmap comes back, the caller must not use the one it
		// passed in.
		if (rotated != bitmap)
			bitmap.recycle();
		return rotated;
	}
}
