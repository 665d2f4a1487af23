/*
 * Routes a Drawable's callbacks to a host View. Invalidations redraw the view, and scheduled
 * runnables are posted to or removed from the view.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class ViewDrawableCallback implements Drawable.Callback {

		@NotNull
		public final View hostView;

		public static final int STABILITY_BITS = 8;

		public ViewDrawableCallback(@NotNull View hostView) {

				// getClass() makes a null view fail with NullPointerException before it is stored.
				hostView.getClass();
				this.hostView = hostView;
		}

		@Override
		public void invalidateDrawable(@NotNull Drawable drawable) {

				drawable.getClass();
				hostView.invalidate();
		}

		@Override
		public void scheduleDrawable(@NotNull Drawable drawable, @NotNull Runnable runnable, long j) {

				drawable.getClass();
				runnable.getClass();
				// The runnable is posted with j as its delay in milliseconds. The drawable is only
				// null-checked.
				hostView.postDelayed(runnable, j);
		}

		@Override
		public void unscheduleDrawable(@NotNull Drawable drawable, @NotNull Runnable runnable) {

				drawable.getClass();
				runnable.getClass();
				// Removes every pending post of this runnable from the view, whichever drawable
				// scheduled it.
				hostView.removeCallbacks(runnable);
		}

}
