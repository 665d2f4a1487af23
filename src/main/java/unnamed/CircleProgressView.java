/*
 * Draws a small round progress indicator: a white filled wedge that grows clockwise from the top
 * as progress nears max, inside a thin white ring. The setters store a value and invalidate.
 * onSizeChanged sizes the wedge's bounds, and onDraw uses them to paint the wedge and then the
 * ring.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View implements ProgressView {
    public Paint progressPaint;
    public Paint ringPaint;
    public RectF arcRect;
    public int progress = 0;
    public int max = 100;

    public CircleProgressView(Context context) {
        super(context);
        initPaints();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Runs from every constructor, so both paints and arcRect exist before any measure or draw.
     * The wedge paint fills and strokes at a hairline width, while the ring paint only strokes, at
     * 2dp.
     */
    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressPaint.setStrokeWidth(DensityUtil.dpToPx(0.1F, getContext()));
        progressPaint.setColor(Color.WHITE);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtil.dpToPx(2, getContext()));
        ringPaint.setColor(Color.WHITE);
        arcRect = new RectF();
    }

    @Override
    public void setProgress(int progress) {
        // The value is stored without clamping to the 0..max range.
        this.progress = progress;
        invalidate();
    }

    @Override
    public void setMax(int max) {
        // Redraw so a new max shows at once.
        this.max = max;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The float 360f widens the integer math, so 25 of 100 gives 90 degrees instead of
        // truncating to 0. The arc starts at 270 degrees, which is the top. max must be nonzero
        // for a finite angle.
        float sweepAngle = 360f * progress / max;

        // Draw progress arc
        canvas.drawArc(arcRect, 270, sweepAngle, true, progressPaint);

        // The ring radius is half the width minus 4dp, the same inset onSizeChanged gives arcRect.
        // In the 40dp view, both the wedge and the ring therefore span a centred 32dp circle.
        int ringRadius = DensityUtil.dpToPx(4, getContext());
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - ringRadius, ringPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set the view to a square
        int size = DensityUtil.dpToPx(40, getContext());
        // The parent's measure specs are ignored, so the view is always 40dp by 40dp.
        setMeasuredDimension(size, size);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets the wedge bounds by 4dp on each side, so a 40dp view gets a 32dp square. onDraw
        // reads this rect.
        int padding = DensityUtil.dpToPx(4, getContext());
        arcRect.set(padding, padding, w - padding, h - padding);
    }
}
