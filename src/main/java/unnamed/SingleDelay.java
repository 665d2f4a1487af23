/*
 * A Single operator that re-emits the source's success after time units on scheduler. Errors get
 * the same delay only when delayError is set; otherwise they are scheduled with zero delay. One
 * CompositeDisposable, handed downstream first, collects the upstream disposable and every
 * scheduled task, so disposing it cancels whichever is pending.
 */
package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public final class SingleDelay<T> extends Single<T> {

    public final Single<? extends T> source;
    public final TimeUnit unit;
    public final Scheduler scheduler;
    public final long time;
    public final boolean delayError;

    public SingleDelay(Single<? extends T> source, long time, TimeUnit unit, Scheduler scheduler, boolean delayError) {
        this.source = source;
        this.time = time;
        this.unit = unit;
        this.scheduler = scheduler;
        this.delayError = delayError;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> s) {
        final CompositeDisposable set = new CompositeDisposable();
        // Downstream gets the disposable before the source is subscribed, so it can cancel
        // delivery even of a synchronous emission.
        s.onSubscribe(set);

        source.subscribe(new DelayObserver(set, s));
    }

    public final class DelayObserver implements SingleObserver<T> {
        public final CompositeDisposable set;
        public final SingleObserver<? super T> s;

        public DelayObserver(CompositeDisposable set, SingleObserver<? super T> s) {
            this.set = set;
            this.s = s;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The upstream disposable joins the same set as the pending tasks.
            this.set.add(d);
        }

        @Override
        public void onSuccess(final T value) {
            // Delivery happens on a scheduler thread, not on the thread that produced the value.
            this.set.add(scheduler.scheduleDirect(new DelayedSuccess(value), time, unit));
        }

        @Override
        public void onError(final Throwable e) {
            // Even with zero delay, the error passes through the scheduler rather than being
            // delivered inline.
            set.add(scheduler.scheduleDirect(new DelayedError(e), delayError ? time : 0L, unit));
        }

        public final class DelayedError implements Runnable {
            public final Throwable e;

            public DelayedError(Throwable e) {
                this.e = e;
            }

            @Override
            public void run() {
                s.onError(this.e);
            }
        }

        public final class DelayedSuccess implements Runnable {
            public final T value;

            public DelayedSuccess(T value) {
                this.value = value;
            }

            @Override
            public void run() {
                s.onSuccess(this.value);
            }
        }
    }
}
