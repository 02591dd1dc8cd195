package com.melvavel.jimsdk.jetim.model.content.chat;

/** A message's content JSON: "name" is a media message's url, "iImg"/"cImg" an image's or video's thumbnail, "localPath" the file on the device. */
public class MsgBaseContent implements java.io.Serializable {
    protected String name;
    protected String iImg;
    protected String cImg;
    protected String localPath;

    /**
     * The media url. File and sticker content keep their url in other fields and override this.
     */
    public String getUrl() {
        return name;
    }

    public String getThumbUrl() {
        // Uses iImg first and falls back to cImg. Null when neither is set.
        return iImg != null ? iImg : cImg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
