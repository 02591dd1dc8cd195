/*
 * Asks for join requests; the only request field, groupId, is fixed at construction. The reply's
 * Result wraps a list of records, and each record describes one request. Its applyId is what
 * GroupApplyHandleApi takes to agree or refuse.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** Join requests of one group, or of every group the user manages (no groupId). */
public class GroupApplyListApi implements IRequestApi {
    /**
     * Final, so one instance always targets the same scope; switching groups takes a new request.
     */
    private final String groupId;

    public GroupApplyListApi(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getApi() {
        return "/api/group/apply/list";
    }

    public static class Result {
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        /** beStatus: 1 pending, 4 agreed, other refused. */
        public static class RecordsBean {
            private String applyId;
            private String groupName;
            private String userUid;
            private String userNickName;
            private String beUserAvatarFileName;
            private String beInviteUserId;
            private String beInviteNickname;
            private String beDesc;
            /**
             * For example, 4 means the request was already agreed, so only records with 1 are
             * candidates for GroupApplyHandleApi.
             */
            private int beStatus;
            /**
             * A numeric role id; its display names arrive separately in roleName and roleNameEn.
             */
            private int roleId;
            private String roleName;
            private String roleNameEn;

            public String getApplyId() {
                return applyId;
            }

            public String getGroupName() {
                return groupName;
            }

            public String getUserUid() {
                return userUid;
            }

            public String getUserNickName() {
                return userNickName;
            }

            public String getBeUserAvatarFileName() {
                return beUserAvatarFileName;
            }

            public String getBeInviteUserId() {
                return beInviteUserId;
            }

            public String getBeInviteNickname() {
                return beInviteNickname;
            }

            public String getBeDesc() {
                return beDesc;
            }

            public int getBeStatus() {
                return beStatus;
            }

            public int getRoleId() {
                return roleId;
            }

            public String getRoleName() {
                return roleName;
            }

            /**
             * The two role names are the only fields with setters, so a caller can fill or replace
             * them after the reply is parsed.
             */
            public void setRoleName(String roleName) {
                this.roleName = roleName;
            }

            public String getRoleNameEn() {
                return roleNameEn;
            }

            public void setRoleNameEn(String roleNameEn) {
                this.roleNameEn = roleNameEn;
            }
        }
    }
}
