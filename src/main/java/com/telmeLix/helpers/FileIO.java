/*
 * Maps a file name to a File; AndroidFileIO implements it.
 */
package com.telmeLix.helpers;

import java.io.File;

public interface FileIO {
    File returnFile(String fileName);
}
