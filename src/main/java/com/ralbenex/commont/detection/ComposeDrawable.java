/*
 * Adapts Compose drawing to a platform Drawable: subclasses paint through drawContent with a
 * Compose DrawScope, and draw points the holder's scope at the platform Canvas it is given. Bounds
 * changes are packed into the offset and size longs, which draw reads to translate and size the
 * scope. ComposeState, returned as the constant state, owns the CanvasDrawState holder whose
 * canvas holder, draw scope, density and layout direction draw borrows, plus a lazily built
 * TextMeasurer.
 */
package com.ralbenex.commont.detection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.AndroidColorFilter_androidKt;
import androidx.compose.ui.graphics.CanvasHolder;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.text.TextMeasurer;
import androidx.compose.ui.text.font.FontFamilyResolver_androidKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpRect;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ReplaceWith;
import kotlin.ranges.RangesKt;

import unnamed.NonNull2;
import unnamed.CanvasDrawState;

import com.ralbenex.commont.drawable.DrawParamsSize;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 2)
public abstract class ComposeDrawable<T extends ComposeDrawable<T>> extends android.graphics.drawable.Drawable implements Density {
    public static final int $stable = 0;

    @Nullable
    public ColorFilter colorFilter;

    @NonNull2
    public final ComposeState<T> state;
    /**
     * Captured once in the constructor from the holder; the Density methods answer from it.
     */
    public final Density density;
    public float alpha = 1.0f;
    /**
     * Each packs two floats into one long, the first (x or width) in the high 32 bits and the
     * second in the low 32 bits; both start at 0, so draw does nothing until bounds are set.
     */
    public long offset = 0L;
    public long size = 0L;

    /**
     * Called from draw with the scope already aimed at the caller's canvas, translated to the
     * bounds origin and sized to the bounds.
     */
    public abstract void drawContent(@NonNull2 DrawScope drawScope);

    public ComposeDrawable(@NonNull2 ComposeState<T> state) {
        this.density = state.getHolder().getDensity();
        this.state = state;
    }

    @NonNull2
    public final ComposeState<T> getComposeState() {
        return this.state;
    }

    @Override // androidx.compose.ui.unit.Density
    public float getDensity() {
        return this.density.getDensity();
    }

