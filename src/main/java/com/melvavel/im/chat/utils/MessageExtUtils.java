package com.melvavel.im.chat.utils;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.dradario.network.util.ServerConfig;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;

/** How messages' files and names are shown and fetched. */
public final class MessageExtUtils {
    private MessageExtUtils() {
    }

    /** A file message's name (its content's, else its url's last segment) and size. */
    public static Pair<String, Long> getFileNameAndSize(MessageModel model) {
        MsgFileContent content = (MsgFileContent) model.getMessageTypeBaseModel();
        String name = TextUtils.isEmpty(content.getFileName()) ? FileUtils.getFileName(content.getUrl()) : content.getFileName();
        return new Pair<>(name, content.getSize());
    }

    /** Shows name + suffix in at most maxLines, cutting the name (not the suffix) when it is too long. */
    public static void setEllipsizedName(TextView view, String name, String suffix, int maxLines) {
        float room = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * maxLines
                - view.getPaint().measureText(suffix);
        view.setText(room <= 0 ? name + suffix : TextUtils.ellipsize(name, view.getPaint(), room, TextUtils.TruncateAt.END) + suffix);
    }

    /** A server path as a full URL on the server; a full URL stays as it is. */
    public static String toFullUrl(String url) {
        return url == null || url.startsWith("http") ? url : ServerConfig.apiUrl() + url;
    }

    public static String getDownloadUrl(String url) {
        return toFullUrl(url);
    }

    /** A media message's full url and what to open: its local file when it exists, else the url. */
    public static Pair<String, String> getMediaPaths(MessageModel model) {
        MsgBaseContent content = model.getMessageTypeBaseModel();
        String url = toFullUrl(content.getUrl());
        return new Pair<>(url, FileUtils.isFileExists(content.getLocalPath()) ? content.getLocalPath() : url);
    }
}
