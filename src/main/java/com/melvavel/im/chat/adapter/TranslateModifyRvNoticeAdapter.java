package com.melvavel.im.chat.adapter;

/** The languages a group notice is translated into. */
public class TranslateModifyRvNoticeAdapter {
    /** One language of a notice: its code and name, and its translation once done (errorCode 0 when it succeeded). */
    public static class ModifyVO {
        /**
         * Code and name have no setters; they can only be read from outside this class.
         */
        private String languageCode;
        private String languageName;
        private String content;
        /**
         * Stays 0 unless setErrorCode is called.
         */
        private int errorCode;
        /**
         * Public and read directly by GroupNoticeTranslateAdapter. It must be set true before the
         * content replaces the loading text.
         */
        public boolean translated;

        public String getLanguageCode() {
            return languageCode;
        }

        public String getLanguageName() {
            return languageName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setTranslated(boolean translated) {
            this.translated = translated;
        }
    }
}
