package com.melvavel.im.chat.utils;

import com.owen.im.internal.connect.db.model.GroupEntity;

/** The text of group content to show. */
public class TranslateLanguageHelper {
    /** The notice's content; "" for no notice. */
    public static CharSequence getNoticeContent(GroupEntity.GroupNoticeDTO notice) {
        return notice == null || notice.getContent() == null ? "" : notice.getContent();
    }
}
