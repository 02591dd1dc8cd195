package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.TonalPalette;

import java.util.function.Function;

/**
 * Like SchemeFunction, but gives the hue of the palette that the function picks for a DynamicScheme.
 */
public final class ColorSchemeFunction implements Function {
    public final Function function;

    public ColorSchemeFunction(Function function) {
        this.function = function;
    }

    @Override // java.util.function.Function
    public final Object apply(Object x0) {
        // The input must be a DynamicScheme, or the cast throws.
        return ((TonalPalette) this.function.apply((DynamicScheme) x0)).getHue();
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }
}
