package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;

/** An UploadListener that overrides what it needs. */
public class SimpleUploadListener implements UploadListener {
    @Override
    public void onUploadSuccess(String name, UploadResult result) {
    }

    @Override
    public void onUploadFail(String filePath, Exception e) {
    }
}
