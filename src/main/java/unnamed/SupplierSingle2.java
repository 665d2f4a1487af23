/*
 * A Single that calls a supplier once per subscription and delivers its non-null result or its
 * error. Nothing is delivered once the subscriber has disposed.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Objects;

public final class SupplierSingle2<T> extends Single<T> {
    public final Supplier<? extends T> supplier;

    public SupplierSingle2(Supplier<? extends T> callable) {
        this.supplier = callable;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        // The Disposable is handed over first so the observer can cancel before the supplier runs;
        // disposing at that point skips the call entirely.
        Disposable d = Disposable.empty();
        observer.onSubscribe(d);
        if (!d.isDisposed()) {
            Object v;
            try {
                v = this.supplier.get();
                // A null result becomes a NullPointerException and is reported through the same
                // error path.
                Objects.requireNonNull(v, "The supplier returned a null value");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (!d.isDisposed()) {
                    observer.onError(ex);
                    return;
                }
                // If disposed by the time the error occurs, the error is passed to RxJavaPlugins.onError instead
                // of the observer.
                RxJavaPlugins.onError(ex);
                return;
            }
            if (!d.isDisposed()) {
                observer.onSuccess((T) v);
            }
        }
    }
}
