package com.melvavel.jimsdk.db;

import com.owen.im.OIM;

/** The signed-in user's local tables the app reads besides the SDK's. */
public class DbManager {
    private static final DbManager INSTANCE = new DbManager();

    public static DbManager getInstance() {
        return INSTANCE;
    }

    public ContactDao contactDao() {
        return new ContactDao(OIM.getInstance().getCore().getDbHelper());
    }
}
