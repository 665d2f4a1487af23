/*
 * Supplies the item list for one ItemsHolder section with a fixed label. It builds one
 * FuEffectBean per BeautyItem from BeautyParamStore.noseBeautyList().
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.bodybeautify.controller.skin.FuEffectAdapter;

import java.util.ArrayList;
import java.util.List;

@StabilityInferred(parameters = 0)
public final class NoseFuEffectProvider extends ItemsHolder {
    public static final int stableBits = 8;

    @Override
    @NonNull2
    public String getLabel() {
        return "\u9f3b\u5b50";
    }

    public NoseFuEffectProvider() {
        super(2);
    }

    /**
     * A new list is built on every call. Each bean takes the item's name id, image id and VIP
     * flag, and wraps the mapped effect id in a SingleParameterData.
     */
    @Override
    @NonNull2
    public List<FuEffectAdapter.FuEffectBean> createItems() {
        Iterable iterable = BeautyParamStore.noseBeautyList();
        ArrayList<FuEffectAdapter.FuEffectBean> list = new ArrayList<>();
        // The unchecked cast means a non-BeautyItem element would throw ClassCastException inside
        // this loop.
        for (BeautyItem item : (Iterable<BeautyItem>) iterable) {
            list.add(new FuEffectAdapter.FuEffectBean(item.getNameId(), item.getImageId(), new SingleParameterData(BeautyEffectMapper.INSTANCE.keyToId(item.getKey())), item.isNeedVip(), true, false));
        }
        return list;
    }
}
