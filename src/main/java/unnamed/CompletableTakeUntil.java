/*
 * Mirrors the main Completable to the downstream, but ends early when the other source terminates
 * first. subscribeActual gives the downstream the parent before it subscribes either source. The
 * parent keeps the main upstream's Disposable in itself. It also owns TakeUntilOtherObserver,
 * which keeps the trigger's Disposable. Each terminal path disposes the side that did not fire.
 * The AtomicBoolean decides which signal wins.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CompletableTakeUntil extends Completable {
    public final Completable source;
    public final CompletableSource other;

    public CompletableTakeUntil(Completable source, CompletableSource other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        TakeUntilMainObserver parent = new TakeUntilMainObserver(observer);
        // The downstream can dispose before any source is subscribed; dispose then sets the flag
        // and disposes both sides.
        observer.onSubscribe(parent);
        // The trigger is subscribed first. If it terminates during its own subscription, the
        // parent's reference is already disposed, and setOnce disposes the main source as soon as
        // it subscribes.
        this.other.subscribe(parent.otherObserver);
        this.source.subscribe(parent);
    }

    /**
     * The once flag lets exactly one of complete, error, dispose, onComplete or onError reach
     * downstream or finish cleanup. Later errors go to RxJavaPlugins.onError instead.
     */
    public static final class TakeUntilMainObserver extends AtomicReference<Disposable> implements CompletableObserver, Disposable {
        public static final long SERIAL_VERSION_ID = 3533011714830024923L;
        public final CompletableObserver downstream;
        public final TakeUntilOtherObserver otherObserver;
        public final AtomicBoolean once;

        public TakeUntilMainObserver(CompletableObserver downstream) {
            this.downstream = downstream;
            this.otherObserver = new TakeUntilOtherObserver(this);
            this.once = new AtomicBoolean();
        }

        /**
         * Called when the trigger completes. It cuts off the main source by disposing its
         * upstream, then completes downstream in its place.
         */
        public void complete() {
            if (this.once.compareAndSet(false, true)) {
                DisposableHelper.dispose(this);
                this.downstream.onComplete();
            }
        }

        /**
         * Called when the trigger fails. An error that loses the race is still reported to
         * RxJavaPlugins rather than dropped.
         */
        public void error(Throwable e) {
            if (this.once.compareAndSet(false, true)) {
                DisposableHelper.dispose(this);
                this.downstream.onError(e);
                return;
            }
            RxJavaPlugins.onError(e);
        }

        @Override
        public void dispose() {
            if (this.once.compareAndSet(false, true)) {
                DisposableHelper.dispose(this);
                DisposableHelper.dispose(this.otherObserver);
            }
        }

        @Override
        public boolean isDisposed() {
            // Returns true after any terminal signal, not only after dispose, because every path
            // sets the same flag.
            return this.once.get();
        }

        @Override
        public void onComplete() {
            // The main source finished first, so only the trigger's subscription needs disposing.
            if (this.once.compareAndSet(false, true)) {
                DisposableHelper.dispose(this.otherObserver);
                this.downstream.onComplete();
            }
        }

        @Override
        public void onError(Throwable e) {
            if (this.once.compareAndSet(false, true)) {
                DisposableHelper.dispose(this.otherObserver);
                this.downstream.onError(e);
                return;
            }
            RxJavaPlugins.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // If dispose already ran, the reference holds the disposed marker, and setOnce
            // disposes the incoming upstream instead of storing it.
            DisposableHelper.setOnce(this, d);
        }

        /**
         * Forwards the trigger's completion and error to the parent. It holds the trigger's
         * Disposable so the parent can cancel it on dispose or when the main source terminates.
         */
        public static final class TakeUntilOtherObserver extends AtomicReference<Disposable> implements CompletableObserver {
            public static final long SERIAL_VERSION_ID = 5176264485428790318L;
            public final TakeUntilMainObserver parent;

            public TakeUntilOtherObserver(TakeUntilMainObserver parent) {
                this.parent = parent;
            }

            @Override
            public void onComplete() {
                parent.complete();
            }

            @Override
            public void onError(Throwable e) {
                parent.error(e);
            }

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.setOnce(this, d);
            }
        }
    }
}
