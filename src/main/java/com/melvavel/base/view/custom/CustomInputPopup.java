/*
 * Shows a centred popup with a title, a text field with a hint, and cancel and confirm buttons.
 * The texts given to the constructor are applied in onCreate; a confirm click closes the popup and
 * passes the typed text to the listener if one is set, while cancel only closes it.
 */
package com.melvavel.base.view.custom;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.melvavel.base.R;

/** A dialog asking for a line of text: title, input with a hint, cancel and confirm; confirm hands over the text. */
public class CustomInputPopup extends CenterPopupView {
    private final String title;
    private final String cancelText;
    private final String confirmText;
    private final String hint;
    /**
     * Optional, and read at click time, so it may be set at any point before confirm is pressed.
     */
    private OnConfirmClickListener confirmListener;

    public interface OnConfirmClickListener {
        void onConfirmClick(String inputText);
    }

    public CustomInputPopup(@NonNull Context context, String title, String cancelText, String confirmText, String hint) {
        super(context);
        this.title = title;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.hint = hint;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_custom_input;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EditText input = findViewById(R.id.pop_input_et);
        input.setHint(hint);
        ((TextView) findViewById(R.id.pop_title_tv)).setText(title);
        TextView cancel = findViewById(R.id.pop_cancel_tv);
        cancel.setText(cancelText);
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = findViewById(R.id.pop_sure_tv);
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> {
            // The popup is dismissed before the callback, so the listener runs while the dialog is
            // already closing.
            dismiss();
            if (confirmListener != null) {
                // The text is passed as typed, untrimmed, and may be empty.
                confirmListener.onConfirmClick(input.getText().toString());
            }
        });
    }
}
