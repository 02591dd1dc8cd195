/*
 * Sits between the sending of a message and UploadManager. upload parks the converted message and
 * its callback under the message's clientSeq, then starts an upload tagged with that key. As an
 * UploadListener registered once in the constructor, this class hears every upload's end and picks
 * out its own by tag. On success it writes the url into the content and hands the message to the
 * callback; on failure it sets the send status to -1 and stores the message. Either way, the chat
 * listener registered under the message's target id is told.
 */
package com.melvavel.base.message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavel.base.oss.UploadListener;
import com.melvavel.base.oss.UploadManager;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.listener.PreprocessingCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads the file of an outgoing image (1), video (2), voice (4) or file (5) message before it is
 * sent: the stored file's url goes into the content (a file's "path", else "name"), then the message goes on. A failed
 * upload marks the message failed (status 3, upload status 1). Each chat's screen hears the result.
 */
public final class AttachUploadManager implements UploadListener {
    private static final AttachUploadManager INSTANCE = new AttachUploadManager();
    /**
     * One listener per chat id: adding a second listener for the same chat replaces the first, and
     * removal goes by chat id alone.
     */
    private final Map<String, OnUploadListener> listeners = new ConcurrentHashMap<>();
    /** clientSeq → the message and where it goes once uploaded. */
    private final Map<String, Object[]> uploading = new ConcurrentHashMap<>();

    public interface OnUploadListener {
        void onUploaded(MessageModel messageModel);
    }

    private AttachUploadManager() {
        // This registration, made once for the singleton, is what routes upload results back here;
        // without it, neither result method would run.
        UploadManager.getInstance().addUploadListener(this);
    }

    public static AttachUploadManager getInstance() {
        return INSTANCE;
    }

    public static boolean isAttachType(int messageType) {
        return messageType == 1 || messageType == 2 || messageType == 4 || messageType == 5;
    }

    public void addUploadListener(String chatId, OnUploadListener listener) {
        listeners.put(chatId, listener);
    }

    public void removeUploadListener(String chatId) {
        listeners.remove(chatId);
    }

    public void upload(MessageModel messageModel, PreprocessingCallback callback) {
        // Other types return without calling the callback, so this method does not pass them on.
        if (!isAttachType(messageModel.getMessageType())) {
            return;
        }
        MsgBean msgBean = OIMMsgBeanConverterUtils.toMsgBean(messageModel);
        // The content must be JSON holding a localPath string; otherwise parsing or getAsString
        // throws before anything is parked.
        JsonObject content = JsonParser.parseString(msgBean.getContent()).getAsJsonObject();
        // The message is parked before the upload starts, so even a result that arrives quickly
        // finds its entry. A second message with the same clientSeq would replace the first.
        uploading.put(msgBean.getClientSeq(), new Object[]{msgBean, callback});
        // Image (1) maps to upload type 4, video (2) to 5, and both voice (4) and file (5) to 7;
        // for example, a voice message uploads as type 7.
        int uploadType = messageModel.getMessageType() == 1 ? 4 : messageModel.getMessageType() == 2 ? 5 : 7;
        UploadManager.getInstance().upload(content.get("localPath").getAsString(), uploadType, msgBean.getClientSeq());
    }

    @Override
    public void onUploadSuccess(String tag, UploadResult result) {
        // remove rather than get, so each upload finishes only once. Tags this class did not start
        // find nothing and are ignored, since every UploadManager listener hears every upload.
        Object[] pending = uploading.remove(tag);
        if (pending == null) {
            return;
        }
        MsgBean msgBean = (MsgBean) pending[0];
        JsonObject content = JsonParser.parseString(msgBean.getContent()).getAsJsonObject();
        // Message type 5 stores the url as "path"; every other type stores it as "name".
        content.addProperty(msgBean.getMessageType() == 5 ? "path" : "name", result.getUrl());
        msgBean.setContent(content.toString());
        ((PreprocessingCallback) pending[1]).onPreprocessed(msgBean);
        notifyUploaded(msgBean);
    }

    @Override
    public void onUploadFail(String tag, Exception e) {
        Object[] pending = uploading.remove(tag);
        if (pending == null) {
            return;
        }
        MsgBean msgBean = (MsgBean) pending[0];
        // The message is not handed to the callback here; instead it is marked -1 and written
        // back, so the stored copy shows the failure.
        msgBean.setSendStatus(-1);
        OIM.getInstance().getMessageManager().upsertMessageAsync(msgBean);
        notifyUploaded(msgBean);
    }

    private void notifyUploaded(MsgBean msgBean) {
        // The lookup uses the message's target id, so a screen must register under that id to hear
        // about its messages. When no listener is registered, no one is told.
        OnUploadListener listener = listeners.get(msgBean.getTargetId());
        if (listener != null) {
            listener.onUploaded(OIMMsgBeanConverterUtils.toMessageModel(msgBean));
        }
    }
}
