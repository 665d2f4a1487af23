/*
 * Always throws IndexOutOfBoundsException with message o then n2; n only sizes the builder.
 */
package unnamed;

public final class IndexThrower {
    public static void throwIndexOutOfBounds(final int n, final Object o, final int n2) {
        throw new IndexOutOfBoundsException(new StringBuilder(n).append(o).append(n2).toString());
    }
}
