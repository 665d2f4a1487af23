/*
 * Draws tickCount radial strokes around the drawable's centre, with each stroke's shade set by its
 * position relative to currentTick. A lazily created runnable advances currentTick every
 * frameDelay milliseconds, invalidates and reschedules itself, so the highlight steps around the
 * circle. setVisible starts or stops that chain. An optional background drawable is drawn
 * underneath and keeps the same bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.MainThread;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.ReplaceWith;

/**
 * A drawable which represents a spinner for loading.
 */
@StabilityInferred(parameters = 0)
public final class SpinnerDrawable extends Drawable {
  public static final int DEFAULT_TICK_COUNT = 8;

  /**
   * Milliseconds between ticks, added to SystemClock.uptimeMillis() when scheduling.
   */
  public final long frameDelay = 150;
  @NonNull public final Lazy paintLazy =
      kotlin.LazyKt.lazy(
          () -> {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            return paint;
          });
  /**
   * One cached Runnable is used, so unscheduleSelf removes exactly the instance scheduleSelf
   * queued. A fresh lambda on each call would never match.
   */
  @NonNull public final Lazy tickRunnableLazy =
      kotlin.LazyKt.lazy(
          () ->
              (Runnable) () -> {
                advanceTick();
              });

  public float size;
  public int currentTick;
  public int tickCount = 8;
  public boolean running;
  @Nullable public Drawable backgroundDrawable;
  public float scale = 1f;

  public final Runnable getTickRunnable() {
    return (Runnable) tickRunnableLazy.getValue();
  }

  /**
   * Starts the animation onto the view.
   *
   * @see stopAnimation
   */
  @MainThread
  public final void startAnimation() {
    // Removing any queued tick first keeps repeated starts from running two tick chains at once.
    unscheduleSelf(getTickRunnable());
    scheduleSelf(getTickRunnable(), SystemClock.uptimeMillis() + frameDelay);
    running = true;
  }

  /**
   * Stops the animation onto the view.
   *
   * @see startAnimation
   */
  @MainThread
  public final void stopAnimation() {
    unscheduleSelf(getTickRunnable());
    running = false;
  }

  public final void advanceTick() {
    // Adding tickCount keeps the dividend non-negative; with 8 ticks, currentTick 7 becomes (8 +
    // 8) % 8 = 0.
    currentTick = ((currentTick + 1) + tickCount) % tickCount;
    invalidateSelf();
    // scheduleSelf does nothing without a Callback, so the chain stops there and running is
    // cleared to match.
    scheduleSelf(getTickRunnable(), SystemClock.uptimeMillis() + frameDelay);
    if (getCallback() == null) {
      running = false;
    }
  }

  @Override
  public void onBoundsChange(@NonNull Rect bounds) {
    super.onBoundsChange(bounds);
    // Uses the shorter side, never below 0; bounds of 400x300 give size 300 and a stroke width of
    // 36.
    size = Math.max(Math.min(bounds.width(), bounds.height()), 0);
    getPaint().setStrokeWidth(size * .12f);
    Drawable background = this.backgroundDrawable;
    if (background != null) {
      background.setBounds(bounds);
    }
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart) {
    boolean changed = super.setVisible(visible, restart);
    // Restarts the animation also when restart is requested, even if visibility did not change.
    if (changed || restart) {
      if (visible) {
        startAnimation();
      } else {
        stopAnimation();
      }
    }
    return changed;
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    Drawable background = this.backgroundDrawable;
    if (background != null) {
      background.draw(canvas);
    }
    final float centerX = getBounds().centerX();
    final float centerY = getBounds().centerY();
    final float scale = this.scale;
    final int tickCount = this.tickCount;
    // The scale and rotations are undone in finally, so the caller's canvas is restored even if
    // drawing throws.
    int saveCount = canvas.save();
    canvas.scale(scale, scale, centerX, centerY);
    try {
      for (int i = tickCount - 1; i > -1; i--) {
        // t runs from 1 to tickCount. The stroke at currentTick gets t = 1, the faintest, and the
        // one before it gets tickCount, the brightest. With 8 ticks, 255 / 8 = 31, so alpha ranges
        // from 31 to 248.
        int t = (((i - currentTick) + tickCount) % tickCount) + 1;
        int a = t * (255 / tickCount);
        // setARGB uses the same value for alpha and for each colour channel, so this replaces the
        // white set on the lazy Paint with a grey.
        getPaint().setARGB(a, a, a, a);
        // Each stroke spans from 25% to 40% of size above the centre before rotation.
        final float startY = centerY - (size * 0.25f);
        final float stopY = centerY - (size * 0.4f);
        final float currentX = centerX;
        final float currentY = centerY;
        canvas.drawLine(currentX, startY, currentX, stopY, getPaint());
        // Strokes are drawn counter-clockwise in descending index, so index i ends up (i + 1) ×
        // 360 / tickCount degrees clockwise from the top.
        canvas.rotate(-360f / tickCount, currentX, currentY);
      }
    } finally {
      canvas.restoreToCount(saveCount);
    }
  }

  @Override
  public int getIntrinsicHeight() {
    // Intrinsic size is 400 px on each side.
    return 400;
  }

  @Override
  public int getIntrinsicWidth() {
    return 400;
  }

  @kotlin.Deprecated(
      message = "Deprecated in Java",
      replaceWith =
          @ReplaceWith(
              expression = "PixelFormat.TRANSLUCENT",
              imports = "android.graphics.PixelFormat"))
  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  /**
   * Per-stroke alpha is set in draw, so an alpha passed in here has no effect.
   */
  @Override
  public void setAlpha(int alpha) {
    // no implementation by default
  }

  public final Paint getPaint() {
    return (Paint) paintLazy.getValue();
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
    // The filter reaches only the tick paint, not the background drawable.
    getPaint().setColorFilter(colorFilter);
  }

  @Nullable
  public final Drawable getBackgroundDrawable() {
    return backgroundDrawable;
  }

  public final float getScale() {
    return scale;
  }

  public final void setBackgroundDrawable(@Nullable Drawable value) {
    if (value != null) {
      // A new background takes the current bounds at once, so it draws in place before the next
      // onBoundsChange.
      value.setBounds(getBounds());
    }
    backgroundDrawable = value;
    invalidateSelf();
  }

  public final void setScale(final float value) {
    // No invalidation happens here, so a new scale shows on the next draw.
    scale = value;
  }
}
