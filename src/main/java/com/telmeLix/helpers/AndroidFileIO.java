/*
 * Maps a file name to a File in the Pictures subfolder named by the app_name string, through
 * SavePictureHelper.folder.
 */
package com.telmeLix.helpers;

import android.content.Context;

import com.telmeLix.R;

import java.io.File;

public class AndroidFileIO implements FileIO {
    Context context;

    public AndroidFileIO(Context context) {
        this.context = context;
    }

    @Override
    public File returnFile(String fileName) {
        return new File(SavePictureHelper.folder(context.getString(R.string.app_name)), fileName);
    }
}
