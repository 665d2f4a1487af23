package unnamed;

public final class JustSingle<T> extends BaseSingle<T> {
    public final T value;

    public JustSingle(T value) {
        this.value = value;
    }

    /**
     * Emits synchronously: onSubscribe, then onSuccess with the value given at construction.
     */
    @Override
    public void subscribeActual(dyg<? super T> observer) {
        observer.onSubscribe(e85.g());
        observer.onSuccess(value);
    }
}
