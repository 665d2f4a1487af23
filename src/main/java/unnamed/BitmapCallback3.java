/*
 * Single-method callback that hands a non-null Bitmap to its implementer.
 */
package unnamed;

import android.graphics.Bitmap;
import org.jetbrains.annotations.NotNull;

public interface BitmapCallback3 {
    void onBitmap(@NotNull Bitmap bitmap);
}
