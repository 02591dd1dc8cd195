/*
 * Implements both UploadListener callbacks as empty methods, so a subclass overrides only the one
 * it needs.
 */
package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;

public class SimpleUploadListener implements UploadListener {
    @Override
    public void onUploadSuccess(String tag, UploadResult result) {
    }

    @Override
    public void onUploadFail(String tag, Exception e) {
    }
}
