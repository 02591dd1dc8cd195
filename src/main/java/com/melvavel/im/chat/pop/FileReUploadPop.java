/*
 * Confirm dialog with an empty title and the re-upload message; confirming calls the listener set
 * here.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.melvavel.base.view.custom.CustomRightPrimaryPopup;

import com.lxj.xpopup.interfaces.OnConfirmListener;

/** Offers to upload a failed file again. */
public class FileReUploadPop extends CustomRightPrimaryPopup {
    public FileReUploadPop(@NonNull Context context) {
        super(context, "", context.getString(R.string.chat_file_re_upload));
    }

    /**
     * Hands the listener to the base popup's confirm action and returns this, so it can be chained
     * after the constructor.
     */
    public FileReUploadPop setOnReUploadListener(OnConfirmListener listener) {
        setOnConfirmClickListener(listener);
        return this;
    }
}
