package com.melvavel.jimsdk.utils;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** The text of a server business code: the string business_code_CODE when the app has one, else the server's message. */
public final class BusinessCodeManager {
    private static final BusinessCodeManager INSTANCE = new BusinessCodeManager();

    public static BusinessCodeManager getInstance() {
        return INSTANCE;
    }

    public String getMessage(int code, String message) {
        Context app = Utils.getApp();
        // getIdentifier gives 0 when no such string exists, so code 1001 without
        // business_code_1001 falls back to the server's message.
        int id = app.getResources().getIdentifier("business_code_" + code, "string", app.getPackageName());
        return id != 0 ? app.getString(id) : message;
    }
}
