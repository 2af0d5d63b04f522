/*
 * Supplies the core Source from SourceModule.coreSource() and passes it through
 * Checks.checkNotNull with a null-return message. create() and get() share one instance, which a
 * nested holder class creates on first use.
 */
package modules;

import injection.Checks;
import injection.InstanceFactory;

public final class CoreModuleFactory implements InstanceFactory<Source> {
    /**
     * The JVM initializes the holder class on first access, so the shared instance is built then
     * and only once.
     */
    public static final class CoreInstanceHolder {
        public static final CoreModuleFactory instance = new CoreModuleFactory();

        public static CoreModuleFactory getInstance() {
            return instance;
        }
    }

    public static CoreModuleFactory create() {
        return CoreInstanceHolder.getInstance();
    }

    @Override
    public Source get() {
        return provideCore();
    }

    public static Source provideCore() {
        return Checks.checkNotNull(SourceModule.coreSource(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
