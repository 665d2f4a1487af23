/*
 * Emits the source Single's value or error downstream unless the other Publisher signals first; an
 * item or completion from other ends the result with a CancellationException, and an error from
 * other is passed on as it is. TakeUntilMainObserver holds the source's Disposable and
 * OtherObserver holds other's Subscription, and each is swapped to its DISPOSED or CANCELLED
 * marker when it terminates. Only the first terminal event reaches downstream, any later error
 * goes to RxJavaPlugins.onError, and the side that finishes first cancels the other.
 */
package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Relay values from the main Single until the other Publisher signals
 */
public final class TakeUntilObservable<T, U> extends Single<T> {

    public final SingleSource<T> source;

    public final Publisher<U> other;

    public TakeUntilObservable(SingleSource<T> source, Publisher<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        TakeUntilMainObserver<T> parent = new TakeUntilMainObserver<>(observer);
        // Downstream receives the parent first, so it can dispose before either upstream is
        // subscribed.
        observer.onSubscribe(parent);
        // other is subscribed before source, so if it signals synchronously the parent is already
        // DISPOSED and the setOnce in onSubscribe disposes the source's Disposable at once.
        other.subscribe(parent.otherObserver);
        source.subscribe(parent);
    }

    public static final class TakeUntilMainObserver<T>
    extends AtomicReference<Disposable>
    implements SingleObserver<T>, Disposable {

        public static final long serialVersionUID = -622603812305745221L;

        public final SingleObserver<? super T> downstream;

        public final OtherObserver otherObserver;

        public TakeUntilMainObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
            this.otherObserver = new OtherObserver(this);
        }

        /**
         * Called from OtherObserver; getAndSet picks a single winner against onSuccess and
         * onError, disposes the source's Disposable if one was set and sends e downstream, while a
         * losing call routes e to RxJavaPlugins.onError.
         */
        public void fail(Throwable e) {
            if (get() != DisposableHelper.DISPOSED) {
                Disposable d = getAndSet(DisposableHelper.DISPOSED);
                if (d != DisposableHelper.DISPOSED) {
                    if (d != null) {
                        d.dispose();
                    }
                    downstream.onError(e);
                    return;
                }
            }
            RxJavaPlugins.onError(e);
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
            otherObserver.cancel();
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onSuccess(T value) {
            // Cancelling other first stops a late item from calling fail after the value has been
            // delivered.
            otherObserver.cancel();

            if (getAndSet(DisposableHelper.DISPOSED) != DisposableHelper.DISPOSED) {
                downstream.onSuccess(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            otherObserver.cancel();

            if (get() != DisposableHelper.DISPOSED) {
                if (getAndSet(DisposableHelper.DISPOSED) != DisposableHelper.DISPOSED) {
                    downstream.onError(e);
                    return;
                }
            }
            RxJavaPlugins.onError(e);
        }
    }

    public static final class OtherObserver
    extends AtomicReference<Subscription>
    implements FlowableSubscriber<Object> {

        public static final long serialVersionUID = 5170026210238877381L;

        public final TakeUntilMainObserver<?> parent;

        public OtherObserver(TakeUntilMainObserver<?> parent) {
            this.parent = parent;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // Requests Long.MAX_VALUE items, which is unbounded, since only the first item
            // matters.
            SubscriptionHelper.setOnce(this, s, Long.MAX_VALUE);
        }

        @Override
        public void onNext(Object t) {
            // SubscriptionHelper.cancel returns true only for the call that actually cancels, so a
            // second item or a race with cancel() cannot fail the parent twice.
            if (SubscriptionHelper.cancel(this)) {
                parent.fail(new CancellationException());
            }
        }

        @Override
        public void onError(Throwable t) {
            parent.fail(t);
        }

        @Override
        public void onComplete() {
            // lazySet marks this observer CANCELLED without cancelling, because the upstream has
            // already completed; the check skips the case where the main side already cancelled
            // it.
            if (get() != SubscriptionHelper.CANCELLED) {
                lazySet(SubscriptionHelper.CANCELLED);
                parent.fail(new CancellationException());
            }
        }

        public void cancel() {
            SubscriptionHelper.cancel(this);
        }
    }
}
