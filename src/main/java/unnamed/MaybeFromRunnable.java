/*
 * Wraps a Runnable as a Maybe that runs it on each subscription and then completes with no value,
 * or errors if it throws. As a ThrowingSupplier, get runs the same Runnable directly and yields
 * null.
 */
package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class MaybeFromRunnable<T> extends Maybe<T> implements ThrowingSupplier<T> {
    public final Runnable runnable;

    public MaybeFromRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        // A fresh empty Disposable is made per subscriber, so disposing one subscription does not
        // affect others.
        Disposable d = Disposable.empty();
        observer.onSubscribe(d);
        // The observer may dispose inside onSubscribe, and in that case the Runnable is never run.
        if (d.isDisposed()) {
            return;
        }
        try {
            this.runnable.run();
        } catch (Throwable ex) {
            // Fatal errors are rethrown here rather than delivered. Other errors go to the
            // observer only while it is still subscribed. If it has already disposed, they are
            // routed to RxJavaPlugins.onError so they are not lost.
            Exceptions.throwIfFatal(ex);
            if (!d.isDisposed()) {
                observer.onError(ex);
                return;
            } else {
                RxJavaPlugins.onError(ex);
                return;
            }
        }
        // No onSuccess is ever signalled, so a subscriber sees either completion or an error.
        if (!d.isDisposed()) {
            observer.onComplete();
        }
    }

    @Override
    public T get() {
        this.runnable.run();
        return null;
    }
}
