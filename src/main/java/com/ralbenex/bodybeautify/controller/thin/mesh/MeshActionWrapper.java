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

import unnamed.BaseProcessor;
import unnamed.NeverNull;
import unnamed.ObservableMatrix;
import unnamed.WarpMesh;

/**
 * Forwards every call to the wrapped {@link BaseMeshAction}.
 */
@StabilityInferred(parameters = 1)
public class MeshActionWrapper implements BaseMeshAction {
    
    /**
     * This is set once in the constructor, and every call below goes to this instance. The wrapper
     * keeps no state of its own, so subclasses that override one method still share all state with
     * the delegate.
     */
    @NeverNull
    public final com.ralbenex.bodybeautify.controller.thin.mesh.BaseMeshAction delegate;

    @NeverNull
    public final com.ralbenex.bodybeautify.controller.thin.mesh.BaseMeshAction getDelegate() {
        return this.delegate;
    }

    public MeshActionWrapper(@NeverNull com.ralbenex.bodybeautify.controller.thin.mesh.BaseMeshAction delegate) {
        this.delegate = delegate;
    }

    @Override
    @NeverNull
    public Function0<BaseProcessor> snapshot() {
        return this.delegate.snapshot();
    }

    @Override
    public void onPress(float x, float y, @NeverNull ObservableMatrix matrix) {
        // Pointer events pass through unchanged, with the same matrix and in the order the caller
        // sends them. A subclass overriding only one of press, move or hover still lets the others
        // reach the delegate.
        this.delegate.onPress(x, y, matrix);
    }

    @Override
    public void onDragMove(float x, float y, @NeverNull ObservableMatrix matrix) {
        this.delegate.onDragMove(x, y, matrix);
    }

    @Override
    public void onHover(float x, float y, @NeverNull ObservableMatrix matrix) {
        this.delegate.onHover(x, y, matrix);
    }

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
    @NeverNull
    public Stroke getDashedStroke() {
        return this.delegate.getDashedStroke();
    }

    @Override
    @NeverNull
    public Stroke getSolidStroke() {
        return this.delegate.getSolidStroke();
    }

    @Override
    @NeverNull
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

    @Override
    public void drawMeshOverlay(@NeverNull DrawScope drawScope, @NeverNull Bitmap bitmap, @NeverNull Matrix matrix, @NeverNull Paint paint) {
        this.delegate.drawMeshOverlay(drawScope, bitmap, matrix, paint);
    }

    @Override
    public void drawMeshWithHandles(@NeverNull DrawScope drawScope, @NeverNull Bitmap bitmap, @NeverNull ObservableMatrix matrix, @NeverNull Paint paint) {
        this.delegate.drawMeshWithHandles(drawScope, bitmap, matrix, paint);
    }

    @Override
    public void drawCanvasOverlay(@NeverNull Canvas canvas, @NeverNull Bitmap bitmap, @NeverNull Paint paint) {
        this.delegate.drawCanvasOverlay(canvas, bitmap, paint);
    }

    @Override
    public void drawHandle(@NeverNull DrawScope drawScope, float centerX, float centerY, float diameter, boolean big, float alpha) {
        this.delegate.drawHandle(drawScope, centerX, centerY, diameter, big, alpha);
    }

    @Override
    public void drawBitmapOverlay(@NeverNull DrawScope drawScope, @NeverNull Bitmap bitmap, @NeverNull Paint paint) {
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
        // The write goes straight to the delegate. A subclass that overrides getRadius alone would
        // report a value the delegate does not use.
        this.delegate.setRadius(value);
    }

    @Override
    @Size(2L)
    @NeverNull
    public float[] mapPointWith(@NeverNull Matrix matrix, float x, float y) {
        // The array returned is exactly the one the delegate returns, with no wrapping.
        return this.delegate.mapPointWith(matrix, x, y);
    }

    @Override
    @Size(2L)
    @NeverNull
    public float[] mapPoint(@NeverNull ObservableMatrix matrix, float x, float y) {
        return this.delegate.mapPoint(matrix, x, y);
    }

    @Override
    public float getDistanceOf(@NeverNull float[] points) {
        return this.delegate.getDistanceOf(points);
    }

    @Override
    public float getRadiusOf(@NeverNull float[] points) {
        return this.delegate.getRadiusOf(points);
    }

    @Override
    @Size(2L)
    public long transformSize(@NeverNull Matrix matrix, long srcSize) {
        return this.delegate.transformSize(matrix, srcSize);
    }

    @Override
    @Size(2L)
    public long transformSizeBy(@NeverNull ObservableMatrix matrix, long srcSize) {
        return this.delegate.transformSizeBy(matrix, srcSize);
    }
}