    @Override // androidx.compose.ui.unit.Density
    public float getFontScale() {
        return this.density.getFontScale();
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    @NonNull2
    public androidx.compose.ui.geometry.Rect toRect(@NonNull2 DpRect rect) {
        return this.density.toRect(rect);
    }

    /**
     * draw reads neither alpha nor colorFilter; they are only stored and exposed here.
     */
    public final float getAlpha_2() {
        return this.alpha;
    }

    public final void setAlpha(float f) {
        this.alpha = f;
    }

    @Nullable
    public final ColorFilter getColorFilter_2() {
        return this.colorFilter;
    }

    public final void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    @Override
    public void draw(@NonNull2 Canvas canvas) {
        // Unpacks width and height; an empty or inverted bounds rectangle draws nothing.
        if (Float.intBitsToFloat((int) (this.size >> 32)) <= 0.0f || Float.intBitsToFloat((int) (this.size & 0xffffffffL)) <= 0.0f) {
            return;
        }
        float offsetX = Float.intBitsToFloat((int) (this.offset >> 32));
        float offsetY = Float.intBitsToFloat((int) (this.offset & 0xffffffffL));
        int saveCount = canvas.save();
        canvas.translate(offsetX, offsetY);
        try {
            CanvasDrawState drawState = this.state.getHolder();
            long drawSize = this.size;
            CanvasHolder holder = drawState.getCanvasHolder();
            // The holder's compose canvas wraps a platform canvas; the one it held before is kept
            // so it can be put back after drawing.
            Canvas previousInternalCanvas = holder.getAndroidCanvas().getInternalCanvas();
            holder.getAndroidCanvas().setInternalCanvas(canvas);
            androidx.compose.ui.graphics.Canvas composeCanvas = holder.getAndroidCanvas();
            CanvasDrawScope scope = drawState.getDrawScope();
            Density drawScopeDensity = drawState.getDensity();
            LayoutDirection drawScopeLayoutDirection = drawState.getLayoutDirection();
            // remember the scope's current parameters so they can be restored after drawing
            CanvasDrawScope.DrawParams drawParams = scope.getDrawParams();
            Density previousDensity = drawParams.component1();
            LayoutDirection previousLayoutDirection = drawParams.component2();
            androidx.compose.ui.graphics.Canvas previousCanvas = drawParams.component3();
            long previousSize = DrawParamsSize.getPackedSize(scope);
            CanvasDrawScope.DrawParams drawParams2 = scope.getDrawParams();
            // Points the scope at the holder's density and layout direction, the wrapped caller
            // canvas and this drawable's size.
            drawParams2.setDensity(drawScopeDensity);
            drawParams2.setLayoutDirection(drawScopeLayoutDirection);
            drawParams2.setCanvas(composeCanvas);
            DrawParamsSize.setPackedSize(scope, drawSize);
            // Saving the compose canvas around drawContent discards any transform or clip the
            // content leaves behind.
            composeCanvas.save();
            drawContent(drawState.getDrawScope());
            composeCanvas.restore();
            // Puts the scope and the holder's canvas back as they were found, since any drawable
            // built on the same ComposeState uses this holder.
            CanvasDrawScope.DrawParams drawParams3 = scope.getDrawParams();
            drawParams3.setDensity(previousDensity);
            drawParams3.setLayoutDirection(previousLayoutDirection);
            drawParams3.setCanvas(previousCanvas);
            DrawParamsSize.setPackedSize(scope, previousSize);
            holder.getAndroidCanvas().setInternalCanvas(previousInternalCanvas);
        } finally {
            // Runs even if drawContent throws, but restores only the platform canvas; the scope
            // parameters and internal canvas are reset only on the normal path above.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Maps 0–255 to 0–1 and clamps: 128 gives about 0.502, and 300 gives 1.0.
        this.alpha = RangesKt.coerceIn(alpha / 255.0f, 0.0f, 1.0f);
    }

    @Override
    public void setColorFilter(@Nullable android.graphics.ColorFilter colorFilter) {
        this.colorFilter = colorFilter == null ? null : AndroidColorFilter_androidKt.asComposeColorFilter(colorFilter);
    }

    @kotlin.Deprecated(message = "Deprecated in Java", replaceWith = @ReplaceWith(expression = "PixelFormat.TRANSLUCENT", imports = {"android.graphics.PixelFormat"}))
    @Override
    public int getOpacity() {
        return -3;
    }

    @Override
    public void onBoundsChange(@NonNull2 Rect bounds) {
        super.onBoundsChange(bounds);
        // Integer bounds become floats: bounds (10, 20, 110, 70) give offset (10, 20) and size
        // (100, 50).
        this.offset = ((long) Float.floatToRawIntBits(bounds.left) << 32) | (Float.floatToRawIntBits(bounds.top) & 0xffffffffL);
        this.size = ((long) Float.floatToRawIntBits(bounds.width()) << 32) | (Float.floatToRawIntBits(bounds.height()) & 0xffffffffL);
    }

    @Override
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        // Every direction other than left-to-right maps to right-to-left. Returning true asks for
        // a redraw.
        this.state.getHolder().setLayoutDirection(layoutDirection == View.LAYOUT_DIRECTION_LTR ? LayoutDirection.Ltr : LayoutDirection.Rtl);
        return true;
    }

    @Override
    @NonNull2
    public ComposeState<T> getConstantState() {
        return this.state;
    }

    /**
     * Owns one CanvasDrawState and one lazily built TextMeasurer for the drawables that use it.
     */
    @StabilityInferred(parameters = 0)
    public static abstract class ComposeState<T extends ComposeDrawable<T>> extends Drawable.ConstantState {

        @NonNull2
        public final CanvasDrawState holder;

        @NonNull2
        public final Lazy textMeasurerLazy;

        public static final int $stable = 8;

        @NonNull2
        public abstract T copy();

        public ComposeState(@NonNull2 Context context) {
            this.holder = new CanvasDrawState(context);
            // Built on the first getTextMeasurer call; the holder's density and layout direction
            // at that moment are fixed into it as defaults.
            this.textMeasurerLazy = LazyKt.lazy(() -> createTextMeasurer(context, this));
        }

        @NonNull2
        public final CanvasDrawState getHolder() {
            return this.holder;
        }

        @NonNull2
        public final TextMeasurer getTextMeasurer() {
            return (TextMeasurer) this.textMeasurerLazy.getValue();
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        public static TextMeasurer createTextMeasurer(Context context, ComposeState composeState) {
            // Uses a font family resolver from the context and a cache size of 8.
            TextMeasurer textMeasurer = new TextMeasurer(FontFamilyResolver_androidKt.createFontFamilyResolver(context), composeState.holder.getDensity(), composeState.holder.getLayoutDirection(), 8);
            return textMeasurer;
        }
    }
}
