/*
 * Adapts a ScaledBitmapRenderer to the PhotoOperation contract. The input bitmap is wrapped as an
 * ImageWrapper and rendered, the rendered bitmap is the result, and the operation reports the
 * fixed name CorrectionOperation.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class CorrectionFilter implements PhotoOperation {
    public static final int STABILITY_INFO = ScaledBitmapRenderer.DEFAULT_SIZE;
    @NonNull2
    public final ScaledBitmapRenderer processor;

    /**
     * The renderer is kept for the object's lifetime and reused on every process call.
     */
    public CorrectionFilter(@NonNull2 ScaledBitmapRenderer processor) {
        this.processor = processor;
    }

    /**
     * The continuation is never used, so callers always receive the finished bitmap and never a
     * suspension marker.
     */
    @Override
    @Nullable
    public Object process(@NonNull2 Context context, @NonNull2 Bitmap bitmap,
            @NonNull2 Continuation<? super Bitmap> continuation) {
        // Processing runs on the calling thread. The rendered layer's bitmap is returned directly
        // as the call's value.
        return processor.render(ImageWrapper.fromBitmap(bitmap)).getBitmap();
    }

    @Override
    @NonNull2
    public String getName() {
        return "CorrectionOperation";
    }
}
