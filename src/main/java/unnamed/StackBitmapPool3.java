/*
 * Keeps Bitmaps for reuse by an off-screen GL helper in a last-in, first-out stack, creating new
 * ones through a supplied factory when the top entry does not fit. Only the top entry is ever
 * checked, so a match lower down is not found. A separate lastResult slot holds one bitmap apart
 * from the stack.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Stack;

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper;

import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class StackBitmapPool3 implements OffScreenGLSurfaceHelper.BitmapPool {
    public static final int $stable = 8;

    @NonNull2
    public final Stack<Bitmap> pool;

    @NonNull2
    public final Function3<Integer, Integer, Bitmap.Config, Bitmap> factory;

    /**
     * Stored and returned as given; clear does not reset it and it is never pushed onto the pool.
     */
    @Nullable
    public Bitmap lastResult;

    @SuppressWarnings("unchecked")
    public StackBitmapPool3(@NonNull2 Function3<? super Integer, ? super Integer, ? super Bitmap.Config, Bitmap> function3) {
        // The unchecked cast works because the factory is only ever called with two Integers and a
        // Bitmap.Config.
        this.factory = (Function3<Integer, Integer, Bitmap.Config, Bitmap>) function3;
        this.pool = new Stack<>();
    }

    @Override
    @Nullable
    public Bitmap getLastResultBitmap() {
        return this.lastResult;
    }

    @Override
    public void setLastResultBitmap(@Nullable Bitmap bitmap) {
        this.lastResult = bitmap;
    }

    @Override
    @Nullable
    public Bitmap getBitmap(int width, int height, @NonNull2 Bitmap.Config config) {
        // With an empty stack the factory's bitmap is returned directly, and may be null since
        // this method allows null.
        if (this.pool.isEmpty()) {
            return this.factory.invoke(width, height, config);
        }
        Bitmap bitmapPeek = this.pool.peek();
        // A null entry on top also falls through to the factory and stays on the stack.
        if (bitmapPeek == null) {
            return this.factory.invoke(width, height, config);
        }
        Bitmap bitmap = bitmapPeek;
        // Reuse the top bitmap only when its size and config match the request.
        return (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) ? this.pool.pop() : this.factory.invoke(width, height, config);
    }

    @Override
    public void putBitmap(@NonNull2 Bitmap bitmap) {
        // No size, duplicate or recycled check is made, so the same bitmap pushed twice can be
        // handed out twice.
        this.pool.push(bitmap);
    }

    @Override
    public void clear() {
        // Drops all pooled references without recycling the bitmaps, leaving lastResult as it was.
        this.pool.clear();
    }
}
