package com.owen.im.internal.cache.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** File helpers of the message cache. */
public final class FileUtil {
    /** Images above this many bytes are compressed before they are sent. */
    private static final long MAX_IMAGE_BYTES = 1024 * 1024;

    private FileUtil() {
    }

    public static File getFile(String path) {
        return path == null ? null : new File(path);
    }

    /** The image to send: the picked one, or a JPEG copy of it at most 1920 px wide when it is large. */
    public static File compressImage(File image) throws IOException {
        // Files of at most 1 MiB (1,048,576 bytes) are returned as they are, with no copy made.
        if (image.length() <= MAX_IMAGE_BYTES) return image;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // A bounds-only decode fills outWidth without allocating pixels, so the sample size can be
        // chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        while (options.outWidth / options.inSampleSize > 1920) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        if (bitmap == null) throw new IOException("not an image: " + image);
        // The copy is named after the picked file, so "a.png" becomes "compressed/a.png.jpg". A
        // later image with the same name overwrites it.
        File compressed = new File(new File(Utils.getApp().getCacheDir(), "compressed"), image.getName() + ".jpg");
        compressed.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return compressed;
    }

    /** The file's name. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The file's type: its extension in lower case, or "" without one. */
    public static String getFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Only the part after the last dot counts: "x.tar.GZ" gives "gz", and "x." gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }
}
