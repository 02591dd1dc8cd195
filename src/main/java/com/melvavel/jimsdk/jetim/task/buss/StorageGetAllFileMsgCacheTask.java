/*
 * Meant to run off the main thread: it lists one chat's cache folder, turns each plain file into a
 * FileEntity, and posts the list back to the callback on the UI thread.
 */
package com.melvavel.jimsdk.jetim.task.buss;

import com.blankj.utilcode.util.ThreadUtils;
import com.owen.im.internal.cache.FileEntity;
import com.owen.im.internal.cache.MessageCacheType;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.storage.StorageType;

import java.io.File;
import java.util.ArrayList;

/** Lists the files of a chat's received file messages held in the media cache; answers on the main thread. */
public class StorageGetAllFileMsgCacheTask implements Runnable {
    private final String chatId;
    private final Callback callback;

    public interface Callback {
        void onResult(ArrayList<FileEntity> files);
    }

    public StorageGetAllFileMsgCacheTask(String chatId, Callback callback) {
        this.chatId = chatId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only the path half (second) of the pair from getCachePath is used, and its parent
        // directory is the folder that gets listed.
        File dir = new File(MessageCacheUtil.getCachePath(chatId, "", "", StorageType.TYPE_FILE, MessageCacheType.TYPE_RECEIVE).second).getParentFile();
        ArrayList<FileEntity> files = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, and the filter
        // leaves out subfolders.
        File[] cached = dir.listFiles(File::isFile);
        if (cached != null) {
            for (File f : cached) files.add(new FileEntity(f.lastModified(), f.length(), f.getName(), f.getPath()));
        }
        // The list is built on the worker thread but handed over on the UI thread, so the callback
        // may touch views; it gets an empty list when nothing is cached.
        ThreadUtils.runOnUiThread(() -> callback.onResult(files));
    }
}
