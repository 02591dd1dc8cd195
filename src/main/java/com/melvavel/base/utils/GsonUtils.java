/*
 * Hands out the shared Gson from GsonFactory, the same instance on each call.
 */
package com.melvavel.base.utils;

import com.google.gson.Gson;
import com.hjq.gson.factory.GsonFactory;

public final class GsonUtils {
    private GsonUtils() {
    }

    public static Gson getGson() {
        return GsonFactory.getSingletonGson();
    }
}
