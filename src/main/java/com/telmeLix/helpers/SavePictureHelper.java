/*
 * Writes a bitmap into a named folder under the public Pictures directory and returns a
 * FileProvider content Uri for it, or null on any failure.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class SavePictureHelper {
    public static final SavePictureHelper INSTANCE = new SavePictureHelper();
    public static final String AUTHORITY = "androidx.multidex.provider";

    public static File folder(String folderName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
    }

    public Uri saveImage(Context context, String fileName, String folderName, Bitmap bitmap, boolean share) {
        // Only a ".png" suffix gives PNG; any other name is written as JPEG, both at quality 100.
        Bitmap.CompressFormat format = fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            File dir = folder(folderName);
            // An existing folder is fine; if it cannot be created, opening the stream throws and
            // the method returns null.
            dir.mkdirs();
            File file = new File(dir, fileName);
            // A file with the same name is overwritten.
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(format, 100, out)) {
                    return null;
                }
            }
            // Only saves that are not for sharing are passed to the media scanner so that they
            // show up in galleries.
            if (!share) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            }
            // The Uri uses AUTHORITY, so a FileProvider with that authority must cover this folder
            // or getUriForFile throws and null is returned.
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (Exception e) {
            return null;
        }
    }
}
