package unnamed;

/**
 * Holds the {@link BaseBinderFactory} it was made for ({@link WrapperFactoryKt#createViewHolder}).
 */
public final class ViewHolderWrapper {
    public final BaseBinderFactory factory;

    public ViewHolderWrapper(BaseBinderFactory factory) {
        this.factory = factory;
    }
}
