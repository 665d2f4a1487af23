/*
 * Moves each upstream signal onto a Scheduler worker, after a fixed delay. Each subscription gets
 * its own worker, and DelayingSubscriber forwards request and cancel directly to the upstream. The
 * error and completion tasks dispose the worker after signalling, and cancel disposes it too,
 * which drops every task not yet run.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.subscribers.SerializedSubscriber;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.TimeUnit;

/**
 * Delays the emission of onNext, onComplete and/or onError events by the specified amount.
 *
 * @param <T> the source value type
 */
public final class DelayedFlowable<T> extends SourceOperator<T, T> {

    public final TimeUnit unit;
    public final Scheduler scheduler;
    public final long delay;
    public final boolean delayError;

    /**
     * Constructor.
     * @param source source publisher
     * @param delay the delay
     * @param unit the delay unit
     * @param scheduler the source of Workers to perform the delay
     * @param delayError delay the error as well?
     */
    public DelayedFlowable(Flowable<T> source, long delay, TimeUnit unit, Scheduler scheduler, boolean delayError) {
        super(source);
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
        this.delayError = delayError;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> t) {
        Subscriber<? super T> s;
        // Without delayError, errors are scheduled with no delay and can overtake pending items.
        // Only this mode wraps downstream in SerializedSubscriber.
        if(delayError) {
            s = t;
        } else {
            s = new SerializedSubscriber<>(t);
        }

        // One worker per subscriber, owned by that subscriber's DelayingSubscriber.
        Scheduler.Worker w = scheduler.createWorker();

        source.subscribe(new DelayingSubscriber<T>(s, delay, unit, w, delayError));
    }

    public static final class DelayingSubscriber<T> implements FlowableSubscriber<T>, Subscription {

        public final Subscriber<? super T> downstream;

        public final long delay;

        public final TimeUnit unit;

        public final Scheduler.Worker worker;

        public final boolean delayError;

        public Subscription upstream;

        public DelayingSubscriber(Subscriber<? super T> actual, long delay, TimeUnit unit, Scheduler.Worker worker, boolean delayError) {
            this.downstream = actual;
            this.delay = delay;
            this.unit = unit;
            this.worker = worker;
            this.delayError = delayError;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // validate refuses a second subscription when one is already set.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(final T t) {
            // Each item is scheduled independently with the same delay; demand passes through
            // unchanged, so upstream may deliver requested items before any of them reach
            // downstream.
            worker.schedule(new NextTask(t), delay, unit);
        }

        @Override
        public void onError(final Throwable t) {
            // Example: with a delay of 1 second and delayError false, an item arriving at 0 s and
            // an error at 0.5 s deliver the error at 0.5 s; ErrorTask then disposes the worker, so
            // the item scheduled for 1 s never runs.
            worker.schedule(new ErrorTask(t), delayError ? delay : 0, unit);
        }

        @Override
        public void onComplete() {
            worker.schedule(new CompleteTask(), delay, unit);
        }

        @Override
        public void request(long n) {
            upstream.request(n);
        }

        @Override
        public void cancel() {
            // Disposing the worker discards delayed tasks that have not yet run.
            upstream.cancel();
            worker.dispose();
        }

        public final class NextTask implements Runnable {
            public final T value;

            public NextTask(T value) {
                this.value = value;
            }

            @Override
            public void run() {
                downstream.onNext(value);
            }
        }

        public final class ErrorTask implements Runnable {
            public final Throwable error;

            public ErrorTask(Throwable error) {
                this.error = error;
            }

            @Override
            public void run() {
                // finally disposes the worker even when downstream.onError throws.
                try {
                    downstream.onError(error);
                } finally {
                    worker.dispose();
                }
            }
        }

        public final class CompleteTask implements Runnable {
            @Override
            public void run() {
                try {
                    downstream.onComplete();
                } finally {
                    worker.dispose();
                }
            }
        }
    }
}
