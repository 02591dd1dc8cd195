/*
 * Sends one scanned QR code's content to the resolve path and describes a group preview that the
 * resolution can give. The request holds only the content, fixed at construction, so each scan
 * needs a new object. The preview types are read-only holders: no code here sets their fields, so
 * their getters return null or 0 for anything not filled in.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.io.Serializable;
import java.util.List;

/** Resolves a scanned QR code's content; a group's code gives the group's preview (GroupData). */
public final class QrCodeResolverApi implements IRequestApi {
    private final String content;

    public QrCodeResolverApi(String content) {
        this.content = content;
    }

    @Override
    public String getApi() {
        return "/api/qrcode/resolve";
    }

    /**
     * Serializable, as are both nested types, so a whole preview can be written out as one object
     * graph. Any field added later must also be serializable, or writing the preview out fails.
     */
    public static class GroupData implements Serializable {
        private GroupInfoBean groupInfo;
        private String showGroupCountOfAdm;
        private String shareUserUid;
        private List<GroupMemberListBean> groupMemberList;

        public GroupInfoBean getGroupInfo() {
            return groupInfo;
        }

        public String getShowGroupCountOfAdm() {
            return showGroupCountOfAdm;
        }

        public String getShareUserUid() {
            return shareUserUid;
        }

        public List<GroupMemberListBean> getGroupMemberList() {
            return groupMemberList;
        }

        public static class GroupInfoBean implements Serializable {
            private String gid;
            private String gName;
            private String avatar;
            private int groupMemberCount;
            /**
             * Kept as an int, not a boolean, so whatever reads it compares numbers.
             */
            private int isNeedVerify;

            public String getGid() {
                return gid;
            }

            public String getgName() {
                return gName;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getGroupMemberCount() {
                return groupMemberCount;
            }

            public int getIsNeedVerify() {
                return isNeedVerify;
            }
        }

        public static class GroupMemberListBean implements Serializable {
            private String userUid;
            private String userAvatarFileName;
            private String nickName;

            public String getUserUid() {
                return userUid;
            }

            public String getUserAvatarFileName() {
                return userAvatarFileName;
            }

            public String getNickName() {
                return nickName;
            }
        }
    }
}
