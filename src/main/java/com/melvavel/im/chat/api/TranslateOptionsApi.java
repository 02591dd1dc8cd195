package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** The translation channels, or with a channel code the languages it offers; each {code, name}. */
public class TranslateOptionsApi implements IRequestApi {
    private final String channelCode;

    public TranslateOptionsApi(String channelCode) {
        this.channelCode = channelCode;
    }

    @Override
    public String getApi() {
        // Null and empty both pick the channel list; any other code, even one of spaces, picks its
        // languages.
        return channelCode == null || channelCode.isEmpty() ? "/api/translate/channels" : "/api/translate/languages";
    }
}
