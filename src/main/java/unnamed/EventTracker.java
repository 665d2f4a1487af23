/*
 * Abstract sink for analytics calls: subclasses log named events with a Bundle of parameters,
 * exceptions and screens, and set tags, a user id and user properties. createBundle gives each
 * caller a new empty Bundle to fill before passing it to logEvent.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public abstract class EventTracker {
    public static final int stabilityVersion = 0;

    @NonNull2
    public final Bundle createBundle() {
        return new Bundle();
    }

    public abstract void logEvent(@NonNull2 String event, @NonNull2 Bundle params);

    public abstract void logException(@NonNull2 Throwable exception);

    public abstract void logScreen(@NonNull2 String className);

    public abstract void setTag(@NonNull2 String key, @NonNull2 String value);

    public abstract void setUserId(@NonNull2 String name);

    public abstract void setUserProperty(@NonNull2 String key, @NonNull2 String value);
}
