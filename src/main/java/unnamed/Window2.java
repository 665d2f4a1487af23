/*
 * Splits an upstream flow into a flow of windows, where each window is a sub-flow of up to size
 * consecutive items and a new window starts every skip items. subscribeActual picks one of three
 * subscribers by comparing skip with size. Each subscriber counts items, opens a UnicastProcessor
 * per window, hands it downstream wrapped in a WindowFlowable, and completes it after size items.
 * Every subscriber is also an AtomicInteger reference count that starts at one for the downstream
 * subscription and rises by one per opened window, and upstream is cancelled only when the count
 * reaches zero. Downstream requests for n windows are turned into item requests upstream.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class Window2<T> extends AbstractFlowableOperator<T, FlowableSource<T>> {

    public final long size;
    public final long skip;
    public final int bufferSize;

    public Window2(FlowableSource<T> source, long size, long skip, int bufferSize) {
        super(source);
        this.size = size;
        this.skip = skip;
        this.bufferSize = bufferSize;
    }

    @Override
    public void subscribeActual(Subscriber<? super FlowableSource<T>> s) {
        // For example, size 3 with skip 3 gives back-to-back windows, size 2 with skip 5 gives
        // gaps in which items 2 to 4 of each period are dropped, and size 3 with skip 1 gives
        // windows that share items.
        if (skip == size) {
            source.subscribe(new ExactWindowSubscriber<T>(s, size, bufferSize));
        } else
        if (skip > size) {
            source.subscribe(new SkipWindowSubscriber<T>(s, size, skip, bufferSize));
        } else {
            source.subscribe(new OverlapWindowSubscriber<T>(s, size, skip, bufferSize));
        }
    }

    /**
     * Handles skip equal to size: at most one window is open, and it completes after every size
     * items.
     */
    public static final class ExactWindowSubscriber<T>
            extends AtomicInteger
            implements FlowableSubscriber<T>, Subscription, Runnable {

        public static final long serialVersionUID = -2365647875069161133L;

        public final Subscriber<? super FlowableSource<T>> downstream;

        public final long size;
        public final int bufferSize;

        public final AtomicBoolean cancelOnce;

        public Subscription upstream;

        public UnicastProcessor<T> currentWindow;

        /**
         * Items delivered into the current window so far; zero means the next item opens a new
         * window.
         */
        public long count;

        public ExactWindowSubscriber(Subscriber<? super FlowableSource<T>> actual,
                long size, int bufferSize) {
            super(1);
            this.downstream = actual;
            this.size = size;
            this.cancelOnce = new AtomicBoolean();
            this.bufferSize = bufferSize;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {

            long c = count;
            UnicastProcessor<T> w = currentWindow;

            WindowFlowable<T> win = null;
            // The count is raised before the window is emitted, so a later cancel from downstream,
            // which drops only the initial reference, leaves upstream running until each window's
            // run call has also decremented it.
            if (c == 0) {
                getAndIncrement();

                w = UnicastProcessor.create(bufferSize, this);
                currentWindow = w;

                win = new WindowFlowable<T>(w);

                downstream.onNext(win);
            }

            c++;

            w.onNext(t);

            // With size 2, the first item opens a window and the second fills it. The window then
            // completes and count returns to 0, so the third item opens the next window.
            if (c == size) {
                count = 0;
                currentWindow = null;
                w.onComplete();
            } else {
                count = c;
            }

            // If tryAcquire succeeds on the window just emitted, its processor is completed at
            // once.
            if (win != null && win.tryAcquire()) {
                win.processor.onComplete();
            }
        }

        @Override
        public void onError(Throwable t) {
            UnicastProcessor<T> w = currentWindow;
            if (w != null) {
                currentWindow = null;
                w.onError(t);
            }

            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            UnicastProcessor<T> w = currentWindow;
            if (w != null) {
                currentWindow = null;
                w.onComplete();
            }

            downstream.onComplete();
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                // Each window needs size items, so n windows ask upstream for size * n, saturating
                // at Long.MAX_VALUE; size 3 with n 2 requests 6.
                long r = BackpressureHelper.multiplyCap(size, n);
                upstream.request(r);
            }
        }

        @Override
        public void cancel() {
            // cancelOnce makes repeated cancels drop the downstream reference only once.
            if (cancelOnce.compareAndSet(false, true)) {
                run();
            }
        }

        @Override
        public void run() {
            // Called once by cancel and passed as the Runnable to each window processor; upstream
            // is cancelled only when the last reference, initial or per window, is released.
            if (decrementAndGet() == 0) {
                upstream.cancel();
            }
        }
    }

    /**
     * Handles skip greater than size: a window opens every skip items and closes after size items,
     * so the items between windows are dropped.
     */
    public static final class SkipWindowSubscriber<T>
            extends AtomicInteger
            implements FlowableSubscriber<T>, Subscription, Runnable {

        public static final long serialVersionUID = -8792836352386833856L;

        public final Subscriber<? super FlowableSource<T>> downstream;

        public final long size;

        public final long skip;

        public final int bufferSize;

        public final AtomicBoolean cancelOnce;

        public final AtomicBoolean firstRequest;

        public Subscription upstream;

        public UnicastProcessor<T> currentWindow;

        /**
         * Position within the current skip period, from 0 to skip - 1.
         */
        public long count;

        public SkipWindowSubscriber(Subscriber<? super FlowableSource<T>> actual,
                long size, long skip, int bufferSize) {
            super(1);
            this.downstream = actual;
            this.size = size;
            this.skip = skip;
            this.cancelOnce = new AtomicBoolean();
            this.firstRequest = new AtomicBoolean();
            this.bufferSize = bufferSize;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            long c = count;

            UnicastProcessor<T> w = currentWindow;

            WindowFlowable<T> win = null;
            if (c == 0) {
                getAndIncrement();

                w = UnicastProcessor.create(bufferSize, this);
                currentWindow = w;

                win = new WindowFlowable<T>(w);

                downstream.onNext(win);
            }

            c++;

            // After the window has closed, currentWindow is null and the remaining items of the
            // period reach no window; with size 2 and skip 3, item 2 is dropped and count wraps to
            // 0 at 3.
            if (w != null) {
                w.onNext(t);
            }

            if (c == size) {
                currentWindow = null;
                w.onComplete();
            }
            if (c == skip) {
                count = 0;
            } else {
                count = c;
            }

            if (win != null && win.tryAcquire()) {
                win.processor.onComplete();
            }
        }

        @Override
        public void onError(Throwable t) {
            UnicastProcessor<T> w = currentWindow;
            if (w != null) {
                currentWindow = null;
                w.onError(t);
            }

            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            UnicastProcessor<T> w = currentWindow;
            if (w != null) {
                currentWindow = null;
                w.onComplete();
            }

            downstream.onComplete();
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                // The first request covers n windows plus the n - 1 gaps between them, without a
                // trailing gap. For size 2, skip 5 and n 3, it asks for 2*3 + 3*2 = 12 items,
                // ending with the third window's last item.
                if (!firstRequest.get() && firstRequest.compareAndSet(false, true)) {
                    long u = BackpressureHelper.addCap(
                            BackpressureHelper.multiplyCap(size, n),
                            BackpressureHelper.multiplyCap(skip - size, n - 1));
                    upstream.request(u);
                } else {
                    // Later requests start just after a window's last item, so each further window
                    // costs one full period, giving skip * n.
                    long u = BackpressureHelper.multiplyCap(skip, n);
                    upstream.request(u);
                }
            }
        }

        @Override
        public void cancel() {
            if (cancelOnce.compareAndSet(false, true)) {
                run();
            }
        }

        @Override
        public void run() {
            if (decrementAndGet() == 0) {
                upstream.cancel();
            }
        }

    }

    /**
     * Handles skip smaller than size: several windows are open at once and each item goes to all
     * of them. New windows reach downstream through queue and drain, so emission follows
     * downstream demand.
     */
    public static final class OverlapWindowSubscriber<T>
            extends AtomicInteger
            implements FlowableSubscriber<T>, Subscription, Runnable {

        public static final long serialVersionUID = 2428527070996323976L;

        public final Subscriber<? super FlowableSource<T>> downstream;

        public final long size;
        public final long skip;

        public final BoundedQueue<UnicastProcessor<T>> queue;
        public final ArrayDeque<UnicastProcessor<T>> windows;

        public final AtomicBoolean cancelOnce;
        public final AtomicBoolean firstRequest;
        public final AtomicLong requested;
        public final AtomicInteger wip;

        /**
         * sizeCounter counts items since the oldest open window started, and skipCounter counts
         * items within the current skip period.
         */
        public long sizeCounter;

        public long skipCounter;

        public Subscription upstream;

        public final int bufferSize;

        public volatile boolean done;
        public Throwable error;

        public volatile boolean cancelled;

        public OverlapWindowSubscriber(Subscriber<? super FlowableSource<T>> actual,
                long size, long skip, int bufferSize) {
            super(1);
            this.downstream = actual;
            this.size = size;
            this.skip = skip;
            this.queue = new BoundedQueue<UnicastProcessor<T>>(bufferSize);
            this.windows = new ArrayDeque<UnicastProcessor<T>>();
            this.cancelOnce = new AtomicBoolean();
            this.firstRequest = new AtomicBoolean();
            this.requested = new AtomicLong();
            this.wip = new AtomicInteger();
            this.bufferSize = bufferSize;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            UnicastProcessor<T> win = null;

            long c = skipCounter;
            // No window is opened after cancellation, but both counters still advance.
            if (c == 0) {
                if (!cancelled) {
                    getAndIncrement();

                    win = UnicastProcessor.create(bufferSize, this);
                    windows.offer(win);
                }
            }

            c++;

            for (UnicastProcessor<T> w : windows) {
                w.onNext(t);
            }

            // The new window is offered to the queue only after it has received the current item,
            // and drain hands it downstream only when requested allows.
            if (win != null) {
                queue.offer(win);
                drain();
            }

            long p = sizeCounter + 1;

            // Trace size 3 with skip 2: windows open at items 0, 2 and 4. At item 2 the counter
            // reaches 3, the oldest window completes, and sizeCounter becomes 1 because the next
            // window already holds one item.
            if (p == size) {
                sizeCounter = p - skip;

                UnicastProcessor<T> w = windows.poll();
                if (w != null) {
                    w.onComplete();
                }
            } else {
                sizeCounter = p;
            }

            if (c == skip) {
                skipCounter = 0;
            } else {
                skipCounter = c;
            }
        }

        @Override
        public void onError(Throwable t) {
            for (UnicastProcessor<T> w : windows) {
                w.onError(t);
            }
            windows.clear();
            // error is written before the volatile done, so a drain that reads done as true also
            // sees the error.
            error = t;
            done = true;
            drain();
        }

        @Override
        public void onComplete() {
            for (UnicastProcessor<T> w : windows) {
                w.onComplete();
            }
            windows.clear();
            done = true;
            drain();
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.addRequested(requested, n);
                if (!firstRequest.get() && firstRequest.compareAndSet(false, true)) {
                    // The first window needs size items and each further window starts skip items
                    // later: size 3, skip 1 and n 2 ask for 3 + 1 = 4 items.
                    long u = BackpressureHelper.addCap(size, BackpressureHelper.multiplyCap(skip, n - 1));
                    upstream.request(u);
                } else {
                    long u = BackpressureHelper.multiplyCap(skip, n);
                    upstream.request(u);
                }
                // drain then emits any windows already queued against the new demand.
                drain();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            if (cancelOnce.compareAndSet(false, true)) {
                run();
            }
            // drain after cancel completes the windows still queued, since none of them will be
            // emitted downstream.
            drain();
        }

        @Override
        public void run() {
            if (decrementAndGet() == 0) {
                upstream.cancel();
            }
        }

        /**
         * Error takes precedence: queued windows are discarded and the error is sent at once,
         * while plain completion waits until the queue is empty.
         */
        public boolean checkTerminated(boolean d, boolean empty, Subscriber<?> a, BoundedQueue<?> q) {
            if (d) {
                Throwable e = error;
                if (e != null) {
                    q.clear();
                    a.onError(e);
                    return true;
                } else {
                    if (empty) {
                        a.onComplete();
                        return true;
                    }
                }
            }
            return false;
        }

        // Emits queued windows downstream as far as requested; only one caller drains at a time.
        public void drain() {
            // wip counts drain requests. Only the caller that raised it from zero runs the loop;
            // other callers just add to the missed work, which the loop picks up before leaving.
            if (wip.getAndIncrement() != 0) {
                return;
            }

            Subscriber<? super FlowableSource<T>> a = downstream;
            BoundedQueue<UnicastProcessor<T>> q = queue;

            int missed = 1;

            outer:
            for (;;) {

                if (cancelled) {
                    for (;;) {
                        UnicastProcessor<T> n = q.poll();
                        if (n == null) {
                            break;
                        }
                        n.onComplete();
                    }
                } else {

                    long r = requested.get();
                    long e = 0;

                    while (e != r) {
                        // done is read before polling, so an empty queue seen after done is true
                        // means no window can still arrive.
                        boolean d = done;

                        UnicastProcessor<T> t = q.poll();

                        boolean empty = t == null;

                        if (cancelled) {
                            continue outer;
                        }

                        if (checkTerminated(d, empty, a, q)) {
                            return;
                        }

                        if (empty) {
                            break;
                        }

                        WindowFlowable<T> wf = new WindowFlowable<T>(t);

                        a.onNext(wf);

                        if (wf.tryAcquire()) {
                            t.onComplete();
                        }

                        e++;
                    }

                    // With demand used up, the terminal check still runs, so completion or an
                    // error is delivered even when no more windows are requested.
                    if (e == r) {
                        if (cancelled) {
                            continue;
                        }
                        if (checkTerminated(done, q.isEmpty(), a, q)) {
                            return;
                        }
                    }

                    // A request of Long.MAX_VALUE is treated as unbounded and is never
                    // decremented.
                    if (e != 0 && r != Long.MAX_VALUE) {
                        requested.addAndGet(-e);
                    }
                }
                // Subtracting the work handled leaves a nonzero result when drain was called again
                // during the loop, and the loop then repeats.
                missed = wip.addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }
}
