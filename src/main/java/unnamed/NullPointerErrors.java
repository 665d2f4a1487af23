/*
 * Throws a NullPointerException whose message joins the string forms of both arguments, two first.
 * A null argument prints as "null".
 */
package unnamed;

public final class NullPointerErrors {

    public static void throwNullPointer(Object two, Object one) {
        String message = "" + two + one;
        throw new NullPointerException(message);
    }
}
