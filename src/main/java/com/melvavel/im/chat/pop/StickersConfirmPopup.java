/*
 * Shows a popup attached to a view, whose confirm item carries the caller's title and whose cancel
 * item is hidden unless showCancel is set. The listener is read only when an item is tapped, so it
 * has to be set before the user can tap. Either tap first dismisses the popup and then reports to
 * the same listener, through onConfirmClick or onCancelClick.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.AttachPopupView;
import com.melvavel.im.chat.R;

/**
 * A small popup by a view: its title is the action to confirm; a cancel item is shown when asked.
 */
public class StickersConfirmPopup extends AttachPopupView {
    private final String title;
    private final boolean showCancel;
    /**
     * Not final because it is set after construction through setOnConfirmClickListener; onCreate's
     * click handlers read it at tap time.
     */
    private OnConfirmClickListener onConfirmClickListener;

    public StickersConfirmPopup(@NonNull Context context, String title, boolean showCancel) {
        super(context);
        this.title = title;
        this.showCancel = showCancel;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_stickers_confirm;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setText(title);
        confirm.setOnClickListener(v -> {
            dismiss();
            onConfirmClickListener.onConfirmClick();
        });
        View cancel = findViewById(R.id.tv_cancel);
        // GONE rather than INVISIBLE, so a hidden cancel item takes no room in the layout.
        cancel.setVisibility(showCancel ? VISIBLE : GONE);
        cancel.setOnClickListener(v -> {
            dismiss();
            onConfirmClickListener.onCancelClick();
        });
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();

        void onCancelClick();
    }
}
