/*
 * Callback for clearing or syncing the configuration, and for uploaded translation settings.
 */
package com.owen.im.internal.listener;

import com.owen.im.proto.message.UserTranslateConfigUploadMessage;

public interface ConfigUpdateListener {
    void onConfigClear();

    void onConfigSync();

    void onTranslateConfigUpload(UserTranslateConfigUploadMessage message);
}
