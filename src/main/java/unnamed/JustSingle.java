/*
 * An RxJava Single that hands the same stored value to each subscriber at once, on the subscribing
 * thread.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

public final class JustSingle<T> extends Single<T> {
    public final T value;

    public JustSingle(T value) {
        this.value = value;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        // Passes an already-disposed Disposable, since there is no work to cancel, and then
        // delivers onSuccess synchronously.
        observer.onSubscribe(Disposable.disposed());
        observer.onSuccess(value);
    }
}
