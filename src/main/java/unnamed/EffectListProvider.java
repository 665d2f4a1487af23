package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.bodybeautify.controller.skin.FuEffectAdapter;

import java.util.ArrayList;
import java.util.List;

@StabilityInferred(
   parameters = 0
)
public final class EffectListProvider extends ItemsHolder {
   public static final int STABILITY = 8;

   @Override
   @NonNull
   public List<FuEffectAdapter.EffectItem> createItems() {
      // Each element is cast to EffectEntry, so any other type fails with ClassCastException.
      Iterable iterable = BeautyParamStore.getEffects();
      // Builds new items on every call, in the order getEffects iterates.
      ArrayList<FuEffectAdapter.EffectItem> list = new ArrayList<>();
      for (EffectEntry entry : (Iterable<EffectEntry>) iterable) {
         // Default-argument constructor: the mask 48 leaves the two flags at their defaults
         list.add(new FuEffectAdapter.EffectItem(entry.getId(), entry.getName(),
               new IconSource(IconResolver.INSTANCE.resolve(entry.getIcon())), entry.getKey(), false, false, 48, null));
      }
      return list;
   }

   public EffectListProvider() {
      super(5);
   }

   @Override
   @NonNull
   public String getLabel() {
      // The label text is fixed.
      return "\u7709\u6bdb";
   }
}
