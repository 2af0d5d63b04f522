/*
 * Supplies the device Source from SourceModule.deviceSource() and passes it through
 * Checks.checkNotNull with a null-return message. create() and get() share one instance, which a
 * nested holder class creates on first use.
 */
package modules;

import injection.Checks;
import injection.InstanceFactory;

public final class DeviceModuleFactory implements InstanceFactory<Source> {
    /**
     * The JVM initializes the holder class on first access, so the shared instance is built lazily
     * and only once.
     */
    public static final class DeviceInstanceHolder {
        public static final DeviceModuleFactory instance = new DeviceModuleFactory();

        public static DeviceModuleFactory getInstance() {
            return instance;
        }
    }

    public static DeviceModuleFactory create() {
        return DeviceInstanceHolder.getInstance();
    }

    @Override
    public Source get() {
        return provideDevice();
    }

    public static Source provideDevice() {
        return Checks.checkNotNull(SourceModule.deviceSource(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
