// Stand-in for the com.gallery photo-picker library: one MediaStore photo.
package com.gallery.model;

import android.net.Uri;

public class Photo {
    private final Uri uri;
    private final String path;

    public Photo(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }
}
