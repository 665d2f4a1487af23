/*
 * Mutable holder of view styling values: paddings, margins, transforms, colors, sizes and flags.
 * Each getter and setter reads or writes one field with no checks or conversion. Fields are also
 * public, so a setter and a direct write are interchangeable. Most numeric fields start at zero
 * and the flags at false; ten int fields start at -1, textColor at -7829368 and disabledAlpha at
 * 0.2.
 */
package unnamed;

public final class LayoutStyle {
    /**
     * Starts false, as do visible and clickable, so a fresh instance reports disabled, hidden and
     * not clickable until they are set.
     */
    public boolean enabled;
    public float marginStart;
    public float paddingLeft;
    public float paddingRight;
    public float paddingTop;
    public float paddingBottom;
    /**
     * Starts at 0 like every float here except disabledAlpha; nothing substitutes a neutral 1 for
     * alpha or the scales.
     */
    public float alphaValue;
    public float scaleX;
    public float fontSizeLarge;
    public float scaleY;
    public float rotation;
    public float fontSizeSmall;
    public float translationX;
    public float translationY;
    public float cornerRadius;
    public float translationZ;
    public float strokeWidth;
    public float pivotX;
    public float elevationHint;
    /**
     * Starts at 0 while maxHeight starts at -1; nothing here keeps the two consistent.
     */
    public int minHeight;
    public int strokeColor;
    public boolean visible;
    public int shadowColor;
    public int lineSpacing;
    public int textStyle;
    public boolean clickable;
    /**
     * This group of ints starts at -1 instead of 0; setters accept any int, including -1 again.
     */
    public int layoutId = -1;
    public int selectedIndex = -1;
    public int gravity = -1;
    public int maxLines = -1;
    public int marginEnd = -1;
    public int maxHeight = -1;
    public int tintColor = -1;
    public int maxWidth = -1;
    public int startColor = -1;
    public int endColor = -1;
    /**
     * A packed int color default, replaced by setTextColor with any int.
     */
    public int textColor = -7829368;
    /**
     * The only float with a non-zero default; it is independent of alphaValue, and neither setter
     * touches the other.
     */
    public float disabledAlpha = 0.2f;

    /**
     * No field is volatile and no accessor synchronizes, so a write made on one thread is not
     * guaranteed to be visible to another without outside synchronization.
     */
    public final float getPaddingRight() {
        return this.paddingRight;
    }

    public final float getPaddingLeft() {
        return this.paddingLeft;
    }

    public final int getLayoutId() {
        return this.layoutId;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getEndColor() {
        return this.endColor;
    }

    public final int getStartColor() {
        return this.startColor;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final int getMaxLines() {
        return this.maxLines;
    }

    public final float getFontSizeSmall() {
        return this.fontSizeSmall;
    }

    public final float getRotation() {
        return this.rotation;
    }

    public final int getGravity() {
        return this.gravity;
    }

    public final boolean isClickable() {
        return this.clickable;
    }

    public final void setTranslationZ(float translationZ) {
        this.translationZ = translationZ;
    }

    public final void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public final void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public final void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public final void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public final void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
    }

    public final void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public final void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public final void setElevationHint(float elevationHint) {
        this.elevationHint = elevationHint;
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public final void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public final void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Changes only the flag; alphaValue is not adjusted.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final float getTranslationZ() {
        return this.translationZ;
    }

    public final void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public final float getStrokeWidth() {
        return this.strokeWidth;
    }

    public final void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public final float getTranslationX() {
        return this.translationX;
    }

    public final void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public final float getTranslationY() {
        return this.translationY;
    }

    public final void setPaddingTop(float f) {
        this.paddingTop = f;
    }

    public final float getCornerRadius() {
        return this.cornerRadius;
    }

    /**
     * Stores any int as given; no color format is checked.
     */
    public final void setTextColor(int i) {
        this.textColor = i;
    }

    public final int getMarginEnd() {
        return this.marginEnd;
    }

    public final void setDisabledAlpha(float f) {
        this.disabledAlpha = f;
    }

    public final int getTintColor() {
        return this.tintColor;
    }

    public final void setFontSizeLarge(float f) {
        this.fontSizeLarge = f;
    }

    public final float getPivotX() {
        return this.pivotX;
    }

    public final void setScaleY(float f) {
        this.scaleY = f;
    }

    public final float getElevationHint() {
        return this.elevationHint;
    }

    public final void setPaddingBottom(float f) {
        this.paddingBottom = f;
    }

    public final int getMaxWidth() {
        return this.maxWidth;
    }

    public final void setAlphaValue(float f) {
        this.alphaValue = f;
    }

    public final int getMinHeight() {
        return this.minHeight;
    }

    public final void setScaleX(float f) {
        this.scaleX = f;
    }

    public final int getMaxHeight() {
        return this.maxHeight;
    }

    public final void setMarginStart(float f) {
        this.marginStart = f;
    }

    public final int getStrokeColor() {
        return this.strokeColor;
    }

    public final void setPaddingRight(float f) {
        this.paddingRight = f;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setPaddingLeft(float f) {
        this.paddingLeft = f;
    }

    public final int getLineSpacing() {
        return this.lineSpacing;
    }

    public final void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public final int getTextStyle() {
        return this.textStyle;
    }

    /**
     * Changes only the flag; alphaValue and disabledAlpha stay as they were.
     */
    public final void setEnabled(boolean z) {
        this.enabled = z;
    }

    public final int getShadowColor() {
        return this.shadowColor;
    }

    public final void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public final float getPaddingTop() {
        return this.paddingTop;
    }

    public final void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final float getDisabledAlpha() {
        return this.disabledAlpha;
    }

    public final void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public final float getFontSizeLarge() {
        return this.fontSizeLarge;
    }

    public final void setFontSizeSmall(float f) {
        this.fontSizeSmall = f;
    }

    public final float getScaleY() {
        return this.scaleY;
    }

    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public final float getPaddingBottom() {
        return this.paddingBottom;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final float getAlphaValue() {
        return this.alphaValue;
    }

    public final void setClickable(boolean z) {
        this.clickable = z;
    }

    public final float getScaleX() {
        return this.scaleX;
    }

    public final float getMarginStart() {
        return this.marginStart;
    }
}
