package unnamed;

/**
 * A [ReadOnlyList] that its owner fills.
 *
 * @param <T> element type
 */
public interface MutableBitmapList<T> extends ReadOnlyList<T> {
    void add(T item);
}
