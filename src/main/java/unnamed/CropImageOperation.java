/*
 * Adapts a CropResult to the PhotoOperation interface. process wraps the incoming bitmap in a
 * BitmapLayer, lets the CropResult crop it, and unwraps the returned layer's bitmap. The work runs
 * inline and never suspends, so the continuation is not used.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class CropImageOperation implements PhotoOperation {
    public static final int STABILITY = CropResult.$stable;

    @NonNull2
    public final CropResult operationFactory;

    public CropImageOperation(@NonNull2 CropResult operationFactory) {
        operationFactory.getClass();
        this.operationFactory = operationFactory;
    }

    @Override
    @NonNull2
    public String getName() {
        return "CropOperation";
    }

    @Override
    @Nullable
    public Object process(@NonNull2 Context context, @NonNull2 Bitmap bitmap, @NonNull2 Continuation<? super Bitmap> continuation) {
        ImageWrapper cropped = operationFactory.cropBitmap(new BitmapLayer(bitmap));
        // A null crop result fails here with NullPointerException before the cast.
        cropped.getClass();
        // The cast requires cropBitmap to return a BitmapLayer; any other ImageWrapper throws
        // ClassCastException.
        Bitmap bitmapContent = ((BitmapLayer) cropped).getBitmap();
        return bitmapContent;
    }
}
