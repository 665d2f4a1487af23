/*
 * The three RxJava Single callbacks: subscription, single success value and error.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.disposables.Disposable;

public interface SingleObserver<T> {
    void onSubscribe(@NonNull Disposable d);

    void onSuccess(@NonNull T value);

    void onError(@NonNull Throwable e);
}
