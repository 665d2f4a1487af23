/*
 * Holds a helper that always throws IllegalStateException carrying the given message.
 */
package unnamed;

public
final class CoroutineErrors {
    
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

}
