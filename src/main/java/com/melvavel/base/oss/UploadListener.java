package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;

/** Told of every upload of the UploadManager, on the main thread. */
public interface UploadListener {
    /** name: the name the upload was started with. */
    void onUploadSuccess(String name, UploadResult result);

    void onUploadFail(String filePath, Exception e);
}
