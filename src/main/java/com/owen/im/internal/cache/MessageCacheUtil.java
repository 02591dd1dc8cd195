package com.owen.im.internal.cache;

import android.util.Pair;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.owen.im.internal.cache.storage.StorageType;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.logger.SDKLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The media cache: files/oim_cache/<target>/<storage type>/<send|receive>/<clientSeq>_<resId>.
 * A media message's content is JSON whose "localPath" names the file on the device.
 */
public final class MessageCacheUtil {
    private MessageCacheUtil() {
    }

    public static void cacheImageMessage(String targetId, String userId, MsgBean msgBean, IMCore core) {
        // The four entry points differ only in the storage-type folder.
        cache(targetId, userId, msgBean, StorageType.TYPE_IMAGE);
    }

    public static void cacheVoiceMessage(String targetId, String userId, MsgBean msgBean, IMCore core) {
        cache(targetId, userId, msgBean, StorageType.TYPE_AUDIO);
    }

    public static void cacheVideoMessage(String targetId, String userId, MsgBean msgBean, IMCore core) {
        cache(targetId, userId, msgBean, StorageType.TYPE_VIDEO);
    }

    public static void cacheFileMessage(String targetId, String userId, MsgBean msgBean, IMCore core) {
        cache(targetId, userId, msgBean, StorageType.TYPE_FILE);
    }

    /** Copies the message's local file into the cache, as sent when userId (or nobody yet) sent it. */
    private static void cache(String targetId, String userId, MsgBean msgBean, StorageType type) {
        try {
            // Bad JSON or a missing localPath throws a RuntimeException, which is caught below, so
            // that message is simply not cached.
            JsonObject content = JsonParser.parseString(msgBean.getContent()).getAsJsonObject();
            File source = new File(content.get("localPath").getAsString());
            // A null sender counts as sent, so its file goes under send/.
            boolean send = msgBean.getFromUid() == null || msgBean.getFromUid().equals(userId);
            File target = new File(getCachePath(targetId, msgBean.getClientSeq(), source.getName(), type,
                    send ? MessageCacheType.TYPE_SEND : MessageCacheType.TYPE_RECEIVE).second);
            // Creates the folders on first use, because Files.copy does not create parent folders.
            target.getParentFile().mkdirs();
            // REPLACE_EXISTING: caching the same message again overwrites the file instead of
            // failing.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            SDKLogger.e("media not cached: " + e);
        }
    }

    /** Removes everything cached for the chat. */
    public static void clearCache(String targetId) {
        delete(new File(root(), targetId));
    }

    /** Whether the file is cached, and its path. */
    public static Pair<Boolean, String> getCachePath(String targetId, String clientSeq, String resId, StorageType storageType,
                                                     MessageCacheType cacheType) {
        // For example: target t1, received, clientSeq 42, resId a.jpg gives
        // files/oim_cache/t1/<type dir>/receive/42_a.jpg.
        File file = new File(new File(new File(new File(root(), targetId), storageType.getDir()), cacheType.dir), clientSeq + "_" + resId);
        return new Pair<>(file.isFile(), file.getPath());
    }

    /** The name a cached file was sent with: its cache name without the "<clientSeq>_" prefix. */
    public static String getOriginalFileName(String cacheName) {
        // Cuts at the first underscore, so 42_my_file.txt gives my_file.txt. A name with no
        // underscore comes back whole (-1 + 1 = 0).
        return cacheName.substring(cacheName.indexOf('_') + 1);
    }

    private static File root() {
        return new File(Utils.getApp().getFilesDir(), "oim_cache");
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // Children go first, because File.delete removes only empty folders. A missing folder
        // lists as null and is skipped.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** The name a file message's file is cached under: its name, without path separators. */
    public static String getCacheFileName(String fileName) {
        // Only '/' is replaced: a/b.txt gives a_b.txt.
        return fileName.replace('/', '_');
    }

    /** The folder of a file known only by its name (no message), e.g. a collected file. */
    public static String getFileDir(String fileName) {
        // Files tied to no message share common/, so equal names map to one path.
        return new File(new File(root(), "common"), getCacheFileName(fileName)).getPath();
    }
}
