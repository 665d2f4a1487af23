package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * An image the editors draw onto a Canvas: a bitmap (BitmapLayer), a drawn node (DrawNode) or
 * nothing (EmptyLayer). Sizes are in the image's own pixels.
 */
public interface ImageWrapper {
    int getWidth();

    int getHeight();

    void recycle();

    boolean isRecycled();

    /** Concatenates matrix onto canvas and draws; the canvas matrix is not restored. */
    void drawWithMatrix(Canvas canvas, Matrix matrix, Paint paint);

    /** Translates canvas by (dx, dy) and draws; the canvas matrix is not restored. */
    void drawAt(Canvas canvas, float dx, float dy, Paint paint);

    /** Draws sourceRect (the whole image when null) into targetRect. */
    void drawInRect(Canvas canvas, Rect sourceRect, Rect targetRect, Paint paint);

    void drawInRectF(Canvas canvas, Rect sourceRect, RectF targetRect, Paint paint);

    default void saveCanvas(Canvas canvas) {
        canvas.save();
    }

    default void restoreCanvas(Canvas canvas) {
        canvas.restore();
    }

    /** Draws through matrix and leaves the canvas as it was. */
    default void draw(Canvas canvas, Matrix matrix, Paint paint) {
        saveCanvas(canvas);
        drawWithMatrix(canvas, matrix, paint);
        restoreCanvas(canvas);
    }

    default void draw(Canvas canvas, Matrix matrix) {
        draw(canvas, matrix, null);
    }

    /** Draws at the image origin with paint. */
    default void draw(Canvas canvas, Paint paint) {
        drawAt(canvas, 0f, 0f, paint);
    }

    default void getBounds(Rect out) {
        out.set(0, 0, getWidth(), getHeight());
    }

    default boolean isEmpty() {
        return getWidth() <= 0 || getHeight() <= 0;
    }

    /** The image as a bitmap; images not backed by one are drawn into a new ARGB_8888 bitmap. */
    default Bitmap getBitmap() {
        Bitmap out = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        drawAt(canvas, 0f, 0f, null);
        return out;
    }

    /**
     * An image of its own with the same pixels, for edits that must leave this one as it is.
     * Images not backed by a bitmap are drawn into a new one.
     */
    default ImageWrapper copy() {
        return new BitmapLayer(getBitmap());
    }

    static ImageWrapper fromBitmap(Bitmap bitmap) {
        return new BitmapLayer(bitmap);
    }

    /** Draws image through matrix; a null image draws nothing. */
    static void draw(ImageWrapper image, Canvas canvas, Matrix matrix) {
        if (image != null) {
            image.draw(canvas, matrix);
        }
    }

    /** Static entry for callers that go through the companion. */
    final class Companion {
        public static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        public static ImageWrapper fromBitmap(Bitmap bitmap) {
            return ImageWrapper.fromBitmap(bitmap);
        }
    }
}
