/*
 * Static helpers that forward scope and capture calls to an IScopes, filling the arguments the
 * shorter forms leave out: a fresh Hint for events and envelopes, and null for the trailing
 * parameters of feedback and transaction capture. isEnabled ignores its argument and always
 * answers false.
 */
package unnamed;

import io.sentry.Hint;
import io.sentry.IScopes;
import io.sentry.ScopeCallback;
import io.sentry.SentryEnvelope;
import io.sentry.SentryEvent;
import io.sentry.TraceContext;
import io.sentry.protocol.Feedback;
import io.sentry.protocol.SentryId;
import io.sentry.protocol.SentryTransaction;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SentryScopesHelper {
    public static boolean isEnabled(IScopes iScopes) {
        return false;
    }

    public static void configureScope(IScopes iScopes, @NotNull ScopeCallback scopeCallback) {
        // The first argument is passed as null, so only the callback is supplied.
        iScopes.configureScope(null, scopeCallback);
    }

    @NotNull
    public static SentryId captureEvent(IScopes iScopes, @NotNull SentryEvent sentryEvent) {
        // A new Hint on each call means no hint state is shared between captured events.
        return iScopes.captureEvent(sentryEvent, new Hint());
    }

    @NotNull
    public static SentryId captureEnvelope(IScopes iScopes, @NotNull SentryEnvelope sentryEnvelope) {
        return iScopes.captureEnvelope(sentryEnvelope, new Hint());
    }

    @NotNull
    public static SentryId captureFeedback(IScopes iScopes, @NotNull Feedback feedback) {
        // Passes null as the hint.
        return iScopes.captureFeedback(feedback, null);
    }

    @NotNull
    public static SentryId captureFeedback(IScopes iScopes, @NotNull Feedback feedback, @Nullable Hint hint) {
        // The hint is forwarded as given, possibly null, and a null is passed for the third
        // parameter.
        return iScopes.captureFeedback(feedback, hint, null);
    }

    @ApiStatus.Internal
    @NotNull
    public static SentryId captureTransaction(IScopes iScopes, @NotNull SentryTransaction sentryTransaction, @Nullable TraceContext traceContext, @Nullable Hint hint) {
        // A null is passed for the fourth parameter after the transaction, trace context and hint.
        return iScopes.captureTransaction(sentryTransaction, traceContext, hint, null);
    }
}
