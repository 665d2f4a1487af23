/*
 * Puts text bodies in reading order: lines top to bottom, bodies left to right within each line.
 * Bodies are sorted by centre y and swept once. A body joins the last line when its centre is at
 * most a threshold below that line's average centre, and otherwise starts a new line. Each line is
 * then sorted by left, top and pose index, and the lines are joined.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.compose.ui.geometry.Rect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class TextLineGrouper {
    public static @NonNull List<ReshapeBody> groupIntoLines(@NonNull List<ReshapeBody> items) {
        // Zero or one item returns the input list itself, not a copy.
        if (items.size() <= 1) return items;
        // sortedWith is stable, so bodies with equal centre y keep their input order.
        java.util.List<ReshapeBody> sorted = CollectionsKt.sortedWith(items, new Comparator<ReshapeBody>() {
            @Override
            public int compare(ReshapeBody reshapeBody, ReshapeBody reshapeBody2) {
                return ComparisonsKt.compareValues(getCenterY(reshapeBody), getCenterY(reshapeBody2));
            }
        });

        java.util.List<Float> rectHeights = CollectionsKt.sorted(CollectionsKt.map(sorted, body -> {
            Rect rect = body.getRectRef();
            return rect.getBottom() - rect.getTop();
        }));

        // The list has at least two heights here, so median's index - 1 is always valid.
        float medianRectHeight = median(rectHeights);
        // 中心Y与该行平均中心Y之差不超过此阈值的归入同一行
        float threshold = RangesKt.coerceAtLeast(medianRectHeight * 0.35F, 1.0F);

        java.util.List<List<ReshapeBody>> lines = new ArrayList();
        for (ReshapeBody item : sorted) {
            List<ReshapeBody> line = CollectionsKt.lastOrNull(lines);
            if (line == null) {
                lines.add(CollectionsKt.mutableListOf(item));
                continue;
            }

            // The average is recomputed from all current members each time, so a line's y moves
            // down as lower bodies join.
            Sequence<Float> map = SequencesKt.map(CollectionsKt.asSequence(line), TextLineGrouper::getCenterY);
            float lineY = (float) SequencesKt.averageOfFloat(map);

            float centerY = getCenterY(item);

            // Items arrive in ascending centre y, so centerY is never below lineY and this
            // one-sided test is enough. Example: threshold 7 and line centres 100 and 104 (average
            // 102): a body at 108 joins (gap 6), while one at 110 starts a new line (gap 8).
            if (centerY - lineY <= threshold)
                line.add(item);
            else {
                lines.add(CollectionsKt.mutableListOf(item));
            }
        }

        List<ReshapeBody> builder = CollectionsKt.createListBuilder(items.size());
        for (List<ReshapeBody> line : lines) {
            //按left排序，left相等按top，再按index
            java.util.List<ReshapeBody> sortedList = CollectionsKt.sortedWith(line, new Comparator<ReshapeBody>() {
                @Override
                public int compare(ReshapeBody reshapeBody, ReshapeBody reshapeBody2) {
                    int result = ComparisonsKt.compareValues(reshapeBody.getRectRef().getLeft(), reshapeBody2.getRectRef().getLeft());
                    if (result != 0) return result;
                    result = ComparisonsKt.compareValues(reshapeBody.getRectRef().getTop(), reshapeBody2.getRectRef().getTop());
                    if (result != 0) return result;
                    return ComparisonsKt.compareValues(reshapeBody.getPoseIndex(), reshapeBody2.getPoseIndex());
                }
            });

            builder.addAll(sortedList);
        }

        // Returns the built list, read-only, with every input item exactly once.
        return CollectionsKt.build(builder);

    }

    private static float median(java.util.List<Float> rectHeights) {
        // Expects a sorted, non-empty list; an even size averages the two middle entries. Example:
        // [10,12,20,30] gives index 2 and (12+20)/2 = 16.
        int index = rectHeights.size() / 2;
        float medianRectHeight;
        if (rectHeights.size() % 2 == 0) {
            float m = (rectHeights.get(index - 1) + rectHeights.get(index)) / 2.0F;
            medianRectHeight = m;
        } else {
            medianRectHeight = (float) rectHeights.get(index);
        }
        return medianRectHeight;
    }

    /**
     * The y coordinate of the centre of the body's rect.
     */
    public static float getCenterY(ReshapeBody $this$centerY) {
        return ($this$centerY.getRectRef().getTop() + $this$centerY.getRectRef().getBottom()) / 2f;
    }
}
