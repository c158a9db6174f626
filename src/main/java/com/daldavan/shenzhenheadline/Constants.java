/*
 * Holds app-wide constants: folder paths under a shenzhenheadline directory on external storage,
 * and a set of channel ids.
 */
package com.daldavan.shenzhenheadline;

import android.os.Environment;

import java.util.HashSet;
import java.util.Set;

public class Constants {

    /**
     * Computed once when the class loads; each path below appends one subfolder ending in a slash.
     */
    public static final String PEKING_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shenzhenheadline/";
    public static final String PEKING_HISTORY_VERSION_PATH = PEKING_PATH + "version/";
    public static final String PEKING_IMG_PATH = PEKING_PATH + "images/";
    public static final String PIC_CACHE = PEKING_PATH + "cache/";

    /**
     * Channel ids whose feed is loaded through the getList interface.
     */
    public static final Set<String> USE_GET_LIST = new HashSet<>();
}
