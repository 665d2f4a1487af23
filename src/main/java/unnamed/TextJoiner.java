/*
 * Joins two strings with a hyphen, so "a" and "b" give "a-b".
 */
package unnamed;

public final class TextJoiner {
    @NonNull2
    public static final String join(@NonNull2 String first, @NonNull2 String second) {
        return first + "-" + second;
    }
}
