/*
 * Lets through the first item of each time window and drops the rest until the window ends.
 * Subscribing wraps the downstream in a SerializedSubscriber and requests everything from
 * upstream, while the subscriber, itself an AtomicLong, counts downstream demand. Each emitted
 * item arms a one-shot task on the scheduler's worker whose run clears the throttled flag,
 * reopening the gate. With a 100 ms timeout, items at 0, 50 and 120 ms give emissions at 0 and 120
 * ms, and the item at 50 goes to onDropped when one is given.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.subscribers.SerializedSubscriber;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.rxjava3.exceptions.MissingBackpressureException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class FlowableThrottleFirst<T> extends SourceOperator<T, T> {

    public final long timeout;

    public final TimeUnit unit;

    public final Scheduler scheduler;

    public final Consumer<? super T> onDropped;

    public FlowableThrottleFirst(Flowable<T> source, long timeout, TimeUnit unit, Scheduler scheduler, Consumer<? super T> onDropped) {
        super(source);
        this.timeout = timeout;
        this.unit = unit;
        this.scheduler = scheduler;
        this.onDropped = onDropped;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {

        // Each subscription gets its own worker, so every subscriber has its own windows; the
        // worker is disposed on termination or cancel.
        source.subscribe(new ThrottleFirstSubscriber<>(
                new SerializedSubscriber<>(s), timeout, unit, scheduler.createWorker(), onDropped));
    }

    /**
     * The inherited long holds downstream requests not yet met; throttled is volatile because the
     * worker's thread clears it while onNext reads it.
     */
    public static final class ThrottleFirstSubscriber<T> extends AtomicLong implements FlowableSubscriber<T>, Subscription, Runnable {

        public static final long serialVersionUID = -9102637559663639004L;

        public final Subscriber<? super T> downstream;

        public final long timeoutValue;

        public final TimeUnit timeUnit;

        public final Scheduler.Worker worker;

        public final Consumer<? super T> onDropped;

        public Subscription upstream;

        public final SequentialDisposable timer = new SequentialDisposable();

        public volatile boolean throttled;

        /**
         * Set and read only in the upstream signal methods, guarding against signals after a
         * terminal event.
         */
        public boolean done;

        public ThrottleFirstSubscriber(Subscriber<? super T> downstream, long timeout, TimeUnit unit, Scheduler.Worker worker, Consumer<? super T> onDropped) {
            this.downstream = downstream;
            this.timeoutValue = timeout;
            this.timeUnit = unit;
            this.worker = worker;
            this.onDropped = onDropped;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Upstream is asked for everything because the timer, not downstream demand,
                // limits the rate; demand is checked per emitted item instead.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            if (!throttled) {
                throttled = true;

                long r = get();

                // With no outstanding request the item cannot be delivered, so the stream ends
                // with MissingBackpressureException instead of buffering.
                if (r != 0L) {
                    downstream.onNext(t);
                    // Decrements the demand held in this AtomicLong by the one item just sent.
                    BackpressureHelper.produced(this, 1);
                } else {
                    upstream.cancel();
                    done = true;
                    downstream.onError(MissingBackpressureException.createDefault());
                    worker.dispose();
                    return;
                }

                // Any earlier timer task is disposed before the new window's task is scheduled and
                // stored.
                Disposable d = timer.get();

                if (d != null) {
                    d.dispose();
                }

                d = worker.schedule(this, timeoutValue, timeUnit);

                timer.replace(d);
            } else if (onDropped != null) {
                try {
                    onDropped.accept(t);
                } catch (Throwable ex) {
                    // A failing onDropped ends the stream: fatal errors rethrow, others cancel
                    // upstream and reach downstream as onError.
                    Exceptions.throwIfFatal(ex);
                    upstream.cancel();
                    done = true;
                    downstream.onError(ex);
                    worker.dispose();
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                // An error after termination goes to the global RxJava error handler rather than
                // downstream.
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
            worker.dispose();
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            downstream.onComplete();
            worker.dispose();
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                // Invalid amounts are rejected by validate; valid ones are added with the total
                // capped at Long.MAX_VALUE.
                BackpressureHelper.add(this, n);
            }
        }

        @Override
        public void cancel() {
            upstream.cancel();
            // Disposing the worker also drops any pending window task.
            worker.dispose();
        }

        // The throttle window has elapsed; the next item may pass again.
        @Override
        public void run() {
            throttled = false;
        }
    }
}
