/*
 * Creates a MotionMode from a Context that may be null.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

public interface ControllerFactory2 {
    MotionMode create(@Nullable Context context);
}
