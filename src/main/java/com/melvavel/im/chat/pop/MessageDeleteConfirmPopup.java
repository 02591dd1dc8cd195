/*
 * Centered dialog with delete-for-me, delete-for-everyone and cancel. The constructor fixes once
 * whether the everyone row is shown. Either delete row closes the dialog and reports which one was
 * chosen.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.melvavel.im.chat.R;

/**
 * Asks how to delete messages: for me, or for everyone. Deleting for everyone is offered when it is
 * enabled and the messages are one's own, or one is a group manager (role above 0).
 */
public class MessageDeleteConfirmPopup extends CenterPopupView {
    /**
     * && binds tighter than ||, so this is enableSecond && (isMeSend || (isGroup && role > 0));
     * for example enableSecond true, isMeSend false, isGroup true and role 1 give true, while role
     * 0 gives false.
     */
    private final boolean deleteAllShown;
    private OnConfirmClickListener confirmListener;

    public interface OnConfirmClickListener {
        void onConfirm(boolean deleteAll);
    }

    public MessageDeleteConfirmPopup(@NonNull Context context, boolean enableSecond) {
        // Passes isMeSend as true, so the everyone row shows exactly when enableSecond is true;
        // the four-argument form below does the same whatever isGroup and role are.
        this(context, enableSecond, true, false, 0);
    }

    public MessageDeleteConfirmPopup(@NonNull Context context, boolean enableSecond, boolean isGroup, int role) {
        this(context, enableSecond, true, isGroup, role);
    }

    public MessageDeleteConfirmPopup(@NonNull Context context, boolean enableSecond, boolean isMeSend, boolean isGroup, int role) {
        super(context);
        deleteAllShown = enableSecond && (isMeSend || isGroup && role > 0);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_delete;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_delete_all).setVisibility(deleteAllShown ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_delete_self).setOnClickListener(v -> confirm(false));
        findViewById(R.id.tv_delete_all).setOnClickListener(v -> confirm(true));
        findViewById(R.id.pop_cancel_tv).setOnClickListener(v -> dismiss());
    }

    /**
     * Closes first; with no listener set the tap only closes the dialog.
     */
    private void confirm(boolean deleteAll) {
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm(deleteAll);
        }
    }
}
