package com.melvavel.jimsdk.model;

/** The app's start-up settings from the server. */
public class BootInfo {
    /**
     * Null until filled from the server's reply.
     */
    private ConfigInfo configInfo;

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * A setting left out reads as 0 or null. For the recall time that means never, and for calls
     * that they are not offered.
     */
    public static class ConfigInfo {
        /** How long after sending a message may be recalled; 0 never. */
        private long messageRecallTimeMilli;
        /** 1 when voice and video calls are offered. */
        private int enableAudioAndVideoCalls;
        /** The file store uploads go to. */
        private String oss_config_type;
        /** "0" when group call details are not shown. */
        private String video_source_config;
        /** 1 when only a group's owner and admins see its member count. */
        private int onlyAllowAdminViewGroupPersonCount;
        /** 1 when a group's owner and admins may recall others' messages at any time. */
        private int groupMangerMessageRecallTime;

        public long getMessageRecallTimeMilli() {
            return messageRecallTimeMilli;
        }

        public int getEnableAudioAndVideoCalls() {
            return enableAudioAndVideoCalls;
        }

        public String getOss_config_type() {
            return oss_config_type;
        }

        public String getVideo_source_config() {
            return video_source_config;
        }

        public int getOnlyAllowAdminViewGroupPersonCount() {
            return onlyAllowAdminViewGroupPersonCount;
        }

        public int getGroupMangerMessageRecallTime() {
            return groupMangerMessageRecallTime;
        }
    }
}
