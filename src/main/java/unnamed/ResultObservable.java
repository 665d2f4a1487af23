/*
 * An abstract Observable that is also an Observer, so it can receive events and re-emit them to
 * its own subscribers. Subclasses report the terminal state through getError, isSuccess,
 * isTerminated and isDisposed. serialized() never wraps an instance more than once.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.CheckReturnValue;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ResultObservable<T> extends Observable<T> implements Observer<T> {

    /**
     * @return {@code this} if it already is a {@link SerializedResultObservable}, otherwise a new
     * {@code SerializedResultObservable} wrapping {@code this}.
     */
    @CheckReturnValue
    @NotNull
    public final ResultObservable<T> serialized() {
        if (this instanceof SerializedResultObservable) {
            return this;
        }
        return new SerializedResultObservable<T>(this);
    }

    @CheckReturnValue
    @Nullable
    public abstract Throwable getError();

    @CheckReturnValue
    public abstract boolean isSuccess();

    @CheckReturnValue
    public abstract boolean isTerminated();

    @CheckReturnValue
    public abstract boolean isDisposed();
}
