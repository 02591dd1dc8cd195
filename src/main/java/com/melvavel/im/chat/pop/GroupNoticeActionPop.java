/*
 * Bottom sheet with three rows; each tap closes the sheet and then calls the listener method in
 * the same position: first, second or third.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.melvavel.im.chat.R;

/** How to publish a notice: publish, pin and publish, or pin only. */
public class GroupNoticeActionPop extends BottomPopupView {
    private OnActionListener listener;

    /**
     * The methods follow the rows tv_first, tv_second and tv_third in order; what each one does is
     * left to the caller.
     */
    public interface OnActionListener {
        void onFirstAction();

        void onSecondAction();

        void onThirdAction();
    }

    public GroupNoticeActionPop(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns this for chaining; it must be set before a row is tapped.
     */
    public GroupNoticeActionPop setOnActionListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_group_notice_action;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_first).setOnClickListener(v -> {
            dismiss();
            listener.onFirstAction();
        });
        findViewById(R.id.tv_second).setOnClickListener(v -> {
            dismiss();
            listener.onSecondAction();
        });
        findViewById(R.id.tv_third).setOnClickListener(v -> {
            dismiss();
            listener.onThirdAction();
        });
    }
}
