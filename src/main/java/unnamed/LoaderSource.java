package unnamed;

public interface LoaderSource<T> {
    /**
     * May return null, so callers must check before use.
     */
    @Nullable2
    Loader<T> createLoader();
}
