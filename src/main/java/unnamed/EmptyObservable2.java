/*
 * A Completable that completes every subscriber at once; it holds no state, so the single INSTANCE
 * is shared.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

public final class EmptyObservable2 extends Completable {

    public static final Completable INSTANCE = new EmptyObservable2();

    @Override
    public void subscribeActual(CompletableObserver observer) {
        // Each subscriber goes straight to EmptyDisposable.complete.
        EmptyDisposable.complete(observer);
    }
}
