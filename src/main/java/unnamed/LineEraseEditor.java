/*
 * Edits erase strokes drawn as polylines over a bitmap. The current stroke's vertices live as x, y
 * pairs in points, and screenPoints holds the same pairs mapped through the view matrix for
 * handles and hit tests. addItem and fitLineToBitmap install a new point array and a StrokeItem,
 * which becomes the current item; update maps points to the screen and rebuildPath turns points
 * into that item's Path. draw remaps when the matrix version changes, paints each item's path,
 * then a handle at each screen point; hitTest, moveSelectedPoint and dragSelectedPoint edit one
 * vertex through a matrix snapshot.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;

import com.ralbenex.imagehelper.ImageHelperKit;
import com.ralbenex.photoeraser.R;
import com.ralbenex.photoeraser.controller.lineerase.stack.BrushSizeCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.math.MathKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class LineEraseEditor {
    public static final int DEFAULT_SIZE = 8;
    /**
     * Width given to each new StrokeItem and, through setBrushSize, to the current one.
     */
    public float brushSize;
    /**
     * Screen-space mirror of points, filled by update; setPointPosition writes it directly, so it
     * stays in step without a remap.
     */
    @NonNull2
    public float[] screenPoints = new float[0];
    /**
     * Vertices of the current item's polyline as x, y pairs in the space its Path is built in;
     * point n sits at indices 2n and 2n+1.
     */
    @NonNull2
    public float[] points = new float[0];
    @NonNull2
    public final Paint strokePaint = PaintHelper.INSTANCE.newPaint();
    /**
     * Strokes in draw order; later items cut out earlier ones in drawItems. getItems hands out
     * this list itself.
     */
    @NonNull2
    public final List<StrokeItem> items = CollectionsKt.mutableListOf();
    /**
     * DST_OUT removes destination pixels wherever the source draws, which drawItems uses to cut
     * overlaps.
     */
    @NonNull2
    public final PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * Version of the matrix that screenPoints was last mapped with; draw compares it to skip
     * remapping when nothing moved.
     */
    public long lastMatrixKey;
    public final Drawable handleDrawable = AssetResUtils.getDrawable(R.drawable.ic_le_manual);
    /**
     * Half the side of the square hit area around each handle, 20 dp in pixels; the handle
     * drawable is sized to twice its rounded value.
     */
    public final float hitRadius = SizeUtils.INSTANCE.dpToPx(20.0f);
    /**
     * Point index chosen by hitTest, or -1 for no selection.
     */
    public int selectedIndex = -1;
    /**
     * Point-space position of the selected point when hitTest chose it; dragSelectedPoint reports
     * moves relative to it.
     */
    public long selectedPosition = ComposeJava.unspecifiedOffset();
    /**
     * Scratch pair for mapping one point without allocating on every move.
     */
    @NonNull2
    public final float[] tmpPoint = new float[2];
    /**
     * The item whose Path follows points; null after clear, or when removeLastAndReload empties
     * the list.
     */
    @Nullable
    public StrokeItem currentItem = null;

    public LineEraseEditor() {
        Paint paint = this.strokePaint;
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(Color.parseColor("#99C62E2E"));

        Drawable drawable = this.handleDrawable;
        // Example: a hitRadius of 40.0 px gives 80 x 80 bounds, so the handle covers the same
        // square hitTest accepts.
        int dx = MathKt.roundToInt(this.hitRadius) * 2;
        if (drawable != null) {
            drawable.setBounds(0, 0, dx, dx);
        }

        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws each item into an offscreen layer composited with paint, so the DST_OUT cuts touch
     * only strokes in this layer and not the canvas below. Each item after the first clears what
     * lies under it and then draws, so overlapping translucent strokes show one alpha instead of
     * stacking.
     */
    public final void drawItems(Canvas canvas, Paint paint) {
        int saveCount = canvas.saveLayer(null, paint);
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            StrokeItem item = CollectionsKt.getOrNull(this.items, i);
            if (item != null) {
                if (i != 0) {
                    // erase what earlier items drew under this one before drawing it
                    paint.setXfermode(this.clearXfermode);
                    int oldAlpha = paint.getAlpha();
                    // Full alpha makes the cut remove the pixels under the stroke completely
                    // rather than partly.
                    paint.setAlpha(255);
                    item.draw(canvas, paint);
                    paint.setAlpha(oldAlpha);
                    paint.setXfermode(null);
                }
                item.draw(canvas, paint);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Bit 4 of the mask resets forceNewKey to false, so callers passing 4 get an update that keeps
     * the current item's key.
     */
    public static void updateDefaults(LineEraseEditor handle, ObservableMatrix matrixObservable, boolean pathChanged, boolean forceNewKey, int i, Object obj) {
        if ((i & 4) != 0) {
            forceNewKey = false;
        }
        handle.update(matrixObservable, pathChanged, forceNewKey);
    }

    /**
     * Bit 1 of the mask forces forRebuild to true, so every call passing 1 clears the current
     * item's key whatever flag it passes.
     */
    public static void rebuildPathDefaults(LineEraseEditor handle, boolean forRebuild, int i, Object obj) {
        if ((i & 1) != 0) {
            forRebuild = true;
        }
        handle.rebuildPath(forRebuild);
    }

    /**
     * Maps points into screenPoints with the matrix and records its version; screenPoints must
     * already match points in length, and callers that replace points resize it first. Rebuilding
     * is optional because the Path is in point space and is drawn through the matrix.
     */
    private final void update(ObservableMatrix matrixObservable, boolean pathChanged, boolean forceNewKey) {
        Matrix matrix = matrixObservable;
        matrix.mapPoints(this.screenPoints, this.points);
        if (pathChanged) {
            rebuildPath(forceNewKey);
        }
        this.lastMatrixKey = matrixObservable.getVersion();
    }

    /**
     * Drops the newest item and makes the previous one current, then asks pointsLoader for that
     * item's points by its key. The loader gets null when no item is left or the item has no key,
     * and a null answer becomes an empty array. The path is rebuilt with the key kept.
     */
    public final void removeLastAndReload(@NonNull2 ObservableMatrix matrixObservable, @NonNull2 Function1<? super String, float[]> pointsLoader) {
        // Empty list: nothing is removed and points stay as they are.
        if (this.items.isEmpty()) {
            return;
        }
        this.items.remove(CollectionsKt.getLastIndex(this.items));
        StrokeItem lastItem = CollectionsKt.lastOrNull(this.items);
        this.currentItem = lastItem;
        float[] loadedPoints = pointsLoader.invoke(lastItem != null ? lastItem.getKey() : null);
        if (loadedPoints == null) {
            loadedPoints = new float[0];
        }
        this.points = loadedPoints;
        // screenPoints is reused when the length matches, since update overwrites every value.
        if (this.screenPoints.length != loadedPoints.length) {
            this.screenPoints = new float[loadedPoints.length];
        }
        updateDefaults(this, matrixObservable, true, false, 4, null);
    }

    /**
     * Removes point index from both arrays and rebuilds the path, clearing the current key.
     * Returns the removed point packed into a long, x in the high 32 bits and y in the low 32, or
     * the unspecified offset when index is out of range, leaving everything unchanged. Example:
     * points {1, 2, 3, 4, 5, 6} and index 1 leave {1, 2, 5, 6} and return the bits of 3 and 4.
     */
    public final long removePoint(int index) {
        float[] currentPoints = this.points;
        int size = currentPoints.length;
        int xIndex = index * 2;
        int yIndex = xIndex + 1;
        if (xIndex < 0 || xIndex >= size || yIndex < 0 || yIndex >= size) {
            return ComposeJava.unspecifiedOffset();
        }
        float x = currentPoints[xIndex];
        float y = currentPoints[yIndex];
        Collection<Float> remainingPoints = new ArrayList<>();
        int position = 0;
        for (float value : currentPoints) {
            if (position != xIndex && position != yIndex) {
                remainingPoints.add(Float.valueOf(value));
            }
            position++;
        }
        this.points = CollectionsKt.toFloatArray(remainingPoints);
        float[] currentScreenPoints = this.screenPoints;
        Collection<Float> remainingScreenPoints = new ArrayList<>();
        int screenPosition = 0;
        // screenPoints is filtered by the same indices so the two arrays stay in step.
        for (float value : currentScreenPoints) {
            if (screenPosition != xIndex && screenPosition != yIndex) {
                remainingScreenPoints.add(Float.valueOf(value));
            }
            screenPosition++;
        }
        this.screenPoints = CollectionsKt.toFloatArray(remainingScreenPoints);
        rebuildPathDefaults(this, false, 1, null);
        return (((long) Float.floatToRawIntBits(x) << 32)
                | (Float.floatToRawIntBits(y) & 0xffffffffL));
    }

    public final void setCurrentItem(@Nullable StrokeItem strokeItem) {
        this.currentItem = strokeItem;
    }

    public final void setPoints(@NonNull2 float[] points) {
        this.points = points;
    }

    /**
     * Sets the width for later items and for the current item, if any; earlier items keep their
     * own size.
     */
    public final void setBrushSize(float value) {
        this.brushSize = value;
        StrokeItem strokeItem = this.currentItem;
        if (strokeItem != null) {
            strokeItem.setBrushSize(value);
        }
    }

    /**
     * Moves the selected point to screen position (sx, sy) and calls callback with its index, its
     * position at hitTest time and its new point-space position. Nothing happens without a
     * selection.
     */
    public final void dragSelectedPoint(float sx, float sy, @NonNull2 ObservableMatrix matrixObservable,
            @NonNull2 final Function3<? super Integer, ? super Offset, ? super Offset, Unit> callback) {
        final int i = this.selectedIndex;
        if (i != -1) {
            Matrix snapshot = matrixObservable.getSnapshot();
            setPointPosition(i, sx, sy, snapshot);
            long position = getPoint(i);
            // skip an unspecified position and a position that did not change
            if ((0x7fffffff7fffffffL & position) != 9205357640488583168L
                    && this.selectedPosition != position) {
                callback.invoke(Integer.valueOf(i), ComposeJava.boxOffset(this.selectedPosition), ComposeJava.boxOffset(position));
            }
        }
    }

    /**
     * Rewrites the current item's Path from points: the first pair starts the path with moveTo and
     * each later pair adds a lineTo. forRebuild clears the item's key first. Nothing happens when
     * there is no current item or it has no Path; empty points leave the Path rewound and empty.
     */
    public final void rebuildPath(boolean forRebuild) {
        StrokeItem strokeItem = this.currentItem;
        if (strokeItem != null) {
            final Path path = strokeItem.getPath();
            if (path == null) {
                return;
            }
            if (forRebuild) {
                StrokeItem currentStrokeItem = this.currentItem;
                if (currentStrokeItem != null) {
                    currentStrokeItem.setKey(null);
                }
            }
            path.rewind();
            float[] points = this.points;
            // points are stored as x, y pairs
            int lastIndex = ProgressionUtilKt.getProgressionLastElement(0, points.length - 1, 2);
            if (lastIndex >= 0) {
                int index = 0;
                while (true) {
                    float x = points[index];
                    float y = points[index + 1];
                    if ((index / 2) == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                    if (index == lastIndex) {
                        break;
                    }
                    index += 2;
                }
            }
        }
    }

    /**
     * Appends x then y, matching the pair layout of the point arrays.
     */
    public final void addPointTo(List<Float> list, PointF point) {
        list.add(Float.valueOf(point.x));
        list.add(Float.valueOf(point.y));
    }

    /**
     * Makes newPoints the current polyline, holding the passed array itself, and adds a StrokeItem
     * with an empty Path, the current brush size and key. The item becomes current, and update
     * maps the points and builds its path with the key kept.
     */
    public final void addItem(@NonNull2 float[] newPoints, @NonNull2 ObservableMatrix matrixObservable, @Nullable String key) {
        this.points = newPoints;
        if (this.screenPoints.length != newPoints.length) {
            this.screenPoints = new float[newPoints.length];
        }
        StrokeItem item = new StrokeItem(new Path(), this.brushSize, key);
        this.items.add(item);
        this.currentItem = item;
        updateDefaults(this, matrixObservable, true, false, 4, null);
    }

    /**
     * Bit 4 of the mask replaces key with null.
     */
    public static void addItem$default(LineEraseEditor item, float[] newPoints, ObservableMatrix matrixObservable, String key, int i, Object obj) {
        if ((i & 4) != 0) {
            key = null;
        }
        item.addItem(newPoints, matrixObservable, key);
    }

    /**
     * Inserts the packed offset as point number afterIndex, shifting that point and later ones up
     * by one; afterIndex equal to the point count appends. Example: points A, B, C and afterIndex
     * 1 give A, new, B, C. Both arrays are rebuilt and remapped, and the path is rebuilt with the
     * current key cleared. Negative or too large indices do nothing.
     */
    public final void insertPoint(int afterIndex, long positionOffset, @NonNull2 ObservableMatrix matrixObservable) {
        // unspecified offsets are not inserted
        if ((0x7fffffff7fffffffL & positionOffset) == 9205357640488583168L) {
            return;
        }

        final int coordinateIndex = afterIndex * 2;
        final int i = coordinateIndex + 1;
        if (coordinateIndex < 0) {
            return;
        }
        float[] currentPoints = this.points;
        if (coordinateIndex <= currentPoints.length) {
            List<Float> list = ArraysKt.toMutableList(currentPoints);
            // High 32 bits hold x and low 32 bits hold y, the same layout getPoint produces.
            list.add(coordinateIndex, Float.valueOf(Float.intBitsToFloat((int) (positionOffset >> 32))));
            list.add(i, Float.valueOf(Float.intBitsToFloat((int) (positionOffset & 0xffffffffL))));
            this.points = CollectionsKt.toFloatArray(
                    (Collection<Float>) list
            );
            this.screenPoints = new float[this.points.length];
            update(matrixObservable, true, true);
        }
    }

    /**
     * Turns a screen stroke into a new fitted item. If the current item has no key, its points are
     * first saved in bitmapCache and the new key is stored on it. screen is mapped through the
     * matrix snapshot, simplified by approxPolygon at tolerance 40, adjusted by refineLine and
     * clipped to bitmapRef. A command holding the clipped points and brush size is created, and a
     * new current item keyed by the command's key is added. Returns null when simplification
     * fails.
     */
    @Nullable
    public final BrushSizeCommand fitLineToBitmap(@Nullable final Bitmap bitmap, @NonNull2 final float[] screen, @NonNull2 ObservableMatrix matrixObservable, @NonNull2 BitmapCache bitmapCache, @NonNull2 RectF bitmapRef) {
        StrokeItem item = this.currentItem;
        if (item != null && item.getKey() == null) {
            item.setKey(BrushSizeCommand.BrushSizeKeyStore.saveData(bitmapCache, this.points));
        }

        Matrix orSnapshot = matrixObservable.getSnapshot();

        float[] array = new float[screen.length];
        orSnapshot.mapPoints(array, screen);
        float[] approxPolygon = ImageHelperKit.INSTANCE
                .approxPolygon(array, 20.0f * 2.0f, false);
        if (approxPolygon == null) {
            return null;
        }
        LogUtils2.e3(approxPolygon.length);
        // The angle tolerance is 20 degrees converted to radians; refineLine edits approxPolygon
        // in place.
        refineLine(approxPolygon, bitmap, (float) Math.toRadians(20.0d), 100.0f, 20.0f * 2.0f);

        LogUtils2.e3(approxPolygon.length);

        float[] clipped = clipPolylineToRect(approxPolygon, bitmapRef);
        LogUtils2.e3(clipped.length);

        BrushSizeCommand command = BrushSizeCommand.BrushSizeKeyStore.create(bitmapCache, clipped, this.brushSize);
        LogUtils2.e3(command.getKey(), "approxPolyDP", clipped.length);
        addItem(clipped, matrixObservable, command.getKey());
        return command;
    }

    /**
     * Adds one PathSize per item, in draw order, built from that item's Path and brush size.
     */
    public final void appendItemsTo(@NonNull2 PathSegmentList pathSegmentList) {
        if (!this.items.isEmpty()) {
            for (StrokeItem strokeItem : this.items) {
                PathSize segment = new PathSize(strokeItem.getPath(), strokeItem.getBrushSize(), 100, 0);
                pathSegmentList.add(segment);
            }
        }
    }

    /**
     * Drops all items and the current item; points, screenPoints and the selection are left as
     * they are.
     */
    public final void clear() {
        this.items.clear();
        this.currentItem = null;
    }

    /**
     * Moves np onto the nearest point of rect by clamping each axis; an empty rect sends it to (0,
     * 0). Example: rect (0, 0, 100, 50) turns (120, -5) into (100, 0).
     */
    public final void clampToRect(PointF np, RectF rect) {
        if (rect.isEmpty()) {
            np.set(0.0f, 0.0f);
        } else {
            np.set(
                    RangesKt.coerceIn(np.x, rect.left, rect.right),
                    RangesKt.coerceIn(np.y, rect.top, rect.bottom)
            );
        }
    }

    /**
     * Cuts a polyline to rect. Leading inside points are copied; where the line leaves, the
     * crossing from intersectRect is added, outside points are skipped, and where it re-enters,
     * the entry crossing is added before the inside point. A start or end outside rect is kept as
     * a clamped point. Example: rect (0, 0, 10, 10) with (5, 5), (15, 5), (15, 8), (5, 8) gives
     * (5, 5), exit crossing, entry crossing, (5, 8).
     */
    public final float[] clipPolylineToRect(float[] points, RectF rect) {
        int coordinate = 0;
        while (coordinate < points.length) {
            if (!rect.contains(points[coordinate], points[coordinate + 1])) {
                break;
            }
            coordinate += 2;
        }
        // Every point inside: the input array itself is returned.
        if (coordinate == points.length) {
            return points;
        }
        LinkedList<Float> clipedPointFs = new LinkedList<>();
        LineSegment line = new LineSegment();
        PointF pF = new PointF();

        // copy the leading points that lie inside the rect
        IntProgression leading = RangesKt.step(RangesKt.until(0, coordinate), 2);
        int first = leading.getFirst();
        int last = leading.getLast();
        int step = leading.getStep();
        if ((step > 0 && first <= last) || (step < 0 && last <= first)) {
            while (true) {
                clipedPointFs.add(Float.valueOf(points[first]));
                clipedPointFs.add(Float.valueOf(points[first + 1]));
                if (first == last) {
                    break;
                }
                first += step;
            }
        }
        while (coordinate < points.length) {
            float px = points[coordinate];
            float py = points[coordinate + 1];
            if (!rect.contains(px, py)) {
                // coordinate is 0 only when the very first point is outside, so there is no
                // earlier point to cross from.
                if (coordinate > 1) {
                    float lastPx = points[coordinate - 2];
                    float lastPy = points[coordinate - 1];
                    if (rect.contains(lastPx, lastPy)) {
                        line.setCoordinates(px, py, lastPx, lastPy);
                        // No crossing found: debug builds report it and return null, other builds
                        // skip this point.
                        if (line.intersectRect(rect, pF)) {
                            addPointTo(clipedPointFs, pF);
                        } else if (AppFeatures.isDebugBuildCached()) {
                            StateChecks2.fail("isIntersectsRectF false");
                            return null;
                        }
                    } else {
                        pF.set(lastPx, lastPy);
                        clampToRect(pF, rect);
                        addPointTo(clipedPointFs, pF);
                    }
                } else {
                    pF.set(px, py);
                    clampToRect(pF, rect);
                    addPointTo(clipedPointFs, pF);
                }
                coordinate += 2;
                // skip outside points until the polyline enters the rect again
                boolean reachedEnd = false;
                while (true) {
                    if (coordinate >= points.length) {
                        reachedEnd = true;
                        break;
                    }
                    float nextPx = points[coordinate];
                    float nextPy = points[coordinate + 1];
                    if (!rect.contains(nextPx, nextPy)) {
                        coordinate += 2;
                        px = nextPx;
                        py = nextPy;
                        continue;
                    }
                    line.setCoordinates(nextPx, nextPy, px, py);
                    LogUtils2.e3(line, rect);
                    if (line.intersectRect(rect, pF)) {
                        addPointTo(clipedPointFs, pF);
                    } else if (AppFeatures.isDebugBuildCached()) {
                        StateChecks2.fail("isIntersectsRectF false");
                        return null;
                    }
                    px = nextPx;
                    py = nextPy;
                    // Steps back one pair so the outer += 2 lands on this inside point, which the
                    // next pass then appends.
                    coordinate -= 2;
                    break;
                }
                // The polyline ends outside, so its last point is clamped onto rect and added.
                if (reachedEnd) {
                    pF.set(px, py);
                    clampToRect(pF, rect);
                    addPointTo(clipedPointFs, pF);
                }
            } else {
                clipedPointFs.add(Float.valueOf(px));
                clipedPointFs.add(Float.valueOf(py));
            }
            coordinate += 2;
        }
        // Runs only when more than two points were kept. Start outside and end inside drops the
        // first pair; start inside and end outside drops the last pair in the final else; both
        // outside drops one of the two; both inside keeps all.
        if (clipedPointFs.size() > 4) {
            boolean startInside = rect.contains(points[0], points[1]);
            boolean endInside = rect.contains(points[points.length - 2], points[points.length - 1]);
            if (!startInside && endInside) {
                clipedPointFs.removeFirst();
                clipedPointFs.removeFirst();
            } else if (!startInside || endInside) {
                if (!startInside && !endInside) {
                    // Each end's segment vector is packed as an offset so offsetDistance gives its
                    // length: point 0 minus point 1 at the start, the last point minus the one
                    // before at the end.
                    long start = ((((long) Float.floatToRawIntBits(points[0] - points[2])) << 32) | (Float.floatToRawIntBits(points[1] - points[3]) & 4294967295L));
                    long end = ((((long) Float.floatToRawIntBits(points[points.length - 2] - points[points.length - 4])) << 32) | (Float.floatToRawIntBits(points[points.length - 1] - points[points.length - 3]) & 4294967295L));
                    // drop the point at the end whose first segment is shorter
                    if (ComposeJava.offsetDistance(start) < ComposeJava.offsetDistance(end)) {
                        clipedPointFs.removeFirst();
                        clipedPointFs.removeFirst();
                    } else {
                        clipedPointFs.removeLast();
                        clipedPointFs.removeLast();
                    }
                }
            } else {
                clipedPointFs.removeLast();
                clipedPointFs.removeLast();
            }
        }
        return CollectionsKt.toFloatArray((Collection<Float>) clipedPointFs);
    }

    /**
     * Clears the selection, then checks screen points in order and selects the first whose square
     * of half side hitRadius contains (x, y), storing its index and point-space position. Example:
     * with hitRadius 40 a point at (100, 100) is hit for x and y from 60 to 140. With no match it
     * returns false and no point is selected.
     */
    public final boolean hitTest(float x, float y) {
        this.selectedIndex = -1;
        this.selectedPosition = ComposeJava.unspecifiedOffset();
        float[] screen = getScreenPoints(this);
        int lastIndex = ProgressionUtilKt.getProgressionLastElement(0, screen.length - 1, 2);
        if (lastIndex >= 0) {
            int index = 0;
            while (true) {
                float px = screen[index];
                float py = screen[index + 1];
                int pi = index / 2;
                if (x >= px - this.hitRadius && x <= px + this.hitRadius && y >= py - this.hitRadius && y <= py + this.hitRadius) {
                    this.selectedIndex = pi;
                    this.selectedPosition = getPoint(pi);
                    return true;
                } else if (index == lastIndex) {
                    return false;
                } else {
                    index += 2;
                }
            }
        }
        return false;
    }

    /**
     * Draws nothing without items. Remaps screenPoints only when the matrix version changed,
     * without rebuilding paths, since paths are in point space and drawn through the matrix.
     * Strokes are clipped to bitmapRect and drawn through the matrix; handles are then drawn
     * centered on screen points with no matrix, so their size stays fixed. Exceptions are
     * swallowed except in debug builds, where they are thrown again.
     */
    public final void draw(@NonNull2 Canvas canvas, @NonNull2 ObservableMatrix matrixObservable, @NonNull2 RectF bitmapRect) {
        try {
            if (!this.items.isEmpty()) {
                if (matrixObservable.getVersion() != this.lastMatrixKey) {
                    updateDefaults(this, matrixObservable, false, false, 4, null);
                }
                final int saved = canvas.save();
                try {
                    // bitmapRect is applied before concat, so it is in canvas coordinates, not
                    // point space.
                    canvas.clipRect(bitmapRect);
                    canvas.concat(matrixObservable);
                    drawItems(canvas, this.strokePaint);
                } finally {
                    canvas.restoreToCount(saved);
                }
                if (this.handleDrawable != null) {
                    float[] screen = getScreenPoints(this);
                    int lastIndex = ProgressionUtilKt.getProgressionLastElement(0, screen.length - 1, 2);
                    if (lastIndex >= 0) {
                        int index = 0;
                        while (true) {
                            float x = screen[index];
                            float y = screen[index + 1];
                            // Shifts the handle by half its bounds so its center sits on the
                            // point.
                            float offsetX = x - (this.handleDrawable.getBounds().width() / 2.0f);
                            float offsetY = y - (this.handleDrawable.getBounds().height() / 2.0f);
                            int canvasSaveCount = canvas.save();
                            canvas.translate(offsetX, offsetY);
                            try {
                                this.handleDrawable.draw(canvas);
                            } finally {
                                canvas.restoreToCount(canvasSaveCount);
                            }
                            if (index == lastIndex) {
                                return;
                            }
                            index += 2;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            if (AppFeatures.isDebugBuildCached()) {
                throw exception;
            }
        }
    }

    /**
     * Calls callback with each index and item in list order; null entries are skipped.
     */
    public final void forEachItem(Function2<? super Integer, ? super StrokeItem, Unit> callback) {
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            StrokeItem item = CollectionsKt.getOrNull(this.items, i);
            if (item != null) {
                callback.invoke(Integer.valueOf(i), item);
            }
        }
    }

    /**
     * Bit 1 of the mask substitutes the screen points for pointArray.
     */
    public static void forEachPointDefaults(LineEraseEditor lineEraseEditor, float[] pointArray, Function3 function3, int i, Object obj) {
        if ((i & 1) != 0) {
            pointArray = getScreenPoints(lineEraseEditor);
        }
        lineEraseEditor.forEachPoint(pointArray, function3);
    }

    public static final float[] getScreenPoints(LineEraseEditor lineEraseEditor) {
        return lineEraseEditor.screenPoints;
    }

    /**
     * Calls callback once per pair with the point index, x and y; an empty array makes no calls.
     * Example: {1, 2, 3, 4} gives (0, 1, 2) then (1, 3, 4).
     */
    public final void forEachPoint(float[] points, Function3<? super Integer, ? super Float, ? super Float, Unit> callback) {
        int lastIndex = ProgressionUtilKt.getProgressionLastElement(0, points.length - 1, 2);
        if (lastIndex < 0) {
            return;
        }
        int index = 0;
        while (true) {
            float x = points[index];
            float y = points[index + 1];
            callback.invoke(Integer.valueOf(index / 2), Float.valueOf(x), Float.valueOf(y));
            if (index == lastIndex) {
                return;
            } else {
                index += 2;
            }
        }
    }

    @Nullable
    public final StrokeItem getCurrentItem() {
        return this.currentItem;
    }

    /**
     * Packs screen point index as x in the high 32 bits and y in the low 32 bits, or returns the
     * unspecified offset for a negative or too large index.
     */
    public final long getScreenPoint(int index) {
        int coordinateIndex = index * 2;
        return coordinateIndex >= 0 && coordinateIndex + 1 < this.screenPoints.length
                ? ((Float.floatToRawIntBits(this.screenPoints[coordinateIndex + 1]) & 0xffffffffL)
                        | ((long) Float.floatToRawIntBits(this.screenPoints[coordinateIndex]) << 32))
                : ComposeJava.unspecifiedOffset();
    }

    @NonNull2
    public final List<StrokeItem> getItems() {
        return this.items;
    }

    @NonNull2
    public final float[] getPoints() {
        return this.points;
    }

    /**
     * Same packing as getScreenPoint but read from points. Example: points {0, 0, 3, 4} and index
     * 1 give the bits of 3 above those of 4.
     */
    public final long getPoint(int index) {
        int coordinateIndex = index * 2;
        return coordinateIndex >= 0 && coordinateIndex + 1 < this.points.length
                ? ((Float.floatToRawIntBits(this.points[coordinateIndex + 1]) & 0xffffffffL)
                        | ((long) Float.floatToRawIntBits(this.points[coordinateIndex]) << 32))
                : ComposeJava.unspecifiedOffset();
    }

    public final float getBrushSize() {
        return this.brushSize;
    }

    /**
     * Adjusts a line of one to three points to lines found in the bitmap, editing onPointFS in
     * place. Other point counts, a null or recycled bitmap, and a bounding box under 50 px in
     * width or height leave the points as given. The box is grown by 100 px on each side, cut to
     * the bitmap and cropped; points move into crop coordinates and go to lineMatching, and when
     * it returns true the array's values are moved back, now whole pixels.
     */
    public final void refineLine(float[] onPointFS, Bitmap bitmap, float angleToleranceRad, float adjustRadius, float maxShiftPixel) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils2.e3("lineMatching bitmap error");
            return;
        }
        int pointSize = onPointFS.length / 2;
        if (pointSize != 0 && pointSize <= 3) {
            int coordinateCount = pointSize * 2;
            int[] roundedPoints = new int[coordinateCount];
            for (int i = 0; i < coordinateCount; i++) {
                roundedPoints[i] = MathKt.roundToInt(onPointFS[i]);
            }
            // The box starts inverted, left and top at the bitmap size and right and bottom at 0,
            // so points inside the bitmap pull each edge out to their extent.
            int left = bitmap.getWidth();
            int top = bitmap.getHeight();
            int right = 0;
            int bottom = 0;
            int boundsLastIndex = ProgressionUtilKt.getProgressionLastElement(0, onPointFS.length - 1, 2);
            if (boundsLastIndex >= 0) {
                int index = 0;
                while (true) {
                    int px = roundedPoints[index];
                    int py = roundedPoints[index + 1];
                    left = RangesKt.coerceAtMost(px, left);
                    right = RangesKt.coerceAtLeast(px, right);
                    top = RangesKt.coerceAtMost(py, top);
                    bottom = RangesKt.coerceAtLeast(py, bottom);
                    if (index == boundsLastIndex) {
                        break;
                    }
                    index += 2;
                }
            }
            Rect lineRect = new Rect(left, top, right, bottom);
            if (lineRect.width() >= 50 && lineRect.height() >= 50) {
                // Example: points (200, 300) and (400, 500) give a 200 x 200 box, grown to (100,
                // 200, 500, 600); in a 1000 x 800 bitmap the crop starts at (100, 200), so (200,
                // 300) becomes (100, 100).
                lineRect.inset(-100, -100);
                if (!lineRect.isEmpty()) {
                    lineRect.intersect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
                    Bitmap bitmapCrop = Bitmap.createBitmap(bitmap, lineRect.left, lineRect.top, lineRect.width(), lineRect.height());
                    int offsetX = -lineRect.left;
                    int offsetY = -lineRect.top;
                    // move the points into the coordinates of the cropped bitmap
                    int shiftLastIndex = ProgressionUtilKt.getProgressionLastElement(0, coordinateCount - 1, 2);
                    if (shiftLastIndex >= 0) {
                        int index = 0;
                        while (true) {
                            roundedPoints[index] = roundedPoints[index] + offsetX;
                            roundedPoints[index + 1] = roundedPoints[index + 1] + offsetY;
                            if (index == shiftLastIndex) {
                                break;
                            }
                            index += 2;
                        }
                    }
                    if (ImageHelperKit.INSTANCE.lineMatching(bitmapCrop, roundedPoints, angleToleranceRad, adjustRadius, maxShiftPixel)) {
                        LogUtils2.e3("lineMatching true");
                        int resultLastIndex = ProgressionUtilKt.getProgressionLastElement(0, coordinateCount - 1, 2);
                        if (resultLastIndex >= 0) {
                            int index = 0;
                            while (true) {
                                // Subtracting the negative offsets adds left and top back,
                                // returning to bitmap coordinates.
                                onPointFS[index] = (float) roundedPoints[index] - offsetX;
                                onPointFS[index + 1] = (float) roundedPoints[index + 1] - offsetY;
                                if (index == resultLastIndex) {
                                    break;
                                }
                                index += 2;
                            }
                        }
                    } else {
                        LogUtils2.e3("lineMatching false");
                    }
                    // The crop is recycled on both the match and the no-match path, unless it is the caller's bitmap itself.
                    if (bitmapCrop != bitmap) {
                        bitmapCrop.recycle();
                    }
                    return;
                }
                LogUtils2.e3("lineMatching lineRect error", lineRect);
                return;
            }
            LogUtils2.e3("lineMatching lineRect error", lineRect);
            return;
        }
        LogUtils2.e3("lineMatching pointSize error");
    }

    /**
     * Same move as dragSelectedPoint but without the callback; does nothing when no point is
     * selected.
     */
    public final void moveSelectedPoint(float targetLocalX, float targetLocalY, @NonNull2 ObservableMatrix matrixObservable) {
        int i = this.selectedIndex;
        if (i == -1) {
            return;
        }
        Matrix matrix = matrixObservable.getSnapshot();
        setPointPosition(i, targetLocalX, targetLocalY, matrix);
    }

    /**
     * Writes (localX, localY) straight into screenPoints and the snapshot-mapped pair into points,
     * then rebuilds the path and clears the current item's key. index must be a valid point index.
     */
    public final void setPointPosition(int index, float localX, float localY, @NonNull2 Matrix matrix) {
        int coordinateIndex = index * 2;
        this.screenPoints[coordinateIndex] = localX;
        this.screenPoints[coordinateIndex + 1] = localY;
        this.tmpPoint[0] = localX;
        this.tmpPoint[1] = localY;
        matrix.mapPoints(this.tmpPoint);
        this.points[coordinateIndex] = this.tmpPoint[0];
        this.points[coordinateIndex + 1] = this.tmpPoint[1];
        rebuildPathDefaults(this, false, 1, null);
    }

    /**
     * Deletes the selected point and returns its index with its former point-space position. With
     * two or fewer points, or an index outside the array, nothing is removed and the offset is
     * unspecified, so a stroke never drops below two points here. selectedIndex is not reset after
     * removal.
     */
    @NonNull2
    public final Pair<Integer, Offset> getSelectedPoint() {
        int pointSize = this.points.length / 2;
        int index = this.selectedIndex;
        if (pointSize <= 2) {
            return TuplesKt.to(Integer.valueOf(index), ComposeJava.boxOffset(ComposeJava.unspecifiedOffset()));
        }
        if (index < 0 || index >= pointSize) {
            return TuplesKt.to(Integer.valueOf(index), ComposeJava.boxOffset(ComposeJava.unspecifiedOffset()));
        }
        return TuplesKt.to(Integer.valueOf(index), ComposeJava.boxOffset(removePoint(this.selectedIndex)));
    }
}
