package unnamed;

import io.reactivex.rxjava3.exceptions.CompositeException;

/**
 * Completes normally in place of an upstream error the predicate accepts; errors it rejects pass
 * on unchanged.
 */
public final class ObservableOnErrorComplete<T> extends AbstractObservable<T, T> {

    public final Predicate2<? super Throwable> predicate;

    public ObservableOnErrorComplete(ObservableSource<T> source, Predicate2<? super Throwable> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(new OnErrorCompleteObserver<T>(observer, predicate));
    }

    public static final class OnErrorCompleteObserver<T> implements Observer2<T>, Disposable {

        public final Observer2<? super T> downstream;

        public final Predicate2<? super Throwable> predicate;

        public Disposable upstream;

        public OnErrorCompleteObserver(Observer2<? super T> actual, Predicate2<? super Throwable> predicate) {
            this.downstream = actual;
            this.predicate = predicate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(upstream, d)) {
                this.upstream = d;

                // Downstream gets this observer, so its dispose calls reach the upstream
                // Disposable.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            boolean b;
            try {
                b = predicate.test(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                downstream.onError(new CompositeException(t, e));
                return;
            }
            if (b) {
                downstream.onComplete();
            } else {
                downstream.onError(t);
            }
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
