/*
 * Single that emits 0L once the given delay has passed on the given scheduler. Each subscriber
 * gets a TimerObserver, which is handed to the subscriber as its Disposable and then holds the
 * scheduled task, so disposing it cancels the timer.
 */
package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class ObservableTimer extends Single<Long> {

    public final long delay;
    public final Scheduler scheduler;
    public final TimeUnit unit;

    public static final class TimerObserver extends AtomicReference<Disposable> implements Disposable, Runnable {
        public static final long serialVersionUID = 8465401857522493082L;
        public final SingleObserver<? super Long> downstream;

        public TimerObserver(SingleObserver<? super Long> singleObserver) {
            this.downstream = singleObserver;
        }

        public void setResource(Disposable disposable) {
            // replace disposes the new task at once if this observer was already disposed.
            DisposableHelper.replace(this, disposable);
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void run() {
            // The emitted value is always 0, not the delay.
            this.downstream.onSuccess(0L);
        }
    }

    public ObservableTimer(long delay, TimeUnit timeUnit, Scheduler scheduler) {
        this.delay = delay;
        this.unit = timeUnit;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super Long> singleObserver) {
        TimerObserver timerObserver = new TimerObserver(singleObserver);
        // onSubscribe comes before scheduling, so a subscriber that disposes right away also
        // cancels the task stored next.
        singleObserver.onSubscribe(timerObserver);
        timerObserver.setResource(this.scheduler.scheduleDirect(timerObserver, this.delay, this.unit));
    }
}
