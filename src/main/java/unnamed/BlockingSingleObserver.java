/*
 * Bridges a Single, Maybe or Completable source to blocking code. The terminal callbacks store the
 * value or error, replace the contents of the shared disposable holder and open a latch whose
 * count is one. Each blockingSubscribe method waits on that latch on the calling thread, then
 * replays the stored outcome to the observer it is given. dispose also opens the latch, so a
 * waiting thread wakes, and if isDisposed then reports true it returns without delivering
 * anything.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link CompletableObserver}, {@link MaybeObserver}, and
 * {@link SingleObserver2} that blocks until the upstream
 * signals success, completion or an error.
 *
 * @param <T> the value type
 */
public final class BlockingSingleObserver<T> extends CountDownLatch
        implements SingleObserver2<T>, MaybeObserver<T>, CompletableObserver, Disposable {

    /**
     * Upstream disposable
     */
    public final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Value
     */
    public T value;

    /**
     * Error
     */
    public Throwable error;

    /**
     * Creates latch with a count of one
     */
    public BlockingSingleObserver() {
        // A count of one means the first terminal call or dispose releases every waiter, and later
        // countDown calls leave the count at zero.
        super(1);
    }

    @Override
    public void onSubscribe(@Nullable Disposable d) {
        DisposableHelper.set(disposable, d);
    }

    @Override
    public void onSuccess(@Nullable T t) {
        this.value = t;
        disposable.lazySet(Disposable.disposed());
        // Counting down comes after the value is stored, so the thread returning from await sees
        // that value and not a stale one.
        countDown();
    }

    @Override
    public void onError(@Nullable Throwable e) {
        this.error = e;
        disposable.lazySet(Disposable.disposed());
        countDown();
    }

    @Override
    public void onComplete() {
        disposable.lazySet(Disposable.disposed());
        countDown();
    }

    @Override
    public void dispose() {
        disposable.dispose();
        // Counting down after disposing wakes any thread blocked in a blockingSubscribe method, so
        // cancelling never leaves it waiting forever.
        countDown();
    }

    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }

    /**
     * Blocks until terminated, then delivers the value or error
     *
     * @param observer observer
     */
    public void blockingSubscribeMaybe(MaybeObserver<? super T> observer) {
        // A count of zero means a terminal signal or dispose has already happened, so the check
        // and the wait are both skipped.
        if (getCount() != 0) {
            try {
                BlockingHelper.verifyNonBlocking();
                await();
            } catch (InterruptedException ex) {
                // On interrupt the upstream is disposed and the InterruptedException is delivered
                // as the error instead of any stored outcome.
                dispose();
                observer.onError(ex);
                return;
            }
        }

        if (!isDisposed()) {
            Throwable ex = error;
            if (ex != null) {
                observer.onError(ex);
            } else {
                T v = value;
                // A null value is treated as completion, so onSuccess(null) reaches this observer
                // as onComplete.
                if (v == null) {
                    observer.onComplete();
                } else {
                    observer.onSuccess(v);
                }
            }
        }
    }

    /**
     * Blocks until terminated, then delivers the value, completion or error
     *
     * @param observer observer
     */
    public void blockingSubscribeSingle(SingleObserver2<? super T> observer) {
        if (getCount() != 0) {
            try {
                BlockingHelper.verifyNonBlocking();
                await();
            } catch (InterruptedException ex) {
                dispose();
                observer.onError(ex);
                return;
            }
        }

        if (isDisposed()) {
            return;
        }
        final Throwable ex = error;
        if (ex != null) {
            observer.onError(ex);
            return;
        }
        final T v = value;
        // As in the Maybe form, a stored null turns into onComplete on the SingleObserver2.
        if (v == null) {
            observer.onComplete();
        } else {
            observer.onSuccess(v);
        }
    }

    /**
     * Blocks until terminated, then delivers completion or error
     *
     * @param observer observer
     */
    public void blockingSubscribeCompletable(CompletableObserver observer) {
        if (getCount() != 0) {
            try {
                BlockingHelper.verifyNonBlocking();
                await();
            } catch (InterruptedException ex) {
                dispose();
                observer.onError(ex);
                return;
            }
        }

        if (isDisposed()) {
            return;
        }
        Throwable ex = error;
        if (ex != null) {
            observer.onError(ex);
        } else {
            // Any stored value is ignored here, and only the error or the completion is passed on.
            observer.onComplete();
        }
    }
}
