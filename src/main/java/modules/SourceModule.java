/*
 * Hands out two fixed Source instances created once at class load; each call returns the same
 * object for its kind, and the two never compare equal.
 */
package modules;

public final class SourceModule {
    private static final Source CORE = new Source();
    private static final Source DEVICE = new Source();

    private SourceModule() {
    }

    public static Source coreSource() {
        return CORE;
    }

    public static Source deviceSource() {
        return DEVICE;
    }
}
