/*
 * Wraps a source so that a callback sees each item after it has been passed downstream, both in
 * the push path through onNext and in the pull path through poll.
 */
package unnamed;

public final class DoOnNextOperator<T> extends n5<T, T> {
    public final nu3<? super T> onAfterNext;

    public DoOnNextOperator(xmc<T> source, nu3<? super T> onAfterNext) {
        super(source);
        this.onAfterNext = onAfterNext;
    }

    @Override
    public void subscribeActual(goc<? super T> observer) {
        this.a.subscribe(new DoOnNextSubscriber(observer, this.onAfterNext));
    }

    public static final class DoOnNextSubscriber<T> extends ub1<T, T> {
        public final nu3<? super T> onAfterNext;

        public DoOnNextSubscriber(goc<? super T> actual, nu3<? super T> onAfterNext) {
            super(actual);
            this.onAfterNext = onAfterNext;
        }

        @Override
        public void onNext(T t) {
            this.a.onNext(t);
            // Here the callback runs only when e is zero; values taken through poll get the
            // callback there instead.
            if (this.e == 0) {
                try {
                    this.onAfterNext.accept(t);
                } catch (Throwable th) {
                    // A callback failure is handed to h rather than thrown back to the caller of
                    // onNext.
                    h(th);
                }
            }
        }

        @Override
        public int d(int mode) {
            return m(mode);
        }

        @Override
        @hgc
        public T poll() throws Throwable {
            // Here a callback failure propagates out of poll.
            T v = this.c.poll();
            if (v != null) {
                this.onAfterNext.accept(v);
            }
            return v;
        }
    }
}
