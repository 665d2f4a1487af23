/*
 * Returns the application Context for any Context, as a static helper shaped like an extension
 * function.
 */
package unnamed;

import android.content.Context;

public final class ContextHelper {
    @NonNull2
    public static final Context applicationContextOf(@NonNull2 Context $this$applicationContext) {
        return $this$applicationContext.getApplicationContext();
    }
}
