package unnamed;

import java.util.List;

/**
 * An indexed view of items that its reader cannot change.
 *
 * @param <T> element type
 */
public interface ReadOnlyList<T> {
    T get(int index);

    int size();

    default boolean isEmpty() {
        return size() == 0;
    }

    /** A view of [list] as it is when read, not a copy. */
    static <T> ReadOnlyList<T> of(List<T> list) {
        return new ReadOnlyList<T>() {
            @Override
            public T get(int index) {
                return list.get(index);
            }

            @Override
            public int size() {
                return list.size();
            }
        };
    }
}
