package com.melvavel.jimsdk.db.dao;

import com.melvavel.jimsdk.db.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The friends, by uid. */
public class ContactDao {
    private final Map<String, ContactEntity> contacts = new ConcurrentHashMap<>();

    public ContactEntity getContact(String uid) {
        return uid == null ? null : contacts.get(uid);
    }

    /** The friends among the uids, in their order. */
    public List<ContactEntity> n(List<String> uids) {
        List<ContactEntity> found = new ArrayList<>();
        for (String uid : uids) {
            ContactEntity contact = getContact(uid);
            if (contact != null) found.add(contact);
        }
        return found;
    }

    public List<ContactEntity> getAllContacts() {
        return new ArrayList<>(contacts.values());
    }

    public void insertOrUpdate(ContactEntity contact) {
        contacts.put(contact.getFriendUserUID(), contact);
    }
}
