/*
 * Extends ItemHolder with a typed reference to its NetMaterialItem store, so callers can use the
 * store and the held value together.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.functions.Function2;

@StabilityInferred(parameters = 0)
public final class KeyedHolder<KEY, T extends CustomerProfile> extends ItemHolder<T> {
    public static final int stable = 8;

    @NonNull
    public final NetMaterialItem<KEY, T> store;

    public KeyedHolder(@NonNull NetMaterialItem<KEY, T> store, @NonNull T data) {
        super(store, data);
        // The store is kept again here with its KEY type so getStore and withStore can return it
        // fully typed.
        this.store = store;
    }

    @NonNull
    public final NetMaterialItem<KEY, T> getStore() {
        return this.store;
    }

    /**
     * Hands the store and the held value to block and returns the block's result.
     */
    public final <R> R withStore(@NonNull Function2<? super NetMaterialItem<KEY, T>, ? super T, ? extends R> block) {
        return block.invoke(getStore(), getValue());
    }
}
