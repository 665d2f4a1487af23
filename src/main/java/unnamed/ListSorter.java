/*
 * Sorts the given list in place with the comparator and returns that same list, so the argument
 * must be mutable. Collections.sort is stable, so equal elements keep their original order.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ListSorter<T> implements ThrowingFunction<List<T>, List<T>> {

    public final Comparator<? super T> comparator;

    public ListSorter(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public List<T> apply(List<T> list) {
        Collections.sort(list, comparator);
        return list;
    }
}
