/*
 * Holds sections, each a FilterEffectGroup with its item list. The subclass builds them in
 * createSections on the first getSections call, and they are then cached in the sections field. An
 * item's packedWidth serves as its id, and an item belongs to this list when its packedHeight
 * equals groupId. Lookups work by id, by section and position, or by exact position. The search by
 * section and position widens outward to neighbouring sections and then to the rest. getAllItems
 * flattens every section once and then keeps that list even if sections is later replaced.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

@StabilityInferred(parameters = 0)
public abstract class SectionedList {
    public static final int $stable = 8;
    @Nullable
    public List<FilterEffectGroup> sections;
    @NonNull
    public final Lazy lazyItems;
    @NonNull
    public final FilterName context;
    public final int groupId;

    public SectionedList(@NonNull FilterName context, int groupId) {
        this.context = context;
        this.groupId = groupId;
        // Deferred so that the abstract createSections call does not happen during construction,
        // before a subclass has initialized.
        this.lazyItems = LazyKt.lazy(() -> flattenItems(this));

    }

    @NonNull
    public abstract List<FilterEffectGroup> createSections();

    @Nullable
    public final StableLayoutItem findItemById(int id) {
        List<FilterEffectGroup> sectionList = this.getSections();
        int sectionCount = sectionList.size();
        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            FilterEffectGroup currentGroup = sectionList.get(sectionIndex);
            List<StableLayoutItem> items = currentGroup.getArtEffectList();
            int itemCount = items.size();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                StableLayoutItem currentItem = items.get(itemIndex);
                if (currentItem.packedWidth() == id) {
                    // Stores the section index, the section name and the item's position on the
                    // found item before returning it. Only the first match in section order is
                    // returned.
                    currentItem.setLayout(sectionIndex, currentGroup.getName(), itemIndex);
                    return currentItem;
                }
            }
        }

        return null;
    }

    @Nullable
    public final StableLayoutItem findNearestItem(int sectionIndex, int filterVal, int currentFilter) {
        // getOrNull gives null for out-of-range indices, such as -1 when sectionIndex is 0, and
        // findInGroup then returns null for that neighbour.
        StableLayoutItem found = this.findInGroup(CollectionsKt.getOrNull(this.getSections(), sectionIndex), filterVal, currentFilter);
        if (found != null) {
            return found;
        }
        int previousIndex = sectionIndex - 1;
        found = this.findInGroup(CollectionsKt.getOrNull(this.getSections(), previousIndex), filterVal, currentFilter);
        if (found != null) {
            return found;
        }
        int nextIndex = sectionIndex + 1;
        found = this.findInGroup(CollectionsKt.getOrNull(this.getSections(), nextIndex), filterVal, currentFilter);
        if (found != null) {
            return found;
        }

        // Fall back to searching every other section for the first matching collection id.
        List<FilterEffectGroup> sectionList = this.getSections();
        int sectionCount = sectionList.size();
        // Sections already searched are skipped. Unlike findInGroup, this loop ignores filterVal
        // and returns the first match in list order.
        for (int i = 0; i < sectionCount; i++) {
            FilterEffectGroup group = sectionList.get(i);
            if (i == sectionIndex || i == previousIndex || i == nextIndex) {
                continue;
            }

            List<StableLayoutItem> items = group.getArtEffectList();
            int itemCount = items.size();
            for (int j = 0; j < itemCount; j++) {
                StableLayoutItem candidate = items.get(j);
                if (candidate.packedWidth() == currentFilter) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * First tries the item at filterVal, then scans backward from filterVal-1 to 0, then forward
     * from filterVal+1 to the end. It returns null for a null or empty group. Example with 5 items
     * and filterVal 2: it checks 2, then 1 and 0, then 3 and 4.
     */
    public final StableLayoutItem findInGroup(FilterEffectGroup group, int filterVal, int currentFilter) {
        List<StableLayoutItem> list = group != null ? group.getArtEffectList() : null;
        if (list != null && !list.isEmpty()) {
            StableLayoutItem first = CollectionsKt.getOrNull(list, filterVal);
            if (first != null && first.packedWidth() == currentFilter) {
                return first;
            }

            // Search outwards: first backwards from the previous index, then forwards from the next one.
            int lastIndex = Math.min(filterVal - 1, list.size() - 1);
            int nextIndex = Math.max(filterVal + 1, 0);
            int endIndex = list.size() - 1;
            if (lastIndex >= 0) {
                for (int i = lastIndex; ; --i) {
                    StableLayoutItem item = list.get(i);
                    if (item.packedWidth() == currentFilter) {
                        return item;
                    }

                    if (i == 0) {
                        break;
                    }
                }
            }

            if (nextIndex <= endIndex) {
                for (int i = nextIndex; ; ++i) {
                    StableLayoutItem current = list.get(i);
                    if (current.packedWidth() == currentFilter) {
                        return current;
                    }

                    if (i == endIndex) {
                        return null;
                    }
                }
            }
        }

        return null;
    }

    public final int getSectionIndex(@NonNull StableLayoutItem item) {
        // An item whose packedHeight differs from groupId is rejected before any section is
        // scanned.
        if (!this.belongsToGroup(item)) {
            return -1;
        }

        int index = 0;
        // Returns the index of the first section that holds an item with the same packedWidth,
        // which need not be the same object.
        for (FilterEffectGroup section : this.getSections()) {
            Iterable<StableLayoutItem> items = section.getArtEffectList();
            for (StableLayoutItem sectionItem : items) {
                if (sectionItem.packedWidth() == item.packedWidth()) {
                    return index;
                }
            }
            index++;
        }

        return -1;
    }

    @NonNull
    public final List<StableLayoutItem> getAllItems() {
        // Returns the same cached list instance on every call after the first.
        return (List) this.lazyItems.getValue();
    }

    public static List flattenItems(SectionedList sectionedList) {
        Iterable<FilterEffectGroup> sectionList = sectionedList.getSections();
        ArrayList items = new ArrayList<>();
        for (FilterEffectGroup section : sectionList) {
            // Keeps order: sections in list order, and items in order within each section.
            CollectionsKt.addAll(items, (Iterable) section.getArtEffectList());
        }

        return items;
    }

    @Nullable
    public final StableLayoutItem getItemAt(int sectionIndex, int itemIndex) {
        // An out-of-range section or item index gives null rather than an exception.
        FilterEffectGroup section = CollectionsKt.getOrNull(this.getSections(), sectionIndex);
        if (section != null) {
            List<StableLayoutItem> items = section.getArtEffectList();
            if (items != null) {
                return CollectionsKt.getOrNull(items, itemIndex);
            }
        }

        return null;
    }

    @Stable
    @NonNull
    public final List<FilterEffectGroup> getSections() {
        List<FilterEffectGroup> current = this.sections;
        if (current == null) {
            // createSections is called only while the field is null; its result is then kept.
            current = this.createSections();
            this.sections = current;
        }
        return current;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    @Stable
    @NonNull
    public final FilterName getContext() {
        return this.context;
    }

    public final boolean belongsToGroup(@NonNull StableLayoutItem item) {
        // Group membership is decided only by packedHeight; packedWidth plays no part here.
        return item.packedHeight() == this.groupId;
    }

    public final boolean isGroup(int groupVal) {
        return this.groupId == groupVal;
    }

    public static void init() {
    }

}
