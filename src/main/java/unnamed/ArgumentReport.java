/*
 * Joins a prefix, two objects and an int into one message, then always throws it as
 * IllegalArgumentException.
 */
package unnamed;

public final class ArgumentReport {
    public static void throwReport(String str, Object obj, Object obj2, int i) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        sb.append(obj2);
        sb.append(i);
        throw new IllegalArgumentException(sb.toString());
    }
}
