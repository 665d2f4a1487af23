package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class ViewDrawableCallback implements Drawable.Callback {

		@NonNull3
		public final View hostView;

		public static final int STABILITY_BITS = 8;

		public ViewDrawableCallback(@NonNull3 View hostView) {

				// getClass() serves as a null check: a null argument throws NullPointerException
				// before any assignment or view call.
				hostView.getClass();
				this.hostView = hostView;
		}

		@Override
		public void invalidateDrawable(@NonNull3 Drawable drawable) {

				drawable.getClass();
				hostView.invalidate();
		}

		@Override
		public void scheduleDrawable(@NonNull3 Drawable drawable, @NonNull3 Runnable runnable, long j) {

				drawable.getClass();
				runnable.getClass();
				hostView.postDelayed(runnable, j);
		}

		@Override
		public void unscheduleDrawable(@NonNull3 Drawable drawable, @NonNull3 Runnable runnable) {

				drawable.getClass();
				runnable.getClass();
				// Removes the runnable from the host view whichever drawable scheduled it.
				hostView.removeCallbacks(runnable);
		}

}
