/*
 * Wraps a MaybeSource and re-delivers its terminal signal on the given Scheduler. The inner
 * observer stores the value or error and then schedules itself. Its run method, on the scheduler,
 * emits the error first, else the value, else completion. The observer also serves as the
 * downstream Disposable: its AtomicReference first holds the upstream disposable and then the
 * scheduled task, so dispose cancels whichever is current.
 */
package unnamed;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps another {@link SingleSource} and delivers its
 * {@link SingleObserver2#onSuccess}, {@link SingleObserver2#onError} or
 * {@link SingleObserver2#onComplete} signal on a specific {@link Scheduler2}.
 *
 * @param <T> the value type
 */
//observeOn
public final class SingleObserveOn2<T> extends UpstreamMaybe<T, T> {

    public final Scheduler scheduler;


    public SingleObserveOn2(MaybeSource<T> source, Scheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        // Each subscription gets its own observer, so the stored value and error are never shared.
        source.subscribe(new ObserveOnSingleObserver<>(observer, scheduler));
    }

    public static final class ObserveOnSingleObserver<T> extends AtomicReference<Disposable>
            implements MaybeObserver<T>, Disposable, Runnable {

        public static final long serialVersionUID = 8571289934935992137L;

        public final MaybeObserver<? super T> downstream;

        public final Scheduler scheduler;

        public T value;

        public Throwable error;

        public ObserveOnSingleObserver(MaybeObserver<? super T> actual, Scheduler scheduler) {
            this.downstream = actual;
            this.scheduler = scheduler;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Only the first upstream disposable is accepted, and downstream is told of the
            // subscription only then.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            this.value = value;
            // Replace swaps in the scheduled task without disposing the finished upstream, so a
            // later dispose cancels the pending delivery.
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onError(Throwable e) {
            this.error = e;
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onComplete() {
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void run() {
            Throwable ex = error;
            if (ex != null) {
                error = null;
                downstream.onError(ex);
            } else {
                T v = value;
                // A Maybe never emits null, so a null value here means the source completed empty.
                if (v != null) {
                    value = null;
                    downstream.onSuccess(v);
                } else {
                    downstream.onComplete();
                }
            }
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            // True once the reference holds the disposed marker, whatever it held before.
            return DisposableHelper.isDisposed(get());
        }
    }
}
