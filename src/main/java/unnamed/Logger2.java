/*
 * A static logging facade that forwards each call to a replaceable LogDelegate, starting with
 * DefaultLogDelegate. setDelegate changes the target for every call made after it.
 */
package unnamed;

public class Logger2 {
    public static LogDelegate delegate = new DefaultLogDelegate();

    public static void debug(String message) {
        delegate.debug(message);
    }

    public static void info(String message, Throwable throwable) {
        delegate.info(message, throwable);
    }

    public static void error(String message, Throwable throwable) {
        delegate.error(message, throwable);
    }

    public static void warning(String message) {
        delegate.warning(message);
    }

    /**
     * Uses the delegate's two-argument warning overload, whereas warning passes only the message.
     */
    public static void warnWithError(String message, Throwable throwable) {
        delegate.warning(message, throwable);
    }

    public static void setDelegate(LogDelegate delegate) {
        Logger2.delegate = delegate;
    }
}
