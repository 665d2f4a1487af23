package unnamed;

import kotlin.reflect.KClass;

/**
 * type and factory may both return null. A provider that does not override getPriority reports 0.
 */
public interface FactoryProvider<T> {
    @Nullable2
    KClass<T> type();

    @Nullable2
    ResultProvider.Factory<T> factory();

    default int getPriority() {
        return 0;
    }
}
