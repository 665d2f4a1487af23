package com.ralbenex.bodybeautify.controller.thin.mesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.Size;
import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.graphics.drawscope.Stroke;
import androidx.compose.ui.unit.DpRect;

import kotlin.jvm.functions.Function0;

import unnamed.MeshSnapshot;
import unnamed.MeshState;
import unnamed.NeverNull;
import unnamed.TransformMatrix;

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
    public Function0<MeshSnapshot> snapshot() {
        return this.delegate.snapshot();
    }

    @Override
    public void onPointerDown(float pointX, float pointY, @NeverNull TransformMatrix matrix) {
        // Pointer events pass through unchanged, with the same matrix and in the order the caller
        // sends them. A subclass overriding only one of down, move or up still lets the other two
        // reach the delegate.
        this.delegate.onPointerDown(pointX, pointY, matrix);
    }

    @Override
    @NeverNull
    public Stroke getSecondaryStroke() {
        return this.delegate.getSecondaryStroke();
    }

    @Override
    @NeverNull
    public Stroke getPrimaryStroke() {
        return this.delegate.getPrimaryStroke();
    }

    @Override
    @NeverNull
    public MeshState getState() {
        return this.delegate.getState();
    }

    @Override
    public float getStrength() {
        return this.delegate.getStrength();
    }

    @Override
    public long getSize() {
        return this.delegate.getSize();
    }

    @Override
    public long getColor() {
        return this.delegate.getColor();
    }

    @Override
    public long getPosition() {
        return this.delegate.getPosition();
    }

    @Override
    public void reset() {
        this.delegate.reset();
    }

    @Override
    public void restore() {
        this.delegate.restore();
    }

    @Override
    public void invalidate() {
        this.delegate.invalidate();
    }

    @Override
    public void release() {
        // After release the delegate is still referenced, and any later call made through this
        // wrapper still goes to it.
        this.delegate.release();
    }

    @Override
    public void drawBitmap(@NeverNull DrawScope drawScope, @NeverNull Bitmap bitmap, @NeverNull Matrix matrix, @NeverNull Paint paint) {
        this.delegate.drawBitmap(drawScope, bitmap, matrix, paint);
    }

    @Override
    public void drawTransformedBitmap(@NeverNull DrawScope drawScope, @NeverNull Bitmap bitmap, @NeverNull TransformMatrix matrix, @NeverNull Paint paint) {
        this.delegate.drawTransformedBitmap(drawScope, bitmap, matrix, paint);
    }

    @Override
    public void drawToCanvas(@NeverNull Canvas canvas, @NeverNull Bitmap bitmap, @NeverNull Paint paint) {
        this.delegate.drawToCanvas(canvas, bitmap, paint);
    }

    @Override
    public void drawIndicator(@NeverNull DrawScope drawScope, float x, float y, float radius, boolean active, float alpha) {
        this.delegate.drawIndicator(drawScope, x, y, radius, active, alpha);
    }

    @Override
    public void drawMesh(@NeverNull DrawScope drawScope, @NeverNull Bitmap bitmap, @NeverNull Paint paint) {
        this.delegate.drawMesh(drawScope, bitmap, paint);
    }

    @Override
    public float getScale() {
        return this.delegate.getScale();
    }

    @Override
    @Stable
    public long toSp_0xMU5do(float value) {
        // Conversions are computed wholly by the delegate. Overriding getDensity or getFontScale
        // in a subclass does not change the results of these methods.
        return this.delegate.toSp_0xMU5do(value);
    }

    @Override
    @Stable
    public float toPx_0680j_4(float value) {
        return this.delegate.toPx_0680j_4(value);
    }

    @Override
    @Stable
    public float toDp_u2uoSUM(int px) {
        return this.delegate.toDp_u2uoSUM(px);
    }

    @Override
    @Stable
    public long toSp_kPz2Gy4(int px) {
        return this.delegate.toSp_kPz2Gy4(px);
    }

    @Override
    @Stable
    public long toSp_kPz2Gy4_2(float value) {
        return this.delegate.toSp_kPz2Gy4_2(value);
    }

    @Override
    @Stable
    public float toDp_GaN1DYA(long value) {
        return this.delegate.toDp_GaN1DYA(value);
    }

    @Override
    @Stable
    public float toDp_u2uoSUM_2(float value) {
        return this.delegate.toDp_u2uoSUM_2(value);
    }

    @Override
    @Stable
    public float toPx__R2X_6o(long value) {
        return this.delegate.toPx__R2X_6o(value);
    }

    @Override
    @Stable
    public long toSize_XkaWNTQ(long value) {
        return this.delegate.toSize_XkaWNTQ(value);
    }

    @Override
    @Stable
    public int roundToPx_0680j_4(float value) {
        return this.delegate.roundToPx_0680j_4(value);
    }

    @Override
    @Stable
    @NeverNull
    public Rect toRect(@NeverNull DpRect dpRect) {
        return this.delegate.toRect(dpRect);
    }

    @Override
    @Stable
    public int roundToPx__R2X_6o(long value) {
        return this.delegate.roundToPx__R2X_6o(value);
    }

    @Override
    @Stable
    public long toDpSize_k_rfVVM(long value) {
        return this.delegate.toDpSize_k_rfVVM(value);
    }

    @Override
    public float getFontScale() {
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
    public float measureScale(@NeverNull float[] values) {
        return this.delegate.measureScale(values);
    }

    @Override
    public float measureRotation(@NeverNull float[] values) {
        return this.delegate.measureRotation(values);
    }

    @Override
    @Size(2L)
    @NeverNull
    public float[] mapPoint(@NeverNull Matrix matrix, float pointX, float pointY) {
        // The array returned is exactly the one the delegate returns, with no wrapping.
        return this.delegate.mapPoint(matrix, pointX, pointY);
    }

    @Override
    @Size(2L)
    @NeverNull
    public float[] mapPointByTransform(@NeverNull TransformMatrix matrix, float pointX, float pointY) {
        return this.delegate.mapPointByTransform(matrix, pointX, pointY);
    }

    @Override
    @Size(2L)
    public long mapOffset(@NeverNull Matrix matrix, long point) {
        return this.delegate.mapOffset(matrix, point);
    }

    @Override
    @Size(2L)
    public long mapOffsetByTransform(@NeverNull TransformMatrix matrix, long point) {
        return this.delegate.mapOffsetByTransform(matrix, point);
    }

    @Override
    public void setStrength(float strength) {
        // Strength lives only in the delegate, so getStrength reflects this write only through the
        // delegate.
        this.delegate.setStrength(strength);
    }

    @Override
    public boolean isModified() {
        // The result reflects only the delegate's own state. Work done in a subclass without
        // calling the delegate is not counted.
        return this.delegate.isModified();
    }

    @Override
    public void onPointerMove(float pointX, float pointY, @NeverNull TransformMatrix matrix) {
        this.delegate.onPointerMove(pointX, pointY, matrix);
    }

    @Override
    public void onPointerUp(float pointX, float pointY, @NeverNull TransformMatrix matrix) {
        this.delegate.onPointerUp(pointX, pointY, matrix);
    }
}
