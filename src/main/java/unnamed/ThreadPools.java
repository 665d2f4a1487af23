package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the shared scheduler instances and the factories for executor-backed schedulers.
 * <p>
 * The shared instances pass through {@link RxJavaPlugins} hooks when they are created
 * and each time they are requested.
 */
public final class ThreadPools {

    /**
     * Each shared field is assigned once in the static block below. The public getters, except
     * trampoline(), pass it through a plugin hook on every call.
     */
    @Nullable public static final Scheduler  newThread;

    @Nullable public static final Scheduler computation;

    @Nullable public static final Scheduler io;

    @Nullable public static final Scheduler trampoline;

    @Nullable  public static final Scheduler single;

    /**
     * Utility class, no instances allowed.
     */
    public ThreadPools() {
        // The constructor is public but always throws, so no instance can ever be made.
        throw new IllegalStateException("No instances!");
    }

    static {
        // The init hooks get a supplier, not a scheduler. A default instance is built only when a
        // supplier's get() runs, which loads its holder class.
        single = RxJavaPlugins.initSingleScheduler(new SingleProvider());
        computation = RxJavaPlugins.initComputationScheduler(new ComputationProvider());
        io = RxJavaPlugins.initIoScheduler(new IoProvider());
        // The trampoline scheduler skips any init hook and is taken as is.
        trampoline = TrampolineScheduler.instance();
        newThread = RxJavaPlugins.initNewThreadScheduler(new NewThreadProvider());
    }

    /**
     * Returns the holder's instance. The JVM runs the holder's static initializer once, so every
     * call yields the same scheduler.
     */
    public static final class NewThreadProvider implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return NewThreadHolder.INSTANCE;
        }
    }

    public static final class ComputationProvider implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return ComputationHolder.INSTANCE;
        }
    }

    public static final class IoProvider implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return IoHolder.INSTANCE;
        }
    }

    public static final class SingleProvider implements Supplier<Scheduler> {
        @Override
        public Scheduler get() {
            return SingleHolder.INSTANCE;
        }
    }

    /**
     * The holder is loaded on first access to INSTANCE, so the scheduler is not created until a
     * provider asks for it.
     */
    public static final class NewThreadHolder {
        public static final Scheduler INSTANCE = new NewThreadScheduler();
    }

    public static final class ComputationHolder {
        public static final Scheduler INSTANCE = new ComputationScheduler();
    }

    public static final class IoHolder {
        public static final Scheduler INSTANCE = new IoScheduler();
    }

    public static final class SingleHolder {
        public static final Scheduler INSTANCE = new SingleScheduler();
    }



    /**
     * Wraps the given Executor into a new Scheduler instance.
     * @param executor the executor to wrap
     * @return the new Scheduler wrapping the Executor
     */
    @Nullable
    public static Scheduler from(@Nullable Executor executor) {
        // Defaults: the worker is not interruptible and fair is false.
        return from(executor, false, false);
    }

    /**
     * Wraps the given Executor into a new Scheduler instance.
     * @param executor the executor to wrap
     * @param interruptibleWorker if the worker should be interrupted when the tasks get disposed asynchronously.
     * @return the new Scheduler wrapping the Executor
     */
    @Nullable
    public static Scheduler from(@Nullable Executor executor, boolean interruptibleWorker) {
        return from(executor, interruptibleWorker, false);
    }

    /**
     * Wraps the given Executor into a new Scheduler instance.
     * @param executor the executor to wrap
     * @param interruptibleWorker if the worker should be interrupted when the tasks get disposed asynchronously.
     * @param fair if true, tasks will be executed in FIFO order; otherwise, LIFO order is used
     * @return the new Scheduler wrapping the Executor
     */
    @Nullable
    public static Scheduler from(@Nullable Executor executor, boolean interruptibleWorker, boolean fair) {
        // Every call builds a separate scheduler through the plugin factory. startAll and
        // shutdownAll never touch it.
        return RxJavaPlugins.createExecutorScheduler(executor, interruptibleWorker, fair);
    }

    /**
     * Returns the shared new-thread Scheduler, passed through the plugin hook.
     * @return the shared Scheduler instance
     */
    @Nullable
    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(newThread);
    }

    /**
     * Starts all shared Schedulers.
     */
    public static void startAll() {
        // Goes through the getters, so the schedulers returned by the hooks are the ones started,
        // not the raw fields.
        computation().start();
        io().start();
        newThread().start();
        single().start();
        trampoline().start();
    }

    /**
     * Shuts down all shared Schedulers.
     */
    public static void shutdownAll() {
        // Same order and the same hooked getters as startAll.
        computation().shutdown();
        io().shutdown();
        newThread().shutdown();
        single().shutdown();
        trampoline().shutdown();
    }

    /**
     * Returns the shared trampoline Scheduler; no plugin hook is applied.
     * @return the shared Scheduler instance.
     */
    @Nullable
    public static Scheduler trampoline() {
        return trampoline;
    }

    /**
     * Returns the shared Scheduler intended for computational work, passed through the plugin hook.
     * @return the shared Scheduler instance.
     */
    @Nullable
    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(computation);
    }

    /**
     * Returns the shared Scheduler intended for IO-bound work, passed through the plugin hook.
     * @return the shared Scheduler instance.
     */
    @Nullable
    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(io);
    }

    /**
     * Returns the shared single-thread-backed Scheduler, passed through the plugin hook.
     * @return the shared Scheduler instance
     */
    @Nullable
    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(single);
    }

}
