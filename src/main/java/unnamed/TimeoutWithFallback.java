package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Relays source items. If no item arrives within timeout of subscription or of the previous item,
 * it errors with TimeoutException, or switches to fallback when one is given.
 */
public final class TimeoutWithFallback<T> extends SourceOperator<T, T> {
    public final kbe<? extends T> fallback;

    public final Scheduler2 scheduler;

    public final long timeout;

    public final TimeUnit unit;

    public TimeoutWithFallback(ff7<T> source, long timeout, TimeUnit unit, Scheduler2 scheduler, kbe<? extends T> fallback) {
        super(source);
        this.timeout = timeout;
        this.unit = unit;
        this.scheduler = scheduler;
        this.fallback = fallback;
    }

    @Override
    public void W6(m5i<? super T> subscriber) {
        // A null fallback means a timeout ends the stream with an error.
        if (this.fallback == null) {
            TimeoutSubscriber<T> timeoutSubscriber = new TimeoutSubscriber<>(subscriber, this.timeout, this.unit, this.scheduler.createWorker());
            subscriber.onSubscribe(timeoutSubscriber);
            // The first timer starts before the source is subscribed, so the first item must also
            // arrive in time.
            timeoutSubscriber.startTimeout(0L);
            this.source.V6(timeoutSubscriber);
            return;
        }
        TimeoutFallbackSubscriber<T> timeoutFallbackSubscriber = new TimeoutFallbackSubscriber<>(subscriber, this.timeout, this.unit, this.scheduler.createWorker(), this.fallback);
        subscriber.onSubscribe(timeoutFallbackSubscriber);
        timeoutFallbackSubscriber.startTimeout(0L);
        this.source.V6(timeoutFallbackSubscriber);
    }

    public interface TimeoutSelector {
        void onTimeout(long idx);
    }

    /**
     * The AtomicLong value is the index of the last item delivered. Long.MAX_VALUE marks the
     * subscriber as terminated.
     */
    public static final class TimeoutSubscriber<T> extends AtomicLong implements al7<T>, o5i, TimeoutSelector {
        public static final long serialVersionUID = 3764492702657003550L;

        public final m5i<? super T> actual;

        public final long timeout;

        public final dgg task;

        public final TimeUnit unit;

        public final AtomicReference<o5i> upstream = new AtomicReference<>();

        public final AtomicLong requested = new AtomicLong();

        public final Scheduler2.c worker;

        public TimeoutSubscriber(m5i<? super T> actual, long timeout, TimeUnit unit, Scheduler2.c worker) {
            this.actual = actual;
            this.timeout = timeout;
            this.unit = unit;
            this.worker = worker;
            this.task = new dgg();
        }

        @Override
        public void onSubscribe(o5i s) {
            s5i.c(this.upstream, this.requested, s);
        }

        @Override
        public void onNext(T t) {
            long idx = get();
            if (idx != Long.MAX_VALUE) {
                long nextIdx = idx + 1;
                // Advancing the index makes any pending timer for the old index a no-op. If the
                // timer wins the race, the item is dropped.
                if (compareAndSet(idx, nextIdx)) {
                    this.task.get().dispose();
                    this.actual.onNext(t);
                    startTimeout(nextIdx);
                }
            }
        }

        public void startTimeout(long nextIndex) {
            // The task is tagged with nextIndex and acts only if no item has moved the index
            // since.
            this.task.a(this.worker.schedule(new TimeoutTask(nextIndex, this), this.timeout, this.unit));
        }

        @Override
        public void onError(Throwable t) {
            // Only the first terminal event reaches actual. A later error goes to amf.a0 instead.
            if (getAndSet(Long.MAX_VALUE) != Long.MAX_VALUE) {
                this.task.dispose();
                this.actual.onError(t);
                this.worker.dispose();
                return;
            }
            amf.a0(t);
        }

