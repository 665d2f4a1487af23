/*
 * Creates RxJava schedulers that run work on an Android Looper and provides the main-thread
 * scheduler. The static field is built by initMainThreadScheduler from a supplier that reads
 * MainHolder, so the main-looper scheduler is created only when that supplier runs. mainThread()
 * passes the field through the plugin hook on every call.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Looper;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

public final class HandlerSchedulers {

    public static final Scheduler mainThreadScheduler
            = RxAndroidPlugins.initMainThreadScheduler(() -> MainHolder.mainScheduler);

    /**
     * Any attempt to create an instance throws, so the class is used only through its static
     * members.
     */
    public HandlerSchedulers() {

        throw new AssertionError("No instances.");
    }

    /**
     * Passes the looper through without the null check that fromLooperChecked adds.
     */
    public static Scheduler fromLooperWithMode(Looper looper, boolean async) {

        return createScheduler(looper, async);
    }

    public static Scheduler fromLooper(Looper looper) {

        // Defaults to asynchronous messages.
        return fromLooperChecked(looper, true);
    }

    public static Scheduler fromLooperChecked(Looper looper, boolean async) {

        // A null looper fails here with a NullPointerException carrying a message, instead of
        // failing later inside AndroidSchedulers.
        if (looper != null) {
            return createScheduler(looper, async);
        }
        throw new NullPointerException("looper == null");
    }

    @SuppressLint("NewApi")
    public static Scheduler createScheduler(Looper looper, boolean async) {

        return AndroidSchedulers.from(looper, async);
    }

    /**
     * Callers get whatever RxAndroidPlugins.onMainThreadScheduler returns for the field, not
     * necessarily the field itself.
     */
    public static Scheduler mainThread() {

        return RxAndroidPlugins.onMainThreadScheduler(mainThreadScheduler);
    }

    // Holds the main-thread scheduler until it is first needed.
    public static final class MainHolder {

        /**
         * Uses the main looper with async set to true.
         */
        public static final Scheduler mainScheduler
                = HandlerSchedulers.fromLooperWithMode(Looper.getMainLooper(), true);

    }

}
