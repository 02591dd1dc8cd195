package com.melvavel.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File paths of picked documents. */
public final class FilePathUtil {
    private FilePathUtil() {
    }

    /** The file a Uri stands for: a file Uri's own path, or a copy of a content Uri's document in the cache; "" when it cannot be read. */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already names a path, so no copy is made.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = uri.getLastPathSegment();
        // The display name comes first because a content Uri's last segment may be an id rather
        // than a file name.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (RuntimeException e) {
            // the name stays the Uri's last segment
        }
        // All copies share one folder, so a second document with the same name overwrites the
        // first copy.
        File copy = new File(new File(context.getCacheDir(), "picked"), name);
        copy.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy.getPath();
        } catch (Exception e) {
            // Any failure, a null stream included, gives "" rather than an exception, so callers
            // must check for it.
            return "";
        }
    }

    /** Whether the file is stored encrypted: its name ends with XORCipherUtil.SUFFIX. */
    public static boolean isEncryptedPath(String path) {
        return path != null && path.endsWith(com.melvavel.jimsdk.utils.XORCipherUtil.SUFFIX);
    }
}
