package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melvavel.base.view.custom.CustomRightPrimaryPopup;

/** Leaving the chat: the notice and its confirm. */
public class QuitTipsPopup extends CustomRightPrimaryPopup {
    /**
     * The caller supplies the whole notice text; the title argument is left empty.
     */
    public QuitTipsPopup(@NonNull Context context, String text) {
        super(context, "", text);
    }
}
