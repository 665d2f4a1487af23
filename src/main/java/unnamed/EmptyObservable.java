package unnamed;

public final class EmptyObservable extends BaseSingle<Object> {
    public static final BaseSingle<Object> instance = new EmptyObservable();

    @Override // unnamed.BaseSingle
    public void subscribeActual(SingleObserver<? super Object> observer) {
        // Never signals success or error; the observer only receives onSubscribe.
        observer.onSubscribe(CompletableErrors.NEVER);
    }
}
