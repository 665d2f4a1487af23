package unnamed;

/**
 * A Single that fails each subscriber with a freshly supplied error.
 */
public final class ErrorObservable<T> extends BaseSingle<T> {
    public final ThrowingSupplier<? extends Throwable> errorSupplier;

    public ErrorObservable(ThrowingSupplier<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    @Override // unnamed.BaseSingle
    public void subscribeActual(SingleObserver<? super T> observer) {
        Throwable error;
        try {
            Throwable throwableError = ExceptionHelper3.requireNonNull(this.errorSupplier.get(), "Supplier returned a null Throwable.");
            error = throwableError;
        } catch (Throwable ex) {
            error = ex;
            Exceptions.throwIfFatal(error);
        }
        CompletableErrors.error(error, observer);
    }
}
