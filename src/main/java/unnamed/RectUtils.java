/*
 * Geometry helpers for android Rect and RectF. They build rects around a centre, move and scale
 * rects about their centre, and fit one rectangle's aspect ratio inside or around another. They
 * also give the bounds of bitmaps and views. The fit, scale and move methods change the rect
 * passed in, and the others return new objects.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import kotlin.math.MathKt;

public final class RectUtils {
    @NonNull2
    public static final RectUtils INSTANCE = new RectUtils();

    /** Moves rect, keeping its size, so that its centre lands on (centerX, centerY). */
    public static void centerAt(@NonNull2 Rect rect, int centerX, int centerY) {
        rect.offset(centerX - rect.centerX(), centerY - rect.centerY());
    }

    @NonNull2
    public final Rect createCenteredRect(int centerX, int centerY, int size) {
        return this.createRectAt(centerX, centerY, size, size);
    }

    @NonNull2
    public final Rect createRectAt(int centerX, int centerY, int width, int height) {
        // Each half is width/2 or height/2 in integer division, so odd sizes lose one pixel: width
        // 5 around x 10 gives left 8 and right 12.
        int l = centerX - width / 2;
        int t = centerY - height / 2;
        int r = centerX + width / 2;
        int b = centerY + height / 2;
        return new Rect(l, t, r, b);
    }

    public final void fitCenterInside(@NonNull2  RectF frame, @NonNull2  RectF content) {
        frame.getClass();
        content.getClass();
        // An empty frame has no aspect ratio to keep and is left unchanged, while an empty content
        // collapses the frame to empty. Both checks also keep the divisions below from using a
        // zero width or height.
        if (frame.isEmpty()) {

        } else if (content.isEmpty()) {
            frame.setEmpty();

        } else {
            float dx = content.centerX() - frame.centerX();
            float dy = content.centerY() - frame.centerY();
            frame.offset(dx, dy);
            // Once centred on content, the frame is scaled about that centre, keeping its aspect
            // ratio, until content just fits inside it. Frame 100x200 against content 400x400
            // takes this branch (100*400 < 200*400), scales by 4 and becomes 400x800.
            if (frame.width() * content.height() < frame.height() * content.width()) {
                this.scaleRectF(frame, content.width() / frame.width());
            } else {
                this.scaleRectF(frame, content.height() / frame.height());
            }

        }
    }

    @NonNull2
    public final Rect bitmapBounds(@NonNull2  Bitmap bitmap) {
        bitmap.getClass();

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    @NonNull2
    public final Rect viewBounds(@NonNull2  View view) {
        view.getClass();
        // Local bounds at (0,0) sized to the view's current width and height, which are 0 before
        // the view is laid out.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        return rect;
    }

    @NonNull2
    public final RectF bitmapBoundsF(@NonNull2  Bitmap bitmap) {
        bitmap.getClass();
        RectF rect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    @NonNull2
    public final RectF viewBoundsF(@NonNull2  View view) {
        view.getClass();
        RectF rect = new RectF(0.0f, 0.0f, view.getWidth(), view.getHeight());
        return rect;
    }

    public final void fitCenterOutside(@NonNull2  RectF frame, @NonNull2  RectF content) {
        frame.getClass();
        content.getClass();
        // Same empty rules as fitCenterInside.
        if (frame.isEmpty()) {

        } else if (content.isEmpty()) {

            frame.setEmpty();
        } else {
            float dx = content.centerX() - frame.centerX();
            float dy = content.centerY() - frame.centerY();
            frame.offset(dx, dy);
            // The opposite choice to fitCenterInside: the frame becomes the largest size with its
            // aspect ratio that stays within content. The same 100x200 frame against 400x400
            // scales by 400/200 = 2 and becomes 200x400.
            if (frame.width() * content.height() < frame.height() * content.width()) {

                this.scaleRectF(frame, content.height() / frame.height());
            } else {
                this.scaleRectF(frame, content.width() / frame.width());
            }

        }
    }

    public final void scaleRect(@NonNull2  Rect rect, float scale) {
        rect.getClass();

        this.scaleRectXY(rect, scale, scale);
    }

    public final void scaleRectXY(@NonNull2  Rect rect, float scaleX, float scaleY) {
        rect.getClass();

        // Scales about Rect's integer centre and rounds each edge, so odd sizes can shift the
        // midpoint: 0..9 scaled by 2 gives centre 4, half width 9, and edges -5 and 13.
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        float halfW = (float) rect.width() * scaleX / 2.0f;
        float halfH = (float) rect.height() * scaleY / 2.0f;
        int l = MathKt.roundToInt((float) centerX - halfW);
        int t = MathKt.roundToInt((float) centerY - halfH);
        int r = MathKt.roundToInt((float) centerX + halfW);
        int b = MathKt.roundToInt((float) centerY + halfH);
        rect.set(l, t, r, b);
    }

    public final void scaleRectF(@NonNull2  RectF rect, float scale) {
        rect.getClass();

        this.scaleRectFXY(rect, scale, scale);
    }

    public final void scaleRectFXY(@NonNull2  RectF rect, float scaleX, float scaleY) {
        rect.getClass();


        // The float version keeps the exact centre: 0..10 scaled by 0.5 becomes 2.5..7.5.
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float halfW = rect.width() * scaleX / 2.0f;
        float halfH = rect.height() * scaleY / 2.0f;
        rect.set(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
    }

    public final void moveRectCenterTo(@NonNull2  Rect rect, int centerX, int centerY) {
        rect.getClass();

        rect.offsetTo(centerX - rect.width() / 2, centerY - rect.height() / 2);
    }

    @NonNull2
    public final float[] toFloatArray(@NonNull2  RectF rect) {
        rect.getClass();

        return new float[]{rect.left, rect.top, rect.right, rect.bottom};
    }
}
