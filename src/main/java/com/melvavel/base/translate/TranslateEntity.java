/*
 * Holds one chat's translation settings as a plain bean that TranslateManager turns to and from
 * JSON with Gson, one copy for the receive side and one for the send side. Gson writes and reads
 * the fields by name, so renaming a field makes values stored earlier load as defaults.
 */
package com.melvavel.base.translate;

/** One side of a chat's translation settings: the channel, the target language and whether it is on. */
public class TranslateEntity {
    private String translateId;
    /**
     * False by default, so a freshly created entity stays switched off until
     * setOpenTranslate(true) is called.
     */
    private boolean openTranslate;
    private String translateChannelCode;
    private String translateChannelName;
    private String translateLanguageCode;
    private String translateLanguageName;

    public String getTranslateId() {
        return translateId;
    }

    public boolean isOpenTranslate() {
        return openTranslate;
    }

    public void setOpenTranslate(boolean openTranslate) {
        this.openTranslate = openTranslate;
    }

    public String getTranslateChannelCode() {
        return translateChannelCode;
    }

    public void setTranslateChannelCode(String translateChannelCode) {
        this.translateChannelCode = translateChannelCode;
    }

    public String getTranslateChannelName() {
        return translateChannelName;
    }

    public void setTranslateChannelName(String translateChannelName) {
        this.translateChannelName = translateChannelName;
    }

    public String getTranslateLanguageCode() {
        return translateLanguageCode;
    }

    public void setTranslateLanguageCode(String translateLanguageCode) {
        this.translateLanguageCode = translateLanguageCode;
    }

    public String getTranslateLanguageName() {
        return translateLanguageName;
    }

    public void setTranslateLanguageName(String translateLanguageName) {
        this.translateLanguageName = translateLanguageName;
    }
}
