package com.owen.im.internal.listener;

public interface SubsetUpdatedListener {
    /** removed, added and changed follow the event operate value -1, 1 and 2. */
    void onSubsetMemberChanged(String uguUserUid, String uguUgUuid, boolean removed, boolean added, boolean changed);

    /**
     * These three flags follow the same operate mapping as the member changes.
     */
    void onSubsetChanged(String ugUuid, String ugName, int ugOrder, int ugType, boolean removed, boolean added, boolean changed);
}
