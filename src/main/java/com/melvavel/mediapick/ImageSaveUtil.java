package com.melvavel.mediapick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves pictures shown on screen into the app's pictures folder. */
public final class ImageSaveUtil {
    /** The bitmap the view shows, or null when it shows none. */
    public static Bitmap getBitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Only a BitmapDrawable yields a bitmap. Vector and other drawables give null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Writes the bitmap to a new file and returns its path (null when it cannot be written); scan puts it in the gallery. */
    public static String saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean scan) {
        // The file is named by the current time in milliseconds. PNG gets ".png" and every other
        // format ".jpg".
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // quality is ignored for PNG. A false return means the encoder failed.
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // The gallery scan runs only after a complete write, and it finishes in the background.
        if (scan) {
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
        return file.getPath();
    }
}
