/*
 * Adapts an RxJava Cancellable to a Disposable, holding it in an atomic reference so that
 * disposing runs the cancel action at most once across threads.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Cancellable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The stored Cancellable is the state: null means disposed.
 */
public final class CancellableDisposable extends AtomicReference<Cancellable>
        implements Disposable {

    public static final long serialVersionUID = 5718521705281392066L;

    public CancellableDisposable(Cancellable cancellable) {
        super(cancellable);
    }

    @Override
    public void dispose() {
        // The plain get() avoids the atomic swap once disposed, and getAndSet(null) lets only one
        // racing caller receive the action. Non-fatal errors from cancel go to
        // RxJavaPlugins.onError.
        if (get() != null) {
            Cancellable c = getAndSet(null);
            if (c != null) {
                try {
                    c.cancel();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return get() == null;
    }
}
