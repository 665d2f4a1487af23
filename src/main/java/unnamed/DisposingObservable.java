package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class DisposingObservable<T> extends svg<T> {
    public final yyg<T> source;
    public final z7 onDispose;

    public DisposingObservable(yyg<T> source, z7 onDispose) {
        this.source = source;
        this.onDispose = onDispose;
    }

    @Override
    public void N1(final dyg<? super T> observer) {
        source.b(new DisposingObserver<>(observer, onDispose));
    }

    public static final class DisposingObserver<T> extends AtomicReference<z7> implements
            dyg<T>, e85 {

        public static final long serialVersionUID = -8583764624474935784L;

        public final dyg<? super T> downstream;

        public e85 upstream;

        public DisposingObserver(dyg<? super T> actual, z7 onFinally) {
            this.downstream = actual;
            // The action is stored before subscription and is taken out only by dispose.
            lazySet(onFinally);
        }

        @Override
        public void dispose() {
            // shared between threads
            z7 action = getAndSet(null);
            if (action != null) {
                // A throwing action is reported, not rethrown, and upstream is still disposed
                // afterwards.
                try {
                    action.run();
                } catch (Throwable ex) {
                    sy5.b(ex);
                    amf.a0(ex);
                }

                upstream.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(e85 d) {
            if (n85.m(upstream, d)) {
                this.upstream = d;

                // Downstream gets this wrapper, so disposing it runs the action.
                downstream.onSubscribe(this);
            }
        }

        /**
         * Terminal events are forwarded without running the action.
         */
        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }
    }
}
