package com.melvavel.jimsdk.jetim.model.content.chat;

/** A file message's content: "name" the file's name, "path" its url, "size" its bytes. */
public class MsgFileContent extends MsgBaseContent {
    private String path;
    private long size;

    public String getFileName() {
        return name;
    }

    /**
     * The url is held in "path" here, because "name" holds the file's name.
     */
    @Override
    public String getUrl() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
