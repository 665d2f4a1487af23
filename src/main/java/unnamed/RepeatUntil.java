package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Resubscribes to the source each time it completes until the condition returns true. Items and
 * errors pass straight through.
 */
public final class RepeatUntil<T>
        extends n5<T, T> {
    public final sw1 until;

    public RepeatUntil(rhc<T> source, sw1 until) {
        super(source);
        this.until = until;
    }

    @Override
    public void subscribeActual(goc<? super T> observer) {
        // One container is given to downstream before the first subscription. Each later upstream
        // passes through onSubscribe into it.
        dgg disposable = new dgg();
        observer.onSubscribe(disposable);
        RepeatUntilSubscriber<T> repeatUntilSubscriber = new RepeatUntilSubscriber<T>(observer, this.until, disposable, this.a);
        repeatUntilSubscriber.subscribeNext();
    }

    public static final class RepeatUntilSubscriber<T>
            extends AtomicInteger
            implements goc<T> {
        public static final long serialVersionUID = -7098360935104053232L;
        public final goc<? super T> downstream;
        public final dgg upstreamDisposable;
        public final xmc<? extends T> source;
        public final sw1 until;

        public RepeatUntilSubscriber(goc<? super T> observer, sw1 until, dgg disposable, xmc<? extends T> source) {
            this.downstream = observer;
            this.upstreamDisposable = disposable;
            this.source = source;
            this.until = until;
        }

        public void subscribeNext() {
            int n;
            // The counter acts as a trampoline. Only the caller that moves it from 0 runs the
            // loop. A source that completes inside subscribe just raises the count, and the loop
            // repeats instead of recursing. For example, 1 goes to 2, and addAndGet(-1) then
            // leaves 1, which means one more pass.
            if (this.getAndIncrement() == 0) {
                n = 1;
                do {
                    this.source.subscribe(this);
                    n = this.addAndGet(-n);
                } while (n != 0);
            }
        }

        @Override
        public void onComplete() {
            boolean bl;
            try {
                // If the condition throws, the error goes downstream instead of up the stack.
                bl = this.until.getAsBoolean();
            } catch (Throwable throwable) {
                sy5.b(throwable);
                this.downstream.onError(throwable);
                return;
            }
            if (bl) {
                this.downstream.onComplete();
            } else {
                this.subscribeNext();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            this.downstream.onError(throwable);
        }

        @Override
        public void onNext(T t) {
            this.downstream.onNext(t);
        }

        @Override
        public void onSubscribe(e85 disposable) {
            this.upstreamDisposable.a(disposable);
        }
    }

}
