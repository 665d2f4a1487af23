/*
 * Wraps an ObservableSource as an Observable, subscribing each incoming observer directly to
 * source with no extra wrapping or logic.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.ObservableSource;

public final class SourceObservable2<T> extends Observable<T> {
    public final ObservableSource<T> source;

    public SourceObservable2(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        this.source.subscribe(observer);
    }
}
