/*
 * Wraps AlertDialog.Builder: title and message go straight to the platform builder, while the
 * buttons are only added in create() from the options gathered before it. Both buttons report to
 * one OnListener.
 */
package com.melvavel.base.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** A confirm dialog: title, optional message, a confirm button and (unless turned off) a cancel button. */
public class ShowDialog {
    public interface OnListener {
        void onConfirm();

        void cancel();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private boolean showCancel = true;
        private String confirmText;
        private OnListener listener;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog create() {
            // The listener field is read when a button is clicked, not here, so setListener may
            // also be called after create().
            builder.setPositiveButton(confirmText, (dialog, which) -> listener.onConfirm());
            if (showCancel) {
                // The cancel button uses the system's cancel text; closing by back or outside
                // touch calls neither onConfirm nor cancel, since only the buttons are wired.
                builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.cancel());
            }
            return builder.create();
        }
    }
}
