/*
 * Wraps the given binder factory in a new ViewHolderWrapper on each call.
 */
package unnamed;

public final class WrapperFactoryKt {
    @NonNullType
    public static final ViewHolderWrapper createViewHolder(@NonNullType BaseBinderFactory $this$createViewHolder) {
        return new ViewHolderWrapper($this$createViewHolder);
    }
}
