/*
 * Single-method callback interface that hands a non-null Bitmap to its implementer.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback2 {
    void onBitmap(@NonNull2 Bitmap bitmap);
}
