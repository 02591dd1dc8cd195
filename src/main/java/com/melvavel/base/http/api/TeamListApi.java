/*
 * Requests one page of the signed-in user's teams, with page number and size set through chained
 * setters. It also describes the page that comes back: the records for that page and a total count
 * beside them.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** One page of the signed-in user's teams. */
public class TeamListApi implements IRequestApi {
    /**
     * Both stay 0 unless their setter is called, and nothing here checks their range.
     */
    private int pageNo;
    private int pageSize;

    @Override
    public String getApi() {
        return "/api/team/list";
    }

    public TeamListApi setPageNo(int pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    public TeamListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public static class TeamListResult {
        private List<RecordsBean> records;
        private int total;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        public static class RecordsBean {
            private String teamId;
            private String teamName;
            private String inviteCode;
            /**
             * An int here, while TeamUpdateApi sends isTop as a string such as "1".
             */
            private int isTop;

            public String getTeamId() {
                return teamId;
            }

            public String getTeamName() {
                return teamName;
            }

            public String getInviteCode() {
                return inviteCode;
            }

            public int getIsTop() {
                return isTop;
            }
        }
    }
}
