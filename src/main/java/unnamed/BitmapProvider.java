/*
 * Contract for handing out a bitmap of a given width and height and for taking one back.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapProvider {
    @NonNull2
    Bitmap createBitmap(int width, int height);

    void releaseBitmap(@NonNull2 Bitmap bitmap);
}
