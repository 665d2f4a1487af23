/*
 * Declares callbacks for subscription, a single success value, completion and error; every
 * parameter may be null.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import org.jetbrains.annotations.Nullable;

public
interface Observer4<T> {
    void onSubscribe(@Nullable Disposable disposable);

    void onSuccess(@Nullable T t);

    void onComplete();

    void onError(@Nullable Throwable error);
}
