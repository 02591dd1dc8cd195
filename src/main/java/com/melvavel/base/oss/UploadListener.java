package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;

/** Hears how uploads end; the tag is the one the upload was started with. */
public interface UploadListener {
    void onUploadSuccess(String tag, UploadResult result);

    /**
     * e may be an IOException from reading the file, raised before any request is made.
     */
    void onUploadFail(String tag, Exception e);
}
