package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.bodybeautify.controller.skin.FuEffectAdapter;

import java.util.ArrayList;
import java.util.List;

@StabilityInferred(parameters = 0)
public final class EffectListProvider2 extends ItemsHolder {
    public static final int $stable = 8;

    public EffectListProvider2() {
        super(3);
    }

    @Override
    @NotNull
    public String getLabel() {
        return "嘴巴";
    }

    @Override
    @NotNull
    public List<FuEffectAdapter.FuEffectBean> createItems() {
        Iterable<BeautyItem> itemsFrom = BeautyParamStore.getItems();
        ArrayList<FuEffectAdapter.FuEffectBean> arrayList = new ArrayList<>();
        for (BeautyItem beautyItem : itemsFrom) {
            arrayList.add(new FuEffectAdapter.FuEffectBean(beautyItem.getNameId(), beautyItem.getImageId(), new SingleParameterData(BeautyEffectMapper.INSTANCE.keyToId(beautyItem.getKey())), beautyItem.isNeedVip(), false, false, 48, null));
        }
        return arrayList;
    }
}
