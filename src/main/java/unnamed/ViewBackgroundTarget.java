/*
 * Sets a RoundedBorderDrawable as a view's background, sized to the view, and carries a value that
 * build returns unchanged. attachTo applies the drawable at once when one exists,
 * removeLayoutCallback is true and the view already has a size. Otherwise it waits for a global
 * layout pass, where onGlobalLayout sizes and sets the drawable and, if removeOnLayout holds,
 * stops listening. detach removes that listener from the view most recently attached.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(
   parameters = 0
)
public final class ViewBackgroundTarget<T> extends DialogBuilderBase<T> implements ViewTreeObserver.OnGlobalLayoutListener {
   public static final int $stable = 8;
   public final T value;
   @Nullable
   public RoundedBorderDrawable backgroundDrawable;
   @Nullable
   public View attachedView;
   /**
    * True by default; when false, the layout listener stays registered and resizes the background
    * on every layout pass.
    */
   public boolean removeOnLayout;

   public ViewBackgroundTarget(T value) {
      this.value = value;
      this.removeOnLayout = true;
   }

   // Applies the default for removeLayoutCallback when bit 2 of the mask is set.
   public static void attachTo$default(ViewBackgroundTarget target, View view, boolean removeLayoutCallback, int mask, Object marker) {
      target.attachTo(view, (mask & 2) != 0 ? target.removeOnLayout : removeLayoutCallback);
   }

   @Override
   public T build() {
      return this.value;
   }

   public final void attachTo(@NotNull View view, boolean removeLayoutCallback) {
      this.attachedView = view;
      this.removeOnLayout = removeLayoutCallback;
      // With removeLayoutCallback false, the listener is registered even for a measured view, so
      // the background keeps tracking size changes. A null drawable also takes the listener path.
      if (this.backgroundDrawable != null && removeLayoutCallback && view.getWidth() != 0 && view.getHeight() != 0) {
         RoundedBorderDrawable drawable = this.backgroundDrawable;
         if (drawable != null) {
            drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
         }

         view.setBackground(this.backgroundDrawable);
      } else {
         view.getViewTreeObserver().addOnGlobalLayoutListener(this);
      }
   }

   @NotNull
   public final RoundedBorderDrawable getOrCreateDrawable() {
      RoundedBorderDrawable drawable = this.backgroundDrawable;
      if (drawable == null) {
         drawable = new RoundedBorderDrawable();
         this.backgroundDrawable = drawable;
      }

      return drawable;
   }

   @NotNull
   public final ViewBackgroundTarget<T> setDrawable(@NotNull RoundedBorderDrawable drawable) {
      // Replaces the stored drawable, which only reaches a view on the next attachTo or layout
      // pass.
      this.backgroundDrawable = drawable;
      return this;
   }

   @NotNull
   public final ViewBackgroundTarget<T> setRemoveOnLayout(boolean removeOnLayout) {
      this.removeOnLayout = removeOnLayout;
      return this;
   }

   public final void detach() {
      View view = this.attachedView;
      if (view != null) {
         ViewTreeObserver observer = view.getViewTreeObserver();
         if (observer != null) {
            observer.removeOnGlobalLayoutListener(this);
         }
      }

   }

   @Override
   public void onGlobalLayout() {
      View v = this.attachedView;
      if (v != null) {
         Drawable drawable = this.backgroundDrawable;
         if (drawable != null) {
            // Bounds start at 0,0 in the view's own coordinates and match its current width and
            // height.
            drawable.setBounds(0, 0, v.getWidth(), v.getHeight());
         }

         v.setBackground(this.backgroundDrawable);
         if (this.removeOnLayout) {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
         }
      }

   }
}
