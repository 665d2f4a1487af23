/*
 * A Drawable that lets a subclass paint with a Compose DrawScope onto an Android canvas. draw
 * moves the canvas to the bounds origin and points a CanvasHolder's Compose canvas at the Android
 * canvas. It then swaps the CanvasDrawScope's parameters to this drawable's density, its layout
 * direction, that canvas and the bounds size, calls drawContent, and puts every swapped value
 * back. Density queries go to the Density given to the constructor. The holder and scope are
 * created lazily and are taken from the constant state when it provides them. The layout direction
 * follows onLayoutDirectionChanged.
 */
package com.ralbenex.commont.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.CanvasHolder;
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpRect;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public abstract class DrawScopeDrawable extends Drawable implements Density {

    public abstract void drawContent(@NonNull2 DrawScope drawScope);


    @Override
    @Nullable
    public DrawScopeState getConstantState() {
        // Returning null here makes the lazy holder and scope new objects per drawable. A subclass
        // that returns a DrawScopeState instead reuses that state's holder and scope.
        return null;
    }

    /**
     * All Density methods here delegate to this object. draw also passes the drawable itself as
     * the scope's density, so these delegates take effect there.
     */
    public final Density density;

    public final void setLayoutDirection(@NonNull2 LayoutDirection layoutDirection) {
        this.layoutDirection = layoutDirection;
    }


    @Override
    public float getDensity() {
        return density.getDensity();
    }

    @Override
    public float getFontScale() {
        return density.getFontScale();
    }



    @Override
    @Stable
    @NonNull2
    public androidx.compose.ui.geometry.Rect toRect(@NonNull2 DpRect dpRect) {
        return density.toRect(dpRect);
    }

    // DrawScope 和渲染目标
    @NonNull2
    public final Lazy canvasHolder;
    @NonNull2
    public final Lazy drawScope;

        // 创建 Canvas 和 DrawScope
    public static CanvasHolder createCanvasHolder(DrawScopeDrawable self) {
        // This runs on first use of the lazy holder, usually the first draw, so a subclass's
        // getConstantState must be ready by then.
        DrawScopeState constantState = self.getConstantState();
        if (null != constantState) {
            CanvasHolder canvasHolder = constantState.getCanvasHolder();
            if (null != canvasHolder) {
                return canvasHolder;
            }
        }
        return new CanvasHolder();

    }
        public static CanvasDrawScope createDrawScope(DrawScopeDrawable self) {
        DrawScopeState constantState = self.getConstantState();
        if (null != constantState) {
            CanvasDrawScope drawScope = constantState.getDrawScope();
            if (null != drawScope) {
                return drawScope;
            }
        }
        return new CanvasDrawScope();

    }

    private CanvasDrawScope getDrawScope() {
        return (CanvasDrawScope) drawScope.getValue();
    }
    private CanvasHolder getCanvasHolder() {
        return (CanvasHolder) canvasHolder.getValue();
    }

    // 布局方向
    @NonNull2
    public LayoutDirection layoutDirection;

    @Override
    public void draw(@NonNull2 Canvas canvas) {

        Rect bounds = getBounds();
        // With empty bounds nothing is drawn, which also avoids handing the scope a zero size.
        if (bounds.isEmpty()) {return;}
        float left = bounds.left;
        float top = bounds.top;


        int saveCount = canvas.save();
        // After this translation, drawContent sees its origin at (0, 0) and a size equal to the
        // bounds' width and height.
        canvas.translate(left, top);

        try {

            CanvasHolder canvasHolder = getCanvasHolder();
            // The holder's previous Android canvas is saved here and put back after drawing, so
            // the holder does not keep this call's canvas.
            android.graphics.Canvas internalCanvas = canvasHolder.getAndroidCanvas().getInternalCanvas();
            canvasHolder.getAndroidCanvas().setInternalCanvas(canvas);

            androidx.compose.ui.graphics.Canvas compositeCanvas = canvasHolder.getAndroidCanvas();
            CanvasDrawScope drawScope = getDrawScope();

            LayoutDirection layoutDirection = this.layoutDirection;

            // Packs the width's float bits into the high 32 bits and the height's into the low 32,
            // the layout a Compose Size uses. The mask stops the height's sign bits from spilling
            // into the width half. For example, 100 by 50 gives 0x42C80000 in the high half and
            // 0x42480000 in the low half.
            long jetpackSize = ((long) Float.floatToRawIntBits(bounds.width()) << 32) | (Float.floatToRawIntBits( bounds.height()) & 4294967295L);

            // 存储原有的绘制参数
            CanvasDrawScope.DrawParams drawParams = drawScope.getDrawParams();
            Density originDensity = drawParams.component1();
            LayoutDirection originLayoutDirection = drawParams.component2();
            androidx.compose.ui.graphics.Canvas originComposeCanvas = drawParams.component3();
            // The scope's current size is read through DrawParamsSize so it can be restored after
            // drawing.
            long originSize = DrawParamsSize.getPackedSize(drawScope);

            CanvasDrawScope.DrawParams params = drawScope.getDrawParams();
            params.setDensity(this);
            params.setLayoutDirection(layoutDirection);
            params.setCanvas(compositeCanvas);
            DrawParamsSize.setPackedSize(drawScope, jetpackSize);

            // Drawing is bracketed by save and restore on the Compose canvas, so a transform or
            // clip made in drawContent does not stay on the canvas.
            compositeCanvas.save();

            drawContent(drawScope);
            
            compositeCanvas.restore();

            // The scope's original density, direction, canvas and size are written back, leaving a
            // shared scope as it was found.
            CanvasDrawScope.DrawParams restoreParams = drawScope.getDrawParams();
            restoreParams.setDensity(originDensity);
            restoreParams.setLayoutDirection(originLayoutDirection);
            restoreParams.setCanvas(originComposeCanvas);
            DrawParamsSize.setPackedSize(drawScope, originSize);

            canvasHolder.getAndroidCanvas().setInternalCanvas(internalCanvas);


        } finally {
            // This undoes the origin translation from the start of draw.
            canvas.restoreToCount(saveCount);
        }

    }

    @Override
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        // Any value other than LAYOUT_DIRECTION_LTR maps to Rtl.
        this.layoutDirection = (layoutDirection == View.LAYOUT_DIRECTION_LTR)?LayoutDirection.Ltr:LayoutDirection.Rtl;
        return super.onLayoutDirectionChanged(layoutDirection);
    }

    @NonNull2
    public final LayoutDirection getComposeLayoutDirection() {
        return layoutDirection;
    }

    @StabilityInferred(parameters = 1)
    public abstract static class DrawScopeState extends ConstantState implements Density {
        public final Density density;
        @NonNull2
        public final CanvasHolder canvasHolder;
        @NonNull2
        public final CanvasDrawScope drawScope;

        @NonNull2
        public final CanvasDrawScope getDrawScope() {
            return this.drawScope;
        }

        @NonNull2
        public final CanvasHolder getCanvasHolder() {
            return this.canvasHolder;
        }

        @Override
        public float getFontScale() {
            return density.getFontScale();
        }


        @Override
        @Stable
        @NonNull2
        public androidx.compose.ui.geometry.Rect toRect(@NonNull2 DpRect dpRect) {
            return density.toRect(dpRect);
        }

        @Override
        public float getDensity() {
            return density.getDensity();
        }

        public DrawScopeState(@NonNull2 Density density) {
            super();
            this.density = density;
            this.canvasHolder = new CanvasHolder();
            this.drawScope = new CanvasDrawScope();
        }
    }




    /**
     * The lazy holders capture this, but they only run on first use, after construction has
     * finished.
     */
    public DrawScopeDrawable(@NonNull2 Density density) {
        super();

        this.density = density;

        this.canvasHolder = LazyKt.lazy(() -> createCanvasHolder(this));
        this.drawScope = LazyKt.lazy(() -> createDrawScope(this));

        // 布局方向
        layoutDirection = LayoutDirection.Ltr;
    }
}
