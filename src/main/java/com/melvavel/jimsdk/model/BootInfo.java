package com.melvavel.jimsdk.model;

/** The app's start-up settings from the server. */
public class BootInfo {
    private ConfigInfo configInfo;

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public static class ConfigInfo {
        /** How long after sending a message may be recalled; 0 never. */
        private long messageRecallTimeMilli;
        /** 1 when voice and video calls are offered. */
        private int enableAudioAndVideoCalls;

        public long getMessageRecallTimeMilli() {
            return messageRecallTimeMilli;
        }

        public int getEnableAudioAndVideoCalls() {
            return enableAudioAndVideoCalls;
        }
    }
}
