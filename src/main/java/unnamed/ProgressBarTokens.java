/*
 * Fixed colors and sizes for a progress bar and its panel, set once in the constructor and read
 * through getters. Colors are kept in the packed long form returned by Compose's Color(...), and
 * sizes are dp numbers stored as plain floats. panelDelta is the only derived value, computed from
 * the two panel widths.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.ColorKt;

@StabilityInferred(parameters = 1)
public final class ProgressBarTokens {
  public static final int STABILITY = 0;

  public final long backgroundColor;
  public final long secondaryColor;
  public final long tertiaryColor;
  public final long dimmedColor;
  public final long surfaceColor;
  public final long scrimColor;
  public final float cornerRadius;
  public final float minOffset;
  public final float strokeWidth;
  public final long shadowColor;
  public final float panelWidth;
  public final float panelMinWidth;
  public final float panelHeight;
  public final float panelDelta;
  public final long highlightColor;

  public ProgressBarTokens() {
    // Color(long) and Color(int) both read the number as 32-bit ARGB. The result is the packed
    // color long, which the getters return unchanged.
    this.backgroundColor = ColorKt.Color(3875536895L);
    this.secondaryColor = ColorKt.Color(2583691263L);
    this.tertiaryColor = ColorKt.Color(4282217471L);
    this.dimmedColor = ColorKt.Color(3423541034L);
    this.surfaceColor = ColorKt.Color(252647210);
    this.scrimColor = ColorKt.Color(251658240);
    // A Dp is its float on the JVM, so these fields hold dp values, not pixels.
    this.cornerRadius = 4.0F;
    this.minOffset = 0.0F;
    this.strokeWidth = 2.0F;
    this.shadowColor = ColorKt.Color(1292834602);
    this.panelWidth = 192.0F;
    this.panelMinWidth = 92.0F;
    this.panelHeight = 44.0F;
    // Gives 192 - 92 = 100 dp, the span between the minimum and full panel width. This line must
    // stay after both width assignments, because Java rejects reading a final field before it is
    // set.
    this.panelDelta = panelWidth - panelMinWidth;
    this.highlightColor = ColorKt.Color(4294638331L);
  }

  public final float getPanelMinWidth() {
    return panelMinWidth;
  }

  /**
   * Returns the stored difference, so it never changes after construction.
   */
  public final float getPanelDelta() {
    return panelDelta;
  }

  public final float getPanelWidth() {
    return panelWidth;
  }

  public final long getDimmedColor() {
    return dimmedColor;
  }

  public final long getSurfaceColor() {
    return surfaceColor;
  }

  public final long getHighlightColor() {
    return highlightColor;
  }

  public final long getBackgroundColor() {
    return backgroundColor;
  }

  public final long getSecondaryColor() {
    return secondaryColor;
  }

  public final long getShadowColor() {
    return shadowColor;
  }

  public final long getTertiaryColor() {
    return tertiaryColor;
  }

  public final long getScrimColor() {
    return scrimColor;
  }

  public final float getMinOffset() {
    return minOffset;
  }

  public final float getStrokeWidth() {
    return strokeWidth;
  }

  public final float getCornerRadius() {
    return cornerRadius;
  }

  public final float getPanelHeight() {
    return panelHeight;
  }
}
