/*
 * Reuses the confirm dialog's layout as a one-button notice, keeping its own copy of the text so
 * it can change before or after the popup is built.
 */
package com.melvavel.base.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvavel.base.R;
import com.melvavel.base.view.custom.CustomRightPrimaryPopup;

/** A notice with one confirm button; its text can change while it shows. */
public class TipsPopup extends CustomRightPrimaryPopup {
    private String content;

    public TipsPopup(@NonNull Context context, String title, String content) {
        super(context, title, content);
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content;
        // Before onCreate the view may not exist yet, so the text is only stored and onCreate
        // applies it.
        TextView contentView = findViewById(R.id.pop_content_tv);
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        findViewById(R.id.pop_cancel_tv).setVisibility(View.GONE);
        // Runs after super.onCreate so the latest text replaces the one passed to the constructor.
        setContent(content);
    }
}
