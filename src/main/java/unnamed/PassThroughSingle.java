/*
 * Re-exposes another Single unchanged: each subscriber is subscribed straight to the source, with
 * no wrapping observer in between.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

public final class PassThroughSingle<T> extends Single<T> {
    public final Single<T> source;

    public PassThroughSingle(Single<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        this.source.subscribe(observer);
    }
}
