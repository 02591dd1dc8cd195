package com.melvavel.jimsdk.jetim.model.conversation;

import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.db.entity.GroupListEntity;

/** A conversation for the app's lists: its target, time and type, with the friend or group it is with. */
public class ConversationInfoEx {
    /**
     * The SDK's conversation facts are fixed here. Only the friend or group below is filled in
     * later.
     */
    private final ConversationInfo conversationInfo;
    private final int dialogType;
    /**
     * group and contact are null until set. Nothing here checks which of them fits dialogType.
     */
    private GroupListEntity group;
    private ContactEntity contact;

    public ConversationInfoEx(ConversationInfo conversationInfo, int dialogType) {
        this.conversationInfo = conversationInfo;
        this.dialogType = dialogType;
    }

    public ConversationInfo getConversationInfo() { return conversationInfo; }
    public int getDialogType() { return dialogType; }
    public GroupListEntity getGroup() { return group; }
    public void setGroup(GroupListEntity group) { this.group = group; }
    public ContactEntity getContact() { return contact; }
    public void setContact(ContactEntity contact) { this.contact = contact; }

    /** The target (user uid or group id), the time of the last message, and do-not-disturb (1 on). */
    public static class ConversationInfo {
        private final Target target;
        private final long dialogTime;
        /**
         * Fixed at construction. The SDK conversion always passes 0.
         */
        private final int dnd;

        public ConversationInfo(Target target, long dialogTime, int dnd) {
            this.target = target;
            this.dialogTime = dialogTime;
            this.dnd = dnd;
        }

        public Target getTarget() { return target; }
        public long getDialogTime() { return dialogTime; }
        public int getDnd() { return dnd; }
    }

    public static class Target {
        private final String id;

        public Target(String id) {
            this.id = id;
        }

        public String getId() { return id; }
    }
}
