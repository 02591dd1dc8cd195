package unnamed;

import com.google.android.material.color.utilities.DynamicColor;
import com.google.android.material.color.utilities.DynamicScheme;

import j$.util.function.Function$_CC;

import java.util.function.Function;

/**
 * Like SchemeFunction, but applies DynamicColor.j to the DynamicScheme.
 */
public final class ColorSchemeFunction implements Function {
    public final Function function;

    public ColorSchemeFunction(Function function) {
        this.function = function;
    }

    @Override // java.util.function.Function
    public final Object apply(Object x0) {
        // The input must be a DynamicScheme, or the cast throws.
        return DynamicColor.j(this.function, (DynamicScheme) x0);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }

    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }
}
