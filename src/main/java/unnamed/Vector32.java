/*
 * Mutable three-component float vector with component-wise arithmetic, a dot product and linear
 * interpolation. The arithmetic methods read this vector and the argument and pass the three
 * results to SaturationTextSliderKt.rgb to get the returned Vector32, leaving both operands'
 * fields unchanged. Each component has two accessor pairs, such as getX and getXValue, that read
 * and write the same field.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class Vector32 {
   public static final int STABILITY = 8;
   public float x;
   public float y;
   public float z;

   public Vector32(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public final float getXValue() {
      return this.x;
   }

   public final void setXValue(float x) {
      this.x = x;
   }

   public final float getYValue() {
      return this.y;
   }

   public final void setYValue(float y) {
      this.y = y;
   }

   public final float getZValue() {
      return this.z;
   }

   public final void setZValue(float z) {
      this.z = z;
   }

   @NonNull
   public final Vector32 add(@NonNull Vector32 b) {
      float nx = this.x + b.x;
      float ny = this.y + b.y;
      float z = this.z + b.z;
      return SaturationTextSliderKt.rgb(nx, ny, z);
   }

   @NonNull
   public final Vector32 multiply(@NonNull Vector32 b) {
      // Component-wise product, not a cross product: (1,2,3) and (4,5,6) give components
      // (4,10,18).
      float nx = this.x * b.x;
      float ny = this.y * b.y;
      float z = this.z * b.z;
      return SaturationTextSliderKt.rgb(nx, ny, z);
   }

   @NonNull
   public final Vector32 scale(float factor) {
      float nx = this.x * factor;
      float ny = this.y * factor;
      float nz = this.z * factor;
      return SaturationTextSliderKt.rgb(nx, ny, nz);
   }

   public final float dot(@NonNull Vector32 b) {
      // (1,2,3)·(4,5,6) = 4 + 10 + 18 = 32.
      return this.x * b.x + this.y * b.y + this.z * b.z;
   }

   @NonNull
   public final Vector32 offset(float delta) {
      // The same delta is added to every component.
      float nx = this.x + delta;
      float ny = this.y + delta;
      float nz = this.z + delta;
      return SaturationTextSliderKt.rgb(nx, ny, nz);
   }

   // Linear interpolation: this at t = 0, b at t = 1.
   @NonNull
   public final Vector32 lerp(@NonNull Vector32 b, float t) {
      // t is not clamped, so values outside 0..1 extrapolate; this=(0,0,0), b=(10,20,30) and
      // t=0.25 give components 0.75·this + 0.25·b = (2.5, 5, 7.5).
      Vector32 scaled = this.scale((float)1 - t);
      return scaled.add(b.scale(t));
   }

   public final float getZ() {
      return this.z;
   }

   public final void setZ(float z) {
      this.z = z;
   }

   public final float getY() {
      return this.y;
   }

   public final void setY(float y) {
      this.y = y;
   }

   public final float getX() {
      return this.x;
   }

   public final void setX(float x) {
      this.x = x;
   }
}
