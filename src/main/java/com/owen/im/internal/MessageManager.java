/*
 * Connects the IM core's client to the app's listeners and runs the message store and send
 * operations on top of it. At construction it registers three objects with the core. The
 * dispatcher routes each incoming IMMessage to a parser chosen by data type. The event callback
 * receives the parsed events, does any database work, and posts listener calls to the main
 * handler. The send-result listener updates stored send status and tells the conversation's send
 * listener. An outgoing message is stamped with the current user, saved, and offered to that
 * conversation's send listener, which returns it through preprocessingCallback to be sent. The
 * listener fields and maps are shared state: callbacks read them when an event arrives, not when
 * they are registered.
 */
package com.owen.im.internal;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.blankj.utilcode.util.SDKSPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.logan.RecordHelper;
import com.owen.im.callback.interfaces.GetChatHistoryCallback;
import com.owen.im.callback.interfaces.MessageDeleteListener;
import com.owen.im.callback.interfaces.SearchResultCallback;
import com.owen.im.callback.interfaces.SendForwardResultListener;
import com.owen.im.callback.interfaces.SendResultListener;
import com.owen.im.internal.build.IMMessageFactory;
import com.owen.im.internal.cache.MessageCacheType;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.storage.StorageType;
import com.owen.im.internal.connect.IEventCallback;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.connect.core.client.ImClient;
import com.owen.im.internal.connect.db.SqlConversation;
import com.owen.im.internal.connect.db.SqlMessage;
import com.owen.im.internal.connect.db.model.ConversationEntity;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.connect.db.model.SearchMsgModel;
import com.owen.im.internal.connect.http.task.ClearMessageTask;
import com.owen.im.internal.connect.http.task.ConversationCreateTask;
import com.owen.im.internal.connect.http.task.ConversationDelTask;
import com.owen.im.internal.connect.http.task.GetChatHistoryLocalTask;
import com.owen.im.internal.connect.http.task.GetChatHistoryMessageBackgroundTask;
import com.owen.im.internal.connect.http.task.GetChatHistoryMessageTask;
import com.owen.im.internal.connect.http.task.GroupGetMemberListTask;
import com.owen.im.internal.connect.http.task.SearchHistoryTask;
import com.owen.im.internal.connect.http.task.SendDeleteMultiTask;
import com.owen.im.internal.connect.http.task.SendForwardTask;
import com.owen.im.internal.connect.http.task.SendWithdrawTask;
import com.owen.im.internal.listener.AudioAndVideoCallListener;
import com.owen.im.internal.listener.ConfigUpdateListener;
import com.owen.im.internal.listener.DeleteGroupMemberMessageListener;
import com.owen.im.internal.listener.FriendStatusChangeListener;
import com.owen.im.internal.listener.GroupStatusChangedListener;
import com.owen.im.internal.listener.MessageReceiveListener;
import com.owen.im.internal.listener.NotifyPushMessageListener;
import com.owen.im.internal.listener.OnlineStatusChangedListener;
import com.owen.im.internal.listener.PreprocessingCallback;
import com.owen.im.internal.listener.ReadStatusChangedListener;
import com.owen.im.internal.listener.RefreshLocalMsgListener;
import com.owen.im.internal.listener.SendMessageListener;
import com.owen.im.internal.listener.SignalingRecListener;
import com.owen.im.internal.listener.SubsetUpdatedListener;
import com.owen.im.internal.model.message.MergeForwardMessage;
import com.owen.im.internal.model.message.call.ICallEvent;
import com.owen.im.internal.processor.IMMessageParser;
import com.owen.im.logger.SDKLogger;
import com.owen.im.manager.ThreadManager;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMChatMessageACK;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.UserGroupUserEventMessage;
import com.owen.im.proto.message.UserGroupsEventMessage;
import com.owen.im.proto.message.UserTranslateConfigUploadMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The callbacks below read the public listener fields each time an event arrives. A listener set
 * or replaced after construction therefore takes effect on the next event, with no new
 * registration with the core.
 */
public class MessageManager {
    /**
     * Assigned before the constructor registers any callback with the client. This is why the
     * callbacks can use core without a null check.
     */
    public IMCore core;

    /**
     * This fixed pool of 20 threads is used only by loadChatHistory. All other asynchronous work
     * in this class goes to the ThreadManager task or network executors.
     */
    public final ExecutorService threadPool = Executors.newFixedThreadPool(20);
    /**
     * May be null. onGroupMembersChanged checks for that and then skips reloading members.
     */
    public GroupMemberManager groupMemberManager;

    public AudioAndVideoCallListener audioVideoCallListener;
    public FriendStatusChangeListener friendStatusListener;
    public SubsetUpdatedListener subsetUpdatedListener;
    public ConfigUpdateListener configUpdateListener;

    public GroupStatusChangedListener groupStatusListener;
    public ReadStatusChangedListener readStatusListener;
    public NotifyPushMessageListener pushMessageListener;
    public SignalingRecListener signalingRecListener;
    public DeleteGroupMemberMessageListener deleteGroupMemberListener;
    public RefreshLocalMsgListener refreshLocalMsgListener;

    /**
     * One listener per conversation id, and put replaces an earlier one. Its presence also decides
     * how sendMessage sends: through preprocessing when present, directly otherwise.
     */
    public ArrayMap<String, SendMessageListener> sendListeners = new ArrayMap<>();
    /**
     * The key is used only for removal and for hasReceiveListener. notifyMessageReceived calls
     * every listener here for every message, whatever key it was stored under.
     */
    public ArrayMap<String, MessageReceiveListener> receiveListeners = new ArrayMap<>();
    /**
     * A plain list with no duplicate check, so a listener added twice is called twice per status
     * change.
     */
    public List<OnlineStatusChangedListener> onlineStatusListeners = new ArrayList<>();

