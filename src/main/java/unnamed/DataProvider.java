/*
 * Supplies SizeData through a Kotlin suspend-style fetch, where the Continuation receives the
 * result and the returned Object is either the value or the coroutine suspension marker. The
 * shared default is a RealSizeResolver built over SizeData.ZERO.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.JvmField;
import org.jetbrains.annotations.Nullable;

public interface DataProvider {
    @NonNull2
    public static final Companion CONSTANTS = Companion.INSTANCE;
    @NonNull2
    @JvmField
    public static final DataProvider DEFAULT_INSTANCE = new RealSizeResolver(SizeData.ZERO);

    @Nullable
    Object fetch(@NonNull2 Continuation<? super SizeData> continuation);

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();
    }
}
