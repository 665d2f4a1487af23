/*
 * A Single that relays the source's result unless a timer on the given scheduler fires first. When
 * the timer wins, the source is disposed and the downstream gets either a TimeoutException or the
 * fallback source's result. TimeoutObserver holds the source's Disposable in its own atomic
 * reference, and the source's callbacks and the timer race to swap it to DISPOSED, so only the
 * first of them reaches the downstream. Disposing from downstream cancels the source, the timer
 * and any running fallback together.
 */
package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class TimeoutObservable<T> extends Single<T> {
    public final SingleSource<T> source;
    public final long timeoutValue;
    public final TimeUnit timeUnit;
    public final Scheduler scheduler;
    public final SingleSource<? extends T> fallback;

    public TimeoutObservable(SingleSource<T> source, long timeout, TimeUnit unit, Scheduler scheduler, SingleSource<? extends T> fallback) {
        this.source = source;
        this.timeoutValue = timeout;
        this.timeUnit = unit;
        this.scheduler = scheduler;
        this.fallback = fallback;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        // The observer is built with the fallback, timeout and unit so it can subscribe to the
        // fallback or compose the timeout message when the timer fires.
        TimeoutObservable.TimeoutObserver<T> timeoutObserver = new TimeoutObservable.TimeoutObserver<>(observer, this.fallback, this.timeoutValue, this.timeUnit);
        // The downstream gets the Disposable before anything starts, so it can cancel both the
        // timer and the source.
        observer.onSubscribe(timeoutObserver);
        // The timer is scheduled before subscribing to the source, so a source that completes
        // synchronously still cancels a timer that is already in place.
        DisposableHelper.replace(timeoutObserver.timer, this.scheduler.scheduleDirect(timeoutObserver, this.timeoutValue, this.timeUnit));
        this.source.subscribe(timeoutObserver);
    }

    public static final class TimeoutObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Runnable, Disposable {
        public static final long serialVersionUID = 37497744973048446L;
        public final SingleObserver<? super T> downstream;
        public final AtomicReference<Disposable> timer;
        public final long timeout;
        public final TimeUnit timeUnit;
        public SingleSource<? extends T> fallbackSource;
        /**
         * Null when no fallback was given; in that case a timeout ends in a TimeoutException.
         */
        public final TimeoutObservable.TimeoutObserver.FallbackObserver<T> fallbackObserver;

        public TimeoutObserver(SingleObserver<? super T> downstream, SingleSource<? extends T> other, long timeout, TimeUnit unit) {
            this.downstream = downstream;
            this.fallbackSource = other;
            this.timeout = timeout;
            this.timeUnit = unit;
            this.timer = new AtomicReference<>();
            if (other != null) {
                this.fallbackObserver = new TimeoutObservable.TimeoutObserver.FallbackObserver<>(downstream);
            } else {
                this.fallbackObserver = null;
            }

        }

        @Override
        public void dispose() {
            // Disposes the source subscription, then the timer, then the fallback subscription if
            // there is one.
            DisposableHelper.dispose(this);
            DisposableHelper.dispose(this.timer);
            TimeoutObservable.TimeoutObserver.FallbackObserver<T> fallbackObserver = this.fallbackObserver;
            if (fallbackObserver != null) {
                DisposableHelper.dispose(fallbackObserver);
            }

        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(this.get());
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce stores d, and if this reference is already DISPOSED because of a timeout or
            // a downstream dispose, it disposes d at once.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onSuccess(T t) {
            Disposable d = this.get();
            // The compareAndSet to DISPOSED decides the race with the timer and with onError; a
            // losing success is dropped.
            if (d != DisposableHelper.DISPOSED && this.compareAndSet(d, DisposableHelper.DISPOSED)) {
                DisposableHelper.dispose(this.timer);
                this.downstream.onSuccess(t);
            }

        }

        @Override
        public void onError(Throwable e) {
            Disposable d = this.get();
            // A losing error cannot reach the downstream, so it goes to RxJavaPlugins.onError.
            if (d != DisposableHelper.DISPOSED && this.compareAndSet(d, DisposableHelper.DISPOSED)) {
                DisposableHelper.dispose(this.timer);
                this.downstream.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }

        }

        @Override
        public void run() {
            // DisposableHelper.dispose returns true only for the call that moves the reference to
            // DISPOSED, so the timer acts only if the source has not already signalled.
            if (DisposableHelper.dispose(this)) {
                SingleSource<? extends T> fallbackObserverLocal = this.fallbackSource;
                if (fallbackObserverLocal == null) {
                    this.downstream.onError(new TimeoutException(ExceptionHelper.timeoutMessage(this.timeout, this.timeUnit)));
                } else {
                    // The field is cleared before subscribing, so the fallback source is not held
                    // after the handoff.
                    this.fallbackSource = null;
                    fallbackObserverLocal.subscribe(this.fallbackObserver);
                }

            }
        }

        /**
         * Passes the fallback's result straight to the downstream; its own reference holds the
         * fallback subscription so the outer dispose can cancel it.
         */
        public static final class FallbackObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T> {
            public static final long serialVersionUID = 2071387740092105509L;
            public final SingleObserver<? super T> downstream;

            public FallbackObserver(SingleObserver<? super T> downstream) {
                this.downstream = downstream;
            }

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.setOnce(this, d);
            }

            @Override
            public void onSuccess(T t) {
                this.downstream.onSuccess(t);
            }

            @Override
            public void onError(Throwable e) {
                this.downstream.onError(e);
            }
        }
    }
}
