/*
 * Wraps another BaseMeshAction and passes each interface call straight to it, returning the
 * delegate's result unchanged, so a subclass can override selected methods and inherit the rest.
 * The wrapper holds no state besides the delegate reference set at construction. Setters such as
 * setAlpha and setRadius write to the delegate, and the matching getters read back from it.
 * Pointer, drag and drawing calls reach the delegate in the order the caller makes them, since
 * nothing is buffered or reordered.
 */
package com.ralbenex.bodybeautify.controller.thin.mesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.Size;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.graphics.drawscope.Stroke;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import unnamed.BaseProcessor;
import unnamed.ObservableMatrix;
import unnamed.WarpMesh;

/**
 * Forwards every call to the wrapped {@link BaseMeshAction}.
 */
@StabilityInferred(parameters = 1)
public class MeshActionWrapper implements BaseMeshAction {
    
    /**
     * Set once by the constructor and never reassigned; it is public, so outside code can reach
     * the wrapped action directly and skip any override a subclass adds.
     */
    @NotNull
    public final com.ralbenex.bodybeautify.controller.thin.mesh.BaseMeshAction delegate;

    @NotNull
    public final com.ralbenex.bodybeautify.controller.thin.mesh.BaseMeshAction getDelegate() {
        return this.delegate;
    }

    /**
     * No null check runs here; the annotation only documents the expectation, so a null delegate
     * fails at the first forwarded call.
     */
    public MeshActionWrapper(@NotNull com.ralbenex.bodybeautify.controller.thin.mesh.BaseMeshAction delegate) {
        this.delegate = delegate;
    }

    /**
     * The delegate's factory is returned as is, not wrapped, so invoking it later does not pass
     * through this class.
     */
    @Override
    @NotNull
    public Function0<BaseProcessor> snapshot() {
        return this.delegate.snapshot();
    }

    @Override
    public void onPress(float x, float y, @NotNull ObservableMatrix matrix) {
        // Pointer events pass through unchanged, with the same matrix and in the order the caller
        // sends them. A subclass overriding only one of press, move or hover still lets the others
        // reach the delegate.
        this.delegate.onPress(x, y, matrix);
    }

    @Override
    public void onDragMove(float x, float y, @NotNull ObservableMatrix matrix) {
        this.delegate.onDragMove(x, y, matrix);
    }

    @Override
    public void onHover(float x, float y, @NotNull ObservableMatrix matrix) {
        this.delegate.onHover(x, y, matrix);
    }

    /**
     * Drag lifecycle calls are forwarded with no check of whether onStartDrag came first.
     */
    @Override
    public void stopDrag() {
        this.delegate.stopDrag();
    }

    @Override
    public void onStartDrag() {
        this.delegate.onStartDrag();
    }

    @Override
    public void onEnd() {
        this.delegate.onEnd();
    }

    @Override
    @NotNull
    public Stroke getDashedStroke() {
        return this.delegate.getDashedStroke();
    }

    @Override
    @NotNull
    public Stroke getSolidStroke() {
        return this.delegate.getSolidStroke();
    }

    @Override
    @NotNull
    public WarpMesh getMesh() {
        return this.delegate.getMesh();
    }

    @Override
    public float getStrokeWidth() {
        return this.delegate.getStrokeWidth();
    }

    @Override
    public long getWhiteColor() {
        return this.delegate.getWhiteColor();
    }

    @Override
    public long getShadowColor() {
        return this.delegate.getShadowColor();
    }

    @Override
    public long getLineColor() {
        return this.delegate.getLineColor();
    }

    /**
     * The value is stored by the delegate, so a later getAlpha, here or on the delegate directly,
     * returns what the delegate keeps.
     */
    @Override
    public void setAlpha(float value) {
        this.delegate.setAlpha(value);
    }

    @Override
    public float getAlpha() {
        return this.delegate.getAlpha();
    }

    @Override
    public boolean isActive() {
        // The result reflects only the delegate's own state.
        return this.delegate.isActive();
    }

    @Override
    public void invalidate() {
        this.delegate.invalidate();
    }

    /**
     * Drawing is done entirely by the delegate on the given scope or canvas; the wrapper draws
     * nothing before or after it.
     */
    @Override
    public void drawMeshOverlay(@NotNull DrawScope drawScope, @NotNull Bitmap bitmap, @NotNull Matrix matrix, @NotNull Paint paint) {
        this.delegate.drawMeshOverlay(drawScope, bitmap, matrix, paint);
    }

    @Override
    public void drawMeshWithHandles(@NotNull DrawScope drawScope, @NotNull Bitmap bitmap, @NotNull ObservableMatrix matrix, @NotNull Paint paint) {
        this.delegate.drawMeshWithHandles(drawScope, bitmap, matrix, paint);
    }

    @Override
    public void drawCanvasOverlay(@NotNull Canvas canvas, @NotNull Bitmap bitmap, @NotNull Paint paint) {
        this.delegate.drawCanvasOverlay(canvas, bitmap, paint);
    }

    /**
     * All six arguments, including the big flag and alpha, pass through unchanged; the value from
     * getAlpha is not substituted.
     */
    @Override
    public void drawHandle(@NotNull DrawScope drawScope, float centerX, float centerY, float diameter, boolean big, float alpha) {
        this.delegate.drawHandle(drawScope, centerX, centerY, diameter, big, alpha);
    }

    @Override
    public void drawBitmapOverlay(@NotNull DrawScope drawScope, @NotNull Bitmap bitmap, @NotNull Paint paint) {
        this.delegate.drawBitmapOverlay(drawScope, bitmap, paint);
    }

    @Override
    public float getFontScale() {
        // Density conversions are computed from these two values, which come from the delegate.
        return this.delegate.getFontScale();
    }

    @Override
    public float getDensity() {
        return this.delegate.getDensity();
    }

    @Override
    public float getRadius() {
        return this.delegate.getRadius();
    }

    @Override
    public void setRadius(float value) {
        this.delegate.setRadius(value);
    }

    /**
     * The two-element array comes from the delegate and is handed back without a copy.
     */
    @Override
    @Size(2L)
    @NotNull
    public float[] mapPointWith(@NotNull Matrix matrix, float x, float y) {
        return this.delegate.mapPointWith(matrix, x, y);
    }

    @Override
    @Size(2L)
    @NotNull
    public float[] mapPoint(@NotNull ObservableMatrix matrix, float x, float y) {
        return this.delegate.mapPoint(matrix, x, y);
    }

    /**
     * The points array goes to the delegate as is, so any rule about its length is the delegate's.
     */
    @Override
    public float getDistanceOf(@NotNull float[] points) {
        return this.delegate.getDistanceOf(points);
    }

    @Override
    public float getRadiusOf(@NotNull float[] points) {
        return this.delegate.getRadiusOf(points);
    }

    /**
     * The size travels as a single long both ways; the wrapper neither unpacks nor alters it.
     */
    @Override
    @Size(2L)
    public long transformSize(@NotNull Matrix matrix, long srcSize) {
        return this.delegate.transformSize(matrix, srcSize);
    }

    @Override
    @Size(2L)
    public long transformSizeBy(@NotNull ObservableMatrix matrix, long srcSize) {
        return this.delegate.transformSizeBy(matrix, srcSize);
    }
}
