/*
 * Collects default icon, text colour and text size values for a list's start and end item styles,
 * together with view size, snap and bounds settings. getAppliedItems walks the item list. For each
 * item it fills the default text style from the start values and the select text style from the
 * end values, writing only where the item has nothing set. setup runs the same pass and drops the
 * result. Set the defaults before either runs, because styles filled in earlier are not revisited.
 */
package unnamed;

import android.graphics.Rect;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.internal.StabilityInferred;

import java.util.ArrayList;

/**
 * Holds default styles and snap settings for a list of MultipleTipsItemBean. Every field is public and
 * mutable, and null means the setting is not configured.
 */
@StabilityInferred(parameters = 0)
public final class SnapItemConfig {
    public static final int $stable = 8;
    public boolean snapEnabled;
    @Nullable
    public ItemStyle startPosition = null;
    @Nullable
    public ItemStyle centerPosition = null;
    @Nullable
    public ItemStyle endPosition = null;
    @Nullable
    public Integer viewHeight = null;
    @Nullable
    public Integer viewWidth = null;
    @Nullable
    public Integer snapIndex = null;
    @Nullable
    public RoundedBorderDrawable itemOffsetFunction;
    @Nullable
    public RoundedBorderDrawable startOffsetFunction = null;
    @Nullable
    public RoundedBorderDrawable endOffsetFunction = null;
    @ColorInt
    @Nullable
    public Integer endColor = null;
    @Nullable
    public Float endScale = null;
    @ColorInt
    @Nullable
    public Integer startColor = null;
    @Nullable
    public Float startScale = null;
    @Nullable
    public ArrayList<MultipleTipsItemBean> items = null;
    @Nullable
    public Rect bounds = null;
    public boolean snapToEnd;

    public final boolean isSnapToEnd() {
        return this.snapToEnd;
    }

    public final void setSnapToEnd(boolean z) {
        this.snapToEnd = z;
    }

    public final boolean isSnapEnabled() {
        return this.snapEnabled;
    }

    public final void setSnapEnabled(boolean z) {
        this.snapEnabled = z;
    }

    @Nullable
    public final ItemStyle getStartPosition() {
        return this.startPosition;
    }

    public final void setStartPosition(@Nullable ItemStyle itemStyle) {
        this.startPosition = itemStyle;
    }

    @Nullable
    public final ItemStyle getCenterPosition() {
        return this.centerPosition;
    }

    public final void setCenterPosition(@Nullable ItemStyle itemStyle) {
        this.centerPosition = itemStyle;
    }

    @Nullable
    public final ItemStyle getEndPosition() {
        return this.endPosition;
    }

    public final void setEndPosition(@Nullable ItemStyle itemStyle) {
        this.endPosition = itemStyle;
    }

    @Nullable
    public final Integer getViewHeight() {
        return this.viewHeight;
    }

    public final void setViewHeight(@Nullable Integer num) {
        this.viewHeight = num;
    }

    @Nullable
    public final Integer getViewWidth() {
        return this.viewWidth;
    }

    public final void setViewWidth(@Nullable Integer num) {
        this.viewWidth = num;
    }

    /**
     * Takes width first, then height, and replaces both nullable fields together. For example,
     * setViewSize(1080, 200) leaves viewWidth 1080 and viewHeight 200.
     */
    public final void setViewSize(int i, int i2) {
        this.viewWidth = Integer.valueOf(i);
        this.viewHeight = Integer.valueOf(i2);
    }

    @Nullable
    public final Integer getSnapIndex() {
        return this.snapIndex;
    }

    public final void setSnapIndex(@Nullable Integer num) {
        this.snapIndex = num;
    }

    @Nullable
    public final RoundedBorderDrawable getItemOffsetFunction() {
        return this.itemOffsetFunction;
    }

    public final void setItemOffsetFunction(@Nullable RoundedBorderDrawable selectOffsetFunction) {
        this.itemOffsetFunction = selectOffsetFunction;
    }

    @Nullable
    public final RoundedBorderDrawable getStartOffsetFunction() {
        return this.startOffsetFunction;
    }

    public final void setStartOffsetFunction(@Nullable RoundedBorderDrawable selectOffsetFunction) {
        this.startOffsetFunction = selectOffsetFunction;
    }

    @Nullable
    public final RoundedBorderDrawable getEndOffsetFunction() {
        return this.endOffsetFunction;
    }

    public final void setEndOffsetFunction(@Nullable RoundedBorderDrawable selectOffsetFunction) {
        this.endOffsetFunction = selectOffsetFunction;
    }

