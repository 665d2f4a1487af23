/*
 * Adapts a body-beautify fragment binding to the BeautifyPresenter interface by handing out views
 * that the binding holds. Each interface method delegates to a getter, and each getter reads one
 * fixed child of the binding: the main head, the bottom container, the controller head with its
 * six icons, the head container and a proxy view. The title, extra and skip views are always null,
 * so callers must handle null for those. A pressed flag records a press that did not move and is
 * cleared by reset, and updateButtons shows or hides three of the controller icons.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding;
import com.ralbenex.commont.render.view.ProxyView;
import com.ralbenex.commont.widget.ClickAnimImageView;
import com.ralbenex.commont.widget.card.CardImageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(
   parameters = 0
)
public final class BeautifyViewsImpl implements BeautifyPresenter {
   public static final int $stable = 8;
   @NotNull
   public final FragmentBodyBeautifyBinding binding;
   /**
    * True only when the last setPressedState call reported a press without movement; reset sets it
    * back to false.
    */
   public boolean pressed;

   public BeautifyViewsImpl(@NotNull FragmentBodyBeautifyBinding binding) {
      this.binding = binding;
      View nullView = this.getNullView();
      if (nullView != null) {
         nullView.setOnClickListener(BeautifyViewsImpl::_init_$lambda$0);
      }
   }

   // Consumes the click without acting on it.
   public static void _init_$lambda$0(View it) {
   }

   @NotNull
   public View getHeadControllerRoot() {
      View root = this.binding.controllerHeadBinding.getRoot();
      return root;
   }

   @NotNull
   public View getStartCardView() {
      CardImageView card = this.binding.controllerHeadBinding.cancelIcon;
      return card;
   }

   @NotNull
   public View getThirdIconView() {
      ClickAnimImageView icon = this.binding.controllerHeadBinding.questionMarkIcon;
      return icon;
   }

   @NotNull
   public View getEndCardView() {
      CardImageView card = this.binding.controllerHeadBinding.submitIcon;
      return card;
   }

   @NotNull
   public View getFourthIconView() {
      ClickAnimImageView icon = this.binding.controllerHeadBinding.comparedIcon;
      return icon;
   }

   @NotNull
   public View getFirstIconView() {
      ClickAnimImageView icon = this.binding.controllerHeadBinding.undoIcon;
      return icon;
   }

   @NotNull
   public View getBottomContainer() {
      LinearLayout container = this.binding.bottomContainer;
      return container;
   }

   @NotNull
   public View getSecondIconView() {
      ClickAnimImageView icon = this.binding.controllerHeadBinding.redoIcon;
      return icon;
   }

   @NotNull
   public ProxyView getProxyView() {
      ProxyView proxyView = this.binding.proxyView;
      return proxyView;
   }

   @NotNull
   public View getContainer() {
      LinearLayout container = this.binding.headContainer;
      return container;
   }

   @NotNull
   public View getHeadRoot() {
      View root = this.binding.headBinding.getRoot();
      return root;
   }

   @Nullable
   public TextView getTextView() {
      return null;
   }

   @Nullable
   public View getNullView() {
      return null;
   }

   public void setPressedState(boolean pressed, boolean moved) {
      // A drag does not count as a press: pressed=true with moved=true stores false, and only
      // pressed=true with moved=false stores true.
      this.pressed = pressed && !moved;
   }

   @Override
   public void reset() {
      this.pressed = false;
   }

   // The head of an open controller holds, in layout order: cancel, undo, redo, the tutorial
   // mark, compare and submit (include_bb_controller_head).

   @Override
   @NotNull
   public ProxyView proxyView() {
      return getProxyView();
   }

   @Override
   @NotNull
   public View mainTopBar() {
      return getHeadRoot();
   }

   @Override
   @NotNull
   public View mainBottomBar() {
      return getBottomContainer();
   }

   @Override
   @NotNull
   public View controllerTopBar() {
      // The controller head root serves as both controllerTopBar and rootView.
      return getHeadControllerRoot();
   }

   @Override
   @NotNull
   public View controllerBottomBar() {
      // containerView returns this same head container, so the two methods hand out one view.
      return getContainer();
   }

   @Override
   @Nullable
   public View extraView() {
      return getNullView();
   }

   @Override
   @NotNull
   public View rootView() {
      // Returns the controller head root, the same view as controllerTopBar, not the main head
      // from headBinding.
      return getHeadControllerRoot();
   }

   @Override
   @NotNull
   public View containerView() {
      return getContainer();
   }

   @Override
   @Nullable
   public TextView titleView() {
      return getTextView();
   }

   @Override
   @NotNull
   public View cancelButton() {
      return getStartCardView();
   }

   @Override
   @NotNull
   public View nextButton() {
      // The button roles map to head icons by position: next is undo, select is redo and toggle is
      // compare.
      return getFirstIconView();
   }

   @Override
   @NotNull
   public View selectButton() {
      return getSecondIconView();
   }

   @Override
   @Nullable
   public View getTutorialView() {
      // Declared nullable, but it always returns the question mark icon of the controller head.
      return getThirdIconView();
   }

   @Override
   @NotNull
   public View toggleButton() {
      return getFourthIconView();
   }

   @Override
   @NotNull
   public View submitButton() {
      return getEndCardView();
   }

   @Override
   @Nullable
   public View skipButton() {
      // The controller head has no skip button.
      return null;
   }

   @Override
   public void updateButtons(boolean primaryVisible, boolean secondaryVisible) {
      // primaryVisible drives only the compare icon, while secondaryVisible drives undo and redo
      // together. GONE removes a hidden icon from layout, so its neighbours shift into its space.
      toggleButton().setVisibility(primaryVisible ? View.VISIBLE : View.GONE);
      nextButton().setVisibility(secondaryVisible ? View.VISIBLE : View.GONE);
      selectButton().setVisibility(secondaryVisible ? View.VISIBLE : View.GONE);
   }
}
