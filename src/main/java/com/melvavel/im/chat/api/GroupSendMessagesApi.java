package com.melvavel.im.chat.api;

import java.io.Serializable;
import java.util.List;

/** A sent broadcast of the user's list: its label and targets. */
public class GroupSendMessagesApi {
    public static class Result {
        /**
         * Holds only result types, with no request or path. Each record describes one broadcast by
         * its label and lists its friend and group targets.
         */
        public static class RecordsBean implements Serializable {
            private String labelId;
            private String label;
            private List<String> userUidList;
            private List<String> groupUidList;

            public String getLabelId() {
                return labelId;
            }

            public String getLabel() {
                return label;
            }

            public List<String> getUserUidList() {
                return userUidList;
            }

            public List<String> getGroupUidList() {
                return groupUidList;
            }
        }
    }
}
