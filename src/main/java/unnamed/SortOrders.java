/*
 * Builds a comparator for a stage's preferred value ordering and names that stage. Only stage 1 is
 * handled; both methods return null for any other stage.
 */
package unnamed;

import androidx.collection.IntIntMap;
import androidx.collection.IntIntMapKt;
import androidx.collection.IntList;
import androidx.collection.IntListKt;
import androidx.collection.MutableIntIntMap;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SortOrders {
    public static int compareByIndex(IntIntMap orderIndexByValue, Integer a, Integer b) {
        // Values missing from the map get -1, so they sort before every mapped value.
        return orderIndexByValue.getOrDefault(a, -1) - orderIndexByValue.getOrDefault(b, -1);
    }

    /**
     * Orders values by their position in the preset order of the stage; values outside
     * the preset keep their list order after it.
     */
    @Nullable
    public static final Comparator<Integer> indexComparator(int stage, @NotNull List<Integer> sortOrder) {
        if (stage == 1) {
            IntList preset = IntListKt.intListOf(1, 17, 4, 10, 3);
            int position = 0;
            MutableIntIntMap orderIndexByValue = IntIntMapKt.mutableIntIntMapOf();
            for (Integer value : sortOrder) {
                int intValue = value;
                int orderIndex = preset.indexOf(intValue);
                if (orderIndex == -1) {
                    // Unmatched values rank after the five preset slots by their list position,
                    // counting every earlier item. For [4, 9, 1, 7], 4 gets 2, 9 gets 6, 1 gets 0
                    // and 7 gets 8, so they sort as 1, 4, 9, 7.
                    orderIndex = preset._size + position;
                }
                // A repeated value keeps the index from its last occurrence.
                orderIndexByValue.put(intValue, orderIndex);
                position++;
            }
            return (a, b) -> compareByIndex(orderIndexByValue, a, b);
        }
        return null;
    }

    @Nullable
    public static final String getStageName(int stage) {
        switch (stage) {
            case 1:
                return "BodyRefinement";
            default:
                return null;
        }
    }
}
