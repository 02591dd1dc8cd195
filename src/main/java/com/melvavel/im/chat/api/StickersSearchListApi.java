/*
 * Requests one page of stickers, optionally narrowed by a keyword. Chained setters fill uid, page,
 * size, offset and keyword, getApi gives the endpoint path, and Response wraps the stickers as a
 * list of StickersBean. The paging fields match those of the package mall request.
 */
package com.melvavel.im.chat.api;

import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/**
 * One page of the featured stickers: size stickers from offset.
 */
public final class StickersSearchListApi implements IRequestApi {
    private String uid;
    private int page;
    private int size;
    private int offset;
    /**
     * Stays null unless keyword is called.
     */
    private String keyword;

    @Override
    public String getApi() {
        return "/api/stickers/search";
    }

    public StickersSearchListApi uid(String uid) {
        this.uid = uid;
        return this;
    }

    public StickersSearchListApi page(int page) {
        this.page = page;
        return this;
    }

    public StickersSearchListApi size(int size) {
        this.size = size;
        return this;
    }

    public StickersSearchListApi offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Only the stickers whose names hold it. */
    public StickersSearchListApi keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public static final class Response {
        /**
         * getList returns this reference directly, not a copy.
         */
        private List<StickersBean> list;

        public List<StickersBean> getList() {
            return list;
        }
    }
}
