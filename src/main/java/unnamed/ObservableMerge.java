/*
 * Subscribes to an upstream source of l83 items and, for each item received, subscribes a new
 * inner observer to it. Downstream is finished only after the upstream and every inner source have
 * terminated. MergeObserver, an AtomicInteger, counts the upstream as 1 plus one per active inner,
 * and whichever path brings the count to zero calls errors.f(downstream). With a bounded
 * maxConcurrency it requests that many items up front and one more each time an inner source
 * finishes. With delayErrors false, the first inner error cancels everything; otherwise errors
 * wait until all sources have ended.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 将上游发出的多个源合并订阅，并在它们全部完成时完成。
 *
 */
public final class ObservableMerge extends q63 {

    public final kbe<? extends l83> source;

    public final boolean delayErrors;

    public final int maxConcurrency;

    public ObservableMerge(kbe<? extends l83> source, int maxConcurrency, boolean delayErrors) {
        this.source = source;
        this.maxConcurrency = maxConcurrency;
        this.delayErrors = delayErrors;
    }

    @Override
    public void Z0(e83 observer) {
        MergeObserver parent = new MergeObserver(observer, maxConcurrency, delayErrors);
        source.subscribe(parent);
    }

    public static final class MergeObserver
            extends AtomicInteger
            implements al7<l83>, e85 {

        public static final long serialVersionUID = -2108443387387077490L;

        public final e83 downstream;
        public final tp3 observers;
        public final rj0 errors;
        public final boolean delayErrors;
        public final int maxConcurrency;
        public o5i upstream;

        public MergeObserver(e83 actual, int maxConcurrency, boolean delayErrors) {
            this.downstream = actual;
            this.maxConcurrency = maxConcurrency;
            this.delayErrors = delayErrors;
            this.observers = new tp3();
            this.errors = new rj0();
            // The initial 1 stands for the upstream itself, so the count cannot reach zero while
            // the upstream may still emit. lazySet is enough because the object is not yet visible
            // to other threads.
            this.lazySet(1);
        }

        @Override
        public void onNext(l83 t) {
            // The increment comes before the inner is handed to t, so an inner that terminates
            // during that call decrements a count that already includes it. For example, 1 becomes
            // 2, the inner completion makes 1, and upstream completion makes 0.
            getAndIncrement();

            InnerObserver inner = new InnerObserver();
            observers.a(inner);
            t.b(inner);
        }

        public void innerError(InnerObserver inner, Throwable t) {
            observers.delete(inner);
            if (!delayErrors) {
                upstream.cancel();
                observers.dispose();

                if (errors.d(t)) {
                    // getAndSet(0) lets only the first error that finds a positive count report
                    // downstream. It also zeroes the count, so later completions decrement below
                    // zero and never hit zero again.
                    if (getAndSet(0) > 0) {
                        errors.f(downstream);
                    }
                }
            } else {
                if (errors.d(t)) {
                    if (decrementAndGet() == 0) {
                        errors.f(downstream);
                    } else {
                        // When bounded, the finished source is replaced by requesting one more
                        // item, keeping at most maxConcurrency inner sources active. In unbounded
                        // mode Long.MAX_VALUE was already requested.
                        if (maxConcurrency != Integer.MAX_VALUE) {
                            upstream.request(1);
                        }
                    }
                }
            }
        }

        public void innerComplete(InnerObserver inner) {
            observers.delete(inner);
            if (decrementAndGet() == 0) {
                errors.f(downstream);
            } else {
                if (maxConcurrency != Integer.MAX_VALUE) {
                    upstream.request(1);
                }
            }
        }


        @Override
        public void dispose() {
            upstream.cancel();
            observers.dispose();
            errors.e();
        }

        @Override
        public boolean isDisposed() {
            return observers.isDisposed();
        }


        @Override
        public void onSubscribe(o5i s) {
            if (s5i.l(upstream, s)) {
                upstream = s;
                downstream.onSubscribe(this);

                // With maxConcurrency 4 the first request is 4; Integer.MAX_VALUE is treated as
                // unbounded and requested as Long.MAX_VALUE.
                int m = maxConcurrency;
                if (m == Integer.MAX_VALUE) {
                    s.request(Long.MAX_VALUE);
                } else {
                    s.request(m);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            // Unlike innerError, an upstream error does not cancel upstream. In delay mode it only
            // removes the upstream's own 1 from the count.
            if (!delayErrors) {
                observers.dispose();

                if (errors.d(t)) {
                    if (getAndSet(0) > 0) {
                        errors.f(downstream);
                    }
                }
            } else {
                if (errors.d(t)) {
                    if (decrementAndGet() == 0) {
                        errors.f(downstream);
                    }
                }
            }
        }

        @Override
        public void onComplete() {
            // This removes the upstream's 1, so completion waits for active inners; e.g. a count
            // of 3 with two active inners drops to 2 here.
            if (decrementAndGet() == 0) {
                errors.f(downstream);
            }
        }

        /**
         * Each inner keeps its own subscription handle in the AtomicReference it extends. It
         * forwards terminal events to the enclosing MergeObserver, which removes it from
         * observers.
         */
        public final class InnerObserver
                extends AtomicReference<e85>
                implements e83, e85 {
            public static final long serialVersionUID = 251330541679988317L;

            @Override
            public void onSubscribe(e85 s) {
                n85.i(this, s);
            }

            @Override
            public void onError(Throwable t) {
                innerError(this, t);
            }

            @Override
            public void onComplete() {
                innerComplete(this);
            }

            @Override
            public void dispose() {
                n85.a(this);
            }

            @Override
            public boolean isDisposed() {
                return n85.b(get());
            }
        }

    }
}
