package unnamed;

import kotlin.properties.ReadWriteProperty;

/**
 * A property with a non-null default and current value, also exposed as an Observable4.
 */
public interface DefaultedProperty<T> extends ReadWriteProperty<Object, T> {
    @NonNull2
    T getDefaultValue();

    @NonNull2
    T getValue();

    @NonNull2
    Observable4<T> getObservable();

    void setValue(@NonNull2 T value);
}
