/*
 * Callback that receives a single non-null Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback4 {
    void onBitmap(@NonNull Bitmap bitmap);
}
