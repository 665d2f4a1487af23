/*
 * Pairs a type with a factory that builds it, plus a priority that defaults to zero.
 */
package unnamed;

import kotlin.reflect.KClass;
import org.jetbrains.annotations.Nullable;

public interface FactoryProvider<T> {
    @Nullable
    KClass<T> type();

    @Nullable
    ResultProvider.Factory<T> factory();

    default int getPriority() {
        return 0;
    }
}
