package unnamed;

@FunctionalInterface
public interface ResultMapper<R> {

    /**
     * The argument may be null, so implementations must handle it.
     */
    R transform(@Nullable2 Observable2 isReady);
}
