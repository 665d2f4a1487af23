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
   @NonNull2
   public List<FuEffectAdapter.FuEffectBean> createItems() {
      // Builds new items on every call, in the order of the eyebrow list.
      ArrayList<FuEffectAdapter.FuEffectBean> list = new ArrayList<>();
      for (BeautyItem item : BeautyParamStore.eyebrowBeautyList()) {
         // New items start as first shown, without a red dot.
         list.add(new FuEffectAdapter.FuEffectBean(item.getNameId(), item.getImageId(),
               new SingleParameterData(BeautyEffectMapper.INSTANCE.keyToId(item.getKey())), item.isNeedVip(), true, false));
      }
      return list;
   }

   public EffectListProvider() {
      super(5);
   }

   @Override
   @NonNull2
   public String getLabel() {
      // The label text is fixed.
      return "\u7709\u6bdb";
   }
}
