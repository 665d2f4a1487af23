/*
 * A Single that gives each subscriber a do-nothing disposable and then never calls onSuccess or
 * onError, so subscribers wait indefinitely.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

public final class EmptyObservable extends Single<Object> {
    public static final Single<Object> instance = new EmptyObservable();

    @Override // Single
    public void subscribeActual(SingleObserver<? super Object> observer) {
        observer.onSubscribe(EmptyDisposable.NEVER);
    }
}
