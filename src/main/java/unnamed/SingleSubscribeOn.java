/*
 * A Single operator that subscribes to an upstream Single on a given Scheduler and relays its
 * success or error downstream. subscribeActual first gives the downstream a SubscribeOnObserver,
 * then schedules that observer as a Runnable, and when it runs it subscribes to the source itself.
 * The observer keeps the upstream Disposable in its own reference and the scheduled task in a
 * CompositeDisposable, so one dispose cancels both.
 */
package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class SingleSubscribeOn<T> extends Single<T> {
    public final Single<? extends T> source;
    public final Scheduler scheduler;

    public SingleSubscribeOn(Single<? extends T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        SubscribeOnObserver<T> subscriber = new SubscribeOnObserver<>(observer, this.source);
        // onSubscribe comes before scheduling so the downstream can dispose before the source is
        // reached. If it already has, CompositeDisposable.add disposes the new task at once.
        observer.onSubscribe(subscriber);
        Disposable task = this.scheduler.scheduleDirect(subscriber);
        subscriber.tasks.add(task);
    }

    public static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable {
        public static final long serialVersionUID = 7000911171163930287L;
        public final SingleObserver<? super T> downstream;
        public final Single<? extends T> source;
        public final CompositeDisposable tasks;

        public SubscribeOnObserver(SingleObserver<? super T> actual, Single<? extends T> source) {
            this.downstream = actual;
            this.source = source;
            this.tasks = new CompositeDisposable();
        }

        @Override
        public void dispose() {
            // Marking this reference disposed also disposes any upstream Disposable already set.
            // Disposing tasks then cancels the scheduled subscription if it has not run yet.
            DisposableHelper.dispose(this);
            this.tasks.dispose();
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onError(Throwable e) {
            this.downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // If dispose has already run, set disposes the incoming upstream Disposable at once
            // instead of storing it.
            DisposableHelper.set(this, d);
        }

        @Override
        public void onSuccess(T value) {
            this.downstream.onSuccess(value);
        }

        @Override
        public void run() {
            this.source.subscribe(this);
        }
    }
}
