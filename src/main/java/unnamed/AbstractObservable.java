package unnamed;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

/**
 * An Observable that reads from one upstream source.
 *
 * @param <T> the upstream value type
 * @param <U> the downstream value type
 */
public abstract class AbstractObservable<T, U> extends Observable<U> {

    protected final ObservableSource<T> source;

    public AbstractObservable(ObservableSource<T> source) {
        this.source = source;
    }
}
