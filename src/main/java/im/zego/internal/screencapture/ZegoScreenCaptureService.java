/*
 * Bound service that moves itself into the foreground with a low-importance notification when a
 * client binds, and leaves the foreground when it is unbound. onBind builds the notification,
 * creates its channel on Android 8.0 and later, and calls startForeground. It then returns a local
 * binder that hands the client this service instance. A SecurityException from startForeground is
 * caught and recorded in a flag, so binding still succeeds and the client polls
 * occurSecurityException to learn whether foreground start failed.
 */
package im.zego.internal.screencapture;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import unnamed.NotificationChannelFactory;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ZegoScreenCaptureService extends Service {

    public class ZegoScreenCaptureLocalBinder extends Binder {
        public ZegoScreenCaptureService getService() {
            return ZegoScreenCaptureService.this;
        }
    }

    /**
     * Set to true when either startForeground call throws SecurityException and never reset, so it
     * stays true for the life of this instance.
     */
    private boolean occurSecurityException = false;

    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O) {//Android 8.0以上必须设置通知渠道
            builder.setChannelId("notification_id");
        }
        // Registers a channel under the same id given to the builder above, so the notification
        // built below is posted to an existing channel.
        if(sdkInt >= Build.VERSION_CODES.O){
            //创建 NotificationChannel
            NotificationChannel notificationChannel = NotificationChannelFactory.create("notification_id", "notification_name", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        // Android 10 及更高版本调用 startForeground 方法需要添加 foregroundServiceType 参数
        if (sdkInt >= Build.VERSION_CODES.Q) {
            try {
                // On Android 10 and later the media projection type is passed with notification id
                // 110; a SecurityException here is caught so onBind still returns a binder.
                startForeground(110, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } catch (SecurityException e) {
                e.printStackTrace();
                occurSecurityException = true;
            }
        } else {
            try {
                startForeground(110, notification);
            } catch (SecurityException e) {
                e.printStackTrace();
                occurSecurityException = true;
            }
        }
    }

    public boolean occurSecurityException() {
        return occurSecurityException;
    }

    @Override
    public IBinder onBind(Intent intent) {
        createNotificationChannel();
        return new ZegoScreenCaptureLocalBinder();
    }

    @Override
    public boolean onUnbind(Intent i) {
        // Passing true also removes the notification, before the default unbind handling runs.
        stopForeground(true);
        return super.onUnbind(i);
    }
}
