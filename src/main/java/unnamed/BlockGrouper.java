/*
 * Puts face blocks into reading order. Blocks are sorted by vertical center and split into rows,
 * where each block is compared with the mean center of the current row. Each row is then sorted
 * left to right. The row tolerance scales with the median block height, so the grouping adapts to
 * block size. centerY supplies the center used both by the sort and by the row test.
 */
package unnamed;

import androidx.compose.ui.geometry.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

public final class BlockGrouper {
   public static final int MIN_VALUE = -2147483648;

   // The vertical center of the block's rectangle.
   public static float centerY(FuFace block) {
      return (block.getRect().getTop() + block.getRect().getBottom()) / 2f;
   }

   /**
    * Groups blocks into rows by their vertical center and orders each row by left edge,
    * then top edge, then index.
    */
   @NonNull2
   public static final List<FuFace> groupByCenter(@NonNull2 List<FuFace> blocks) {
      // Zero or one block is already ordered, so the same list instance comes back rather than a
      // copy.
      if (blocks.size() <= 1) {
         return blocks;
      }
      Iterable ordered = (Iterable) CollectionsKt.sortedWith((Iterable) blocks, new Comparator() {
         @Override
         public final int compare(Object first, Object second) {
            // Compares the same vertical center as centerY.
            return ComparisonsKt.compareValues(centerY((FuFace) first), centerY((FuFace) second));
         }
      });
      Collection heights = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ordered, 10));
      for (FuFace block : (Iterable<FuFace>) ordered) {
         Rect bounds = block.getRect();
         heights.add(bounds.getBottom() - bounds.getTop());
      }

      List sortedHeights = CollectionsKt.sorted(heights);
      // Example: heights 10, 20, 30 and 40 give mid 2 and a median of (20 + 30) / 2 = 25, so the
      // threshold is 8.75. A median below about 2.86 falls to the floor of 1.
      int mid = sortedHeights.size() / 2;
      // A row accepts a block whose center lies within 35% of the median height (at least 1).
      float threshold = RangesKt.coerceAtLeast((sortedHeights.size() % 2 == 0
            ? (((Number) sortedHeights.get(mid - 1)).floatValue() + ((Number) sortedHeights.get(mid)).floatValue()) / 2.0F
            : ((Number) sortedHeights.get(mid)).floatValue()) * 0.35F, 1.0F);
      ArrayList groups = new ArrayList<>();
      for (FuFace block : (Iterable<FuFace>) ordered) {
         // A block can only join the most recent row. Because blocks arrive sorted by center, once
         // a new row starts, no later block returns to an earlier one.
         List lastGroup = (List) CollectionsKt.lastOrNull(groups);
         if (lastGroup == null) {
            groups.add(CollectionsKt.mutableListOf(new FuFace[]{block}));
            continue;
         }
         // The mean is recomputed from every block already in the row, so the row's reference
         // center moves toward the blocks that joined it.
         float meanCenter = (float) SequencesKt.averageOfFloat(SequencesKt.map(
               CollectionsKt.asSequence((Iterable<FuFace>) lastGroup), BlockGrouper::centerY));
         float distance = centerY(block) - meanCenter;
         // Example: with a row mean of 100 and a threshold of 8.75, a block centered at 108 joins
         // the row, while one at 109 starts a new row.
         if (distance <= threshold) {
            lastGroup.add(block);
            continue;
         }
         groups.add(CollectionsKt.mutableListOf(new FuFace[]{block}));
      }

      // Rows are emitted top to bottom into a list sized to the input. Within a row, blocks are
      // ordered by left edge, ties by top edge, then by face index.
      List<FuFace> builder = CollectionsKt.createListBuilder(blocks.size());
      Iterator iterator = groups.iterator();
      while (iterator.hasNext()) {
         Iterable group = (Iterable) (List) iterator.next();
         Comparator byLeft = new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
               return ComparisonsKt.compareValues(((FuFace) first).getRect().getLeft(), ((FuFace) second).getRect().getLeft());
            }
         };
         Comparator byLeftThenTop = new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
               int res = byLeft.compare(first, second);
               if (res != 0) {
                  return res;
               }
               return ComparisonsKt.compareValues(((FuFace) first).getRect().getTop(), ((FuFace) second).getRect().getTop());
            }
         };
         builder.addAll((Collection) CollectionsKt.sortedWith(group, new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
               int res = byLeftThenTop.compare(first, second);
               if (res != 0) {
                  return res;
               }
               return ComparisonsKt.compareValues(((FuFace) first).getFaceIndex(), ((FuFace) second).getFaceIndex());
            }
         }));
      }

      return CollectionsKt.build(builder);
   }
}
