/*
 * Decides whether two Publishers emit equal sequences and reports a single Boolean.
 * subscribeActual creates an EqualCoordinator, then subscribes both sources to its two inner
 * subscribers, whose queues drain compares pairwise through comparer. The coordinator's
 * AtomicInteger value lets only one thread run drain at a time. getFlow exposes the same check as
 * a Flowable built from FlowableSequenceEqual.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class SequenceEqualSingle<T> extends BaseSingle<Boolean> implements FlowSource<Boolean> {
    public final Publisher<? extends T> first;
    public final Publisher<? extends T> second;
    public final BiPredicate<? super T, ? super T> comparer;
    public final int prefetch;

    public SequenceEqualSingle(Publisher<? extends T> first, Publisher<? extends T> second, BiPredicate<? super T, ? super T> comparer, int prefetch) {
        this.first = first;
        this.second = second;
        this.comparer = comparer;
        this.prefetch = prefetch;
    }

    @Override
    public void subscribeActual(SingleObserver<? super Boolean> singleObserver) {
        EqualCoordinator<T> equalCoordinator = new EqualCoordinator<>(singleObserver, this.prefetch, this.comparer);
        // The observer gets the coordinator before the sources are subscribed, so it can dispose
        // even if a source signals synchronously during subscribe.
        singleObserver.onSubscribe(equalCoordinator);
        equalCoordinator.subscribeSources(this.first, this.second);
    }

    @Override
    public Flowable<Boolean> getFlow() {
        return RxJavaPlugins.onAssembly(new FlowableSequenceEqual<>(this.first, this.second, this.comparer, this.prefetch));
    }

    public static final class EqualCoordinator<T> extends AtomicInteger implements Disposable, FlowableSequenceEqual.Coordinator {
        public static final long serialVersionUID = -6178010334400373240L;
        public final SingleObserver<? super Boolean> actual;
        public final BiPredicate<? super T, ? super T> comparer;
        public final CompositeDisposable2 errors;
        public final FlowableSequenceEqual.InnerSubscriber<T> firstSubscriber;
        public final FlowableSequenceEqual.InnerSubscriber<T> secondSubscriber;
        /**
         * These hold an already polled item whose partner has not arrived; both are reset to null
         * only after a matching pair.
         */
        public T firstItem;
        public T secondItem;

        public EqualCoordinator(SingleObserver<? super Boolean> actual, int prefetch, BiPredicate<? super T, ? super T> comparer) {
            this.actual = actual;
            this.comparer = comparer;
            this.firstSubscriber = new FlowableSequenceEqual.InnerSubscriber<>(this, prefetch);
            this.secondSubscriber = new FlowableSequenceEqual.InnerSubscriber<>(this, prefetch);
            this.errors = new CompositeDisposable2();
        }

        /**
         * Cancels both sources and the error container. The queues are cleared here only when no
         * drain is running; otherwise the running drain sees isDisposed and clears them, and the
         * increment keeps a new drain from starting.
         */
        @Override
        public void dispose() {
            this.firstSubscriber.cancel();
            this.secondSubscriber.cancel();
            this.errors.dispose();
            if (getAndIncrement() == 0) {
                this.firstSubscriber.clear();
                this.secondSubscriber.clear();
            }
        }

        @Override
        public boolean isDisposed() {
            // Disposal is judged by the first inner subscriber alone; dispose and cancelAll both
            // cancel it.
            return this.firstSubscriber.get() == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void innerError(Throwable th) {
            // drain runs only when addThrowable reports true. The loop then finds the stored
            // error, cancels both sides and terminates the observer with it.
            if (this.errors.addThrowable(th)) {
                drain();
            }
        }

        @Override
        public void drain() {
            // Only the caller that raises the counter from 0 runs the loop. Calls that arrive
            // meanwhile just increment it, and addAndGet(-missed) at the bottom repeats the loop
            // until no call was missed.
            if (getAndIncrement() == 0) {
                int missed = 1;
                do {
                    SimpleQueue<T> queue = this.firstSubscriber.queue;
                    SimpleQueue<T> queue2 = this.secondSubscriber.queue;
                    // Queues are null until both inner subscribers are ready, so until then only
                    // disposal and errors are checked.
                    if (queue != null && queue2 != null) {
                        while (true) {
                            if (isDisposed()) {
                                this.firstSubscriber.clear();
                                this.secondSubscriber.clear();
                                return;
                            }
                            if (this.errors.get() != null) {
                                cancelAll();
                                this.errors.tryTerminateConsumer(this.actual);
                                return;
                            }
                            // done is read before polling, so a source finishing right after this
                            // read is not mistaken for the end while its queue still looks empty;
                            // a later drain sees it.
                            boolean firstDone = this.firstSubscriber.done;
                            T firstValue = this.firstItem;
                            if (firstValue == null) {
                                try {
                                    firstValue = queue.poll();
                                } catch (Throwable th) {
                                    Exceptions.throwIfFatal(th);
                                    cancelAll();
                                    this.errors.addThrowable(th);
                                    this.errors.tryTerminateConsumer(this.actual);
                                    return;
                                }
                                this.firstItem = firstValue;
                            }
                            boolean firstEmpty = firstValue == null;
                            boolean secondDone = this.secondSubscriber.done;
                            T secondValue = this.secondItem;
                            if (secondValue == null) {
                                try {
                                    secondValue = queue2.poll();
                                } catch (Throwable th2) {
                                    Exceptions.throwIfFatal(th2);
                                    cancelAll();
                                    this.errors.addThrowable(th2);
                                    this.errors.tryTerminateConsumer(this.actual);
                                    return;
                                }
                                this.secondItem = secondValue;
                            }
                            boolean secondEmpty = secondValue == null;
                            // Both sides have finished with nothing left, so every pair matched
                            // and the answer is true.
                            if (firstDone && secondDone && firstEmpty && secondEmpty) {
                                this.actual.onSuccess(true);
                                return;
                            }
                            // Both have finished but only one still holds an item, so the lengths
                            // differ. For example, [1,2] against [1] ends here after the first
                            // pair, with false.
                            if (firstDone && secondDone && firstEmpty != secondEmpty) {
                                cancelAll();
                                this.actual.onSuccess(false);
                                return;
                            }
                            // One side has no item yet, so the loop stops and waits. The other
                            // side's item stays in firstItem or secondItem for the next drain.
                            if (firstEmpty || secondEmpty) {
                                break;
                            }
                            boolean equal;
                            try {
                                equal = this.comparer.test(firstValue, secondValue);
                            } catch (Throwable th3) {
                                Exceptions.throwIfFatal(th3);
                                cancelAll();
                                this.errors.addThrowable(th3);
                                this.errors.tryTerminateConsumer(this.actual);
                                return;
                            }
                            // The first unequal pair decides the result, so both sources are
                            // cancelled right away.
                            if (!equal) {
                                cancelAll();
                                this.actual.onSuccess(false);
                                return;
                            }
                            // Both slots are cleared and one more item is requested from each, so
                            // the two sides advance one pair per comparison.
                            this.firstItem = null;
                            this.secondItem = null;
                            this.firstSubscriber.requestNext();
                            this.secondSubscriber.requestNext();
                        }
                    } else if (isDisposed()) {
                        this.firstSubscriber.clear();
                        this.secondSubscriber.clear();
                        return;
                    } else if (this.errors.get() != null) {
                        cancelAll();
                        this.errors.tryTerminateConsumer(this.actual);
                        return;
                    }
                    missed = addAndGet(-missed);
                } while (missed != 0);
            }
        }

        /**
         * Cancels and clears both sides. It runs before every error or false result, but not on
         * the all-equal success, where both sides have already finished.
         */
        public void cancelAll() {
            this.firstSubscriber.cancel();
            this.firstSubscriber.clear();
            this.secondSubscriber.cancel();
            this.secondSubscriber.clear();
        }

        /**
         * The first source is subscribed before the second, each into its own inner subscriber.
         */
        public void subscribeSources(Publisher<? extends T> first, Publisher<? extends T> second) {
            first.subscribe(this.firstSubscriber);
            second.subscribe(this.secondSubscriber);
        }
    }
}
