/*
 * A Scheduler whose every worker is a NewThreadWorker built from the configured ThreadFactory. The
 * no-argument constructor uses a shared factory that names threads RxNewThreadScheduler and sets
 * their priority from a system property.
 */
package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadWorker;
import io.reactivex.rxjava3.internal.schedulers.RxThreadFactory;
import java.util.concurrent.ThreadFactory;

/**
 * Schedules work on a new thread.
 */
public final class NewThreadScheduler extends Scheduler {

    public static final String THREAD_NAME = "RxNewThreadScheduler";
    public static final String PRIORITY_PROPERTY = "rx3.newthread-priority";
    public static final RxThreadFactory DEFAULT_FACTORY;

    static {
        // Reads the priority from the system property, with a default of 5, and clamps it to the
        // Thread priority range of 1 to 10. For example, 15 becomes 10 and 0 becomes 1.
        int priority = Math.max(1, Math.min(10, Integer.getInteger(PRIORITY_PROPERTY, 5)));

        DEFAULT_FACTORY = new RxThreadFactory(THREAD_NAME, priority);
    }

    public final ThreadFactory threadFactory;

    /**
     * Constructs a NewThreadScheduler with the given thread factory.
     *
     * @param threadFactory the thread factory to use
     */
    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    public NewThreadScheduler() {
        this(DEFAULT_FACTORY);
    }

    @NonNull
    @Override
    public Worker createWorker() {
        // Each call returns a new worker that runs its tasks on its own executor, created from the
        // factory.
        return new NewThreadWorker(threadFactory);
    }
}
