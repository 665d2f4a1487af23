/*
 * Wraps a Supplier as a Maybe that calls it once per subscription and either emits its value or
 * completes empty. get exposes the supplier directly.
 */
package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class SupplierSingle<T> extends Maybe<T> implements Supplier<T> {
    public final Supplier<? extends T> supplier;

    public SupplierSingle(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        Disposable disposable = Disposable.empty();
        // The observer gets its Disposable before the supplier runs, so disposing inside
        // onSubscribe skips the call entirely.
        observer.onSubscribe(disposable);
        if (disposable.isDisposed()) {
            return;
        }
        Object value;
        try {
            value = this.supplier.get();
        } catch (Throwable ex) {
            // throwIfFatal rethrows fatal errors at once instead of routing them as ordinary
            // signals.
            Exceptions.throwIfFatal(ex);
            if (disposable.isDisposed()) {
                // A failure after disposal cannot go to the observer, so it is passed to RxJavaPlugins.onError.
                RxJavaPlugins.onError(ex);
            } else {
                observer.onError(ex);
            }
            return;
        }
        // If the observer disposed while the supplier was running, the result is dropped without
        // any signal.
        if (disposable.isDisposed()) {
            return;
        }
        // A null value completes without emitting.
        if (value == null) {
            observer.onComplete();
        } else {
            observer.onSuccess((T) value);
        }
    }

    @Override
    public T get() throws Throwable {
        return this.supplier.get();
    }
}
