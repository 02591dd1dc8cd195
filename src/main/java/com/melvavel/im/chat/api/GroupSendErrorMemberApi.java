/*
 * Paged request for a label's targets. GroupSendMembersApi extends it and changes only the path,
 * so both share these setters and this Result.
 */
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

    public GroupSendErrorMemberApi labelId(String labelId) {
        this.labelId = labelId;
        return this;
    }

    /**
     * The setters drop the set prefix but still return this, as in new
     * GroupSendErrorMemberApi().labelId(id).page(1).pageSize(20).
     */
    public GroupSendErrorMemberApi page(int page) {
        this.page = page;
        return this;
    }

    public GroupSendErrorMemberApi pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public GroupSendErrorMemberApi taskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public GroupSendErrorMemberApi userUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public static class Result {
        private List<Records> records;

        public List<Records> getRecords() {
            return records;
        }

        /** A target: type 0 = user uid, 1 = group id. */
        public static class Records {
            /**
             * For example, type 1 means id is a group id, so it must not be read as a user uid.
             */
            private int type;
            private String id;

            public int getType() {
                return type;
            }

            public String getId() {
                return id;
            }
        }
    }
}
