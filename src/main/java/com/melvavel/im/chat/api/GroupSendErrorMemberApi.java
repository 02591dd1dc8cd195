package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** The targets a send task of a label could not reach, a page at a time. */
public class GroupSendErrorMemberApi implements IRequestApi {
    private int page;
    private int pageSize;
    private String userUid;
    private String labelId;
    private String taskId;

    @Override
    public String getApi() {
        return "/api/groupSend/errorMembers";
    }

    public GroupSendErrorMemberApi a(String labelId) {
        this.labelId = labelId;
        return this;
    }

    public GroupSendErrorMemberApi b(int page) {
        this.page = page;
        return this;
    }

    public GroupSendErrorMemberApi c(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public GroupSendErrorMemberApi d(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public GroupSendErrorMemberApi e(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public static class Result {
        private List<Records> records;

        public List<Records> a() {
            return records;
        }

        /** A target: type 0 = user uid, 1 = group id. */
        public static class Records {
            private int type;
            private String id;

            public int a() {
                return type;
            }

            public String b() {
                return id;
            }
        }
    }
}
