package unnamed;

import android.graphics.Bitmap;

public final class BitmapKeys {
    @NonNull2
    public static final TypedKeys.Key<Bitmap> BITMAP_KEY = new TypedKeys.Key<>(null);

    @NonNull2
    public static final TypedKeys.Key<Bitmap> getBITMAP_KEY() {
        return BITMAP_KEY;
    }
}
