/*
 * Always throws an IllegalArgumentException whose message is the prefix followed by both objects'
 * string forms; a null argument appears as "null".
 */
package unnamed;

public final class ArgumentPairErrorThrower {
    public static void throwArgumentError(String str, Object obj, Object obj2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(obj);
        sb.append(obj2);
        throw new IllegalArgumentException(sb.toString());
    }
}
