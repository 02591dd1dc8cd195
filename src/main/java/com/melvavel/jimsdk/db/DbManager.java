package com.melvavel.jimsdk.db;

import com.melvavel.jimsdk.db.dao.ContactDao;
import com.melvavel.jimsdk.db.dao.GroupListDao;

/** The app's local store of friends and groups. */
public final class DbManager {
    private static final DbManager INSTANCE = new DbManager();
    private final ContactDao contactDao = new ContactDao();
    private final GroupListDao groupListDao = new GroupListDao();

    public static DbManager getInstance() {
        return INSTANCE;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public GroupListDao getGroupListDao() {
        return groupListDao;
    }
}
