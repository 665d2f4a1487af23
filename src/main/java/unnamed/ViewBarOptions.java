/*
 * A mutable set of bar display options held in public fields: colors, edge alphas, visibility and
 * behaviour flags, a per-view state map, anchor views and a bar limit. The constructor sets the
 * non-zero defaults, and clone makes a shallow field-by-field copy.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

import java.util.HashMap;
import java.util.Map;

public class ViewBarOptions implements Cloneable {

    public OptionsHolder holder;
    public OptionsProvider provider;
    public OptionsListener listener;
    /**
     * The background starts transparent and the indicator and tint start black; all four edge
     * alphas start at 0.
     */
    @ColorInt
    public int backgroundColor = Color.TRANSPARENT;
    @ColorInt
    public int indicatorColor = Color.BLACK;
    public int tintColor = Color.BLACK;
    @FloatRange(from = 0.0, to = 1.0)
    public float topAlpha = 0.0F;
    @FloatRange(from = 0.0, to = 1.0)
    public float bottomAlpha = 0.0F;
    @FloatRange(from = 0.0, to = 1.0)
    public float leftAlpha = 0.0F;
    @FloatRange(from = 0.0, to = 1.0)
    public float rightAlpha = 0.0F;
    public boolean showIndicator = false;
    public boolean showDivider = false;
    public BarFlag flags;
    public boolean dragEnabled;
    public boolean autoHide;
    public boolean animate;
    public boolean hidden;
    @FloatRange(from = 0.0, to = 1.0)
    public float offsetX;
    @FloatRange(from = 0.0, to = 1.0)
    public float offsetY;
    public boolean visible;
    @ColorInt
    public int borderColor;
    @ColorInt
    public int shadowColor;
    /**
     * Maps each View to its own Integer-to-Integer map. A clone shares this same outer map with
     * the original, so a change through either copy shows in both.
     */
    public Map<View, Map<Integer, Integer>> viewStates;
    @FloatRange(from = 0.0, to = 1.0)
    public float shadowAlpha;
    @ColorInt
    public int fillColor;
    @ColorInt
    public int strokeColor;
    @FloatRange(from = 0.0, to = 1.0)
    public float strokeAlpha;
    public boolean enabled;
    public View view;
    @ColorInt
    public int selectedColor;
    @ColorInt
    public int unselectedColor;
    public boolean smoothScroll;
    public boolean fixed;
    public boolean locked;
    public int maxBarCount;
    public boolean showBottom;
    public boolean showEnd;
    public boolean showStart;
    public boolean showTop;
    public View anchorView;

    /**
     * Fields not set here keep Java defaults: dragEnabled, autoHide, animate, hidden, enabled and
     * the others are false, offsets and alphas are 0, and holder, provider, listener, view and
     * anchorView are null.
     */
    public ViewBarOptions() {
        BarFlag local = BarFlag.FLAG_SHOW_BAR;

        this.flags = local;
        this.visible = true;
        this.borderColor = Color.BLACK;
        this.shadowColor = Color.BLACK;
        this.viewStates = new HashMap<>();
        this.fillColor = Color.TRANSPARENT;
        this.strokeColor = Color.BLACK;
        this.smoothScroll = true;
        // At most 18 bars by default.
        this.maxBarCount = 18;
        this.showTop = true;
        this.showBottom = true;
        this.showStart = true;
        this.showEnd = true;
    }

    @Override
    public ViewBarOptions clone() {
        try {
            return (ViewBarOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here and this null is
            // not returned.
            return null;
        }
    }
}
