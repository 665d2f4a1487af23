/*
 * Relays the main source's signals until the other source signals, at which point the downstream
 * is completed or errored. The parent observer holds the main upstream in its own atomic
 * reference, and OtherObserver holds the other upstream. Main-side handlers gate delivery with
 * getAndSet to n85.DISPOSED. Other-side handlers gate it on the result of n85.a(this). Only the
 * side that passes its gate signals downstream.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ObservableTakeUntil<T, U> extends e5<T, T> {
    public final ccb<U> otherSource;

    public ObservableTakeUntil(ccb<T> source, ccb<U> other) {
        super(source);
        this.otherSource = other;
    }

    @Override
    public void V1(vbb<? super T> observer) {
        TakeUntilMainObserver<T, U> parent = new TakeUntilMainObserver<>(observer);
        // The downstream gets the parent before either source is subscribed. The other source is
        // subscribed first, so a signal it gives synchronously is handled before the main source
        // starts.
        observer.onSubscribe(parent);
        this.otherSource.b(parent.otherObserver);
        this.a.b(parent);
    }

    public static final class TakeUntilMainObserver<T, U> extends AtomicReference<e85> implements vbb<T>, e85 {
        public static final long SERIAL_VERSION_ID = -2187421758664251153L;
        public final vbb<? super T> downstream;
        public final OtherObserver<U> otherObserver = new OtherObserver<>(this);

        public TakeUntilMainObserver(vbb<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(e85 d) {
            n85.i(this, d);
        }

        @Override
        public void onSuccess(T t) {
            // n85.a is called on otherObserver before anything is forwarded. The value goes on
            // only when getAndSet finds the reference not yet DISPOSED, so a second terminal call
            // is dropped.
            n85.a(this.otherObserver);
            e85 upstream = get();
            n85 disposable = n85.DISPOSED;
            if (upstream != disposable && getAndSet(disposable) != disposable) {
                this.downstream.onSuccess(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            n85.a(this.otherObserver);
            e85 upstream = get();
            n85 disposable = n85.DISPOSED;
            if (upstream != disposable && getAndSet(disposable) != disposable) {
                this.downstream.onError(e);
            } else {
                // An error that loses this gate goes to amf.a0 rather than the downstream.
                amf.a0(e);
            }
        }

        @Override
        public void onComplete() {
            n85.a(this.otherObserver);
            e85 upstream = get();
            n85 disposable = n85.DISPOSED;
            if (upstream != disposable && getAndSet(disposable) != disposable) {
                this.downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            n85.a(this);
            n85.a(this.otherObserver);
        }

        @Override
        public boolean isDisposed() {
            return n85.b(get());
        }

        public void otherError(Throwable e) {
            // Errors from the other source reach the downstream only when n85.a(this) returns
            // true; otherwise they go to amf.a0, like a late main error.
            if (!n85.a(this)) {
                amf.a0(e);
            } else {
                this.downstream.onError(e);
            }
        }

        public void otherComplete() {
            if (n85.a(this)) {
                this.downstream.onComplete();
            }
        }

        public static final class OtherObserver<U> extends AtomicReference<e85> implements vbb<U> {
            public static final long SERIAL_VERSION_ID = -1266041316834525931L;
            public final TakeUntilMainObserver<?, U> parent;

            public OtherObserver(TakeUntilMainObserver<?, U> parent) {
                this.parent = parent;
            }

            @Override
            public void onSubscribe(e85 d) {
                n85.i(this, d);
            }

            /**
             * A value from the other source counts as a stop signal and completes the downstream,
             * just as onComplete does.
             */
            @Override
            public void onSuccess(U t) {
                this.parent.otherComplete();
            }

            @Override
            public void onError(Throwable e) {
                this.parent.otherError(e);
            }

            @Override
            public void onComplete() {
                this.parent.otherComplete();
            }
        }
    }
}
