/*
 * Supplies one labelled group of effect items: each createItems call builds a new list of
 * FuEffectBean objects from BeautyParamStore.mouthBeautyList(), in that list's order.
 */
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
    @NonNull2
    public String getLabel() {
        return "嘴巴";
    }

    @Override
    @NonNull2
    public List<FuEffectAdapter.FuEffectBean> createItems() {
        Iterable<BeautyItem> itemsFrom = BeautyParamStore.mouthBeautyList();
        ArrayList<FuEffectAdapter.FuEffectBean> arrayList = new ArrayList<>();
        for (BeautyItem beautyItem : itemsFrom) {
            // Name, image and VIP flag are copied as they are, and the item's key is turned into a
            // parameter id through BeautyEffectMapper.
            arrayList.add(new FuEffectAdapter.FuEffectBean(beautyItem.getNameId(), beautyItem.getImageId(), new SingleParameterData(BeautyEffectMapper.INSTANCE.keyToId(beautyItem.getKey())), beautyItem.isNeedVip(), true, false));
        }
        return arrayList;
    }
}
