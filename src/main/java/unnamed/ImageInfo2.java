package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(
   parameters = 0
)
public final class ImageInfo2 {
   public static final int $stable = 8;
   @NeverNull
   public final Bitmap bitmap;
   @NeverNull
   public final MakeupTaskParam info;

   public ImageInfo2(@NeverNull Bitmap bitmap, @NeverNull MakeupTaskParam info) {
      this.bitmap = bitmap;
      this.info = info;
   }

   @NeverNull
   public final Bitmap getBitmap() {
      return this.bitmap;
   }

   @NeverNull
   public final MakeupTaskParam getInfo() {
      return this.info;
   }
}
