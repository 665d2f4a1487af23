/*
 * Four levels of message output; info, error and one warning overload also carry a throwable.
 */
package unnamed;

/**
 * Where Logger2 sends its messages.
 */
public interface LogDelegate {
    void debug(String message);

    void info(String message, Throwable throwable);

    void error(String message, Throwable throwable);

    void warning(String message);

    void warning(String message, Throwable throwable);
}
