/*
 * Builds one translation request from the text, a channel id, a target language and the user's
 * language, each set by a chained setter. MessageTranslateManage fills only text, channel and
 * target, and passes empty strings for the last two when a chat has no settings, so userLanguage
 * stays null on that path.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Translates a text through a channel into a target language; the reply's data is the translation. */
public class TranslateToApi implements IRequestApi {
    private String text;
    private String channelId;
    private String targetLanguage;
    private String userLanguage;

    @Override
    public String getApi() {
        return "/api/translate/to";
    }

    public TranslateToApi setText(String text) {
        this.text = text;
        return this;
    }

    public TranslateToApi setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public TranslateToApi setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
        return this;
    }

    public TranslateToApi setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
        return this;
    }
}
