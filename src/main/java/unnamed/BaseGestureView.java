package unnamed;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * An editor layer that turns the touches passed on to it into a brush stroke: down starts the
 * stroke's path, each move extends it, up ends it. Subclasses decide what the stroke does to the
 * image.
 */
public abstract class BaseGestureView implements BaseCanvasView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private float lastX;
    private float lastY;

    public BaseGestureView() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The paint the stroke is drawn with. */
    public Paint getPaint() {
        return paint;
    }

    /** The path of the current stroke. */
    public Path getPath() {
        return path;
    }

    /** Passes one touch event on by its action; true when the layer takes it. */
    public boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event, event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event, event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                onTouchUp(event, event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel();
                return true;
            default:
                return false;
        }
    }

    public void onTouchDown(MotionEvent event, float x, float y) {
        Path stroke = getPath();
        stroke.reset();
        stroke.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /** Extends the stroke with a curve through the midpoint, so the line stays smooth. */
    public void onTouchMove(MotionEvent event, float x, float y) {
        getPath().quadTo(lastX, lastY, (lastX + x) / 2f, (lastY + y) / 2f);
        lastX = x;
        lastY = y;
    }

    public void onTouchUp(MotionEvent event, float x, float y) {
        getPath().lineTo(x, y);
    }

    /** A cancelled stroke is dropped. */
    public void onTouchCancel() {
        getPath().reset();
    }

    /** Whether a stroke has been drawn. */
    public boolean hasEdit() {
        return !getPath().isEmpty();
    }

    /** Whether (x, y) lies on the stroke's area, its bounds widened by half the stroke width. */
    public boolean hitTest(float x, float y) {
        if (getPath().isEmpty()) return false;
        getPath().computeBounds(bounds, true);
        float half = getPaint().getStrokeWidth() / 2f;
        bounds.inset(-half, -half);
        return bounds.contains(x, y);
    }

    public void reset() {
        getPath().reset();
    }

    public void release() {
        getPath().reset();
    }
}
