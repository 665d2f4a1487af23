package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Both emission methods require non-null arguments.
 */
public interface SingleEmitter<T> {
    boolean isDisposed();

    void onError(@NonNullArg Throwable throwable);

    void onSuccess(@NonNullArg T t);

    void setCancellable(@NullableResult Disposable disposable3);

    void setDisposable(@NullableResult Disposable disposable);

    boolean tryOnError(@NonNullArg Throwable throwable);
}