    @Nullable
    public final Integer getEndColor() {
        return this.endColor;
    }

    public final void setEndColor(@Nullable Integer num) {
        this.endColor = num;
    }

    @Nullable
    public final Float getEndScale() {
        return this.endScale;
    }

    public final void setEndScale(@Nullable Float f) {
        this.endScale = f;
    }

    @Nullable
    public final Integer getStartColor() {
        return this.startColor;
    }

    public final void setStartColor(@Nullable Integer num) {
        this.startColor = num;
    }

    @Nullable
    public final Float getStartScale() {
        return this.startScale;
    }

    public final void setStartScale(@Nullable Float f) {
        this.startScale = f;
    }

    public final void setItems(@Nullable ArrayList<MultipleTipsItemBean> arrayList) {
        this.items = arrayList;
    }

    @Nullable
    public final Rect getBounds() {
        return this.bounds;
    }

    public final void setBounds(@Nullable Rect rect) {
        this.bounds = rect;
    }

    /** Fills the items' unset styles from this config's defaults ahead of the build. */
    public final void setup() {
        // The returned list is discarded; the work is the in-place update of each item's styles.
        getAppliedItems();
    }

    /** Returns the items after filling their unset styles from this config's defaults. */
    @Nullable
    public final ArrayList<MultipleTipsItemBean> getAppliedItems() {
        // Reads the field once, so the loop works on the list present at call time. A null list
        // yields null, and an empty list is returned untouched.
        ArrayList<MultipleTipsItemBean> items = this.items;
        if (items != null) {
            // Running this twice with unchanged defaults writes nothing the second time, because
            // after the first pass the styles already hold values.
            for (MultipleTipsItemBean item : items) {
                applyItemSettings(item);
            }
        }
        return items;
    }

    public final void applyItemSettings(MultipleTipsItemBean $this$applyItemSettings) {
        // The item's default text style takes the start values and its select text style takes the
        // end values. Either style may be null, and the apply methods skip a null style.
        applyStartSettings($this$applyItemSettings.getDefaultTextBean());
        applyEndSettings($this$applyItemSettings.getSelectTextBean());
    }

    public final void applyStartSettings(ItemStyle item) {
        // Each of the three settings follows one rule: copy the config value only when the config
        // has one and the item's own value is null, so values set on the item always win.
        if (item != null) {
            RoundedBorderDrawable iconOffsetFunction = this.startOffsetFunction;
            if (iconOffsetFunction != null) {
                // The ternary turns the default into null when the item already has an icon, so
                // the following null check doubles as the test for an unset item.
                iconOffsetFunction = item.getIcon() == null ? iconOffsetFunction : null;
                if (iconOffsetFunction != null) {
                    item.setIcon(iconOffsetFunction);
                }
            }
            Integer color = this.startColor;
            if (color != null) {
                // Example: with startColor 0xFFFF0000 and an item whose text colour is null, the
                // item gets that colour. If the item already has a colour, color becomes null and
                // nothing is written.
                color = item.getTextColor() == null ? color : null;
                if (color != null) {
                    item.setTextColor(color.intValue());
                }
            }
            Float scale = this.startScale;
            if (scale != null) {
                scale = item.getTextSize() == null ? scale : null;
                if (scale != null) {
                    // The boxed Float is unboxed for setTextSize. A config scale of 0f is a real
                    // value and is still copied, since only null means unset.
                    item.setTextSize(scale.floatValue());
                }
            }
        }
    }

    /**
     * Mirror of applyStartSettings for the select text style, reading endOffsetFunction, endColor
     * and endScale under the same item-wins rule.
     */
    public final void applyEndSettings(ItemStyle endTips) {
        if (endTips != null) {
            RoundedBorderDrawable iconOffsetFunction = this.endOffsetFunction;
            if (iconOffsetFunction != null) {
                iconOffsetFunction = endTips.getIcon() == null ? iconOffsetFunction : null;
                if (iconOffsetFunction != null) {
                    endTips.setIcon(iconOffsetFunction);
                }
            }
            Integer color = this.endColor;
            if (color != null) {
                color = endTips.getTextColor() == null ? color : null;
                if (color != null) {
                    endTips.setTextColor(color.intValue());
                }
            }
            Float scale = this.endScale;
            if (scale != null) {
                scale = endTips.getTextSize() == null ? scale : null;
                if (scale != null) {
                    endTips.setTextSize(scale.floatValue());
                }
            }
        }
    }
}
