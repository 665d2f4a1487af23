/*
 * Sorts elements by the position of their DragSortConfig.keyOf key in order. indexOf gives -1 for
 * a missing key, so unlisted elements sort before all listed ones, and each comparison scans the
 * list twice.
 */
package com.ralbenex.commont.reorderable;

import java.util.Comparator;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;

/* 比较器：按 order 中的索引为两个元素排序。 */
public final class IndexOrderComparator<T> implements Comparator<T> {
    public final List<?> order;
    public final DragSortConfig config;

    public IndexOrderComparator(List<?> list, DragSortConfig dragSortConfig) {
        this.order = list;
        this.config = dragSortConfig;
    }


    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(Integer.valueOf(this.order.indexOf(DragSortConfig.keyOf(config, t))), Integer.valueOf(this.order.indexOf(DragSortConfig.keyOf(config, t2))));
    }
}
