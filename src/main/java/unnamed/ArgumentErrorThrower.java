/*
 * Always throws an IllegalArgumentException whose message is the prefix, then the first int in
 * decimal, then the second int as one char.
 */
package unnamed;

public final class ArgumentErrorThrower {
    public static void throwArgumentError(String str, int i, int i2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(i);
        sb.append(((char) i2));
        throw new IllegalArgumentException(sb.toString());
    }
}
