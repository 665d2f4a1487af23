/*
 * Runs a wrapped Runnable as a Callable, recording the running thread while it executes and
 * marking the task finished afterwards.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class InterruptibleFutureTask extends BaseRunnableTask  implements Callable<Void> {
    public static final long serialVersionUID = 1811839108042568751L;

    public InterruptibleFutureTask(Runnable r, boolean mayInterruptIfRunning) {
        super(r, mayInterruptIfRunning);
    }

    @Override
    public Void call() {
        try {
            // runner is cleared and FINISHED is set in the finally block even when the runnable
            // throws; the throwable is then reported to RxJavaPlugins.onError and rethrown.
            this.runner = Thread.currentThread();

            try {
                this.runnable.run();
            } finally {
                this.lazySet(FINISHED);
                this.runner = null;
            }

            return null;
        } catch (Throwable e) {
            RxJavaPlugins.onError(e);
            throw e;
        }
    }
}
