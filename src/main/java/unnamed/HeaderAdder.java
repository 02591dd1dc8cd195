/*
 * BiConsumer that adds each name and value pair it receives as a header on one shared OkHttp
 * Request.Builder.
 */
package unnamed;

import java.util.function.BiConsumer;

import okhttp3.Request;

public final class HeaderAdder implements BiConsumer {
    public final Request.Builder builder;

    public HeaderAdder(Request.Builder builder) {
        this.builder = builder;
    }

    public BiConsumer andThen(BiConsumer biConsumer) {
        return BiConsumer.super.andThen(biConsumer);
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object x0, Object x1) {
        // addHeader appends rather than replaces, so a repeated name yields several header lines;
        // both arguments are cast to String.
        this.builder.addHeader((String) x0, (String) x1);
    }
}
