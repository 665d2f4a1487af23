/*
 * Mirrors a Maybe source but switches to a fallback Maybe if the source completes empty. Values
 * and errors from the source pass straight through. The outer observer is an AtomicReference that
 * holds first the source's Disposable and then the fallback's. Because downstream receives this
 * outer observer as its only Disposable, one dispose call cancels whichever phase is active.
 */
package unnamed;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleSwitchFallback<T> extends UpstreamMaybe<T, T> {
    public final MaybeSource<? extends T> fallback;

    /**
     * The atomic reference value is the live upstream Disposable: the source's at first, then null
     * for a moment, then the fallback's once it subscribes.
     */
    public static final class SwitchFallbackObserver<T> extends AtomicReference<Disposable> implements MaybeObserver<T>, Disposable {
        public static final long serialVersionUID = -2223459372976438024L;
        public final MaybeObserver<? super T> downstream;
        public final MaybeSource<? extends T> other;

        public static final class FallbackInnerObserver<T> implements MaybeObserver<T> {
            public final MaybeObserver<? super T> downstream;
            public final AtomicReference<Disposable> parent;

            public FallbackInnerObserver(MaybeObserver<? super T> actual, AtomicReference<Disposable> parent) {
                this.downstream = actual;
                this.parent = parent;
            }

            @Override
            public void onComplete() {
                this.downstream.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                this.downstream.onError(e);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // setOnce stores the fallback's Disposable in the parent reference, where the
                // outer dispose() can reach it. This works only because onComplete cleared the
                // reference to null first.
                DisposableHelper.setOnce(this.parent, d);
            }

            @Override
            public void onSuccess(T value) {
                this.downstream.onSuccess(value);
            }
        }

        public SwitchFallbackObserver(MaybeObserver<? super T> actual, MaybeSource<? extends T> other) {
            this.downstream = actual;
            this.other = other;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        /**
         * Clearing the reference with compareAndSet lets the fallback's setOnce succeed. If the
         * observer was already disposed, the fallback is never subscribed.
         */
        @Override
        public void onComplete() {
            Disposable current = get();
            if (current != DisposableHelper.DISPOSED && compareAndSet(current, null)) {
                // A new inner observer is made, but it shares this reference and the same
                // downstream. Downstream therefore gets no second onSubscribe when the fallback
                // starts.
                this.other.subscribe(new FallbackInnerObserver<>(this.downstream, this));
            }
        }

        @Override
        public void onError(Throwable e) {
            this.downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Only the first Disposable is kept and announced downstream. setOnce disposes a later
            // one instead.
            if (DisposableHelper.setOnce(this, d)) {
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            this.downstream.onSuccess(value);
        }
    }

    public SingleSwitchFallback(MaybeSource<T> source, MaybeSource<? extends T> fallback) {
        super(source);
        this.fallback = fallback;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        this.source.subscribe(new SwitchFallbackObserver<>(observer, this.fallback));
    }
}
