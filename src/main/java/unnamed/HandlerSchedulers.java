package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

public final class HandlerSchedulers {

    /**
     * The supplier reads MainHolder only when it is invoked, so the main-looper Handler is not
     * built while this class initialises.
     */
    public static final Scheduler2 mainThreadScheduler
            = SchedulerProvider.initMainThreadScheduler(() -> MainHolder.mainScheduler);

    /**
     * Always throws; the class is meant to be used only through its static methods.
     */
    public HandlerSchedulers() {

        throw new AssertionError("No instances.");
    }

    public static Scheduler2 fromLooperWithMode(Looper looper, boolean async) {

        return createScheduler(looper, async);
    }

    public static Scheduler2 fromLooper(Looper looper) {

        // Defaults to async mode and rejects a null looper.
        return fromLooperChecked(looper, true);
    }

    public static Scheduler2 fromLooperChecked(Looper looper, boolean async) {

        if (looper != null) {
            return createScheduler(looper, async);
        }
        // null is returned only if throwNullException returns normally.
        NullChecks.throwNullException("looper == null");
        return null;
    }

    @SuppressLint("NewApi")
    public static Scheduler2 createScheduler(Looper looper, boolean async) {

        return new HandlerScheduler(new Handler(looper), async);
    }

    /**
     * Callers get whatever SchedulerProvider.onMainThreadScheduler returns for the field, not
     * necessarily the field itself.
     */
    public static Scheduler2 mainThread() {

        return SchedulerProvider.onMainThreadScheduler(mainThreadScheduler);
    }

    // Holds the main-thread scheduler until it is first needed.
    public static final class MainHolder {

        /**
         * The main scheduler always uses async mode.
         */
        public static final Scheduler2 mainScheduler
                = HandlerSchedulers.fromLooperWithMode(Looper.getMainLooper(), true);

    }

}
