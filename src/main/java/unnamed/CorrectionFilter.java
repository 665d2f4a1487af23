package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.coroutines.Continuation;

@StabilityInferred(parameters = 0)
public final class CorrectionFilter implements BitmapOperation {
    public static final int STABILITY_INFO = CorrectionProcessor.STABILITY_INFO;
    @NonNull2
    public final CorrectionProcessor processor;

    public CorrectionFilter(@NonNull2 CorrectionProcessor processor) {
        this.processor = processor;
    }

    @Override
    @Nullable3
    public Object apply(@NonNull2 Context context, @NonNull2 Bitmap bitmap,
            @NonNull2 Continuation<? super Bitmap> continuation) {
        // Processing runs on the calling thread. The bitmap from toBitmap() is returned directly
        // as the call's value.
        return processor.process(ImageFrame.Companion.fromBitmap(bitmap)).toBitmap();
    }

    @Override
    @NonNull2
    public String getName() {
        return "CorrectionOperation";
    }
}
