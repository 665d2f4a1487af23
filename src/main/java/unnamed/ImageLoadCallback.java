package unnamed;

import android.graphics.Bitmap;
import org.jetbrains.annotations.Nullable;

/**
 * Callback protocol for async load op
 */
public interface ImageLoadCallback {
    /**
     * Called when load is started
     *
     * @param clazz kind
     */
    void onLoadStarted(@NonNull2 Class<? super EffectProcessor> clazz);

    /**
     * Called on error
     *
     * @param clazz kind
     * @param e     exception
     */
    void onLoadFailed(@NonNull2 Class<? super EffectProcessor> clazz, @Nullable Exception e);

    /**
     * Called on result
     *
     * @param clazz kind
     * @param res   bitmap
     */
    void onResourceReady(@NonNull2 Class<? super EffectProcessor> clazz, @NonNull2 Bitmap res);

    /**
     * Load cleared for class
     *
     * @param clazz class
     */
    void onLoadCleared(@NonNull2 Class<? super EffectProcessor> clazz);
}
