/*
 * Calls a Callable synchronously on each subscription, on the subscribing thread, and signals its
 * result or failure to the observer.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class SingleFromCallable<T> extends Single<T> {
    public final Callable<? extends T> callable;

    public SingleFromCallable(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        Disposable d = Disposable.empty();
        observer.onSubscribe(d);
        // If the observer disposes inside onSubscribe, the callable is never called.
        if (!d.isDisposed()) {
            Object value;
            try {
                value = this.callable.call();
                // A null result throws here and takes the error path.
                Objects.requireNonNull(value, "The callable returned a null value");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // An error after disposal cannot go to the observer, so it goes to the global
                // handler.
                if (d.isDisposed()) {
                    RxJavaPlugins.onError(e);
                } else {
                    observer.onError(e);
                }
                return;
            }

            // A value produced after disposal is dropped.
            if (!d.isDisposed()) {
                observer.onSuccess((T) value);
            }
        }
    }
}
