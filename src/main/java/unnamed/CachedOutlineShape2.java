/*
 * Memoizes the outline that a wrapped Shape produces. createOutline returns the stored Outline
 * when the size, layout direction and density value all match the previous call. Otherwise it asks
 * the inner shape for a new outline, then records those inputs together with the result. Only one
 * entry is kept per instance, so alternating between two sizes rebuilds the outline on every call.
 */
package unnamed;

import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.Outline;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;
import org.jetbrains.annotations.Nullable;

// Wraps a shape and caches its outline between draws
public final class CachedOutlineShape2 implements Shape {
   @NonNull2
   public final Shape innerShape;
   @Nullable
   public Outline cachedOutline;
   public long cachedSize;
   @NonNull2
   public LayoutDirection cachedDirection;
   public float cachedDensity;


   public CachedOutlineShape2(@NonNull2 Shape innerShape) {
      innerShape.getClass();
      this.innerShape = innerShape;
      // These initial keys never cause a cache hit on their own, because cachedOutline starts null
      // and the first call always delegates.
      this.cachedSize = Size.Companion.getZero_NH_jbRc();
      this.cachedDirection = LayoutDirection.Ltr;
      this.cachedDensity = 1.0F;
   }

   @Override
   @NonNull2
   public Outline createOutline_Pq9zytI(long size, @NonNull2 LayoutDirection layoutDirection, @NonNull2 Density density) {
      layoutDirection.getClass();
      density.getClass();
      Outline cachedOutline = this.cachedOutline;
      // Density is compared by its density float only, so a change that leaves that number equal
      // (for example font scale alone) reuses the cached outline.
      if (cachedOutline != null && Size.equals_impl0(this.cachedSize, size) && this.cachedDirection == layoutDirection && this.cachedDensity == density.getDensity()) {
         return cachedOutline;
      } else {
         Outline result = this.innerShape.createOutline_Pq9zytI(size, layoutDirection, density);
         this.cachedSize = size;
         this.cachedDirection = layoutDirection;
         this.cachedDensity = density.getDensity();
         this.cachedOutline = result;
         return result;
      }
   }
}
