/*
 * Supplies the eye category's items: each call to createItems builds a new list with one bean per
 * entry of BeautyParamStore's eye list, in the list's order.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.bodybeautify.controller.skin.FuEffectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Item provider of the eye category (type 1), built from BeautyParamStore's eye list.
 */
@StabilityInferred(parameters = 0)
public final class EyeEffect extends ItemsHolder {
    public static final int $stable = 8;

    public EyeEffect() {
        super(1);
    }

    @Override
    @NonNull2
    public String getLabel() {
        return "\u773c\u775b";
    }

    @Override
    @NonNull2
    public List<FuEffectAdapter.FuEffectBean> createItems() {
        ArrayList<FuEffectAdapter.FuEffectBean> list = new ArrayList<>();
        for (BeautyItem item : BeautyParamStore.eyeBeautyList()) {
            // Each bean gets the item's name id, image id and VIP flag, plus a parameter holding
            // BeautyEffectMapper's id for the item's key; its last two flags are always true and
            // false.
            list.add(new FuEffectAdapter.FuEffectBean(item.getNameId(), item.getImageId(), new SingleParameterData(BeautyEffectMapper.INSTANCE.keyToId(item.getKey())), item.isNeedVip(), true, false));
        }
        return list;
    }
}
