package unnamed;

public final class SingleDoOnSuccess<T> extends AbstractWithUpstream<T, T> {
    public final Consumer2<? super T> onAfterSuccess;

    public SingleDoOnSuccess(SingleSource<T> source, Consumer2<? super T> onAfterSuccess) {
        super(source);
        this.onAfterSuccess = onAfterSuccess;
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> observer) {
        // Wraps the observer so the callback runs after the value has been delivered.
        this.source.subscribe(new DoOnSuccessObserver<T>(observer, this.onAfterSuccess));
    }

    public static final class DoOnSuccessObserver<T> implements SingleObserver2<T>, Disposable {
        public Disposable upstream;
        public final SingleObserver2<? super T> downstream;
        public final Consumer2<? super T> onAfterSuccess;

        public DoOnSuccessObserver(SingleObserver2<? super T> actual, Consumer2<? super T> onAfterSuccess) {
            this.downstream = actual;
            this.onAfterSuccess = onAfterSuccess;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Rejects a second onSubscribe, so upstream is set only once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // Downstream gets the value first. The callback therefore runs after the value has
            // been delivered and cannot change what downstream received.
            this.downstream.onSuccess(value);
            try {
                this.onAfterSuccess.accept(value);
            } catch (Throwable throwable) {
                Exceptions.throwIfFatal(throwable);
                RxJavaPlugins.onError(throwable);
            }
        }

        @Override
        public void onError(Throwable e) {
            this.downstream.onError(e);
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }
    }
}
