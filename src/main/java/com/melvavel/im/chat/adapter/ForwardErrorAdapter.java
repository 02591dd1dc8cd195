/*
 * Shows one row for each pre-check response: the chat's name and the reason. The reason is looked
 * up in codeTexts by the error code, and the server's own message is shown when that code has no
 * entry.
 */
package com.melvavel.im.chat.adapter;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.MessageForwardPreCheckApi;

import java.util.List;

/** Each chat a forward could not go to and why: the code's text, else the server's message. */
public class ForwardErrorAdapter extends BaseQuickAdapter<MessageForwardPreCheckApi.Response, BaseViewHolder> {
    /**
     * Local texts keyed by error code, supplied by the caller.
     */
    private final SparseArray<String> codeTexts;

    public ForwardErrorAdapter(List<MessageForwardPreCheckApi.Response> data, SparseArray<String> codeTexts) {
        super(R.layout.item_forward_error, data);
        this.codeTexts = codeTexts;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MessageForwardPreCheckApi.Response item) {
        MessageForwardPreCheckApi.Response.ExceptionInfoDTO error = item.getExceptionInfo();
        holder.setText(R.id.tv_name, item.getDialogInfo().getName());
        // SparseArray.get with a default returns the server message for any code missing from
        // codeTexts.
        holder.setText(R.id.tv_reason, codeTexts.get(error.getCode(), error.getMessage()));
    }
}
