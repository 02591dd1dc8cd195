/*
 * Describes a forward pre-check request and its answer. A caller fills the user id, the forward
 * count and one Body per target chat through plain setters, and getApi supplies the endpoint path.
 * The answer is modelled by Response, which pairs a target's DialogInfoDTO with an
 * ExceptionInfoDTO holding a code and a message. No code in this class reads the request fields
 * back; they have setters only.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.IRequestApi;

import java.util.List;

/** Asks which of the targets the user may not forward to; the answer lists those with the reason. */
public class MessageForwardPreCheckApi implements IRequestApi {
    private String userId;
    /**
     * One Body per target chat; setBodies stores the list reference it is given, so later changes
     * to that list show up here.
     */
    private List<Body> bodies;
    /**
     * An int, so it stays 0 unless setForwardCount is called.
     */
    private int forwardCount;

    @Override
    public String getApi() {
        return "/api/msg/forward/precheck";
    }

    public void setUserId(String userId) { this.userId = userId; }
    public void setBodies(List<Body> bodies) { this.bodies = bodies; }
    public void setForwardCount(int forwardCount) { this.forwardCount = forwardCount; }

    /**
     * A target chat, keyed by peerUid and dialogType, with its name and avatar sent alongside.
     */
    public static class Body {
        private String peerUid;
        private int dialogType;
        private String name;
        private String avatar;

        public void setPeerUid(String peerUid) { this.peerUid = peerUid; }
        public void setDialogType(int dialogType) { this.dialogType = dialogType; }
        public void setName(String name) { this.name = name; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
    }

    public static class Response {
        private DialogInfoDTO dialogInfo;
        private ExceptionInfoDTO exceptionInfo;

        public DialogInfoDTO getDialogInfo() { return dialogInfo; }
        public void setDialogInfo(DialogInfoDTO dialogInfo) { this.dialogInfo = dialogInfo; }
        public ExceptionInfoDTO getExceptionInfo() { return exceptionInfo; }
        public void setExceptionInfo(ExceptionInfoDTO exceptionInfo) { this.exceptionInfo = exceptionInfo; }

        /**
         * Setters exist for all four fields, but only peerUid and name can be read back.
         */
        public static class DialogInfoDTO {
            private String peerUid;
            private int dialogType;
            private String name;
            private String avatar;

            public String getPeerUid() { return peerUid; }
            public void setPeerUid(String peerUid) { this.peerUid = peerUid; }
            public void setDialogType(int dialogType) { this.dialogType = dialogType; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public void setAvatar(String avatar) { this.avatar = avatar; }
        }

        /**
         * description has a setter but no getter, so callers can read only code and message.
         */
        public static class ExceptionInfoDTO {
            private int code;
            private String message;
            private String description;

            public int getCode() { return code; }
            public void setCode(int code) { this.code = code; }
            public String getMessage() { return message; }
            public void setMessage(String message) { this.message = message; }
            public void setDescription(String description) { this.description = description; }
        }
    }
}
