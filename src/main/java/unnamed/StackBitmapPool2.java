/*
 * Bitmap pool for the off-screen GL helper that keeps returned bitmaps on a stack. A request
 * reuses only the top bitmap, and only when its size and config match; otherwise bitmapFactory
 * builds a new one. The pool also holds a last-result bitmap that callers set and read.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Stack;

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper;

import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(
        parameters = 0
)
public final class StackBitmapPool2 implements OffScreenGLSurfaceHelper.BitmapPool {
   @NonNull2
   public final Function3<Integer, Integer, Bitmap.Config, Bitmap> bitmapFactory;
   @NonNull2
   public final Stack<Bitmap> pool;
   /**
    * Only setLastResultBitmap changes this field; clear() leaves it in place.
    */
   @Nullable
   public Bitmap lastResult;

   public StackBitmapPool2(@NonNull2 Function3<? super Integer, ? super Integer, ? super Bitmap.Config, Bitmap> bitmapFactory) {
      bitmapFactory.getClass();
      this.bitmapFactory = (Function3<Integer, Integer, Bitmap.Config, Bitmap>) bitmapFactory;
      this.pool = new Stack<>();
   }

   @Override
   public void clear() {
      // Drops the pool's references only; no bitmap is recycled here.
      this.pool.clear();
   }

   @Override
   @Nullable
   public Bitmap getBitmap(int width, int height, @NonNull2 Bitmap.Config config) {
      config.getClass();
      // Only the top is checked. If it does not match, for example 100x100 on top when 200x200 is
      // asked for, a new bitmap is made and the stack stays as it was, even if a match lies
      // deeper.
      if (!this.pool.isEmpty()) {
         Bitmap it = this.pool.peek();
         if (it != null) {
            if (it.getWidth() == width && it.getHeight() == height && it.getConfig() == config) {
               return this.pool.pop();
            }
         }
      }

      return this.bitmapFactory.invoke(width, height, config);
   }

   @Override
   @Nullable
   public Bitmap getLastResultBitmap() {
      return this.lastResult;
   }

   @Override
   public void putBitmap(@NonNull2 Bitmap bitmap) {
      bitmap.getClass();
      // No duplicate check, so a bitmap pushed twice can be handed out by two getBitmap calls.
      this.pool.push(bitmap);
   }

   @Override
   public void setLastResultBitmap(@Nullable Bitmap bitmap) {
      this.lastResult = bitmap;
   }
}
