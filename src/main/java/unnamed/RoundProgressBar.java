/*
 * Draws a pill-shaped horizontal progress bar: a white rounded outline plus a white rounded fill
 * whose right edge scales with progress over max. The view always measures to a fixed dp size.
 * Both rectangles are recomputed when the size changes, the fill also on setProgress, and onDraw
 * paints them in that order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View implements ProgressView {
   public Paint strokePaint;
   public Paint fillPaint;
   public RectF backgroundRect;
   public RectF progressRect;
   public float padding;
   /**
    * max is the divisor for the fill width. setMax only stores it, so a new max shows up at the
    * next size change or setProgress.
    */
   public int max = 100;
   public int progress = 0;

   public RoundProgressBar(Context context) {
      super(context);
      this.initPaints();
   }

   public RoundProgressBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initPaints();
   }

   public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initPaints();
   }

   public final void initPaints() {
      this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setStrokeWidth(DensityUtil.dpToPx(2.0F, this.getContext()));
      this.strokePaint.setColor(Color.WHITE);
      this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.fillPaint.setStyle(Paint.Style.FILL);
      this.fillPaint.setColor(Color.WHITE);
      this.padding = DensityUtil.dpToPx(5.0F, this.getContext());
      // Before layout, the width and height are still 0, so this rectangle only holds a start
      // value until onSizeChanged sets it.
      this.progressRect = new RectF(this.padding, this.padding, ((float)this.getWidth() - this.padding) * (float)this.progress / (float)this.max, (float)this.getHeight() - this.padding);
      this.backgroundRect = new RectF();
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // A corner radius of half the height turns each rectangle into a pill.
      canvas.drawRoundRect(this.backgroundRect, this.backgroundRect.height() / 2.0F, this.backgroundRect.height() / 2.0F, this.strokePaint);
      canvas.drawRoundRect(this.progressRect, this.progressRect.height() / 2.0F, this.progressRect.height() / 2.0F, this.fillPaint);
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // The measure specs are ignored, and the view always requests 100 by 20 dp.
      this.setMeasuredDimension(DensityUtil.dpToPx(100.0F, this.getContext()), DensityUtil.dpToPx(20.0F, this.getContext()));
   }

   @Override
   public void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // The outline uses a 2 dp inset, the same as the stroke width, while the fill uses the 5 dp
      // padding.
      int padding = DensityUtil.dpToPx(2.0F, this.getContext());
      this.backgroundRect.set((float)padding, (float)padding, (float)(w - padding), (float)(h - padding));
      // Example: w 300, padding 15, progress 50 and max 100 give a right edge of (300 - 15) * 50 /
      // 100 = 142.5.
      this.progressRect.set(this.padding, this.padding, ((float)w - this.padding) * (float)this.progress / (float)this.max, (float)h - this.padding);
   }

   @Override
   public void setProgress(int progress) {
      this.progress = progress;
      this.progressRect.set(this.padding, this.padding, ((float)this.getWidth() - this.padding) * (float)this.progress / (float)this.max, (float)this.getHeight() - this.padding);
      this.invalidate();
   }

   @Override
   public void setMax(int max) {
      this.max = max;
   }
}
