/*
 * Folds eight float hashes and one object hash in argument order with the usual 31 multiplier, so
 * equal arguments give equal results. A null object adds 0, and reordering the arguments changes
 * the result.
 */
package unnamed;

import java.util.Objects;

public final class HashCombiner {

    public static int combineHash(float f0, float f1, float f2, float f3, float f4, float f5, float f6, float f7, Object other) {
        int h0 = Float.hashCode(f0);
        int h1 = Float.hashCode(f1);
        int h2 = Float.hashCode(f2);
        int h3 = Float.hashCode(f3);
        int h4 = Float.hashCode(f4);
        int h5 = Float.hashCode(f5);
        int h6 = Float.hashCode(f6);
        int h7 = Float.hashCode(f7);
        return (((((((h0 * 31 + h1) * 31 + h2) * 31 + h3) * 31 + h4) * 31 + h5) * 31 + h6) * 31 + h7) * 31 + Objects.hashCode(other);
    }
}
