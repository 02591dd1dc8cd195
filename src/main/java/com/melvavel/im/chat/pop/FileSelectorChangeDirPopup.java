/*
 * Offers two sources in a popup; tapping one closes the popup and then calls the listener method
 * for that source.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;
import com.melvavel.im.chat.R;

/** Where to pick files from: the system's file manager or the app's files. */
public class FileSelectorChangeDirPopup extends BasePopupView {
    private OnDirSelectedListener listener;

    public interface OnDirSelectedListener {
        /** The system's file manager. */
        void onSystemSelected();

        /** The app's files. */
        void onAppSelected();
    }

    public FileSelectorChangeDirPopup(@NonNull Context context) {
        super(context);
    }

    /**
     * Must be set before either row is tapped, because the taps call the listener without a null
     * check.
     */
    public void setOnDirSelectedListener(OnDirSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_file_selector_dir;
    }

    @Override
    protected void onCreate() {
        // Dismisses first, then hands the choice to the listener.
        findViewById(R.id.tv_system).setOnClickListener(v -> {
            dismiss();
            listener.onSystemSelected();
        });
        findViewById(R.id.tv_app).setOnClickListener(v -> {
            dismiss();
            listener.onAppSelected();
        });
    }
}
