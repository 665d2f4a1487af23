package unnamed;

import io.reactivex.rxjava3.core.Observable;
import kotlin.properties.ReadWriteProperty;

/**
 * A property with a non-null default and current value, also exposed as an Observable.
 */
public interface DefaultedProperty<T> extends ReadWriteProperty<Object, T> {
    @NonNull2
    T getDefaultValue();

    @NonNull2
    T getValue();

    @NonNull2
    Observable<T> getObservable();

    void setValue(@NonNull2 T value);
}
