/*
 * Builds a Paint whose bitmap shader scales the image to cover a view of the given size and
 * centers it, cropping what overflows.
 */
package unnamed;

import coil3.decode.DecodeUtils;
import coil3.size.Scale;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public final class BitmapPaints {
   @NonNull
   public static final Paint createCenterCropPaint(@NonNull Bitmap a_sourceBitmap, int a_viewWidth, int a_viewHeight) {
      Matrix matrix = new Matrix();
      // Scale.FILL gives the multiplier that makes the bitmap cover the view; a 100x50 bitmap in a
      // 200x200 view gives 4.
      float scale = (float) DecodeUtils.computeSizeMultiplier(a_sourceBitmap.getWidth(),
         a_sourceBitmap.getHeight(), a_viewWidth, a_viewHeight, Scale.FILL);
      // Centers the scaled image: in that example (200 - 400) / 2 = -100 horizontally and (200 -
      // 200) / 2 = 0 vertically.
      matrix.setTranslate((a_viewWidth - a_sourceBitmap.getWidth() * scale) / 2.0F,
         (a_viewHeight - a_sourceBitmap.getHeight() * scale) / 2.0F);
      // preScale puts the scaling before the translation, so the offsets above stay in view
      // pixels.
      matrix.preScale(scale, scale);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
      BitmapShader shader = new BitmapShader(a_sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      shader.setLocalMatrix(matrix);
      paint.setShader(shader);
      return paint;
   }
}
