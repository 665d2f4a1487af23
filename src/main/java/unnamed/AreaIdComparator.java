/*
 * Orders ClusterGroup objects by their bounds' order key via Kotlin compareValues, which ranks a
 * null key before any non-null one.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class AreaIdComparator<T> implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        return ComparisonsKt.compareValues(((ClusterGroup) o).getBounds().getOrderKey(), ((ClusterGroup) o1).getBounds().getOrderKey());
    }
}
