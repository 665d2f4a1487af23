package unnamed;

/**
 * Receives a Disposable first, then at most one of onSuccess or onError.
 */
public interface SingleObserver<T> {
    void onSubscribe(@afc Disposable d);

    void onSuccess(@afc T value);

    void onError(@afc Throwable e);
}
