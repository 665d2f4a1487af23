package unnamed;

import kotlin.math.MathKt;
import org.jetbrains.annotations.Nullable;

/**
 * Samples an underlying list down to a maximum size
 *
 * @param <T> element type
 */
@SuppressWarnings("MagicNumber")
public final class SampleListProxy<T> implements ReadOnlyList<T>, AutoCloseable {
    /**
     * Underlying list
     */
    @NonNull2
    public final ReadOnlyList<T> list;
    /**
     * Max supported size
     */
    public final int maxSize;
    /**
     * Current size
     */
    public int size;
    /**
     * Current step
     */
    public float step;

    /**
     * Initializes model for the given parent
     *
     * @param parent  parent
     * @param maxSize max proxied size
     */
    public SampleListProxy(@NonNull2 ReadOnlyList<T> parent, int maxSize) {
        list = parent;
        this.maxSize = maxSize;
        size = list.size();
        step = 1f;
        updateSampling();
    }

    /**
     * Updates sampling
     */
    public final void updateSampling() {
        size = Math.min(list.size(), maxSize);
        // Step is the ratio of source items to proxy slots. For example, 250 items with maxSize
        // 100 give size 100 and step 2.5.
        step = list.size() > maxSize ? list.size() / (float) maxSize : 1f;
    }

    @Nullable
    @Override
    public T get(int index) {
        // The first and last proxy slots always map to the source's first and last items, whatever
        // the step.
        if (index == 0) {
            return list.get(0);
        }
        if (index == size - 1) {
            return list.get(list.size() - 1);
        }
        // Middle slots round index times step. With step 2.5, index 3 reads source item 8, since
        // 7.5 rounds up.
        int i = MathKt.roundToInt(index * step);
        // Rounding can land past the end of the source, and such slots read as null.
        if (i < list.size()) {
            return list.get(i);
        }
        return null;
    }

    @Override
    public int size() {
        return size;
    }

    /**
     * Closes underlying list
     */
    @Override
    public void close() {
        // Sources that are not AutoCloseable are left untouched.
        if (list instanceof AutoCloseable) {
            CloseQuietly.close((AutoCloseable) list);
        }
    }

    @NonNull2
    @Override
    public String toString() {
        return "SampleListProxy(list=" + list + ", maxSize=" + maxSize + ", size=" + size + ", step=" + step + ')';
    }
}
