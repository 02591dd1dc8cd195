/*
 * Pairs a subset's fixed id, name and default flag with a contact list and an online count that
 * are set later.
 */
package com.melvavel.jimsdk.db.entity;

import java.util.List;

/** A subset (category) of the user's contacts; the default subset holds the contacts in no other. */
public class SubsetEntity {
    private final String ugUuid;
    private final String ugName;
    private final boolean defaultSubset;
    /**
     * Null until setContactList is called; the list passed in is held by reference, not copied.
     */
    private List<ContactEntity> contactList;
    /**
     * Written only through setOnlineCount; nothing here computes it from the contact list.
     */
    private int onlineCount;

    public SubsetEntity(String ugUuid, String ugName, boolean defaultSubset) {
        this.ugUuid = ugUuid;
        this.ugName = ugName;
        this.defaultSubset = defaultSubset;
    }

    public String getUgUuid() { return ugUuid; }
    public String getUgName() { return ugName; }
    public boolean isDefaultSubset() { return defaultSubset; }
    public List<ContactEntity> getContactList() { return contactList; }
    public void setContactList(List<ContactEntity> contactList) { this.contactList = contactList; }
    public void setOnlineCount(int onlineCount) { this.onlineCount = onlineCount; }
}
