/*
 * Bottom sheet with open, forward and cancel rows; each tap closes the sheet and then calls the
 * matching listener method. The forward row is hidden when common is true.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.melvavel.im.chat.R;

/** What to do with a file: open it, forward it (not for a common file) or cancel. */
public class FileDetailActionPop extends BottomPopupView {
    private final boolean common;
    private OnActionListener listener;

    /**
     * Only onOpen must be implemented; forward and cancel do nothing unless overridden.
     */
    public interface OnActionListener {
        void onOpen();

        default void onForward() {
        }

        default void onCancel() {
        }
    }

    public FileDetailActionPop(@NonNull Context context) {
        // Defaults to a file that is not common, so forward is shown.
        this(context, false);
    }

    public FileDetailActionPop(@NonNull Context context, boolean common) {
        super(context);
        this.common = common;
    }

    /**
     * Returns this for chaining. It must be called before any row is tapped, because the taps call
     * the listener without a null check.
     */
    public FileDetailActionPop setOnActionListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_file_detail_action;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_forward).setVisibility(common ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_open).setOnClickListener(v -> {
            dismiss();
            listener.onOpen();
        });
        findViewById(R.id.tv_forward).setOnClickListener(v -> {
            dismiss();
            listener.onForward();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }
}
