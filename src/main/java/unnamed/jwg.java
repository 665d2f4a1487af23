package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the source single once the other source emits or completes.
 * @param <T> the value consumed and emitted by the single
 * @param <U> the value emitted by the other source
 */
public final class jwg<T, U> extends BaseSingle<T> {
    public final yyg<T> source;
    public final xmc<U> other;

    public jwg(yyg<T> source, xmc<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeObserver(dyg<? super T> observer) {
        // Only other is subscribed here. source is subscribed later, once other emits or
        // completes.
        other.subscribe(new SkipUntilObserver<>(observer, source));
    }

    public static final class SkipUntilObserver<T, U> extends AtomicReference<e85> implements Observer2<U>, e85 {
        public static final long serialVersionUID = -8565274649390031272L;

        public final dyg<? super T> downstream;

        public final yyg<T> source;

        public boolean done;

        public SkipUntilObserver(dyg<? super T> actual, yyg<T> source) {
            this.downstream = actual;
            this.source = source;
        }

        @Override
        public void onSubscribe(e85 d) {
            // Downstream receives this observer as its disposable only if the upstream handle was
            // set.
            if (n85.i(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        /**
         * The first value disposes other and is then handled like a completion. done stops any
         * later completion from subscribing source a second time.
         */
        @Override
        public void onNext(U t) {
            get().dispose();
            onComplete();
        }

        @Override
        public void onError(Throwable t) {
            // An error after done goes to amf.a0 rather than downstream, because source may
            // already be delivering to downstream.
            if (done) {
                amf.a0(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            // source's result reaches downstream through SingleForwarder, which is also handed
            // this observer.
            source.b(new SingleForwarder<>(this, downstream));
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
