package com.melvavel.base.oss.core;

/** Where an uploaded file can be had. */
public class UploadResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
