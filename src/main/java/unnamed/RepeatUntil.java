/*
 * Re-subscribes to a source each time it completes, until a BooleanSupplier returns true.
 * subscribeActual gives the downstream a SequentialDisposable, and each round's upstream
 * Disposable replaces the previous one in it, so disposing stops the active round. Items and
 * errors pass straight through, while completion asks the supplier whether to finish or subscribe
 * again. The subscriber's own AtomicInteger turns resubscriptions triggered by synchronous
 * completions into a loop instead of recursion.
 */
package unnamed;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.BooleanSupplier;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicInteger;

public final class RepeatUntil<T>
        extends AbstractObservable<T, T> {
    public final BooleanSupplier until;

    public RepeatUntil(ObservableSource<T> source, BooleanSupplier until) {
        super(source);
        this.until = until;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        SequentialDisposable disposable = new SequentialDisposable();
        observer.onSubscribe(disposable);
        RepeatUntilSubscriber<T> repeatUntilSubscriber = new RepeatUntilSubscriber<T>(observer, this.until, disposable, this.source);
        repeatUntilSubscriber.subscribeNext();
    }

    public static final class RepeatUntilSubscriber<T>
            extends AtomicInteger
            implements Observer<T> {
        public static final long serialVersionUID = -7098360935104053232L;
        public final Observer<? super T> downstream;
        public final SequentialDisposable upstreamDisposable;
        public final ObservableSource<? extends T> source;
        public final BooleanSupplier until;

        public RepeatUntilSubscriber(Observer<? super T> observer, BooleanSupplier until, SequentialDisposable disposable, ObservableSource<? extends T> source) {
            this.downstream = observer;
            this.upstreamDisposable = disposable;
            this.source = source;
            this.until = until;
        }

        public void subscribeNext() {
            int n;
            // Only the call that raises the counter from 0 runs the loop; a call made during it
            // only increments. For example, the counter goes from 0 to 1, a synchronous completion
            // inside subscribe raises it to 2, and subtracting 1 leaves 1, so the loop subscribes
            // once more. When it reaches 0 the loop exits.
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
                // A throwing supplier ends the stream with onError. Fatal errors are rethrown by
                // throwIfFatal instead of being delivered.
                bl = this.until.getAsBoolean();
            } catch (Throwable throwable) {
                Exceptions.throwIfFatal(throwable);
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
        public void onSubscribe(Disposable disposable) {
            // replace swaps in the new round's Disposable without disposing the previous one.
            this.upstreamDisposable.replace(disposable);
        }
    }

}
