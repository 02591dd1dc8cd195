/*
 * Asks for notices page by page; the records are the same GroupNoticeDTO rows that
 * GroupNoticeAdapter binds.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;
import com.owen.im.internal.connect.db.model.GroupEntity;

import java.util.List;

/** A page of a group's notices (pages count from 1), pinned first. */
public class GroupNoticeGetListApi implements IRequestApi {
    private String userId;
    private String chatId;
    /**
     * Pages start at 1, not 0, so the int default 0 is no valid page and must be replaced before
     * sending.
     */
    private int pageIndex;
    private int pageSize;

    @Override
    public String getApi() {
        return "/api/group/notice/list";
    }

    public GroupNoticeGetListApi setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public GroupNoticeGetListApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public GroupNoticeGetListApi setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public GroupNoticeGetListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public static class GroupNoticeListResult {
        private List<GroupEntity.GroupNoticeDTO> records;
        /**
         * The count of all notices, not of this page. For example, total 45 with pageSize 20 means
         * pages 1 to 3, the last holding 5.
         */
        private int total;

        public List<GroupEntity.GroupNoticeDTO> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }
    }
}
