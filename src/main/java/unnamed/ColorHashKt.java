/*
 * Folds four floats and one object into one int hash, multiplying by 31 between steps; a null
 * extra adds 0.
 */
package unnamed;

import java.util.Objects;

public final class ColorHashKt {
    public static int combineHash(float first, float second, float third, float fourth, Object extra) {
        return ((((Float.hashCode(first) * 31 + Float.hashCode(second)) * 31 + Float.hashCode(third)) * 31 + Float.hashCode(fourth)) * 31) + Objects.hashCode(extra);
    }
}
