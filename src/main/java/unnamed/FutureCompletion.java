/*
 * Adapts a Kotlin Function2 to a java.util.function BiFunction, passing the first argument through
 * unchanged and the second as a Throwable, and returning whatever invoke returns.
 */
package unnamed;

import java.util.function.BiFunction;
import java.util.function.Function;

import kotlin.jvm.functions.Function2;

public final class FutureCompletion implements BiFunction {
    public final Function2 function;

    public FutureCompletion(Function2 function2) {
        this.function = function2;
    }

    public BiFunction andThen(Function function) {
        return BiFunction.super.andThen(function);
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object x0, Object x1) {
        // A second argument that is not a Throwable throws ClassCastException; null passes the
        // cast and reaches the wrapped function.
        return this.function.invoke(x0, (Throwable) x1);
    }
}
