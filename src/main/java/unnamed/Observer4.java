package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

public
interface Observer4<T> {
    /**
     * The annotations allow null for the disposable, the value and the error.
     */
    void onSubscribe(@Nullable2 Disposable disposable);

    void onSuccess(@Nullable2 T t);

    void onComplete();

    void onError(@Nullable2 Throwable error);
}
