package com.melvavel.im.chat.utils;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.im.chat.R;
import com.dradario.network.util.ServerConfig;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;

/** How messages' files and names are shown and fetched. */
public final class MessageExtUtils {
    private MessageExtUtils() {
    }

    /** A file message's name (its content's, else its url's last segment) and size. */
    public static Pair<String, Long> getFileNameAndSize(MessageModel model) {
        // Only for file messages; any other content type throws ClassCastException.
        MsgFileContent content = (MsgFileContent) model.getMessageTypeBaseModel();
        // A null or empty file name falls back to the last segment of the url.
        String name = TextUtils.isEmpty(content.getFileName()) ? FileUtils.getFileName(content.getUrl()) : content.getFileName();
        return new Pair<>(name, content.getSize());
    }

    /** Shows name + suffix in at most maxLines, cutting the name (not the suffix) when it is too long. */
    public static void setEllipsizedName(TextView view, String name, String suffix, int maxLines) {
        // Width times lines gives the room across all lines, minus the suffix. For example, 300 px
        // of text width, 2 lines and a 40 px suffix leave 560 px for the name.
        float room = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * maxLines
                - view.getPaint().measureText(suffix);
        // Before layout the width is 0, so room is at most 0 and the full text is set unshortened.
        view.setText(room <= 0 ? name + suffix : TextUtils.ellipsize(name, view.getPaint(), room, TextUtils.TruncateAt.END) + suffix);
    }

    /** A server path as a full URL on the server; a full URL stays as it is. */
    public static String toFullUrl(String url) {
        // Anything starting with "http", https included, is kept as is; null comes back as null.
        return url == null || url.startsWith("http") ? url : ServerConfig.apiUrl() + url;
    }

    public static String getDownloadUrl(String url) {
        return toFullUrl(url);
    }

    /** A media message's full url and what to open: its local file when it exists, else the url. */
    public static Pair<String, String> getMediaPaths(MessageModel model) {
        MsgBaseContent content = model.getMessageTypeBaseModel();
        String url = toFullUrl(content.getUrl());
        // The local file is preferred when it exists; the url is returned either way as the first
        // value.
        return new Pair<>(url, FileUtils.isFileExists(content.getLocalPath()) ? content.getLocalPath() : url);
    }

    /** A message in one line: its text, or its kind ("[Image]", "[File] name"...), after "sender: " when a sender is given. */
    public static String getSummary(String sender, int type, String content) {
        String summary;
        switch (type) {
            case 1: summary = StringUtils.getString(R.string.chat_list_summary_image); break;
            case 2: summary = StringUtils.getString(R.string.chat_list_summary_video); break;
            case 4: summary = StringUtils.getString(R.string.chat_list_summary_voice); break;
            case 5: summary = StringUtils.getString(R.string.chat_list_summary_file, GsonUtils.getGson().fromJson(content, MsgFileContent.class).getFileName()); break;
            // Types 12 and 21 share the sticker label.
            case 12: case 21: summary = StringUtils.getString(R.string.chat_list_summary_sticker); break;
            case 18: summary = StringUtils.getString(R.string.chat_list_summary_record); break;
            default:
                String text = text(content);
                // Other types show their text; when there is no text they fall back to the generic
                // label.
                summary = TextUtils.isEmpty(text) ? StringUtils.getString(R.string.chat_list_summary_other) : text;
        }
        // A null or empty sender gives the summary alone, e.g. "[Image]" rather than "Bob:
        // [Image]".
        return TextUtils.isEmpty(sender) ? summary : sender + ": " + summary;
    }

    /** The quote bar's text of a message, with its sender's name when withSender. */
    public static String getQuoteText(MessageModel model, boolean withSender) {
        return getSummary(withSender ? model.getSenderNickName() : null, model.getMessageType(), model.getContent());
    }

    /** A content's "content" text; a content that is not JSON is the text itself. */
    private static String text(String content) {
        try {
            MsgTextContent text = GsonUtils.getGson().fromJson(content, MsgTextContent.class);
            // A null content parses to null, which getSummary then shows as the generic label.
            return text == null ? null : text.getContent();
        } catch (JsonSyntaxException e) {
            // Content that is not valid JSON is taken as the text itself.
            return content;
        }
    }

    /** The message's sender: name and user id. */
    public static Pair<String, String> getSenderInfo(MessageModel model, boolean withSelf) {
        return new Pair<>(model.getSenderNickName(), model.getSenderId());
    }

    public interface OnUrlMsgSpanClickListener {
        void click(int position, String url);
    }
}
