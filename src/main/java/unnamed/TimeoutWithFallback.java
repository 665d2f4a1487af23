/*
 * Mirrors a Flowable but ends it when no item arrives within timeout of subscription or of the
 * previous item. Without a fallback the stream ends with a TimeoutException. With a fallback it
 * switches to that Publisher and keeps the downstream's outstanding demand. Each item moves an
 * index forward and schedules a TimeoutTask tagged with the new index. A timer fires its effect
 * only if its compareAndSet from that index to Long.MAX_VALUE wins. Long.MAX_VALUE marks the
 * terminal state, so terminal events, items and timeouts cannot race each other into two outcomes.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionArbiter;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class TimeoutWithFallback<T> extends SourceOperator<T, T> {
    public final Publisher<? extends T> fallback;

    public final Scheduler scheduler;

    public final long timeout;

    public final TimeUnit unit;

    public TimeoutWithFallback(Flowable<T> source, long timeout, TimeUnit unit, Scheduler scheduler, Publisher<? extends T> fallback) {
        super(source);
        this.timeout = timeout;
        this.unit = unit;
        this.scheduler = scheduler;
        this.fallback = fallback;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> subscriber) {
        // A null fallback selects the plain error path, and anything else selects the switching
        // path.
        if (this.fallback == null) {
            TimeoutSubscriber<T> timeoutSubscriber = new TimeoutSubscriber<>(subscriber, this.timeout, this.unit, this.scheduler.createWorker());
            subscriber.onSubscribe(timeoutSubscriber);
            // The first timer uses index 0, which matches the counter's starting value, so the
            // first item is timed as well. It is started before the source is subscribed.
            timeoutSubscriber.startTimeout(0L);
            this.source.subscribe(timeoutSubscriber);
            return;
        }
        TimeoutFallbackSubscriber<T> timeoutFallbackSubscriber = new TimeoutFallbackSubscriber<>(subscriber, this.timeout, this.unit, this.scheduler.createWorker(), this.fallback);
        subscriber.onSubscribe(timeoutFallbackSubscriber);
        timeoutFallbackSubscriber.startTimeout(0L);
        this.source.subscribe(timeoutFallbackSubscriber);
    }

    public interface TimeoutSelector {
        void onTimeout(long idx);
    }

    /**
     * The AtomicLong value itself is the item index.
     */
    public static final class TimeoutSubscriber<T> extends AtomicLong implements FlowableSubscriber<T>, Subscription, TimeoutSelector {
        public static final long serialVersionUID = 3764492702657003550L;

        public final Subscriber<? super T> actual;

        public final long timeout;

        public final SequentialDisposable task;

        public final TimeUnit unit;

        public final AtomicReference<Subscription> upstream = new AtomicReference<>();

        public final AtomicLong requested = new AtomicLong();

        public final Scheduler.Worker worker;

        public TimeoutSubscriber(Subscriber<? super T> actual, long timeout, TimeUnit unit, Scheduler.Worker worker) {
            this.actual = actual;
            this.timeout = timeout;
            this.unit = unit;
            this.worker = worker;
            this.task = new SequentialDisposable();
        }

        @Override
        public void onSubscribe(Subscription s) {
            // Requests made before the upstream arrives build up in requested and are forwarded
            // once it is set.
            SubscriptionHelper.deferredSetOnce(this.upstream, this.requested, s);
        }

        @Override
        public void onNext(T t) {
            long idx = get();
            if (idx != Long.MAX_VALUE) {
                long nextIdx = idx + 1;
                // Only the winner of this compareAndSet emits, so an item that races a firing
                // timer is dropped once the timer has won.
                if (compareAndSet(idx, nextIdx)) {
                    // The current timer is disposed before emitting, so it cannot fire during the
                    // downstream call.
                    this.task.get().dispose();
                    this.actual.onNext(t);
                    // Tagging the new timer with nextIdx makes older timers stale. For example,
                    // after items at indexes 2 and 3, a timer tagged 2 fails its compareAndSet(2,
                    // MAX).
                    startTimeout(nextIdx);
                }
            }
        }

        public void startTimeout(long nextIndex) {
            this.task.replace(this.worker.schedule(new TimeoutTask(nextIndex, this), this.timeout, this.unit));
        }

        @Override
        public void onError(Throwable t) {
            // Only the first terminal event reaches actual. A later error goes to RxJavaPlugins.onError instead.
            if (getAndSet(Long.MAX_VALUE) != Long.MAX_VALUE) {
                this.task.dispose();
                this.actual.onError(t);
                this.worker.dispose();
                return;
            }
            RxJavaPlugins.onError(t);
        }

        @Override
        public void onComplete() {
            // A terminal event that comes after another one is dropped here, unlike onError, which
            // reports it.
            if (getAndSet(Long.MAX_VALUE) != Long.MAX_VALUE) {
                this.task.dispose();
                this.actual.onComplete();
                this.worker.dispose();
            }
        }

        @Override
        public void request(long n) {
            SubscriptionHelper.deferredRequest(this.upstream, this.requested, n);
        }

        @Override
        public void cancel() {
            SubscriptionHelper.cancel(this.upstream);
            this.worker.dispose();
        }

        @Override
        public void onTimeout(long idx) {
            // This fails when an item or terminal event has already moved the index, so a stale
            // timer has no effect.
            if (compareAndSet(idx, Long.MAX_VALUE)) {
                SubscriptionHelper.cancel(this.upstream);
                this.actual.onError(new TimeoutException(ExceptionHelper.timeoutMessage(this.timeout, this.unit)));
                this.worker.dispose();
            }
        }
    }

    /**
     * Carries the index that was current when it was scheduled, so the parent can tell whether the
     * timer is still relevant.
     */
    public static final class TimeoutTask implements Runnable {

        public final long index;

        public final TimeoutSelector parent;

        public TimeoutTask(long idx, TimeoutSelector parent) {
            this.index = idx;
            this.parent = parent;
        }

        @Override
        public void run() {
            this.parent.onTimeout(this.index);
        }
    }

    /**
     * The arbiter forwards downstream requests first to the source and then to the fallback.
     * produced records items already delivered so that the fallback is asked only for the rest.
     */
    public static final class TimeoutFallbackSubscriber<T> extends SubscriptionArbiter implements FlowableSubscriber<T>, TimeoutSelector {
        public static final long serialVersionUID = 3764492702657003550L;

        public final Subscriber<? super T> actual;

        public final AtomicLong index;

        public final SequentialDisposable task;

        public final TimeUnit unit;

        public final AtomicReference<Subscription> upstream = new AtomicReference<>();

        public final Scheduler.Worker worker;

        public long produced;

        public Publisher<? extends T> fallback;

        public final long timeout;

        public TimeoutFallbackSubscriber(Subscriber<? super T> actual, long timeout, TimeUnit unit, Scheduler.Worker worker, Publisher<? extends T> fallback) {
            // True makes the arbiter cancel a subscription when a new one replaces it.
            super(true);
            this.actual = actual;
            this.timeout = timeout;
            this.unit = unit;
            this.worker = worker;
            this.fallback = fallback;
            this.task = new SequentialDisposable();
            this.index = new AtomicLong();
        }

        @Override
        public void onSubscribe(Subscription s) {
            // i(s) runs only when SubscriptionHelper.i accepts s for upstream.
            if (SubscriptionHelper.setOnce(this.upstream, s)) {
                setSubscription(s);
            }
        }

        @Override
        public void onNext(T t) {
            long idx = this.index.get();
            if (idx != Long.MAX_VALUE) {
                long nextIdx = idx + 1;
                if (this.index.compareAndSet(idx, nextIdx)) {
                    this.task.get().dispose();
                    // Counted before delivery so that onTimeout can subtract it from outstanding
                    // demand.
                    this.produced++;
                    this.actual.onNext(t);
                    startTimeout(nextIdx);
                }
            }
        }

        public void startTimeout(long nextIndex) {
            this.task.replace(this.worker.schedule(new TimeoutTask(nextIndex, this), this.timeout, this.unit));
        }

        @Override
        public void onError(Throwable t) {
            if (this.index.getAndSet(Long.MAX_VALUE) != Long.MAX_VALUE) {
                this.task.dispose();
                this.actual.onError(t);
                this.worker.dispose();
                return;
            }
            RxJavaPlugins.onError(t);
        }

        @Override
        public void onComplete() {
            if (this.index.getAndSet(Long.MAX_VALUE) != Long.MAX_VALUE) {
                this.task.dispose();
                this.actual.onComplete();
                this.worker.dispose();
            }
        }

        @Override
        public void cancel() {
            // Cancelling the arbiter reaches whichever subscription it currently holds, source or
            // fallback.
            super.cancel();
            this.worker.dispose();
        }

        @Override
        public void onTimeout(long idx) {
            if (this.index.compareAndSet(idx, Long.MAX_VALUE)) {
                SubscriptionHelper.cancel(this.upstream);
                long p = this.produced;
                if (p != 0) {
                    // For example, 10 requested and 4 delivered leaves 6 for the fallback to
                    // serve.
                    produced(p);
                }
                Publisher<? extends T> f = this.fallback;
                // Cleared before subscribing, so the field no longer points to the fallback once
                // the switch has happened.
                this.fallback = null;
                // The resume subscriber hands its subscription to this arbiter, which then passes
                // on the remaining demand.
                f.subscribe(new FallbackResumeSubscriber<>(this.actual, this));
                this.worker.dispose();
            }
        }
    }

    /**
     * Passes fallback signals straight to the downstream with no timeouts, and joins the shared
     * arbiter only through onSubscribe.
     */
    public static final class FallbackResumeSubscriber<T> implements FlowableSubscriber<T> {
        public final Subscriber<? super T> actual;

        public final SubscriptionArbiter arbiter;

        public FallbackResumeSubscriber(Subscriber<? super T> actual, SubscriptionArbiter arbiter) {
            this.actual = actual;
            this.arbiter = arbiter;
        }

        @Override
        public void onSubscribe(Subscription s) {
            this.arbiter.setSubscription(s);
        }

        @Override
        public void onNext(T t) {
            this.actual.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            this.actual.onError(t);
        }

        @Override
        public void onComplete() {
            this.actual.onComplete();
        }
    }
}
