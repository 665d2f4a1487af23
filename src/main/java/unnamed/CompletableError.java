package unnamed;

import java.util.Objects;

public final class CompletableError extends Observable2 {
    public final ThrowingSupplier<? extends Throwable> errorSupplier;

    public CompletableError(ThrowingSupplier<? extends Throwable> errorSupplier) {
        this.errorSupplier = errorSupplier;
    }

    /**
     * A null result from the supplier becomes a NullPointerException. An exception the supplier
     * throws, if not fatal, is delivered as the error itself.
     */
    @Override
    public void subscribeActual(CompletableObserver observer) {
        Throwable error;
        try {
            error = (Throwable) Objects.requireNonNull(this.errorSupplier.get(), "The error returned is null");
        } catch (Throwable ex) {
            error = ex;
            Exceptions.throwIfFatal(error);
        }
        CompletableErrors.error(error, observer);
    }
}
