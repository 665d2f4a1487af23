/*
 * Folds a seed, two ints, two floats and one nullable object into one hash, using the
 * multiply-by-31 pattern.
 */
package unnamed;

import java.util.Objects;

public final class HashUtil {

    public static int hashCombine(int hash, int v0, int v1, float f0, float f1, Object obj) {
        int v0H = ((hash * 31 + v0) * 31 + v1) * 31;
        int f0H = (v0H + Float.hashCode(f0)) * 31;
        int f1H = (f0H + Float.hashCode(f1)) * 31;
        return f1H + Objects.hashCode(obj);
    }
}
