package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Notification;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.internal.operators.mixed.MaterializeSingleObserver;

public final class SourceObservable3<T> extends Single<Notification<T>> {
    public final Maybe<T> source;

    public SourceObservable3(Maybe<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(SingleObserver<? super Notification<T>> observer) {
        // Each call makes a new MaterializeSingleObserver around its own observer, so no wrapper is shared between
        // calls.
        source.subscribe(new MaterializeSingleObserver<>(observer));
    }
}
