/*
 * Requests one page of one team's members by team id, page number and page size, all set through
 * chained setters. It describes the page that comes back as records of uid and nickname, plus a
 * total count. The paging is the same as in TeamListApi, but each record is a member, not a team.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** One page of a team's members. */
public class TeamMemberListApi implements IRequestApi {
    /**
     * Stays null unless set; nothing here requires it before the request is built.
     */
    private String teamId;
    private int pageNo;
    private int pageSize;

    @Override
    public String getApi() {
        return "/api/team/member/list";
    }

    public TeamMemberListApi setTeamId(String teamId) {
        this.teamId = teamId;
        return this;
    }

    public TeamMemberListApi setPageNo(int pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    public TeamMemberListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public static class TeamMemberListResult {
        private List<RecordsBean> records;
        private int total;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        public static class RecordsBean {
            private String userUid;
            private String nickname;

            public String getUserUid() {
                return userUid;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
