package unnamed;

/**
 * Interface for classes that provide a painter.
 */
public interface PaintSource {
  /**
   * Must not return null, per its annotation.
   */
  @NonNull ToggleStateSource getPainter();
}
