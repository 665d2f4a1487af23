/*
 * Wraps a CompletableSource as a Completable; each subscription is passed straight to that source
 * with the observer unchanged.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;

public final class ObservableFromSource2 extends Completable {
    public final CompletableSource source;

    public ObservableFromSource2(CompletableSource source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }
}
