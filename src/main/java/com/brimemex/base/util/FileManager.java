/*
 * Fixes the photo cache directory under external storage; initFileDirs creates it and any missing
 * parents, and does nothing if it already exists.
 */
package com.brimemex.base.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用在SD卡上的目录
 */
public class FileManager {

    public static final String CACHE_PHOTO_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/pockethelper/photo/";

    public static void initFileDirs() {
        new File(CACHE_PHOTO_PATH).mkdirs();
    }
}
