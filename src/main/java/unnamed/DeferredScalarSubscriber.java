/*
 * Delivers at most one value from complete to a downstream subscriber, and only after the
 * downstream has requested something. The AtomicLong state packs both facts: the top bit marks
 * that a final value exists, the low 63 bits count outstanding requests. complete and request race
 * on that word with compare-and-set, and whichever arrives second sends onNext followed by
 * onComplete.
 */
package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicLong;

public abstract class DeferredScalarSubscriber<T, R> extends AtomicLong implements FlowableSubscriber<T>, Subscription {
    public static final long serialVersionUID = 7917814472626990048L;
    public final Subscriber<? super R> downstream;
    public Subscription upstream;
    public long produced;
    public R value;
    /** 最高位为 1 表示终值已产生 */
    public static final long TERMINAL_FLAG = -9223372036854775808L;
    /**
     * addCap stops the request count at this mask, so it never reaches the flag bit.
     */
    public static final long REQUEST_MASK = 9223372036854775807L;

    public DeferredScalarSubscriber(Subscriber<? super R> downstream) {
        this.downstream = downstream;
    }

    public void onSubscribe(Subscription s) {
        if (SubscriptionHelper.validate(this.upstream, s)) {
            this.upstream = s;
            this.downstream.onSubscribe(this);
        }

    }

    public void onSkippedValue(R value) {
    }

    public final void complete(R v) {
        long p = this.produced;
        // The amount in produced is deducted from the request count first, so the check below sees
        // only the demand that is left.
        if (p != 0L) {
            BackpressureHelper.produced(this, p);
        }

        while (true) {
            long state = this.get();
            if ((state & TERMINAL_FLAG) != 0L) {
                this.onSkippedValue(v);
                return;
            }

            // 已有请求，直接发射该值并完成
            if ((state & REQUEST_MASK) != 0L) {
                this.lazySet(TERMINAL_FLAG | 1L);
                this.downstream.onNext(v);
                this.downstream.onComplete();
                return;
            }

            this.value = v;
            // No demand yet: stash the value and mark it. If a concurrent request changed the
            // state, the CAS fails, the stash is cleared and the loop retries, finding the new
            // demand.
            if (this.compareAndSet(0L, TERMINAL_FLAG)) {
                return;
            }

            this.value = null;
        }
    }

    @Override
    public void cancel() {
        this.upstream.cancel();
    }

    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            long s;
            do {
                s = this.get();
                if ((s & -9223372036854775808L) != 0L) {
                    // Succeeds only when the state is exactly the flag, a stored value with no
                    // demand, so the value goes out once; later requests see the flag with count 1
                    // and just return.
                    if (this.compareAndSet(-9223372036854775808L, TERMINAL_FLAG | 1L)) {
                        this.downstream.onNext(this.value);
                        this.downstream.onComplete();
                    }

                    return;
                }
            } while(!this.compareAndSet(s, BackpressureHelper.addCap(s, n)));

            // Only demand that arrived before any value is forwarded upstream.
            this.upstream.request(n);
        }

    }
}
