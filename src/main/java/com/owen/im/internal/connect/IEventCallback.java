package com.owen.im.internal.connect;

import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.call.ICallEvent;

/** Server events, as the message parsers report them (called on the connection's thread). */
public interface IEventCallback {
    /**
     * Every method here runs on the connection's thread, so an implementation must post to the
     * main thread before it touches views.
     */
    void onMessageReceived(MsgBean msgBean);

    void onGroupMembersDeleted(String[] deleteTargetIds);

    void onGroupMembersChanged(String groupId);

    void onGroupChanged(GroupEntity groupEntity);

    void onGroupUpdated(GroupEntity groupEntity);

    void onNotifyMessage(MsgBean msgBean, boolean unread);

    void onRefreshLocalMessages();

    /** noticeType 1: friend added, 2: friend deleted, 3: friend info changed. */
    void onFriendStatusChanged(int noticeType, String targetId);

    /** operateType 1: group disbanded; anything else: the user left or was removed. */
    void onGroupOperate(int operateType, String targetId);

    /**
     * fromUid and targetId are passed as the parser read them; chatType tells the two kinds of
     * chat apart.
     */
    void onReadStatusChanged(String fromUid, String targetId, int chatType, long readAtlMsg, long offInfo);

    void onOnlineStatusChanged(String userUid, boolean isOnline, String devType);

    void onSignalingReceived(String wearUrl);

    void onConfigChanged(int statusCode, Object obj);

    void onSubsetEvent(Object obj);

    void onCallEvent(ICallEvent iCallEvent);

    void onAllConversationsRead();
}
