package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

/**
 * KeyedStore is a generic storage interface with a {@code String} key.
 */
public interface KeyedStore<T> {
    @Nullable
    String getKey();

    /**
     * Suspending in Kotlin terms: the Object result is either the outcome or the suspension
     * marker.
     */
    @Nullable
    Object load(T t, @NonNull2 Continuation<? super Unit> continuation);

    @Nullable
    Object put(T t, @NonNull2 Continuation<? super Unit> continuation);

    void remove(@Nullable String str);
}
