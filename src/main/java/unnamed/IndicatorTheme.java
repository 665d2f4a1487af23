/*
 * Holds fixed style values for an indicator component, covering padding, colors, dimensions,
 * shapes and animation timings. They are set once as final fields and read through getters. Every
 * instance carries the same values, and the colors and shapes are built with Compose helpers at
 * construction.
 */
package unnamed;

import androidx.annotation.NonNull;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpKt;

@StabilityInferred(parameters = 1)
public final class IndicatorTheme {
    public static final int DEFAULT_INDEX;

    static {
        // DEFAULT_INDEX is assigned in a static block, so it is not a compile-time constant.
        // Readers reach it through the field rather than an inlined 0.
        DEFAULT_INDEX = 0;
    }

    @NonNull
    public final PaddingValues paddingValues = ComposeJava.paddingValues(8f, 20f, 8f, 20f);
    /**
     * Color takes a packed ARGB int: 1711276032 is 0x66000000, which is black with alpha 0x66 out
     * of 0xFF.
     */
    public final long backgroundColor = ColorKt.Color(1711276032);

    /**
     * colorHex is a separate string and is not kept in step with backgroundColor; its alpha is
     * 0x0F against backgroundColor's 0x66.
     */
    @NonNull
    public final String colorHex = "#0F000000";
    public final float trackHeight = 4f;
    public final float spacing = 6f;
    public final float strokeWidth = 4f;
    public final float dotHeight = 10f;
    public final float maxWidth = 80f;
    public final int itemCount = 3;
    public final float cornerRadius = 10f;
    public final float margin = 4f;
    public final float borderWidth = 2f;
    /**
     * highlightColor and indicatorColor hold the same value, 856626986 or 0x330F172A. They are
     * separate fields, so changing one leaves the other as it is.
     */
    public final long highlightColor = ColorKt.Color(856626986);
    public final long animationDelay = 200;
    public final long animationDuration = 200;
    /**
     * indicatorSize is held as the long that dpSize returns for 32 by 3, not as two floats.
     */
    public final long indicatorSize = ComposeJava.dpSize(32f, 3f);
    public final float indicatorSpacing = 4f;

    @NonNull
    public final Shape indicatorShape = RoundedCornerShapeKt.getCircleShape();
    public final long indicatorColor = ColorKt.Color(856626986);

    /**
     * The three corner shapes read cornerRadius through this during field initialisation, which
     * runs in declaration order. cornerRadius must therefore stay declared above them.
     */
    @NonNull
    public final Shape cornerShape = ComposeJava.roundedCornerShape(this.cornerRadius);

    @NonNull
    public final Shape leftShape = ComposeJava.roundedCornerShape(this.cornerRadius);

    @NonNull
    public final Shape rightShape = ComposeJava.roundedCornerShape(this.cornerRadius);
    public final float labelSpacing = 8f;

    @NonNull
    public final PaddingValues getPaddingValues() {
        return this.paddingValues;
    }

    /**
     * getColor returns indicatorColor; highlightColor has its own getter.
     */
    public final long getColor() {
        return this.indicatorColor;
    }

    @NonNull
    public final Shape getShape() {
        return this.indicatorShape;
    }

    public final long getIndicatorSize() {
        return this.indicatorSize;
    }

    public final float getIndicatorSpacing() {
        return this.indicatorSpacing;
    }

    public final long getAnimationDuration() {
        return this.animationDuration;
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    public final float getMaxWidth() {
        return this.maxWidth;
    }

    public final float getStrokeWidth() {
        return this.strokeWidth;
    }

    public final float getDotHeight() {
        return this.dotHeight;
    }

    public final long getAnimationDelay() {
        return this.animationDelay;
    }

    @NonNull
    public final Shape getLeftShape() {
        return this.leftShape;
    }

    @NonNull
    public final Shape getRightShape() {
        return this.rightShape;
    }

    public final float getLabelSpacing() {
        return this.labelSpacing;
    }

    @NonNull
    public final Shape getCornerShape() {
        return this.cornerShape;
    }

    public final long getBackgroundColor() {
        return this.backgroundColor;
    }

    public final float getCornerRadius() {
        return this.cornerRadius;
    }

    public final long getHighlightColor() {
        return this.highlightColor;
    }

    public final float getBorderWidth() {
        return this.borderWidth;
    }

    public final float getMargin() {
        return this.margin;
    }

    public final float getSpacing() {
        return this.spacing;
    }

    @NonNull
    public final String getColorHex() {
        return this.colorHex;
    }

    public final float getTrackHeight() {
        return this.trackHeight;
    }
}
