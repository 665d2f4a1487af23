package unnamed;

/**
 * The error is produced per subscriber at subscribe time, not at construction.
 */
public final class DeferredErrorObservable<T> extends Observable3<T> {

    public final ThrowingSupplier<? extends Throwable> errorSupplier;

    public DeferredErrorObservable(ThrowingSupplier<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override
    public void subscribeActual(Observer2<? super T> observer) {
        Throwable error;

        try {

            error = ExceptionHelper3.nullCheck(errorSupplier.get(), "Supplier returned a null Throwable.");
        } catch (Throwable ex) {
            // A non-fatal exception thrown by the supplier is delivered to the observer in place
            // of the supplied error.
            Exceptions.throwIfFatal(ex);
            error = ex;
        }

        CompletableErrors.error(error, observer);
    }
}
