package com.dradario.network.entity;

import java.util.List;

/**
 * The HTTP race result: the base URL to use and every usable one.
 */
public class RaceHttpResultEntity {
    private String url;
    /**
     * url is the one to use; urlList holds every usable candidate.
     */
    private List<String> urlList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }
}
