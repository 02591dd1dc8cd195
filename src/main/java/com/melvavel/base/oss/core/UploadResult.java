package com.melvavel.base.oss.core;

/** An uploaded file: where the server keeps it. */
public class UploadResult {
    /**
     * Filled from the reply's data. There is no setter.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
