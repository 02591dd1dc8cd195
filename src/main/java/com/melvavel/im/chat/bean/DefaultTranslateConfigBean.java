/*
 * Holds default translation settings for two directions, receiving and sending. Each direction has
 * a channel code and a target language code, each with a display name beside it. The fields have
 * getters only, so no code here writes them.
 */
package com.melvavel.im.chat.bean;

/** The user's default translation settings, stored as JSON under "TranslateDefaultConfig_" + uid. */
public class DefaultTranslateConfigBean {
    /**
     * Receiving direction: the channel and target language applied to incoming messages, each as a
     * code plus a display name.
     */
    private String receiveChannel;
    private String receiveChannelName;
    private String receiveTargetLang;
    private String receiveTargetLangName;
    /**
     * Sending direction: the same four values, applied to outgoing messages.
     */
    private String sendChannel;
    private String sendChannelName;
    private String sendTargetLang;
    private String sendTargetLangName;

    public String getReceiveChannel() {
        return receiveChannel;
    }

    public String getReceiveChannelName() {
        return receiveChannelName;
    }

    public String getReceiveTargetLang() {
        return receiveTargetLang;
    }

    public String getReceiveTargetLangName() {
        return receiveTargetLangName;
    }

    public String getSendChannel() {
        return sendChannel;
    }

    public String getSendChannelName() {
        return sendChannelName;
    }

    public String getSendTargetLang() {
        return sendTargetLang;
    }

    public String getSendTargetLangName() {
        return sendTargetLangName;
    }
}
