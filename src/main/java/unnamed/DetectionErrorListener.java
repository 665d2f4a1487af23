/*
 * Callback reporting a detection error: an optional cause, plus a point and a size.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import android.graphics.Point;
import android.util.Size;

public interface DetectionErrorListener {
    void onDetectionError(@Nullable Throwable error, @NonNull Point location, @NonNull Size size);
}
