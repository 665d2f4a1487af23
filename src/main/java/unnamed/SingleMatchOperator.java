/*
 * Turns a Single into a Single<Boolean> by testing its success value against a fixed value with a
 * BiPredicate. Errors and the subscription pass straight through to the downstream observer.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.BiPredicate;

public final class SingleMatchOperator<T> extends Single<Boolean> {

    public final Object value;

    public final BiPredicate<Object, Object> comparer;

    public final Single<T> source;

    public SingleMatchOperator(Single<T> source, Object value, BiPredicate<Object, Object> comparer) {
        this.source = source;
        this.value = value;
        this.comparer = comparer;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super Boolean> observer) {
        source.subscribe(new MatchObserver(observer));
    }

    public final class MatchObserver implements SingleObserver<T> {

        public final SingleObserver<? super Boolean> downstream;

        public MatchObserver(SingleObserver<? super Boolean> observer) {
            this.downstream = observer;
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T t) {
            boolean b;
            try {
                // The predicate receives the source value first and the fixed value second.
                b = comparer.test(t, value);
            } catch (Throwable ex) {
                // Fatal errors are rethrown and others go to onError. The return keeps onSuccess
                // from also being called.
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }
            downstream.onSuccess(b);
        }
    }
}
