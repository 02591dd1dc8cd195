package cn.melvavel.im;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.owen.im.OIM;
import com.owen.im.internal.connect.IMCore;

/**
 * The program's start: sets up the utilities the SDK reads the app through, and the SDK's core.
 */
public class MelvavelApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        OIM.init();
    }

    public static IMCore getCore() {
        return OIM.getInstance().getCore();
    }
}
