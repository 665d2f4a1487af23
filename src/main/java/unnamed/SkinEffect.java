/*
 * Supplies the skin category's effect items: the constructor passes category 4 to ItemsHolder, and
 * createItems builds one FuEffectBean per entry of BeautyParamStore's skin list, in that list's
 * order.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.bodybeautify.controller.skin.FuEffectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Item provider of the skin category (type 4), built from BeautyParamStore's skin list.
 */
@StabilityInferred(parameters = 0)
public final class SkinEffect extends ItemsHolder {
    public static final int $stable = 8;

    public SkinEffect() {
        super(4);
    }

    @Override
    @NonNull2
    public String getLabel() {
        return "\u7f8e\u80a4";
    }

    @Override
    @NonNull2
    public List<FuEffectAdapter.FuEffectBean> createItems() {
        ArrayList<FuEffectAdapter.FuEffectBean> list = new ArrayList<>();
        for (BeautyItem item : BeautyParamStore.skinBeautyList()) {
            // The bean's single parameter id is the item's key mapped through BeautyEffectMapper;
            // the last two flags are the same for every item.
            list.add(new FuEffectAdapter.FuEffectBean(item.getNameId(), item.getImageId(), new SingleParameterData(BeautyEffectMapper.INSTANCE.keyToId(item.getKey())), item.isNeedVip(), true, false));
        }
        return list;
    }
}
