/*
 * Builds the request that uploads one chat's translation settings for a user. Each side, send and
 * receive, is described by five values set through its own chained setters: a channel code and
 * name, a language code and name, and an int on/off flag. Values that are not set stay null, or 0
 * for the ints. Nothing here checks that a code matches its name, or that the two sides agree.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Uploads one chat's translation settings: the send (realtime) side and the receive (auto) side. */
public class UploadTranslateConfigApi implements IRequestApi {
    private String uid;
    private int type;
    private String chatId;
    private String translateId;
    private String sendChannelCode;
    private String sendChannelName;
    private String sendLanguageCode;
    private String sendLanguageName;
    /**
     * An int flag rather than a boolean, set apart from receiveOpen, so one side can be on while
     * the other is off.
     */
    private int sendOpen;
    private String receiveChannelCode;
    private String receiveChannelName;
    private String receiveLanguageCode;
    private String receiveLanguageName;
    private int receiveOpen;

    @Override
    public String getApi() {
        return "/api/translate/config/upload";
    }

    /**
     * Every setter returns this, so a full upload can be one chain. The order of the calls does
     * not matter, because each setter only stores its own value.
     */
    public UploadTranslateConfigApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public UploadTranslateConfigApi setType(int type) {
        this.type = type;
        return this;
    }

    public UploadTranslateConfigApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public UploadTranslateConfigApi setTranslateId(String translateId) {
        this.translateId = translateId;
        return this;
    }

    public UploadTranslateConfigApi setSendChannelCode(String sendChannelCode) {
        this.sendChannelCode = sendChannelCode;
        return this;
    }

    public UploadTranslateConfigApi setSendChannelName(String sendChannelName) {
        this.sendChannelName = sendChannelName;
        return this;
    }

    public UploadTranslateConfigApi setSendLanguageCode(String sendLanguageCode) {
        this.sendLanguageCode = sendLanguageCode;
        return this;
    }

    public UploadTranslateConfigApi setSendLanguageName(String sendLanguageName) {
        this.sendLanguageName = sendLanguageName;
        return this;
    }

    public UploadTranslateConfigApi setSendOpen(int sendOpen) {
        this.sendOpen = sendOpen;
        return this;
    }

    public UploadTranslateConfigApi setReceiveChannelCode(String receiveChannelCode) {
        this.receiveChannelCode = receiveChannelCode;
        return this;
    }

    public UploadTranslateConfigApi setReceiveChannelName(String receiveChannelName) {
        this.receiveChannelName = receiveChannelName;
        return this;
    }

    public UploadTranslateConfigApi setReceiveLanguageCode(String receiveLanguageCode) {
        this.receiveLanguageCode = receiveLanguageCode;
        return this;
    }

    public UploadTranslateConfigApi setReceiveLanguageName(String receiveLanguageName) {
        this.receiveLanguageName = receiveLanguageName;
        return this;
    }

    public UploadTranslateConfigApi setReceiveOpen(int receiveOpen) {
        this.receiveOpen = receiveOpen;
        return this;
    }
}
