/*
 * Flattens filter groups into one item list. Each item carries its group index and whether it is
 * first or last in its group, and headerMap records where each group starts in the flat list.
 * Groups of 2, 0 and 3 filters give five items and headerMap [0, 2, 2], so an empty group shares
 * its start with the next group.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ItemGroupBuilder {
    @NonNull2
    public static final FilterListData build(@NonNull2 List<FilterGroup> groups) {
        List<FilterControllerListItem> items = new ArrayList<>();
        List<Integer> headerMap = new ArrayList<>();
        int groupIndex = 0;

        for (FilterGroup group : groups) {
            int nextGroupIndex = groupIndex + 1;
            // A negative counter means the int index overflowed, which Kotlin's throwIndexOverflow
            // reports.
            if (groupIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }

            headerMap.add(items.size());
            int filterIndex = 0;

            for (Filter filter : group.getFilterList()) {
                int nextFilterIndex = filterIndex + 1;
                if (filterIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                // A single-filter group marks its only item as both first and last.
                boolean isLast = filterIndex == CollectionsKt.getLastIndex(group.getFilterList());
                items.add(new FilterControllerListItem(filter, groupIndex, filterIndex == 0, isLast));
                filterIndex = nextFilterIndex;
            }
            groupIndex = nextGroupIndex;
        }

        return new FilterListData(items, headerMap);
    }
}
