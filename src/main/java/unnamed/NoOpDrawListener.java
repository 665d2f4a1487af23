/*
 * A TouchListener that does nothing of its own with gestures or drawing calls. Scale, scroll,
 * move, clear, endDraw, reset, cancel and prepareDraw have empty bodies, and isReady and hitTest
 * return false. Every other override hands the call to the TouchListener default, so click, tap,
 * drag, long press, double tap, stroke width and draw behave however that default defines.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

/**
 * 不做任何绘制与触摸处理的 TouchListener 实现，
 * 部分回调沿用接口的默认实现，其余为空实现。
 */
@StabilityInferred(parameters = 1)
public final class NoOpDrawListener implements TouchListener {
    /**
     * The class has no instance fields, so every instance behaves the same.
     */
    public static final int $stable = 0;

    @Override
    public void onClick(@NonNull2 MotionEvent e) {
        TouchListener.super.onClick(e);
    }

    @Override
    public void onScale(@NonNull2 MotionEvent e, float scaleX, float scaleY) {
    }

    @Override
    public void onScroll(@NonNull2 MotionEvent e, float offsetX, float offsetY) {
    }

    @Override
    public void onMove(@NonNull2 MotionEvent e, float offsetX, float offsetY) {
    }

    @Override
    public void onSingleTap(@NonNull2 MotionEvent e) {
        TouchListener.super.onSingleTap(e);
    }

    @Override
    public void onLongPress(@NonNull2 MotionEvent e) {
        TouchListener.super.onLongPress(e);
    }

    @Override
    public void onTouchEnd(@NonNull2 MotionEvent e) {
        TouchListener.super.onTouchEnd(e);
    }

    @Override
    public void onTranslate(float x, float y) {
        TouchListener.super.onTranslate(x, y);
    }

    @Override
    public void onDrag(@NonNull2 MotionEvent e, float offsetX, float offsetY) {
        TouchListener.super.onDrag(e, offsetX, offsetY);
    }

    @Override
    public boolean onLongPressStart(@NonNull2 MotionEvent e) {
        return TouchListener.super.onLongPressStart(e);
    }

    @Override
    public boolean onDoubleTap(@NonNull2 MotionEvent e) {
        return TouchListener.super.onDoubleTap(e);
    }

    @Override
    public float getStrokeWidth() {
        return TouchListener.super.getStrokeWidth();
    }

    @Override
    public boolean isReady() {
        // Always false, so the listener never reports itself ready.
        return false;
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Claims no point, whatever the coordinates.
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean draw(@NonNull2 Canvas canvas, @NonNull2 Matrix matrix, @Nullable ImageWrapper wrapper) {
        // The returned flag and any painting come entirely from the TouchListener default.
        return TouchListener.super.draw(canvas, matrix, wrapper);
    }

    @Override
    public void endDraw() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void prepareDraw(@NonNull2 Canvas canvas, @NonNull2 Matrix matrix, @Nullable ImageWrapper wrapper) {
    }

}
