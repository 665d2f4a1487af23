/*
 * Always throws IllegalArgumentException with info followed by the three values, with no
 * separators.
 */
package unnamed;

public final class IllegalArgumentHelper {

    public static void throwIllegalArgument(String info, int value1, Object value2, int value3) {

        throw new IllegalArgumentException(new StringBuilder(info).append(value1).append(value2).append(value3).toString());
    }

}
