package unnamed;

/**
 * Runs a callback with the upstream Disposable before the downstream receives onSubscribe.
 */
public final class SingleDoOnSubscribe2<T> extends BaseSingle<T> {

    public final Consumer2<? super Disposable> onSubscribe;
    public final Single<T> source;

    public SingleDoOnSubscribe2(Single<T> source, Consumer2<? super Disposable> onSubscribe) {
        this.source = source;
        this.onSubscribe = onSubscribe;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> s) {
        source.subscribe(new DoOnSubscribeObserver<>(s, onSubscribe));
    }

    public static final class DoOnSubscribeObserver<T> implements SingleObserver<T> {

        public final SingleObserver<? super T> actual;

        public final Consumer2<? super Disposable> onSubscribeConsumer;

        public boolean done;

        public DoOnSubscribeObserver(SingleObserver<? super T> actual, Consumer2<? super Disposable> onSubscribeConsumer) {
            this.actual = actual;
            this.onSubscribeConsumer = onSubscribeConsumer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // If the callback throws, the upstream is disposed and the downstream gets the error
            // instead of onSubscribe.
            try {
                onSubscribeConsumer.accept(d);
            } catch (Throwable ex) {
                // Fatal errors are rethrown here rather than delivered.
                Exceptions.throwIfFatal(ex);
                // Set so a late success is dropped and a late error goes to the global handler.
                done = true;
                d.dispose();
                CompletableErrors.error(ex, actual);
                return;
            }

            actual.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            if (done) {
                return;
            }
            actual.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            // The downstream already has an error, so a second one is routed to RxJavaPlugins.
            if (done) {
                RxJavaPlugins.onError(e);
                return;
            }
            actual.onError(e);
        }
    }
}
