package unnamed;

public abstract class ResultObservable<T> extends Observable3<T> implements Observer2<T> {

    /**
     * @return {@code this} if it already is a {@link SerializedSubject}, otherwise a new
     * {@code SerializedSubject} wrapping {@code this}.
     */
    @CheckResultValue
    @NonNullResult
    public final ResultObservable<T> serialized() {
        // An already serialized subject is returned as is, so it is never wrapped twice.
        if (this instanceof SerializedSubject) {
            return this;
        }
        return new SerializedSubject<T>(this);
    }

    /**
     * Annotated nullable, so callers must handle a null result.
     */
    @CheckResultValue
    @Nullable2
    public abstract Throwable getError();

    @CheckResultValue
    public abstract boolean isSuccess();

    @CheckResultValue
    public abstract boolean isTerminated();

    @CheckResultValue
    public abstract boolean isDisposed();
}
