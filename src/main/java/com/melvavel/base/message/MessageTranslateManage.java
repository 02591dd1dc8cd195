/*
 * Translates message text through TranslateToApi in two directions. preprocessSend either passes
 * an outgoing message straight to the callback or first stores a send translation on it. translate
 * uses a chat's settings, cached under uid_chatId, and stores a receive translation with the
 * message. Both report to the registered status listeners. refreshTranslateConfig must be called
 * when a chat's settings change, because otherwise the cache keeps the copy it first loaded.
 */
package com.melvavel.base.message;

import com.melvavel.base.http.api.TranslateToApi;
import com.melvavel.base.message.listener.MessageTranslateStatusListener;
import com.melvavel.base.translate.TranslateEntity;
import com.melvavel.base.translate.TranslateManager;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.OIM;
import com.owen.im.internal.listener.PreprocessingCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The translation engine of messages: received ones with each chat's receive settings as last loaded, outgoing ones before they are sent. */
public final class MessageTranslateManage {
    private static final MessageTranslateManage INSTANCE = new MessageTranslateManage();
    /**
     * Keys have the form uid_chatId, so uid "u1" and chat "c9" give "u1_c9". translate fills
     * entries lazily, and refreshTranslateConfig replaces or drops them.
     */
    private final Map<String, TranslateEntity> receiveConfigs = new ConcurrentHashMap<>();

    public static MessageTranslateManage getInstance() {
        return INSTANCE;
    }

    /** Loads the chat's stored receive settings again, after they changed. */
    public void refreshTranslateConfig(String uid, String chatId) {
        TranslateEntity entity = TranslateManager.getInstance().getTranslateConfig(uid, chatId);
        // ConcurrentHashMap takes no null values, so a chat without stored settings is removed
        // rather than put.
        if (entity == null) receiveConfigs.remove(uid + "_" + chatId);
        else receiveConfigs.put(uid + "_" + chatId, entity);
    }

    /**
     * Copy-on-write, so listeners can be added or removed while a loop below is calling them; each
     * loop sees a snapshot of the list.
     */
    private final List<MessageTranslateStatusListener> statusListeners = new CopyOnWriteArrayList<>();

    public void addStatusListener(MessageTranslateStatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(MessageTranslateStatusListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * An outgoing message goes on through the callback, after its text is translated when it asks for
     * it (translate status 1) and the chat's send translation is on. Attachments go on once uploaded
     * (AttachUploadManager). A failed translation marks the message failed (status 3).
     */
    public void preprocessSend(String uid, MessageModel model, TranslateEntity entity, PreprocessingCallback callback) {
        // Attachment types return here without calling the callback; this method does not pass
        // them on.
        if (AttachUploadManager.isAttachType(model.getMessageType())) {
            return;
        }
        // Four cases pass the message on untranslated: a translate status other than 1, no
        // settings, settings that are switched off, or content that is not text. For example, a
        // text message with status 0 goes on at once.
        if (model.getTranslateStatus() != 1 || entity == null || !entity.isOpenTranslate()
                || !(model.getMessageTypeBaseModel() instanceof MsgTextContent)) {
            callback.onPreprocessed(OIMMsgBeanConverterUtils.toMsgBean(model));
            return;
        }
        MsgTextContent content = (MsgTextContent) model.getMessageTypeBaseModel();
        // The callback is reached only on success. On failure the message is stored as failed, and
        // the send does not go on from this method.
        request(content.getContent(), entity, new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                content.setSendTranslation(result.getData());
                // Status 2 is set before the conversion, so the bean passed on carries both the
                // translation and status 2.
                model.setTranslateStatus(2);
                callback.onPreprocessed(OIMMsgBeanConverterUtils.toMsgBean(model));
                for (MessageTranslateStatusListener l : statusListeners) l.onTranslateSuccess(model);
            }

            @Override
            public void onFail(Exception e) {
                // Both the message status and the translate status become 3, and the listeners
                // receive 3 as the translate status.
                model.setMsgStatus(3);
                model.setTranslateStatus(3);
                OIM.getInstance().getMessageManager().upsertMessageAsync(OIMMsgBeanConverterUtils.toMsgBean(model));
                int code = codeOf(e);
                for (MessageTranslateStatusListener l : statusListeners) l.onSendTranslateFailed(model, 3, code, e.getMessage());
            }
        });
    }

    /** Translates a message's text with the chat's receive settings; the translation is stored with the message. */
    public void translate(String uid, String chatId, MessageModel model, boolean auto, boolean silent) {
        // computeIfAbsent loads the settings only on first use for this chat. If the loader
        // returns null, nothing is cached and the next call loads again; the entity then stays
        // null, and the request goes out with an empty channel and language.
        TranslateEntity entity = receiveConfigs.computeIfAbsent(uid + "_" + chatId, k -> TranslateManager.getInstance().getTranslateConfig(uid, chatId));
        // The cast assumes text content; any other content throws ClassCastException before the
        // status changes.
        MsgTextContent content = (MsgTextContent) model.getMessageTypeBaseModel();
        model.setTranslateStatus(1);
        // Listeners hear status 1 with progress 0 before the request starts.
        for (MessageTranslateStatusListener l : statusListeners) l.onStatusChanged(model, 1, 0);
        request(content.getContent(), entity, new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> result) {
                content.setReceiveTranslation(result.getData());
                model.setTranslateStatus(2);
                // Only the success path stores the message; on failure, status 3 is set on the
                // model but not written back.
                OIM.getInstance().getMessageManager().upsertMessageAsync(OIMMsgBeanConverterUtils.toMsgBean(model));
                for (MessageTranslateStatusListener l : statusListeners) l.onTranslateSuccess(model);
            }

            @Override
            public void onFail(Exception e) {
                model.setTranslateStatus(3);
                for (MessageTranslateStatusListener l : statusListeners) l.onTranslateFailed(model, codeOf(e), e.getMessage());
            }
        });
    }

    private static void request(String text, TranslateEntity entity, SimpleHttpCallback<HttpData<String>> callback) {
        // A null entity becomes empty strings for both channel and target language; userLanguage
        // is never set here.
        HttpEngine.requestWithoutLifecycle(new TranslateToApi().setText(text)
                .setChannelId(entity == null ? "" : entity.getTranslateChannelCode())
                .setTargetLanguage(entity == null ? "" : entity.getTranslateLanguageCode()), callback);
    }

    /**
     * A ResultException carries the server's code in its HttpData; any other exception reports
     * 99999.
     */
    private static int codeOf(Exception e) {
        return e instanceof ResultException ? ((ResultException) e).getHttpData().getCode() : 99999;
    }
}
