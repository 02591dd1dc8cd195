/*
 * Builds a view intent for one item. Absolute file paths become content uris through the app's
 * FileProvider, other paths are parsed as uris, and the viewer is granted read access.
 */
package com.melvavel.mediapick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

/** Opens images and videos in the device's viewer. */
public final class PicturePreviewUtil {
    private PicturePreviewUtil() {
    }

    /** Shows the item at position of the list. */
    public static void preview(Activity activity, List<PreviewModel> list, int position) {
        PreviewModel item = list.get(position);
        // Paths starting with '/' need a FileProvider with the authority packageName +
        // ".fileprovider".
        Uri uri = item.path.startsWith("/")
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(item.path)) : Uri.parse(item.path);
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, item.isVideo ? "video/*" : "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
