/*
 * Watches one activity through the application-wide lifecycle callbacks and tells a subclass when
 * that activity is destroyed. The callbacks receive events for every activity of the application.
 * Only onActivityDestroyed acts, and only when the destroyed activity is the same instance held in
 * `activity`. It then unregisters this watcher before calling onWatchedDestroyed. The constructor
 * does not register the watcher itself.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import org.jetbrains.annotations.Nullable;

public abstract class ActivityLifecycleWatcher
        implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;

    /**
     * The getClass call throws NullPointerException for a null activity before the field is
     * assigned.
     */
    public ActivityLifecycleWatcher(@NonNull2 Activity activity) {
        activity.getClass();
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(@NonNull2 Activity act, @Nullable Bundle bundle) {
        act.getClass();
    }

    @Override
    public void onActivityDestroyed(@NonNull2 Activity act) {
        act.getClass();
        // This is an identity comparison, so destroy events for other activities of the same
        // application are ignored.
        if (act == this.activity) {
            // Unregistering before the hook stops further callbacks from reaching this watcher,
            // even if onWatchedDestroyed throws.
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            this.onWatchedDestroyed();
        }
    }

    @Override
    public void onActivityPaused(@NonNull2 Activity act) {
        act.getClass();
    }

    @Override
    public void onActivityResumed(@NonNull2 Activity act) {
        act.getClass();
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull2 Activity act, @NonNull2 Bundle bundle) {
        act.getClass();
        bundle.getClass();
    }

    @Override
    public void onActivityStarted(@NonNull2 Activity act) {
        act.getClass();
    }

    @Override
    public void onActivityStopped(@NonNull2 Activity act) {
        act.getClass();
    }

    public abstract void onWatchedDestroyed();

}