    /**
     * Most handlers only repost to the main handler. onGroupMembersChanged, onNotifyMessage,
     * friend removal, the non-disband branch of onGroupOperate and onAllConversationsRead do their
     * database work on the calling thread first.
     */
    public IEventCallback eventCallback = new IEventCallback() {

        @Override
        public void onMessageReceived(MsgBean msgBean) {
            core.getMainHandler().post(() -> notifyMessageReceived(msgBean));
        }

        @Override
        public void onGroupMembersDeleted(String[] deleteTargetIds) {
            core.getMainHandler().post(() -> notifyGroupMemberDeleted(deleteTargetIds));
        }

        @Override
        public void onGroupMembersChanged(String groupId) {
            // Runs on the caller's thread, not the main handler. The null second argument is
            // passed straight to loadMembers.
            if (groupMemberManager != null) groupMemberManager.loadMembers(groupId, null);
        }

        @Override
        public void onGroupChanged(GroupEntity groupEntity) {
            // Checking before posting avoids queuing work when no group listener is set.
            // notifyGroupChanged checks again because the listener may be cleared before the post
            // runs.
            if (groupStatusListener != null) {
                core.getMainHandler().post(() -> notifyGroupChanged(groupEntity));
            }

        }

        @Override
        public void onGroupUpdated(GroupEntity groupEntity) {
            core.getMainHandler().post(() -> notifyGroupUpdated(groupEntity));
        }


        @Override
        public void onNotifyMessage(MsgBean msgBean, boolean unread) {
            // Only an unread notification touches the conversation table. The push listener is
            // notified in both cases, at the end.
            if (unread) {
                ConversationEntity conversation = core.getDbHelper().getConversationDao().getConversation(msgBean.getTargetId());
                // message_mode 1 means a group message; every other value is handled as a single
                // chat.
                boolean isGroup = msgBean.getMessage_mode() == 1;
                // A missing conversation is looked up by target id but created from the sender uid
                // (getFromUid), and this message is not counted into it here.
                if (conversation == null) {
                    core.getConversationManager().createConversation(msgBean.getFromUid(), isGroup);
                } else {
                    // A message whose real sender is this user, for example one sent from another
                    // device, does not raise the unread count. Neither does a message with send
                    // status 4.
                    boolean isMeSend = msgBean.getFromRealUid().equals(core.getUserId());
                    boolean isAddUnRead = !isMeSend && msgBean.getSendStatus() != 4;
                    SqlConversation sqlSession = core.getDbHelper().getConversationDao();

                    if (isGroup) {
                        conversation = sqlSession.updateGroupConversation(msgBean, msgBean.getTargetId(), "", "", isAddUnRead);
                    } else {
                        conversation = sqlSession.updateSingleConversation(msgBean, msgBean.getTargetId(), "", "", isAddUnRead);
                    }
                    // The updated entity is saved along with the message. It is then reported with
                    // change type 3, the same type used after a successful send.
                    core.getDbHelper().saveConversation(conversation, msgBean);
                    core.getConversationManager().notifyConversationChanged(3, conversation);
                }
            }
            core.getMainHandler().post(() -> notifyPushMessage(msgBean, unread));
        }

        @Override
        public void onRefreshLocalMessages() {
            core.getMainHandler().post(() -> notifyRefreshLocalMessages());
        }

        @Override
        public void onFriendStatusChanged(int noticeType, String targetId) {
            // With no friend listener the whole event is dropped, including the local message
            // deletion of case 2.
            if (friendStatusListener == null) return;
            // 1 maps to notifyFriendAdded, 2 to notifyFriendRemoved and 3 to notifyFriendUpdated.
            // Any other code does nothing.
            switch (noticeType) {
                case 1:
                    core.getMainHandler().post(() -> notifyFriendAdded(targetId));
                    break;
                case 2:
                    // The messages are deleted on the calling thread before the post. The listener
                    // therefore runs after the chat has already been emptied.
                    core.getDbHelper().getMessageDao().deleteMessages(targetId);
                    core.getMainHandler().post(() -> notifyFriendRemoved(targetId));
                    break;
                case 3:
                    core.getMainHandler().post(() -> notifyFriendUpdated(targetId));
                    break;
            }
        }

        @Override
        public void onGroupOperate(int operateType, String targetId) {
            // Type 1 recreates the conversation over the network and reports removal with false.
            // Every other type goes through clearConversation(targetId, true). That call deletes
            // local group data and calls onGroupRemoved with true directly on this thread, not
            // through the main handler.
            if (operateType == 1) {
                ThreadManager.getNetworkExecutor().execute(new ConversationCreateTask(core, targetId, true));
                core.getMainHandler().post(() -> notifyGroupDisbanded(targetId));
            } else {
                clearConversation(targetId, true);
            }

        }

        @Override
        public void onReadStatusChanged(String fromUid, String targetId, int chatType, long readAtlMsg, long offInfo) {
            core.getMainHandler().post(() -> notifyReadStatusChanged(fromUid, targetId, chatType, readAtlMsg, offInfo));
        }


        @Override
        public void onOnlineStatusChanged(String userUid, boolean isOnline, String devType) {
            core.getMainHandler().post(() -> notifyOnlineStatus(userUid, isOnline, devType));
        }

        @Override
        public void onSignalingReceived(String wearUrl) {
            core.getMainHandler().post(() -> notifySignalingReceived(wearUrl));
        }

        @Override
        public void onConfigChanged(int statusCode, Object obj) {
            // 1 is the translate-config upload, 2 a sync and 3 a clear; other codes are ignored.
            // With no config listener nothing is posted.
            if (configUpdateListener == null) return;
            switch (statusCode) {
                case 1:
                    core.getMainHandler().post(() -> onTranslateConfigUploaded(obj));
                    break;
                case 2:
                    core.getMainHandler().post(() -> onConfigSynced());
                    break;
                case 3:
                    core.getMainHandler().post(() -> onConfigCleared());
                    break;

            }
        }

        @Override
        public void onSubsetEvent(Object obj) {
            if (subsetUpdatedListener == null) return;
            // obj must be one of the two subset event messages. The else branch casts without
            // checking, so any other type throws on the calling thread.
            if (obj instanceof UserGroupsEventMessage) {
                UserGroupsEventMessage groupsEventMessage = (UserGroupsEventMessage) obj;
                core.getMainHandler().post(() -> onUserGroupsChanged(groupsEventMessage));
            } else {
                UserGroupUserEventMessage groupsEventMessage = (UserGroupUserEventMessage) obj;
                core.getMainHandler().post(() -> onUserGroupUserChanged(groupsEventMessage));
            }
        }

        @Override
        public void onCallEvent(ICallEvent iCallEvent) {
            core.getMainHandler().post(() -> notifyCallEvent(iCallEvent));
        }

        @Override
        public void onAllConversationsRead() {
            // Runs on the calling thread. Each listed conversation is looked up again by peer uid
            // with type 0. When found, it is reset to no unread and reported with change type 1.
            List<ConversationEntity> entities = core.getDbHelper().getConversationDao().getAllConversations();
            for (ConversationEntity entity : entities) {
                ConversationEntity entity2 = core.getDbHelper().getConversationDao().findConversation(entity.getPeerUid(), 0);
                if (entity2 != null) {
                    entity2.setReadTag(0);
                    entity2.setUnReadCount(0);
                    core.getDbHelper().updateConversation(entity2);
                    core.getConversationManager().notifyConversationChanged(1, entity2);
                }
            }
        }
    };

