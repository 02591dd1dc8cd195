package com.owen.im.internal.cache.storage;

import android.net.Uri;
import android.os.StatFs;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/** The device storage the caches use. */
public final class StorageUtil {
    private StorageUtil() {
    }

    /** Whether the app's storage has at least bytes free. */
    public static boolean hasEnoughSpace(long bytes) {
        // This measures the volume holding the app's internal files directory, not external
        // storage.
        return new StatFs(Utils.getApp().getFilesDir().getPath()).getAvailableBytes() >= bytes;
    }

    /** The file in dir that the download from url is saved as: named as the url's last segment. */
    public static String getFilePath(String dir, String url) {
        // The query is not part of the name: ".../a/b.jpg?x=1" is saved as dir/b.jpg. Urls that
        // end in the same segment share one file.
        return new File(dir, Uri.parse(url).getLastPathSegment()).getPath();
    }
}
