package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * What the steps of one processing run share: the context, a paint, a matrix and an SRC_IN
 * transfer mode to reuse, and a map where steps leave objects for later steps (canvas, size,
 * pipeline, result) under their keys.
 */
public final class PaintResources {
    @NonNull
    public final Context context;
    private final Map<String, Object> cache = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public PaintResources(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public Map<String, Object> getCache() {
        return cache;
    }

    @NonNull
    public Paint getPaint() {
        return paint;
    }

    @NonNull
    public Matrix getMatrix() {
        return matrix;
    }

    @NonNull
    public PorterDuffXfermode getSrcInMode() {
        return srcInMode;
    }
}
