/*
 * Immutable description of a rectangle shape: name, position, size, corner radius and a reversed
 * flag. resolve turns it into drawable content by handing these settings to a RoundedRectContent,
 * together with the drawable and the group.
 */
package unnamed;

import android.graphics.PointF;

public class RectangleShape implements Resolver {
  public final String name;
  public final b50<PointF, PointF> position;
  public final b50<PointF, PointF> size;
  public final AnimatableFloat cornerRadius;
  public final boolean reversed;

  public RectangleShape(
      String name,
      b50<PointF, PointF> position,
      b50<PointF, PointF> size,
      AnimatableFloat cornerRadius,
      boolean reversed) {
    this.name = name;
    this.position = position;
    this.size = size;
    this.cornerRadius = cornerRadius;
    this.reversed = reversed;
  }

  public String getName() {
    return name;
  }

  public b50<PointF, PointF> getPosition() {
    return position;
  }

  public b50<PointF, PointF> getSize() {
    return size;
  }

  public AnimatableFloat getCornerRadius() {
    return cornerRadius;
  }

  public boolean isReversed() {
    return reversed;
  }

  @Override
  public NamedNode resolve(fia drawable, BaseLayer2 layer, BaseLayer3 group) {
    // The layer argument goes unused; only the drawable and the group are passed on, with this
    // shape as the source of the settings.
    return new RoundedRectContent(drawable, group, this);
  }

  @Override
  public String toString() {
    // Only position and size are printed; name, corner radius and reversed are left out.
    return "RectangleShape{" + "position=" + position + ", size=" + size + '}';
  }
}
