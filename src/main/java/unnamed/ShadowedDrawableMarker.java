/*
 * An abstract drawable marker on a TransformableShape that may draw a soft circular shadow under
 * an optional Drawable. Subclasses supply the circle size. getCenter uses that size to ask the
 * container to fill the transform's point, then returns that point. drawContent paints the shadow
 * first and the drawable over it, both fitted to the target rectangle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public abstract class ShadowedDrawableMarker extends TransformableShape {
    public static final int stableBits = 8;

    @Nullable
    public Drawable drawable;

    /**
     * The shadow color, dy and radius are fixed at construction. shadowDx is a plain field that
     * keeps Java's default of 0 unless it is assigned.
     */
    public final int shadowColor;
    public float shadowDx;
    public boolean shadowEnabled;
    public final float shadowDy;
    public final float shadowRadius;

    public ShadowedDrawableMarker(float initialCanvasWidth, float initialCanvasHeight, @NonNull2 StickerContainer.StickerController transform, @NonNull2 ControlledDrawable stickerContainer) {
        super(initialCanvasWidth, initialCanvasHeight, transform, stickerContainer);
        // Parsed once per marker, so drawing does not parse the color string again.
        this.shadowColor = Color.parseColor("#2A000000");
        SizeUtils sizeUtils = SizeUtils.INSTANCE;
        // Both offsets come from SizeUtils.toPx, applied to 2 and 6 respectively.
        this.shadowDy = sizeUtils.toPx(2);
        this.shadowRadius = sizeUtils.toPx(6);
    }

    public abstract int getCircleSize();

    @Nullable
    public final Drawable getDrawable() {
        return this.drawable;
    }

    public final boolean isShadowEnabled() {
        return this.shadowEnabled;
    }

    public final void setDrawable(@Nullable Drawable drawable) {
        this.drawable = drawable;
    }

    public final void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;
    }

    @Override
    @NonNull2
    public PointF getCenter() {
        // The point returned is the one held by the transform after fillCornerPoint has been given
        // it together with getCircleSize().
        StickerContainer.StickerController transform = getTransform();
        getContainer().fillCornerPoint(getCircleSize(), transform.getPoint());
        return transform.getPoint();
    }

    @Override
    public void drawContent(@NonNull2 Canvas canvas, @NonNull2 Paint tempPaint, @NonNull2 RectF targetRect) {
        // The circle is painted fully transparent, so only its shadow layer shows.
        if (this.shadowEnabled) {
            // The shadow layer is set on the shared tempPaint. Clearing it right after the circle
            // keeps later drawing with the same paint free of the shadow.
            tempPaint.setColor(Color.TRANSPARENT);
            tempPaint.setStyle(Paint.Style.FILL);
            tempPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
            float cx = targetRect.centerX();
            float cy = targetRect.centerY();
            // The radius is half the rectangle's width, so a 100×60 target gives a 50 px circle
            // centred on the rectangle. The height is ignored.
            float radius = targetRect.width() / 2.0f;
            canvas.drawCircle(cx, cy, radius, tempPaint);
            tempPaint.clearShadowLayer();
        }
        Drawable drawable = this.drawable;
        if (drawable != null) {
            // The bounds are cast to int, which truncates a left edge of 10.7 to 10. The drawable
            // is drawn after the shadow so that it sits on top of it.
            drawable.setBounds((int) targetRect.left, (int) targetRect.top, (int) targetRect.right, (int) targetRect.bottom);
            drawable.draw(canvas);
        }
    }
}
