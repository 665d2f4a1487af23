/*
 * Wraps a Flowable so that a one-shot Action runs after the stream ends, whether by onComplete,
 * onError or downstream cancel. In synchronous fusion it also runs when poll reports the end.
 * subscribeActual picks a plain or a conditional wrapper to match the downstream subscriber. Each
 * wrapper forwards signals, requests and queue calls to the upstream. Each wrapper keeps a 0/1 int
 * as a once-only flag, so the action runs at most once even when several of these paths race.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.subscriptions.BasicIntQueueSubscription;
import io.reactivex.rxjava3.operators.ConditionalSubscriber;
import io.reactivex.rxjava3.operators.QueueSubscription;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class FlowDoFinally<T> extends SourceOperator<T, T> {
    /**
     * Shared by every subscription made through this operator; each subscriber wrapper guards its
     * own single run of it.
     */
    public final Action onFinally;

    public FlowDoFinally(Flowable<T> source, Action onFinally) {
        super(source);
        this.onFinally = onFinally;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        // A ConditionalSubscriber gets the conditional wrapper, so its tryOnNext reply still
        // reaches the upstream instead of being lost behind a plain onNext.
        if (s instanceof ConditionalSubscriber) {
            this.source.subscribe(new DoFinallyConditionalSubscriber<>((ConditionalSubscriber<? super T>) s, this.onFinally));
        } else {
            this.source.subscribe(new DoFinallySubscriber<>(s, this.onFinally));
        }
    }

    /**
     * The int state from BasicIntQueueSubscription starts at 0 and flips to 1 the first time
     * runFinally fires; nothing resets it.
     */
    public static final class DoFinallySubscriber<T> extends BasicIntQueueSubscription<T> implements FlowableSubscriber<T> {
        public static final long serialVersionUID = 4109457741734051389L;
        public final Subscriber<? super T> actual;
        public boolean outputFused;
        /**
         * Set only when the upstream supports fusion. poll, isEmpty and clear dereference it
         * without a check, so they rely on fusion having been granted first.
         */
        public QueueSubscription<T> queueSubscription;
        public Subscription upstream;
        public final Action onFinally;

        public DoFinallySubscriber(Subscriber<? super T> actual, Action onFinally) {
            this.actual = actual;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // validate rejects a second onSubscribe while one subscription is already held,
            // keeping the first upstream.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                if (s instanceof QueueSubscription) {
                    this.queueSubscription = (QueueSubscription) s;
                }
                this.actual.onSubscribe(this);
            }
        }

        @Override
        public void request(long n) {
            this.upstream.request(n);
        }

        @Override
        public void cancel() {
            // Upstream is cancelled before the action runs, so the action sees a stream that has
            // already stopped.
            this.upstream.cancel();
            runFinally();
        }

        public void runFinally() {
            // Only the first caller to move the flag from 0 to 1 runs the action. If cancel races
            // onComplete, one of them wins and the action runs once.
            if (compareAndSet(0, 1)) {
                try {
                    this.onFinally.run();
                } catch (Throwable ex) {
                    // Fatal errors are rethrown. Others cannot go downstream, which has already
                    // terminated or cancelled, so they go to the global RxJava error hook.
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }

        @Override
        public void onNext(T t) {
            this.actual.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            // The terminal signal goes downstream first, so the action runs only after the
            // consumer has handled it.
            this.actual.onError(t);
            runFinally();
        }

        @Override
        public void onComplete() {
            this.actual.onComplete();
            runFinally();
        }

        @Override
        public int requestFusion(int mode) {
            QueueSubscription<T> qs = this.queueSubscription;
            // Bit 4 is RxJava's thread-boundary fusion flag. Fusion is refused then, keeping the
            // action from being triggered by poll on the consumer's thread.
            if (qs == null || (mode & 4) != 0) {
                return 0;
            }
            int m = qs.requestFusion(mode);
            if (m != 0) {
                // 1 is synchronous fusion, where a null from poll means the source is finished. In
                // asynchronous mode (2), null only means nothing is ready yet.
                this.outputFused = m == 1;
            }
            return m;
        }

        @Override
        @Nullable
        public T poll() throws Throwable {
            T v = this.queueSubscription.poll();
            // With sync fusion over a two-item source, the third poll returns null and runs the
            // action. In async mode a null poll leaves it for onComplete or onError.
            if (v == null && this.outputFused) {
                runFinally();
            }
            return v;
        }

        @Override
        public boolean isEmpty() {
            return this.queueSubscription.isEmpty();
        }

        @Override
        public void clear() {
            this.queueSubscription.clear();
        }
    }

    /**
     * Same once-only logic as DoFinallySubscriber, for a downstream that can refuse items through
     * tryOnNext.
     */
    public static final class DoFinallyConditionalSubscriber<T> extends BasicIntQueueSubscription<T> implements ConditionalSubscriber<T> {
        public static final long serialVersionUID = 4109457741734051389L;
        public final ConditionalSubscriber<? super T> actual;
        public boolean outputFused;
        public QueueSubscription<T> queueSubscription;
        public Subscription upstream;
        public final Action onFinally;

        public DoFinallyConditionalSubscriber(ConditionalSubscriber<? super T> actual, Action onFinally) {
            this.actual = actual;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                if (s instanceof QueueSubscription) {
                    this.queueSubscription = (QueueSubscription) s;
                }
                this.actual.onSubscribe(this);
            }
        }

        @Override
        public void request(long n) {
            this.upstream.request(n);
        }

        @Override
        public void cancel() {
            this.upstream.cancel();
            runFinally();
        }

        public void runFinally() {
            if (compareAndSet(0, 1)) {
                try {
                    this.onFinally.run();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }

        @Override
        public void onNext(T t) {
            this.actual.onNext(t);
        }

        @Override
        public boolean tryOnNext(T t) {
            // The downstream's accept/reject answer goes straight back, so the upstream only
            // counts accepted items against demand.
            return this.actual.tryOnNext(t);
        }

        @Override
        public void onError(Throwable t) {
            this.actual.onError(t);
            runFinally();
        }

        @Override
        public void onComplete() {
            this.actual.onComplete();
            runFinally();
        }

        @Override
        public int requestFusion(int mode) {
            QueueSubscription<T> qs = this.queueSubscription;
            if (qs == null || (mode & 4) != 0) {
                return 0;
            }
            int m = qs.requestFusion(mode);
            if (m != 0) {
                this.outputFused = m == 1;
            }
            return m;
        }

        @Override
        @Nullable
        public T poll() throws Throwable {
            T v = this.queueSubscription.poll();
            if (v == null && this.outputFused) {
                runFinally();
            }
            return v;
        }

        @Override
        public boolean isEmpty() {
            return this.queueSubscription.isEmpty();
        }

        @Override
        public void clear() {
            this.queueSubscription.clear();
        }
    }
}
