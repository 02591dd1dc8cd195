package com.melvavel.im.chat.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.jimsdk.jetim.model.MessageModel;

/** A row of a message list. */
public abstract class BaseMessageHolder extends RecyclerView.ViewHolder {
    public BaseMessageHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** Taps on a row: clickType 0 a message body (innerViewId its message type), 6 a link (extData the url). */
    public interface OnMsgActionCallback {
        void onMsgClick(int position, int innerViewId, int clickType, boolean isChecked, String extData);

        void onResendClick(MessageModel item);
    }
}
