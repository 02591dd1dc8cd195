/*
 * Checks the screen-capture service's foreground life cycle under Robolectric. Binding returns a
 * local binder that hands back the same service and reports no security exception. The service
 * runs in the foreground with notification 110 on a low-importance channel named notification_id.
 * Unbinding stops the foreground state.
 */
package im.zego.internal.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ZegoScreenCaptureServiceTest {
    @Test
    public void bindRunsInTheForegroundAndUnbindStops() {
        // create() runs only onCreate; onBind and onUnbind are then called directly instead of
        // through bindService.
        ServiceController<ZegoScreenCaptureService> controller = Robolectric.buildService(ZegoScreenCaptureService.class).create();
        ZegoScreenCaptureService service = controller.get();

        ZegoScreenCaptureService.ZegoScreenCaptureLocalBinder binder =
                (ZegoScreenCaptureService.ZegoScreenCaptureLocalBinder) service.onBind(new Intent());

        assertEquals(service, binder.getService());
        assertFalse(service.occurSecurityException());
        // The shadow records the notification passed to startForeground, so a non-null value shows
        // the service went into the foreground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(110, shadowOf(service).getLastForegroundNotificationId());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("notification_id");
        // The channel is found by the same id that the foreground notification names below.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals("notification_id", shadowOf(service).getLastForegroundNotification().getChannelId());

        service.onUnbind(new Intent());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
