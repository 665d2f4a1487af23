package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * Latch with count 1. onComplete opens it, and callers of blockingGet wait for it.
 */
public abstract class BlockingSubscriber<T> extends CountDownLatch implements Observer2<T>, e85 {
    public T value;
    public Throwable error;
    public e85 upstream;

    public volatile boolean disposed;

    public BlockingSubscriber() {
        super(1);
    }

    @Override
    public final void onComplete() {
        countDown();
    }

    @Override
    public final void onSubscribe(e85 d) {
        upstream = d;
        // Covers dispose being called before subscription: the late upstream is disposed at once.
        if (disposed) {
            d.dispose();
        }
    }

    public final T blockingGet() {
        // Skips waiting once the latch is already open. An interrupt disposes upstream before
        // rethrowing.
        if (getCount() != 0) {
            try {
                BlockingCheck.check();
                await();
            } catch (InterruptedException ex) {
                dispose();
                throw ExceptionHelper3.toRuntime(ex);
            }
        }

        Throwable ex = error;
        // A stored error wins over any stored value.
        if (ex != null) {
            throw ExceptionHelper3.toRuntime(ex);
        }
        return value;
    }

    @Override
    public final void dispose() {
        disposed = true;
        e85 d = upstream;
        if (d != null) {
            d.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }
}
