package cn.melvavel.im;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.melvavel.jimsdk.db.DbManager;
import com.owen.im.OIM;
import com.owen.im.internal.connect.IMCore;
import com.owen.im.internal.listener.SimpleConnectListener;

/**
 * The program's start: sets up the utilities the SDK reads the app through, and the SDK's core;
 * each sign-in fetches the user's contacts.
 */
public class MelvavelApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before OIM.init, because the SDK reads the app through these utilities.
        Utils.init(this);
        OIM.init();
        // Added alongside the activity's own connect listener, so contacts are synced on every
        // sign-in, whatever screen is showing.
        getCore().addConnectListener(new SimpleConnectListener() {
            @Override
            public void onSignedIn(String uid) {
                DbManager.getInstance().sync();
            }
        });
    }

    public static IMCore getCore() {
        return OIM.getInstance().getCore();
    }
}
