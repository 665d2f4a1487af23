/*
 * Base for a path built point by point while it is being drawn. It holds a lazily created Path,
 * started, ended and visible flags, a size packed into a long, and an optional callback. Points go
 * through moveTo2 and lineTo2, which create the Path on demand; reset drops it so the next point
 * begins a fresh one. draw paints only while visible and calls the subclass's stroke, background
 * and endpoint-marker steps in that fixed order. updateSize tells subclasses about real size
 * changes, and copyDensity takes conversion settings from another Density.
 */
package com.ralbenex.commont.render.path;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpRect;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public abstract class InProgressPath implements Density {
    /**
     * Set only by markEnded and cleared by clearEnded; InProgressStrokePath reads it to decide
     * whether to draw its endpoint marker.
     */
    public boolean ended;

    public boolean started;
    public boolean visible = true;

    @Nullable
    public Function0<Unit> callback;

    public float density = 1.0f;

    public float fontScale = 1f;

    @Nullable
    public Path path;

    /**
     * Packs width in the high 32 bits and height in the low 32 bits, as InProgressStrokePath
     * unpacks it; starts at 0.
     */
    public long size = 0L;


    /**
     * A null path counts as empty, so no Path is created just to test it.
     */
    public final boolean isPathEmpty() {
        Path path = this.path;
        if (path != null) {
            return path.isEmpty();
        }
        return true;
    }


    public final boolean isStarted() {
        return this.started;
    }


    public final boolean isEnded() {
        return this.ended;
    }


    public abstract void setColor(@ColorInt int i);

    public abstract void drawOutlineTo(@NonNull2 PathDraw pathDraw, @NonNull2 Matrix matrix, @NonNull2 Matrix matrix2);


    public void lineTo2(float f, float f2) {
        ensurePath().lineTo(f, f2);
    }

    public void onSizeChanged(long j, long j2) {
    }

    public void setDensity(float f) {
        this.density = f;
    }

    public void setFontScale(float f) {
        this.fontScale = f;
    }

    public final void setCallback(@Nullable Function0<Unit> function0) {
        this.callback = function0;
    }

    public final void show() {
        this.visible = true;
    }

    public final void markStarted() {
        this.started = true;
    }

    public final void markEnded() {
        this.ended = true;
    }

    public void reset() {
        this.path = null;
    }

    /**
     * Does nothing when no callback has been set.
     */
    public final void invokeCallback() {
        Function0<Unit> function0 = this.callback;
        if (function0 != null) {
            function0.invoke();
        }
    }

    public void onPointAdded(float f, float f2) {
    }


    /**
     * Stores the new size before calling onSizeChanged with old and new values, so getSize inside
     * the hook already returns the new one; an unchanged value triggers nothing.
     */
    public final void updateSize(long j) {
        if (getSize() != j) {
            long size = getSize();
            this.size = j;
            onSizeChanged(size, j);
        }
    }

    public void moveTo2(float f, float f2) {
        ensurePath().moveTo(f, f2);
    }

    /**
     * The order matters because later steps paint over earlier ones, so the endpoint marker ends
     * up on top.
     */
    public final void draw(@NonNull2 Canvas canvas) {
        if (!this.visible) {
            return;
        }
        drawPathStroke(canvas);
        drawBackground(canvas);
        drawEndpointMarker(canvas);
    }

    public abstract void drawPathStroke(@NonNull2 Canvas canvas);

    public abstract void drawBackground(@NonNull2 Canvas canvas);

    public abstract void drawEndpointMarker(@NonNull2 Canvas canvas);

    @ColorInt
    public abstract int getColor();

    @Override // androidx.compose.ui.unit.Density
    public float getDensity() {
        return this.density;
    }

    @Override // androidx.compose.ui.unit.FontScaling
    public float getFontScale() {
        return this.fontScale;
    }

    /**
     * After reset, the next call creates a new empty Path.
     */
    @NonNull2
    public final Path ensurePath() {
        Path path = this.path;
        if (path == null) {
            path = new Path();
            this.path = path;
        }
        return path;
    }

    public final long getSize() {
        return this.size;
    }


    public final boolean isVisible() {
        return this.visible;
    }


    public abstract boolean isFilledShape();

    public abstract boolean isTranslucent();


    public final void clearEnded() {
        this.ended = false;
    }

    public final void hide() {
        this.visible = false;
    }

    public final void clearStarted() {
        this.started = false;
    }

    /**
     * Copies both values so this path's conversions match the source Density.
     */
    public void copyDensity(@NonNull2 Density density) {
        setDensity(density.getDensity());
        setFontScale(density.getFontScale());
    }

    @Override // androidx.compose.ui.unit.Density
    @Stable
    @NonNull2
    public Rect toRect(@NonNull2 DpRect dpRect) {
        return Density.super.toRect(dpRect);
    }

}
