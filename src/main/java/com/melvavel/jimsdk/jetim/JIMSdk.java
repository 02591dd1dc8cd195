package com.melvavel.jimsdk.jetim;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.owen.im.OIM;
import com.owen.im.internal.connect.IMCore;

/** The app's view of the SDK: the signed-in user and the session it works in. */
public final class JIMSdk {
    private static final JIMSdk INSTANCE = new JIMSdk();

    public static JIMSdk getInstance() {
        return INSTANCE;
    }

    private static IMCore core() {
        return OIM.getInstance().getCore();
    }

    /**
     * A new view on each call, reading the core live, so it reflects whoever is signed in when
     * asked.
     */
    public User getUserInfo() {
        return new User();
    }

    /** The session: the app context, the user and the token. */
    public Session getSession() {
        return new Session();
    }

    public static final class Session {
        public Context getContext() {
            return Utils.getApp();
        }

        public User getUser() {
            return new User();
        }

        /** The auth token. */
        public String getToken() {
            return core().getToken();
        }
    }

    public static final class User {
        public String getUserId() {
            return core().getUserId();
        }

        /** The user's own nickname. */
        public String getNickName() {
            // Gives an empty name, not null, while the core has no user info.
            return core().getUserInfo() == null ? "" : core().getUserInfo().getNickName();
        }

        /** How many merged-forward records deep a record opens. */
        public int getMaxForwardLayers() {
            // Fixed at 3; it is not read from the server.
            return 3;
        }
    }

    public Config getConfig() {
        return new Config();
    }

    /** The app's settings. */
    public static final class Config {
        /** The language the app shows, e.g. "en". */
        public String getLanguage() {
            // This is the device locale's language, not a stored app choice.
            return java.util.Locale.getDefault().getLanguage();
        }
    }
}
