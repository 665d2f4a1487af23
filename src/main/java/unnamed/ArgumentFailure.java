/*
 * Concatenates a prefix, an int, an object and another int into one message and always throws it
 * as IllegalArgumentException.
 */
package unnamed;

public final class ArgumentFailure {
    public static void throwFailure(String str, int i, Object obj, int i2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(i);
        sb.append(obj);
        sb.append(i2);
        throw new IllegalArgumentException(sb.toString());
    }
}
