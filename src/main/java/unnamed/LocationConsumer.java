/*
 * Bridges an androidx Consumer to java.util.function.Consumer so a Location can be handed to code
 * that expects the standard interface.
 */
package unnamed;

import android.location.Location;

import java.util.function.Consumer;

public final class LocationConsumer implements Consumer {
    public final androidx.core.util.Consumer consumer;

    public LocationConsumer(androidx.core.util.Consumer consumer) {
        this.consumer = consumer;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object x0) {
        // Non-Location values throw ClassCastException before the wrapped consumer is reached.
        this.consumer.accept((Location) x0);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
