/*
 * Pairs a bitmap with the makeup task parameters that belong to it. Both references are set once
 * in the constructor and are only read afterwards.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(
   parameters = 0
)
public final class ImageInfo2 {
   public static final int $stable = 8;
   @NotNull
   public final Bitmap bitmap;
   @NotNull
   public final MakeupTaskParam info;

   public ImageInfo2(@NotNull Bitmap bitmap, @NotNull MakeupTaskParam info) {
      this.bitmap = bitmap;
      this.info = info;
   }

   @NotNull
   public final Bitmap getBitmap() {
      return this.bitmap;
   }

   @NotNull
   public final MakeupTaskParam getInfo() {
      return this.info;
   }
}
