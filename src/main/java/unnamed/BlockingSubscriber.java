/*
 * A one-shot latch that lets a thread wait for the outcome of an RxJava Observer. Subclasses
 * supply onNext and onError. onComplete opens the latch, and blockingGet then throws whatever
 * error holds or returns value. dispose may run before or after onSubscribe: the volatile flag
 * makes an upstream that arrives late get disposed at once.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.util.BlockingHelper;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.concurrent.CountDownLatch;

public abstract class BlockingSubscriber<T> extends CountDownLatch implements Observer<T>, Disposable {
    public T value;
    public Throwable error;
    public Disposable upstream;

    public volatile boolean disposed;

    public BlockingSubscriber() {
        // A count of one, so a single countDown releases every thread waiting in await.
        super(1);
    }

    @Override
    public final void onComplete() {
        countDown();
    }

    @Override
    public final void onSubscribe(Disposable d) {
        upstream = d;
        // dispose may already have run before any upstream existed, so the new upstream is
        // cancelled here rather than left running.
        if (disposed) {
            d.dispose();
        }
    }

    public final T blockingGet() {
        // Once the latch is open, the result is read without any wait.
        if (getCount() != 0) {
            try {
                BlockingHelper.verifyNonBlocking();
                await();
            } catch (InterruptedException ex) {
                // An interrupted waiter cancels the upstream before the exception is rethrown in
                // wrapped form.
                dispose();
                throw ExceptionHelper.wrapOrThrow(ex);
            }
        }

        Throwable ex = error;
        if (ex != null) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
        return value;
    }

    @Override
    public final void dispose() {
        disposed = true;
        Disposable d = upstream;
        if (d != null) {
            d.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }
}
