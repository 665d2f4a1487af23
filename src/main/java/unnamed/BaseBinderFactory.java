package unnamed;

/**
 * A factory that {@link WrapperFactoryKt#createViewHolder} wraps in a {@link ViewHolderWrapper}; its
 * callers call no member of it.
 */
public interface BaseBinderFactory {
}
