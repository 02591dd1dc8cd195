package com.melvavel.im.chat.utils;

import com.melvavel.im.chat.R;
import com.owen.im.internal.cache.file.FileUtil;

/** How a file is shown: its icon and its extension label. */
public final class MessageFileIcons {
    /**
     * Only static helpers; never instantiated.
     */
    private MessageFileIcons() {
    }

    public static int getIconRes(String fileName) {
        return R.drawable.ic_placeholder;
    }

    /** The extension in capitals, e.g. "PDF". */
    public static String getExtensionLabel(String fileName) {
        return FileUtil.getFileExtension(fileName).toUpperCase();
    }

    /** The kind of file, e.g. "PDF file"; "File" without an extension. */
    public static String getTypeText(String fileName) {
        String extension = getExtensionLabel(fileName);
        return extension.isEmpty() ? "File" : extension + " file";
    }
}
