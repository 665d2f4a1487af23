package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding;
import com.ralbenex.commont.render.view.ProxyView;
import com.ralbenex.commont.widget.ClickAnimImageView;
import com.ralbenex.commont.widget.card.CardImageView;

@StabilityInferred(
   parameters = 0
)
public final class BeautifyViewsImpl implements BeautifyPresenter {
   public static final int $stable = 8;
   @NeverNull
   public final FragmentBodyBeautifyBinding binding;
   public boolean pressed;

   public BeautifyViewsImpl(@NeverNull FragmentBodyBeautifyBinding binding) {
      this.binding = binding;
      View nullView = this.getNullView();
      if (nullView != null) {
         nullView.setOnClickListener(BeautifyViewsImpl::_init_$lambda$0);
      }
   }

   // Consumes the click without acting on it.
   public static void _init_$lambda$0(View it) {
   }

   @Override
   @NeverNull
   public View getHeadControllerRoot() {
      // The icon and card getters below read from controllerHeadBinding, so those views sit under
      // this root.
      View root = this.binding.controllerHeadBinding.getRoot();
      return root;
   }

   @Override
   @NeverNull
   public View getStartCardView() {
      CardImageView card = this.binding.controllerHeadBinding.startCardView;
      return card;
   }

   @Override
   @NeverNull
   public View getThirdIconView() {
      ClickAnimImageView icon = this.binding.controllerHeadBinding.thirdIconView;
      return icon;
   }

   @Override
   @NeverNull
   public View getEndCardView() {
      CardImageView card = this.binding.controllerHeadBinding.endCardView;
      return card;
   }

   @Override
   @NeverNull
   public View getFourthIconView() {
      ClickAnimImageView icon = this.binding.controllerHeadBinding.fourthIconView;
      return icon;
   }

   @Override
   @NeverNull
   public View getFirstIconView() {
      ClickAnimImageView icon = this.binding.controllerHeadBinding.firstIconView;
      return icon;
   }

   @Override
   @NeverNull
   public View getBottomContainer() {
      LinearLayout container = this.binding.bottomContainer;
      return container;
   }

   @Override
   @NeverNull
   public View getSecondIconView() {
      ClickAnimImageView icon = this.binding.controllerHeadBinding.secondIconView;
      return icon;
   }

   @Override
   @NeverNull
   public ProxyView getProxyView() {
      ProxyView proxyView = this.binding.proxyView;
      return proxyView;
   }

   @Override
   @NeverNull
   public View getContainer() {
      // This is headContainer, not bottomContainer.
      LinearLayout container = this.binding.headContainer;
      return container;
   }

   @Override
   @NeverNull
   public View getHeadRoot() {
      View root = this.binding.headBinding.getRoot();
      return root;
   }

   @Override
   @MaybeNull
   public TextView getTextView() {
      // This layout has no text view, so callers must accept null.
      return null;
   }

   @Override
   @MaybeNull
   public View getNullView() {
      // Always null in this implementation.
      return null;
   }

   @Override
   public void setPressedState(boolean pressed, boolean moved) {
      // A press counts only if the pointer did not move. For example, pressed true with moved true
      // stores false.
      this.pressed = pressed && !moved;
   }

   @Override
   public void reset() {
      // Clears the press state without checking how it was set.
      this.pressed = false;
   }
}
