package unnamed;

/**
 * Runs onAfterNext for each item after the downstream has been handed it.
 */
public final class OnAfterNextFlowable<T> extends SourceOperator<T, T> {

    public final Consumer2<? super T> onAfterNext;

    public OnAfterNextFlowable(Flowable<T> source, Consumer2<? super T> onAfterNext) {
        super(source);
        this.onAfterNext = onAfterNext;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        // Conditional subscribers get their own wrapper so tryOnNext reaches the downstream too.
        if (s instanceof ConditionalSubscriber) {
            source.subscribeFlowable(new OnAfterNextConditionalSubscriber<T>((ConditionalSubscriber<? super T>) s, onAfterNext));
        } else {
            source.subscribeFlowable(new OnAfterNextSubscriber<T>(s, onAfterNext));
        }
    }

    public static final class OnAfterNextSubscriber<T> extends BasicFuseableSubscriber2<T, T> {

        public final Consumer2<? super T> onAfterNextAction;

        public OnAfterNextSubscriber(Subscriber<? super T> actual, Consumer2<? super T> onAfterNext) {
            super(actual);
            this.onAfterNextAction = onAfterNext;
        }

        @Override
        public void onNext(T t) {
            // Items arriving after done is set are dropped without running the callback.
            if (!done) {
                downstream.onNext(t);

                // Only when not fused; in fused mode poll() runs the callback.
                if (sourceMode == 0) {
                    try {
                        onAfterNextAction.accept(t);
                    } catch (Throwable ex) {
                        // A throwing callback ends the stream through failWith; the item has
                        // already been delivered.
                        failWith(ex);
                    }
                }
            }
        }

        @Override
        public int requestFusion(int mode) {
            // The fusion mode is chosen by transitiveBoundaryFusion; in any fused mode the
            // callback runs in poll() instead.
            return transitiveBoundaryFusion(mode);
        }

        @Override
        @NullableReturn
        public T poll() throws Throwable {
            // In fused mode the callback runs before the caller receives the item, and its
            // exception propagates out of poll().
            T v = queue.poll();
            if (v != null) {
                onAfterNextAction.accept(v);
            }

            return v;
        }
    }

    public static final class OnAfterNextConditionalSubscriber<T> extends BasicConditionalSubscriber<T, T> {

        public final Consumer2<? super T> onAfterNextAction;

        public OnAfterNextConditionalSubscriber(ConditionalSubscriber<? super T> actual, Consumer2<? super T> onAfterNext) {
            super(actual);
            this.onAfterNextAction = onAfterNext;
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);

            // Only when not fused; in fused mode poll() runs the callback.
            if (sourceMode == 0) {
                try {
                    onAfterNextAction.accept(t);
                } catch (Throwable ex) {
                    failWith(ex);
                }
            }
        }

        @Override
        public boolean tryOnNext(T t) {
            // The callback runs even when the downstream rejects the item and b is false.
            boolean b = downstream.tryOnNext(t);
            try {
                onAfterNextAction.accept(t);
            } catch (Throwable ex) {
                failWith(ex);
            }
            return b;
        }

        @Override
        public int requestFusion(int mode) {
            return transitiveBoundaryFusion(mode);
        }

        @Override
        @NullableReturn
        public T poll() throws Throwable {
            T v = queue.poll();
            if (v != null) {
                onAfterNextAction.accept(v);
            }

            return v;
        }
    }
}
