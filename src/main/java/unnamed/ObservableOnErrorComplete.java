/*
 * Relays items and completion unchanged but turns an upstream error into a normal completion when
 * the predicate accepts it. A rejected error is passed on as is. If the predicate itself throws, a
 * non-fatal failure reaches downstream as a CompositeException holding both throwables, while
 * throwIfFatal rethrows fatal ones instead of delivering them. The observer hands itself
 * downstream as the Disposable, so dispose and isDisposed reach the upstream it saved in
 * onSubscribe.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import io.reactivex.rxjava3.exceptions.CompositeException;

public final class ObservableOnErrorComplete<T> extends AbstractObservable<T, T> {

    public final Predicate<? super Throwable> predicate;

    public ObservableOnErrorComplete(ObservableSource<T> source, Predicate<? super Throwable> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new OnErrorCompleteObserver<T>(observer, predicate));
    }

    public static final class OnErrorCompleteObserver<T> implements Observer<T>, Disposable {

        public final Observer<? super T> downstream;

        public final Predicate<? super Throwable> predicate;

        public Disposable upstream;

        public OnErrorCompleteObserver(Observer<? super T> actual, Predicate<? super Throwable> predicate) {
            this.downstream = actual;
            this.predicate = predicate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(upstream, d)) {
                this.upstream = d;

                // Passing this rather than `d` keeps the operator between downstream and upstream
                // for disposal.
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
                // The original error comes first in the composite, followed by the predicate's
                // failure.
                downstream.onError(new CompositeException(t, e));
                return;
            }
            if (b) {
                // An accepted error ends the stream as a completion, so downstream never sees that
                // error.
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