    /**
     * 消息派发器，可以把这个对象传给 IMCore
     */
    public ImClient.IDispatcher dispatcher = new ImClient.IDispatcher() {

        @Override
        public void dispatch(IMMessage imMessage) {
            // Null messages are ignored. The parsing for each data type lives in IMMessageParser,
            // so a new message type is routed there and not here.
            if (imMessage == null) return;
            IMMessageParser.getParser(imMessage.getDataType()).parse(imMessage, core);
        }

    };

    /**
     * 消息发送结果监听器
     */
    public ImClient.ISendMessageListener sendMessageListener = new ImClient.ISendMessageListener() {

        @Override
        public void onSendSuccess(IMMessage request, IMChatMessageACK ack) {
            IMChatMessage chatMessage = request.getChatMessage();
            String msgId = chatMessage.getMsgId();
            String targetId = chatMessage.getTo();
            // An empty target skips the store and conversation updates. The message lookup and the
            // listener post below still run.
            if (TextUtils.isEmpty(targetId) == false) {
                SDKLogger.d(String.format("targetId:%s, msgId:%s ,smsgid:%s", targetId, msgId, ack.getSMsgId()));
                // Marks the row as sent (status 2) and stores the server send time and server
                // message id taken from the ack.
                core.getDbHelper().updateSendResult(targetId, msgId, ack.getSendTime(), ack.getSMsgId(), "", 2);
                ConversationEntity conversation = core.getDbHelper().getConversationDao().getConversation(targetId);
                if (conversation == null) {
                    // A target id shorter than 9 characters is treated as a group when the
                    // conversation is created. A 6-character id gives isGroup true; a 12-character
                    // id gives false.
                    core.getConversationManager().createConversation(targetId, targetId.length() < 9);
                } else {
                    core.getConversationManager().notifyConversationChanged(3, conversation);
                }
            }
            // Read back after the update so the listener gets the stored bean carrying the ack
            // values. A message that was never stored yields null, and the listener is skipped.
            MsgBean sendMsg = core.getDbHelper().getMessageDao().queryMessage(targetId, msgId);
            core.getMainHandler().post(() -> notifySendListenerSuccess(targetId, sendMsg));
        }


        @Override
        public void onSendFailed(Object message, Throwable th) {
            SDKLogger.e(String.format("消息发送失败，发送的消息：%s,失败原因: %s", message, th == null ? "th = null " : th));
            // message is either the original IMMessage request or a MsgBean, which
            // notifySendFailed passes. Any other type is only logged and recorded.
            MsgBean messageBean = null;
            if (message instanceof IMMessage) {
                IMMessage request = (IMMessage) message;
                // An exception from the lookup is printed and handled the same way as a missing
                // row.
                try {
                    messageBean = core.getDbHelper().getMessageDao().queryMessage(request.getChatMessage().getTo(), request.getChatMessage().getMsgId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (message instanceof MsgBean) {
                messageBean = (MsgBean) message;
            }
            // Recorded before the null check so that failures with no stored message are still
            // logged, along with the connection state or the text null.
            RecordHelper.getInstance().recordSendFailure(messageBean != null ? messageBean.getFromRealUid() : null, message, "消息发送失败, MessageManager sendFailed", th, core != null && core.getClient() != null ? core.getClient().getConnectionState() : "null");
            if (messageBean == null) {
                return;
            }
            // The row is matched by target id and client seq. The bean is also set to -1 in
            // memory, so the listener sees -1 even when no row was updated.
            int updatedRow = core.getDbHelper().updateSendStatus(messageBean.getTargetId(), messageBean.getClientSeq(), -1);
            SDKLogger.e("消息发送失败,更新数据库是否成功：" + (updatedRow > 0));
            messageBean.setSendStatus(-1);
            handleSendFailure(messageBean, th);
        }

        private void handleSendFailure(MsgBean messageBean, Throwable th) {
            if (messageBean == null) {
                return;
            }
            String targetId = messageBean.getTargetId();
            ConversationEntity conversation = core.getDbHelper().getConversationDao().getConversation(targetId);
            if (conversation == null) {
                // The same length rule as on success decides group or single when the conversation
                // is missing.
                core.getConversationManager().createConversation(targetId, targetId.length() < 9);
            } else {
                core.getConversationManager().notifyConversationChanged(3, conversation);
            }
            core.getMainHandler().post(() -> notifySendListenerFailure(messageBean, th));
        }

        private void notifySendListenerSuccess(String targetId, MsgBean sendMsg) {
            // Send listeners are keyed by target id. A conversation without one gets no result, nor does a
            // message that is not stored (a read receipt).
            SendMessageListener l = sendListeners.get(targetId);
            if (l != null && sendMsg != null) {
                l.onSendSuccess(sendMsg);
            }
        }

        private void notifySendListenerFailure(MsgBean messageBean, Throwable th) {
            SendMessageListener l = sendListeners.get(messageBean.getTargetId());
            if (l != null) {
                l.onSendFailed(messageBean, th);
            }
        }
    };
    /**
     * Handed to the send listener by notifySendListener. When the listener finishes preprocessing
     * and calls back, the possibly changed bean is saved again on that thread and then queued for
     * sending. A listener that never calls back leaves the message unsent.
     */
    public PreprocessingCallback preprocessingCallback = new PreprocessingCallback() {
        @Override
        public void onPreprocessed(MsgBean msgBean) {
            if (msgBean == null) return;
            core.getDbHelper().getMessageDao().saveMessage(msgBean, msgBean.getTargetId());
            sendMessageAsync(msgBean);
        }
    };

    /**
     * core and its client must be non-null. The three registrations come after the fields are
     * assigned, so callbacks that fire right away already see core and groupMemberManager.
     */
    public MessageManager(IMCore core, GroupMemberManager groupMemberManager) {
        this.core = core;
        this.groupMemberManager = groupMemberManager;
        core.getClient().setDispatcher(dispatcher);
        this.core.setEventCallback(eventCallback);
        this.core.getClient().setSendMessageListener(sendMessageListener);
    }

    /**
     * Replaces any listener already stored under this id. This affects only removal and lookup,
     * because every receive listener gets every message.
     */
    public void addReceiveListener(String conversationId, MessageReceiveListener l) {
        receiveListeners.put(conversationId, l);
    }

    public void addSendListener(String conversationId, SendMessageListener l) {
        sendListeners.put(conversationId, l);
    }

    public void setDeleteGroupMemberListener(DeleteGroupMemberMessageListener listener) {
        this.deleteGroupMemberListener = listener;
    }

    public void setRefreshLocalMsgListener(RefreshLocalMsgListener refreshLocalMsgListener) {
        this.refreshLocalMsgListener = refreshLocalMsgListener;
    }

    public void setAudioVideoCallListener(AudioAndVideoCallListener audioVideoCallListener) {
        this.audioVideoCallListener = audioVideoCallListener;
    }

    public void setGroupStatusChangedListener(GroupStatusChangedListener groupStatusListener) {
        this.groupStatusListener = groupStatusListener;
    }

    public void setReadStatusChangedListener(ReadStatusChangedListener readStatusListener) {
        this.readStatusListener = readStatusListener;
    }

    /**
     * No duplicate check; see onlineStatusListeners.
     */
    public void addOnlineStatusChangedListener(OnlineStatusChangedListener l) {
        onlineStatusListeners.add(l);
    }

    public void setNotifyPushMessageListener(NotifyPushMessageListener pushMessageListener) {
        this.pushMessageListener = pushMessageListener;
    }

    public void setSignalingRecListener(SignalingRecListener signalingRecListener) {
        this.signalingRecListener = signalingRecListener;
    }

    public void setFriendStatusChangeListener(FriendStatusChangeListener friendStatusListener) {
        this.friendStatusListener = friendStatusListener;
    }

    public void setConfigUpdateListener(ConfigUpdateListener configUpdateListener) {
        this.configUpdateListener = configUpdateListener;
    }

    public void setSubsetUpdatedListener(SubsetUpdatedListener subsetUpdatedListener) {
        this.subsetUpdatedListener = subsetUpdatedListener;
    }

    public void removeReceiveListener(String conversationId) {
        receiveListeners.remove(conversationId);
    }

    public void removeSendListener(String targetId) {
        sendListeners.remove(targetId);
    }

    /**
     * Queues the two-argument update on the task executor and returns at once. The final method
     * below does the work synchronously.
     */
    public void updateReadStatusAsync(String to, String smsgid) {
        ThreadManager.getTaskExecutor().execute(() -> updateReadStatus(to, smsgid));
    }

    public final void updateReadStatus(String to, String smsgid) {
        core.getDbHelper().updateReadStatus(to, smsgid);
    }

    public boolean hasMessage(String conversationId, long time) {
        return core.getDbHelper().getMessageDao().hasMessage(conversationId, time);
    }

    public List<MsgBean> loadMessages(String conversationId, String controlType, long time) {
        return core.getDbHelper().getMessageDao().queryMessages(conversationId, controlType, time);
    }


    public List<SearchMsgModel> searchMessageModels(String body) {
        return core.getDbHelper().getMessageDao().searchMessages(body);
    }

    /**
     * Search type 3 with a count of 0 and offset 0, and only the keyword set, with no single
     * keyword.
     */
    public void searchMessages(String to, Set<String> keywordSet, SearchResultCallback callback) {
        SearchHistoryTask task = new SearchHistoryTask(core, to, 0, callback);
        task.setOffset(0);
        task.setKeywordSet(keywordSet);
        task.setSearchType(3);
        ThreadManager.getTaskExecutor().execute(task);
    }

    public void searchMessagesFromStart(String to, int count, Set<String> keywordSet, SearchResultCallback callback) {
        searchMessagesPaged(to, count, 0, keywordSet, callback);
    }

    /**
     * Search type 2. searchMessagesFromStart is this method with offset 0.
     */
    public void searchMessagesPaged(String to, int count, int offset, Set<String> keywordSet, SearchResultCallback callback) {
        SearchHistoryTask task = new SearchHistoryTask(core, to, count, callback);
        task.setOffset(offset);
        task.setKeywordSet(keywordSet);
        task.setSearchType(2);
        ThreadManager.getTaskExecutor().execute(task);
    }

    /**
     * Search type 3, like searchMessages, but one page (from 1) and a single keyword.
     */
    public void searchMessagesByKeyword(String to, String keyword, int page, Set<String> keywordSet, SearchResultCallback callback) {
        // page counts from 1. Page 1 gives offset 0 and page 3 gives offset 2 × PAGE_SIZE; page 0
        // would give an offset of minus PAGE_SIZE.
        SearchHistoryTask task = new SearchHistoryTask(core, to, SqlMessage.PAGE_SIZE, callback);
        task.setOffset((page - 1) * SqlMessage.PAGE_SIZE);
        task.setKeyword(keyword);
        task.setKeywordSet(keywordSet);
        task.setSearchType(3);
        ThreadManager.getTaskExecutor().execute(task);
    }

    public void searchMessagesByKeywordFromStart(String to, String keyword, int count, Set<String> keywordSet, SearchResultCallback callback) {
        searchMessagesByKeywordPaged(to, keyword, count, 0, keywordSet, callback);
    }

    /**
     * Unlike the other search methods, this one never calls setSearchType. The task runs with
     * whatever type it was constructed with.
     */
    public void searchMessagesByKeywordPaged(String to, String keyword, int count, int offset, Set<String> keywordSet, SearchResultCallback callback) {
        SearchHistoryTask task = new SearchHistoryTask(core, to, count, callback);
        task.setOffset(offset);
        task.setKeyword(keyword);
        task.setKeywordSet(keywordSet);
        ThreadManager.getTaskExecutor().execute(task);
    }

    public void deleteMessages(List<MsgBean> msgs, boolean isGroup, MessageDeleteListener listener) {
        ThreadManager.getTaskExecutor().execute(new SendDeleteMultiTask(core, msgs, isGroup, listener));
    }

    public void forwardMessages(ArrayList<MsgBean> beans,
                                ArrayList<SendForwardTask.ForwardInfo> infoList,
                                boolean onlyOne, String groupName,
                                SendForwardResultListener listener) {
        ThreadManager.getTaskExecutor().execute(new SendForwardTask(core, beans, infoList, onlyOne, groupName, listener));
    }

    /**
     * The uid argument is passed as the message id to find the outer bundle. msgid is the client
     * seq of the nested bundle to return. The outer message must exist, or unpackMergeForward
     * fails on null.
     */
    public MergeForwardMessage getMergeForwardMessage(String targetId, String uid, String msgid, int currentLevel) {
        MsgBean messageBean = getMessageById(targetId, uid);
        return unpackMergeForward(messageBean, msgid, currentLevel);
    }

    /**
     * Level 1 returns the outer bundle itself. A deeper level searches the nested bundles for the
     * one whose client seq equals msgid, no deeper than currentLevel.
     */
    public final MergeForwardMessage unpackMergeForward(MsgBean messageBean, String msgid, int currentLevel) {
        MergeForwardMessage messages = MergeForwardMessage.from(messageBean.getContentByte());
        if (currentLevel == 1) {
            return messages;
        } else {
            return findForwardMessage(msgid, messages, 1, currentLevel);
        }
    }

    /**
     * Depth-first, with the first match winning, and null when nothing matches or the bundle has
     * no list. With startLevel 1 and endLevel 3, the direct children are level 2 and are compared,
     * then searched into. Their children are level 3 and are compared only, because 3 < 3 is
     * false.
     */
    public final MergeForwardMessage findForwardMessage(String clientSeq,
                                                        MergeForwardMessage mergeMessage, int startLevel, int endLevel) {
        if (mergeMessage.getMsgBeans() == null) return null;
        int currentLevel = startLevel + 1;
        MergeForwardMessage mergeForwardMessage = null;
        for (MsgBean messageBean : mergeMessage.getMsgBeans()) {
            // 只有类型 18 的消息内容是合并转发消息
            if (messageBean.getMessageType() != MsgBean.TYPE_MERGE_FORWARD) continue;
            MergeForwardMessage messages = MergeForwardMessage.from(messageBean.getContentByte());
            // Matching is by client seq. Only merge-forward children are opened, so an ordinary
            // message with a matching seq is never returned.
            if (messageBean.getClientSeq().equals(clientSeq)) {
                mergeForwardMessage = messages;
            } else if (currentLevel < endLevel) {
                mergeForwardMessage = findForwardMessage(clientSeq, messages, currentLevel, endLevel);
            }
            if (mergeForwardMessage != null) break;
        }
        return mergeForwardMessage;
    }

    public void insertMessageAsync(MsgBean messageBean) {
        ThreadManager.getTaskExecutor().execute(() -> insertMessage(messageBean));
    }

    public final void insertMessage(MsgBean messageBean) {
        core.getDbHelper().insertMessage(messageBean);
    }

    public void upsertMessageAsync(MsgBean messageBean) {
        ThreadManager.getTaskExecutor().execute(() -> upsertMessage(messageBean));
    }

    public final void upsertMessage(MsgBean messageBean) {
        core.getDbHelper().upsertMessage(messageBean);
    }

    public void updateMessageContentAsync(String targetId, String clientSeq, String contentJson) {
        ThreadManager.getTaskExecutor().execute(() -> updateMessageContent(targetId, clientSeq, contentJson));
    }

    public final void updateMessageContent(String targetId, String clientSeq, String contentJson) {
        core.getDbHelper().getMessageDao().updateMessageContent(targetId, clientSeq, contentJson);
    }

    public void updateMessageStatusAsync(String targetId, String clientSeq, String statusJson) {
        ThreadManager.getTaskExecutor().execute(() -> updateMessageStatus(targetId, clientSeq, statusJson));
    }

    public final void updateMessageStatus(String targetId, String clientSeq, String statusJson) {
        core.getDbHelper().getMessageDao().updateMessageStatus(targetId, clientSeq, statusJson);
    }

    public void updateMessageTypeAsync(String targetId, String clientSeq, int messageType) {
        ThreadManager.getTaskExecutor().execute(() -> updateMessageType(targetId, clientSeq, messageType));
    }

    public final void updateMessageType(String targetId, String clientSeq, int messageType) {
        core.getDbHelper().getMessageDao().updateMessageType(targetId, clientSeq, messageType);
    }

    public void updateMessages(String to, String[] clientSeqs) {
        // Skipped without error when the message DAO is null.
        if (core.getDbHelper().getMessageDao() != null) core.getDbHelper().getMessageDao().updateMessages(to, clientSeqs);
    }

    public MsgBean getMessage(String targetId, String msgId) {
        return core.getDbHelper().getMessage(targetId, msgId);
    }

    public MsgBean getMessageById(String targetId, String msgid) {
        return core.getDbHelper().getMessageDao().queryMessage(targetId, msgid);
    }

    /**
     * Ids with no stored row are dropped silently. The rest are sorted oldest first by
     * compareByLocalSendTime, so the output order does not follow msgIds.
     */
    public List<MsgBean> getMessages(String targetId, List<String> msgIds) {
        List<MsgBean> messages = new ArrayList<>();
        for (String msgId : msgIds) {
            MsgBean messageBean = getMessageById(targetId, msgId);
            if (messageBean != null) {
                messages.add(messageBean);
            }
        }
        Collections.sort(messages, (o1, o2) -> compareByLocalSendTime(o1, o2));
        return messages;
    }

    /**
     * Orders by local send time ascending and falls back to the server message id on a tie. Times
     * 100 and 100 with ids "a" and "b" give a negative result, so "a" comes first. A tie with a
     * null server id on the first bean throws NullPointerException.
     */
    public static int compareByLocalSendTime(MsgBean msgBean, MsgBean obj) {
        Long localSendTime = msgBean.getLocalSendTime();
        Long objLocalSendTime = obj.getLocalSendTime();
        if (localSendTime.equals(objLocalSendTime)) {
            return msgBean.getsMsgId().compareTo(obj.getsMsgId());
        } else {
            return localSendTime.compareTo(objLocalSendTime);
        }
    }

    /**
     * The same delete flag is written to the record table and then to the message table,
     * synchronously on the caller's thread.
     */
    public void updateLocalMessage(String to, String clientSeq, int isDelete) {
        core.getDbHelper().getMessageRecordDao().updateDeleteFlag(to, clientSeq, isDelete);
        core.getDbHelper().getMessageDao().updateDeleteFlag(to, clientSeq, isDelete);
    }

    /**
     * Types 1, 2, 4 and 5 go to the image, voice, video and file cache helpers first; other types
     * skip caching. It then stamps and saves like sendMessage, but never calls sendMessageAsync
     * itself. Sending happens only if a send listener returns the message through
     * preprocessingCallback.
     */
    public void cacheMessage(MsgBean msgBean) {
        if (msgBean.getMessageType() == 1) {
            MessageCacheUtil.cacheImageMessage(msgBean.getTargetId(), core.getUserId(),
                    msgBean, core);
        }
        if (msgBean.getMessageType() == 2) {
            MessageCacheUtil.cacheVoiceMessage(msgBean.getTargetId(), core.getUserId(),
                    msgBean, core);
        }
        if (msgBean.getMessageType() == 4) {
            MessageCacheUtil.cacheVideoMessage(msgBean.getTargetId(), core.getUserId(),
                    msgBean, core);
        }
        if (msgBean.getMessageType() == 5) {
            MessageCacheUtil.cacheFileMessage(msgBean.getTargetId(), core.getUserId(),
                    msgBean, core);
        }
        fillSenderInfo(msgBean);
        saveMessageAndNotify(msgBean);
    }

    /**
     * Stamps the current user as sender, saves the message and starts preprocessing. A send
     * listener for the target sends it through the preprocessing callback; without one it is sent
     * through the client at once.
     */
    public void sendMessage(MsgBean msgBean) {
        fillSenderInfo(msgBean);
        saveMessageAndNotify(msgBean);
        // With a listener present, preprocessingCallback does the sending. Sending here as well
        // would send the message twice.
        if (!sendListeners.containsKey(msgBean.getTargetId())) sendMessageAsync(msgBean);
    }

    /**
     * Skips the local save and the listener's preprocessing, so the message goes to the client
     * without being stored first.
     */
    public void sendMessageNoCache(MsgBean msgBean) {
        fillSenderInfo(msgBean);
        sendMessageAsync(msgBean);
    }

    public void saveMessageAsync(MsgBean msgBean) {
        ThreadManager.getTaskExecutor().execute(() -> saveMessage(msgBean));
    }

    public final void saveMessage(MsgBean msgBean) {
        core.getDbHelper().getMessageDao().saveMessage(msgBean, msgBean.getTargetId());
    }

    public final void sendMessageAsync(MsgBean msgBean) {
        ThreadManager.getTaskExecutor().execute(() -> sendMessageToCore(msgBean));
    }

    /**
     * The wire message is built from the bean. The outcome returns through sendMessageListener,
     * which matches the stored row by target and message id.
     */
    public final void sendMessageToCore(MsgBean msgBean) {
        IMMessage message = IMMessageFactory.createMessage(msgBean);
        core.getClient().sendMessage(message, true);
    }

    public void withdrawMessage(MsgBean msgBean, SendResultListener listener) {
        ThreadManager.getTaskExecutor().execute(new SendWithdrawTask(core, msgBean, listener));
    }

    /**
     * 填充当前用户的发送者信息
     */
    public final void fillSenderInfo(MsgBean msgBean) {
        // Both uid fields always get the user id. With no user info, every profile field becomes
        // the empty string instead of throwing.
        msgBean.setFromUid(core.getUserId());
        msgBean.setFromRealUid(core.getUserId());
        msgBean.setFromRealName(core.getUserInfo() == null ? "" : core.getUserInfo().getRealName());
        msgBean.setFromNickName(core.getUserInfo() == null ? "" : core.getUserInfo().getNickName());
        msgBean.setFromAvatar(core.getUserInfo() == null ? "" : core.getUserInfo().getAvatar());
        msgBean.setRoleName(core.getUserInfo() == null ? "" : core.getUserInfo().getRoleName());
        msgBean.setRoleNameEn(core.getUserInfo() == null ? "" : core.getUserInfo().getRoleNameEn());
        msgBean.setHeadWearUrl(core.getUserInfo() == null ? "" : core.getUserInfo().getHeadWearUrl());
    }

    public final void saveMessageAndNotify(MsgBean msgBean) {
        String to = msgBean.getTargetId();
        // A message with no target id is neither saved nor shown to the send listener, so
        // sendMessage cannot reach its preprocessing either.
        if (TextUtils.isEmpty(to)) return;
        // The save goes to the task executor while the listener is posted to the main handler, so
        // the two can finish in either order.
        saveMessageAsync(msgBean);
        core.getMainHandler().post(() -> notifySendListener(msgBean));
    }

    public void loadChatHistory(String targetId, boolean isSingle, boolean firstTime, GetChatHistoryMessageTask.MsgInfoBean msgInfoBean, int length, int type) {
        // Only the first load also refreshes the member list. Both tasks go to this class's
        // threadPool, with no ordering between them.
        if (firstTime) {
            threadPool.submit(new GroupGetMemberListTask(core, targetId, false, null));
        }
        GetChatHistoryMessageTask task = new GetChatHistoryMessageTask(core, targetId, isSingle, firstTime, msgInfoBean, length, type);
        task.setPriority(Thread.MAX_PRIORITY);
        threadPool.submit(task);
    }

    public void loadLocalChatHistory(String targetId, boolean getMessageFromHis, long timeOffset, GetChatHistoryCallback callback) {
        ThreadManager.getTaskExecutor().execute(new GetChatHistoryLocalTask(core, targetId, getMessageFromHis, timeOffset, callback));
    }

    public void loadChatHistoryInBackground(String targetId, boolean isSingle) {
        ThreadManager.getTaskExecutor().execute(new GetChatHistoryMessageBackgroundTask(core, targetId, isSingle));
    }

    public void clearMessages(String targetId, int type, ClearMessageTask.DeleteMessageCallback callback) {
        ThreadManager.getTaskExecutor().execute(new ClearMessageTask(core, targetId, type, callback));
    }

    public void clearConversation(String targetId, boolean isClearAll) {
        clearConversationData(targetId, isClearAll);
    }

    public final void clearConversationData(String targetId, boolean isClearAll) {
        // A full clear also deletes the group row and its members and resets two stored per-user,
        // per-target values: the first to int 0, the second to long 0L. It then calls
        // onGroupRemoved with true on the calling thread.
        if (isClearAll) {
            core.getDbHelper().getGroupDao().deleteGroup(targetId);
            core.getDbHelper().getGroupMemberDao().deleteMembers(targetId);
            String key = "GMList_lastTime_" + core.getUserId() + targetId;
            SDKSPUtils.getInstance().put(key, 0);
            String keyOther = "GroupMemberListActivity_" + core.getUserId() + targetId;
            SDKSPUtils.getInstance().put(keyOther, 0L);
            if (groupStatusListener != null) {
                groupStatusListener.onGroupRemoved(targetId, true);
            }
        }
        // Messages and cached files are removed in both cases. The server delete task gets 1 for a
        // full clear and 0 otherwise.
        core.getDbHelper().getMessageDao().deleteMessages(targetId);
        MessageCacheUtil.clearCache(targetId);
        ThreadManager.getNetworkExecutor().execute(new ConversationDelTask(core, targetId, isClearAll ? 1 : 0));
    }

    /**
     * 通知修改了发送结果状态
     */
    public void notifySendFailed(final MsgBean msgBean, final Exception th) {
        // Goes through the MsgBean branch of onSendFailed. The row is set to -1, the conversation
        // is created or reported, and the send listener gets the failure on the main thread.
        sendMessageListener.onSendFailed(msgBean, th);
    }

    public ArrayMap<String, MessageReceiveListener> getReceiveListenerMap() {
        return receiveListeners;
    }

    /**
     * Compares each key with equals, which gives the same answer as containsKey for a non-null
     * targetId.
     */
    public boolean hasReceiveListener(String targetId) {
        for (String id : getReceiveListenerMap().keySet()) {
            if (id.equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    public String getFilePath(String targetId, String clientSeq, String resId, boolean isSend) {
        // Always uses file storage. isSend chooses the send or receive cache, and only the second
        // element of the returned pair, the path, is returned.
        return MessageCacheUtil.getCachePath(targetId, clientSeq, resId, StorageType.TYPE_FILE,
                isSend ? MessageCacheType.TYPE_SEND : MessageCacheType.TYPE_RECEIVE).second;
    }

    private void notifyMessageReceived(MsgBean messageBean) {
        // Every listener receives the message along with its target id. Deciding whether it
        // belongs to that listener's conversation is left to the listener.
        for (String conversationId : getReceiveListenerMap().keySet()) {
            MessageReceiveListener l = receiveListeners.get(conversationId);
            if (l != null) {
                l.onMessageReceived(messageBean, messageBean.getTargetId());
            }
        }
    }

    /**
     * Runs on the main handler. The listener decides whether and when to pass the bean on to
     * preprocessingCallback.
     */
    public final void notifySendListener(MsgBean msgBean) {
        SendMessageListener l = sendListeners.get(msgBean.getTargetId());
        if (l != null) {
            l.onPreprocess(msgBean, preprocessingCallback);
        }
    }

    private void notifyOnlineStatus(String userUid, boolean isOnline, String devType) {
        for (OnlineStatusChangedListener l : onlineStatusListeners) {
            if (l != null) {
                l.onStatusChanged(userUid, isOnline, devType);
            }
        }
    }

    private void notifyReadStatusChanged(String to, String fromUid, int chatType, long readAtlMsg, long offInfo) {
        if (readStatusListener != null) {
            readStatusListener.onReadStatusChanged(to, fromUid, chatType, readAtlMsg, offInfo);
        }
    }

    private void notifySignalingReceived(String text) {
        if (signalingRecListener != null) {
            signalingRecListener.onSignalingReceived(text);
        }
    }

    private void notifyPushMessage(MsgBean msgBean, boolean action) {
        if (pushMessageListener != null && msgBean != null) {
            pushMessageListener.onPushMessage(msgBean, action);
        }
    }

    private void notifyGroupChanged(GroupEntity groupEntity) {
        if (groupStatusListener != null) groupStatusListener.onGroupInfoChanged(groupEntity);
    }

    private void notifyGroupDisbanded(String groupId) {
        if (groupStatusListener != null) {
            groupStatusListener.onGroupRemoved(groupId, false);

        }
    }

    private void notifyGroupUpdated(GroupEntity groupEntity) {
        if (groupStatusListener != null) {
            groupStatusListener.onGroupInfoChanged(groupEntity);
        }
    }

    private void notifyRefreshLocalMessages() {
        if (refreshLocalMsgListener != null)
            refreshLocalMsgListener.onRefresh();
    }

    private void notifyFriendUpdated(String targetId) {
        if (friendStatusListener != null) friendStatusListener.onFriendInfoChange(targetId);
    }

    private void notifyFriendRemoved(String targetId) {
        if (friendStatusListener != null) friendStatusListener.onFriendDelete(targetId);
    }

    private void notifyFriendAdded(String targetId) {
        if (friendStatusListener != null) friendStatusListener.onFriendAdd(targetId);
    }

    private void notifyGroupMemberDeleted(String[] deleteTargetIds) {
        if (deleteGroupMemberListener != null) {
            deleteGroupMemberListener.onMembersDeleted(deleteTargetIds);
        }
    }

    private void onConfigCleared() {
        if (configUpdateListener != null) configUpdateListener.onConfigClear();
    }

    private void onConfigSynced() {
        if (configUpdateListener != null) configUpdateListener.onConfigSync();
    }

    private void onTranslateConfigUploaded(Object obj) {
        if (configUpdateListener != null) configUpdateListener.onTranslateConfigUpload((UserTranslateConfigUploadMessage) obj);
    }

    private void onUserGroupUserChanged(UserGroupUserEventMessage eventMessage) {
        // An operate code of -1, 1 or 2 sets the first, second or third flag respectively. Any
        // other code passes all three as false.
        if (subsetUpdatedListener != null) subsetUpdatedListener.onSubsetMemberChanged(eventMessage.getUguUserUid(), eventMessage.getUguUgUuid(),
                eventMessage.getOperate() == -1,
                eventMessage.getOperate() == 1,
                eventMessage.getOperate() == 2
        );
    }

    private void onUserGroupsChanged(UserGroupsEventMessage eventMessage) {
        // Same operate mapping as onUserGroupUserChanged: -1, 1 and 2 set the first, second and
        // third flag.
        if (subsetUpdatedListener != null) subsetUpdatedListener.onSubsetChanged(eventMessage.getUgUuid(), eventMessage.getUgName(), eventMessage.getUgOrder(), eventMessage.getUgType(),
                eventMessage.getOperate() == -1,
                eventMessage.getOperate() == 1,
                eventMessage.getOperate() == 2
        );
    }

    private void notifyCallEvent(ICallEvent iCallEvent) {
        if (audioVideoCallListener != null) {
            audioVideoCallListener.onCallStatusChanged(iCallEvent);
        }
    }


    /** Once the chat's connection is ready: the newest server history is stored and the chat refreshed. */
    public void refreshConnectedChat(String chatId, boolean isGroup) {
        // isGroup is inverted into the history task's isSingle flag.
        loadChatHistoryInBackground(chatId, !isGroup);
    }

    /** Leaving a chat: its conversation is marked read and reported with change type 1. */
    public void quitConversation(String chatId, boolean isGroup) {
        ThreadManager.getTaskExecutor().execute(() -> {
            // Looks up with type 1 for a group and 0 for a single chat. A missing conversation is
            // skipped with no report.
            ConversationEntity entity = core.getDbHelper().getConversationDao().findConversation(chatId, isGroup ? 1 : 0);
            if (entity == null) return;
            entity.setReadTag(0);
            entity.setUnReadCount(0);
            core.getDbHelper().updateConversation(entity);
            core.getConversationManager().notifyConversationChanged(1, entity);
        });
    }

    /** Deletes the chat's local messages older than time; true when any were deleted. */
    public boolean deleteMessagesBefore(String chatId, long time) {
        // Synchronous on the caller's thread. It is true only when the DAO reports a positive
        // deleted-row count.
        return core.getDbHelper().getMessageDao().deleteMessagesBefore(chatId, time) > 0;
    }

    /**
     * Unlike the two-argument overload, this one is asynchronous, keyed by client seq, and writes
     * an explicit read status.
     */
    public void updateReadStatus(String chatId, String clientSeq, int readStatus) {
        ThreadManager.getTaskExecutor().execute(() -> core.getDbHelper().getMessageDao().updateReadStatus(chatId, clientSeq, readStatus));
    }

    /** The stored page before time, the message itself and the page after it, oldest first. */
    public List<MsgBean> getMessagesAround(String chatId, String clientSeq, long time) {
        List<MsgBean> list = new ArrayList<>(loadMessages(chatId, SqlMessage.CONTROL_UP, time));
        MsgBean message = getMessageById(chatId, clientSeq);
        // A missing anchor is left out, so the earlier and later pages are joined directly.
        // Whether a page includes the row at exactly time depends on the DAO query.
        if (message != null) list.add(message);
        list.addAll(loadMessages(chatId, SqlMessage.CONTROL_DOWN, time));
        return list;
    }

    /** Records where a media message's file was saved ("localPath" of its JSON content). */
    public void updateFilePath(String chatId, String clientSeq, String filePath) {
        ThreadManager.getTaskExecutor().execute(() -> {
            MsgBean message = getMessageById(chatId, clientSeq);
            if (message == null) return;
            // Other keys in the existing content are kept and localPath is added or overwritten.
            // Content that is not a JSON object throws on the executor thread, and nothing is
            // written.
            JsonObject content = TextUtils.isEmpty(message.getContent()) ? new JsonObject()
                    : JsonParser.parseString(message.getContent()).getAsJsonObject();
            content.addProperty("localPath", filePath);
            updateMessageContent(chatId, clientSeq, content.toString());
        });
    }

    /** Deletes the chat's local messages of these senders (members who left a group). */
    public void deleteMessagesBySenders(String chatId, String[] senderUids) {
        // Runs on the task executor. Nothing is reported back when it finishes.
        ThreadManager.getTaskExecutor().execute(() -> core.getDbHelper().getMessageDao().deleteMessagesBySenders(chatId, senderUids));
    }

    /** A screen going away: drops the send and receive listeners registered under its tag. */
    public void releaseByTag(String tag) {
        // Both removals use the same string, so this releases a screen only when it registered its
        // send and receive listeners under one tag.
        removeSendListener(tag);
        removeReceiveListener(tag);
    }

}
