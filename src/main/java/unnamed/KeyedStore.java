package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * KeyedStore is a generic storage interface with a {@code String} key.
 */
public interface KeyedStore<T> {
    @Nullable3
    String getKey();

    /**
     * Suspending in Kotlin terms: the Object result is either the outcome or the suspension
     * marker.
     */
    @Nullable3
    Object load(T t, @NonNull2 Continuation<? super Unit> continuation);

    @Nullable3
    Object put(T t, @NonNull2 Continuation<? super Unit> continuation);

    void remove(@Nullable3 String str);
}
