package unnamed;

/**
 * Holds one static method with an empty body; calling it does nothing.
 */
public final class NoOpHelper {
    public static void noOp() {
    }
}
