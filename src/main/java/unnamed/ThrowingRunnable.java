package unnamed;

/**
 * Like Runnable, but run may throw any Throwable, checked ones included.
 */
@FunctionalInterface
public interface ThrowingRunnable {

    /**
     * Runs the task.
     * @throws Throwable if the execution resolves in an exception
     */
    void run() throws Throwable;
}
