package unnamed;

import io.reactivex.rxjava3.exceptions.CompositeException;

/**
 * Runs the onError consumer before passing any error downstream. Subscribe and success signals
 * pass straight through.
 */
public final class ErrorHandlingObservable<T> extends svg<T> {
    public final yyg<T> source;
    public final nu3<? super Throwable> onError;

    public ErrorHandlingObservable(yyg<T> upstream, nu3<? super Throwable> consumer) {
        this.source = upstream;
        this.onError = consumer;
    }

    @Override
    public void N1(final dyg<? super T> observer) {
        this.source.b(new ErrorHandlingObserver(observer));
    }

    public final class ErrorHandlingObserver implements dyg<T> {
        public final dyg<? super T> downstream;

        public ErrorHandlingObserver(dyg<? super T> observer) {
            this.downstream = observer;
        }

        @Override
        public void onError(Throwable e) {
            Throwable throwable = e;
            try {
                ErrorHandlingObservable.this.onError.accept(throwable);
            } catch (Throwable e2) {
                // If the consumer itself throws, downstream gets a CompositeException with the
                // original error first and the consumer's error second.
                sy5.b(e2);
                throwable = new CompositeException(new Throwable[]{e, e2});
            }
            this.downstream.onError(throwable);
        }

        @Override
        public void onSubscribe(e85 d) {
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T t) {
            this.downstream.onSuccess(t);
        }
    }
}
