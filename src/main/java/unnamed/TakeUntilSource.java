/*
 * RxJava operator that relays items from a main source until a second source emits, completes or
 * errors, then ends the downstream. Both sources feed one TakeUntilMainObserver. When either side
 * terminates, it disposes the other side. Every signal then goes through HalfSerializer using the
 * observer's own counter and AtomicThrowable, so downstream calls never overlap.
 */
package unnamed;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.AtomicThrowable;
import io.reactivex.rxjava3.internal.util.HalfSerializer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class TakeUntilSource<T, U> extends AbstractObservable<T, T> {
    public final ObservableSource<? extends U> other;

    public TakeUntilSource(ObservableSource<T> source, ObservableSource<? extends U> other) {
        super(source);
        this.other = other;
    }

    @Override
    public void subscribeActual(Observer<? super T> child) {
        TakeUntilMainObserver<T, U> parent = new TakeUntilMainObserver<T, U>(child);
        // The downstream gets its Disposable before either source is subscribed, so it can dispose
        // at once.
        child.onSubscribe(parent);
        // Other is subscribed first; if it signals immediately, upstream is already disposed when
        // the main source subscribes, and setOnce disposes that subscription on arrival.
        other.subscribe(parent.otherObserver);
        source.subscribe(parent);
    }

    /**
     * This object's own AtomicInteger state and the resources are passed to HalfSerializer with
     * every signal. That lets items and terminal events coming from both sources reach downstream
     * one at a time.
     */
    public static final class TakeUntilMainObserver<T, U> extends AtomicInteger implements Observer<T>, Disposable {

        public static final long serialVersionUID = 1418547743690811973L;
        public final Observer<? super T> downstream;
        public final AtomicReference<Disposable> upstream;
        public final OtherObserver otherObserver;
        public final AtomicThrowable resources;

        public TakeUntilMainObserver(Observer<? super T> downstream) {
            this.downstream = downstream;
            this.upstream = new AtomicReference<>();
            this.otherObserver = new OtherObserver();
            this.resources = new AtomicThrowable();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce keeps only the first Disposable; if dispose already ran, the incoming one is
            // disposed.
            DisposableHelper.setOnce(upstream, d);
        }

        @Override
        public void onNext(T t) {
            HalfSerializer.onNext(downstream, t, this, resources);
        }

        @Override
        public void onError(Throwable t) {
            // The main source ended, so the other subscription is cancelled before the terminal
            // event goes downstream.
            DisposableHelper.dispose(otherObserver);
            HalfSerializer.onError(downstream, t, this, resources);
        }

        @Override
        public void onComplete() {
            DisposableHelper.dispose(otherObserver);
            HalfSerializer.onComplete(downstream, this, resources);
        }

        public void otherError(Throwable ex) {
            DisposableHelper.dispose(upstream);
            HalfSerializer.onError(downstream, ex, this, resources);
        }

        public void otherComplete() {
            DisposableHelper.dispose(upstream);
            HalfSerializer.onComplete(downstream, this, resources);
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(upstream);
            DisposableHelper.dispose(otherObserver);
        }

        @Override
        public boolean isDisposed() {
            // Only the main upstream is checked; dispose and any stop from other mark it disposed,
            // but the main source's own completion does not.
            return DisposableHelper.isDisposed(upstream.get());
        }

        /**
         * Observe the other source until it completes or errors.
         */
        public final class OtherObserver extends AtomicReference<Disposable>
                implements Observer<U> {
            public static final long serialVersionUID = -8693423678067375039L;

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.setOnce(this, d);
            }

            @Override
            public void onNext(U t) {
                // An item counts as a stop signal: this subscription is cancelled first so it
                // sends nothing more, then the main stream completes.
                DisposableHelper.dispose(this);
                otherComplete();
            }

            @Override
            public void onError(Throwable t) {
                otherError(t);
            }

            @Override
            public void onComplete() {
                otherComplete();
            }
        }
    }
}
