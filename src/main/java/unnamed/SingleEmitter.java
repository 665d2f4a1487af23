/*
 * Callback surface through which a producer emits a single success or error, checks disposal and
 * registers a Disposable to cancel with.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SingleEmitter<T> {
    boolean isDisposed();

    void onError(@NotNull Throwable throwable);

    void onSuccess(@NotNull T t);

    void setCancellable(@Nullable Disposable disposable3);

    void setDisposable(@Nullable Disposable disposable);

    boolean tryOnError(@NotNull Throwable throwable);
}
