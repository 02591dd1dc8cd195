/*
 * Robolectric tests for thin adapter classes of the app: factories that build Android platform
 * objects, Sentry helpers that forward to IScopes, permission helpers that report to an
 * OnPermissionCallback, and a helper that relays slider touches. Most tests record each call or
 * event as a string and compare the list with one expected list, so both the order and the exact
 * arguments are checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.session.MediaSession;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.slider.RangeSlider;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;

import io.sentry.Hint;
import io.sentry.IScopes;
import io.sentry.ProfilingTraceData;
import io.sentry.ScopeCallback;
import io.sentry.SentryEvent;
import io.sentry.protocol.Feedback;
import io.sentry.protocol.SentryId;
import io.sentry.protocol.SentryTransaction;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformAdaptersTest {
    @Test
    public void factoriesBuildThePlatformObjects() {
        // The id and the display name passed in must both come back unchanged from the built
        // group.
        assertEquals("chat", NotificationChannelGroupFactory.createChannelGroup("chat", "Chats").getId());
        assertEquals("Chats", NotificationChannelGroupFactory.createChannelGroup("chat", "Chats").getName());
        // Two points built separately from 1920, 1080 and 30 must compare equal, so value equality
        // is what is tested.
        assertEquals(PerformancePointFactory.createPerformancePoint(1920, 1080, 30),
                PerformancePointFactory.createPerformancePoint(1920, 1080, 30));
        // Each call must give a new builder, so callers never share one builder's state.
        assertNotSame(PlaybackStateEventFactory.createBuilder(), PlaybackStateEventFactory.createBuilder());
        // A freshly built session is not active; releasing it frees the platform session.
        MediaSession session = MediaSessionFactory.createMediaSession(RuntimeEnvironment.getApplication(), "player", new Bundle());
        assertFalse(session.isActive());
        session.release();
    }

    @Test
    public void sentryHelpersForwardToTheFullScopesCalls() {
        List<String> calls = new ArrayList<>();
        SentryId id = new SentryId();
        // The proxy logs every IScopes call as the method name, its parameter type names and a
        // marker per argument: null, hint for a Hint, arg otherwise.
        IScopes scopes = (IScopes) Proxy.newProxyInstance(IScopes.class.getClassLoader(), new Class[]{IScopes.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.stream(method.getParameterTypes()).map(Class::getSimpleName).toList()
                            + (args == null ? "" : Arrays.stream(args).map(a -> a == null ? "null" : a instanceof Hint ? "hint" : "arg").toList()));
                    // Methods returning a SentryId give back id, so each capture helper can be
                    // checked to return what the scopes returned.
                    return method.getReturnType() == SentryId.class ? id : null;
                });
        ScopeCallback callback = scope -> { };
        Hint hint = new Hint();

        SentryScopesHelper.configureScope(scopes, callback);
        assertEquals(id, SentryScopesHelper.captureEvent(scopes, new SentryEvent()));
        assertEquals(id, SentryScopesHelper.captureFeedback(scopes, new Feedback("msg")));
        assertEquals(id, SentryScopesHelper.captureFeedback(scopes, new Feedback("msg"), hint));
        assertEquals(id, SentryScopesHelper.captureTransaction(scopes, null, null, hint));
        // The expected list has no entry for this call, so the helper answers false without
        // calling any IScopes method.
        assertFalse(SentryScopesHelper.isEnabled(scopes));

        // Each helper fills the full signature: configureScope passes a null ScopeType,
        // captureEvent adds its own Hint, the feedback helpers pass null for the hint or
        // ScopeCallback they omit, and captureTransaction passes null profiling data.
        assertEquals(Arrays.asList(
                "configureScope[ScopeType, ScopeCallback][null, arg]",
                "captureEvent[SentryEvent, Hint][arg, hint]",
                "captureFeedback[Feedback, Hint][arg, null]",
                "captureFeedback[Feedback, Hint, ScopeCallback][arg, hint, null]",
                "captureTransaction[SentryTransaction, TraceContext, Hint, " + ProfilingTraceData.class.getSimpleName() + "][null, null, hint, null]"),
                calls);
    }

    @Test
    public void permissionCallbacksReportGrantedAndDeniedLists() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only CAMERA is granted, so RECORD_AUDIO counts as denied.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> events = new ArrayList<>();
        OnPermissionCallback callback = new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                events.add("granted " + permissions + " " + allGranted);
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                events.add("denied " + permissions + " " + doNotAskAgain);
            }
        };
        // The interface declares no methods, so an empty anonymous class is enough.
        OnPermissionInterceptor interceptor = new OnPermissionInterceptor() { };
        List<String> wanted = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // Launching checks both permissions and gives the first two events: CAMERA granted with
        // allGranted false, then RECORD_AUDIO denied with doNotAskAgain true, as no rationale is
        // shown for it.
        PermissionCallbacks.launchPermissionFragment(interceptor, activity, wanted, callback);
        PermissionCallbacks.notifyGranted(interceptor, activity, wanted, wanted.subList(0, 1), true, callback);
        PermissionCallbacks.notifyDenied(interceptor, activity, wanted, wanted.subList(1, 2), false, callback);
        // A null callback reports nothing, and skipCallback adds no event either, so the list ends
        // at four entries.
        PermissionCallbacks.notifyGranted(interceptor, activity, wanted, wanted, true, null);
        PermissionCallbacks.skipCallback(interceptor, activity, wanted, true, callback);

        assertEquals(Arrays.asList(
                "granted [android.permission.CAMERA] false",
                "denied [android.permission.RECORD_AUDIO] true",
                "granted [android.permission.CAMERA] true",
                "denied [android.permission.RECORD_AUDIO] false"), events);
    }

    @Test
    public void sliderTouchHelperReportsStartAndStopToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Material widgets check for a MaterialComponents theme when built, so it is set before
        // the slider is created.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light);
        RangeSlider slider = new RangeSlider(activity);
        List<String> events = new ArrayList<>();
        RangeSlider.OnSliderTouchListener listener = new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(RangeSlider s) {
                // s == slider confirms the helper hands the same slider on to the listener.
                events.add("start " + (s == slider));
            }

            @Override
            public void onStopTrackingTouch(RangeSlider s) {
                events.add("stop " + (s == slider));
            }
        };
        SliderTouchHelper.startTrackingTouch(listener, slider);
        SliderTouchHelper.stopTrackingTouch(listener, slider);
        assertEquals(Arrays.asList("start true", "stop true"), events);
    }
}
