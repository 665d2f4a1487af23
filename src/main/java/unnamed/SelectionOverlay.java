/*
 * Lets the user drag out a rectangular selection and draws it as a translucent red fill. Touch
 * events record a start and an end point, and updateRect orders them into selectionRect so that
 * left is not greater than right and top is not greater than bottom, whichever way the drag went.
 * The listener receives true when a drag starts and false when it ends. transformRect lets a
 * caller map the selection through a shared, freshly reset Matrix into a new rectangle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.telsatec.video.widget.edit.CoverView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class SelectionOverlay implements CoverView.CoverListener {
    /**
     * A paint style for the selection area
     */
    @NonNull
    public final Lazy<Paint> lazyPaint = LazyKt.lazy(SelectionOverlay::createPaint);

    /**
     * Raw touch positions in drag order, not sorted; updateRect sorts them into selectionRect.
     */
    @NonNull
    public final PointF startPoint = new PointF();

    @NonNull
    public final PointF endPoint = new PointF();

    /**
     * Ordered selection derived from the two points; RectF.isEmpty is true when width or height is
     * zero, so a tap without movement draws nothing.
     */
    @NonNull
    public final RectF selectionRect = new RectF();

    @NonNull
    public final Function2<SelectionOverlay, Boolean, Unit> listener;

    public SelectionOverlay(@NonNull Function2<? super SelectionOverlay, ? super Boolean, Unit> listener) {
        this.listener = (Function2<SelectionOverlay, Boolean, Unit>) listener;
    }

    @NonNull
    public static Paint createPaint() {
        // FILL with red at alpha 80 of 255, about 31% opaque, shades the area while content
        // underneath stays visible.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        // 设置颜色
       paint.setColor(Color.argb(80, 255, 0, 0));
        return paint;
    }


    //***************************************************
    // Drawing
    //***************************************************
    private final Paint getPaint() {
        // 使用延迟初始化获取 Paint 对象
        return lazyPaint.getValue();
    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        // 检查 selectionRect 是否为空
        if (selectionRect.isEmpty()) {
            return; // 如果为空，直接返回
        }
        // 在画布上绘制矩形
        canvas.drawRect(selectionRect,getPaint()); // 使用 Paint 对象绘制矩形
    }

    @Override
    public void onSizeChanged2(int width, int height) {
    }

    @Override
    public boolean onTouchEvent2(@NonNull MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        // Actions other than down, move and up change no point, so the updateRect below reproduces
        // the same rectangle.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                startPoint.set(x, y);
                // End starts equal to start, so the rectangle stays empty until the finger moves.
                endPoint.set(startPoint);

                listener.invoke(this, true);

                break;
            }

            case MotionEvent.ACTION_MOVE:{
                endPoint.set(x, y);

                // The listener is only notified on down and up
                break;
            }


            case MotionEvent.ACTION_UP:{
                endPoint.set(x, y);

                listener.invoke(this, false);
                break;
            }
        }

        // Recomputed after every event, so selectionRect matches the latest points for the next
        // draw.
        updateRect();
        return true;
    }

    //***************************************************
    // Selection area data
    //***************************************************
    public final void updateRect() {
        // Example: a drag from (200, 50) to (80, 120) gives left 80, right 200, top 50, bottom
        // 120.
        if (startPoint.x <= endPoint.x) {
            selectionRect.left = startPoint.x;
            selectionRect.right = endPoint.x;
        } else {
            selectionRect.left = endPoint.x;
            selectionRect.right = startPoint.x;
        }

        if (startPoint.y <= endPoint.y) {
            selectionRect.top = startPoint.y;
            selectionRect.bottom = endPoint.y;
        } else {
            selectionRect.top = endPoint.y;
            selectionRect.bottom = startPoint.y;
        }
    }

    // A matrix used for performing transformations on the selection
    @NonNull
    public final Lazy<Matrix> lazyMatrix = LazyKt.lazy(SelectionOverlay::newMatrix);

    @NonNull
    public static Matrix newMatrix() {
        return new Matrix();
    }

    @NonNull
    private Matrix getMatrix() {
        return lazyMatrix.getValue();
    }

    //***************************************************
    // Public methods
    //***************************************************
    public final void reset() {
        // With both points at the origin selectionRect becomes (0, 0, 0, 0), which draw treats as
        // empty and skips.
        startPoint.set(0, 0);
        endPoint.set(0, 0);
        updateRect();
    }
    @NonNull
    public final RectF getRect() {
        return selectionRect;
    }

    @NonNull
    public final RectF transformRect(@NonNull Function3<? super Matrix, ? super RectF, ? super RectF, Unit> function) {
        // Refreshes selectionRect first so the function gets the current selection plus a copy of
        // it to write its result into.
        updateRect();

        RectF transformedRect = new RectF(selectionRect);
        // The single Matrix is reused on every call, so it is reset to identity before the
        // function fills it in.
        getMatrix().reset();
        function.invoke(getMatrix(), selectionRect, transformedRect);
        // Rebuilds selectionRect from the points, undoing any change the function made to it; only
        // the returned copy carries the result.
        updateRect();

        return transformedRect;
    }

}
