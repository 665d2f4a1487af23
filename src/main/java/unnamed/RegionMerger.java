/*
 * Turns face boxes into merged regions. Each box is padded, clamped to the image and dropped if it
 * becomes empty. Boxes are then merged pairwise while they overlap, carrying the union of their
 * face ids, and the result is sorted by AreaIdComparator. Non-positive image sizes or negative
 * padding inputs go to Preconditions3.fail.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;

@StabilityInferred(parameters = 1)
public final class RegionMerger {
    public static final int $stable = 0;

    @NonNullType
    public static final RegionMerger INSTANCE = new RegionMerger();

    /**
     * Expands every face box by a margin, clamps it to the image and merges overlapping boxes into groups.
     */
    @NonNullType
    public static List<ClusterGroup> mergeRegions(int imageWidth, int imageHeight, @NonNullType List<FaceWarpPixelBounds> faces, float expansionRatio, int marginPx) {
        boolean hasWidth = imageWidth > 0;
        if (!hasWidth || imageHeight <= 0) {
            Preconditions3.fail("Failed requirement.");
        } else if (expansionRatio >= 0.0f && marginPx >= 0) {
            List<ClusterGroup> arrayList = new ArrayList<>();
            for (final FaceWarpPixelBounds faceWarpPixelBounds : faces) {
                // Padding scales with the larger side. A 100x80 face at left 200, top 150, right
                // 300, bottom 230 with ratio 0.2 and margin 10 gets 30, giving 170, 120, 330, 260
                // before clamping.
                float padding = Math.max(faceWarpPixelBounds.getWidth(), faceWarpPixelBounds.getHeight()) * expansionRatio + marginPx;
                // Edges are floored or ceiled outward, then clamped to 0..width or 0..height, so a
                // face lying wholly outside the image collapses to zero width or height.
                FaceBounds faceBounds = new FaceBounds(RangesKt.coerceIn((int) (float) Math.floor(faceWarpPixelBounds.getLeft() - padding), 0, imageWidth), RangesKt.coerceIn((int) (float) Math.floor(faceWarpPixelBounds.getTop() - padding), 0, imageHeight), RangesKt.coerceIn((int) (float) Math.ceil(faceWarpPixelBounds.getRight() + padding), 0, imageWidth), RangesKt.coerceIn((int) (float) Math.ceil(faceWarpPixelBounds.getBottom() + padding), 0, imageHeight));
                ClusterGroup group = faceBounds.getWidth() > 0 && faceBounds.getHeight() > 0 ? new ClusterGroup(SetsKt.setOf(Integer.valueOf(faceWarpPixelBounds.getFaceId())), faceBounds) : null;
                if (group != null) {
                    arrayList.add(group);
                }
            }
            List<ClusterGroup> groups = CollectionsKt.toMutableList(arrayList);
            int i = 0;
            while (i < groups.size()) {
                int i2 = i + 1;
                while (i2 < groups.size()) {
                    ClusterGroup current = groups.get(i);
                    ClusterGroup joinToGroup = groups.get(i2);
                    // On overlap the group at i absorbs the one at i2: face ids and bounds are
                    // combined, and i2 is removed so the indexes after it shift down.
                    if (current.getBounds().overlaps(joinToGroup.getBounds())) {
                        groups.set(i, new ClusterGroup(SetsKt.plus(current.getFaceIds(), (Iterable) joinToGroup.getFaceIds()), current.getBounds().union(joinToGroup.getBounds())));
                        groups.remove(i2);
                        // the merged group may now overlap groups already checked, so scan again
                        i2 = i + 1;
                    } else {
                        i2++;
                    }
                }
                i++;
            }
            return CollectionsKt.sortedWith(groups, new AreaIdComparator<>());
        } else {
            Preconditions3.fail("Failed requirement.");
        }
        return null;
    }

}
