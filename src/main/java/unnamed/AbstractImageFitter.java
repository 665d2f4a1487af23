/*
 * Positions a bitmap inside a content area through a shared Matrix, and draws either a preview or
 * the source bitmap with that matrix. markSource records the source size and refreshViewRect
 * records the content size. Each then calls refeshScaledSize, which rebuilds the matrix and scale
 * only once both sizes are known and the content sides are positive. Subclasses supply the
 * bitmaps, the loading and the source metadata through the abstract members.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Size;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.source.ImageSource;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public abstract class AbstractImageFitter extends ImageTransform {
   public static final int $stable = 8;
   /**
    * When true, draw skips any preview bitmap and draws the source bitmap.
    */
   public boolean sourceOnly;
   /**
    * Source dimensions recorded by markSource. While this is null, the scaled size getters report
    * 0 and refeshScaledSize does nothing.
    */
   @Nullable
   public Size size;
   /**
    * Last fit factor from refeshScaledSize. It stays 1 until a fit succeeds and keeps its old
    * value when a later refresh is skipped.
    */
   public float scale = 1.0F;

   public AbstractImageFitter() {
      super(0, 0, null, 7, null);
   }

   public final int getScaledHeight() {
      Size current = this.size;
      return current != null ? current.getHeight() : 0;
   }

   public final int getScaledWidth() {
      Size current = this.size;
      return current != null ? current.getWidth() : 0;
   }

   public final boolean getSourceOnly() {
      return this.sourceOnly;
   }

   public void draw(@NotNull Canvas canvas, @Nullable Paint paint) {
      if (this.sourceOnly) {
         DrawInfo.INSTANCE.drawBitmap(this.getSourceBitmap(), canvas, this.getM(), paint);
         return;
      }
      // Preview and source use the same matrix, so a preview is drawn with the fit computed from
      // the source size. A null preview falls back to the source bitmap.
      Bitmap bitmap = this.getPreviewBitmap();
      DrawInfo.INSTANCE.drawBitmap(bitmap == null ? this.getSourceBitmap() : bitmap, canvas, this.getM(), paint);
   }

   public final void setSourceOnly(boolean sourceOnly) {
      this.sourceOnly = sourceOnly;
   }

   public void markSource(int width, int height) {
      this.size = new Size(width, height);
      this.refeshScaledSize();
   }

   @Override
   public void refreshViewRect(int width, int height) {
      this.setContentWidth(width);
      this.setContentHeight(height);
      this.refeshScaledSize();
   }

   /**
    * Centers the content inside the target size and scales it to fit.
    */
   public final void refeshScaledSize() {
      Size current = this.size;
      // Skips when a size is missing or a content side is zero or negative, which also keeps the
      // divisions below from dividing by zero. In that case the matrix and scale stay as they
      // were.
      if (current != null && this.getContentWidth() > 0 && this.getContentHeight() > 0) {
         // Taking the smaller ratio keeps the whole content inside the source area. For example,
         // source 1000x800 and content 500x500 give ratios 2 and 1.6, so fitScale is 1.6.
         float fitScale = RangesKt.coerceAtMost((float) current.getWidth() / this.getContentWidth(),
               (float) current.getHeight() / this.getContentHeight());
         // Offsets that center the content in the source area. For the example, dx = 250 and dy =
         // 150, which places the content at 250..750 by 150..650.
         float dx = (float) (current.getWidth() - this.getContentWidth()) / 2.0F;
         float dy = (float) (current.getHeight() - this.getContentHeight()) / 2.0F;
         // resetMatrix runs first because postTranslate and postScale compose onto the matrix's
         // current contents. The translate comes before the scale so the scale pivots on content
         // that is already centered.
         this.resetMatrix();
         this.getM().postTranslate(dx, dy);
         // Scaling about the source center keeps the content centered. The example becomes 800x800
         // at 100..900 by 0..800, which fills the height exactly.
         this.getM().postScale(fitScale, fitScale, (float) current.getWidth() / 2.0F, (float) current.getHeight() / 2.0F);
         this.scale = fitScale;
      }
   }

   public final float getScale() {
      return this.scale;
   }

   public final int getViewHeight() {
      return this.getContentHeight();
   }

   @NotNull
   public final Matrix getTransformMatrix() {
      return this.getM();
   }

   public final int getViewWidth() {
      return this.getContentWidth();
   }

   @NotNull
   public final Bitmap getDisplayBitmap() {
      // Mirrors the choice draw makes when sourceOnly is false.
      Bitmap bitmap = this.getPreviewBitmap();
      if (bitmap == null) {
         return this.getSourceBitmap();
      }
      return bitmap;
   }

   @NotNull
   public abstract Bitmap getSourceBitmap();

   @NotNull
   public abstract Bitmap getResultBitmap();

   public abstract void loadBitmap(@Nullable Bitmap bitmap);

   public abstract void loadBitmapWithPath(@Nullable Bitmap bitmap, @Nullable String path);

   public abstract void loadFromPath(@Nullable String path);

   @Nullable
   public abstract Bitmap getCachedBitmap();

   @NotNull
   public abstract ImageSource getImageSource();

   @Nullable
   public abstract Bitmap getPreviewBitmap();

   @Nullable
   public abstract String getSourcePath();
}
