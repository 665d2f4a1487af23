/*
 * Holds shape control points as parallel fixed-size arrays: position, incoming control coordinates
 * and weight per point. addPoint writes one slot in each array at index count, then advances
 * count. The getters return the live backing arrays, so only the first count entries hold data.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class CurvePointBuffer {
  @NonNull
  public final float[] xs;
  @NonNull public final float[] ys;
  @NonNull public final float[] inX;
  @NonNull public final float[] inY;
  @NonNull public final float[] weights;
  /**
   * Number of filled slots, from 0 up to the constructor's maxCount; public, so outside writes can
   * move it.
   */
  public int count;

  public CurvePointBuffer(int maxCount) {
    xs = new float[maxCount];
    ys = new float[maxCount];
    inX = new float[maxCount];
    inY = new float[maxCount];
    weights = new float[maxCount];
  }

  public final void addPoint(float x, float y, float inX, float inY, float weight) {
    // Capacity is read from xs, which has the same length as the other four arrays.
    if (count < xs.length) {
      xs[count] = x;
      ys[count] = y;
      this.inX[count] = inX;
      this.inY[count] = inY;
      weights[count] = weight;
      count++;
    } else {
      // When full, nothing is written and count stays put; the overflow goes to StateChecks2.fail
      // instead.
      StateChecks2.fail("control point capacity exceeded");
    }
  }

  @NonNull
  public final float[] getWeights() {
    return weights;
  }

  @NonNull
  public final float[] getInX() {
    return inX;
  }

  @NonNull
  public final float[] getInY() {
    return inY;
  }

  /**
   * Number of control points in the shape.
   */
  public final int getCount() {
    return count;
  }

  @NonNull
  public final float[] getXs() {
    return xs;
  }

  @NonNull
  public final float[] getYs() {
    return ys;
  }
}
