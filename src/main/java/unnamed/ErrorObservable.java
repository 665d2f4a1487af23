package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

/**
 * A Single that fails each subscriber with a freshly supplied error.
 */
public final class ErrorObservable<T> extends Single<T> {
    public final ThrowingSupplier<? extends Throwable> errorSupplier;

    public ErrorObservable(ThrowingSupplier<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override // unnamed.Single
    public void subscribeActual(SingleObserver<? super T> observer) {
        Throwable error;
        try {
            Throwable throwableError = ExceptionHelper.nullCheck(this.errorSupplier.get(), "Supplier returned a null Throwable.");
            error = throwableError;
        } catch (Throwable ex) {
            error = ex;
            Exceptions.throwIfFatal(error);
        }
        EmptyDisposable.error(error, observer);
    }
}
