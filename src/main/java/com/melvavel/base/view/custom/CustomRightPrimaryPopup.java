/*
 * Shows a centred popup with a title, content text, a cancel button that only closes it and a
 * confirm button that closes it and then calls the listener if set. Title and content are fixed at
 * construction and applied in onCreate.
 */
package com.melvavel.base.view.custom;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.melvavel.base.R;

/** A confirm dialog: title, content, cancel and a confirm button on the right. */
public class CustomRightPrimaryPopup extends CenterPopupView {
    private final String title;
    private final String content;
    private OnConfirmListener confirmListener;

    public CustomRightPrimaryPopup(@NonNull Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    public void setOnConfirmClickListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_custom_right_primary;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.pop_title_tv)).setText(title);
        ((TextView) findViewById(R.id.pop_content_tv)).setText(content);
        findViewById(R.id.pop_cancel_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.pop_sure_tv).setOnClickListener(v -> {
            // Dismissing first means the listener runs as the popup closes; with no listener set,
            // confirm acts like cancel.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
    }
}
