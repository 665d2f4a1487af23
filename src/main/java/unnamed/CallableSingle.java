/*
 * Adapts a Callable to a Maybe: each subscription runs the call synchronously on the subscribing
 * thread, emitting success for a non-null value and completion for null.
 */
package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class CallableSingle<T> extends Maybe<T> implements ThrowingSupplier<T> {
    public final Callable<? extends T> callable;

    public CallableSingle(Callable<? extends T> callable) {
        this.callable = callable;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        Disposable d = Disposable.empty();
        observer.onSubscribe(d);

        // The observer may dispose inside onSubscribe; the call is then skipped.
        if (d.isDisposed()) {
            return;
        }

        T result;
        try {
            result = callable.call();
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            // After disposal the error goes to RxJavaPlugins.onError instead of the observer.
            if (!d.isDisposed()) {
                observer.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
            return;
        }

        // A value produced after disposal is dropped unseen.
        if (d.isDisposed()) {
            return;
        }

        if (result == null) {
            observer.onComplete();
        } else {
            observer.onSuccess(result);
        }
    }

    @Override
    public T get() throws Exception {
        // Runs the call directly, without the disposal checks or the null-to-completion rule.
        return callable.call();
    }
}
