/*
 * A Completable that fails each subscriber with an error taken from a supplier at subscription
 * time, so every subscription asks the supplier again.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

import java.util.Objects;

public final class CompletableError extends Completable {
    public final ThrowingSupplier<? extends Throwable> errorSupplier;

    public CompletableError(ThrowingSupplier<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        Throwable error;
        // If the supplier returns null, the resulting NullPointerException becomes the delivered
        // error, and so does anything the supplier throws; fatal throwables are rethrown instead.
        try {
            error = Objects.requireNonNull(this.errorSupplier.get(), "The error returned is null");
        } catch (Throwable ex) {
            error = ex;
            Exceptions.throwIfFatal(error);
        }
        EmptyDisposable.error(error, observer);
    }
}
