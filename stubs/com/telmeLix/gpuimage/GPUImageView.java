// Stand-in for GPUImage for Android: only the listener interface that EditorActivity implements.
package com.telmeLix.gpuimage;

import android.net.Uri;

public class GPUImageView {

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
