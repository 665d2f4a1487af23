/*
 * An Observable that, on each subscription, asks a supplier for a Throwable and signals it at once
 * as an error, so each subscriber can get a fresh error; a null result is replaced by a
 * NullPointerException, and a non-fatal exception thrown by the supplier is delivered as the error
 * instead.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

public final class DeferredErrorObservable<T> extends Observable<T> {

    public final ThrowingSupplier<? extends Throwable> errorSupplier;

    public DeferredErrorObservable(ThrowingSupplier<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        Throwable error;

        try {

            error = ExceptionHelper.nullCheck(errorSupplier.get(), "Supplier returned a null Throwable.");
        } catch (Throwable ex) {
            // Fatal JVM errors such as VirtualMachineError are rethrown here instead of being
            // delivered to the observer.
            Exceptions.throwIfFatal(ex);
            error = ex;
        }

        EmptyDisposable.error(error, observer);
    }
}
