/*
 * Holds one shared typed key for storing a Bitmap in an Extras collection, exposed both as a field
 * and through a getter.
 */
package unnamed;

import android.graphics.Bitmap;

import coil3.Extras;

public final class BitmapKeys {
    @NonNull2
    public static final Extras.Key<Bitmap> BITMAP_KEY = new Extras.Key<>(null);

    @NonNull2
    public static final Extras.Key<Bitmap> getBITMAP_KEY() {
        return BITMAP_KEY;
    }
}
