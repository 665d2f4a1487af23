/*
 * Maps a point to a set of point runs using an array of (key runs, value runs) entries plus a
 * fallback. The constructors build keys and values as the combined sets over all entries. size,
 * get, getAllKeys and getRange answer from keys alone. toState and the Area2DMapState constructor
 * convert to and from a serializable form that keeps the fallback, the combined sets and every
 * entry.
 */
package unnamed;

import kotlin.Pair;
import org.jetbrains.annotations.NotNull;

public final class RangeMapping implements PatchList {
    @NotNull
    public PointRuns fallback;
    @NotNull
    public PointRuns keys;
    @NotNull
    public PointRuns values;
    @NotNull
    public Pair<PointRuns, PointRuns>[] pairs;

    public RangeMapping(@NotNull Pair<PointRuns, PointRuns>[] pair, @NotNull PointRuns fallbackAlias) {
        this.pairs = pair;
        this.fallback = fallbackAlias;
        PointRuns unusedKeys = PointRuns.Companion.empty();
        for (Pair<PointRuns, PointRuns> entry : pair) {
            unusedKeys = unusedKeys.union(entry.getFirst());
        }
        // keys and values are built as unions across every entry. An empty entry array leaves both
        // empty.
        PointRuns allKeys = PointRuns.Companion.empty();
        for (Pair<PointRuns, PointRuns> entry : pair) {
            allKeys = allKeys.union(entry.getFirst());
        }
        this.keys = allKeys;
        PointRuns allValues = PointRuns.Companion.empty();
        for (Pair<PointRuns, PointRuns> entry : pair) {
            allValues = allValues.union(entry.getSecond());
        }
        this.values = allValues;
    }

    @Override
    @NotNull
    public PointRuns getValues() {
        return this.values;
    }

    @Override
    @NotNull
    public PointRuns getKeys() {
        return this.keys;
    }

    @Override
    @NotNull
    public Pair<PointRuns, PointRuns>[] getEntries() throws CloneNotSupportedException {
        // The array is cloned shallowly, so callers can reorder it but still share the Pair
        // objects.
        Object copy = this.pairs.clone();
        return (Pair<PointRuns, PointRuns>[]) copy;
    }

    /** Returns the value of the last entry whose keys contain the point, or the fallback if none does. */
    @NotNull
    public final PointRuns map(@NotNull Point2 point) {
        PointRuns pointRuns = this.fallback;
        Pair<PointRuns, PointRuns>[] entries = this.pairs;
        int index = 0;
        int length = entries.length;
        while (true) {
            Pair<PointRuns, PointRuns> match = null;
            if (index >= length) {
                break;
            }
            // The outer loop only tests whether any entry contains the point. Once one does, the
            // inner loop scans back from the last entry, so the last containing entry wins. For
            // example, with entries A→x and B→y both containing p, the outer loop stops at A and
            // the inner loop returns y. If no entry contains the point, the fallback is returned.
            if (entries[index].getFirst().indexOf(point) > -1) {
                Pair<PointRuns, PointRuns>[] candidates = this.pairs;
                int last = candidates.length - 1;
                if (last >= 0) {
                    while (true) {
                        int next = last - 1;
                        Pair<PointRuns, PointRuns> candidate = candidates[last];
                        if (candidate.getFirst().indexOf(point) > -1) {
                            match = candidate;
                            break;
                        }
                        if (next < 0) {
                            break;
                        }
                        last = next;
                    }
                }
                // match is not null here, because the backward scan reaches the entry that the
                // outer loop just matched.
                pointRuns = match.getSecond();
                break;
            }
            index++;
        }
        return pointRuns;
    }

    @NotNull
    public final Area2DMapState toState() {
        AreaState keyState = this.keys.toData();
        AreaState valueState = this.values.toData();
        AreaState fallbackState = this.fallback.toData();
        int length = this.pairs.length;
        AreaState[][] entryStates = new AreaState[length][];
        for (int i = 0; i < length; i++) {
            Pair<PointRuns, PointRuns> entry = this.pairs[i];
            // Each entry becomes a two-element array of [keys, values]; the second constructor
            // reads it back at positions 0 and 1.
            entryStates[i] = new AreaState[]{entry.getFirst().toData(), entry.getSecond().toData()};
        }
        return new Area2DMapState(keyState, valueState, fallbackState, entryStates);
    }

    @NotNull
    public final Point2 get(int index) {
        // Valid indexes run from 0 to size() - 1 over the combined keys, so get on an empty
        // mapping always throws.
        if (index < 0 || index >= size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return this.keys.pointAt(index);
    }

    @NotNull
    public final AreaBounds getRange() {
        return this.keys.getBounds();
    }

    public final int size() {
        return this.keys.getCount();
    }

    @NotNull
    public final Iterable<Point2> getAllKeys() {
        return this.keys.points();
    }

    /**
     * Empties the entries and both combined sets; the fallback is kept, so map then returns the
     * fallback for every point.
     */
    public final void clear() {
        Pair[] empty = new Pair[0];
        PointRuns.Companion companion = PointRuns.Companion;
        this.keys = companion.empty();
        this.values = companion.empty();
        this.pairs = empty;
        this.values = companion.empty();
    }

    /**
     * Rebuilds the mapping from state. keys and values are read directly from the stored dest and
     * source states rather than recomputed from the entries.
     */
    public RangeMapping(@NotNull Area2DMapState areaMap) {
        Pair<PointRuns, PointRuns>[] pair = new Pair[areaMap.getAreas().length];
        for (int i = 0; i < pair.length; i++) {
            AreaState[] areaStates = areaMap.getAreas()[i];
            PointRuns.Companion companion = PointRuns.Companion;
            pair[i] = new Pair<>(companion.fromData(areaStates[0]), companion.fromData(areaStates[1]));
        }
        this.pairs = pair;
        PointRuns.Companion companion = PointRuns.Companion;
        this.fallback = companion.fromData(areaMap.getOutsideAreaState());
        this.keys = companion.fromData(areaMap.getDestAreaState());
        this.values = companion.fromData(areaMap.getSourceAreaState());
    }
}