        @Override
        public void onComplete() {
            if (getAndSet(Long.MAX_VALUE) != Long.MAX_VALUE) {
                this.task.dispose();
                this.actual.onComplete();
                this.worker.dispose();
            }
        }

        @Override
        public void request(long n) {
            s5i.b(this.upstream, this.requested, n);
        }

        @Override
        public void cancel() {
            s5i.a(this.upstream);
            this.worker.dispose();
        }

        @Override
        public void onTimeout(long idx) {
            // Succeeds only if no item and no terminal event occurred since this timer was
            // scheduled.
            if (compareAndSet(idx, Long.MAX_VALUE)) {
                s5i.a(this.upstream);
                this.actual.onError(new TimeoutException(ExceptionHelper3.timeoutMessage(this.timeout, this.unit)));
                this.worker.dispose();
            }
        }
    }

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

    public static final class TimeoutFallbackSubscriber<T> extends q5i implements al7<T>, TimeoutSelector {
        public static final long serialVersionUID = 3764492702657003550L;

        public final m5i<? super T> actual;

        public final AtomicLong index;

        public final dgg task;

        public final TimeUnit unit;

        public final AtomicReference<o5i> upstream = new AtomicReference<>();

        public final Scheduler2.c worker;

        /**
         * Counts items delivered from the source. On timeout it is passed to g before the fallback
         * subscribes.
         */
        public long produced;

        public kbe<? extends T> fallback;

        public final long timeout;

        public TimeoutFallbackSubscriber(m5i<? super T> actual, long timeout, TimeUnit unit, Scheduler2.c worker, kbe<? extends T> fallback) {
            super(true);
            this.actual = actual;
            this.timeout = timeout;
            this.unit = unit;
            this.worker = worker;
            this.fallback = fallback;
            this.task = new dgg();
            this.index = new AtomicLong();
        }

        @Override
        public void onSubscribe(o5i s) {
            // i(s) runs only when s5i.i accepts s for upstream.
            if (s5i.i(this.upstream, s)) {
                i(s);
            }
        }

        @Override
        public void onNext(T t) {
            long idx = this.index.get();
            if (idx != Long.MAX_VALUE) {
                long nextIdx = idx + 1;
                if (this.index.compareAndSet(idx, nextIdx)) {
                    this.task.get().dispose();
                    this.produced++;
                    this.actual.onNext(t);
                    startTimeout(nextIdx);
                }
            }
        }

        public void startTimeout(long nextIndex) {
            this.task.a(this.worker.schedule(new TimeoutTask(nextIndex, this), this.timeout, this.unit));
        }

        @Override
        public void onError(Throwable t) {
            if (this.index.getAndSet(Long.MAX_VALUE) != Long.MAX_VALUE) {
                this.task.dispose();
                this.actual.onError(t);
                this.worker.dispose();
                return;
            }
            amf.a0(t);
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
            super.cancel();
            this.worker.dispose();
        }

        @Override
        public void onTimeout(long idx) {
            if (this.index.compareAndSet(idx, Long.MAX_VALUE)) {
                s5i.a(this.upstream);
                long p = this.produced;
                if (p != 0) {
                    g(p);
                }
                kbe<? extends T> f = this.fallback;
                // Drops the reference once it is used; the index CAS already limits the switch to
                // one.
                this.fallback = null;
                // The resume subscriber hands its subscription to this arbiter, so downstream
                // keeps a single subscription across the switch.
                f.subscribe(new FallbackResumeSubscriber<>(this.actual, this));
                this.worker.dispose();
            }
        }
    }

    /**
     * Forwards fallback signals straight to actual. It does no timing of its own.
     */
    public static final class FallbackResumeSubscriber<T> implements al7<T> {
        public final m5i<? super T> actual;

        public final q5i arbiter;

        public FallbackResumeSubscriber(m5i<? super T> actual, q5i arbiter) {
            this.actual = actual;
            this.arbiter = arbiter;
        }

        @Override
        public void onSubscribe(o5i s) {
            this.arbiter.i(s);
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
