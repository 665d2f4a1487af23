/*
 * Base class for a group of FuEffectBean items that has a label, a fixed type and a mutable
 * selected index. Subclasses supply getLabel and createItems. The item list is built once, through
 * a Kotlin lazy, on the first call to getItems, and the same list is returned after that.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.bodybeautify.controller.skin.FuEffectAdapter;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public abstract class ItemsHolder {

   public static final int $stable = 8;

   abstract public @NonNull2 String getLabel();

    @NonNull2
    public final  Lazy lazyItems;

    /**
     * Starts at 0, and the setter accepts any int without checking it against the size of the
     * list.
     */
    public int selectedIndex;

    public final int type;

    public final @NonNull2 List<FuEffectAdapter.FuEffectBean> getItems() {
        return getLazyItems();
    }

    public final List<FuEffectAdapter.FuEffectBean> getLazyItems() {
        return (List<FuEffectAdapter.FuEffectBean>) this.lazyItems.getValue();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    abstract @NonNull2
    public List<FuEffectAdapter.FuEffectBean> createItems();

    public final int getType() {
        return this.type;
    }

    public ItemsHolder(int type) {
        this.type = type;
        // Deferring createItems keeps it from running inside this constructor, before the subclass
        // is fully set up. Kotlin's default lazy also synchronizes, so it runs only once.
        this.lazyItems = LazyKt.lazy(  () -> {
            return this.createItems();
        });
    }

}
