package com.melvavel.jimsdk.db;

import android.text.TextUtils;

import com.melvavel.jimsdk.db.dao.MessageTempDao;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.db.entity.GroupListEntity;
import com.melvavel.jimsdk.db.entity.SubsetEntity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.IRequestApi;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's contacts and groups, kept in memory as the server's contact list gave
 * them at the last sync (sync() runs when the user signs in).
 */
public final class DbManager {
    /**
     * One store for the whole process; every caller shares the same maps.
     */
    private static final DbManager INSTANCE = new DbManager();
    /**
     * These are concurrent maps, so readers on any thread can run while sync's answer writes on
     * the main thread. They take no null keys or values.
     */
    private final Map<String, ContactEntity> contacts = new ConcurrentHashMap<>();
    private final Map<String, GroupListEntity> groups = new ConcurrentHashMap<>();
    private final ContactDao contactDao = new ContactDao();
    private final GroupListDao groupListDao = new GroupListDao();
    private final SubsetDao subsetDao = new SubsetDao();
    private final MessageTempDao messageTempDao = new MessageTempDao();

    public static DbManager getInstance() {
        return INSTANCE;
    }

    /** Empties the store, then fills it with the server's contact list (answered on the main thread). */
    public void sync() {
        // The maps are cleared before the request is sent. Until the answer arrives, or for good
        // if the request fails, the store is empty.
        contacts.clear();
        groups.clear();
        // There is no lifecycle owner, so the answer is applied even with no screen open. A
        // failure goes to HttpListener's default handling.
        HttpEngine.requestWithoutLifecycle(new ContactListApi(), new SimpleHttpCallback<HttpData<ContactList>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<ContactList> result) {
                // If a uid repeats, the last entry in the reply wins.
                for (ContactEntity c : result.getData().friends) contacts.put(c.getFriendUserUID(), c);
                for (GroupListEntity g : result.getData().groups) groups.put(g.getGroupId(), g);
            }
        });
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public GroupListDao getGroupListDao() {
        return groupListDao;
    }

    public SubsetDao getSubsetDao() {
        return subsetDao;
    }

    public MessageTempDao messageTempDao() {
        return messageTempDao;
    }

    /**
     * An inner class, so it reads this singleton's maps directly.
     */
    public final class ContactDao {
        public ContactEntity getContact(String uid) {
            // A null uid returns null, because the concurrent map would throw on a null key.
            return uid == null ? null : contacts.get(uid);
        }

        /** The remark the user gave the contact, or null. */
        public String getRemark(String uid) {
            ContactEntity contact = getContact(uid);
            return contact == null ? null : contact.getRemarks();
        }

        /** The contacts of the subset; the default subset also holds those of none. */
        public List<ContactEntity> getContactsBySubset(String ugUuid, boolean isDefault) {
            List<ContactEntity> list = new ArrayList<>();
            for (ContactEntity c : contacts.values()) {
                // && binds before ||. With isDefault, contacts whose ugUuid is null or empty are
                // added as well; without it, only exact matches are.
                if (TextUtils.equals(c.getUgUuid(), ugUuid) || isDefault && TextUtils.isEmpty(c.getUgUuid())) list.add(c);
            }
            return list;
        }

        /** The contacts among the uids, in their order. */
        public List<ContactEntity> getContacts(List<String> uids) {
            List<ContactEntity> found = new ArrayList<>();
            // Unknown uids are skipped, so the result can be shorter than uids. A repeated uid
            // appears twice, and a null uid throws on containsKey.
            for (String uid : uids) if (contacts.containsKey(uid)) found.add(contacts.get(uid));
            return found;
        }

        public List<ContactEntity> getAllContacts() {
            // This is a copy, so changing it does not touch the store. The order is the map's, not
            // sorted.
            return new ArrayList<>(contacts.values());
        }

        public void insertOrUpdate(ContactEntity contact) {
            // Replaces any contact stored under the same uid.
            contacts.put(contact.getFriendUserUID(), contact);
        }
    }

    public final class GroupListDao {
        public GroupListEntity getGroup(String groupId) {
            return groupId == null ? null : groups.get(groupId);
        }

        public List<GroupListEntity> getAllGroups() {
            return new ArrayList<>(groups.values());
        }

        /** The groups among the ids, in their order. */
        public List<GroupListEntity> getGroups(List<String> groupIds) {
            List<GroupListEntity> found = new ArrayList<>();
            // Unknown ids are skipped, a repeated id appears twice, and a null id throws on
            // containsKey.
            for (String id : groupIds) if (groups.containsKey(id)) found.add(groups.get(id));
            return found;
        }

        public void insertOrUpdate(GroupListEntity group) {
            groups.put(group.getGroupId(), group);
        }
    }

    /** The server keeps no subsets: every contact is in the default one. */
    public final class SubsetDao {
        public List<SubsetEntity> getAllSubsets() {
            // A new one-item list on each call, holding only the default subset.
            return Collections.singletonList(new SubsetEntity("", "", true));
        }
    }

    /**
     * Gson fills these by field name from the reply's data object.
     */
    static final class ContactList {
        List<ContactEntity> friends;
        List<GroupListEntity> groups;
    }

    static final class ContactListApi implements IRequestApi {
        @Override
        public String getApi() {
            // HttpEngine appends this to the server's API base URL.
            return "/api/contact/list";
        }
    }
}
