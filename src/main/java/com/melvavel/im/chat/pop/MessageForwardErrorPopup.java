/*
 * Centered dialog with remove, send and cancel actions, each reported to the listener. The send
 * action is hidden when no chat can receive the forward.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.CenterPopupView;
import com.melvavel.im.chat.R;

/**
 * Tells that some chats cannot receive the forward: remove them, send to the others (offered
 * only when some are left), or see why.
 */
public class MessageForwardErrorPopup extends CenterPopupView {
    public interface OnConfirmClickListener {
        void onRemoveClick();

        void onConfirmClick();

        void onCancelClick();
    }

    private final boolean hasSendableTargets;
    private OnConfirmClickListener listener;

    public MessageForwardErrorPopup(Context context, boolean hasSendableTargets) {
        super(context);
        this.hasSendableTargets = hasSendableTargets;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_forward_error;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.tv_confirm).setVisibility(hasSendableTargets ? View.VISIBLE : View.GONE);
        // Remove and send close the dialog before calling the listener, which must be set before
        // any tap.
        findViewById(R.id.tv_remove).setOnClickListener(v -> {
            dismiss();
            listener.onRemoveClick();
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            listener.onConfirmClick();
        });
        // Cancel does not dismiss here, unlike the other two actions; closing is left to the
        // listener.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> listener.onCancelClick());
    }
}
