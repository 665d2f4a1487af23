package unnamed;

public final class ActionMaybe<T> extends Maybe<T> implements ThrowingSupplier<T> {

    public final ThrowingRunnable action;

    public ActionMaybe(ThrowingRunnable action) {
        this.action = action;
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> observer) {
        Disposable d = Disposable.empty();
        observer.onSubscribe(d);
        // If the observer disposes during onSubscribe, the action never runs.
        if (d.isDisposed()) {
            return;
        }

        try {
            action.run();
        } catch (Throwable ex) {
            Exceptions.b(ex);
            // Once disposed, the error does not go to the observer.
            if (!d.isDisposed()) {
                observer.onError(ex);
            } else {
                RxJavaPlugins.a0(ex);
            }
            return;
        }

        if (!d.isDisposed()) {
            // Never emits onSuccess; a normal run only completes.
            observer.onComplete();
        }
    }

    @Override
    public T get() throws Throwable {
        action.run();
        // The action has no result, so this always returns null.
        return null;
    }
}
