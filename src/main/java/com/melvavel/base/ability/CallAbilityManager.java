package com.melvavel.base.ability;

/**
 * Stand-in for the voice and video call service, an outside service the app cannot have here: it
 * only keeps the call that was asked for.
 */
public final class CallAbilityManager {
    private static final CallAbilityManager INSTANCE = new CallAbilityManager();
    private String callChatId;
    private boolean video;

    public static CallAbilityManager getInstance() {
        return INSTANCE;
    }

    public void startCall(String chatId, String chatName, String chatAvatar, boolean isVideo) {
        // chatName and chatAvatar are not kept. A new call replaces the previous one.
        callChatId = chatId;
        video = isVideo;
    }

    /** Joins the group call of chatId (the call's chat). */
    public void joinGroupCall(boolean isVideo, String chatId, String inviterName) {
        // Sets the same fields as startCall, so a group call also makes isCalling() true.
        // inviterName is not kept.
        callChatId = chatId;
        video = isVideo;
    }

    public boolean isCalling() {
        // No method here sets callChatId back to null, so once a call is asked for this stays
        // true.
        return callChatId != null;
    }

    /** The chat of the call last asked for, or null. */
    public String getCallChatId() {
        return callChatId;
    }

    public boolean isVideo() {
        return video;
    }
}
