/*
 * Draws a solid-color rectangle as a DrawNode, filling bounds, an explicit destination rect, or
 * handing a configured paint to a callback. When no paint is passed, it uses its own lazily built
 * FILL paint and sets the color before each use. When a caller's paint is passed, it saves that
 * paint's color and style, switches to this color and FILL, draws, and restores both, so the
 * caller's paint is left as it was. setSize keeps bounds in step with the node's size, and resize
 * and copy build new shapes of the same color.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@StabilityInferred(parameters = 0)
public final class ColorRectShape extends DrawNode {

    public static final int STABILITY_BITS =  8;
    public int color;
    @NonNull
    public final Lazy paintLazy = LazyKt.lazy(() -> {
        Paint paint = PaintHelper.INSTANCE.newPaint();
        paint.setStyle(Paint.Style.FILL);
        return paint;
    });

    private final Paint getPaint() {
        return (Paint)this.paintLazy.getValue();
    }

    @NonNull
    public RectF bounds;

    public ColorRectShape(@ColorInt int color) {
        this.color = color;
        this.bounds = new RectF();
    }

    /**
     * Ignores the width and returns the height it is given.
     */
    public int getIntrinsicHeight(int width, int height) {
        return height;
    }

    @Override
    public void drawContent(@NonNull Canvas canvas, @Nullable Paint paint) {
        if (paint == null) {
            this.getPaint().setColor(this.color);
            Paint paintLocal = this.getPaint();
            canvas.drawRect(this.bounds, paintLocal);
        } else {
            // Only color and style are changed on the caller's paint, so only those two are saved
            // and put back after drawing.
            int originalColor = paint.getColor();
            Paint.Style originalStyle = paint.getStyle();

            paint.setColor(this.color);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawRect(this.bounds, paint);

            paint.setColor(originalColor);
            paint.setStyle(originalStyle);
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Bounds always start at (0, 0), so drawContent fills from the origin to the last size
        // given to setSize.
        this.bounds.set(0.0F, 0.0F, (float)width, (float)height);
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    /**
     * Follows the same rule as drawContent, but instead of drawing it runs operation with the
     * paint prepared; in the null branch the shared private paint is handed out, keeping its FILL
     * style.
     */
    public final void applyPaint(Paint targetPaint, Function1<? super Paint, Unit> operation) {
        if (targetPaint == null) {
            this.getPaint().setColor(this.color);
            Paint paintLocal = this.getPaint();
            operation.invoke(paintLocal);
        } else {
            int originalColor = targetPaint.getColor();
            Paint.Style originalStyle = targetPaint.getStyle();

            targetPaint.setColor(this.color);
            targetPaint.setStyle(Paint.Style.FILL);

            operation.invoke(targetPaint);
            targetPaint.setColor(originalColor);
            targetPaint.setStyle(originalStyle);
        }
    }

    @NonNull
    public ImageWrapper resize(int width, int height, boolean filter) {
        // The filter flag is not used, because a solid color scales without sampling; the result
        // is a new shape sized width by height.
        ColorRectShape resizedShape = new ColorRectShape(this.color);
        resizedShape.setSize(width, height);
        return resizedShape;
    }

    @NonNull
    public ImageWrapper copy() {
        ColorRectShape copiedShape = new ColorRectShape(this.color);
        // The copy takes its size from this node's getWidth and getHeight and gets fresh bounds of
        // its own through setSize.
        copiedShape.setSize(this.getWidth(), this.getHeight());
        return copiedShape;
    }

    @Override
    public void drawInRect(@NonNull Canvas canvas, @Nullable Rect sourceRect, @NonNull Rect destinationRect, @Nullable Paint paint) {
        // sourceRect is ignored, because a solid color fills the whole destination the same way
        // whatever part of the source is chosen.
        if (paint == null) {
            this.getPaint().setColor(this.color);
            canvas.drawRect(destinationRect, this.getPaint());
        } else {
            int originalColor = paint.getColor();
            Paint.Style originalStyle = paint.getStyle();

            paint.setColor(this.color);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawRect(destinationRect, paint);
            paint.setColor(originalColor);
            paint.setStyle(originalStyle);
        }
    }

    @Override
    public void drawInRectF(@NonNull Canvas canvas, @Nullable Rect sourceRect, @NonNull RectF destinationRect, @Nullable Paint paint) {
        if (paint == null) {
            this.getPaint().setColor(this.color);
            canvas.drawRect(destinationRect, this.getPaint());
        } else {
            int originalColor = paint.getColor();
            Paint.Style originalStyle = paint.getStyle();

            paint.setColor(this.color);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawRect(destinationRect, paint);
            paint.setColor(originalColor);
            paint.setStyle(originalStyle);
        }
    }
}
