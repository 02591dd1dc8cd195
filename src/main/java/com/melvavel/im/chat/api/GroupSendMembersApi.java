package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** All targets of a label, a page at a time. */
public class GroupSendMembersApi implements IRequestApi {
    private int page;
    private int pageSize;
    private String userUid;
    private String labelId;
    private String taskId;

    @Override
    public String getApi() {
        return "/api/groupSend/members";
    }

    public GroupSendMembersApi a(String labelId) {
        this.labelId = labelId;
        return this;
    }

    public GroupSendMembersApi b(int page) {
        this.page = page;
        return this;
    }

    public GroupSendMembersApi c(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public GroupSendMembersApi d(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public GroupSendMembersApi e(String userUid) {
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
