/*
 * Requests one page of the sticker package mall. Chained setters fill uid, page, size and offset,
 * getApi gives the endpoint path, and Response wraps the returned packages as a list of
 * StickersPackageBean.
 */
package com.melvavel.im.chat.api;

import com.melvavel.im.chat.bean.StickersPackageBean;
import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/**
 * One page of the sticker package mall: size packages from offset.
 */
public final class StickersPackageMallGetListApi implements IRequestApi {
    private String uid;
    /**
     * page and offset are set separately and nothing here derives one from the other, so a caller
     * must set both consistently.
     */
    private int page;
    private int size;
    private int offset;

    @Override
    public String getApi() {
        return "/api/stickers/package/mall";
    }

    public StickersPackageMallGetListApi uid(String uid) {
        this.uid = uid;
        return this;
    }

    public StickersPackageMallGetListApi page(int page) {
        this.page = page;
        return this;
    }

    public StickersPackageMallGetListApi size(int size) {
        this.size = size;
        return this;
    }

    public StickersPackageMallGetListApi offset(int offset) {
        this.offset = offset;
        return this;
    }

    public static final class Response {
        /**
         * getList returns this reference directly, not a copy.
         */
        private List<StickersPackageBean> list;

        public List<StickersPackageBean> getList() {
            return list;
        }
    }
}
