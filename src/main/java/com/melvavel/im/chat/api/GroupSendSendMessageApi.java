package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

/** Sends one message to every target of a label (msgType 0 text, 1 image, 2 video, 5 file); the reply's data is the task id. */
public class GroupSendSendMessageApi implements IRequestApi {
    /**
     * The label id from GroupSendCreateLabelApi's reply; this reply's task id then feeds
     * GroupSendErrorMemberApi.taskId.
     */
    private String labelId;
    private String userUid;
    /**
     * An unset msgType is 0, so the message goes as text.
     */
    private int msgType;
    private String content;

    @Override
    public String getApi() {
        return "/api/groupSend/message/send";
    }

    public GroupSendSendMessageApi content(String content) {
        this.content = content;
        return this;
    }

    public GroupSendSendMessageApi labelId(String labelId) {
        this.labelId = labelId;
        return this;
    }

    public GroupSendSendMessageApi msgType(int msgType) {
        this.msgType = msgType;
        return this;
    }

    public GroupSendSendMessageApi userUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
