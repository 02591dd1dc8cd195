/*
 * Each build method packs its fields into a JSON content object and passes it to build. build
 * creates the model with no chat, a fresh client sequence from MsgBean, and the signed-in user's
 * id and nickname with the current time. Media methods start from local, which records the file's
 * path and byte length; the voice method adds a duration read from the file's metadata.
 */
package com.melvavel.jimsdk.jetim.builder;

import android.media.MediaMetadataRetriever;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the user's outgoing messages, stamped as the user's, now, with a new client sequence; the
 * chat screen adds the chat. Types: 0 text (10 with mentions), 1 image, 2 video, 4 voice, 5 file,
 * 12 sticker, 21 game sticker. A media message's content names its file on the device ("localPath").
 */
public final class MessageModelBuilder {
    private static final MessageModelBuilder INSTANCE = new MessageModelBuilder();

    public static MessageModelBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * A null or empty mention list gives a plain text of type 0; any mention adds the list as
     * atUsers and makes the message type 10.
     */
    public MessageModel buildTextMessage(String text, ArrayList<HashMap<String, Object>> atUsers) {
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        boolean mentions = atUsers != null && !atUsers.isEmpty();
        if (mentions) content.add("atUsers", new Gson().toJsonTree(atUsers));
        return build(mentions ? 10 : 0, content);
    }

    public MessageModel buildVoiceMessage(String path) {
        JsonObject content = local(new File(path));
        // Duration is in whole seconds, rounded: 2500 ms becomes 3 and 2400 ms becomes 2.
        content.addProperty("duration", durationSeconds(path));
        return build(4, content);
    }

    public MessageModel buildFileMessage(String name, String path) {
        JsonObject content = local(new File(path));
        content.addProperty("name", name);
        return build(5, content);
    }

    public MessageModel buildImageMessage(File image, File thumb) {
        return build(1, local(image));
    }

    public MessageModel buildVideoMessage(File video, File thumb) {
        JsonObject content = local(video);
        // The thumbnail's device path is stored as thumbLocalPath next to the video's own
        // localPath.
        content.addProperty("thumbLocalPath", thumb.getPath());
        return build(2, content);
    }

    public MessageModel buildGameStickersMessage(int gameType, String result, String status) {
        JsonObject content = new JsonObject();
        content.addProperty("gameType", gameType);
        content.addProperty("result", result);
        content.addProperty("status", status);
        return build(21, content);
    }

    public MessageModel buildStickersMessage(String stickerId, String coverUrl, String name, String url, int width, int height,
                                             String format, long size) {
        JsonObject content = new JsonObject();
        content.addProperty("stickerId", stickerId);
        content.addProperty("coverUrl", coverUrl);
        content.addProperty("name", name);
        content.addProperty("url", url);
        content.addProperty("width", width);
        content.addProperty("height", height);
        content.addProperty("format", format);
        content.addProperty("size", size);
        return build(12, content);
    }

    private static JsonObject local(File file) {
        JsonObject content = new JsonObject();
        content.addProperty("localPath", file.getPath());
        // File.length returns 0 for a file that does not exist, so a wrong path still builds a
        // message, with size 0.
        content.addProperty("size", file.length());
        return content;
    }

    private static int durationSeconds(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // Missing duration metadata gives 0, and a read or parse failure below also gives 0
            // rather than failing the build.
            return millis == null ? 0 : (int) Math.round(Long.parseLong(millis) / 1000.0);
        } catch (RuntimeException | java.io.IOException e) {
            return 0;
        }
    }

    private static MessageModel build(int type, JsonObject content) {
        // The chat id stays null for the caller to set; the client sequence from getFpMsgId is the
        // only field that equals and hashCode compare.
        MessageModel model = new MessageModel(null, MsgBean.getFpMsgId(), type, content.toString());
        String me = OIM.getInstance().getCore().getUserId();
        // meSend is true, and the time is the device clock in milliseconds at build time.
        model.setSender(me, OIM.getInstance().getCore().getUserInfo().getNickName(), true, System.currentTimeMillis());
        return model;
    }
}
