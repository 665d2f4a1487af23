/*
 * Folds a stream into one value by applying the reducer to the running result and each new item.
 * The result is held in the atomic reference g between calls.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class ReduceOperator<T> extends u4<T, T> {
    public final vn1<T, T, T> reducer;

    public ReduceOperator(@afc ff7<T> source, @afc vn1<T, T, T> reducer) {
        super(source);
        this.reducer = reducer;
    }

    @Override
    public void W6(@afc m5i<? super T> s) {
        this.b.V6(new ReduceSubscriber(s, this.reducer));
    }

    public static final class ReduceSubscriber<T> extends f4<T, T> {
        public static final long serialVersionUID = 821363947659780367L;
        public final vn1<T, T, T> reducer;

        public ReduceSubscriber(@afc m5i<? super T> actual, @afc vn1<T, T, T> reducer) {
            super(actual);
            this.reducer = reducer;
        }

        @Override
        public void onNext(T value) {
            // The running result is taken out and the slot cleared before reducing; an empty slot
            // means this is the first item, which is stored as it is.
            Object current = this.g.get();
            if (current != null) {
                current = this.g.getAndSet(null);
            }
            AtomicReference<T> currentRef = this.g;
            if (current == null) {
                currentRef.lazySet(value);
            } else {
                try {
                    T v = this.reducer.apply((T) current, value);

                    // A null from the reducer counts as a failure.
                    Objects.requireNonNull(v, "The reducer returned a null value");
                    currentRef.lazySet(v);
                } catch (Throwable th) {
                    // After a failure, this.b is cancelled, the error is passed on, and the method
                    // returns before b() is called.
                    sy5.b(th);
                    this.b.cancel();
                    onError(th);
                    return;
                }
            }
            b();
        }
    }
}
