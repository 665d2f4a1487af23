package unnamed;

import androidx.compose.runtime.State;

/**
 * An immutable State whose getValue always returns the value given to the constructor.
 */
public final class ValueState<T> implements State<T> {
    public final T value;

    public ValueState(T value) {
        this.value = value;
    }

    @Override
    public T getValue() {
        return value;
    }
}
