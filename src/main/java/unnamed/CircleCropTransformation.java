/*
 * Crops a bitmap to a circle whose diameter is the shorter side. The circle is filled with a paint
 * that center-crops the source to that square, and the result is returned without suspending.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.Nullable;

public final class CircleCropTransformation extends KeyedBitmapTransform {
    /**
     * Built from the class's qualified name, so every instance returns the same cache key.
     */
    @NonNull2
    public final String key = String.valueOf(Reflection.getOrCreateKotlinClass(CircleCropTransformation.class).getQualifiedName());

    @Override
    @NonNull2
    public String cacheKey() {
        return key;
    }

    @Override
    @Nullable
    public Object transform(@NonNull2 Bitmap bitmap, @NonNull2 SizeData size,
                            @NonNull2 Continuation<? super Bitmap> continuation) {
        // For a 400x300 input the output is 300x300, and the circle has radius 150 centered at
        // (150,150).
        int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(diameter, diameter, BitmapSizer.configOf(bitmap));
        Canvas canvas = new Canvas(output);
        Paint paint = BitmapPaints.createCenterCropPaint(bitmap, diameter, diameter);
        float radius = diameter / 2.0f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
