package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Completes or fails with the source, unless the other completable signals first.
 */
public final class CompletableTakeUntil extends q63 {
    public final q63 source;
    public final l83 other;

    public CompletableTakeUntil(q63 source, l83 other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void Z0(e83 observer) {
        TakeUntilMainObserver parent = new TakeUntilMainObserver(observer);
        // Downstream gets its handle before either side is subscribed, so it can dispose early.
        observer.onSubscribe(parent);
        // The other side is subscribed first, so its signal can end the sequence before the source
        // starts.
        this.other.b(parent.otherObserver);
        this.source.b(parent);
    }

    /**
     * The once flag lets exactly one of complete, error, dispose, onComplete or onError reach
     * downstream or finish cleanup. Later errors go to amf.a0 instead.
     */
    public static final class TakeUntilMainObserver extends AtomicReference<e85> implements e83, e85 {
        public static final long SERIAL_VERSION_ID = 3533011714830024923L;
        public final e83 downstream;
        public final TakeUntilOtherObserver otherObserver;
        public final AtomicBoolean once;

        public TakeUntilMainObserver(e83 downstream) {
            this.downstream = downstream;
            this.otherObserver = new TakeUntilOtherObserver(this);
            this.once = new AtomicBoolean();
        }

        /**
         * Called from the other side. A later completion from the source is then ignored.
         */
        public void complete() {
            if (this.once.compareAndSet(false, true)) {
                n85.a(this);
                this.downstream.onComplete();
            }
        }

        public void error(Throwable e) {
            if (this.once.compareAndSet(false, true)) {
                n85.a(this);
                this.downstream.onError(e);
                return;
            }
            amf.a0(e);
        }

        @Override
        public void dispose() {
            // Releases both sides, but only if no terminal signal has already won.
            if (this.once.compareAndSet(false, true)) {
                n85.a(this);
                n85.a(this.otherObserver);
            }
        }

        @Override
        public boolean isDisposed() {
            // Also true after any terminal signal, not only after dispose.
            return this.once.get();
        }

        @Override
        public void onComplete() {
            if (this.once.compareAndSet(false, true)) {
                n85.a(this.otherObserver);
                this.downstream.onComplete();
            }
        }

        @Override
        public void onError(Throwable e) {
            if (this.once.compareAndSet(false, true)) {
                n85.a(this.otherObserver);
                this.downstream.onError(e);
                return;
            }
            amf.a0(e);
        }

        @Override
        public void onSubscribe(e85 d) {
            n85.i(this, d);
        }

        public static final class TakeUntilOtherObserver extends AtomicReference<e85> implements e83 {
            public static final long SERIAL_VERSION_ID = 5176264485428790318L;
            public final TakeUntilMainObserver parent;

            public TakeUntilOtherObserver(TakeUntilMainObserver parent) {
                this.parent = parent;
            }

            @Override
            public void onComplete() {
                parent.complete();
            }

            @Override
            public void onError(Throwable e) {
                parent.error(e);
            }

            @Override
            public void onSubscribe(e85 d) {
                n85.i(this, d);
            }
        }
    }
}
