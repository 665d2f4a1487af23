/*
 * A Completable that hands each subscriber an empty disposable and then the stored error straight
 * away, and never completes.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

public final class FailedObservable extends Completable {
    public final Throwable error;
    public FailedObservable(Throwable th)
    {
        this.error = th;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        EmptyDisposable.error(this.error, observer);
    }
}
