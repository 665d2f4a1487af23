/*
 * Wraps a throwing runnable as a Maybe that runs the action once for each subscription and then
 * either completes with no value or signals the action's error. The same action can also be run
 * directly through get, which returns null.
 */
package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class ActionMaybe<T> extends Maybe<T> implements ThrowingSupplier<T> {

    public final ThrowingRunnable action;

    public ActionMaybe(ThrowingRunnable action) {
        this.action = action;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        Disposable d = Disposable.empty();
        // onSubscribe comes first so the observer can dispose before any work starts. If it
        // disposes right away, the action never runs.
        observer.onSubscribe(d);
        if (d.isDisposed()) {
            return;
        }

        try {
            action.run();
        } catch (Throwable ex) {
            // Fatal errors are rethrown here instead of being delivered to the observer.
            Exceptions.throwIfFatal(ex);
            if (!d.isDisposed()) {
                observer.onError(ex);
            } else {
                // An error raised after disposal goes to the global RxJavaPlugins handler so that
                // it is not silently lost.
                RxJavaPlugins.onError(ex);
            }
            return;
        }

        if (!d.isDisposed()) {
            observer.onComplete();
        }
    }

    @Override
    public T get() throws Throwable {
        action.run();
        return null;
    }
}
