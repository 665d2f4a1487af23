/*
 * Builds an IllegalArgumentException message shaped "value first*second*4 < third." and always
 * throws it, never returning normally.
 */
package unnamed;

public final class ArgumentChecks3 {
    public static void throwSizeMismatch(String value, int first, int second, int third) {
        StringBuilder sb = new StringBuilder(value);
        sb.append(first);
        sb.append((Object) "*");
        sb.append(second);
        sb.append((Object) "*4 < ");
        sb.append(third);
        sb.append((Object) ".");
        throw new IllegalArgumentException(sb.toString());
    }
}
