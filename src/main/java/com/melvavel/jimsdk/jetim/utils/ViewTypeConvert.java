package com.melvavel.jimsdk.jetim.utils;

/** A message list's view type: the message type and the direction (1 sent by me, 0 received) in one int; -1 stays -1. */
public final class ViewTypeConvert {
    private ViewTypeConvert() {
    }

    public static int toViewType(int direction, int messageType) {
        // direction must be 0 or 1. For type 8, a received message gives 16 and a sent one 17, and
        // toMessageType(17) is 8.
        return messageType < 0 ? -1 : messageType * 2 + direction;
    }

    public static int toMessageType(int viewType) {
        return viewType < 0 ? -1 : viewType / 2;
    }
}
