package unnamed;

import io.sentry.ISentryClient;

import org.jetbrains.annotations.ApiStatus;

/**
 * Static check that reports every ISentryClient as enabled; the argument is never read.
 */
public final class SentryClientCheck {
    @ApiStatus.Internal
    public static boolean isClientEnabled(ISentryClient iSentryClient) {
        return true;
    }
}
