/*
 * Turns a Completable into a Single that always succeeds with a Notification: completion becomes
 * an onComplete notification and an error becomes an onError notification carrying the Throwable.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Notification;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.internal.operators.mixed.MaterializeSingleObserver;

public final class MaterializeFlowable<T> extends Single<Notification<T>> {
    public final Completable source;

    public MaterializeFlowable(Completable source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(SingleObserver<? super Notification<T>> observer) {
        // Each subscription subscribes to the source again.
        this.source.subscribe(new MaterializeSingleObserver<>(observer));
    }
}
