package unnamed;

import j$.util.function.BiConsumer$_CC;

import java.util.function.BiConsumer;

import okhttp3.Request;

/**
 * Lets header pairs from a map's forEach be added to an OkHttp request builder.
 */
public final class HeaderAdder implements BiConsumer {
    public final Request.Builder builder;

    public HeaderAdder(Request.Builder builder) {
        this.builder = builder;
    }

    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer$_CC.$default$andThen(this, biConsumer);
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object x0, Object x1) {
        // addHeader appends, so duplicate names yield repeated headers rather than replacing them.
        this.builder.addHeader((String) x0, (String) x1);
    }
}
