package unnamed;

/**
 * The handle a {@link ProxyRunnable} runs through: the owner's task is read at each run.
 */
public final class TaskHandle {
    public Owner owner;

    /** Holds the task that the handle runs. */
    public static final class Owner {
        public Runnable task;
    }
}
