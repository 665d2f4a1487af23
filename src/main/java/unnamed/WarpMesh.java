/*
 * Holds a warp grid for a bitmap: (meshWidth+1) by (meshHeight+1) vertices stored row by row as
 * x,y pairs in one float array, in bitmap pixel coordinates. setBitmapSize records the bitmap size
 * and clip bounds, then initMesh picks the grid size from the aspect ratio, a stride and a
 * memory-based cap, and resetGrid spreads the vertices evenly. An optional Path, turned into a
 * Region limited to the bitmap, marks an area, and movePoint steers vertices that would land
 * inside it. A Compose form of the path is cached until the path changes.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.Region;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.AndroidPath_androidKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class WarpMesh {

    public static final int stability = 8;

    /**
     * Built on the first getBodyMesh call by createBodyMesh, which prepares the cache before
     * handing it out.
     */
    public final Lazy bodyMeshLazy = LazyKt.lazy(WarpMesh::createBodyMesh);

    public Path path;

    /**
     * Cached Compose form of path; setPath clears it and getComposePath rebuilds it on demand.
     */
    public androidx.compose.ui.graphics.Path composePath;

    public boolean changed;

    /**
     * Defaults until setBitmapSize runs; resetGrid spreads the vertices across this size.
     */
    public int bitmapWidth = 100;
    public int bitmapHeight = 100;
    /**
     * Counts cells, not vertices: a width of 5 gives 6 vertices per row.
     */
    public int meshWidth = 5;
    public int meshHeight = 5;
    /**
     * Passed to findEdge by movePoint.
     */
    public float tolerance = 2.0f;

    /**
     * Interleaved x,y; vertex (x, y) sits at index (y*(meshWidth+1)+x)*2.
     */
    public float[] points = MeshCompat.allocMeshData(meshWidth, meshHeight);

    public String meshName;

    public final Region clip = new Region();

    /**
     * Empty until setBitmapSize sets it to the bitmap rectangle; Region.setPath keeps only the
     * path's area inside it, so a path set before that gives an empty clip and is dropped.
     */
    public final Region clipBounds = new Region();

    public static BitmapCache createBodyMesh() {
        BitmapCache cache = BitmapCache.create("bodyMesh");
        cache.prepare();
        return cache;
    }

    /**
     * Calls setBitmapSize, using a stride of 10 when bit 4 of the mask is set.
     */
    public static void setBitmapSizeDefault(WarpMesh mesh, int bw, int bh, int stride, int mask, Object marker) {
        mesh.setBitmapSize(bw, bh, (mask & 4) != 0 ? 10 : stride);
    }

    public final void setPath(Path path) {
        this.path = path;
        // Any path change invalidates the cached Compose path.
        this.composePath = null;
    }

    public final void setClip(@Nullable Path value) {
        // The passed path object itself is kept, not a copy as in addPath.
        setPath(value);
        Region clip = this.clip;
        if (value != null) {
            clip.setPath(value, this.clipBounds);
        } else {
            clip.setEmpty();
        }

        // A path with no area inside the bitmap is dropped, keeping path null for an empty clip.
        if (this.clip.isEmpty()) {
            setPath(null);
        }
    }

    public final void setMesh(@Nullable String meshName, @NonNull2 float[] data) {
        this.meshName = meshName;
        float[] currentData = this.points;
        // A data array of another length is ignored and the current points stay, though the name
        // is still replaced.
        if (data.length == currentData.length) {
            currentData = data;
        }
        this.points = currentData;
    }

    public final void setName(@Nullable String value) {
        meshName = value;
    }

    public final void setChanged(boolean value) {
        changed = value;
    }

    public final void setX(int x, int y, float value) {
        // Example: with meshWidth 5, vertex (2, 1) maps to (1*6+2)*2 = 16, its x; its y is at 17.
        int index = (y * (meshWidth + 1) + x) * 2;
        points[index] = value;
    }

    public final void setPoint(int x, int y, float vx, float vy) {
        int index = (y * (meshWidth + 1) + x) * 2;
        float[] targetPoints = points;
        targetPoints[index] = vx;
        targetPoints[index + 1] = vy;
    }

    /**
     * Sets a point. If the desired position lies inside the clip region, the position found from the
     * current point towards the desired one within the tolerance is used instead, when there is one.
     */
    public final void movePoint(int x, int y, float vx, float vy) {
        // With no path, or a target outside the clip, the point is set as asked.
        if (!isInsideClip(vx, vy)) {
            setPoint(x, y, vx, vy);
            return;
        }
        float oldX = this.getX(x, y);
        float oldY = this.getY(x, y);
        Region clip = this.clip;
        long oldXBits = Float.floatToRawIntBits(oldX);
        // Positions are packed as in a Compose Offset, x in the high 32 bits and y in the low 32.
        long vec = RegionEdge.INSTANCE.findEdge(
                Float.floatToRawIntBits(oldY) & 0xffffffffL | oldXBits << 32,
                (long) Float.floatToRawIntBits(vx) << 32
                        | Float.floatToRawIntBits(vy) & 0xffffffffL,
                clip, tolerance, false, true);
        // Unspecified offset (both coordinates NaN): no position was found
        if ((0x7fffffff7fffffffL & vec) == 9205357640488583168L) {
            setPoint(x, y, vx, vy);
            return;
        }
        // Unpacks the found position with the same layout.
        float fx = Float.intBitsToFloat((int) (vec >> 32));
        float fy = Float.intBitsToFloat((int) (vec & 0xffffffffL));
        setPoint(x, y, fx, fy);
    }

    public final void setY(int x, int y, float value) {
        int index = (y * (meshWidth + 1) + x) * 2 + 1;
        points[index] = value;
    }

    public final boolean addPath(@NonNull2 Path path) {
        if (this.path == null) {
            // The first path is copied so later UNION and DIFFERENCE ops never change the caller's
            // object.
            this.setPath(copyPath(path));
            this.clip.setPath(path, this.clipBounds);
        } else {
            Path localPath = this.path;
            // Later paths are merged into the owned path in place, and the clip is rebuilt from
            // the merged shape.
            localPath.op(path, Path.Op.UNION);
            this.clip.setPath(localPath, this.clipBounds);
        }
        if (this.clip.isEmpty()) {
            this.setPath(null);
        }
        // True while the combined area still covers part of the bitmap.
        return this.path != null;
    }

    public final Path copyPath(Path path) {
        return new Path(path);
    }

    public final @Nullable Path getPathCopy() {
        Path path = this.path;
        return path != null ? copyPath(path) : null;
    }

    /**
     * Calls block(x, y) for every vertex, row by row, with both ranges inclusive: a 5 by 5 grid
     * gives 36 calls.
     */
    public final void forEachPoint(@NonNull2 Function2<? super Integer, ? super Integer, Unit> block) {
        int itHeight = getMeshHeight();
        if (itHeight >= 0) {
            int itY = 0;
            while (true) {
                int itWidth = getMeshWidth();
                if (itWidth >= 0) {
                    int itX = 0;
                    while (true) {
                        block.invoke(itX, itY);
                        if (itX == itWidth) break;
                        itX++;
                    }
                }
                if (itY == itHeight) break;
                itY++;
            }
        }
    }

    public final @NonNull2 BitmapCache getBodyMesh() {
        return (BitmapCache) bodyMeshLazy.getValue();
    }

    /**
     * Builds and caches the Compose path on first use after a change; null when there is no path.
     */
    public final @Nullable androidx.compose.ui.graphics.Path getComposePath() {
        androidx.compose.ui.graphics.Path localPath = composePath;
        if (localPath == null) {
            Path path = this.path;
            localPath = path != null ? AndroidPath_androidKt.asComposePath(path) : null;
            this.composePath = localPath;
        }
        return localPath;
    }

    public final @Nullable Path getPath() {
        return path;
    }

    public final int getBitmapHeight() {
        return bitmapHeight;
    }

    public final int getBitmapWidth() {
        return bitmapWidth;
    }

    /**
     * Upper bound for meshWidth times meshHeight, chosen from the reported memory size: above 7000
     * gives 7225, above 5500 gives 4225, above 3000 gives 2500, otherwise 1600, which also covers
     * a null reading, treated as 0.
     */
    public final int getMaxPointCount() {
        Long value = MemoryInfo.INSTANCE.getMemorySizeMb();
        long heapSize = value != null ? value.longValue() : 0L;

        if (heapSize > 7000L) return 85 * 85;
        if (heapSize > 5500L) return 65 * 65;
        if (heapSize > 3000L) return 50 * 50;

        return 40 * 40;
    }

    public final @NonNull2 float[] getPoints() {
        return points;
    }

    public final @Nullable String getMeshName() {
        return meshName;
    }

    public final int getMeshHeight() {
        return meshHeight;
    }

    public final int getMeshWidth() {
        return meshWidth;
    }

    public final boolean isChanged() {
        return changed;
    }

    public final float getX(int x, int y) {
        float[] mesh = this.points;
        int index = (y * (meshWidth + 1) + x) * 2;
        return mesh[index];
    }

    public final float getY(int x, int y) {
        float[] mesh = this.points;
        int index = (y * (meshWidth + 1) + x) * 2 + 1;
        return mesh[index];
    }

    /**
     * @param sizeFactor grid step relative to the mesh size, kept within [0.001, 0.2]
     */
    public final void initMesh(float ratio, float sizeFactor) {
        // The clamp keeps sizeParam between 5 and 1000 cells along the longer side.
        float sf = RangesKt.coerceIn(sizeFactor, 0.001f, 0.2f);
        float sizeParam = 1.0f / sf;

        // Example: a 1000 by 500 bitmap with stride 10 gives ratio 2, sizeFactor 0.01, sizeParam
        // 100, so meshWidth 100 and meshHeight 50.
        if (ratio > 1.0f) {
            this.meshWidth = MathKt.roundToInt(sizeParam);
            this.meshHeight = MathKt.roundToInt((float) this.meshWidth / ratio);
        } else {
            this.meshHeight = MathKt.roundToInt(sizeParam);
            this.meshWidth = MathKt.roundToInt((float) this.meshHeight * ratio);
        }

        int maxCount = getMaxPointCount();
        // Continuing the example with a cap of 2500: 5000 cells exceed it, scale is sqrt(0.5),
        // about 0.707, meshWidth becomes round(70.7) = 71 and meshHeight round(35.5) = 36.
        if (this.meshWidth * this.meshHeight > maxCount) {
            LogUtils2.debug("initMesh meshWidth * meshHeight > maxCount, meshWidth:" + meshWidth + " meshHeight:" + meshHeight + " maxCount:" + maxCount);
            float scale = (float) Math.sqrt((float) maxCount / (float) (this.meshWidth * this.meshHeight));
            this.meshWidth = MathKt.roundToInt((float) this.meshWidth * scale);
            // Height is derived from the new width in both orientations, which agrees with the
            // branches above since ratio is width over height.
            this.meshHeight = MathKt.roundToInt((float) this.meshWidth / ratio);
        }
        // constrainMeshSize answers with width in the high 32 bits and height in the low 32.
        long newSize = MeshCompat.INSTANCE.constrainMeshSize(this.meshWidth, this.meshHeight);
        this.meshWidth = (int) (newSize >> 32);
        this.meshHeight = (int) (newSize & 4294967295L);

        // At least 3 cells per side, whatever the cap or constraint gave.
        if (this.meshWidth <= 2) this.meshWidth = 3;
        if (this.meshHeight <= 2) this.meshHeight = 3;

        // The old point array is replaced, so earlier vertex edits are lost and the grid restarts
        // evenly spaced.
        this.points = MeshCompat.allocMeshData(this.meshWidth, this.meshHeight);
        resetGrid();
    }

    public final void setBitmapSize(int bw, int bh, int allEffectsKeypointRangeX) {
        bitmapWidth = bw;
        bitmapHeight = bh;
        clipBounds.set(0, 0, bw, bh);
        // The stride in pixels over the longer bitmap side becomes the sizeFactor for initMesh.
        initMesh((float) bw / (float) bh, (float) allEffectsKeypointRangeX / (float) (RangesKt.coerceAtLeast(bw, bh)));
        LogUtils2.debug("initMesh", "bitmapWidth:" + bw + " bitmapHeight:" + bh + " stride:" + allEffectsKeypointRangeX, meshWidth, meshHeight);
    }


    public final boolean subtractPath(@NonNull2 Path path) {
        Path localPath = this.path;
        if (localPath == null) {
            return false;
        }
        // Cuts the given area out of the owned path in place, then rebuilds the clip; with no
        // path, false was returned above.
        localPath.op(path, Path.Op.DIFFERENCE);
        this.clip.setPath(localPath, this.clipBounds);
        if (this.clip.isEmpty()) {
            this.setPath(null);
        }
        return this.path != null;
    }

    public final void clearName() {
        meshName = null;
    }

    public final boolean hasNoPath() {
        return this.path == null;
    }

    public final void resetGrid() {
        int bw = this.bitmapWidth;
        int bh = this.bitmapHeight;
        // Nothing is written for a zero or negative bitmap or grid size.
        if (bw <= 0 || bh <= 0 || this.meshWidth <= 0 || (meshHeight <= 0)) return;

        int pointIndex = 0;
        int itY = 0, heightInc = meshHeight;
        if (itY <= heightInc) {
            while (true) {
                // Row itY sits at bh*itY/meshHeight, so rows span 0 to bh inclusive; bh 100 and
                // meshHeight 5 give 0, 20, 40, 60, 80, 100.
                float newY = (float) (bh * itY) / (float) meshHeight; //change mesh to bitmap scale
                int itX = 0, ascInc = meshWidth;
                if (ascInc >= 0) {
                    while (true) {
                        float newX = (float) (bw * itX) / (float) (this.meshWidth); // change mesh to bitmap scale
                        float[] m = this.points;
                        // pointIndex advances row by row, giving the same layout that getX and
                        // getY index.
                        int a = pointIndex * 2;
                        m[a] = newX;
                        m[a + 1] = newY;
                        pointIndex++;
                        if (itX == ascInc) break;
                        itX++;
                    }
                }

                if (itY == heightInc) break;
                itY++;
            }
        }
    }

    public final boolean isInsideClip(float ax, float ay) {
        if (hasNoPath()) return false;
        // Coordinates are rounded to the nearest pixel before the Region test.
        return (this.clip.contains(MathKt.roundToInt(ax), MathKt.roundToInt(ay)));
    }

}
