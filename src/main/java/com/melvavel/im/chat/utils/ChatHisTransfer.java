/*
 * A process-wide holder: one screen stores the chosen sender ids and result models, and another
 * reads them back through the same instance. The id set is copied when set but returned live. The
 * results list is stored and returned as the same object the caller passed in.
 */
package com.melvavel.im.chat.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Hands the chat-history sender filter between a history tab and ChatHisSelectUserActivity. */
public final class ChatHisTransfer {
    private static final ChatHisTransfer INSTANCE = new ChatHisTransfer();
    private Set<String> selectedUserIds = new HashSet<>();
    private List<ResultModel> results = new ArrayList<>();

    public static ChatHisTransfer getInstance() {
        return INSTANCE;
    }

    public Set<String> getSelectedUserIds() {
        return selectedUserIds;
    }

    public void setSelectedUserIds(Set<String> selectedUserIds) {
        // Copies the set, so later changes to the caller's set do not reach the stored filter.
        this.selectedUserIds = new HashSet<>(selectedUserIds);
    }

    public List<ResultModel> getResults() {
        return results;
    }

    public void setResults(List<ResultModel> results) {
        // Stores the caller's list itself, unlike setSelectedUserIds, so later edits to that list
        // show up here.
        this.results = results;
    }

    /** Forgets the results; a list already handed out stays as it is. */
    public void clearResults() {
        results = new ArrayList<>();
    }

    /** A chosen sender. */
    public static final class ResultModel {
        private final String userId;
        private final String avatar;

        public ResultModel(String userId, String avatar) {
            this.userId = userId;
            this.avatar = avatar;
        }

        public String getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
