package unnamed;

/**
 * Both emission methods require non-null arguments.
 */
public interface SingleEmitter<T> {
    boolean isDisposed();

    void onError(@NonNullArg Throwable throwable);

    void onSuccess(@NonNullArg T t);

    void setCancellable(@NullableResult Disposable3 disposable3);

    void setDisposable(@NullableResult Disposable disposable);

    boolean tryOnError(@NonNullArg Throwable throwable);
}
