/*
 * Keeps a stack of up to five named trace sections with their start times, forwards each begin and
 * end to TraceCompat, and returns the elapsed milliseconds on end. Begins past the limit are only
 * counted, and the same number of following ends are absorbed and return 0.
 */
package unnamed;

import androidx.core.os.TraceCompat;

public class TraceSectionStack {
    public static final int MAX_DEPTH = 5;
    public final String[] names = new String[MAX_DEPTH];
    public final long[] startTimes = new long[MAX_DEPTH];
    public int depth = 0;
    public int overflowCount = 0;

    public void beginSection(final String name) {
        if (depth == MAX_DEPTH) {
            overflowCount++;
            return;
        }
        names[depth] = name;
        startTimes[depth] = System.nanoTime();
        TraceCompat.beginSection(name);
        depth++;
    }

    public float endSection(final String name) {
        if (overflowCount > 0) {
            overflowCount--;
            return 0.0f;
        }
        depth--;
        if (depth == -1) {
            StateChecks2.fail("Can't end trace section. There are none.");
            return 0.0f;
        }
        if (!name.equals(names[depth])) {
            Preconditions.failWithMessage("Unbalanced trace call ", name, ". Expected ", names[depth], ".");
            return 0.0f;
        }
        TraceCompat.endSection();
        // Converts nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5.
        return (float)(System.nanoTime() - startTimes[depth]) / 1000000.0f;
    }
}
